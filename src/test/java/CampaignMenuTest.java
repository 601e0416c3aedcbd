/*
 * Walks one path from death to the campaign menu and into a mission. The hero dies and -7 gives up
 * into the campaign menu, then the main menu's Continue returns there. Keys 4, 6 and 8 with 5 move
 * between tabs and missions, one selection leaves mapId at -1, and mission 0 finally starts on map
 * 100.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import game.common.store.RecordStore2;
import game.common.text.TextRenderer;
import org.junit.Test;

public class CampaignMenuTest extends GameDriver {

	@Test
	public void theCampaignMenuSavesBrowsesRefusesALockedMissionAndStartsAnOpenOne() throws Exception {
		newGame();
		game.hero.hit(game.hero.hp + 10, false);
		until("the death screen", () -> game.gameState == 6);
		// The death screen ignores keys for its first 50 frames, so 55 frames leave a margin
		// before -7.
		frames(55);
		press(-7);
		until("the campaign menu", () -> GameScreen.state == 3 && game.gameState == 5);
		assertEquals(-1, RecordStore2.read(1, 4)[3]);
		press(-7);
		until("the main menu, on Continue", () -> GameScreen.state == 2 && MenuScreen.state == 3);
		press(53);
		until("continued: the campaign menu", () -> GameScreen.state == 3 && game.gameState == 5);

		press(54);
		assertEquals(1, game.tabIndex);
		press(52, 53, 54);
		assertEquals(1, game.missionIndex);
		press(56, 53);
		assertEquals(3, GameScreen.state);
		assertEquals(-1, game.mapId);
		press(56, 53);
		until("the details page", () -> !game.textBox.isEmpty());
		Field lines = TextRenderer.class.getDeclaredField("lines");
		lines.setAccessible(true);
		// The text box keeps its wrapped lines in a private field; joined, they must equal help
		// text 1 with its #r marks stripped.
		assertEquals(game.helpTexts[1].replace("#r", ""), String.join("", (String[]) lines.get(game.textBox)));

		press(-7, 56, 52, 53);
		until("mission 0 on map 100", () -> GameScreen.state == 3 && game.mapId == 100 && game.gameState == 3);
		assertEquals(0, game.doorId);
		assertEquals(1, game.plotState[2]);
	}
}
