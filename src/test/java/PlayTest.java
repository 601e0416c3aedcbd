/*
 * Plays map 0: once region 0 has no enemies scrollTarget moves to 320, and the four walk keys move
 * the hero. The camera stays in region 1 while its enemies live, and 6 pressed twice dashes. After
 * clearRegions the door leads to map 100, placing the hero at x 32.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.engine.Camera;
import org.junit.Test;

public class PlayTest extends GameDriver {

	@Test
	public void walkDashAndTheRegionsOpenOnceClearedThenTheDoorLeadsOn() {
		newGame();
		until("region 0 has no enemies: region 1 opens", () -> game.scrollTarget == 320);
		frames(12);
		int x = game.hero.getX(0), y = game.hero.getY(0);
		// walk waits until 450 ms after the previous walk, so 2 and then 8 are not taken as a
		// double tap.
		walk(50, 4);
		assertTrue("2 walks up", game.hero.getY(0) < y);
		walk(56, 8);
		assertTrue("8 walks down", game.hero.getY(0) > y);
		walk(54, 6);
		assertTrue("6 walks right", game.hero.getX(0) > x + 20);
		x = game.hero.getX(0);
		int view = Camera.getX();
		walk(52, 30);
		assertTrue("4 walks left", game.hero.getX(0) < x);
		assertTrue("but the view stays in region 1 while its enemies live", Camera.getX() >= Math.min(view, 320) - 8);
		assertTrue(game.hero.getX(0) >= Camera.getX());
		press(54, 54);
		assertEquals("6 twice: dash", 6, game.hero.getAnimation(0));
		assertFalse(game.hero.isFlipped(0));
		assertFalse(game.regionCleared);

		clearRegions();
		walkToMap(54, 100);
		assertEquals(0, game.doorId);
		assertEquals("placed at map 100's door 0", 32, game.hero.getX(0));
	}
}
