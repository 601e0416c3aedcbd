/*
 * Hides the canvas behind another Form and expects state 0 with paused set. Once the canvas is
 * shown again the pause screen stays until key 5, which returns to state 2 with the main menu
 * unchanged.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameDriver {

	@Test
	public void hiddenGamePausesAndAKeyResumesIt() {
		toMainMenu();
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		display.setCurrent(new Form("call"));
		until("hidden: the pause screen", () -> GameScreen.state == 0 && game.paused);
		display.setCurrent(game);
		until("shown again", () -> !game.paused);
		assertEquals("the pause screen waits for a key", 0, GameScreen.state);
		press(53);
		assertEquals(2, GameScreen.state);
		assertEquals("the key only resumes", 3, MenuScreen.state);
	}
}
