/*
 * Opens the in-game menu with -6 and checks that its first three lines open the purchase overlay
 * for items 1, 2 and 3, read from the private overlayArg. It then continues, toggles music twice,
 * opens help and confirms the return to the main menu, where uiImages is released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

/** J23: the in-game menu (left soft key during play): paid items, continue, music, help, back to the main menu. */
public class InGameMenuTest extends GameDriver {

	@Test
	public void menuOpensItsPagesAndLeavesTheGame() throws Exception {
		newGame();
		press(-6);
		until("the menu", () -> game.gameState == 2);
		Field item = GameScreen.class.getDeclaredField("overlayArg");
		item.setAccessible(true);
		for (int i = 1; i <= 3; i++) {
			press(53);
			until("the purchase overlay", () -> GameScreen.state == 4);
			assertEquals(i, item.getByte(game));
			// -7 leaves the overlay, and 8 then moves the cursor to the next line.
			press(-7, 56);
			until("back in the menu", () -> GameScreen.state == 3);
		}
		press(53);
		until("continue", () -> game.gameState == 0);

		press(-6, 56, 53);
		until("music", () -> game.pauseMenuPage == 1);
		boolean music = Util.musicOn;
		press(53);
		until("music toggled", () -> Util.musicOn != music);
		press(53, -7, 56, 53);
		until("help", () -> game.pauseMenuPage == 2 && Util.musicOn == music);
		press(-7, 56, 53);
		until("the question", () -> game.pauseMenuPage == 3);
		press(53);
		until("the main menu", () -> GameScreen.state == 2 && MenuScreen.state == 3);
		assertNull(game.uiImages);
	}
}
