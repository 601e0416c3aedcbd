/*
 * Draws a sprite-grid map layer whose cells each hold a type and an actor index: paintCell adds
 * overlays, and paintTile draws elliptical shadows. Cell type 1 is looked up in canvas.mobs and
 * type 3 in canvas.hero. All drawing reads images, the tick counter and the screen size from the
 * shared GameScreen. Every clipped draw restores the full-screen clip afterwards. paintTile also
 * warps the hero beside a mob, gated by lastSelected.
 */
import javax.microedition.lcdui.Graphics;

import game.engine.Actor;
import game.engine.Camera;
import game.engine.Sprite;

/**
 * Map layer that draws status markers, the selection frame and shadows for actors.
 */
public class MapItemLayer extends Sprite {
    /**
     * Shared screen that supplies the actors, UI images, tick and screen size; release sets it to
     * null, so painting after release throws a NullPointerException.
     */
    GameScreen canvas;

    /** Second cell coordinate stored when the hero was last steered; -1 when cleared. */
    int lastSelected = 0;

    public MapItemLayer(int rows, int columns, int w, int h, GameScreen canvas) {
        super(rows, columns, w, h);
        this.canvas = canvas;
    }

    @Override
    public void release() {
        // Drops the screen reference before the base class frees its own resources.
        canvas = null;
        freeResources();
    }

    // ---- Painting ----

    public void paintCell(Graphics g, int row, int column) {
        byte type = getCellType(row, column);
        short index = getCellIndex(row, column);

        // Cell types other than 1 and 3 draw nothing.
        switch (type) {
            case 1:
                paintMarkers(g, canvas.mobs, index);
                paintSelector(g, canvas.mobs, index);
                break;
            case 3:
                paintBadges(g, canvas.hero, index);
                break;
        }
    }

    /**
     * Draws only for actor types 107 or 108 while in animation 2.
     */
    private void paintSelector(Graphics g, Actor actors, int index) {
        if ((actors.getType(index) == 107
                || actors.getType(index) == 108)
                && actors.getAnimation(index) == 2) {

            // Subtracting 7 centres the 14-pixel box on the actor.
            int x = actors.getX(index) - 7 - Camera.getX();
            int y = actors.getY(index) - 7 - Camera.getY();

            g.setColor(0x000000);
            g.fillRect(x - 1, y - 1, 16, 16);

            // The frame is red on ticks divisible by 4 and yellow otherwise, so it flashes.
            if (canvas.tick % 4 == 0) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0xffff00);
            }
            g.drawRect(x - 1, y - 1, 15, 15);

            // Clips to one 14x14 cell and shifts the strip left by the item's column times 14;
            // column 3 draws the strip at x - 42.
            g.setClip(x, y, 14, 14);
            g.drawImage(canvas.uiImages[21],
                    x - canvas.pickupItems[actors.getTag(index)][0] * 14, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
    }

    private void paintBadges(Graphics g, Actor actors, int index) {
        int x = actors.getX(index) - Camera.getX();
        int y = actors.getY(index) + actors.hitHeight(index) - 15 - Camera.getY();

        // Only one badge is drawn, checked in this order: silence, reverse, damage, slow.
        if (canvas.hero.silenceTime > 0) {
            // Image 27 is a 7-pixel-wide strip cycled through three frames by tick % 3; on tick 5
            // it is shifted 14 pixels left.
            g.setClip(x - 4, y, 7, 7);
            g.drawImage(canvas.uiImages[27],
                    x - 4 - canvas.tick % 3 * 7, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawImage(canvas.uiImages[28],
                    x, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        } else if (canvas.hero.reverseTime > 0) {
            g.setClip(x - 4, y, 7, 7);
            g.drawImage(canvas.uiImages[27],
                    x - 4 - canvas.tick % 3 * 7, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawImage(canvas.uiImages[30],
                    x, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        } else if (canvas.hero.damageTime > 0) {
            g.setClip(x - 4, y, 7, 7);
            g.drawImage(canvas.uiImages[27],
                    x - 4 - canvas.tick % 3 * 7, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawImage(canvas.uiImages[29],
                    x, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        } else if (canvas.hero.slowTime > 0) {
            g.setClip(x - 4, y, 7, 7);
            g.drawImage(canvas.uiImages[27],
                    x - 4 - canvas.tick % 3 * 7, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawImage(canvas.uiImages[32],
                    x, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void paintMarkers(Graphics g, Actor actors, int index) {
        // Only mob types 10 to 15 inclusive get markers.
        if (actors.getType(index) < 10
                || actors.getType(index) > 15) return;

        int x = actors.getX(index) - Camera.getX();
        int y = actors.getY(index) + actors.hitHeight(index) - 15 - Camera.getY();

        if (canvas.mobs.getTag(index) == 1) {
            g.drawImage(canvas.uiImages[33], x, y,
                    Graphics.HCENTER | Graphics.VCENTER);
            // Lifts the following status badge 10 pixels so it sits above the tag icon.
            y -= 10;
        } else if (canvas.mobs.getTag(index) == 3) {
            g.drawImage(canvas.uiImages[31], x, y,
                    Graphics.HCENTER | Graphics.VCENTER);
            y -= 10;
        }

        // State slots 15, 17 and 16 are checked in that order and reuse the icons of the hero's
        // silence, damage and slow badges.
        if (canvas.mobs.states[index][15] > 0) {
            g.setClip(x - 4, y, 7, 7);
            g.drawImage(canvas.uiImages[27],
                    x - 4 - canvas.tick % 3 * 7, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawImage(canvas.uiImages[28],
                    x, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        } else if (canvas.mobs.states[index][17] > 0) {
            g.setClip(x - 4, y, 7, 7);
            g.drawImage(canvas.uiImages[27],
                    x - 4 - canvas.tick % 3 * 7, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawImage(canvas.uiImages[29],
                    x, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        } else if (canvas.mobs.states[index][16] > 0) {
            g.setClip(x - 4, y, 7, 7);
            g.drawImage(canvas.uiImages[27],
                    x - 4 - canvas.tick % 3 * 7, y, 0);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawImage(canvas.uiImages[32],
                    x, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void paintTile(Graphics g, int row, int column) {
        byte type = getCellType(row, column);
        short index = getCellIndex(row, column);

        switch (type) {
            case 1:
                paintShadow(g, canvas.mobs, index);
                // When the hero is in animation 17 on an even tick and lastSelected is -1, the
                // hero is warped beside this mob and lastSelected is set to the column.
                // lastSelected is shared by all cells. On a tick divisible by 4, a later cell
                // clears it again, so yet another mob cell can then warp the hero.
                if (canvas.hero.getAnimation(0) == 17
                        && canvas.tick % 2 == 0 && lastSelected == -1) {
                    lastSelected = column;
                    canvas.hero.warpBeside(0, index);
                } else if (canvas.hero.getAnimation(0) != 17
                        && lastSelected != -1
                        || (canvas.hero.getAnimation(0) == 17
                        && canvas.tick % 4 == 0)) {
                    lastSelected = -1;
                }
                break;
            case 3:
                paintShadow(g, canvas.hero, index);
                break;
        }
    }

    private void paintShadow(Graphics g, Actor actors, int index) {
        g.setColor(0x000000);
        // Resets the clip first so a clip left by an earlier draw cannot cut off the shadow.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        short[] boxSize = actors.getBox(index);
        // The actor X cancels out, so the width is box[2] - box[0]; with a box from -6 to 6 the
        // shadow is 12 wide and 10 tall, centred on the actor's X and Y.
        int width = (actors.getX(index) + boxSize[2])
                - (actors.getX(index) + boxSize[0]);
        g.fillArc(actors.getX(index) - Camera.getX() - width / 2,
                actors.getY(index) - Camera.getY() - 5, width, 10, 0, 360);
        g = null;
    }
}
