import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest extends GameDriver {

	@Test
	public void aSoldierHitsTheHeroAndDiesForSoulsAChestBreaksABossShowsItsBar() {
		newGame();
		MonsterAi b = game.panelB;
		int soldier = b.findSlot(100);
		int chest = b.findSlot(0);
		int hp = game.hero.hp;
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
		assertEquals("the broken chest shows its item", 2, b.getState(chest));

		game.mapId = 6;
		game.doorId = 0;
		GameScreen.switchState((byte) 3);
		until("map 6", () -> GameScreen.state == 3 && game.mapId == 6);
		for (int n = 0; n < 600 && game.nameImage == null; n++) {
			int e = -1;
			for (int i = 0; i < b.count(); i++) {
				if (!b.isRemoved(i) && b.getType(i) <= 15 && b.states[i][0] > 0
						&& (e < 0 || Math.abs(b.getX(i) - game.hero.getX(0)) < Math.abs(b.getX(e) - game.hero.getX(0)))) {
					e = i;
				}
			}
			if (game.gameState != 0) {
				press(53);
			} else if (approach(e < 0 ? game.focusedEnemy : e, 40)) {
				press(53);
			}
		}
		assertEquals(20, b.getType(game.focusedEnemy));
		assertNotNull("the boss's name over its HP bar", game.nameImage);
	}
}
