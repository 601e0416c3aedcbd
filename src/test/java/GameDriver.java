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

	protected static GameScreen game;

	@BeforeClass
	public static void startGame() {
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "CMidlet" });
		game = ((CMidlet) MIDletBridge.getCurrentMIDlet()).canvas;
	}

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
		for (int i = 0; i < 200 && (ScriptScene.isRunScript || game.gameState != 0); i++) {
			press(53);
		}
		until("play on map 0", () -> game.gameState == 0 && game.mapId == 0);
	}

	/** The phone's screen, read between two paints, shows a colour with all the bits of rgb (0xE0E0E0: near-white) in the rectangle. */
	protected static boolean shows(int rgb, int x, int y, int w, int h) {
		int[] pixels = new int[w * h];
		CountDownLatch read = new CountDownLatch(1);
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
			if ((p & rgb) == rgb) {
				return true;
			}
		}
		return false;
	}

	protected static void frames(int count) {
		try {
			Thread.sleep(count * 60L);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void until(String what, BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			frames(1);
		}
		Assert.assertTrue(what, done.getAsBoolean());
	}
}
