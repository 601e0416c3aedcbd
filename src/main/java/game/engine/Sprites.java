package game.engine;

import engine.resource.io.ResourceLoader;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bank of sprite sets. A set is read from /spr/&lt;name&gt;.txt:
 * "img name" (drawn bottom-centred on the feet), "a action next" (next == action loops),
 * "f ticks bx by bw bh ax ay aw ah [mx my]" (a frame of the last action: its duration, body box,
 * attack box and the pixels step moves the entity each tick; right-facing, relative to the feet).
 */
public class Sprites {
	// Shorts per frame: ticks, body box x y w h, attack box x y w h, motion x y.
	static final int FRAME = 11;

	private static short[] ids;
	private static Image[] images;
	// data[slot][action] = {next, FRAME shorts per frame}, null for an action not in the set.
	private static short[][][] data;
	private static int firstLevel;

	public static void init(int capacity, int firstLevelSlot) {
		ids = new short[capacity];
		images = new Image[capacity];
		data = new short[capacity][][];
		firstLevel = firstLevelSlot;
	}

	public static void load(int id, String name, int slot) {
		try {
			InputStream in = Sprites.class.getResourceAsStream("/spr/" + name + ".txt");
			StringBuffer sb = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read()) {
				sb.append((char) c);
			}
			in.close();
			String s = sb.toString();
			Vector t = new Vector();
			boolean comment = false;
			for (int p = 0, k = -1; p <= s.length(); p++) {
				char c = p < s.length() ? s.charAt(p) : '\n';
				// A '#' starts a comment that a newline ends; the end of text counts as a newline,
				// so the last word is kept.
				comment = c == '#' || comment && c != '\n';
				if (c <= ' ' || comment) {
					if (k >= 0) {
						t.addElement(s.substring(k, p));
					}
					k = -1;
				} else if (k < 0) {
					k = p;
				}
			}
			String img = null;
			short[][] acts = new short[0][];
			int a = 0;
			for (int p = 0; p < t.size();) {
				String w = (String) t.elementAt(p++);
				if (w.equals("img")) {
					img = (String) t.elementAt(p++);
				} else if (w.equals("a")) {
					a = Integer.parseInt((String) t.elementAt(p++));
					// acts grows to the highest action number; gaps stay null and get returns null
					// for them.
					if (a >= acts.length) {
						short[][] n = new short[a + 1][];
						System.arraycopy(acts, 0, n, 0, acts.length);
						acts = n;
					}
					acts[a] = new short[] {(short) Integer.parseInt((String) t.elementAt(p++))};
				} else if (w.equals("f")) {
					short[] o = acts[a];
					short[] n = new short[o.length + FRAME];
					System.arraycopy(o, 0, n, 0, o.length);
					// Reads numbers until the next word is not one or FRAME are read; fields left
					// out, such as the motion, stay 0.
					for (int j = o.length; j < n.length && p < t.size()
							&& "-0123456789".indexOf(((String) t.elementAt(p)).charAt(0)) >= 0; j++) {
						n[j] = (short) Integer.parseInt((String) t.elementAt(p++));
					}
					acts[a] = n;
				}
			}
			// The slot is written only after the file parsed, so a parse error leaves it as it
			// was; a failing image leaves the set loaded without one.
			ids[slot] = (short) id;
			data[slot] = acts;
			images[slot] = null;
			if (img != null) {
				images[slot] = ResourceLoader.load("/img/" + img + ".dat");
			}
		} catch (Exception e) {
			System.out.println("LoadSprite " + name + " Error:" + e.toString());
		}
	}

	/** Unloads the level sets, or every set when all. */
	public static void clear(boolean all) {
		// ids stay; find skips slots whose data is null.
		for (int s = all ? 0 : firstLevel; s < data.length; s++) {
			data[s] = null;
			images[s] = null;
		}
	}

	public static void releaseAll() {
		ids = null;
		images = null;
		data = null;
	}

	/** Draws set id at the world position (x, y) on its feet, mirrored when flip. */
	public static void draw(Graphics g, int worldX, int worldY, int id, int action, boolean flip) {
		// The whole image is drawn; frames change timing and boxes, not the picture.
		int s = find(id);
		if (s >= 0 && images[s] != null) {
			Image m = images[s];
			// 2 = TRANS_MIRROR of javax.microedition.lcdui.game.Sprite
			g.drawRegion(m, 0, 0, m.getWidth(), m.getHeight(), flip ? 2 : 0, worldX - Camera.getX(),
					worldY - Camera.getY(), Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	// The data of action in set id, null when not loaded.
	static short[] get(int id, int action) {
		int s = find(id);
		return s < 0 || action >= data[s].length ? null : data[s][action];
	}

	private static int find(int id) {
		for (int s = 0; s < data.length; s++) {
			// The first slot holding id wins.
			if (data[s] != null && ids[s] == id) {
				return s;
			}
		}
		return -1;
	}
}
