import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The area attack (key 1) with the screen shake and flash, the transformation (key 0) and the skills' SP cost. */
public class SkillTest extends GameDriver {

	/**
	 * Reads a private boolean flag of GameScreen by name. A missing or renamed field fails the
	 * test.
	 */
	private static boolean on(String effect) {
		try {
			Field f = GameScreen.class.getDeclaredField(effect);
			f.setAccessible(true);
			return f.getBoolean(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void areaAttackTransformAndSkills() {
		newGame();
		walkNextTo(1); // the camera then shows both soldiers
		until("the hero stands", () -> game.hero.getAnimation(0) == 0);
		int hp = game.hero.hp; // less any blow the soldiers landed

		// The cost uses integer division. For example, maxHp 95 costs 9.
		press(49); // key 1: costs maxHp/10, shakes and flashes the screen, hits the soldiers in view
		assertEquals(17, game.hero.getAnimation(0));
		assertEquals(hp - game.hero.maxHp / 10, game.hero.hp);
		assertTrue(on("shakeActive") && on("flashActive"));
		until("the area attack hits", () -> game.comboCount > 0);
		until("it ends", () -> game.hero.getAnimation(0) == 0);
		until("shake and flash end", () -> !on("shakeActive") && !on("flashActive"));
		// Also waits for frozenTimer to reach 0 before the next key.
		until("the soldiers fall, map 0 is cleared", () -> game.regionCleared && game.hero.frozenTimer == 0);

		game.hero.level = 1; // two full SP bars, as if earned in fights
		game.hero.power = 100;
		press(48); // key 0: state 7, whose end hook turns the hero into hero2
		assertEquals(7, game.hero.getAnimation(0));
		until("hero2", () -> game.hero.getType(0) == 1);

		int sp = game.hero.getProgress();
		press(55); // key 7: skill 0
		assertEquals(9, game.hero.getAnimation(0));
		int cost = sp - game.hero.getProgress();
		// The drop is read two frames after the key, and anything from 50 to 54 is accepted.
		assertTrue("skill 0 costs " + game.skillTable[0][6] + ": " + cost, cost >= 50 && cost < 55);

		until("skill 0 ends", () -> game.hero.getAnimation(0) == 0);
		sp = game.hero.getProgress();
		press(35); // key #: skill 3
		assertEquals(12, game.hero.getAnimation(0));
		cost = sp - game.hero.getProgress();
		// Same window as skill 0: 100 to 104 is accepted.
		assertTrue("skill 3 costs " + game.skillTable[3][6] + ": " + cost, cost >= 100 && cost < 105);
		int fastest = 0; // its balls fly at the hero's head at speed 4, whatever their angle
		for (int t = 0; t < 40 && game.hero.getAnimation(0) == 12; t++) {
			for (int i = 0; i < game.projectiles.count(); i++) {
				if (!game.projectiles.isRemoved(i) && game.projectiles.getType(i) == 1 && game.projectiles.getAnimation(i) == 13) {
					// Tag and level hold the ball's step on the two axes. The sum of their squares
					// is its speed squared, at most 16 for speed 4.
					fastest = Math.max(fastest, game.projectiles.getTag(i) * game.projectiles.getTag(i) + game.projectiles.getLevel(i) * game.projectiles.getLevel(i));
				}
			}
			frames(1);
		}
		assertTrue("speed squared " + fastest, fastest > 0 && fastest <= 16);

		// With SP used up the hero turns back into type 0 with progress 0.
		until("SP drained: back to the hero", () -> game.hero.getType(0) == 0);
		assertEquals(0, game.hero.getProgress());
	}
}
