/*
 * Plays the end of a mission against the running game. It jumps to map 6, defeats mobs 102 and
 * 103, and walks until the boss's plot script starts. It then clicks through the script, defeats
 * mob 200 and dismisses the result screen. Finally it checks the unlock both in memory and in the
 * saved record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import game.common.store.RecordStore2;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class WinMissionTest extends GameDriver {

	@Test
	public void beatingTheBossShowsTheResultUnlocksTheNextMissionAndReturnsToTheCampaignMenu() {
		newGame();
		game.mapId = 6; // mission 0's last map, by a portal's own step
		game.doorId = 0;
		// The wait below relies on this fade ending with GameScreen.state 3 on map 6 with
		// gameState 0.
		game.fadeOutTo(3);
		until("map 6", () -> GameScreen.state == 3 && game.mapId == 6 && game.gameState == 0);
		game.hero.attackA = 1000; // a hero who ends each fight with one blow
		strike(102);
		strike(103);
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Holds key 52 for ten frames per try, at most 30 tries, stopping as soon as a script
		// begins.
		for (int i = 0; i < 30 && !ScriptScene.isRunScript; i++) {
			display.keyPressed(52);
			frames(10);
			display.keyReleased(52);
		}
		until("the boss's plot", () -> game.plotState[5] == 1);
		for (int i = 0; i < 20 && ScriptScene.isRunScript; i++) {
			press(53);
		}
		strike(200);
		for (int i = 0; i < 20 && !game.dialogue.resultActive; i++) {
			press(53);
		}
		// Lets the result screen run for 75 frames before the press that leaves it.
		frames(75);
		press(53);
		until("back in the campaign menu", () -> GameScreen.state == 3 && game.gameState == 5);
		assertEquals(0, game.openLevel[1]);
		assertEquals(1, game.missionIndex);
		assertNotEquals(-1, game.bestGrade[0]);
		assertEquals(0, RecordStore2.read(1, 169)[107]);
	}

	/**
	 * Stands the hero 30 px right of the mob and presses 53 up to five times, five frames apart,
	 * stopping once the mob's first state value is no longer positive.
	 */
	private static void strike(int id) {
		int e = game.mobs.findSlot(id);
		game.hero.setPosition(0, game.mobs.getX(e) + 30, game.mobs.getY(e));
		for (int i = 0; i < 5 && game.mobs.states[e][0] > 0; i++) {
			press(53);
			frames(5);
		}
	}
}
