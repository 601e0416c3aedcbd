/*
 * Crosses maps 0, 100, 1 and 2, clearing each map's regions, to reach map 2's left door. Its first
 * use opens the purchase overlay for item 4 and pushes the hero back out. One SMS buys it, adds
 * 3000 gold and lets the hero reach map 3 at door 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapThreeDoorTest extends GameDriver {

	@Test
	public void theDoorToMapThreeOffersTheFullGameUntilItIsBought() {
		newGame();
		clearRegions();
		walkToMap(54, 100);
		walkToMap(54, 1);
		clearRegions();
		walkToMap(54, 2);
		clearRegions();
		toDoorRow();
		for (int i = 0; i < 10 && GameScreen.state == 3; i++) {
			walk(52, 8);
		}
		assertEquals("the door to map 3 opens the purchase overlay", 4, GameScreen.state);
		assertEquals(2, game.mapId);
		assertTrue("the hero is pushed back out of the door", game.hero.getX(0) >= 48);
		int gold = game.hero.gold;
		press(-6);
		assertEquals("it sells item 4, the full game", 4, game.battle.currentItem);
		press(-6);
		until("one SMS bought it", () -> game.battle.state == game.battle.stateDone);
		assertEquals(1, game.reviveItems[3]);
		assertEquals(gold + 3000, game.hero.gold);
		press(53);
		walkToMap(52, 3);
		assertEquals(0, game.doorId);
	}
}
