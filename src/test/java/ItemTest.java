/*
 * Breaks the chest on map 0 and walks onto it until it is picked up. The knife goes to item count
 * 0 and shortcut 0, with tip 2. Key 7 then throws it as a type 100 projectile and the count falls
 * to 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemTest extends GameDriver {

	@Test
	public void theItemOfAChestFillsAFreeShortcutAndKey7ThrowsIt() {
		newGame();
		MonsterAi b = game.mobs;
		int chest = b.findSlot(0);
		breakChest(chest);
		for (int i = 0; i < 100 && !b.isRemoved(chest); i++) {
			approach(chest, 0);
		}
		assertEquals("the knife picked up", 1, game.hero.itemCounts[0]);
		assertEquals("on the first free shortcut", 0, game.shortcuts[0]);
		assertEquals("with the tip that says so", 2, game.tipKind);
		until("standing", () -> game.hero.getAnimation(0) <= 1);
		press(55);
		until("a knife flies", () -> {
			for (int i = 0; i < game.projectiles.count(); i++) {
				if (!game.projectiles.isRemoved(i) && game.projectiles.getType(i) == 100) {
					return true;
				}
			}
			return false;
		});
		assertEquals(0, game.hero.itemCounts[0]);
	}
}
