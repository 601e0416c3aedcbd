import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest extends GameDriver {

	private static int hp;
	private static int state;

	/** Key 5 next to soldier 0 until a strike lands (its own blows may cut one short); returns the HP it lost. */
	private static int strike() {
		// Up to ten tries, since the soldier's own blows can cut the hero's strike short before it
		// lands.
		for (int n = 0; n < 10; n++) {
			walkNextTo(0);
			until("the hero stands", () -> game.hero.getAnimation(0) == 0);
			// Soldier 0's HP before the key; a drop within eight frames means the strike landed.
			hp = game.mobs.states[0][0];
			press(53);
			for (int t = 0; t < 8 && game.mobs.states[0][0] == hp; t++) {
				frames(1);
			}
			if (game.mobs.states[0][0] < hp) {
				// The hero's state at the hit tells which sword attack played: 13 for red, 9 for
				// white.
				state = game.hero.getAnimation(0);
				return hp - game.mobs.states[0][0];
			}
		}
		throw new AssertionError("no strike landed");
	}

	@Test
	public void swordsComboAndHitNumbers() {
		newGame();
		game.hero.stats[4][0] = 0; // no critical hits: the damage is the sword rule's alone (attack 10, +-4)

		press(51); // key 3: the red sword, wrong for map 0's common soldiers (mode 0): half damage and a tip
		assertEquals(1, game.hero.weaponType);
		int red = strike();
		assertEquals(13, state);
		// Attack 10 with a spread of 4 gives 6 to 14, and half of that is 3 to 7.
		assertTrue("red sword does half: " + red, red >= 3 && red <= 7);
		assertTrue(game.tipVisible);
		assertEquals(0, game.tipKind);

		press(51); // the white sword, right for them: double damage
		int white = strike();
		assertEquals(9, state);
		// Double of 6 to 14 is 12 to 28.
		assertTrue("white sword does double: " + white, white >= 12 && white <= 28);
		assertTrue(game.comboCount >= 2); // the hit count
		boolean shown = false; // its floating number
		for (int i = 0; i < game.hitNumbers.length; i++) {
			shown |= game.hitNumbers[i][0] == white;
		}
		assertTrue(shown);

		// At most 20 presses before the combo must have reached state 10.
		for (int n = 0; n < 20 && game.hero.getAnimation(0) != 10; n++) {
			press(53); // 5 again while striking: the end hook goes on to the combo's next strike
		}
		assertEquals(10, game.hero.getAnimation(0));
	}
}
