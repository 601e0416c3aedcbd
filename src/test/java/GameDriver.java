import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts the game in MicroEmulator's headless phone and drives it with the phone's keys. */
public abstract class GameDriver {

	/**
	 * The MIDlet's canvas. It is started once per test class, so the tests of a class share one
	 * running game and its state.
	 */
	protected static GameScreen game;

	@BeforeClass
	public static void startGame() {
		// Headless MicroEmulator at 240x320 running CMidlet. The system class loader lets the
		// tests read the game's static fields on the same classes the game uses.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "CMidlet" });
		game = ((CMidlet) MIDletBridge.getCurrentMIDlet()).canvas;
	}

	/**
	 * Keys are sent in order, each pressed, released and followed by two frames (120 ms) for the
	 * game to act on it.
	 */
	protected static void press(int... keys) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
			frames(2);
		}
	}

	/** Music question answered "off", title passed: the main menu. */
	protected static void toMainMenu() {
		until("the music question", () -> MenuScreen.state == 1);
		// -7 answers "off"; StartTest uses -6 for "on".
		press(-7);
		until("the title", () -> MenuScreen.state == 2);
		press(53);
		until("the main menu", () -> MenuScreen.state == 3);
	}

	/** New game from the main menu, the prologue's plot played through with key 5: play on map 0. */
	protected static void newGame() {
		toMainMenu();
		press(53, 53);
		playPrologue();
	}

	protected static void playPrologue() {
		until("the prologue plays", () -> GameScreen.state == 3 && ScriptScene.isRunScript);
		// Key 5 through the script and any state that is not play, at most 200 presses.
		for (int i = 0; i < 200 && (ScriptScene.isRunScript || game.gameState != 0); i++) {
			press(53);
		}
		until("play on map 0", () -> game.gameState == 0 && game.mapId == 0);
	}

	/** The phone's screen, read between two paints, shows a colour with all the bits of rgb (0xE0E0E0: near-white) in the rectangle. */
	protected static boolean shows(int rgb, int x, int y, int w, int h) {
		int[] pixels = new int[w * h];
		CountDownLatch read = new CountDownLatch(1);
		// callSerially runs the read on the display thread between two paints, so a frame is never
		// read half drawn; the latch waits for it.
		MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(() -> {
			((BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage()).getRGB(x, y, w, h, pixels, 0, w);
			read.countDown();
		});
		try {
			read.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		for (int p : pixels) {
			// A pixel matches if it has every bit of rgb set. For example, 0xFF0000 matches any
			// pixel whose red channel is full.
			if ((p & rgb) == rgb) {
				return true;
			}
		}
		return false;
	}

	/** Holds the arrow keys until the hero stands just left of soldier i (mobs), facing it. */
	protected static void walkNextTo(int i) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int n = 0; n < 20; n++) {
			// The target is 30 px left of the soldier. The hero first closes the vertical gap to
			// within 5 px, then the horizontal one to within 10 px.
			int dx = game.mobs.getX(i) - 30 - game.hero.getX(0);
			int dy = game.mobs.getY(i) - game.hero.getY(0);
			int key = Math.abs(dy) > 5 ? (dy > 0 ? 56 : 50) : Math.abs(dx) > 10 ? (dx > 0 ? 54 : 52) : 0;
			// In place and facing right means done. In place but flipped, a tap of 6 turns the
			// hero round.
			if (key == 0 && !game.hero.isFlipped(0)) {
				return;
			}
			display.keyPressed(key == 0 ? 54 : key);
			// The key is held for up to 30 frames and let go within 2 px vertically or 5 px
			// horizontally of the target, so the hero does not overshoot.
			for (int t = 0; t < 30 && key != 0; t++) {
				frames(1);
				dx = game.mobs.getX(i) - 30 - game.hero.getX(0);
				dy = game.mobs.getY(i) - game.hero.getY(0);
				if (key == 56 ? dy <= 2 : key == 50 ? dy >= -2 : key == 54 ? dx <= 5 : dx >= -5) {
					break;
				}
			}
			display.keyReleased(key == 0 ? 54 : key);
			frames(8); // a second tap within 400 ms would dash
		}
		Assert.fail("the hero did not reach the soldier");
	}

	private static long lastWalk;

	/** Holds a key down for some frames; walks start 450 ms apart (4/6 twice within 400 ms dash). */
	protected static void walk(int key, int count) {
		// Waits out the rest of 450 ms since the last walk, in 60 ms frames, plus one. For
		// example, 200 ms since the last walk gives 250/60+1 = 5 frames.
		frames((int) Math.max(0, lastWalk + 450 - System.currentTimeMillis()) / 60 + 1);
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		frames(count);
		display.keyReleased(key);
		lastWalk = System.currentTimeMillis();
	}

	/** The hero walks up to the nearest enemy and strikes it (key 5) until the map's regions are cleared. */
	protected static void clearRegions() {
		MonsterAi m = game.mobs;
		// Only types 10 to 20 with HP left count as enemies. The search stops after 600 steps.
		for (int n = 0; n < 600 && !game.regionCleared; n++) {
			int e = -1;
			for (int i = 0; i < m.count(); i++) {
				if (!m.isRemoved(i) && m.getType(i) >= 10 && m.getType(i) <= 20 && m.states[i][0] > 0
						&& (e < 0 || Math.abs(m.getX(i) - game.hero.getX(0)) < Math.abs(m.getX(e) - game.hero.getX(0)))) {
					e = i;
				}
			}
			int dx = e < 0 ? 0 : m.getX(e) - game.hero.getX(0);
			int dy = e < 0 ? 0 : m.getY(e) - game.hero.getY(0);
			if (e < 0) {
				frames(2);
			} else if (Math.abs(dy) > 10) {
				walk(dy < 0 ? 50 : 56, Math.min(Math.abs(dy) / 5, 6));
			} else if (Math.abs(dx) > 45) {
				walk(dx < 0 ? 52 : 54, Math.min((Math.abs(dx) - 30) / 5, 8));
			} else if (Math.abs(dx) < 20) {
				walk(dx < 0 ? 54 : 52, 3);
			} else {
				if (game.hero.isFlipped(0) != dx < 0) {
					walk(dx < 0 ? 52 : 54, 1);
				}
				press(53);
			}
		}
		Assert.assertTrue("regions cleared", game.regionCleared);
	}

	/** Walks (key) along row 16 (y 264: the doors span rows 14-18, crates may block 14-15 and 17-18) until the door
	 * leads to map mapId, then plays its plot with key 5. */
	protected static void walkToMap(int key, int mapId) {
		for (int i = 0; i < 20 && game.mapId != mapId; i++) {
			toDoorRow();
			walk(key, 8);
		}
		until("on map " + mapId + ", not map " + game.mapId + " at " + game.hero.getX(0) + "," + game.hero.getY(0), () -> GameScreen.state == 3 && game.mapId == mapId && game.gameState != 4);
		for (int i = 0; i < 100 && (ScriptScene.isRunScript || game.gameState != 0); i++) {
			press(53);
		}
	}

	/** Walks up or down to row 16 (y 256-271), which the tiles that chests (rows 14-15) and crates (17-18) block leave free. */
	protected static void toDoorRow() {
		until("the hero stands or walks", () -> game.hero.getAnimation(0) <= 1);
		// Within 7 px of y 264 counts as on the row. There are at most six walks, each of at least
		// 2 frames.
		for (int i = 0; i < 6 && Math.abs(game.hero.getY(0) - 264) > 7; i++) {
			walk(game.hero.getY(0) > 264 ? 50 : 56, Math.max(2, Math.abs(game.hero.getY(0) - 264) / 5));
		}
	}

	/** One step of the hero toward entity i of mobs; true once it stands within reach px of it, facing it. */
	protected static boolean approach(int i, int reach) {
		int dx = game.mobs.getX(i) - game.hero.getX(0);
		int dy = game.mobs.getY(i) - game.hero.getY(0);
		boolean far = Math.abs(dx) > reach;
		// Vertical first beyond 6 px. Horizontal next if the entity is farther than reach or the
		// hero faces away; 0 means in place.
		int key = Math.abs(dy) > 6 ? (dy < 0 ? 50 : 56) : far || dx < 0 != game.hero.isFlipped(0) ? (dx < 0 ? 52 : 54) : 0;
		if (key != 0) {
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			display.keyPressed(key);
			// When far, the key is held 8 frames. When near, a 1-frame tap is followed by 7 idle
			// frames, so the next tap does not dash.
			frames(key == 50 || key == 56 || !far ? 1 : 8);
			display.keyReleased(key);
			frames(key == 50 || key == 56 || far ? 0 : 7); // 4/6 again within 400 ms would dash
		}
		return key == 0;
	}

	/** Strikes (key 5) entity i of mobs, a chest, until it breaks open (state 2). */
	protected static void breakChest(int i) {
		// At most 300 steps, each an approach or a strike.
		for (int n = 0; n < 300 && game.mobs.getAnimation(i) != 2; n++) {
			if (approach(i, 45)) {
				press(53);
			}
		}
	}

	protected static void frames(int count) {
		try {
			// One frame is taken as 60 ms of wall time. Nothing waits on the game's own loop, so
			// every wait is approximate.
			Thread.sleep(count * 60L);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void until(String what, BooleanSupplier done) {
		// Polls for up to 500 frames (about 30 s), then fails with what as the message.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			frames(1);
		}
		Assert.assertTrue(what, done.getAsBoolean());
	}
}
