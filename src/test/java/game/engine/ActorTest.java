/*
 * Exercises the actor pool with sprite sets loaded once: slot allocation, animation timing and the
 * end-of-action hook, frame boxes under mirroring, and how actors are ordered inside a tile layer.
 */
package game.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActorTest {
	static final int HERO = 0, XUE = 30;
	Actor pool;
	int ends;

	@BeforeClass
	public static void loadSets() {
		Sprites.init(30, 15);
		Sprites.load(HERO, "hero", 0);
		Sprites.load(XUE, "xue", 1);
	}

	@Before
	public void setUp() {
		// Counts each call of the end-of-action hook in ends.
		pool = new Actor(true) {
			public void onActionEnd(int i) {
				ends++;
			}
		};
		// Two slots, so a third spawn finds none.
		pool.init(2, (byte) 6);
	}

	int spawn(int type, int y, int anim, int id) {
		return pool.spawn(0, y, type, 0, 0, false, "", 0, 0, anim, id);
	}

	@Test
	public void spawnTakesAFreeSlotAndGivesMinusOneWhenFull() {
		assertEquals(0, spawn(XUE, 0, 0, 7));
		assertEquals(1, spawn(XUE, 0, 0, 8));
		assertEquals(-1, spawn(XUE, 0, 0, 9));
		// findSlot looks up the id given at spawn, not the slot number.
		assertEquals(1, pool.findSlot(8));
		assertEquals(-1, pool.findSlot(9));
		pool.release(0, true);
		assertTrue(pool.isRemoved(0));
		assertEquals(0, spawn(XUE, 0, 0, 9));
		pool.clear();
		assertTrue(pool.isRemoved(0) && pool.isRemoved(1));
	}

	@Test
	public void theEndOfAnActionCallsTheHookOnceThenTheNextAction() {
		// That makes four ticks in all, so three paints end nothing and the fourth calls the hook
		// once and switches to animation 1.
		int i = spawn(XUE, 0, 0, -1); // 2 frames of 2 ticks, next 1
		for (int t = 0; t < 3; t++) {
			// Each paint with null graphics advances the animation by one tick.
			pool.paint(null);
		}
		assertEquals(0, ends);
		pool.paint(null);
		assertEquals(1, ends);
		assertEquals(1, pool.getAnimation(i));
	}

	@Test
	public void boxesComeFromTheFrameAndMirrorWhenFlipped() {
		int a = spawn(HERO, 280, 9, -1);
		pool.setAnimation(a, 9, 1); // the strike frame
		int b = pool.spawn(30, 280, HERO, 0, 0, true, "", 0, 0, 0, -1);
		assertArrayEquals(new short[] {-12, -60, 12, 0}, pool.getBox(b));
		int ax = pool.getX(a) + pool.attackOffsetX(a), bx = pool.getX(b) + pool.hitOffsetX(b);
		int ay = pool.getY(a) + pool.attackOffsetY(a), by = pool.getY(b) + pool.hitOffsetY(b);
		// Strict overlap on both axes: a's attack rectangle reaches b's hit rectangle 30 px away.
		assertTrue(ax < bx + pool.hitWidth(b) && bx < ax + pool.attackWidth(a));
		assertTrue(ay < by + pool.hitHeight(b) && by < ay + pool.attackHeight(a));
		pool.setFacing(a, true);
		// Turning the actor flips its attack offset to the other side.
		assertEquals(-45, pool.attackOffsetX(a));
	}

	@Test
	public void theLayerPaintsInAscendingY() {
		final StringBuffer order = new StringBuffer();
		// Each painted tile appends its cell type and then its index, so the string records the
		// paint order.
		Sprite layer = new Sprite(1, 4, 240, 320) {
			public void paintCell(Graphics g, int i, int j) {
			}

			public void paintTile(Graphics g, int i, int j) {
				order.append(getCellType(i, j)).append(getCellIndex(i, j));
			}
		};
		// Slots 0, 1 and 2 get y 50, 10 and 30.
		Actor plain = new Actor(false);
		plain.init(3, (byte) 2);
		plain.spawn(0, 50, XUE, 0, 0, false, "", 0, 0, 0, -1);
		plain.spawn(0, 10, XUE, 0, 0, false, "", 0, 0, 0, -1);
		plain.spawn(0, 30, XUE, 0, 0, false, "", 0, 0, 0, -1);
		plain.draw(null, layer, true);
		layer.paint(null);
		// Three type 2 cells holding slots 1, 2 and 0, which are the actors in y order 10, 30, 50.
		assertEquals("212220", order.toString());
	}
}
