/*
 * Key 2 on the first main-menu item must wrap the cursor to Exit. Selecting Exit must then stop
 * MenuScreen.frameCount from rising, showing that the game loop has ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameDriver {

	@Test
	public void exitEndsTheMidlet() {
		toMainMenu();
		press(50);
		assertEquals("up from the first item wraps to Exit", MenuScreen.STATE_EXIT,
				game.menuScreen.menuItems[game.menuScreen.selectedIndex]);
		int painted = MenuScreen.frameCount;
		frames(3);
		assertTrue("the game loop runs", MenuScreen.frameCount > painted);
		press(53);
		painted = MenuScreen.frameCount;
		frames(5);
		assertEquals("the game loop has stopped", painted, MenuScreen.frameCount);
	}
}
