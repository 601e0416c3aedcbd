/*
 * Tests the static camera and map state on a 240 by 320 view with 16 px tiles: tile lookup and
 * editing, portal steps, scroll clamping and scene reloads. The tests share that state, so each
 * one loads scene 1 first. The last test walks every exit of 59 maps and checks that each leads to
 * an existing door.
 */
package game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CameraTest {

    @BeforeClass
    public static void setUp() {
        Sprites.init(30, 15);
        Camera.init();
        new Camera(240, 320, 16, true);
    }

    @Test
    public void tilesAreWallsOutsideTheBandAndTheMap() {
        Camera.loadScene(1, 0);
        assertEquals(0, Camera.getTileAt(100, 280));
        // Tiles above the walkable band, at the map's edge column or off the map read as wall 1.
        assertEquals(1, Camera.getTileAt(100, 100));
        assertEquals(1, Camera.getTileAt(5, 280));
        assertEquals(1, Camera.getTileAt(-1, 280));
        assertEquals(1, Camera.getTileAt(Camera.getWidth(), 280));
        assertEquals(1, Camera.getTileAt(100, Camera.getHeight()));
        // setTile takes the row and then the column, so row 17, column 6 covers x 96 to 111 and y
        // from 272.
        Camera.setTile(17, 6, (byte) 3);
        assertEquals(3, Camera.getTileAt(6 * 16 + 15, 17 * 16));
        Camera.setTile(17, 6, (byte) 0);
        assertEquals(0, Camera.getTileAt(6 * 16, 17 * 16));
    }

    @Test
    public void stepResolvesOnlyExits() {
        Camera.loadScene(1, 0);
        short[] door = Camera.getPortal(0);
        assertEquals(3, door[4]);
        // A door's centre is its column plus half its width rounded up, times 16; column 10 and
        // width 3 give (10 + 2) * 16 = 192.
        short[] step = Camera.resolveStep((door[1] + (door[3] + 1) / 2) * 16, (door[0] + (door[2] + 1) / 2) * 16);
        assertEquals(-1, step[0]);
        assertEquals(0, step[2]);
        assertEquals(-1, Camera.resolveStep(300, 280)[0]);
        // Near the right edge the step is an exit to map 2 that arrives at door 0.
        step = Camera.resolveStep(Camera.getWidth() - 20, 280);
        assertEquals(2, step[0]);
        assertEquals(0, step[1]);
        assertEquals(1, step[2]);
    }

    @Test
    public void scrollIsClampedToTheMap() {
        Camera.loadScene(1, 0);
        Camera.setPosition(0, -32);
        assertEquals(0, Camera.getY());
        Camera.scrollX(-8);
        Camera.update();
        assertEquals(0, Camera.getX());
        // Scene 1 is 640 wide, so x clamps at 640 - 240 = 400 and y stays 0.
        Camera.scrollX(1000);
        Camera.scrollY(50);
        Camera.update();
        assertEquals(Camera.getWidth() - 240, Camera.getX());
        assertEquals(0, Camera.getY());
        assertEquals(10, Camera.toScreenX(Camera.getX() + 10));
    }

    @Test
    public void loadSceneReplacesThePreviousMap() {
        Camera.loadScene(1, 0);
        Camera.setTile(17, 6, (byte) 3);
        Camera.loadScene(100, 0);
        assertEquals(960, Camera.getWidth());
        assertEquals(6, Camera.getPortalIds().length);
        Camera.loadScene(1, 0);
        assertEquals(640, Camera.getWidth());
        assertEquals(2, Camera.getPortalIds().length);
        // Reloading scene 1 drops the tile that was set while the earlier load was active.
        assertEquals(0, Camera.getTileAt(6 * 16, 17 * 16));
    }

    @Test
    public void everyExitLeadsToAnArrivalDoorOnFreeGround() {
        // Maps 0 to 55, plus 100, 101 and 102.
        int[] maps = new int[59];
        for (int i = 0; i < 56; i++) {
            maps[i] = i;
        }
        maps[56] = 100;
        maps[57] = 101;
        maps[58] = 102;
        for (int m = 0; m < maps.length; m++) {
            Camera.loadScene(maps[m], 0);
            short[] ids = Camera.getPortalIds();
            for (int i = 0; i < ids.length; i++) {
                short[] p = Camera.getPortal(ids[i]);
                int px = (p[1] + (p[3] + 1) / 2) * 16;
                int py = (p[0] + (p[2] + 1) / 2) * 16;
                assertEquals(0, Camera.getTileAt(px, py));
                short[] step = Camera.resolveStep(px, py);
                // A step other than -1 is an exit; step[1] is the arrival door in the target map.
                if (step[0] != -1) {
                    int door = step[1];
                    Camera.loadScene(step[0], 0);
                    // Commas on both sides make indexOf match whole ids, so door 2 does not match
                    // ",12,".
                    String target = "," + toText(Camera.getPortalIds());
                    assertTrue(maps[m] + "->" + step[0], target.indexOf("," + door + ",") >= 0);
                    // Loading the target replaced the current map, so the source map is reloaded
                    // and its ids fetched again before the loop goes on.
                    Camera.loadScene(maps[m], 0);
                    ids = Camera.getPortalIds();
                }
            }
        }
    }

    private static String toText(short[] ids) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            b.append(ids[i]).append(',');
        }
        return b.toString();
    }
}
