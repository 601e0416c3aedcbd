/*
 * Follows two plots by sampling the phone's pixels, and each ends with control back in play state
 * 0. Plot 001, from a new game, shows a scrolling story, a caption, and a dialogue whose speakers
 * switch between right and left portraits. Plot 003, from loading map 1, pans the camera, adds
 * soldier 110, who walks off and is removed, and then the hero steps forward and speaks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import game.engine.Camera;

public class PlotSceneTest extends GameDriver {

	// The dialogue box (its fill, white text) and a portrait (placeholder colour) at x.
	static boolean dialogShows(int portraitX) {
		// dialogActive and all three colours must be present; portraitX is 195 for a right-hand
		// portrait and 2 for a left one.
		return game.dialogue.dialogActive && shows(0x403124, 2, 265, 6, 40) && shows(0xE0E0E0, 10, 262, 220, 45)
				&& shows(0x302820, portraitX, 200, 40, 55);
	}

	@Test
	public void plotsShowStoryCaptionDialoguesAndActorsThenHandBackControl() {
		toMainMenu();
		press(53, 53);
		// plot 001, started by the new game on map 0
		until("the story scrolls in on black", () -> game.dialogue.storyActive && shows(0xE0E0E0, 20, 20, 200, 280));
		press(53);
		until("key 5 ends the story; the caption shows", () -> !game.dialogue.storyActive && game.dialogue.captionStep == 1
				&& shows(0xE0E0E0, 0, 120, 240, 40));
		until("the master speaks, portrait on the right", () -> dialogShows(195));
		press(53);
		until("the hero answers, portrait on the left", () -> game.dialogue.headId == 0 && dialogShows(2));
		press(-7);
		until("-7 closes it: the master again", () -> game.dialogue.headId == 1 && dialogShows(195));
		for (int i = 0; i < 20 && ScriptScene.isRunScript; i++) {
			press(53);
		}
		until("play on map 0", () -> game.gameState == 0 && !ScriptScene.isRunScript);
		assertEquals("the camera came back to the hero, who stays at his door", 32, game.hero.getX(0));
		// plot 003, started by the load of map 1
		game.mapId = 1;
		game.doorId = 0;
		// Setting mapId and doorId before fadeOutTo(3) makes the fade load map 1 at door 0, which
		// starts plot 003.
		game.fadeOutTo(3);
		until("plot 003 shows the camp", () -> game.mapId == 1 && game.dialogue.dialogActive && Camera.getX() == 368);
		press(53);
		until("a soldier is added and walks down the path", () -> game.mobs.findSlot(110) != -1
				&& game.mobs.getY(game.mobs.findSlot(110)) == 17 * 16 && game.mobs.getX(game.mobs.findSlot(110)) > 30 * 16);
		until("he is removed in the camp; the camera pans back to the villager's cry", () -> game.mobs.findSlot(110) == -1
				&& Camera.getX() == 0 && game.dialogue.headId == 2 && dialogShows(195));
		assertFalse("the guard turned after him", game.mobs.isFlipped(game.mobs.findSlot(103)));
		press(53);
		until("the hero steps forward and speaks", () -> Math.abs(game.hero.getX(0) - 6 * 16) <= 4 && game.dialogue.headId == 0 && dialogShows(2));
		press(53);
		until("control is back: play on map 1", () -> game.gameState == 0 && !ScriptScene.isRunScript && game.mapId == 1);
	}
}
