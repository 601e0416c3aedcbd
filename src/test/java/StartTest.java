/*
 * Walks the start-up screens by key presses: answers the music question with key -6 so music turns
 * on, then leaves the title with 53 for the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameDriver {

	@Test
	public void splashThenSoundQuestionThenTitleThenMainMenu() {
		until("the splash gives way to the music question", () -> MenuScreen.state == 1);
		press(-6);
		until("music is on and the title shows", () -> MenuScreen.state == 2 && Util.musicOn);
		press(53);
		until("the main menu", () -> MenuScreen.state == 3);
		assertEquals(2, GameScreen.state);
	}
}
