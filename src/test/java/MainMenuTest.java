/*
 * Tests the main menu's pages with one game that stays open for the whole class. Each test opens a
 * page through its menu item and backs out with -7, so the next test starts on the menu again. It
 * covers new game, Continue with no save, more games, sound, help paging and the about text taken
 * from the game's data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest extends GameDriver {

	@BeforeClass
	public static void mainMenu() {
		// JUnit runs GameDriver.startGame before this, since a superclass's class setup comes
		// first.
		toMainMenu();
	}

	/** Moves the cursor onto the item that opens page and selects it. */
	static void open(byte page) {
		// Key 8 steps down until the item under the cursor equals page, so page must be in
		// menuItems or this never ends.
		while (game.menuScreen.menuItems[game.menuScreen.selectedIndex] != page) {
			press(56);
		}
		press(53);
	}

	static void back() {
		press(-7);
		// Every page must return to the plain menu after a single -7.
		assertEquals(MenuScreen.STATE_MENU, MenuScreen.state);
	}

	@Test
	public void newGameAsksBeforeOverwritingTheSave() {
		open(MenuScreen.STATE_NEW_GAME);
		assertEquals(MenuScreen.STATE_NEW_GAME, MenuScreen.state);
		back();
		assertEquals(2, GameScreen.state);
	}

	@Test
	public void continueWithoutSaveShowsTheNoSavePage() {
		assertFalse(game.menuScreen.hasSave);
		open(MenuScreen.STATE_NO_ARCHIVE);
		assertEquals(MenuScreen.STATE_NO_ARCHIVE, MenuScreen.state);
		back();
	}

	@Test
	public void moreGamesIsListedAsTheDataAsks() {
		assertEquals(MenuScreen.STATE_MORE_GAMES, game.menuScreen.menuItems[2]);
		open(MenuScreen.STATE_MORE_GAMES);
		assertEquals(MenuScreen.STATE_MORE_GAMES, MenuScreen.state);
		back();
	}

	@Test
	public void soundTogglesTheMusic() {
		boolean music = Util.musicOn;
		open(MenuScreen.STATE_MUSIC_TOGGLE);
		press(53);
		assertNotEquals(music, Util.musicOn);
		press(53);
		assertEquals(music, Util.musicOn);
		back();
	}

	@Test
	public void helpShowsTopicsAndTheirPages() {
		open(MenuScreen.STATE_HELP);
		press(56, 53);
		// After 8 and 5, topic 1 is open: helpMode turns 1 and the text box fills, then 8 and 2
		// page forward and back.
		until("the rules are laid out", () -> MenuScreen.helpMode == 1 && !game.textBox.isEmpty());
		assertEquals(1, MenuScreen.helpSelected);
		assertTrue(game.textBox.getPageCount() > 1);
		press(56);
		assertEquals(2, game.textBox.getPage());
		press(50);
		assertEquals(1, game.textBox.getPage());
		press(-7);
		assertEquals(0, MenuScreen.helpMode);
		back();
	}

	@Test
	public void aboutShowsPublisherPhoneAndMailFromTheData() {
		open(MenuScreen.STATE_ABOUT);
		until("the about text", () -> !game.textBox.isEmpty());
		String text = game.menuScreen.infoText;
		assertTrue(text, text.contains("示例发行") && text.contains("000-0000000") && text.contains("service@localhost"));
		back();
	}
}
