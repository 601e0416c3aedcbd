/*
 * Draws full-screen overlay effects on a MIDP Graphics context: a translucent colour mask, a timed
 * fade, black and white flashing, a solid colour pulse, screen shake done by translating the
 * graphics origin, and a field of falling particles drawn as lines and arcs or as image frames.
 * All state is static, so every caller shares one mask, one fade, one shake and one particle set.
 * Each draw or update method both renders and advances its effect by one step, so it is meant to
 * run once per frame. Rain-type particles trigger the flash effect through setFlashCount, and
 * drawFade sizes its rectangle from the mask dimensions set by initMask.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.resource.io.ResourceLoader;

public class ScreenEffects {
    /**
     * Size of the mask buffer; drawFade also uses it as the fade rectangle, so initMask must have
     * run before a fade covers any area.
     */
    static short maskWidth;
    static short maskHeight;
    /**
     * Row-major ARGB buffer with stride maskWidth and length maskWidth * maskHeight.
     */
    public static int[] maskPixels;
    static int fillColor = 0;
    /**
     * Alpha strictly between 0 and 255 is drawn through the pixel buffer, 255 and above as an
     * opaque rectangle, and 0 or below not at all.
     */
    static short fillAlpha;
    static boolean maskActive = false;
    static int savedColor;
    static short savedAlpha;
    static boolean savedActive;
    /**
     * fadeLevel is the current step and fadeTarget the step count of a full fade; drawFade divides
     * by fadeTarget, so it must be nonzero while fading.
     */
    static short fadeLevel;
    static short fadeTarget;
    /**
     * 0 idle, 1 level falling toward 0, 2 level rising toward fadeTarget, 3 finished until
     * resetFade.
     */
    static byte fadeState = 0;
    static int fadeColor;
    static byte flashCount;
    static short pulseTimer;
    static int pulseColor;
    /**
     * Shake offset magnitude, moved one unit toward zero per frame; shakeFlip alternates the sign
     * of the applied translation.
     */
    static int shakeX = 0;
    static int shakeY = 0;
    static boolean shakeFlip = false;
    /**
     * Parallel arrays indexed 0 to particleCount - 1.
     */
    static short[] particleX;
    static short[] particleY;
    static byte[] particleDx;
    static byte[] particleDy;
    static byte[] particleLife;
    static byte[] particleFrame;
    static int particleCount;
    /**
     * Lower bound of each particle's horizontal step, since respawnParticle picks dx between this
     * value and 0.
     */
    static byte windStrength = -3;
    static byte particleVelocity = 12;
    static byte particleJitter = 4;
    static byte particleMaxLife = 60;
    /**
     * Particles whose life falls below this value draw their end phase (an arc or a final frame)
     * instead of moving.
     */
    static byte particleMinLife = 8;
    /**
     * 0 unallocated, 1 running, 2 paused.
     */
    static byte particleState = 0;
    /**
     * For type 0 the counter wraps at cycleLength and a flash fires when it equals flashFrame; for
     * type 1 it is set negative to mark a period of drifting by dx.
     */
    static short frameCounter = 0;
    static short flashFrame = 50;
    static short cycleLength = 200;
    static byte effectType = 0;
    static Image particleImage;
    /**
     * Each row is {x, y, width, height} of a frame inside particleImage; drawing clips to width
     * and height at the particle and shifts the image by -x, -y so only that frame shows.
     */
    static int[][] frameRects = new int[][] {
        {0, 0, 19, 17}, {19, 0, 19, 17}, {38, 0, 19, 17},
        {57, 0, 19, 17}
    };

/**
 * Dropping the buffer makes the next initMask allocate again, because it tests for a null buffer.
 */
public static void release() {
        System.out.println("DestoryAlphaMaskSystem");
        if (maskPixels != null) {
            maskPixels = null;
        }
    }

    public static void setMaskActive(boolean active) {
        maskActive = active;
    }

    /**
     * Reallocates only when the size changes or no buffer exists, so a second call with the same
     * size keeps the old array and its contents; the mask is activated either way.
     */
    public static void initMask(short width, short height) {
        if ((maskWidth != width) || (maskHeight != height) || (maskPixels == null)) {
            maskWidth = width;
            maskHeight = height;
            if (maskPixels != null) {
                maskPixels = null;
            }
            maskPixels = new int[maskWidth * maskHeight];
            System.out.println("InitAlphaMaskSystem");
        }
        maskActive = true;
    }

    public static void saveState() {
        savedColor = fillColor;
        savedAlpha = fillAlpha;
        savedActive = maskActive;
    }

    /**
     * Refills the buffer with the saved colour and alpha, because the shared buffer may have been
     * overwritten since saveState; when the saved mask was inactive only the flag is cleared.
     */
    public static void restoreState() {
        if (savedActive) {
            fillMask(savedColor, savedAlpha);
        } else {
            maskActive = false;
        }
    }

    /**
     * The buffer must already be allocated for alpha 1 to 254. Alpha goes into the top byte, e.g.
     * colour 0x000000 with alpha 128 gives 0x80000000; any alpha bits already in colour are ORed
     * in too.
     */
    public static void fillMask(int color, short alpha) {
        maskActive = true;
        fillColor = color;
        fillAlpha = alpha;
        if ((fillAlpha > 0) && (fillAlpha < 255)) {
            int argb = fillColor | (fillAlpha << 24);
            Util.fillArray(maskPixels, maskWidth * maskHeight, argb);
            System.out.println("arrayfill");
        }
    }

    public static void drawMask(Graphics graphics, int x, int y) {
        if (maskActive) {
            if ((maskPixels != null) && (fillAlpha > 0) && (fillAlpha < 255)) {
                // Subtracting the current translation places the mask at absolute x, y even while
                // applyShake has shifted the origin.
                graphics.drawRGB(maskPixels, 0, maskWidth, x - graphics.getTranslateX(),
                    y - graphics.getTranslateY(), maskWidth, maskHeight, true);
            }
            if (fillAlpha >= 255) {
                graphics.setColor(fillColor);
                graphics.fillRect(x - graphics.getTranslateX(), y - graphics.getTranslateY(),
                    maskWidth, maskHeight);
            }
        }
    }

    public static boolean isFadeDone() {
        return fadeState == 3;
    }

    public static boolean isFading() {
        return (fadeState == 1) || (fadeState == 2);
    }

    public static void resetFade() {
        fadeState = 0;
    }

    /**
     * Mode -1 starts the state-1 fade and mode 1 the state-2 fade; any other mode starts nothing.
     * The level only moves in drawFade, so both must run each frame. Returns true exactly once, on
     * the call after completion, and returns the fade to idle.
     */
    public static boolean updateFade(byte mode) {
        if (fadeState == 0) {
            if (mode == -1) {
                startFadeIn();
            } else if (mode == 1) {
                startFadeOut();
            }
        }
        if (isFadeDone()) {
            resetFade();
            return true;
        }
        return false;
    }

    static void startFadeIn() {
        fadeLevel = fadeTarget;
        fadeState = 1;
    }

    static void startFadeOut() {
        fadeLevel = 0;
        fadeState = 2;
    }

    public static void setFadeColor(int color, short target) {
        fadeColor = color;
        fadeTarget = target;
    }

    /**
     * Draws at the current level, then steps it; e.g. target 10 and level 4 give alpha 255 * 4 /
     * 10 = 102.
     */
    public static void drawFade(Graphics graphics) {
        if ((fadeState == 1) || (fadeState == 2)) {
            graphics.setColor(fadeColor);
            Util.fillRectAlpha(graphics, 0, 0, maskWidth, maskHeight,
                    ((255 * fadeLevel) / fadeTarget));
            if (fadeState == 1) {
                fadeLevel--;
                if (fadeLevel <= 0) {
                    fadeState = 3;
                }
            } else if (fadeState == 2) {
                fadeLevel++;
                if (fadeLevel >= fadeTarget) {
                    fadeState = 3;
                }
            }
        } else if (((fadeState == 3) || (fadeState == 0)) && (fadeLevel > 0)) {
            graphics.setColor(fadeColor);
            graphics.fillRect(0, 0, maskWidth, maskHeight);
        }
    }

    static boolean isFlashIdle() {
        return flashCount == 0;
    }

    public static void setFlashCount(int count) {
        flashCount = (byte)count;
    }

    /**
     * Even counts draw black and odd counts white, so a count of 4 shows black, white, black,
     * white over four frames. The clip is reset to the full screen, replacing any clip the caller
     * had set.
     */
    public static void drawFlash(Graphics graphics) {
        if (flashCount > 0) {
            if (flashCount % 2 == 0) {
                graphics.setColor(0);
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            } else {
                graphics.setColor(0xFFFFFF);
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
            flashCount--;
        }
    }

    public static void setPulse(int color, short timer) {
        pulseColor = color;
        pulseTimer = timer;
    }

    public static int getPulseTimer() {
        return pulseTimer;
    }

    /**
     * Covers the whole screen in one solid colour for pulseTimer frames.
     */
    public static void drawPulse(Graphics graphics) {
        if (pulseTimer > 0) {
            graphics.setColor(pulseColor);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            pulseTimer--;
        }
    }

    /**
     * Call with restore false before drawing the scene and with restore true after it; the undo
     * applies the opposite of the last shift. Example: shakeX 3, flip false: apply sets flip true,
     * shakeX 2 and translates by -2; restore then translates by +2. startShake must not run
     * between the two calls, or the undo uses the new offsets. When both offsets reach 0 the last
     * apply shifts by zero and restore skips, which stays balanced.
     */
    public static void applyShake(Graphics graphics, boolean restore) {
        if (restore) {
            if ((shakeX != 0) || (shakeY != 0)) {
                if (shakeFlip) {
                    graphics.translate(shakeX, shakeY);
                } else {
                    graphics.translate(-shakeX, -shakeY);
                }
            }
        } else if ((shakeX != 0) || (shakeY != 0)) {
            shakeFlip = !shakeFlip;
            if (shakeX > 0) {
                shakeX--;
            } else if (shakeX < 0) {
                shakeX++;
            }
            if (shakeY > 0) {
                shakeY--;
            } else if (shakeY < 0) {
                shakeY++;
            }
            if (shakeFlip) {
                graphics.translate(-shakeX, -shakeY);
            } else {
                graphics.translate(shakeX, shakeY);
            }
        }
    }

    public static void startShake(int strength, boolean force) {
        // A running shake is only replaced when force is true.
        if (((shakeX == 0) && (shakeY == 0)) || force) {
            shakeX = Util.randomBelow(strength);
            shakeY = Util.randomBelow(strength);
        }
    }

    /**
     * Allocates only from state 0, scatters particles across the screen, then gives each one a
     * velocity and life using the current effectType.
     */
    public static void initParticles(int count) {
        if (particleState == 0) {
            particleCount = count;
            particleX = new short[particleCount];
            particleY = new short[particleCount];
            particleDx = new byte[particleCount];
            particleDy = new byte[particleCount];
            particleLife = new byte[particleCount];
            particleFrame = new byte[particleCount];
            particleState = 1;
            for (int i = 0; i < particleCount; i++) {
                particleX[i] = (short)Util.randomBetween(0, GameScreen.screenWidth);
                particleY[i] = (short)Util.randomBetween(0, GameScreen.screenHeight);
                respawnParticle(i);
            }
        }
    }

    /**
     * The particle arrays must be allocated, since the loop indexes them up to particleCount. Wind
     * is stored negated, so a wind of 3 yields dx between -3 and 0. Each x is wrapped into the
     * screen width and shifted by offsetX. If loading the image throws, particleImage keeps its
     * previous value.
     */
    public static void resetParticles(byte wind, byte velocity,
        short cycle, byte type, int offsetX, int offsetY) {
    	windStrength = (byte) -wind;
        particleVelocity = velocity;
        cycleLength = cycle;
        for (int i = 0; i < particleCount; i++) {
            int px = particleX[i];
            px %= GameScreen.screenWidth;
            particleX[i] = (short)(offsetX + px);
            respawnParticle(i);
        }
        effectType = type;
        if (effectType == 1) {
            try {
				particleImage = ResourceLoader.load("/flash/hua.dat");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        } else {
            particleImage = null;
        }
    }

    public static void addWind(int delta) {
        windStrength += delta;
    }

    public static int getParticleVelocity() {
        return particleVelocity;
    }

    /**
     * Clamps the result to the range 8 to 32.
     */
    public static void adjustParticleVelocity(int delta) {
        particleVelocity += delta;
        if (particleVelocity < 8) {
            particleVelocity = 8;
        } else if (particleVelocity > 32) {
            particleVelocity = 32;
        }
    }

    public static void pauseParticles() {
        if (particleState == 1) {
            particleState = 2;
        }
    }

    public static void resumeParticles() {
        if (particleState == 2) {
            particleState = 1;
        }
    }

    public static void freeParticles() {
        particleX = null;
        particleY = null;
        particleDx = null;
        particleDy = null;
        particleLife = null;
        particleState = 0;
        particleImage = null;
    }

    /**
     * Type 0 falls at velocity plus jitter and type 1 at half of each, e.g. velocity 12 and a
     * jitter draw of 3 give 15 for type 0 and 6 + 1 = 7 for type 1.
     */
    static void respawnParticle(int index) {
        particleDx[index] = (byte)Util.randomBetween(windStrength, 0);
        if (effectType == 0) {
            particleDy[index] = (byte)(particleVelocity + Util.randomBelow(particleJitter));
        } else {
            particleDy[index] = (byte)(particleVelocity / 2 + Util.randomBelow(particleJitter) / 2);
        }
        particleFrame[index] = (byte)Util.randomBetween(0, 4);
        particleLife[index] = (byte)Util.randomBetween(8, particleMaxLife);
    }

    /**
     * Particle x values are world coordinates offset by cameraX, while y is drawn as stored.
     */
    public static void updateParticles(Graphics graphics, int cameraX, int cameraY) {
        if (particleState != 1) {
            return;
        }
        if (effectType == 0) {
            graphics.setColor(0x8FAFC6);
        } else {
            graphics.setColor(0xFFFFFF);
        }
        int baseY = 0;
        if (effectType == 0) {
            if (frameCounter == 0) {
                flashFrame = (short)Util.randomBetween(0, cycleLength);
            }
            if (frameCounter == flashFrame) {
                setFlashCount(Util.randomBetween(2, 6));
            }
            frameCounter++;
            frameCounter %= cycleLength;
        } else {
            frameCounter++;
            if (frameCounter >= cycleLength) {
                frameCounter = (short)-Util.randomBetween(10, 100);
                cycleLength = (short)Util.randomBetween(10, 100);
            }
        }
        for (int index = 0; index < particleCount; index++) {
            int px = particleX[index] - cameraX;
            int py = particleY[index] - baseY;
            if (particleLife[index] >= particleMinLife) {
                particleLife[index]--;
                if (effectType == 0) {
                    graphics.drawLine(px, py, px + particleDx[index], py + particleDy[index]);
                    particleX[index] += particleDx[index];
                } else if (effectType == 1) {
                    graphics.setClip(px, py, frameRects[particleFrame[index]][2],
                        frameRects[particleFrame[index]][3]);
                    graphics.drawImage(particleImage, px - frameRects[particleFrame[index]][0],
                        py - frameRects[particleFrame[index]][1], 0);
                    if (frameCounter < 0) {
                        particleX[index] += particleDx[index];
                    } else {
                        particleX[index]--;
                    }
                }
                particleY[index] += particleDy[index];
            } else {
                // The rain ellipse shrinks as life drops by 2 each frame; a type 1 particle is set
                // to 0 and then -2, so it is respawned on the check below.
                if (effectType == 0) {
                    graphics.drawArc(px - particleLife[index] + particleDx[index],
                        py - particleLife[index] + particleDy[index], particleLife[index] * 2,
                        particleLife[index], 0, 360);
                } else {
                    graphics.setClip(px, py, frameRects[particleFrame[index]][2],
                        frameRects[particleFrame[index]][3]);
                    graphics.drawImage(particleImage, px - frameRects[particleFrame[index]][0],
                        py - frameRects[particleFrame[index]][1], 0);
                    particleLife[index] = 0;
                }
                particleLife[index] -= 2;
            }
            // Only the first matching case runs each frame, and px was computed before this
            // frame's move, so wrapping tests the previous position.
            if (particleLife[index] <= 0) {
                respawnParticle(index);
            } else if (particleY[index] > GameScreen.screenHeight) {
                particleY[index] = 0;
            } else if (px < 0) {
                // Wraps relative to the camera so particles re-enter from the opposite screen
                // edge.
                particleX[index] = (short)(cameraX + GameScreen.screenWidth);
            } else if (px > GameScreen.screenWidth) {
                particleX[index] = (short)cameraX;
            }
        }
    }
}
