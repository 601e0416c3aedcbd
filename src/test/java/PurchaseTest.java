/*
 * Buys item 1, fourfold experience, with two SMS. The first only raises paidTotal to 2 and asks
 * again, and the second reaches 4 and stores a 1 at index 1 of RMS record 2. Reopening the offer
 * then goes straight to the done state without asking.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.common.store.RecordStore2;
import org.junit.Test;

public class PurchaseTest extends GameDriver {

	@Test
	public void twoSmsBuyFourfoldExperienceKeptInRmsThenNoNeedToBuy() {
		newGame();
		// describeItem gives each offer's text: item 0 needs one message, items 1 and 2 two each.
		assertTrue(game.battle.describeItem(0).indexOf("共发送1条短信") > 0);
		assertTrue(game.battle.describeItem(1).indexOf("4倍经验,信息费2元/条(共发送2条短信,合计4元)") == 0);
		assertTrue(game.battle.describeItem(2).indexOf("共发送2条短信") > 0);
		press(-6, 53);
		assertEquals("in-game menu, first line: the offer of item 1", 4, GameScreen.state);
		press(-6);
		assertEquals(1, game.battle.currentItem);
		assertEquals(game.battle.stateAsk, game.battle.state);
		press(-6);
		until("the first SMS is counted", () -> game.battle.paidTotal == 2 && game.battle.state == game.battle.stateAsk);
		assertEquals("not yet bought", 0, game.reviveItems[1]);
		press(-6);
		until("the second SMS buys it", () -> game.battle.state == game.battle.stateDone);
		assertEquals(4, game.battle.paidTotal);
		assertArrayEquals("kept in RMS record 2", new byte[] { 0, 1, 0, 0 }, RecordStore2.read(2, 4));
		press(53);
		assertEquals(3, GameScreen.state);
		press(53, -6);
		assertEquals("owned: no need to buy, no SMS asked", game.battle.stateDone, game.battle.state);
		press(-7);
		assertEquals(3, GameScreen.state);
	}
}
