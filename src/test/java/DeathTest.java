import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import game.common.store.RecordStore2;

/** J27: death at HP 0; after 50 frames -6 buys (none left) or revives (counted down in RMS record 2), -7 gives up. */
public class DeathTest extends GameDriver {

	@Test
	public void deathOffersReviveAndGivesUp() {
		newGame();
		game.reviveItems[0] = 0; // none left
		game.hero.hit(game.hero.hp + 10, false);
		until("the death screen", () -> game.gameState == 6);
		press(-6); // too early: the offer comes after 50 frames
		frames(3);
		assertEquals(3, GameScreen.state);
		// After 50 frames the same key is taken.
		frames(50);
		press(-6);
		until("the purchase overlay", () -> GameScreen.state == 4);
		press(-6);
		until("item 0 on the SMS page", () -> game.battle.currentItem == 0 && game.battle.state == 1);
		// Declining the SMS page returns to the death screen, not the menu.
		press(-7);
		until("back on the death screen", () -> GameScreen.state == 3 && game.gameState == 6);

		// With revives in stock, -6 revives instead of offering a purchase.
		game.reviveItems[0] = 2;
		press(-6);
		until("revived", () -> game.gameState == 0);
		assertEquals(game.hero.maxHp, game.hero.hp);
		assertEquals(game.hero.powerMax, game.hero.power);
		assertFalse(game.hero.dead);
		assertEquals(1, game.reviveItems[0]);
		// The count is saved: index 0 of record 2 holds the 1 left.
		assertEquals(1, RecordStore2.read(2, 4)[0]);

		until("the revive strike ends", () -> game.hero.getAnimation(0) != 17);
		game.hero.setDamageOverTime(16, game.hero.hp); // a burn that takes exactly the HP left
		until("dead again", () -> game.gameState == 6);
		press(-7); // too early again: the wait starts anew after a revive
		frames(3);
		assertEquals(6, game.gameState);
		// 55 frames clear the 50-frame wait with room to spare.
		frames(55);
		press(-7);
		until("the campaign menu", () -> GameScreen.state == 3 && game.gameState == 5);
		assertEquals(-1, game.mapId);
	}
}
