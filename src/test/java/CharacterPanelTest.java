import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J22: the character panel (right soft key during play): stats, pouring souls into a skill, bag shortcuts, help. */
public class CharacterPanelTest extends GameDriver {

	@Test
	public void panelUpgradesEquipsAndHelps() {
		newGame();
		game.applyReward(0); // the revive pack's 2000 souls
		game.applyReward(3); // the gift pack: every item x99
		press(-7);
		until("the panel", () -> game.gameState == 1);
		press(53); // the stats tab has no inner page
		frames(3);
		assertEquals(0, game.subMenu);

		press(54, 53);
		until("the skill list", () -> game.subMenu == 2 && game.skillIndex == 0);
		// The key is held directly, not pressed, so souls keep pouring until it is released.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(53);
		until("HP level 2", () -> game.hero.stats[0][0] == 2);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(53);
		until("pouring stops", () -> !game.spendingSouls);
		int gold = game.hero.gold;
		frames(5);
		// No souls move once pouring stops.
		assertEquals(gold, game.hero.gold);
		// gold plus stats[0][1] adds up to 1900 of the 2000 granted.
		assertEquals(2000 - 100, gold + game.hero.stats[0][1]);
		assertEquals(200, game.hero.maxHp);

		press(-7, 54, 53, 54, 53, 54, 53); // bag: item 1 onto shortcut 1
		until("shortcut 1 holds item 1", () -> game.shortcuts[1] == 1);

		press(-7, -7, 54, 53);
		until("the help tab", () -> game.subMenu == 4);
		// Each of the three help rows opens a text and closes again.
		for (int row = 0; row < 3; row++) {
			press(53);
			until("help row " + row, () -> !game.textBox.isEmpty());
			press(-7, 56);
			until("back to the rows", () -> game.textBox.isEmpty());
		}
		press(-7, -7);
		until("play", () -> game.gameState == 0);
	}
}
