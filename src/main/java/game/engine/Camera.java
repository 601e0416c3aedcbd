/*
 * Loads one map from a text resource and turns it into a tile collision grid, a list of portals
 * and a list of object records, then serves lookups on them and keeps a scrolling view clamped to
 * the map. All state is static, so the constructor, loadScene and clearAll reset what every caller
 * sees. loadScene must run before spawnObjects, getPortal, resolveStep or any tile and size query.
 * The view size set here is also read by Actor.isInView.
 */
package game.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// The scene: collision grid, portals and objects of one map (/map/<id>.txt), and the scrolling view.
public class Camera {
    static int viewW;
    static int viewH;
    private static int tileSize;
    private static int x;
    private static int y;
    private static int speedX;
    private static int speedY;
    private static byte[][] grid;
    // {row, col, h, w, dir, targetMap, targetDoor, id}
    private static short[][] portals;
    private static short[] portalIds;
    // {pool, kind, x, y, subtype, mode, tag, level, flip, id}
    private static short[][] objects;
    private static short[] step = new short[3];
    private static byte[] data;
    private static int pos;

    public Camera(int viewW, int viewH, int tileSize, boolean b) {
        Camera.viewW = viewW;
        Camera.viewH = viewH;
        Camera.tileSize = tileSize;
        x = 0;
        y = 0;
        speedX = 0;
        speedY = 0;
    }

    public static void init() {
        clearAll(true);
    }

    public static void setup(boolean b) {
    }

    /**
     * Any earlier scene is cleared first, so a read failure returns with an empty scene and a null
     * grid. The file holds the column count, the row count, one digit per cell, then records until
     * the end of the data.
     */
    public static void loadScene(int mapId, int mode) {
        clearAll(true);
        try {
            InputStream in = Camera.class.getResourceAsStream("/map/" + mapId + ".txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } catch (IOException e) {
            return;
        }
        pos = 0;
        int cols = readInt();
        int rows = readInt();
        grid = new byte[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                skipSpace();
                // Each cell is one character minus '0', so a grid digit '3' stores 3; whitespace
                // between cells is skipped.
                grid[i][j] = (byte) (data[pos++] - '0');
            }
        }
        Vector p = new Vector();
        Vector o = new Vector();
        while (skipSpace()) {
            // The first character of a record picks its type: 'p' is a portal, and any other
            // character starts an object record of ten integers.
            if (data[pos++] == 'p') {
                short id = (short) readInt();
                short[] portal = new short[8];
                for (int i = 0; i < 7; i++) {
                    portal[i] = (short) readInt();
                }
                // In the file the id comes before the other seven fields; it is moved to index 7
                // to match the layout above.
                portal[7] = id;
                p.addElement(portal);
            } else {
                short[] object = new short[10];
                for (int i = 0; i < 10; i++) {
                    object[i] = (short) readInt();
                }
                o.addElement(object);
            }
        }
        data = null;
        portals = new short[p.size()][];
        p.copyInto(portals);
        portalIds = new short[portals.length];
        for (int i = 0; i < portals.length; i++) {
            portalIds[i] = portals[i][7];
        }
        objects = new short[o.size()][];
        o.copyInto(objects);
        // One level sprite set per kind the objects use (the kinds their AIs spawn are among them).
        int slot = 15;
        for (int i = 0; i < objects.length; i++) {
            int k = 0;
            while (objects[k][1] != objects[i][1]) {
                k++;
            }
            if (k == i) {
                Sprites.load(objects[i][1], "k" + objects[i][1], slot++);
            }
        }
    }

    private static boolean skipSpace() {
        while (pos < data.length && data[pos] <= ' ') {
            pos++;
        }
        return pos < data.length;
    }

    private static int readInt() {
        skipSpace();
        // Reads an optional minus sign, then digits up to the next whitespace, so "-12" gives -12.
        boolean negative = data[pos] == '-';
        if (negative) {
            pos++;
        }
        int v = 0;
        while (pos < data.length && data[pos] > ' ') {
            v = v * 10 + data[pos++] - '0';
        }
        return negative ? -v : v;
    }

    public static void spawnObjects(Actor a, Actor b, Actor c) {
        for (int i = 0; i < objects.length; i++) {
            short[] o = objects[i];
            // Pool 0 goes to a, 1 to b, and any other value to c.
            Actor pool = o[0] == 0 ? a : o[0] == 1 ? b : c;
            pool.spawn(o[2], o[3], o[1], o[4], o[5], o[8] != 0, "", o[6], o[7], 0, o[9]);
        }
    }

    public static short[] getPortal(int id) {
        for (int i = 0; i < portals.length; i++) {
            if (portals[i][7] == id) {
                return portals[i];
            }
        }
        // When no portal has the id, the first portal is returned.
        return portals[0];
    }

    public static short[] getPortalIds() {
        return portalIds;
    }

    /**
     * Finds the first portal whose tile rectangle holds the tile under (px, py) and returns
     * {targetMap, targetDoor, id}, or three -1 values when none does. The same array is refilled
     * on every call.
     */
    public static short[] resolveStep(int px, int py) {
        int col = px / tileSize;
        int row = py / tileSize;
        step[0] = -1;
        step[1] = -1;
        step[2] = -1;
        for (int i = 0; i < portals.length; i++) {
            short[] p = portals[i];
            if (row >= p[0] && row < p[0] + p[2] && col >= p[1] && col < p[1] + p[3]) {
                step[0] = p[5];
                step[1] = p[6];
                step[2] = p[7];
                break;
            }
        }
        return step;
    }

    public static int getTileAt(int px, int py) {
        if (px < 0 || py < 0 || px >= getWidth() || py >= getHeight()) {
            // Positions outside the map count as tile 1.
            return 1;
        }
        return grid[py / tileSize][px / tileSize];
    }

    public static void setTile(int row, int col, byte v) {
        grid[row][col] = v;
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static short toScreenX(int px) {
        return (short) (px - x);
    }

    public static short toScreenY(int py) {
        return (short) (py - y);
    }

    public static int getWidth() {
        return grid[0].length * tileSize;
    }

    public static int getHeight() {
        return grid.length * tileSize;
    }

    public static void scrollX(int v) {
        speedX = v;
    }

    public static void scrollY(int v) {
        speedY = v;
    }

    public static void update() {
        setPosition(x + speedX, y + speedY);
    }

    public static void setPosition(int px, int py) {
        // Clamps the view to the map: a 320 px wide map with a 240 px view allows x from 0 to 80.
        // When the map is narrower than the view, the upper bound goes negative and max pins it at
        // 0.
        x = Math.max(0, Math.min(px, getWidth() - viewW));
        y = Math.max(0, Math.min(py, getHeight() - viewH));
    }

    public static void clearAll(boolean all) {
        grid = null;
        // Empty arrays rather than null let the portal and object loops run zero times before a
        // scene is loaded.
        portals = new short[0][];
        portalIds = new short[0];
        objects = new short[0][];
    }

    public static void destroy() {
        grid = null;
        portals = null;
        portalIds = null;
        objects = null;
        step = null;
    }
}
