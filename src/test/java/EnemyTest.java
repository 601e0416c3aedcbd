/*
 * Fights through three scenes with approach and breakChest. On map 0 the soldier with id 100 hits
 * the hero and dies for souls, and the chest with id 0 breaks. On map 6 the hero strikes the
 * nearest living enemy until a boss of type 20 shows its name image. On maps 25 and 55 the guards
 * are struck down, the boss's plot runs, every free slot is filled, and boss state 9 must begin
 * and then end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest extends GameDriver {

	@Test
	public void aSoldierHitsTheHeroAndDiesForSoulsAChestBreaksABossShowsItsBarAndSummonsWithAFullPool() {
		newGame();
		MonsterAi b = game.mobs;
		int soldier = b.findSlot(100);
		int chest = b.findSlot(0);
		int hp = game.hero.hp;
		// The loop stops as soon as the HP drops; approach returns true only once in reach, and
		// the two frames let the soldier act.
		for (int i = 0; i < 300 && game.hero.hp == hp; i++) {
			if (approach(soldier, 40)) {
				frames(2);
			}
		}
		assertTrue("the soldier strikes the hero", game.hero.hp < hp);
		for (int i = 0; i < 300 && !b.isRemoved(soldier); i++) {
			if (approach(soldier, 40)) {
				press(53);
			}
		}
		assertTrue("the soldier dies", b.isRemoved(soldier));
		assertTrue("and leaves its souls", game.hero.gold > 0);
		breakChest(chest);
		assertEquals("the broken chest shows its item", 2, b.getAnimation(chest));

		game.mapId = 6;
		game.doorId = 0;
		GameScreen.switchState((byte) 3);
		until("map 6", () -> GameScreen.state == 3 && game.mapId == 6);
		for (int n = 0; n < 600 && game.nameImage == null; n++) {
			int e = -1;
			for (int i = 0; i < b.count(); i++) {
				// Picks the nearest living entity of type 15 or below, measured by horizontal
				// distance only.
				if (!b.isRemoved(i) && b.getType(i) <= 15 && b.states[i][0] > 0
						&& (e < 0 || Math.abs(b.getX(i) - game.hero.getX(0)) < Math.abs(b.getX(e) - game.hero.getX(0)))) {
					e = i;
				}
			}
			// Outside play state 0 key 5 moves things on; with no target left, the focused enemy
			// is approached instead.
			if (game.gameState != 0) {
				press(53);
			} else if (approach(e < 0 ? game.focusedEnemy : e, 40)) {
				press(53);
			}
		}
		assertEquals(20, b.getType(game.focusedEnemy));
		assertNotNull("the boss's name over its HP bar", game.nameImage);

		for (int map = 25; map <= 55; map += 30) { // the bosses that summon: mode 0 (map 25), mode 1 (map 55)
			int m = map;
			game.mapId = (byte) map;
			game.fadeOutTo(3);
			until("map " + map, () -> GameScreen.state == 3 && game.mapId == m && game.gameState == 0);
			int boss = b.findSlot(200);
			for (int n = 0; n < 100 && !ScriptScene.isRunScript; n++) { // its guards struck down, the hero walks into its plot
				int e = -1;
				for (int i = 0; i < b.count(); i++) {
					if (!b.isRemoved(i) && i != boss && b.getType(i) <= 15 && b.states[i][0] > 0 && b.states[i][24] != 1) {
						e = i;
					}
				}
				if (e < 0) {
					walk(map == 25 ? 54 : 52, 10);
				} else {
					// Places the hero 30 px to one side of the guard, the side chosen by the
					// hero's flip, and raises attackA to 1000 so guards fall quickly.
					game.hero.setPosition(0, b.getX(e) + (game.hero.isFlipped(0) ? 30 : -30), b.getY(e));
					game.hero.attackA = 1000;
					press(53);
					frames(5);
				}
			}
			for (int i = 0; i < 20 && ScriptScene.isRunScript; i++) {
				press(53);
			}
			// Each removed slot gets a blank spawn, so the boss's state 9 finds none free for its
			// summons.
			for (int i = 0; i < b.count(); i++) { // no free slot left for its summons
				if (b.isRemoved(i)) {
					b.spawn(i, 0, 0, 0, 0, 0, false, "", 0, 0, 0, -1);
				}
			}
			for (int i = 0; i < 1000 && b.states[boss][2] != 9; i++) { // it draws near and, soon or late, summons
				game.hero.setPosition(0, b.getX(boss) + (map == 25 ? -40 : 40), b.getY(boss));
				game.hero.hp = 30000; // it hits hard
				frames(1);
			}
			assertEquals("it summons", 9, b.states[boss][2]);
			until("the summons fail, the fight goes on", () -> b.states[boss][2] != 9);
		}
	}
}
