/*
 * Static helpers used across the game: key-code constants and their mapping to directions, image
 * and translucent-rectangle drawing through Nokia DirectGraphics, MIDI playback over one shared
 * Player, image and data-file loading, tile-based movement blocking and screen clamping for Actor
 * entries, and integer maths such as square root, step vectors and overlap tests. The MIDI methods
 * share musicOn, midiActive and midiPlayer: playMidi creates and starts the player, setVolume
 * needs that player to exist, and stopMidi closes it. Movement helpers probe Camera tiles and read
 * positions and hit boxes through an Actor plus an entry index.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import engine.resource.io.ResourceLoader;
import game.engine.Actor;
import game.engine.Camera;
import engine.world.GameObject;

public class Util extends GameObject  {

	public static final byte key0 = 48;
	public static final byte key1 = 49;
	public static final byte key2 = 50;
	public static final byte key3 = 51;
	public static final byte key4 = 52;
	public static final byte key5 = 53;
	public static final byte key6 = 54;
	public static final byte key7 = 55;
	public static final byte key8 = 56;
	public static final byte key9 = 57;
	public static final byte keyStar = 42;
	public static final byte keyHash = 35;
	public static final byte actionUp = 1;
	public static final byte actionDown = 6;
	public static final byte actionLeft = 2;
	public static final byte actionRight = 5;
	public static final byte actionFire = 8;
	public static boolean musicEnabled = true;
	public static final byte softKeyLeft = -6;
	public static final byte softKeyRight = -7;
	public static final byte softKeyLeftAlt = -6;
	public static final byte softKeyRightAlt = -7;
	public static final boolean debugEnabled = true;
	public static boolean paused = false;
	public static String pendingText = "";
	public static int frameCounter = 0;
	public static String codeDigits = "000";
	public static String modelCode = "N7370";
	public static String tagPrefix = "sg";
	/**
	 * Evaluated once when the class is initialised, so changing musicEnabled later does not update
	 * this value.
	 */
	public static int soundLevel = musicEnabled ? SmsPayment.modeTrial
			: SmsPayment.modeFull;

	/**
	 * Transform 0 draws through plain Graphics; 1 to 7 pass a fixed manipulation value to
	 * DirectGraphics. Any other transform draws nothing. Anchor 0 is treated by MIDP as top-left.
	 */
	public static void drawRotated(Image img, Graphics g, int transform, int x,
			int y) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		switch (transform) {
		case 0:
			g.drawImage(img, x, y, 0);
			break;
		case 1:
			dg.drawImage(img, x, y, 0, 8372);
			break;
		case 2:
			dg.drawImage(img, x, y, 0, 8192);
			break;
		case 3:
			dg.drawImage(img, x, y, 0, 180);
			break;
		case 4:
			dg.drawImage(img, x, y, 0, 8462);
			break;
		case 5:
			dg.drawImage(img, x, y, 0, 270);
			break;
		case 6:
			dg.drawImage(img, x, y, 0, 90);
			break;
		case 7:
			dg.drawImage(img, x, y, 0, 8282);
			break;
		}
	}

	public static final byte modeNone = 0;
	public static final byte modeOne = 1;
	public static final byte modeTwo = 2;
	public static final byte modeThree = 3;
	public static final byte modeThreeAlt = 3;
	public static final byte modeFour = 4;
	public static final byte modeFive = 5;
	public static final byte modeSix = 6;

	/**
	 * Gates playMidi: while false, playMidi only stops a running track.
	 */
	public static boolean musicOn = false;
	public static Player midiPlayer = null;
	/**
	 * True between a successful start in playMidi and a successful close in stopMidi.
	 */
	private static boolean midiActive = false;
	/**
	 * Set during the single retry in playMidi so the recursive call cannot retry again.
	 */
	private static boolean midiRetry = false;
	/**
	 * Stored even while no player exists and reapplied by playMidi to each new player.
	 */
	public static byte volumeLevel = 4;
	public static String midiFileName = "";
	private static final byte volumeDefault = 5;
	public static final byte volumeMute = 0;
	public static final byte volumeLow = 1;
	public static final byte volumeMid = 2;
	public static final byte volumeHigh = 3;
	public static final byte volumeFull = 4;
	public static final byte volumeMax = 5;

	/**
	 * Draws w by h pixels from the array start with scan length w, treating the data as having
	 * alpha.
	 */
	private static void drawPixelsRaw(Graphics g, int[] pixels, int x, int y,
			int w, int h) {
		DirectUtils.getDirectGraphics(g).drawPixels(pixels, true, 0, w, x, y, w,
				h, 0, 8888);
	}

	/**
	 * Needs midiPlayer to be non-null. Levels 0 to 4 map to a volume of ten times the level, so 3
	 * gives 30; any other value is stored but leaves the player volume unchanged.
	 */
	public static void setVolume(int vol) {
		VolumeControl midi_vol = (VolumeControl) midiPlayer
				.getControl("VolumeControl");
		volumeLevel = (byte) vol;
		switch (volumeLevel) {
		case volumeMute:
			midi_vol.setLevel(0);
			break;
		case volumeLow:
			midi_vol.setLevel((10 * volumeLow));
			break;
		case volumeMid:
			midi_vol.setLevel((10 * volumeMid));
			break;
		case volumeHigh:
			midi_vol.setLevel((10 * volumeHigh));
			break;
		case volumeFull:
			midi_vol.setLevel((10 * volumeFull));
			break;
		default:
			break;
		}
	}

	/**
	 * Loads /mid/ plus midiFileName, prefetches, applies the stored volume and starts. When music
	 * is on and a track is already active it does nothing.
	 */
	public static void playMidi(byte loopCount) {
		if (musicOn && !midiActive) {
			try {
				String f = "/mid/" + midiFileName;
				InputStream is = Util.class.getResourceAsStream(f);
				midiPlayer = Manager.createPlayer(is, "audio/midi");
				midiPlayer.setLoopCount(loopCount);
				midiPlayer.prefetch();
				setVolume(volumeLevel);
				midiPlayer.start();
				midiActive = true;
			} catch (Exception e) {
				System.out.println("Open mid Err " + e + " FileName:"
						+ midiFileName);
				// Closes a player that was created but failed later, such as during prefetch or
				// start.
				if (midiPlayer != null) {
					midiPlayer.close();
				}
				// Only this exact exception text triggers one stop-and-retry; midiRetry keeps the
				// recursion to one level and is cleared afterwards.
				if (e.toString()
						.equals("javax.microedition.media.MediaException: -18")
						&& !midiRetry) {
					midiRetry = true;
					stopMidi();
					playMidi(loopCount);
					midiRetry = false;
				}
			}
		} else if (!musicOn && midiActive) {
			stopMidi();
		}
	}

	public static void stopMidi() {
		try {
			// The player is realized before closing; if either call throws, midiActive stays true.
			if (midiActive == true) {
				midiPlayer.realize();
				midiPlayer.close();
				midiActive = false;
			}
		} catch (Exception e) {
			System.out.println("Close Mid Err " + e);
		}
	}

	public static Image loadGameImage(String fn) {
		try {
			// Images are looked up under /img/ through ResourceLoader; any exception gives null.
			return ResourceLoader.load("/img/" + fn);
		} catch (Exception e) {
			System.out.println("LoadImage " + fn + " Error:" + e.toString());
			return null;
		}
	}

	public static Image loadPlainImage(String fn) {
		try {
			// Unlike loadGameImage this reads from the jar root through Image.createImage;
			// failures give null.
			return Image.createImage("/" + fn);
		} catch (Exception e) {
			System.out.println("LoadImage " + fn + " Error:" + e.toString());
			return null;
		}
	}

	/**
	 * Integer.MIN_VALUE has no positive int, so it comes back unchanged and negative.
	 */
	public static int abs(int val) {
		if (val >= 0) {
			return val;
		} else {
			return -val;
		}
	}


	public static boolean isBlockedAbove(Actor spr, int index) {
		// Each of these four probes tests one point 5 pixels from the entry position, not from its
		// hit box.
		return isBlockedTile(spr.getX(index), spr.getY(index) - 5);
	}

	public static boolean isBlockedBelow(Actor spr, int index) {
		return isBlockedTile(spr.getX(index), spr.getY(index) + 5);
	}

	public static boolean isBlockedLeft(Actor spr, int index) {
		return isBlockedTile(spr.getX(index) - 5, spr.getY(index));
	}

	public static boolean isBlockedRight(Actor spr, int index) {
		return isBlockedTile(spr.getX(index) + 5, spr.getY(index));
	}

	/**
	 * The two clamps only read tiles and positions, so their order does not change the result; a
	 * velocity is zeroed only when moving toward a blocked tile. Values are cast to byte for
	 * setSpeed.
	 */
	public static void applyMovementLimits(Actor spr, int index) {
		int sx = spr.getDirX(index);
		int sy = spr.getDirY(index);
		sy = clampVertical(spr, index, sx, sy);
		sx = clampHorizontal(spr, index, sx, sy);
		spr.setSpeed(index, (byte)sx, (byte)sy);
	}

	public static void keepInBounds(Actor spr, int index) {
		// When the hit box crosses the left camera edge, x is set to the edge plus the absolute
		// hit offset; the right edge is handled likewise, and the vertical axis separately below.
		if (spr.getX(index) + spr.hitOffsetX(index) < Camera.getX()) {
			spr.setPosition(index, Camera.getX() + abs(spr.hitOffsetX(index)),
					spr.getY(index));
		} else if (spr.getX(index) + spr.hitOffsetX(index) + spr.hitWidth(index) > (Camera
				.getX() + GameScreen.screenWidth)) {
			spr.setPosition(index, (Camera.getX() + GameScreen.screenWidth
					- spr.hitWidth(index) + abs(spr.hitOffsetX(index))), spr
					.getY(index));
		}
		if (spr.getY(index) + spr.hitOffsetY(index) < Camera.getY()) {
			spr.setPosition(index, spr.getX(index),
					Camera.getY() + abs(spr.hitOffsetY(index)));
		} else if (spr.getY(index) + spr.hitOffsetY(index) + spr.hitHeight(index) > (Camera
				.getY() + GameScreen.screenHeight)) {
			spr.setPosition(
					index,
					spr.getX(index),
					(Camera.getY() + GameScreen.screenHeight
							- spr.hitHeight(index) + abs(spr.hitOffsetY(index))));
		}
	}

	/**
	 * velY is not used; zero velocity needs no probe.
	 */
	public static int clampHorizontal(Actor spr, int index, int velX,
			int velY) {
		if (velX > 0) {
			if (Util.isBlockedRight(spr, index)) {
				velX = 0;
			}
		} else if (velX < 0) {
			if (Util.isBlockedLeft(spr, index)) {
				velX = 0;
			}
		}
		return velX;
	}

	/**
	 * velX is not used; positive velocity means moving down.
	 */
	public static int clampVertical(Actor spr, int index, int velX,
			int velY) {
		if (velY > 0) {
			if (Util.isBlockedBelow(spr, index)) {
				velY = 0;
			}
		} else if (velY < 0) {
			if (Util.isBlockedAbove(spr, index)) {
				velY = 0;
			}
		}
		return velY;
	}

	// Tile types 1 and 3 block movement.
	public static boolean isBlockedTile(int x, int y) {
		// getTileAt is called up to twice with the same point.
		if (Camera.getTileAt(x, y) == 1
				|| Camera.getTileAt(x, y) == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Newton iteration from x / 2, stopping when the square is within 1 of x or a guess repeats.
	 * For x = 10: guess 5 gives 25, too far; next is (5 + 2) / 2 = 3, and 9 is within 1, so 3.
	 * Inputs 1 and 2 return 1 directly.
	 */
	public static int sqrt(int x) {
		if (x <= 0) {
			return 0;
		} else if (x < 3) {
			return 1;
		}
		int g = x / 2;
		int lastGuess = 0;
		try {
			while (abs(g * g - x) > 1 && g != lastGuess) {
				lastGuess = g;
				g = (g + x / g) / 2;
			}
		} catch (Exception e) {
			System.out.println("Sqrt Error");
			return 0;
		}
		return g;
	}

	/**
	 * Returns a velocity of about spd toward (x2, y2). From (0,0) to (3,4) with spd 10: dist is 5,
	 * so the steps are 10 * 3 / 5 = 6 and 8. Equal points give dist 0; the division throws and
	 * each step becomes 0.
	 */
	public static int[] computeStep(int x1, int y1, int x2, int y2, byte spd) {
		int direction[] = new int[2];
		int diffX = abs(x1 - x2);
		int diffY = abs(y1 - y2);
		int dist = sqrt(diffX * diffX + diffY * diffY);
		try {
			// The byte cast keeps each step in -128 to 127.
			direction[0] = (byte) (spd * diffX / dist);
		} catch (Exception e) {
			direction[0] = 0;
		}
		try {
			direction[1] = (byte) (spd * diffY / dist);
		} catch (Exception e) {
			direction[1] = 0;
		}
		// Magnitudes were built from absolute differences, so signs are restored here.
		if (x1 > x2) {
			direction[0] = -direction[0];
		}
		if (y1 > y2) {
			direction[1] = -direction[1];
		}
		return direction;
	}

	/**
	 * Compares centre distances with half the summed sizes using strict less-than, so boxes that
	 * only touch do not overlap: (0,0,10,10) and (10,0,10,10) have centres 10 apart against a half
	 * sum of 10, giving false.
	 */
	public static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		int disx = abs((x1 + (w1 >> 1)) - (x2 + (w2 >> 1)));
		int disy = abs((y1 + (h1 >> 1)) - (y2 + (h2 >> 1)));
		if (disx < abs((w1 + w2) >> 1) && disy < abs((h1 + h2) >> 1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scales val / val2 to the range 0 to procentmax through a per-mille step: proportion(3, 4,
	 * 100) is 3000 / 4 = 750, then 750 * 100 / 1000 = 75. A zero val2 returns 0 before any
	 * division.
	 */
	public static int proportion(int val, int val2, int procentmax) {
		if (val2 == 0 || val == 0) {
			return 0;
		}
		return (val * (1000) / val2) * procentmax / 1000;
	}

	/**
	 * Returns 0 up, 1 down, 2 left, 3 right, 4 fire or left soft key, 5 right soft key, and -1 for
	 * any other key.
	 */
	public static int keyToDirection(int key) {
		if (key == key2 || key == actionUp) {
			return 0;
		} else if (key == key8 || key == actionDown) {
			return 1;
		} else if (key == key4 || key == actionLeft) {
			return 2;
		} else if (key == key6 || key == actionRight) {
			return 3;
		} else if (key == key5 || key == actionFire || key == softKeyLeft) {
			return 4;
		} else if (key == softKeyRight) {
			return 5;
		}

		return -1;
	}

	/**
	 * Same centre-distance test as boxesOverlap, applied to each entry's hit box placed at its
	 * position plus hit offset.
	 */
	public static boolean spritesOverlap(Actor spr1, int i1, Actor spr2,
			int i2) {
		int x1 = spr1.getX(i1) + spr1.hitOffsetX(i1);
		int y1 = spr1.getY(i1) + spr1.hitOffsetY(i1);
		byte w1 = spr1.hitWidth(i1);
		byte h1 = spr1.hitHeight(i1);
		int x2 = spr2.getX(i2) + spr2.hitOffsetX(i2);
		int y2 = spr2.getY(i2) + spr2.hitOffsetY(i2);
		byte w2 = spr2.hitWidth(i2);
		byte h2 = spr2.hitHeight(i2);
		int disx = abs((x1 + (w1 >> 1)) - (x2 + (w2 >> 1)));
		int disy = abs((y1 + (h1 >> 1)) - (y2 + (h2 >> 1)));
		if (disx < abs((w1 + w2) >> 1) && disy < abs((h1 + h2) >> 1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ORs alpha into the top byte of the current colour, then trims the rectangle to 0 through the
	 * clip width and height and fills a buffer of that size. An empty or fully outside rectangle
	 * returns before any buffer is made.
	 */
	public static void fillRectAlpha(Graphics g, int x, int y, int w, int h,
			int alpha) {
		int color = g.getColor();
		color |= alpha << 24;
		int cx = x;
		if (cx < 0) {
			w += cx;
			cx = 0;
		}
		if ((cx + w) > g.getClipWidth()) {
			w = g.getClipWidth() - cx;
		}
		int cy = y;
		if (cy < 0) {
			h += cy;
			cy = 0;
		}
		if ((cy + h) > g.getClipHeight()) {
			h = g.getClipHeight() - cy;
		}
		if (w < 0 || h < 0 || cx > g.getClipWidth() || cy > g.getClipHeight()
				|| (cx + w) < 0 || (cy + h) < 0) {
			return;
		}
		int[] rgbData = new int[w * h];
		fillArray(rgbData, (w * h), color);
		Util.drawPixelsRaw(g, rgbData, cx, cy, w, h);
		rgbData = null;
	}

	// Fills the buffer by doubling: each pass copies the already filled
	// prefix onto the next part of the array.
	public static void fillArray(int buf[], int size, int startValue) {
		int size2 = size;
		int startSize = 1;
		int copySize = 0;

		int i = 0;
		for (i = 0; i < size2;) {

			if (startSize == 1) {
				// A run of length 1 is written directly; longer runs copy the filled prefix. For
				// size 5: writes at 0 and 1, copies two values to 2 and 3, then writes at 4. Size
				// 0 writes nothing.
				buf[i] = startValue;
			} else {
				System.arraycopy(buf, 0, buf, i, startSize);
			}
			i += startSize;
			copySize = i;
			int remains = (size2 - i);
			if (remains > copySize) {
				startSize = copySize;
			} else {
				startSize = remains;
			}
		}
	}

	/**
	 * Filled by loadDataImage, which replaces this array on every call.
	 */
	public static String[] dataStrings;

	public static byte[] headerBytes;

	// Reads two header bytes, nine length-prefixed strings and an optional
	// length-prefixed image.
	public static Image loadDataImage(String fn) {
		Image img = null;
		DataInputStream in = null;
		// Both arrays are replaced before reading, so after a failure they hold only what was read
		// so far.
		dataStrings = new String[9];
		headerBytes = new byte[2];
		try {

			in = new DataInputStream(Util.class.getResourceAsStream(fn));
			byte[] hdata = new byte[1];
			in.readFully(hdata);
			headerBytes[0] = hdata[0];
			in.readFully(hdata);
			headerBytes[1] = hdata[0];
			byte[] d = null;
			byte[] lb = null;
			short l = 0;
			for (int i = 0; i < 9; i++) {
				lb = new byte[2];
				in.readFully(lb);
				// String lengths are signed shorts, while the image length below is masked to 0
				// through 65535.
				l = readShort(lb);
				d = new byte[l];
				in.readFully(d);
				dataStrings[i] = bytesToString(d);
				System.out.println("data=" + dataStrings[i]);
			}

			lb = new byte[2];
			in.readFully(lb);
			int i = readShort(lb) & 0xFFFF;
			// A zero image length leaves img null.
			if (i != 0) {
				byte[] ib = new byte[i];
				in.readFully(ib);
				img = Image.createImage(ib, 0, ib.length);
			}
			in.close();
			in = null;
			System.gc();
		} catch (Exception ex) {
			System.out.println("LoadData:" + ex.toString());
			ex.printStackTrace();
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return img;
	}

	// Little-endian 16-bit value.
	public static short readShort(byte[] b) {
		short i = 0;
		// Bytes {0x34, 0x12} give 0x1234.
		i = (short) ((b[i + 0] & 0xff) | (b[i + 1] & 0xff) << 8);
		return i;
	}

	public static String bytesToString(byte[] b) {
		String s = "";
		try {
			// On a decoding failure the empty string is returned; trimming also removes spaces and
			// control characters at both ends.
			s = new String(b, "UTF-8");
			s = s.trim();
		} catch (Exception e) {
			System.out.println("getString:" + e.toString());
		}
		return s;
	}

	public static int randomBetween(int v1, int v2) {
		if (v1 == v2) {
			return v1;
		}
		// The result lies from the smaller bound up to one less than the larger: randomBetween(3,
		// 7) gives 3 to 6.
		v1 = Math.min(v1, v2) + abs(randomBelow(Math.abs(v2 - v1)));
		return v1;
	}

	public static int randomBelow(int num) {
		if (num == 0) {
			return 0;
		}
		// The remainder keeps the sign of nextInt, so the result ranges from -(|num| - 1) to |num|
		// - 1; zero returns 0 to avoid division by zero.
		return GameScreen.random.nextInt() % num;
	}

}
