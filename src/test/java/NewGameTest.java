/*
 * Starts a new game and checks that the loading screen draws red in its progress bar and frees
 * loadBackground when done. It then plays the prologue and expects plotState[1] to be 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NewGameTest extends GameDriver {

	@Test
	public void newGameLoadsThenPlaysThePrologueOnMapZero() {
		toMainMenu();
		press(53, 53);
		until("the loading screen fills its red progress bar", () -> GameScreen.state == 1 && shows(0xFF0000, 10, 284, 20, 3));
		until("the loading is done", () -> GameScreen.state == 3);
		assertNull("the loading images are freed", game.loadBackground);
		playPrologue();
		assertEquals(1, game.plotState[1]);
	}
}
