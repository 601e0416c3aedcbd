package game.engine;

import javax.microedition.lcdui.Graphics;

/**
 * A pool of entities addressed by slot. The sprite set named by an entity's type gives its
 * actions: frames, durations, the next action, and the body and attack boxes of each frame.
 */
public class Actor {
	/**
	 * hooks chooses between calling update(i) and calling step(i) once per frame in run.
	 */
	private boolean hooks;
	private byte kind;
	private byte limit;

	private boolean[] used;
	private short[] px;
	private short[] py;
	private byte[] vx;
	private byte[] vy;
	// The speed has been applied by step: the slot's next frame starts with none.
	private boolean[] stepped;
	private short[] types;
	private byte[] subtypes;
	private byte[] modes;
	private boolean[] flips;
	private byte[] tags;
	private byte[] levels;
	private short[] ids;
	private short[] timers;
	private byte[] actions;
	private byte[] frames;
	// Ticks the current frame has shown, and ticks since the action started.
	private short[] ticks;
	private short[] animTicks;
	/**
	 * Shared by every getBox call, on any slot: the next call overwrites the array returned
	 * before.
	 */
	private short[] box = new short[4];

	/** hooks: run update(i) for each entity every frame; without hooks the pool moves its entities itself. */
	public Actor(boolean hooks) {
		this.hooks = hooks;
	}

	/**
	 * Allocates count slots, all free; calling it again drops every entity held before.
	 */
	public void init(int count, byte kind) {
		this.kind = kind;
		used = new boolean[count];
		px = new short[count];
		py = new short[count];
		vx = new byte[count];
		vy = new byte[count];
		stepped = new boolean[count];
		types = new short[count];
		subtypes = new byte[count];
		modes = new byte[count];
		flips = new boolean[count];
		tags = new byte[count];
		levels = new byte[count];
		ids = new short[count];
		timers = new short[count];
		actions = new byte[count];
		frames = new byte[count];
		ticks = new short[count];
		animTicks = new short[count];
	}

	public byte getKind() {
		return kind;
	}

	public int count() {
		return used.length;
	}

	/**
	 * Only frees the slots; their other fields stay until spawn rewrites them.
	 */
	public void clear() {
		for (int i = 0; i < used.length; i++) {
			used[i] = false;
		}
	}

	public void destroy() {
		used = flips = stepped = null;
		px = py = types = ids = timers = ticks = animTicks = null;
		vx = vy = subtypes = modes = tags = levels = actions = frames = null;
	}

	public void setLimit(int n) {
		limit = (byte) n;
	}

	/** Runs a frame of every entity and registers them in layer, which paints them in depth order. */
	public void draw(Graphics g, Sprite layer, boolean b) {
		for (int i = 0; i < used.length; i++) {
			if (run(i)) {
				// The feet's y is passed as the depth key.
				layer.add(this, i, kind, py[i]);
			}
		}
	}

	/** Runs a frame of every entity and paints it. */
	public void paint(Graphics g) {
		for (int i = 0; i < used.length; i++) {
			if (run(i)) {
				paintEntity(g, i);
			}
		}
	}

	/** Per-frame logic of entity i; it moves the entity with step. */
	public void update(int i) {
	}

	/** The non-looping action of entity i has ended; unless this starts another, the next one follows. */
	public void onActionEnd(int i) {
	}

	// One frame of slot i: its logic, then one tick of its action. False when the slot is free.
	private boolean run(int i) {
		if (!used[i]) {
			return false;
		}
		// A speed is dropped here only once step has used it, so a speed set in update holds for
		// exactly one step.
		if (stepped[i]) {
			vx[i] = vy[i] = 0;
			stepped[i] = false;
		}
		if (hooks) {
			update(i);
		} else {
			step(i);
		}
		// update or step may have released the slot; a freed slot neither animates nor paints.
		if (!used[i]) {
			return false;
		}
		animTicks[i]++;
		short[] a = Sprites.get(types[i], actions[i]);
		// Field 0 of a frame is its duration: duration 3 shows the frame for 3 ticks, while 0 or 1
		// show it for one. A missing action gives one-tick frames.
		if (++ticks[i] < (a == null ? 1 : a[1 + frames[i] * Sprites.FRAME])) {
			return true;
		}
		ticks[i] = 0;
		// The frame count is (length - 1) / FRAME, e.g. 34 shorts give 3 frames.
		if (a != null && frames[i] + 1 < (a.length - 1) / Sprites.FRAME) {
			frames[i]++;
			return true;
		}
		int action = actions[i];
		int next = a == null ? 0 : a[0];
		// A looping action restarts at frame 0 without calling onActionEnd.
		if (next == action) {
			frames[i] = 0;
			return true;
		}
		onActionEnd(i);
		// animTicks is at least 1 here unless setAnimation reset it, so the next action follows
		// only when onActionEnd kept the slot and neither changed nor restarted the action.
		if (used[i] && actions[i] == action && animTicks[i] != 0) {
			setAnimation(i, next, 0);
		}
		return used[i];
	}

	void paintEntity(Graphics g, int i) {
		Sprites.draw(g, px[i], py[i], types[i], actions[i], flips[i]);
	}

	/** Takes a free slot; -1 when the pool is full. */
	public int spawn(int x, int y, int type, int subtype, int mode, boolean flip, String text,
			int tag, int level, int anim, int id) {
		for (int i = 0; i < used.length; i++) {
			if (!used[i]) {
				// The lowest free slot is taken first.
				return spawn(i, x, y, type, subtype, mode, flip, text, tag, level, anim, id);
			}
		}
		return -1;
	}

	public int spawn(int slot, int x, int y, int type, int subtype, int mode, boolean flip,
			String text, int tag, int level, int anim, int id) {
		// Overwrites the slot whether or not it is in use.
		used[slot] = true;
		px[slot] = (short) x;
		py[slot] = (short) y;
		vx[slot] = vy[slot] = 0;
		stepped[slot] = false;
		types[slot] = (short) type;
		subtypes[slot] = (byte) subtype;
		modes[slot] = (byte) mode;
		flips[slot] = flip;
		tags[slot] = (byte) tag;
		levels[slot] = (byte) level;
		ids[slot] = (short) id;
		timers[slot] = 0;
		setAnimation(slot, anim, 0);
		return slot;
	}

	public void release(int i, boolean b) {
		used[i] = false;
	}

	public boolean isRemoved(int i) {
		return !used[i];
	}

	public int findSlot(int id) {
		for (int i = 0; i < used.length; i++) {
			if (used[i] && ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	public int getX(int i) {
		return px[i];
	}

	public int getY(int i) {
		return py[i];
	}

	public void setPosition(int i, int x, int y) {
		px[i] = (short) x;
		py[i] = (short) y;
	}

	/** The speed holds until step has applied it and the slot's next frame begins. */
	public void setSpeed(int i, int x, int y) {
		// Stored as bytes, so each component wraps outside -128..127.
		vx[i] = (byte) x;
		vy[i] = (byte) y;
		stepped[i] = false;
	}

	public int getDirX(int i) {
		return vx[i];
	}

	public int getDirY(int i) {
		return vy[i];
	}

	/** Moves entity i by its speed plus its frame's own motion (mirrored when flipped). */
	public void step(int i) {
		int mx = field(i, 9);
		// Field 9 is mirrored with the facing; field 10 is not.
		px[i] += vx[i] + (flips[i] ? -mx : mx);
		py[i] += vy[i] + field(i, 10);
		stepped[i] = true;
	}

	public boolean isFlipped(int i) {
		return flips[i];
	}

	public void setFacing(int i, boolean flip) {
		flips[i] = flip;
	}

	public short getType(int i) {
		return types[i];
	}

	public byte getSubtype(int i) {
		return subtypes[i];
	}

	public byte getMode(int i) {
		return modes[i];
	}

	public void setMode(int i, int v) {
		modes[i] = (byte) v;
	}

	public byte getTag(int i) {
		return tags[i];
	}

	public void setTag(int i, int v) {
		tags[i] = (byte) v;
	}

	public byte getLevel(int i) {
		return levels[i];
	}

	public short getLinkId(int i) {
		return ids[i];
	}

	public short getTimer(int i) {
		return timers[i];
	}

	public void setTimer(int i, int v) {
		timers[i] = (short) v;
	}

	public int getAnimation(int i) {
		return actions[i];
	}

	/** Starts action at frame, also when it is the current one. */
	public void setAnimation(int i, int action, int frame) {
		actions[i] = (byte) action;
		frames[i] = (byte) frame;
		ticks[i] = 0;
		animTicks[i] = 0;
	}

	public int getAnimTick(int i) {
		return animTicks[i];
	}

	/** Slot i is used and its body box meets the camera view. */
	public boolean isInView(int i) {
		if (!used[i]) {
			return false;
		}
		int x = px[i] + hitOffsetX(i) - Camera.getX();
		int y = py[i] + hitOffsetY(i) - Camera.getY();
		// Edges are inclusive: a box touching the view's border counts as in view.
		return x + hitWidth(i) >= 0 && x <= Camera.viewW && y + hitHeight(i) >= 0 && y <= Camera.viewH;
	}

	// Field k of the current frame's data (Sprites.FRAME), 0 when the set lacks the action.
	private int field(int i, int k) {
		short[] a = Sprites.get(types[i], actions[i]);
		return a == null ? 0 : a[1 + frames[i] * Sprites.FRAME + k];
	}

	public int hitOffsetX(int i) {
		// Flipped, the box is mirrored about the feet: x 5 and width 10 become x -15, spanning
		// -15..-5.
		return flips[i] ? -(field(i, 1) + field(i, 3)) : field(i, 1);
	}

	public int hitOffsetY(int i) {
		return field(i, 2);
	}

	public byte hitWidth(int i) {
		return (byte) field(i, 3);
	}

	public byte hitHeight(int i) {
		return (byte) field(i, 4);
	}

	/** The body box {left, top, right, bottom} relative to the feet. */
	public short[] getBox(int i) {
		box[0] = (short) hitOffsetX(i);
		box[1] = (short) hitOffsetY(i);
		box[2] = (short) (box[0] + hitWidth(i));
		box[3] = (short) (box[1] + hitHeight(i));
		return box;
	}

	public int attackOffsetX(int i) {
		return flips[i] ? -(field(i, 5) + field(i, 7)) : field(i, 5);
	}

	public int attackOffsetY(int i) {
		return field(i, 6);
	}

	public int attackWidth(int i) {
		return field(i, 7);
	}

	public int attackHeight(int i) {
		return field(i, 8);
	}
}
