/*
 * Buys the item pack from the in-game menu, which saves, and then confirms the return to the main
 * menu. There the cursor must start on Continue, and selecting it must load the campaign menu with
 * the saved counts, 99 of item 15.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest extends GameDriver {

	@Test
	public void continueLoadsTheSaveIntoTheCampaignMenu() {
		newGame();
		// in-game menu, 道具礼包: buying it fills the items and saves
		press(-6, 56, 56, 53);
		until("the pack's page", () -> GameScreen.state == 4);
		press(-6);
		until("the SMS question", () -> game.battle.state == game.battle.stateAsk);
		press(-6);
		until("bought", () -> game.battle.state == game.battle.stateDone);
		press(-6);
		// 返回菜单, confirmed
		press(56, 56, 56, 56, 53, 53);
		until("the main menu", () -> GameScreen.state == 2 && MenuScreen.state == 3);
		assertEquals("the cursor starts on Continue", 1, game.menuScreen.selectedIndex);
		press(53);
		until("the campaign menu", () -> GameScreen.state == 3 && game.gameState == 5);
		assertEquals(-1, game.mapId);
		assertEquals("the items come from the save", 99, game.hero.itemCounts[15]);
	}
}
