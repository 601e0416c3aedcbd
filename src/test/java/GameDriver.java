import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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
		until("the prologue plays", () -> GameScreen.state == 3 && ScriptScene.isRunScript);
		for (int i = 0; i < 200 && (ScriptScene.isRunScript || game.gameState != 0); i++) {
			press(53);
		}
		until("play on map 0", () -> game.gameState == 0 && game.mapId == 0);
	}

	/** One step of the hero toward entity i of panelB; true once it stands within reach px of it, facing it. */
	protected static boolean approach(int i, int reach) {
		int dx = game.panelB.getX(i) - game.hero.getX(0);
		int dy = game.panelB.getY(i) - game.hero.getY(0);
		boolean far = Math.abs(dx) > reach;
		int key = Math.abs(dy) > 6 ? (dy < 0 ? 50 : 56) : far || dx < 0 != game.hero.isFlipped(0) ? (dx < 0 ? 52 : 54) : 0;
		if (key != 0) {
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			display.keyPressed(key);
			frames(key == 50 || key == 56 || !far ? 1 : 8);
			display.keyReleased(key);
			frames(key == 50 || key == 56 || far ? 0 : 7); // 4/6 again within 400 ms would dash
		}
		return key == 0;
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
