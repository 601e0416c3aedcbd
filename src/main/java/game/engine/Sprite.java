package game.engine;

import javax.microedition.lcdui.Graphics;

/**
 * A layer of the entities that Actor.draw registers each frame, painted in ascending y (feet).
 * Entry k is the cell (k / columns, k % columns); its type is the pool kind, its index the slot.
 */
public abstract class Sprite {
	private int columns;
	private int count;
	private byte[] kinds;
	private short[] slots;
	private Actor[] actors;
	private short[] ys;

	/** Room for rows * columns entries a frame; w and h are the view size. */
	public Sprite(int rows, int columns, int w, int h) {
		this.columns = columns;
		kinds = new byte[rows * columns];
		slots = new short[rows * columns];
		actors = new Actor[rows * columns];
		ys = new short[rows * columns];
	}

	public void release() {
		freeResources();
	}

	protected void freeResources() {
		kinds = null;
		slots = null;
		actors = null;
		ys = null;
		count = 0;
	}

	protected byte getCellType(int i, int j) {
		return kinds[i * columns + j];
	}

	protected short getCellIndex(int i, int j) {
		return slots[i * columns + j];
	}

	/** Drawn above the entities, for cell (i, j). */
	public abstract void paintCell(Graphics g, int i, int j);

	/** Drawn below the entity of cell (i, j). */
	public abstract void paintTile(Graphics g, int i, int j);

	public void reset() {
		count = 0;
	}

	// Inserts slot of actor among the entries, which stay in ascending y.
	void add(Actor actor, int slot, int kind, int y) {
		if (count == kinds.length) {
			return;
		}
		int k = count++;
		for (; k > 0 && ys[k - 1] > y; k--) {
			kinds[k] = kinds[k - 1];
			slots[k] = slots[k - 1];
			actors[k] = actors[k - 1];
			ys[k] = ys[k - 1];
		}
		kinds[k] = (byte) kind;
		slots[k] = (short) slot;
		actors[k] = actor;
		ys[k] = (short) y;
	}

	public void paint(Graphics g) {
		for (int k = 0; k < count; k++) {
			paintTile(g, k / columns, k % columns);
			actors[k].paintEntity(g, slots[k]);
		}
	}

	/** Paints the cells above the entities, then drops this frame's entries. */
	public void paintTop(Graphics g) {
		for (int k = 0; k < count; k++) {
			paintCell(g, k / columns, k % columns);
		}
		count = 0;
	}
}
