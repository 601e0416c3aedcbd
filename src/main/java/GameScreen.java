/*
 * Runs the whole game on one full-screen canvas. A background thread drives run(), which does
 * per-state music and loading work about every 55 ms and then forces a synchronous repaint.
 * paint() and the key callbacks dispatch on the static state byte (pause, loading, menu, game,
 * overlay). Every top-level change goes through switchState, which parks the screen in the loading
 * state; updateLoading then tears down the old state and builds the new one over several frames
 * behind a progress bar. Inside the game state a second byte, gameState, selects play, the tab
 * screens, the pause menu, script input, a fade-out, the mission picker or the death screen, and
 * each of these has paired draw and input methods. Per-scene fields are rebuilt by loadLevel and
 * cleared by resetLevelState, while purchases and the revive counter go through an SmsPayment
 * helper and record 2 of RecordStore2.
 */
import com.nokia.mid.ui.FullCanvas;

import game.common.store.RecordStore2;
import game.common.text.TextRenderer;
import game.engine.Actor;
import game.engine.Camera;
import game.engine.Sprites;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas, whose KEY_SOFTKEY1 and KEY_SOFTKEY2 codes (-6 and -7) reach
 * keyPressed here, and implements Runnable so that this same object is the body of the loop
 * thread. Most drawing methods also advance game counters, so a paint is one game step and not a
 * pure redraw.
 */
public class GameScreen extends FullCanvas implements Runnable {
    /**
     * Only created by startThread, which refuses to start a second thread while this reference is
     * non-null. stopThread clears running but leaves the reference set, so a later startThread
     * call will not create another thread.
     */
    private Thread thread;
    /**
     * Static loop flag that run() checks at the top of every frame. Clearing it ends the loop only
     * after the current frame has been painted and its wait has finished.
     */
    private static boolean running;
    /**
     * Minimum length of one frame in milliseconds. run() spins until this much time has passed
     * since frameStart, so 55 caps the loop at about 18 frames per second, and a slower frame
     * simply gets no wait.
     */
    private byte frameDelay = 55;
    /**
     * lastTick marks the start of the current one-second window, frameStart the start of the
     * current frame. Once a second frameCounter is copied into fps and restarted.
     */
    private static long lastTick;
    private static long frameStart;
    private static byte frameCounter;
    private static byte fps;
    /**
     * Read once in the constructor from getWidth and getHeight and used as the full-screen clip
     * and layout base everywhere. They are static, so static methods such as switchState and any
     * other class can read them without an instance.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Top-level screen state, one of the STATE_ constants below. It is written directly by
     * hideNotify, keyPressed, openOverlay and closeOverlay, and otherwise only through switchState
     * and updateLoading.
     */
    public static byte state;
    /**
     * State to return to after a pause. hideNotify stores the running state here, and the first
     * key or pointer press after showNotify copies it back into state.
     */
    public static byte savedState;
    public static final byte STATE_PAUSE = 0;
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_GAME = 3;
    public static final byte STATE_OVERLAY = 4;
    /**
     * Step of the loading sequence in updateLoading, from 0 to 4. drawLoading also reads it to
     * load its images before stage 4 and to drop them at stage 4.
     */
    static byte loadStage;
    /**
     * The state being left and the state being entered during one load. Both are set by
     * switchState, and leaveGame reads nextState to decide how much to release.
     */
    static byte prevState;
    static byte nextState;
    /**
     * Fill of the loading bar out of maxProgress. tickProgress stops at maxProgress - 5 (45), so
     * only the last steps of updateLoading can fill the bar and end the load.
     */
    static byte progress;
    static byte maxProgress = 50;
    /**
     * Map tile edge in pixels. loadLevel multiplies portal tile coordinates by it, centerCamera
     * uses it to turn screen size into a tile span, and updateScroll caps each scroll step at
     * tileSize - 2.
     */
    static byte tileSize = 16;
    static Font font = Font.getFont(0, 0, 8);
    /**
     * True until startNewGame loads the shared game assets, and true again after unloadGame.
     * enterGame tests it to choose between a full game load and loading only the next scene.
     */
    static boolean gameUnloaded = true;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, a key or pointer press does
     * not leave STATE_PAUSE.
     */
    boolean paused = false;
    final byte fixedLeft;
    final byte fixedTop;
    public static Random random;
    /**
     * Soft-key images: index 0 is the button frame, and 1 to 3 are labels that the draw...Button
     * methods center on it.
     */
    public Image[] buttons;
    TextRenderer textBox;
    ScriptScene dialogue;
    short[][] enemyTemplates;
    short[] itemValues;
    String[] itemDescs;
    String[] itemNames;
    byte[][] pickupItems;
    /**
     * Allocated as 5 by 3 in the constructor. Its [n][0] entries are passed as level caps to
     * advanceSkillLevel, and entry [1][0] is also copied into the hero's stat level by applyReward
     * item 2.
     */
    short[][] statTable;
    short[][] skillTable;
    String[] skillTexts;
    Image loadBackground;
    Image loadSpinner;
    Image splashImage;
    String moreGamesUrl;
    boolean moreGamesEnabled;
    MenuScreen menuScreen;
    CMidlet gameMidlet;
    /**
     * Payment helper configured in initGame. drawOverlay paints it in overlay mode 1,
     * dialogueEnded moves it through its states, and describeItem supplies the text for overlay
     * mode 0.
     */
    SmsPayment battle;
    /**
     * One help text per chapter. It is indexed by missionIndex on the mission screen and by
     * levelIndex on the in-game help page, so it needs eight entries to match the eight chapters.
     */
    String[] helpTexts;
    String currentTask;
    final byte menuSpacing;
    /**
     * Edge length in pixels of the black squares drawn on a 16-pixel grid. drawFadeIn shrinks it
     * from 16 to 0, and drawFadeOut grows it from 0 until it passes 16.
     */
    byte fadeSize;
    boolean fading;
    int fadeTimer;
    /**
     * State byte that drawFadeOut hands to switchState once its squares cover the screen.
     * fadeOutTo sets it.
     */
    int nextGameState;
    Player2 hero;
    /**
     * Actor pools built in initGame with capacities 30, 40, 50, 10, 10 and 20 and group bytes 2,
     * 0, 1, 4, 5 and 6. They are emptied between scenes by clearActors and at game exit by
     * unloadGame, but they are only destroyed in releaseGame.
     */
    Actor foregroundObjects;
    MonsterAi sceneObjects;
    MonsterAi mobs;
    MonsterAi projectiles;
    MonsterAi heroAttacks;
    MonsterAi hitEffects;
    Camera camera;
    MapItemLayer spriteLayer;
    /**
     * Hero position relative to the camera plus a nominal 1 by 1 size, refreshed by trackSprite on
     * every updateScroll call.
     */
    private int heroX;
    private int heroY;
    private int heroWidth;
    private int heroHeight;
    /**
     * Per-frame camera step on each axis: the hero's absolute speed, or defaultScrollStep when
     * that speed is zero. updateScroll caps it below tileSize.
     */
    private byte scrollStepX;
    private byte scrollStepY;
    private byte defaultScrollStep;
    private final byte dirLeft;
    private final byte dirRight;
    private final byte dirUp;
    /**
     * Scene and portal that loadLevel uses. mapId -1 makes loadLevel show the mission screen
     * instead of a scene, and startMission sets 100, 101 or 102 with doorId equal to the chapter.
     */
    public byte mapId;
    public byte doorId;
    private String[] backgroundPaths;
    private Image[] levelImages;
    public Image[] uiImages;
    private Image[] menuIcons;
    /**
     * Floating damage numbers, held as ten rows of {value, digit count, x, y, age}. A row whose
     * value is 0 is free, negative and positive values use different digit strips, and
     * drawHitNumbers frees a row once its age passes 10.
     */
    public short[][] hitNumbers;
    /**
     * Signed offset added to every background layer each frame. updateScroll sets it opposite to
     * the camera's horizontal move, while drawBackground and updateRegion zero it when the camera
     * cannot move.
     */
    public byte scrollSpeed;
    /**
     * Current x offset of each background layer. The wrap in drawBackground keeps each one between
     * minus its image width and zero.
     */
    private int[] layerOffsets;
    /**
     * Despite its name, the two comparisons in loadLevel leave this as the index of the narrowest
     * of the three layers, with ties going to the later layer. drawBackground sizes its tile loop
     * from that width, so even that layer spans the screen.
     */
    private int widestLayer;
    /**
     * Screen shake: shakeIndex walks the eight offsets in applyShake, and shakeCount counts
     * finished passes until it exceeds shakeLimit.
     */
    private boolean shakeActive;
    private byte shakeIndex;
    private byte shakeCount;
    private byte shakeLimit;
    /**
     * Full-screen flash: flashMode 0 runs a fixed colour sequence, and mode 1 holds one colour for
     * flashDuration frames counted by flashTimer.
     */
    private boolean flashActive;
    private byte flashStep;
    private byte flashTimer;
    private int flashDuration;
    private byte flashMode;
    /**
     * Incremented once per drawWorld call. Blinking arrows, bobbing cursors and strip animations
     * derive their phase from tick % n.
     */
    public int tick;
    /**
     * Sub-state of STATE_GAME: 0 play, 1 tab screens, 2 pause menu, 3 scene with keys sent to the
     * script, 4 fade-out, 5 mission screen, 6 death screen. drawWorld and handleWorldInput
     * dispatch on it.
     */
    public byte gameState;
    /**
     * Selected tab. tabCount is written by drawTabBar on every draw, so the input handlers wrap
     * against the count from the last frame painted.
     */
    public byte tabIndex;
    private byte tabCount;
    /**
     * bagSlot is the 0..15 cell in the 4 by 4 bag grid. bagMode 0 moves in the grid, and bagMode 1
     * picks one of the four shortcut slots for the selected item.
     */
    private byte bagSlot;
    private byte bagMode;
    public Image nameImage;
    /**
     * Enemy index and type for the bottom health bar drawn by drawTargetBar. -1 means no bar, and
     * types 16 to 20 each load a name image.
     */
    public byte focusedEnemy;
    public byte focusedEnemyType;
    public byte nextHitNumber;
    /**
     * Enemy whose small info box drawTargetInfo shows. It goes back to -1 when that enemy dies or
     * after 21 frames.
     */
    public byte focusedTarget;
    public int targetHpWidth;
    public int lastTargetHp;
    public int targetInfoTimer;
    /**
     * Bar widths cached together with the value they were computed from. The drawing code
     * recomputes a width only when the hero's hp or power differs from the cached value.
     */
    public short hpBarWidth;
    public short lastHeroHp;
    public short spBarWidth;
    public short lastSpValue;
    /**
     * Current combo, its digit count and the value the digit count belongs to. drawCombo clears
     * comboCount once comboTimer passes 100.
     */
    public int comboCount;
    private byte comboDigits;
    private int lastCombo;
    public int comboTimer;
    /**
     * 0 while the tab row itself has focus. Otherwise it holds tabIndex + 1, so 2, 3 and 4 send
     * keys to the skill list, the bag and the help panel.
     */
    public byte subMenu;
    public final int pageWidth;
    /**
     * The map is split into 320-pixel regions. regionIndex is the region the camera is held in and
     * scrollTarget its left edge, regionEnemyCount is zeroed every frame by updateRegion, and
     * moveDirection 0 advances right while 1 advances left.
     */
    private byte regionIndex;
    public int regionEnemyCount;
    public byte moveDirection;
    public byte moveCountdown;
    public int scrollTarget;
    public boolean regionCleared;
    public boolean regionMoving;
    /**
     * Four quick-use slots holding bag item indices, or -1 when empty. drawBottomBar empties a
     * slot once its item count reaches zero.
     */
    public byte[] shortcuts;
    private byte shortcutCursor;
    /**
     * Holding the confirm key on the skill list sets spendingSouls. Each frame drawSkillList then
     * moves spendStep souls into the selected stat, and spendTimer sets how large that step is.
     */
    public boolean spendingSouls;
    public int spendTimer;
    public byte spendStep;
    /**
     * Cursor and scroll state for the skill list. drawSkillList rewrites itemTotal, pageSize and
     * visibleRows on every draw from the row count that fits the screen.
     */
    public byte skillIndex;
    public byte scrollTop;
    public byte itemTotal;
    public byte visibleRows;
    public byte pageSize;
    public byte[] plotState;
    /**
     * Weapon the bottom bar currently shows, and the frame of its six-frame change animation. It
     * lags the hero's weaponType until the animation ends.
     */
    private byte shownWeapon;
    private byte weaponFlipFrame;
    /**
     * Mission screen focus: 0 means the tab row, and 1 or 2 means the mission panel or the skill
     * list (tabIndex + 1).
     */
    private byte panelState;
    /**
     * Cached chapter icon and title image. missionIconId records which icon file is loaded, so the
     * icon is only reloaded when the chapter maps to a different file.
     */
    private Image missionIcon;
    private Image missionTitleImage;
    private byte missionIconId;
    private byte missionRow;
    public byte missionIndex;
    private byte missionPanelState;
    public boolean fadeDone;
    public boolean hasDialog;
    /**
     * Run statistics shown on the stats page. loadLevel zeroes maxCombo, hitsTaken and killCount
     * when it shows the mission screen.
     */
    public byte level;
    public int hits, misses, combo, bonus;
    public int maxCombo;
    public int hitsTaken;
    public int killCount;
    /**
     * Chapter index 0..7 into missionUid, completion, bestGrade, openLevel and helpTexts.
     * startMission copies it from missionIndex.
     */
    public byte levelIndex;
    /**
     * Per-chapter completion percentage, recomputed by loadLevel each time a scene of that chapter
     * loads.
     */
    public byte[] completion;
    /**
     * Best grade per chapter: -1 means none, and any other value selects uiImages[54 + grade].
     */
    public byte[] bestGrade;
    /**
     * Scene ids per chapter. loadLevel overwrites the id of each visited scene with -1, so the
     * number of -1 entries in a row is that chapter's progress.
     */
    public byte[][] missionUid;
    /**
     * Chapter lock flags: -1 is locked, and anything else lets startMission run. startNewGame
     * leaves only chapter 0 open.
     */
    public byte[] openLevel;
    /**
     * Death screen image and frame counter. drawDead uses the counter to time the three phases of
     * the screen.
     */
    private Image deadImage;
    private int deadTimer;
    private byte helpRow;
    private byte helpPanelState;
    /**
     * Reset to 100 when a new game starts and when a mission starts.
     */
    public byte missionScore;
    public byte pauseMenuPage;
    private byte pauseMenuRow;
    /**
     * Scrolling tip banner: tipKind picks the message and tipScroll is its current x. drawTip
     * hides it once the text has scrolled fully off the left edge.
     */
    public boolean tipVisible;
    public int tipScroll;
    public byte tipKind;
    public byte pickedItem;
    public byte shortcutSlot;
    /**
     * Overlay mode (0 description, 1 payment, 2 already owned) and the purchase item id it
     * concerns.
     */
    private byte overlayMode;
    private byte overlayArg;
    /**
     * Four purchase bytes persisted in record 2. Index 0 is the number of revives left, and
     * indexes 1 to 3 are set to 1 by applyReward for items 1, 2 and 4.
     */
    public byte[] reviveItems;
    public final byte MODE_0;
    public final byte MODE_1;
    public final byte MODE_2;
    public final byte MODE_3;
    public final byte MODE_4;
    public final byte MODE_5;
    public final byte MODE_6;

    /**
     * Builds the fixed text tables, loads the button images, runs the Init script, creates all
     * game objects in initGame and queues the main menu. switchState only marks the menu as the
     * next state; the menu is built later, when the loop thread runs updateLoading.
     */
    public GameScreen(CMidlet parent) {
        this.fixedLeft = 0;
        this.fixedTop = 0;
        // Sixteen item names indexed by item id 0..15, the same range as the 4 by 4 bag grid.
        // drawTip looks pickedItem up here.
        this.itemNames = new String[]{"\u98de\u5200", "\u56de\u65cb\u65a7", "\u706b\u836f\u74f6", "\u7a7f\u900f\u98de\u5200",
                "\u571f\u96f7", "\u56f0\u9b54\u9635", "\u6843\u82b1\u52ab", "\u501a\u5929\u5251", "\u91d1\u75ae\u836f",
                "\u5f3a\u6548\u91d1\u75ae\u836f", "\u70e4\u9e21", "\u9c7c", "\u70e4\u4e73\u732a", "\u56de\u751f\u8349",
                "\u6280\u80fd\u5377\u8f74", "\u66b4\u6012\u836f\u5242"};
        // Eight chapter help texts. The #r sequences between numbered entries are passed to
        // TextRenderer unchanged.
        this.helpTexts = new String[]{"1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u666e\u901a\u7684\u654c\u4eba\u5efa\u8bae\u4f7f\u7528\u767d\u5251\u653b\u51fb\uff0c\u4f7f\u7528\u7ea2\u5251\u653b\u51fb\u653b\u51fb\u529b\u4f1a\u51cf\u534a\uff0c\u7ecf\u9a8c\u503c\u4e5f\u4f1a\u51cf\u534a\uff0c\u6309\u6570\u5b57\u952e3\u5207\u6362\u6b66\u5668\u3002#r3\u3001\u526f\u5c06\u7684\u653b\u51fb\u529b\u548c\u751f\u547d\u503c\u662f\u666e\u901a\u5c0f\u5175\u76844\u500d\uff0c\u8981\u5c0f\u5fc3\u3002#r4\u3001\u5f20\u89d2\u88ab\u8fde\u7eed\u653b\u51fb4\u6b21\u6216\u8005\u88ab\u51fb\u5012\u540e\u4f1a\u7acb\u523b\u53cd\u51fb\uff0c\u6b64\u65f6\u4ed6\u5904\u4e8e\u65e0\u654c\u72b6\u6001\uff0c\u8981\u6ce8\u610f\uff0c\u5efa\u8bae\u4f7f\u7528\u53d8\u8eab\u540e\u7684\u6280\u80fd\u653b\u51fb\u4ed6\u3002#r5\u3001\u653b\u51fb\u654c\u4eba\u7d2f\u8ba1\u7ecf\u9a8c\u503c\uff0c\u968f\u65f6\u53ef\u4ee5\u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u5347\u7ea7\u83dc\u5355\uff0c\u5347\u7ea7\u5404\u9879\u80fd\u529b\u3002#r6\u3001\u5173\u5361\u4e2d\u7684\u5b9d\u7bb1\u548c\u7bb1\u5b50\u6253\u788e\u540e\u90fd\u4f1a\u6709\u9053\u5177\uff0c\u53f3\u8f6f\u952e\u8fdb\u5165\u9053\u5177\u83dc\u5355\uff0c\u53ef\u4ee5\u5c06\u9053\u5177\u5b89\u88c5\u5230\u5feb\u6377\u952e\u4e0a\uff0c\u5728\u6e38\u620f\u4e2d\u968f\u65f6\u4f7f\u7528\u3002#r7\u3001\u672c\u5173\u5361\u4e2d\u6709\u5206\u652f\u8def\u7ebf\uff0c\u4f46\u4e0d\u4f1a\u5f71\u54cd\u4e0b\u5173\u7684\u5f00\u542f\uff0c\u51fb\u8d25\u5f20\u89d2\u540e\u5173\u5361\u5c31\u4f1a\u901a\u8fc7\uff0c\u5f00\u542f\u4e0b\u4e00\u4e2a\u5173\u5361\u3002",
                "1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u672c\u5173\u5361\u4f1a\u51fa\u73b0\u6b7b\u540e\u88ab\u5e7b\u9b54\u9644\u4f53\u7684\u654c\u4eba\uff0c\u88ab\u9644\u4f53\u540e\u7684\u654c\u4eba\u8981\u4f7f\u7528\u7ea2\u5251\u653b\u51fb\u4ed6\uff0c\u7528\u767d\u5251\u653b\u51fb\u529b\u548c\u7ecf\u9a8c\u503c\u90fd\u4f1a\u51cf\u534a\u3002#r3\u3001\u5173\u5361\u4e2d\u6709\u4f1a\u91ca\u653e\u6bd2\u6c14\u7684\u673a\u5173\uff0c\u88ab\u51fb\u4e2d\u540e\u4f1a\u9759\u6b62\u4e0d\u52a85\u79d2\u3002#r4\u3001\u5173\u5361\u4e2d\u4f1a\u6709\u5206\u652f\u8def\u7ebf\uff0c\u8d70\u4e0d\u901a\u7684\u5206\u652f\u4f1a\u89e6\u53d1\u4e0d\u540c\u7684\u5267\u60c5\u3002#r5\u3001\u5206\u652f\u4e00\u4e2d\u7684\u5f20\u89d2\u751f\u547d\u503c\u4f4e\u4e8e50%\u4e4b\u540e\u4f1a\u53d8\u8eab\uff0c\u53d8\u8eab\u540e\u4ed6\u7684\u653b\u51fb\u529b\u3001\u653b\u51fb\u65b9\u5f0f\u90fd\u4f1a\u52a0\u5f3a\uff0c\u8981\u5c0f\u5fc3\u3002#r6\u3001\u672c\u5173\u5361\u4e2d\u6709\u5206\u652f\u8def\u7ebf\uff0c\u4f46\u4e0d\u4f1a\u5f71\u54cd\u4e0b\u5173\u7684\u5f00\u542f\uff0c\u51fb\u8d25\u5f20\u89d2\u540e\u5173\u5361\u5c31\u4f1a\u901a\u8fc7\uff0c\u5f00\u542f\u4e0b\u4e00\u4e2a\u5173\u5361\u3002#r",
                "1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u672c\u5173\u5361\u4f1a\u51fa\u73b0\u5deb\u5973\uff0c\u4ed6\u4f1a\u4f7f\u7528\u4e00\u62db\u8ff7\u9b42\u672f\uff0c\u4e2d\u62db\u4e4b\u540e\u4e3b\u89d2\u4f1a\u5931\u53bb\u884c\u52a8\u80fd\u529b\uff0c\u8981\u5c0f\u5fc3\u3002#r3\u3001\u5173\u5361\u4e2d\u6709\u4f1a\u91ca\u653e\u6bd2\u6c14\u7684\u673a\u5173\uff0c\u88ab\u51fb\u4e2d\u540e\u4f1a\u9759\u6b62\u4e0d\u52a85\u79d2\u3002#r4\u3001\u5173\u5361\u4e2d\u4f1a\u51fa\u73b0\u5730\u523a\uff0c\u9700\u8981\u7ed5\u9053\u800c\u884c\u3002#r5\u3001\u88ab\u5173\u5361\u4e2d\u7684\u6bd2\u6c14\u55b7\u4e0a\u4e4b\u540e\u4f1a\u6301\u7eed\u6389\u8840\uff0c\u8981\u6ce8\u610f\u3002#r6\u3001\u672c\u5173\u5361\u4e2d\u6709\u5206\u652f\u8def\u7ebf\uff0c\u4f46\u4e0d\u4f1a\u5f71\u54cd\u4e0b\u5173\u7684\u5f00\u542f\uff0c\u51fb\u8d25\u8463\u5353\u540e\u5173\u5361\u5c31\u4f1a\u901a\u8fc7\uff0c\u5f00\u542f\u4e0b\u4e00\u4e2a\u5173\u5361\u3002#r",
                "1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u672c\u5173\u5361\u4f1a\u51fa\u73b0\u4f8f\u5112\u5175\uff0c\u8981\u5c0f\u5fc3\u4ed6\u4eec\u7684\u8df3\u8dc3\u653b\u51fb\uff0c\u653b\u51fb\u529b\u5f88\u5f3a\uff0c\u5e76\u4e14\u4e0d\u597d\u8eb2\u907f\u3002#r3\u3001\u5173\u5361\u4e2d\u6709\u4f1a\u91ca\u653e\u6bd2\u6c14\u7684\u673a\u5173\uff0c\u88ab\u51fb\u4e2d\u540e\u4f1a\u9759\u6b62\u4e0d\u52a85\u79d2\u3002#r4\u3001\u5173\u5361\u4e2d\u4f1a\u51fa\u73b0\u5730\u523a\uff0c\u9700\u8981\u7ed5\u9053\u800c\u884c\u3002#r5\u3001\u88ab\u5173\u5361\u4e2d\u7684\u6bd2\u6c14\u55b7\u4e0a\u4e4b\u540e\u4f1a\u6301\u7eed\u6389\u8840\uff0c\u8981\u6ce8\u610f\u3002#r6\u3001\u672c\u5173\u5361\u4e2d\u6709\u5206\u652f\u8def\u7ebf\uff0c\u4f46\u4e0d\u4f1a\u5f71\u54cd\u4e0b\u5173\u7684\u5f00\u542f\uff0c\u51fb\u8d25\u5415\u5e03\u540e\u5173\u5361\u5c31\u4f1a\u901a\u8fc7\uff0c\u5f00\u542f\u4e0b\u4e00\u4e2a\u5173\u5361\u3002#r",
                "1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u672c\u5173\u5361\u4f1a\u51fa\u73b0\u53cc\u9762\u4eba\uff0c\u5c0f\u5fc3\u4ed6\u4eec\u4f7f\u7528\u7684\u6cd5\u672f\u653b\u51fb\uff0c\u653b\u51fb\u529b\u5f88\u5f3a\uff0c\u5e76\u4e14\u6709\u9644\u52a0\u5c5e\u6027\u3002#r3\u3001\u5173\u5361\u4e2d\u4f1a\u51fa\u73b0\u5730\u523a\uff0c\u9700\u8981\u7ed5\u9053\u800c\u884c\u3002#r4\u3001\u51fb\u8d25\u5415\u5e03\u540e\u5173\u5361\u5c31\u4f1a\u901a\u8fc7\uff0c\u5f00\u542f\u4e0b\u4e00\u4e2a\u5173\u5361\u3002#r",
                "1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u672c\u5173\u5361\u4f1a\u51fa\u73b0\u5149\u5934\u5175\uff0c\u4ed6\u4eec\u4f7f\u7528\u6b66\u5668\u548c\u5934\u8fdb\u653b\uff0c\u4f1a\u4f7f\u4eba\u6301\u7eed\u6389\u8840\u3002#r3\u3001\u5173\u5361\u4e2d\u6709\u4f1a\u91ca\u653e\u6bd2\u6c14\u7684\u673a\u5173\uff0c\u88ab\u51fb\u4e2d\u540e\u4f1a\u9759\u6b62\u4e0d\u52a85\u79d2\u3002#r4\u3001\u5173\u5361\u4e2d\u6709\u5f13\u7bad\u8f66\uff0c\u7ad9\u5728\u5f13\u7bad\u8f66\u524d\u65b9\uff0c\u5b83\u4f1a\u53d1\u5c04\u5f13\u7bad\u3002#r5\u3001\u5173\u5361\u4e2d\u4f1a\u6709\u5206\u652f\u8def\u7ebf\uff0c\u8d70\u4e0d\u901a\u7684\u5206\u652f\u4f1a\u89e6\u53d1\u4e0d\u540c\u7684\u5267\u60c5\u3002#r6\u3001\u672c\u5173\u5361\u4e2d\u6709\u5206\u652f\u8def\u7ebf\uff0c\u4f46\u4e0d\u4f1a\u5f71\u54cd\u4e0b\u5173\u7684\u5f00\u542f\u3002#r",
                "1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u6b64\u5173\u8fdb\u5165\u5c31\u4f1a\u51fa\u73b0\u88ab\u9644\u4f53\u7684\u5c0f\u5175\u3002#r3\u3001\u5173\u5361\u4e2d\u6709\u55b7\u706b\u8f66\uff0c\u7ad9\u5728\u55b7\u706b\u8f66\u524d\u65b9\uff0c\u5b83\u4f1a\u55b7\u51fa\u706b\u7130\u3002#r4\u3001\u5173\u5361\u4e2d\u4f1a\u6709\u5206\u652f\uff0c\u9009\u62e9\u9519\u8bef\u7684\u5206\u652f\u53ef\u80fd\u4f1a\u53c8\u8d70\u56de\u4e4b\u524d\u7684\u573a\u666f\u3002#r5\u3001\u5173\u5361\u4e2d\u4f1a\u51fa\u73b0\u5730\u523a\uff0c\u9700\u8981\u7ed5\u9053\u800c\u884c\u3002#r6\u3001\u8881\u7ecd\u9700\u8981\u51fb\u8d25\u4e24\u6b21\uff0c\u8881\u7ecd\u5728\u88ab\u653b\u51fb\u51fa\u4e00\u5b9a\u8ddd\u79bb\u540e\u4f1a\u56de\u5230\u653b\u51fb\u8005\u8eab\u8fb9\uff0c\u5e76\u8fc5\u901f\u52a0\u6ee1\u8840\u3002#r7\u3001\u672c\u5173\u5361\u4e2d\u6709\u5206\u652f\u8def\u7ebf\uff0c\u4f46\u4e0d\u4f1a\u5f71\u54cd\u4e0b\u5173\u7684\u5f00\u542f\uff0c\u51fb\u8d25\u8881\u7ecd\u540e\u5173\u5361\u5c31\u4f1a\u901a\u8fc7\uff0c\u5f00\u542f\u4e0b\u4e00\u4e2a\u5173\u5361\u3002#r",
                "1\u3001\u6d88\u706d\u533a\u57df\u5185\u6240\u6709\u654c\u4eba\u5c31\u80fd\u7ee7\u7eed\u524d\u884c\uff0c\u5f53\u51fa\u73b0\u9ec4\u8272\u7bad\u5934\u65f6\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u533a\u57df\u3002#r2\u3001\u5173\u5361\u4e2d\u6709\u6728\u8d28\u9632\u5177\u548c\u55b7\u706b\u8f66\uff0c\u9700\u8981\u6253\u788e\u540e\u524d\u8fdb\u3002#r3\u3001\u51fb\u8d25\u5218\u5907\u540e\u5e7b\u9b54\u51fa\u73b0\uff0c\u6253\u8d25\u5e7b\u9b54\u540e\u6e38\u620f\u7ed3\u675f\u3002"};
        this.currentTask = "";
        this.menuSpacing = 16;
        this.fadeSize = 0;
        this.fading = false;
        this.fadeTimer = 0;
        this.nextGameState = 0;
        this.defaultScrollStep = 8;
        this.dirLeft = 0;
        this.dirRight = 1;
        this.dirUp = 2;
        this.mapId = 0;
        this.doorId = 0;
        this.scrollSpeed = 0;
        this.widestLayer = 0;
        this.shakeActive = false;
        this.shakeIndex = 0;
        this.shakeCount = 0;
        this.shakeLimit = 0;
        this.flashActive = false;
        this.flashStep = 0;
        this.flashTimer = 0;
        this.flashDuration = 0;
        this.flashMode = 0;
        this.tick = 0;
        this.gameState = 0;
        this.tabIndex = 0;
        this.tabCount = 0;
        this.bagSlot = 0;
        this.bagMode = 0;
        this.nameImage = null;
        this.focusedEnemy = -1;
        this.focusedEnemyType = -1;
        this.nextHitNumber = 0;
        this.focusedTarget = -1;
        this.targetHpWidth = 0;
        this.lastTargetHp = 0;
        this.targetInfoTimer = 0;
        this.hpBarWidth = 0;
        this.lastHeroHp = 0;
        this.spBarWidth = 0;
        this.lastSpValue = 0;
        this.comboCount = 0;
        this.comboDigits = 0;
        this.lastCombo = 0;
        this.subMenu = 0;
        this.pageWidth = 320;
        this.regionIndex = 0;
        this.regionEnemyCount = 0;
        this.moveDirection = 0;
        this.moveCountdown = 0;
        this.scrollTarget = 0;
        this.regionCleared = false;
        this.regionMoving = false;
        this.shortcutCursor = 0;
        this.spendingSouls = false;
        this.spendTimer = 0;
        this.spendStep = 0;
        this.skillIndex = 0;
        this.scrollTop = 0;
        this.itemTotal = 0;
        this.visibleRows = 0;
        this.pageSize = 0;
        this.shownWeapon = 0;
        this.weaponFlipFrame = 0;
        this.panelState = 0;
        this.missionIcon = null;
        this.missionTitleImage = null;
        this.missionIconId = -1;
        this.missionRow = 0;
        this.missionIndex = 0;
        this.missionPanelState = 0;
        this.fadeDone = false;
        this.maxCombo = 0;
        this.hitsTaken = 0;
        this.killCount = 0;
        this.levelIndex = 0;
        this.deadImage = null;
        this.deadTimer = 0;
        this.helpRow = 0;
        this.helpPanelState = 0;
        this.missionScore = 100;
        this.pauseMenuPage = 0;
        this.pauseMenuRow = 0;
        this.tipVisible = false;
        this.tipScroll = 0;
        this.tipKind = 0;
        this.overlayMode = 0;
        this.overlayArg = 0;
        this.MODE_0 = 0;
        this.MODE_1 = 1;
        this.MODE_2 = 2;
        this.MODE_3 = 3;
        this.MODE_4 = 4;
        this.MODE_5 = 5;
        this.MODE_6 = 6;
        this.gameMidlet = parent;
        // The screen size is sampled once, so every later layout uses the size the canvas reported
        // at construction.
        screenWidth = getWidth();
        screenHeight = getHeight();
        random = new Random();
        this.buttons = new Image[4];
        this.buttons[0] = Util.loadGameImage("GameButton_0.dat");
        this.buttons[1] = Util.loadGameImage("GameButton_1.dat");
        this.buttons[2] = Util.loadGameImage("GameButton_2.dat");
        this.buttons[3] = Util.loadGameImage("GameButton_3.dat");
        // The one text box is shared by every panel. Each panel fills it only while it is empty,
        // and input handlers call reset() to make the next draw load new text.
        this.textBox = new TextRenderer(font, 0, 0);
        TextRenderer.setColors(new int[]{16711680});
        // Allocated before the Init script runs, because the script's InitGameData function is
        // invoked right after this line.
        this.statTable = new short[5][3];
        this.dialogue = new ScriptScene(this);
        // Runs the Init script file and its InitGameData function, then records the script name.
        try {
            this.dialogue.runScriptFile("Init");
            this.dialogue.runFunction("InitGameData");
            this.dialogue.setScriptName("Init");
        } catch (Exception e) {
            // A script failure is only printed. Construction continues with whatever data the
            // script had set before the exception.
            e.printStackTrace();
        }
        // initGame must run before switchState because the menu and game code expect the pools,
        // hero and save store to exist.
        initGame();
        switchState(STATE_MENU);
    }

    /**
     * Creates the sprite cache, layer, actor pools, hero and camera, opens the save store, reads
     * the packed data file and configures the payment helper. Progress ticks are spread between
     * the steps so the bar moves during this blocking work. It runs once, from the constructor.
     */
    private void initGame() {
        Sprites.init(30, 15);
        tickProgress();
        this.spriteLayer = new MapItemLayer(4, 20, screenWidth, screenHeight, this);
        this.sceneObjects = new MonsterAi(true, this);
        tickProgress();
        this.mobs = new MonsterAi(true, this);
        tickProgress();
        this.foregroundObjects = new Actor(false);
        tickProgress();
        this.sceneObjects.init(40, (byte) 0);
        tickProgress();
        // Caps the scene object pool at 4 after giving it 40 entries.
        this.sceneObjects.setLimit(4);
        this.mobs.init(50, (byte) 1);
        tickProgress();
        this.foregroundObjects.init(30, (byte) 2);
        tickProgress();
        this.hero = new Player2(this);
        tickProgress();
        this.projectiles = new MonsterAi(true, this);
        this.projectiles.init(10, (byte) 4);
        this.heroAttacks = new MonsterAi(true, this);
        this.heroAttacks.init(10, (byte) 5);
        this.hitEffects = new MonsterAi(true, this);
        this.hitEffects.init(20, (byte) 6);
        // Camera is static, so there is only one camera state for the whole game, and releaseGame
        // must call Camera.destroy to free it.
        Camera.init();
        // Opens the save store and sets it up with 3 records. Record 2 is read below for
        // reviveItems and written back by the purchase code.
        RecordStore2.open("ssgg05");
        RecordStore2.init((byte) 3, true);
        // Util.headerBytes and Util.dataStrings are read directly after this load, so it has to
        // stay ahead of those lines.
        this.splashImage = Util.loadDataImage("/sg.dat");
        // A zero first header byte enables the more-games entry. A zero second byte sets
        // Util.paused, which is then passed into the payment configuration.
        if (Util.headerBytes[0] == 0) {
            this.moreGamesEnabled = true;
        } else {
            this.moreGamesEnabled = false;
        }
        if (Util.headerBytes[1] == 0) {
            Util.paused = true;
        } else {
            Util.paused = false;
        }
        // Entry 4 must hold a decimal integer, because Integer.parseInt throws
        // NumberFormatException otherwise and nothing here catches it.
        this.moreGamesUrl = Util.dataStrings[0];
        Util.pendingText = Util.dataStrings[3];
        Util.frameCounter = Integer.parseInt(Util.dataStrings[4]);
        this.battle = new SmsPayment();
        // The two file names are Util.tagPrefix with .smc2 and .smt2 appended, alongside the
        // values read just above and the screen size.
        this.battle.configure(this.gameMidlet, Util.codeDigits, Util.modelCode, new StringBuffer().append(Util.tagPrefix).append(".smc2").toString(), new StringBuffer().append(Util.tagPrefix).append(".smt2").toString(), Util.pendingText, Util.paused, Util.frameCounter, Util.soundLevel, screenWidth, screenHeight);
        this.battle.setScrollY(16777215);
        // If testConnection reports true the MIDlet exits at once, before any screen has been
        // shown.
        if (this.battle.testConnection()) {
            this.gameMidlet.exitApp();
        }
        // A first byte of -1 in record 2 is treated as no saved purchases, and a zeroed four-byte
        // array is used. Otherwise all four bytes are loaded, and the printed string only logs
        // which branch ran.
        if (RecordStore2.read((byte) 2, 1)[0] == -1) {
            this.reviveItems = new byte[4];
            System.out.println("\u65e0");
        } else {
            this.reviveItems = RecordStore2.read((byte) 2, 4);
            System.out.println("\u6709");
        }
    }

    /**
     * Destroys the hero, every pool, the layer and the static camera, then drops the references so
     * that the collector can reclaim them. After this call the game cannot be drawn or loaded
     * until initGame has run again.
     */
    public void releaseGame() {
        this.hero.destroy();
        this.foregroundObjects.destroy();
        this.sceneObjects.destroy();
        this.mobs.destroy();
        Camera.clearAll(true);
        this.spriteLayer.release();
        this.projectiles.destroy();
        this.heroAttacks.destroy();
        this.hitEffects.destroy();
        Camera.destroy();
        this.hero = null;
        this.foregroundObjects = null;
        this.sceneObjects = null;
        this.mobs = null;
        this.spriteLayer = null;
        this.camera = null;
        this.projectiles = null;
        this.heroAttacks = null;
        this.hitEffects = null;
        // Sprites are released last, after every user of them has been destroyed.
        Sprites.releaseAll();
    }

    /**
     * synchronized together with the null check, so two callers cannot both see no thread and
     * start two game loops.
     */
    synchronized void startThread() {
        if (this.thread == null) {
            running = true;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Only lowers the flag. run() returns after its current frame, and the thread field stays set.
     */
    public void stopThread() {
        running = false;
    }

    /**
     * Called on the UI thread from repaint and serviceRepaints in run(). Because drawWorld and the
     * panels advance tick, timers and animations while drawing, each paint is also one game step.
     */
    protected void paint(Graphics g) {
        g.setFont(font);
        g.translate(0, 0);
        switch (state) {
            case STATE_PAUSE:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                // Anchor 17 is HCENTER | TOP, so the text is centered on x with its top at y.
                g.drawString("\u6682\u505c", screenWidth / 2, screenHeight / 2 - 10, 17);
                drawLeftButton(g, 0, 0, screenWidth, screenHeight);
                break;
            case STATE_LOADING:
                drawLoading(g);
                break;
            case STATE_MENU:
                this.menuScreen.paint(g);
                break;
            case STATE_GAME:
                drawWorld(g);
                break;
            case STATE_OVERLAY:
                drawOverlay(g);
                break;
            default:
                break;
        }
    }

    /**
     * Keys are normalised by mapKey first, so handlers receive either raw digit and soft-key codes
     * or MIDP game actions in one int. In STATE_PAUSE any key resumes, but only after showNotify
     * has cleared paused, and in STATE_LOADING keys are ignored.
     */
    protected void keyPressed(int keyCode) {
        int action = mapKey(keyCode);
        switch (state) {
            case STATE_PAUSE:
                if (!this.paused) {
                    state = savedState;
                }
                break;
            case STATE_MENU:
                this.menuScreen.handleKey(action);
                break;
            case STATE_GAME:
                handleWorldInput(action);
                break;
            case STATE_OVERLAY:
                handleOverlayInput(action);
                break;
            default:
                break;
        }
    }

    /**
     * Release events only matter for the menu and for game states that track held keys, such as
     * movement and soul spending.
     */
    protected void keyReleased(int keyCode) {
        int action = mapKey(keyCode);
        switch (state) {
            case STATE_MENU:
                this.menuScreen.onKeyRelease(action);
                break;
            case STATE_GAME:
                handleWorldRelease(action);
                break;
            default:
                break;
        }
    }

    // Digit, star, pound and soft keys are passed through; other keys become game actions.
    public int mapKey(int code) {
        // For example '5' (53) comes back as 53 while a navigation key comes back as a game action
        // such as UP (1) or FIRE (8). Handlers that accept a confirm therefore test both forms,
        // for example 8, -6 and 53 together.
        if (code != 48 && code != 49 && code != 50 && code != 51 && code != 52 && code != 53 && code != 54 && code != 55 && code != 56
                && code != 57 && code != 35 && code != 42 && code != -6 && code != -7) {
            return getGameAction(code);
        }
        return code;
    }

    /**
     * Touch is only used to leave the pause screen, under the same paused check as keyPressed. The
     * coordinates are printed on every press.
     */
    protected void pointerPressed(int x, int y) {
        switch (state) {
            case STATE_PAUSE:
                if (!this.paused) {
                    state = savedState;
                }
                break;
            default:
                break;
        }
        System.out.println(new StringBuffer().append("x:").append(x).append(" y:").append(y).toString());
    }

    /**
     * Does nothing in any state.
     */
    protected void pointerReleased(int x, int y) {
        switch (state) {
            default:
                return;
        }
    }

    /**
     * Game loop: per-state music and loading work, then a synchronous repaint, then a spin until
     * the frame's time is used up.
     */
    public void run() {
        lastTick = System.currentTimeMillis();
        while (running) {
            frameStart = System.currentTimeMillis();
            // playMidi(-1) is issued every frame in the menu and game states, and stopMidi every
            // frame in the pause, loading and overlay states.
            switch (state) {
                case STATE_PAUSE:
                    Util.stopMidi();
                    break;
                case STATE_LOADING:
                    updateLoading();
                    Util.stopMidi();
                    break;
                case STATE_MENU:
                    Util.playMidi((byte) -1);
                    break;
                case STATE_GAME:
                    Util.playMidi((byte) -1);
                    break;
                case STATE_OVERLAY:
                    Util.stopMidi();
                    break;
                default:
                    break;
            }
            // serviceRepaints blocks until paint has finished, so each pass of the loop is exactly
            // one painted frame, and state changes made by this thread never interleave with a
            // paint.
            repaint();
            serviceRepaints();
            // Spins with Thread.yield instead of sleeping, polling the clock until frameDelay ms
            // have passed. A frame that already took longer skips the wait.
            while (System.currentTimeMillis() - frameStart < this.frameDelay) {
                Thread.yield();
            }
            // On the frame that crosses one second, continue skips the increment, so that frame is
            // not counted in the new window.
            if (System.currentTimeMillis() - lastTick >= 1000L) {
                fps = frameCounter;
                frameCounter = 0;
                lastTick = System.currentTimeMillis();
                continue;
            }
            frameCounter++;
        }
    }

    /**
     * While an overlay is open, hiding the canvas does not pause, so the payment screen is still
     * showing when the canvas returns.
     */
    protected void hideNotify() {
        if (state == STATE_OVERLAY) {
            return;
        }
        // savedState is only written when not already paused, so a second hide does not replace
        // the real state with STATE_PAUSE.
        if (state != STATE_PAUSE) {
            savedState = state;
        }
        state = STATE_PAUSE;
        this.paused = true;
    }

    /**
     * Only clears the flag. The pause screen stays until a key or pointer press restores
     * savedState.
     */
    protected void showNotify() {
        this.paused = false;
    }

    /**
     * Static, so menu and script code can request a change without a reference. It only records
     * the request; updateLoading tears down prevState and builds nextState on later frames. If it
     * is called while already loading, prevState becomes STATE_LOADING, which exitState ignores.
     */
    public static void switchState(byte target) {
        prevState = state;
        nextState = target;
        loadStage = 0;
        progress = 0;
        state = STATE_LOADING;
    }

    /**
     * The menu object is created the first time it is needed and initialised on every entry.
     * STATE_GAME goes through enterGame, and the other states need no setup.
     */
    public void enterState(byte newState) {
        switch (newState) {
            case STATE_MENU:
                if (this.menuScreen == null) {
                    this.menuScreen = new MenuScreen();
                }
                this.menuScreen.init(this, this.gameMidlet);
                break;
            case STATE_GAME:
                enterGame();
                break;
            default:
                break;
        }
    }

    /**
     * Releasing and nulling the menu means the next enterState(STATE_MENU) constructs a fresh one.
     */
    public void exitState(byte oldState) {
        switch (oldState) {
            case STATE_MENU:
                this.menuScreen.release();
                this.menuScreen = null;
                break;
            case STATE_GAME:
                leaveGame();
                break;
            default:
                break;
        }
    }

    /**
     * Loading steps run inside enterState and exitState on the loop thread and block it, so this
     * forces a repaint mid-step to keep the bar moving. It stops at maxProgress - 5 (45), leaving
     * the last steps to updateLoading so the bar only fills when the load is done.
     */
    public void tickProgress() {
        if (progress < maxProgress - 5) {
            progress++;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * One loading step per frame: stage 0 stops music, stage 1 exits the old state, stage 2 enters
     * the new one, stage 3 fills the bar, and stage 4 switches state once the bar is full.
     * Splitting teardown and build across frames lets a loading frame paint between them, with
     * System.gc after each.
     */
    private void updateLoading() {
        if (loadStage == 0) {
            Util.stopMidi();
            loadStage = 1;
        } else if (loadStage == 1) {
            exitState(prevState);
            System.gc();
            loadStage = 2;
        } else if (loadStage == 2) {
            enterState(nextState);
            System.gc();
            loadStage = 3;
        } else if (loadStage == 3) {
            // Adds 5 per frame on top of the shared increment below. From 45, one frame reaches 50
            // and moves to stage 4; from 3, it takes about eight frames.
            progress += maxProgress / 10;
            if (progress >= maxProgress) {
                loadStage = 4;
            }
        } else if (progress >= maxProgress && loadStage == 4) {
            state = nextState;
        }
        // Runs after every stage, so stages 0 to 2 also move the bar by one each. The clamp keeps
        // progress, a byte, at 50 at most.
        progress++;
        if (progress > maxProgress) {
            progress = maxProgress;
        }
    }

    /**
     * A first entry loads every shared asset and then the scene, while later entries, such as
     * moving to another scene, only load the scene.
     */
    private void enterGame() {
        if (gameUnloaded) {
            startNewGame();
        } else {
            loadLevel();
        }
    }

    /**
     * Returning to the menu frees everything through unloadGame and marks the game unloaded. Going
     * from the game to the game only empties the actor pools, so the sprites and UI images survive
     * for the next loadLevel.
     */
    private void leaveGame() {
        if (nextState == STATE_MENU) {
            unloadGame();
        } else if (nextState == STATE_GAME) {
            clearActors();
        }
    }

    /**
     * Draws both soft-key buttons in the bottom corners of the rectangle: frame 0 behind label 1
     * on one side and label 2 on the other. Util.musicEnabled swaps which label goes left and
     * which goes right.
     */
    public void drawFrameButtons(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        if (Util.musicEnabled) {
            int leftX = x;
            int leftY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], leftX, leftY, 0);
            // Labels are centered in the frame by half the size difference: a 30-pixel frame with
            // a 20-pixel label puts the label 5 pixels in.
            g.drawImage(this.buttons[1], leftX + (this.buttons[0].getWidth() - this.buttons[1].getWidth()) / 2,
                    leftY + (this.buttons[0].getHeight() - this.buttons[1].getHeight()) / 2, 0);
            int rightX = x + width - this.buttons[0].getWidth();
            int rightY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], rightX, rightY, 0);
            g.drawImage(this.buttons[2], rightX + (this.buttons[0].getWidth() - this.buttons[2].getWidth()) / 2,
                    rightY + (this.buttons[0].getHeight() - this.buttons[2].getHeight()) / 2, 0);
        } else {
            int leftX = x;
            int leftY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], leftX, leftY, 0);
            g.drawImage(this.buttons[2], leftX + (this.buttons[0].getWidth() - this.buttons[2].getWidth()) / 2,
                    leftY + (this.buttons[0].getHeight() - this.buttons[2].getHeight()) / 2, 0);
            int rightX = x + width - this.buttons[0].getWidth();
            int rightY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], rightX, rightY, 0);
            g.drawImage(this.buttons[1], rightX + (this.buttons[0].getWidth() - this.buttons[1].getWidth()) / 2,
                    rightY + (this.buttons[0].getHeight() - this.buttons[1].getHeight()) / 2, 0);
        }
    }

    /**
     * Draws one button with label 1. Util.musicEnabled chooses between the bottom-left and the
     * bottom-right corner.
     */
    public void drawLeftButton(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        if (Util.musicEnabled) {
            int x2 = x;
            int y2 = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], x2, y2, 0);
            g.drawImage(this.buttons[1], x2 + (this.buttons[0].getWidth() - this.buttons[1].getWidth()) / 2,
                    y2 + (this.buttons[0].getHeight() - this.buttons[1].getHeight()) / 2, 0);
        } else {
            int x2 = x + width - this.buttons[0].getWidth();
            int y2 = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], x2, y2, 0);
            g.drawImage(this.buttons[1], x2 + (this.buttons[0].getWidth() - this.buttons[1].getWidth()) / 2,
                    y2 + (this.buttons[0].getHeight() - this.buttons[1].getHeight()) / 2, 0);
        }
    }

    /**
     * Draws one button with label 2, in the corner opposite to the one drawLeftButton uses for the
     * same setting.
     */
    public void drawRightButton(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        if (Util.musicEnabled) {
            int x2 = x + width - this.buttons[0].getWidth();
            int y2 = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], x2, y2, 0);
            g.drawImage(this.buttons[2], x2 + (this.buttons[0].getWidth() - this.buttons[2].getWidth()) / 2,
                    y2 + (this.buttons[0].getHeight() - this.buttons[2].getHeight()) / 2, 0);
        } else {
            int x2 = x;
            int y2 = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], x2, y2, 0);
            g.drawImage(this.buttons[2], x2 + (this.buttons[0].getWidth() - this.buttons[2].getWidth()) / 2,
                    y2 + (this.buttons[0].getHeight() - this.buttons[2].getHeight()) / 2, 0);
        }
    }

    /**
     * Like drawFrameButtons, but with label 3 in place of label 2.
     */
    public void drawBothButtons(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        if (Util.musicEnabled) {
            int leftX = x;
            int leftY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], leftX, leftY, 0);
            g.drawImage(this.buttons[1], leftX + (this.buttons[0].getWidth() - this.buttons[1].getWidth()) / 2,
                    leftY + (this.buttons[0].getHeight() - this.buttons[1].getHeight()) / 2, 0);
            int rightX = x + width - this.buttons[0].getWidth();
            int rightY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], rightX, rightY, 0);
            g.drawImage(this.buttons[3], rightX + (this.buttons[0].getWidth() - this.buttons[3].getWidth()) / 2,
                    rightY + (this.buttons[0].getHeight() - this.buttons[3].getHeight()) / 2, 0);
        } else {
            int leftX = x;
            int leftY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], leftX, leftY, 0);
            g.drawImage(this.buttons[3], leftX + (this.buttons[0].getWidth() - this.buttons[3].getWidth()) / 2,
                    leftY + (this.buttons[0].getHeight() - this.buttons[3].getHeight()) / 2, 0);
            int rightX = x + width - this.buttons[0].getWidth();
            int rightY = y + height - this.buttons[0].getHeight();
            g.drawImage(this.buttons[0], rightX, rightY, 0);
            g.drawImage(this.buttons[1], rightX + (this.buttons[0].getWidth() - this.buttons[1].getWidth()) / 2,
                    rightY + (this.buttons[0].getHeight() - this.buttons[1].getHeight()) / 2, 0);
        }
    }

    /**
     * Paints the loading screen: tiled background, a four-part spinner and the progress bar.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The two images are loaded lazily on the first loading frame and dropped at stage 4, so
        // they are not held during play; the next load reads them again.
        if (loadStage != 4 && this.loadBackground == null && this.loadSpinner == null) {
            this.loadBackground = Util.loadGameImage("UI_15.dat");
            this.loadSpinner = Util.loadGameImage("Load_0.dat");
        } else if (loadStage == 4) {
            this.loadBackground = null;
            this.loadSpinner = null;
        }
        if (this.loadBackground != null) {
            // The +2 on each axis covers the partial tiles at the right and bottom edges.
            for (int i = 0; i < screenWidth / this.loadBackground.getWidth() + 2; i++) {
                for (int k = 0; k < screenHeight / this.loadBackground.getHeight() + 2; k++) {
                    g.drawImage(this.loadBackground, i * this.loadBackground.getWidth(), k * this.loadBackground.getHeight(), 0);
                }
            }
        }
        if (this.loadSpinner != null) {
            // One image and three rotated copies meet at the screen center, forming a 2 by 2
            // block.
            int cx2 = screenWidth / 2;
            int cy2 = screenHeight / 2;
            g.drawImage(this.loadSpinner, cx2 - this.loadSpinner.getWidth(), cy2 - this.loadSpinner.getHeight(), 0);
            Util.drawRotated(this.loadSpinner, g, 2, cx2, cy2 - this.loadSpinner.getHeight());
            Util.drawRotated(this.loadSpinner, g, 1, cx2 - this.loadSpinner.getWidth(), cy2);
            Util.drawRotated(this.loadSpinner, g, 3, cx2, cy2);
        }
        int cx = screenWidth / 2;
        int y = screenHeight - 36;
        int w = screenWidth - 20;
        int h = 3;
        // Scales through 1000 to stay in integers: on a 240-pixel screen w is 220, and progress 25
        // gives 25 * 1000 / 50 = 500, then 500 * 220 / 1000 = 110, half the bar.
        int perc = progress * 1000 / maxProgress * w / 1000;
        g.setColor(0);
        g.fillRect(cx - w / 2, y, w, h);
        if (perc > 0) {
            g.setColor(16711680);
            g.fillRect(cx - w / 2, y, perc, h);
        }
        g.setColor(4342338);
        g.drawRect(cx - w / 2, y, w, h);
    }

    /**
     * Full game load: creates the camera, loads the hero and effect sprite sets, all UI images and
     * fresh progress arrays, initialises the enemy stats and the hero, then chains into loadLevel
     * for the first scene.
     */
    private void startNewGame() {
        // Cleared first, so any later switch into the game takes the scene-only path in enterGame.
        gameUnloaded = false;
        // Camera.setup runs right after construction, before any sprite is loaded.
        this.camera = new Camera(screenWidth, screenHeight, tileSize, true);
        tickProgress();
        Camera.setup(false);
        tickProgress();
        this.currentTask = "hero";
        Sprites.load(0, "hero", 0);
        tickProgress();
        this.currentTask = "hero2";
        Sprites.load(1, "hero2", 1);
        tickProgress();
        this.currentTask = "xue";
        Sprites.load(30, "xue", 2);
        tickProgress();
        this.currentTask = "feidao";
        Sprites.load(100, "feidao", 3);
        tickProgress();
        this.currentTask = "feifu";
        Sprites.load(101, "feifu", 4);
        tickProgress();
        this.currentTask = "huoyao";
        Sprites.load(102, "huoyao", 5);
        tickProgress();
        this.currentTask = "tulei";
        Sprites.load(103, "tulei", 6);
        tickProgress();
        this.currentTask = "kunmozhen";
        Sprites.load(104, "kunmozhen", 7);
        tickProgress();
        this.currentTask = "taohua";
        Sprites.load(105, "taohua", 8);
        tickProgress();
        this.currentTask = "yitianjian";
        Sprites.load(106, "yitianjian", 9);
        tickProgress();
        this.currentTask = "huifu";
        Sprites.load(114, "huifu", 10);
        tickProgress();
        this.currentTask = "bian";
        Sprites.load(119, "bian", 11);
        tickProgress();
        this.currentTask = "yan";
        Sprites.load(115, "yan", 12);
        tickProgress();
        this.currentTask = "GameUI";
        // Loads UI_0.dat to UI_58.dat. The drawing methods index this array directly, so the order
        // of these files is part of the layout; for example, 19 is the bobbing selection marker
        // and 54 to 58 are grade icons.
        this.uiImages = new Image[59];
        tickProgress();
        for (int i = 0; i < this.uiImages.length; i++) {
            this.uiImages[i] = Util.loadGameImage(new StringBuffer().append("UI_").append(i).append(".dat").toString());
        }
        tickProgress();
        this.currentTask = "GameMenuIcon";
        this.menuIcons = new Image[2];
        tickProgress();
        this.menuIcons[0] = Util.loadGameImage("GameMenuIcon_0.dat");
        tickProgress();
        this.menuIcons[1] = Util.loadGameImage("GameMenuIcon_1.dat");
        tickProgress();
        this.currentTask = "EnemyHP";
        // Ten damage-number rows of five shorts each; see hitNumbers.
        this.hitNumbers = new short[10][5];
        tickProgress();
        this.currentTask = "Shortcuts";
        // All four shortcut slots start empty.
        this.shortcuts = new byte[4];
        this.shortcuts[0] = -1;
        this.shortcuts[1] = -1;
        this.shortcuts[2] = -1;
        this.shortcuts[3] = -1;
        tickProgress();
        this.currentTask = "PlotState";
        this.plotState = new byte[40];
        tickProgress();
        this.completion = new byte[8];
        tickProgress();
        this.currentTask = "MaxWin";
        this.bestGrade = new byte[8];
        tickProgress();
        this.currentTask = "MaxLevel";
        // -1 means no grade yet; drawGradeIcon draws nothing for it.
        for (int i = 0; i < this.bestGrade.length; i++) {
            this.bestGrade[i] = -1;
        }
        tickProgress();
        this.currentTask = "MaxLevel";
        this.openLevel = new byte[8];
        tickProgress();
        this.currentTask = "OpenLevel";
        // Starts at 1, so chapter 0 stays 0 (open) and chapters 1 to 7 are locked.
        for (int i = 1; i < this.openLevel.length; i++) {
            this.openLevel[i] = -1;
        }
        tickProgress();
        this.currentTask = "MissionUID";
        // Scene ids per chapter, 55 in all, from 1..6 in chapter 0 up to 50..55 in chapter 7.
        // loadLevel overwrites visited ids with -1, so a new game must rebuild this table.
        this.missionUid = new byte[][]{{1, 2, 3, 4, 5, 6}, {7, 8, 9, 10, 11, 12, 13}, {14, 15, 16, 17, 18, 19, 20},
                {21, 22, 23, 24, 25, 26, 27, 28}, {29, 30, 31, 32, 33, 34}, {35, 36, 37, 38, 39, 40, 41},
                {42, 43, 44, 45, 46, 47, 48, 49}, {50, 51, 52, 53, 54, 55}};
        tickProgress();
        this.currentTask = "iNpc.Init";
        // A new game starts at chapter 0 with a score of 100, before the first scene loads.
        this.levelIndex = 0;
        this.missionScore = 100;
        this.mobs.allocateStats();
        tickProgress();
        this.currentTask = "iHero.Init";
        this.hero.initialize();
        tickProgress();
        this.currentTask = "InitGame";
        // mapId is still 0 here after a fresh construction or after unloadGame, so the first scene
        // is map 0.
        loadLevel();
        tickProgress();
    }

    /**
     * Reverse of startNewGame. resetLevelState runs first because it uses hitNumbers and the hero,
     * both of which are released further down.
     */
    private void unloadGame() {
        gameUnloaded = true;
        resetLevelState();
        tickProgress();
        this.sceneObjects.clear();
        tickProgress();
        this.mobs.clear();
        tickProgress();
        this.foregroundObjects.clear();
        tickProgress();
        this.projectiles.clear();
        tickProgress();
        this.heroAttacks.clear();
        tickProgress();
        this.hitEffects.clear();
        tickProgress();
        // Each array is emptied and then dropped, so its images and strings can be collected
        // before the menu loads.
        if (this.backgroundPaths != null) {
            for (int i = 0; i < this.backgroundPaths.length; i++) {
                if (this.backgroundPaths[i] != null) {
                    this.backgroundPaths[i] = null;
                }
            }
            this.backgroundPaths = null;
        }
        if (this.levelImages != null) {
            for (int i = 0; i < this.levelImages.length; i++) {
                if (this.levelImages[i] != null) {
                    this.levelImages[i] = null;
                }
            }
            this.levelImages = null;
        }
        if (this.uiImages != null) {
            for (int i = 0; i < this.uiImages.length; i++) {
                if (this.uiImages[i] != null) {
                    this.uiImages[i] = null;
                }
            }
            this.uiImages = null;
        }
        if (this.menuIcons != null) {
            for (int i = 0; i < this.menuIcons.length; i++) {
                if (this.menuIcons[i] != null) {
                    this.menuIcons[i] = null;
                }
            }
            this.menuIcons = null;
        }
        if (this.missionUid != null) {
            for (int i = 0; i < this.missionUid.length; i++) {
                if (this.missionUid[i] != null) {
                    this.missionUid[i] = null;
                }
            }
            this.missionUid = null;
        }
        if (this.hitNumbers != null) {
            for (int i = 0; i < this.hitNumbers.length; i++) {
                if (this.hitNumbers[i] != null) {
                    this.hitNumbers[i] = null;
                }
            }
            this.hitNumbers = null;
        }
        // Scene position and chapter go back to zero, so the next startNewGame begins at map 0,
        // door 0.
        this.layerOffsets = null;
        this.shortcuts = null;
        this.completion = null;
        this.bestGrade = null;
        this.openLevel = null;
        this.levelIndex = 0;
        this.mapId = 0;
        this.doorId = 0;
        this.missionIndex = 0;
        // Enemy stats and hero data are released after the pools are cleared, and the sprites last
        // of all.
        this.mobs.releaseStats();
        this.hero.release();
        Camera.clearAll(true);
        tickProgress();
        Sprites.clear(true);
        tickProgress();
    }

    /**
     * Loads one scene: background set and music by mapId, scene data and actors, hero placed at
     * the doorId portal, camera and region set up, chapter progress updated, then the scene's
     * script and a fade-in. mapId -1 instead ends the chapter and opens the mission screen.
     */
    private void loadLevel() {
        // The layer and all per-scene state are reset before anything new is loaded, so nothing
        // from the previous scene remains.
        this.spriteLayer.reset();
        tickProgress();
        this.currentTask = "iLayers";
        resetLevelState();
        tickProgress();
        tickProgress();
        this.currentTask = "ResetGameVariable";
        if (this.mapId != -1) {
            this.backgroundPaths = new String[3];
            // mapId ranges pick one of six background sets and a music file. For example, map 17
            // falls in 14..20 and gets the level2 layers with music4, while map 103 gets the same
            // layers with music2.
            if (this.mapId == 0 || (this.mapId >= 35 && this.mapId <= 41)) {
                this.backgroundPaths[0] = "level5back1.dat";
                this.backgroundPaths[1] = "level5back2.dat";
                this.backgroundPaths[2] = "level5back3.dat";
                Util.midiFileName = "music4.mid";
            } else if (this.mapId >= 1 && this.mapId <= 13) {
                this.backgroundPaths[0] = "level1back1.dat";
                this.backgroundPaths[1] = "level1back2.dat";
                this.backgroundPaths[2] = "level1back3.dat";
                Util.midiFileName = "music5.mid";
            } else if ((this.mapId >= 14 && this.mapId <= 20) || (this.mapId >= 100 && this.mapId <= 106)) {
                this.backgroundPaths[0] = "level2back1.dat";
                this.backgroundPaths[1] = "level2back2.dat";
                this.backgroundPaths[2] = "level2back3.dat";
                if (this.mapId >= 100) {
                    Util.midiFileName = "music2.mid";
                } else {
                    Util.midiFileName = "music4.mid";
                }
            } else if ((this.mapId >= 21 && this.mapId <= 22) || ((this.mapId >= 26 && this.mapId <= 28) || (this.mapId >= 42 && this.mapId <= 49))) {
                this.backgroundPaths[0] = "level3back1.dat";
                this.backgroundPaths[1] = "level3back2.dat";
                this.backgroundPaths[2] = "level3back3.dat";
                Util.midiFileName = "music3.mid";
            } else if ((this.mapId >= 23 && this.mapId <= 25) || (this.mapId >= 29 && this.mapId <= 34)) {
                this.backgroundPaths[0] = "level4back1.dat";
                this.backgroundPaths[1] = "level4back2.dat";
                this.backgroundPaths[2] = "level4back3.dat";
                Util.midiFileName = "music5.mid";
            } else if (this.mapId >= 50 && this.mapId <= 56) {
                this.backgroundPaths[0] = "level6back1.dat";
                this.backgroundPaths[1] = "level6back2.dat";
                this.backgroundPaths[2] = "level6back3.dat";
                Util.midiFileName = "music6.mid";
            }
            this.currentTask = "LoadData";
            tickProgress();
            System.out.println(new StringBuffer().append("MapID:").append(this.mapId).append(" DoorID:").append(this.doorId).toString());
            System.gc();
            this.currentTask = "LoadSceneByUID";
            tickProgress();
            // The scene must be loaded before spawnObjects and getPortal, which read its data.
            Camera.loadScene(this.mapId, 0);
            tickProgress();
            System.gc();
            this.currentTask = "LoadLevelSprite";
            tickProgress();
            Camera.spawnObjects(this.sceneObjects, this.mobs, this.foregroundObjects);
            tickProgress();
            // The portal record is read as {top row, left column, rows, columns, side}. The hero
            // is placed on its middle tile, and the side sets which way he faces and in which
            // direction regions advance.
            short[] portal = Camera.getPortal(this.doorId);
            this.currentTask = "GetPortalPostionByID";
            tickProgress();
            // Side 2 faces the hero one way and makes regions advance left. Side 3 faces him the
            // other way and advances right. Any other side keeps moveDirection 0 from
            // resetLevelState.
            switch (portal[4]) {
                case 2:
                    this.hero.setFacing(0, true);
                    this.moveDirection = 1;
                    break;
                case 3:
                    this.hero.setFacing(0, false);
                    this.moveDirection = 0;
                    break;
                default:
                    break;
            }
            // Rounds half the span up: a portal at row 10, column 4, three rows tall and two
            // columns wide gives tx = 4 + 3 / 2 = 5 and ty = 10 + 4 / 2 = 12, so the hero stands
            // at (80, 192).
            int tx = portal[1] + (portal[3] + 1) / 2;
            int ty = portal[0] + (portal[2] + 1) / 2;
            this.hero.setPosition(0, tx * tileSize, ty * tileSize);
            // Places the camera before the region search so the first frame already shows the
            // hero. updateScroll then keeps him near the center.
            centerCamera(tx, ty, tileSize);
            // Find the 320-pixel region that contains the hero.
            int region = 0;
            // Both edges are inclusive, so x = 320 matches region 0 before region 1. For x = 700,
            // regions 0 and 1 fail and region 2 sets scrollTarget to 640. Past 100 regions nothing
            // is set, and the values from resetLevelState remain.
            while (region < 100) {
                if (this.hero.getX(0) < region * 320 || this.hero.getX(0) > region * 320 + 320) {
                    region++;
                    continue;
                }
                this.regionIndex = (byte) region;
                this.scrollTarget = this.regionIndex * 320;
                this.regionMoving = false;
                this.moveCountdown = 10;
                break;
            }
            // layerOffsets starts at zero for a new scene, so the backgrounds always start
            // aligned.
            this.levelImages = new Image[3];
            this.layerOffsets = new int[3];
            this.levelImages[0] = Util.loadGameImage(this.backgroundPaths[0]);
            tickProgress();
            this.currentTask = "LoadImage";
            this.levelImages[1] = Util.loadGameImage(this.backgroundPaths[1]);
            tickProgress();
            this.currentTask = "LoadImage";
            this.levelImages[2] = Util.loadGameImage(this.backgroundPaths[2]);
            tickProgress();
            this.currentTask = "LoadImage";
            // Keeps the index of the narrower image at each comparison; see widestLayer.
            this.widestLayer = this.levelImages[0].getWidth() < this.levelImages[1].getWidth() ? 0 : 1;
            this.widestLayer = this.levelImages[this.widestLayer].getWidth() < this.levelImages[2].getWidth() ? this.widestLayer : 2;
            this.mobs.initAll();
            // Marks this scene visited in the chapter row and counts visited entries. An id equal
            // to mapId becomes -1 and is counted, and earlier -1 entries are counted too. Hub maps
            // 100 and up never match, so they leave progress unchanged.
            int passed = 0;
            for (int j = 0; j < this.missionUid[this.levelIndex].length; j++) {
                if (this.missionUid[this.levelIndex][j] == this.mapId) {
                    this.missionUid[this.levelIndex][j] = -1;
                    passed++;
                } else if (this.missionUid[this.levelIndex][j] == -1) {
                    passed++;
                }
            }
            System.out.println(new StringBuffer().append("\u5f53\u524d\u901a\u8fc7\u573a\u666f:").append(passed)
                    .append(" \u672c\u5173\u5168\u90e8\u573a\u666f:").append(this.missionUid[this.levelIndex].length).toString());
            // For example, chapter 0 has six ids; after the third distinct scene passed is 3, and
            // Util.proportion(3, 6, 100) gives the stored percentage.
            this.completion[this.levelIndex] = (byte) Util.proportion(passed, this.missionUid[this.levelIndex].length, 100);
            this.gameState = 0;
            // The scene script starts before the fade, so it can take over from the first visible
            // frame.
            triggerPlot();
            fadeIn();
        } else {
            // Ends the chapter: saves the hero, refills hp, sets the chapter music and resets the
            // run counters before showing the mission screen (gameState 5).
            this.hero.save(false);
            this.hero.hp = this.hero.maxHp;
            Util.midiFileName = "music2.mid";
            this.maxCombo = 0;
            this.hitsTaken = 0;
            this.killCount = 0;
            this.gameState = 5;
        }
        System.out.println(new StringBuffer().append("GameState:").append(this.gameState).toString());
    }

    /**
     * Empties every actor pool with a progress tick after each. Used between scenes, when sprites
     * and UI images stay loaded.
     */
    private void clearActors() {
        this.sceneObjects.clear();
        tickProgress();
        this.mobs.clear();
        tickProgress();
        this.foregroundObjects.clear();
        tickProgress();
        this.projectiles.clear();
        tickProgress();
        this.heroAttacks.clear();
        tickProgress();
        this.hitEffects.clear();
        tickProgress();
    }

    /**
     * Clears everything tied to one scene: script engine and scene, hero, background references,
     * damage numbers and every HUD and menu cursor. hitNumbers is walked without a null check, so
     * this only works between startNewGame and the point in unloadGame where hitNumbers is
     * dropped.
     */
    private void resetLevelState() {
        this.dialogue.engine.reset();
        this.dialogue.reset();
        this.hero.reset();
        if (this.backgroundPaths != null) {
            for (int i = 0; i < this.backgroundPaths.length; i++) {
                if (this.backgroundPaths[i] != null) {
                    this.backgroundPaths[i] = null;
                }
            }
            this.backgroundPaths = null;
        }
        if (this.levelImages != null) {
            for (int i = 0; i < this.levelImages.length; i++) {
                if (this.levelImages[i] != null) {
                    this.levelImages[i] = null;
                }
            }
            this.levelImages = null;
        }
        // Zeroing all five fields of each row frees it, because drawHitNumbers skips rows whose
        // value is 0.
        for (int i = 0; i < this.hitNumbers.length; i++) {
            for (int j = 0; j < this.hitNumbers[i].length; j++) {
                this.hitNumbers[i][j] = 0;
            }
        }
        this.shakeActive = false;
        this.shakeIndex = 0;
        this.shakeCount = 0;
        this.shakeLimit = 0;
        this.flashActive = false;
        this.flashStep = 0;
        this.flashTimer = 0;
        this.flashDuration = 0;
        this.flashMode = 0;
        this.tabIndex = 0;
        this.tabCount = 0;
        this.bagSlot = 0;
        this.bagMode = 0;
        this.nextHitNumber = 0;
        this.focusedTarget = -1;
        this.targetHpWidth = 0;
        this.lastTargetHp = 0;
        this.targetInfoTimer = 0;
        this.hpBarWidth = 0;
        this.lastHeroHp = 0;
        this.spBarWidth = 0;
        this.lastSpValue = 0;
        this.comboCount = 0;
        this.comboDigits = 0;
        this.lastCombo = 0;
        this.comboTimer = 0;
        this.subMenu = 0;
        this.regionIndex = 0;
        this.regionEnemyCount = 0;
        this.scrollTarget = 0;
        this.regionCleared = false;
        this.regionMoving = false;
        this.moveDirection = 0;
        this.moveCountdown = 0;
        this.shortcutCursor = 0;
        this.skillIndex = 0;
        this.scrollTop = 0;
        this.itemTotal = 0;
        this.visibleRows = 0;
        this.pageSize = 0;
        this.spendingSouls = false;
        this.panelState = 0;
        this.missionIcon = null;
        this.missionTitleImage = null;
        this.missionIconId = -1;
        this.missionPanelState = 0;
        this.focusedEnemy = -1;
        this.focusedEnemyType = -1;
        this.nameImage = null;
        this.deadImage = null;
        this.deadTimer = 0;
        this.helpRow = 0;
        this.helpPanelState = 0;
        this.pauseMenuPage = 0;
        this.pauseMenuRow = 0;
        this.tipScroll = 0;
        this.tipKind = 0;
        this.pickedItem = 0;
        this.shortcutSlot = 0;
        this.tipVisible = false;
    }

    /**
     * Draws one game frame. applyShake translates the Graphics before any branch draws, so the
     * whole frame jitters. drawFadeIn runs last over every sub-state, and tick advances once per
     * frame.
     */
    private void drawWorld(Graphics g) {
        applyShake(g);
        switch (this.gameState) {
            case 0:
                drawScene(g);
                this.dialogue.paintScene(g);
                break;
            case 1:
                drawBagScene(g);
                this.dialogue.paintScene(g);
                break;
            case 2:
                drawPauseMenu(g);
                break;
            // State 3 draws the same scene as play, but drawScene only updates the script engine
            // in state 0, while keys go to the script in handleWorldInput.
            case 3:
                drawScene(g);
                this.dialogue.paintScene(g);
                break;
            // During a fade-out only the script scene is drawn under the growing squares.
            // drawFadeOut ends it with a switchState.
            case 4:
                this.dialogue.paintScene(g);
                drawFadeOut(g);
                break;
            case 5:
                drawMissionScreen(g);
                break;
            case 6:
                drawDead(g);
                break;
            default:
                break;
        }
        drawFadeIn(g);
        this.tick++;
    }

    /**
     * Routes a pressed key by gameState. In play the hero sees the key first, so pressing a soft
     * key also reaches onKeyPressed before the tab screen (-7) or the pause menu (-6) opens. The
     * fade state 4 takes no keys.
     */
    private void handleWorldInput(int action) {
        // Every game key is dropped while the script has locked input.
        if (this.dialogue.inputLocked) {
            return;
        }
        switch (this.gameState) {
            case 0:
                this.hero.onKeyPressed(action);
                if (action == -7) {
                    this.gameState = 1;
                    break;
                }
                if (action == -6) {
                    this.gameState = 2;
                }
                break;
            case 1:
                handleSubMenuInput(action);
                break;
            case 2:
                handlePauseMenuInput(action);
                break;
            case 3:
                this.dialogue.onKeyPressed(action);
                break;
            case 5:
                handleMissionScreenInput(action);
                break;
            case 6:
                handleReviveInput(action);
                break;
            default:
                break;
        }
    }

    /**
     * Only play, the tab screens and the mission screen need release events.
     */
    private void handleWorldRelease(int action) {
        if (this.dialogue.inputLocked) {
            return;
        }
        switch (this.gameState) {
            case 0:
                this.hero.onKeyReleased(action);
                break;
            case 1:
                handleSubRelease(action);
                break;
            case 5:
                handleMissionScreenRelease(action);
                break;
            default:
                break;
        }
    }

    /**
     * Pause menu in four pages: 0 is the entry list, 1 the music toggle, 2 help, and 3 the
     * confirmation for returning to the menu.
     */
    private void drawPauseMenu(Graphics g) {
        drawFrame(g, 0, 0, screenWidth, screenHeight);
        drawPanelFrame(g, 10, 20, screenWidth - 20, screenHeight - 40);
        drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
        drawFrameButtons(g, 0, 0, screenWidth, screenHeight);
        switch (this.pauseMenuPage) {
            case 0: {
                // Seven entries whose order must match the pauseMenuRow cases in
                // handlePauseMenuInput: rows 0 to 2 open purchase items 1 to 3, row 3 resumes, and
                // rows 4 to 6 open pages 1 to 3.
                String[] items = {"4\u500d\u7ecf\u9a8c", "\u65e0\u9650\u7075\u529b", "\u9053\u5177\u793c\u5305",
                        "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u9009\u9879", "\u6e38\u620f\u5e2e\u52a9",
                        "\u8fd4\u56de\u83dc\u5355"};
                // Rows are 30 pixels apart with 25-pixel boxes, centered vertically: on a
                // 320-pixel-high screen the seven rows take 210 pixels and start at y = 55.
                int w2 = 100;
                int h = 30;
                int selx = (screenWidth - w2) / 2;
                int sely = (screenHeight - h * items.length) / 2;
                for (int i = 0; i < items.length; i++) {
                    drawPanelFrame(g, selx, sely + i * h, w2, h - 5);
                    g.setColor(16777215);
                    g.drawString(items[i], screenWidth / 2, sely + i * h + 2, 17);
                    // The marker sits left of the selected box and moves by one pixel on alternate
                    // frames.
                    if (i == this.pauseMenuRow) {
                        g.drawImage(this.uiImages[19], selx - this.uiImages[19].getWidth() + this.tick % 2, sely + i * h + 5, 0);
                    }
                }
                items = null;
                break;
            }
            case 1:
                // Shows one of two strings depending on Util.musicOn, which page 1 input toggles.
                if (Util.musicOn) {
                    TextRenderer.drawString(g, "\u97f3\u4e50\uff1a\u5f00", screenWidth / 2, screenHeight / 2, 16777215, 0, 17);
                    break;
                }
                TextRenderer.drawString(g, "\u97f3\u4e50\uff1a\u5173", screenWidth / 2, screenHeight / 2, 16777215, 0, 17);
                break;
            case 2:
                // Help drawing and its keys are delegated to MenuScreen's static helpers, with
                // this screen passed in.
                MenuScreen.drawHelp(g, this, 10, 20, screenWidth - 20, screenHeight - 40);
                break;
            case 3:
                TextRenderer.drawString(g, "\u8fd4\u56de\u83dc\u5355\uff1f", screenWidth / 2, screenHeight / 2, 16777215, 0, 17);
                break;
            default:
                break;
        }
    }

    /**
     * Page 0 uses the direction codes from Util.keyToDirection; pages 1 and 3 test raw codes, so a
     * confirm there is FIRE (8), -6 or '5' (53), and -7 goes back to page 0.
     */
    private void handlePauseMenuInput(int key) {
        int action = Util.keyToDirection(key);
        switch (this.pauseMenuPage) {
            case 0:
                if (action == 0) {
                    // Wraps within the seven rows: moving up from 0 gives 6, and moving down from
                    // 6 gives 0.
                    this.pauseMenuRow = --this.pauseMenuRow < 0 ? (byte) 6 : this.pauseMenuRow;
                    break;
                }
                if (action == 1) {
                    this.pauseMenuRow = ++this.pauseMenuRow > 6 ? (byte) 0 : this.pauseMenuRow;
                    break;
                }
                // Purchase rows switch state to STATE_OVERLAY while gameState stays 2, so closing
                // the overlay returns to this menu.
                if (action == 4) {
                    switch (this.pauseMenuRow) {
                        case 0:
                            openOverlay(0, 1);
                            break;
                        case 1:
                            openOverlay(0, 2);
                            break;
                        case 2:
                            openOverlay(0, 3);
                            break;
                        case 3:
                            this.gameState = 0;
                            break;
                        case 4:
                            this.pauseMenuPage = 1;
                            break;
                        case 5:
                            this.pauseMenuPage = 2;
                            break;
                        case 6:
                            this.pauseMenuPage = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Code 5 from the list resumes play, like the resume row.
                if (action == 5) {
                    this.gameState = 0;
                }
                break;
            case 1:
                // Any code other than a confirm or -7 is ignored on this page.
                if (key != 8 && key != -6 && key != 53) {
                    if (key == -7) {
                        this.pauseMenuPage = 0;
                    }
                    break;
                }
                Util.musicOn = !Util.musicOn;
                break;
            case 2:
                MenuScreen.handleHelpKey(key, this);
                break;
            case 3:
                if (key != 8 && key != -6 && key != 53) {
                    if (key == -7) {
                        this.pauseMenuPage = 0;
                    }
                    break;
                }
                // Returning to the menu goes through the loading state. leaveGame then sees
                // nextState STATE_MENU and unloads the whole game.
                switchState(STATE_MENU);
                break;
            default:
                break;
        }
    }

    /**
     * Death screen in phases driven by deadTimer, which counts painted frames: nothing on frame 0,
     * the death image for frames 1 to 50 (about 2.75 s at 55 ms), and the revive prompt after
     * that.
     */
    private void drawDead(Graphics g) {
        // The prompt text depends on whether any revives remain; when they do, the second line
        // shows the count left.
        if (this.deadTimer > 50) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawFrame(g, 0, 0, screenWidth, screenHeight);
            drawPanelFrame(g, 10, 20, screenWidth - 20, screenHeight - 40);
            drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
            drawFrameButtons(g, 0, 0, screenWidth, screenHeight);
            if (this.reviveItems[0] == 0) {
                TextRenderer.drawString(g, "\u8d2d\u4e70\u539f\u5730\u590d\u6d3b\uff1f", screenWidth / 2, screenHeight / 2, 16777215, 0, 17);
            } else {
                TextRenderer.drawString(g, "\u4f7f\u7528\u539f\u5730\u590d\u6d3b\uff1f", screenWidth / 2, screenHeight / 2 - 25, 16777215, 0, 17);
                TextRenderer.drawString(g, new StringBuffer().append("\uff08\u5269\u4f59").append(this.reviveItems[0]).append("\u6b21\uff09").toString(), screenWidth / 2, screenHeight / 2, 16777215, 0, 17);
            }
        } else if (this.deadTimer > 0) {
            // The image is loaded on the first phase frame and drawn from the next one. Anchor 3
            // is HCENTER | VCENTER, so it is centered on the screen.
            if (this.deadImage == null) {
                this.deadImage = Util.loadGameImage("Dead_0.dat");
            } else {
                g.drawImage(this.deadImage, screenWidth / 2, screenHeight / 2, 3);
            }
        }
        this.deadTimer++;
    }

    /**
     * Keys are ignored until the prompt is shown. -6 uses a revive, or opens the purchase overlay
     * for item 0 when none remain. -7 gives up and goes to the mission screen.
     */
    private void handleReviveInput(int key) {
        if (this.deadTimer > 50) {
            if (key == -6) {
                // A revive is spent and saved at once, then the hero gets full hp, power and level
                // and returns to play with a shake and a 30-frame flash.
                if (this.reviveItems[0] > 0) {
                    this.reviveItems[0]--;
                    RecordStore2.write(this.reviveItems, (byte) 2);
                    this.hero.hp = this.hero.maxHp;
                    this.hero.power = this.hero.powerMax;
                    this.hero.level = this.hero.maxLevel;
                    this.gameState = 0;
                    this.hero.setAnimation(0, 17, 0);
                    startShake(1);
                    this.hero.effectActive = true;
                    startFlash((byte) 1, 30);
                    this.hero.lastDirection = 0;
                    this.hero.dead = false;
                    this.deadTimer = 0;
                } else {
                    // Opens the description of purchase item 0. After a purchase, applyReward sets
                    // the revive count to 5, and the next -6 here can use one.
                    openOverlay(0, 0);
                }
            } else if (key == -7) {
                // mapId -1 makes loadLevel take its chapter-end branch. Because nextState is
                // STATE_GAME, leaveGame only clears the actors.
                this.mapId = -1;
                switchState(STATE_GAME);
            }
        }
    }

    // Parallax background: three stacked layers scrolled by scrollSpeed.
    private void drawBackground(Graphics g) {
        // All three layers take the same scrollSpeed, wrap within one image width, and are drawn
        // stacked vertically below the camera's y.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // At either horizontal end of the map the camera cannot move, so the layers are held still
        // even if updateScroll asked for a scroll.
        if (Camera.getX() == 0 || Camera.getX() + screenWidth == Camera.getWidth()) {
            this.scrollSpeed = 0;
        }
        this.layerOffsets[0] += this.scrollSpeed;
        this.layerOffsets[1] += this.scrollSpeed;
        this.layerOffsets[2] += this.scrollSpeed;
        // Moving right, each offset stays in [-width, 0): reaching 0 jumps back to -width. Moving
        // left, an offset at or below -width returns to 0; with width 100 and speed -8 the offset
        // goes 0, -8, ..., -96, -104, and then 0.
        if (this.scrollSpeed > 0) {
            if (this.layerOffsets[0] >= 0) {
                this.layerOffsets[0] = -this.levelImages[0].getWidth();
            }
            if (this.layerOffsets[1] >= 0) {
                this.layerOffsets[1] = -this.levelImages[1].getWidth();
            }
            if (this.layerOffsets[2] >= 0) {
                this.layerOffsets[2] = -this.levelImages[2].getWidth();
            }
        } else if (this.scrollSpeed < 0) {
            if (this.layerOffsets[0] <= -this.levelImages[0].getWidth()) {
                this.layerOffsets[0] = 0;
            }
            if (this.layerOffsets[1] <= -this.levelImages[1].getWidth()) {
                this.layerOffsets[1] = 0;
            }
            if (this.layerOffsets[2] <= -this.levelImages[2].getWidth()) {
                this.layerOffsets[2] = 0;
            }
        }
        // Draws from the right-most copy down to 0. One more copy than fits the narrowest layer
        // keeps every layer covering the screen after its offset.
        for (int i = screenWidth / this.levelImages[this.widestLayer].getWidth() + 1; i >= 0; i--) {
            g.drawImage(this.levelImages[0], i * this.levelImages[0].getWidth() + this.layerOffsets[0], -Camera.getY(), 0);
            g.drawImage(this.levelImages[1], i * this.levelImages[1].getWidth() + this.layerOffsets[1], -Camera.getY() + this.levelImages[0].getHeight(), 0);
            g.drawImage(this.levelImages[2], i * this.levelImages[2].getWidth() + this.layerOffsets[2], -Camera.getY() + this.levelImages[0].getHeight() + this.levelImages[1].getHeight(), 0);
        }
    }

    /**
     * Copies the hero's screen-relative position and speed into the fields read by updateScroll.
     * Only layer 0 (the hero) is handled, and any other value leaves the fields unchanged.
     */
    private void trackSprite(byte layer, int spriteId) {
        if (layer == 0) {
            this.heroX = this.hero.getX(spriteId) - Camera.getX();
            this.heroY = this.hero.getY(spriteId) - Camera.getY();
            // A 1 by 1 size treats the hero as a point, so the follow tests below compare his
            // origin with the targets.
            this.heroWidth = 1;
            this.heroHeight = 1;
            // Uses the hero's absolute speed as the step, so the camera keeps pace while he moves,
            // and defaultScrollStep (8) when he stands still so the camera still recentres.
            this.scrollStepX = Util.abs(this.hero.getDirX(spriteId)) == 0 ? this.defaultScrollStep : (byte) Util.abs(this.hero.getDirX(spriteId));
            this.scrollStepY = Util.abs(this.hero.getDirY(spriteId)) == 0 ? this.defaultScrollStep : (byte) Util.abs(this.hero.getDirY(spriteId));
        }
    }

    // Moves on to the next 320-pixel region once the current one is done.
    private void updateRegion(int scrolled) {
        // Only runs while no script is running and the scene is not yet cleared. moveCountdown
        // gives 10 frames of delay after each region change before the next move is considered.
        if (!ScriptScene.isRunScript && !this.regionCleared) {
            this.moveCountdown--;
            // Enemies in view are counted into regionEnemyCount by other code during a frame; the
            // else branch below zeroes it, so only a frame with no enemies counted can advance.
            if (this.regionEnemyCount == 0 && !this.regionMoving && this.moveCountdown == 0) {
                System.out.println(new StringBuffer().append("RegionalCount:").append(this.regionEnemyCount).append(" Regional:").append(this.regionMoving)
                        .append(" NowRegional:").append(this.regionIndex).append(" RegionalMove:").append(this.moveDirection).toString());
                // Moving right when this region's right edge reaches the map width, or moving left
                // from region 0, means the scene is done. regionCleared then shows the exit arrows
                // and stops further region work.
                if (this.moveDirection == 0 && this.regionIndex * 320 + 320 >= Camera.getWidth()) {
                    System.out.println("\u573a\u666f\u7ed3\u675f");
                    this.regionCleared = true;
                    return;
                }
                if (this.moveDirection == 1 && this.regionIndex <= 0) {
                    System.out.println("\u573a\u666f\u7ed3\u675f");
                    this.regionCleared = true;
                    return;
                }
                this.regionMoving = true;
            }
            // The step happens in the same call that set regionMoving, and it freezes the hero for
            // 10 frames while the camera catches up.
            if (this.regionEnemyCount == 0 && this.regionMoving) {
                if (this.moveDirection == 0) {
                    this.regionIndex++;
                } else {
                    this.regionIndex--;
                }
                this.hero.frozenTimer = 10;
                this.scrollTarget = this.regionIndex * 320;
                this.regionMoving = false;
                this.moveCountdown = 10;
            } else {
                this.regionEnemyCount = 0;
            }
            // Stops the camera at the current region's edges: moving left it may not pass
            // scrollTarget, and moving right its right edge may not pass scrollTarget + 320. For
            // region 1 that is 320 to 640.
            if (scrolled < 0 && Camera.getX() < this.scrollTarget) {
                Camera.scrollX(0);
                this.scrollSpeed = 0;
            } else if (scrolled > 0 && Camera.getX() + screenWidth > this.scrollTarget + 320) {
                Camera.scrollX(0);
                this.scrollSpeed = 0;
            }
        }
    }

    /**
     * Keeps the hero horizontally centered and about 40 pixels above the bottom by moving the
     * camera a limited step per frame. It is skipped while the script moves or holds the camera.
     */
    private void updateScroll() {
        // Region limits are applied after the step is chosen, and Camera.update comes last, so the
        // clamps in updateRegion override the scroll for this frame.
        if (!this.dialogue.cameraMoving && !this.dialogue.cameraHeld) {
            trackSprite((byte) 0, 0);
            // Steps are capped at tileSize - 2 (14) so a fast hero cannot make the camera jump a
            // full tile in one frame.
            this.scrollStepX = this.scrollStepX >= tileSize ? (byte) (tileSize - 2) : this.scrollStepX;
            this.scrollStepY = this.scrollStepY >= tileSize ? (byte) (tileSize - 2) : this.scrollStepY;
            int centerX = screenWidth / 2;
            int bottomY = screenHeight - 40;
            int marginX = 1;
            int marginY = 1;
            int dx = 0;
            // Past center + 1 by more than one step, the camera scrolls a full step; otherwise it
            // scrolls the exact remainder. On a 240-pixel screen with step 8, a hero at x 150
            // gives 8, and one at 125 gives 4. scrollSpeed gets the opposite sign for the
            // backgrounds.
            if (this.heroX + this.heroWidth > centerX + marginX && Util.abs(this.heroX + this.heroWidth - (centerX + marginX)) > this.scrollStepX) {
                Camera.scrollX(this.scrollStepX);
                dx = this.scrollStepX;
                this.scrollSpeed = (byte) -this.scrollStepX;
            } else if (this.heroX + this.heroWidth > centerX + marginX && Util.abs(this.heroX + this.heroWidth - (centerX + marginX)) <= this.scrollStepX) {
                Camera.scrollX(Util.abs(this.heroX + this.heroWidth - (centerX + marginX)));
                dx = Util.abs(this.heroX + this.heroWidth - (centerX + marginX));
                this.scrollSpeed = (byte) -Util.abs(this.heroX + this.heroWidth - (centerX + marginX));
            } else if (this.heroX < centerX && Util.abs(this.heroX - centerX) > this.scrollStepX) {
                Camera.scrollX(-this.scrollStepX);
                dx = -this.scrollStepX;
                this.scrollSpeed = this.scrollStepX;
            } else if (this.heroX < centerX && Util.abs(this.heroX - centerX) <= this.scrollStepX) {
                Camera.scrollX(-Util.abs(this.heroX - centerX));
                dx = -Util.abs(this.heroX - centerX);
                this.scrollSpeed = (byte) Util.abs(this.heroX - centerX);
            } else {
                Camera.scrollX(0);
                this.scrollSpeed = 0;
            }
            // The vertical target is screenHeight - 40 with the same full-step or remainder rule.
            // It does not touch scrollSpeed, so the backgrounds only scroll horizontally.
            if (this.heroY + this.heroHeight > bottomY + marginY && Util.abs(this.heroY + this.heroHeight - (bottomY + marginY)) > this.scrollStepY) {
                Camera.scrollY(this.scrollStepY);
            } else if (this.heroY + this.heroHeight > bottomY + marginY && Util.abs(this.heroY + this.heroHeight - (bottomY + marginY)) <= this.scrollStepY) {
                Camera.scrollY(Util.abs(this.heroY + this.heroHeight - (bottomY + marginY)));
            } else if (this.heroY < bottomY && Util.abs(this.heroY - bottomY) > this.scrollStepY) {
                Camera.scrollY(-this.scrollStepY);
            } else if (this.heroY < bottomY && Util.abs(this.heroY - bottomY) <= this.scrollStepY) {
                Camera.scrollY(-Util.abs(this.heroY - bottomY));
            } else {
                Camera.scrollY(0);
            }
            updateRegion(dx);
            Camera.update();
        }
    }

    /**
     * Places the camera so the given tile is near the middle of the screen, clamped to the map.
     * The right and bottom clamps keep a two-tile margin from the map edge.
     */
    public void centerCamera(int gridX, int gridY, int tileSize) {
        byte rangeX = (byte) (screenWidth / tileSize);
        byte rangeY = (byte) (screenHeight / tileSize);
        // On a 240 by 320 screen with 16-pixel tiles, rangeX is 15, so gridX 5 gives -2 and is
        // clamped to 0.
        int startX = gridX - (rangeX >> 1);
        int startY = gridY - (rangeY >> 1);
        if (startX <= 0) {
            startX = 0;
        } else if (startX + rangeX >= Camera.getWidth() / tileSize - 2) {
            startX = Camera.getWidth() / tileSize - 2 - rangeX;
        }
        if (startY <= 0) {
            startY = 0;
        } else if (startY + rangeY >= Camera.getHeight() / tileSize - 2) {
            startY = Camera.getHeight() / tileSize - 2 - rangeY;
        }
        Camera.setPosition(startX * tileSize, startY * tileSize);
    }

    /**
     * Applies one offset per frame from an eight-step pattern. Every full pass through the pattern
     * counts once, and the shake ends after shakeLimit + 1 passes; startShake(1) therefore lasts
     * 16 frames.
     */
    public void applyShake(Graphics g) {
        if (this.shakeActive) {
            // The amplitude is 2 to 3 pixels in the first half of the pattern and 1 pixel in the
            // second.
            int[][] offsets = {{-2, 0}, {0, -3}, {2, 0}, {0, 3}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}};
            g.translate(0 + offsets[this.shakeIndex][0], 0 + offsets[this.shakeIndex][1]);
            this.shakeIndex++;
            if (this.shakeIndex > offsets.length - 1) {
                this.shakeCount++;
                this.shakeIndex = 0;
                if (this.shakeCount > this.shakeLimit) {
                    this.shakeCount = 0;
                    this.shakeActive = false;
                }
            }
        }
    }

    /**
     * A shake already in progress is not restarted or lengthened.
     */
    public void startShake(int limit) {
        if (!this.shakeActive) {
            this.shakeActive = true;
            this.shakeIndex = 0;
            this.shakeLimit = (byte) limit;
            this.shakeCount = 0;
        }
    }

    /**
     * Mode 0 pre-increments the step, so it fills with colours 1 and 2 and then, on the frame it
     * ends, colour 0: three frames in all. Mode 1 fills with colour 2 while flashTimer climbs, and
     * flashDuration 30 gives 30 filled frames before the 31st returns without drawing.
     */
    private void drawFlash(Graphics g) {
        if (this.flashActive) {
            int[] colors = {16711680, 16777215, 0};
            // The colour table is rebuilt on each call; only flashStep carries over between
            // frames.
            if (this.flashMode == 0) {
                this.flashStep++;
                if (this.flashStep > colors.length - 1) {
                    this.flashStep = 0;
                    this.flashActive = false;
                }
            } else if (this.flashMode == 1) {
                this.flashStep = 2;
                this.flashTimer++;
                if (this.flashTimer > this.flashDuration) {
                    this.flashStep = 0;
                    this.flashTimer = 0;
                    this.flashActive = false;
                    return;
                }
            }
            // drawScene calls this after the background and scene objects but before the sprite
            // layer, so the fill hides the background while the sprites stay visible.
            g.setColor(colors[this.flashStep]);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Ignored while a flash is running, so an earlier flash always finishes first.
     */
    public void startFlash(byte style, int duration) {
        if (!this.flashActive) {
            this.flashActive = true;
            this.flashStep = 0;
            this.flashTimer = 0;
            this.flashMode = style;
            this.flashDuration = duration;
        }
    }

    /**
     * Draws the portrait frame from four rotations of one corner image, the portrait for the
     * hero's type, the coin animation and gold total, and the region arrows.
     */
    private void drawTopPanel(Graphics g, int ox, int oy) {
        Util.drawRotated(this.uiImages[0], g, 0, ox + 0, oy + 0);
        Util.drawRotated(this.uiImages[0], g, 1, ox + 0, oy + this.uiImages[0].getHeight());
        Util.drawRotated(this.uiImages[0], g, 2, ox + this.uiImages[0].getWidth(), oy + 0);
        Util.drawRotated(this.uiImages[0], g, 3, ox + this.uiImages[0].getWidth(), oy + this.uiImages[0].getHeight());
        // Portrait index 48 + type, so hero types select consecutive images from 48.
        g.drawImage(this.uiImages[48 + this.hero.getType(0)], ox + 0, oy + 0, 0);
        g.drawImage(this.uiImages[1], ox + 29, oy - 1, 0);
        // A 11 by 11 clip shows one frame of a four-frame strip. At tick % 4 == 2 the strip is
        // shifted 22 pixels left, showing its third frame.
        g.setClip(ox + screenWidth - 12, oy, 11, 11);
        g.drawImage(this.uiImages[53], ox + screenWidth - 12 - this.tick % 4 * 11, oy, 0);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.gold, ox + screenWidth - 12 - 42, oy, 7, 11, 6, false);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Arrows are hidden while a script runs.
        if (ScriptScene.isRunScript) {
            return;
        }
        // After a region advance the hero is outside the new region; the arrow points the way on 7
        // frames out of 8 until he crosses into it. Moving right that is x < scrollTarget, and
        // moving left it is x > scrollTarget + 320.
        if (this.moveDirection == 0) {
            if (this.hero.getX(0) < this.scrollTarget && !this.regionCleared && this.tick % 8 != 0) {
                g.drawImage(this.uiImages[26], screenWidth - this.uiImages[26].getWidth() - 5, 90, 0);
            }
        } else if (this.hero.getX(0) > this.scrollTarget + 320 && !this.regionCleared && this.tick % 8 != 0) {
            g.setClip(5, 90, 42, 25);
            Util.drawRotated(this.uiImages[26], g, 2, 5, 90);
            g.setClip(47, 90, 48, 25);
            g.drawImage(this.uiImages[26], 47, 90, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the hp and power bars, each three one-pixel lines up to 111 pixels long. Widths are
     * recomputed only when the value changes; a value of up to 111 survives the byte cast.
     */
    private void drawHeroStats(Graphics g, int ox, int oy) {
        g.drawImage(this.uiImages[2], ox + 41, oy + 11, 0);
        g.drawImage(this.uiImages[2], ox + 41, oy + 24, 0);
        g.drawImage(this.uiImages[50], ox + 51, oy + 11, 0);
        // The cached values start at 0, so a hero at 0 hp on the first frame keeps the width of 0
        // that resetLevelState set.
        if (this.lastHeroHp != this.hero.hp) {
            this.lastHeroHp = this.hero.hp;
            this.hpBarWidth = (short) (byte) Util.proportion(this.hero.hp, this.hero.maxHp, 111);
        }
        if (this.hpBarWidth > 0) {
            g.setColor(16118688);
            g.drawLine(ox + 79, oy + 16, ox + 79 + this.hpBarWidth, oy + 16);
            g.setColor(13289535);
            g.drawLine(ox + 79, oy + 17, ox + 79 + this.hpBarWidth, oy + 17);
            g.setColor(10260258);
            g.drawLine(ox + 79, oy + 18, ox + 79 + this.hpBarWidth, oy + 18);
        }
        if (this.lastSpValue != this.hero.power) {
            this.lastSpValue = this.hero.power;
            this.spBarWidth = (short) (byte) Util.proportion(this.hero.power, this.hero.powerMax, 111);
        }
        if (this.spBarWidth > 0) {
            g.setColor(5694203);
            g.drawLine(ox + 79, oy + 29, ox + 79 + this.spBarWidth, oy + 29);
            g.setColor(5599157);
            g.drawLine(ox + 79, oy + 30, ox + 79 + this.spBarWidth, oy + 30);
            g.setColor(3164034);
            g.drawLine(ox + 79, oy + 31, ox + 79 + this.spBarWidth, oy + 31);
        }
    }

    /**
     * Draws the row frames and one animated 7-pixel cell per hero level.
     */
    private void drawAmmoRow(Graphics g, int ox, int oy) {
        g.drawImage(this.uiImages[3], ox + 29, oy + 36, 0);
        g.drawImage(this.uiImages[3], ox + 53, oy + 36, 0);
        g.drawImage(this.uiImages[3], ox + 77, oy + 36, 0);
        g.drawImage(this.uiImages[4], ox + 101, oy + 36, 0);
        // Cells sit 8 pixels apart, and each is offset by i in the animation strip, so
        // neighbouring cells are one frame out of step.
        for (int i = 0; i < this.hero.level; i++) {
            g.setClip(ox + 30 + i * 7 + i, oy + 28, 7, 15);
            g.drawImage(this.uiImages[9], ox + 30 - Util.abs((this.tick + i) % 4 * 7) + i * 7 + i, oy + 28, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the bottom bar: the tiled base, the weapon icon in the middle, and four shortcut cells
     * around it.
     */
    private void drawBottomBar(Graphics g, int ox, int oy) {
        g.drawImage(this.uiImages[1], -12, screenHeight - this.uiImages[5].getHeight() - this.uiImages[1].getHeight(), 0);
        Util.drawRotated(this.uiImages[1], g, 2, screenWidth - this.uiImages[5].getWidth() + 12, screenHeight - this.uiImages[5].getHeight() - this.uiImages[1].getHeight());
        for (int i = 0; i < screenWidth / this.uiImages[5].getWidth() + 1; i++) {
            g.drawImage(this.uiImages[5], i * this.uiImages[5].getWidth(), screenHeight - this.uiImages[5].getHeight(), 0);
        }
        Util.drawRotated(this.uiImages[7], g, 0, screenWidth / 2 - this.uiImages[7].getWidth(), screenHeight - this.uiImages[7].getHeight());
        Util.drawRotated(this.uiImages[7], g, 2, screenWidth / 2, screenHeight - this.uiImages[7].getHeight());
        // Weapon icon flips through a short animation when the weapon changes.
        if (this.hero.weaponType != this.shownWeapon) {
            // Frames 0 to 2 of the flip use one orientation and 3 to 5 the mirrored one.
            // shownWeapon only catches up after all six frames have been drawn, one frame per
            // paint.
            switch (this.shownWeapon) {
                case 0: {
                    int[] gun = {34, 42, 43, 47, 46, 45};
                    if (this.weaponFlipFrame <= 2) {
                        g.drawImage(this.uiImages[gun[this.weaponFlipFrame]], (screenWidth - this.uiImages[gun[this.weaponFlipFrame]].getWidth()) / 2, screenHeight - this.uiImages[gun[this.weaponFlipFrame]].getHeight(), 0);
                    } else {
                        Util.drawRotated(this.uiImages[gun[this.weaponFlipFrame]], g, 2, (screenWidth - this.uiImages[gun[this.weaponFlipFrame]].getWidth()) / 2, screenHeight - this.uiImages[gun[this.weaponFlipFrame]].getHeight());
                    }
                    this.weaponFlipFrame++;
                    if (this.weaponFlipFrame >= gun.length) {
                        this.shownWeapon = this.hero.weaponType;
                        this.weaponFlipFrame = 0;
                    }
                    break;
                }
                case 1: {
                    int[] gun = {35, 45, 46, 44, 43, 42};
                    if (this.weaponFlipFrame <= 2) {
                        Util.drawRotated(this.uiImages[gun[this.weaponFlipFrame]], g, 2, (screenWidth - this.uiImages[gun[this.weaponFlipFrame]].getWidth()) / 2, screenHeight - this.uiImages[gun[this.weaponFlipFrame]].getHeight());
                    } else {
                        g.drawImage(this.uiImages[gun[this.weaponFlipFrame]], (screenWidth - this.uiImages[gun[this.weaponFlipFrame]].getWidth()) / 2, screenHeight - this.uiImages[gun[this.weaponFlipFrame]].getHeight(), 0);
                    }
                    this.weaponFlipFrame++;
                    if (this.weaponFlipFrame >= gun.length) {
                        this.shownWeapon = this.hero.weaponType;
                        this.weaponFlipFrame = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (this.hero.weaponType == 0 && this.shownWeapon == this.hero.weaponType) {
            g.drawImage(this.uiImages[34], (screenWidth - this.uiImages[34].getWidth()) / 2, screenHeight - this.uiImages[34].getHeight(), 0);
        } else if (this.hero.weaponType == 1 && this.shownWeapon == this.hero.weaponType) {
            Util.drawRotated(this.uiImages[35], g, 2, (screenWidth - this.uiImages[34].getWidth()) / 2, screenHeight - this.uiImages[34].getHeight());
        }
        int bw = 20;
        int iy = screenHeight - 20;
        // Centers five cells with 20-pixel gaps; the total width is 5 * (cell + 20) - 20.
        int ix = (screenWidth - (5 * (this.uiImages[6].getWidth() + bw) - bw)) / 2;
        int slot = 0;
        for (int j = 0; j < 5; j++) {
            // Cell 2 is skipped for the weapon icon, so slot, not j, indexes the four shortcuts.
            if (j != 2) {
                int itm = ix + j * (this.uiImages[6].getWidth() + bw);
                g.drawImage(this.uiImages[6], itm, iy, 0);
                // Hero type 0 shows the shortcut items; any other type shows a 16-pixel frame from
                // uiImages[41] for each slot.
                if (this.hero.getType(0) == 0) {
                    if (this.shortcuts[slot] != -1 && this.hero.itemCounts[this.shortcuts[slot]] > 0) {
                        drawItemSlot(g, this.shortcuts[slot], itm, iy, this.uiImages[6].getWidth(), this.uiImages[6].getHeight());
                        TextRenderer.drawNumber(g, this.uiImages[22], this.hero.itemCounts[this.shortcuts[slot]], itm + this.uiImages[6].getWidth() - 12,
                                iy + this.uiImages[6].getHeight() - 10, 4, 5, 2, false);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    } else if (this.shortcuts[slot] != -1 && this.hero.itemCounts[this.shortcuts[slot]] <= 0) {
                        this.hero.itemCounts[this.shortcuts[slot]] = 0;
                        this.shortcuts[slot] = -1;
                    }
                } else {
                    g.setClip(itm + 3, iy + 3, 16, 16);
                    g.drawImage(this.uiImages[41], itm + 3 - slot * 16, iy + 3, 0);
                }
                // Slot numbers 0 to 3 are drawn as single 7 by 7 glyphs at each cell's lower
                // right.
                TextRenderer.drawNumber(g, this.uiImages[8], slot, itm + this.uiImages[6].getWidth(), iy + this.uiImages[6].getHeight() - 9, 7, 7, 1, false);
                g.setClip(0, 0, screenWidth, screenHeight);
                slot++;
            }
        }
    }

    private void drawHud(Graphics g) {
        int ox = 1;
        int oy = 1;
        drawTopPanel(g, ox, oy);
        drawHeroStats(g, ox, oy);
        drawAmmoRow(g, ox, oy);
        drawBottomBar(g, ox, oy);
        drawBottomIcons(g, 0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws each live damage number centered on its x, moving it up 5 pixels per frame and freeing
     * the row after 11 frames.
     */
    private void drawHitNumbers(Graphics g) {
        for (int i = 0; i < this.hitNumbers.length; i++) {
            if (this.hitNumbers[i][0] != 0) {
                // The digit count is computed once on the first frame. For -125 it is 3, and with
                // an 80-pixel strip of ten glyphs (8 pixels each) the number starts 12 pixels left
                // of x.
                if (this.hitNumbers[i][1] == 0) {
                    this.hitNumbers[i][1] = (short) Integer.toString(Util.abs(this.hitNumbers[i][0])).length();
                }
                // Negative values use strip 11 and positive values strip 10. The sign only picks
                // the strip; the absolute value is drawn.
                if (this.hitNumbers[i][0] < 0) {
                    int n = this.uiImages[11].getWidth() / 10;
                    TextRenderer.drawNumber(g, this.uiImages[11], Util.abs(this.hitNumbers[i][0]), this.hitNumbers[i][2] - this.hitNumbers[i][1] * n / 2, this.hitNumbers[i][3], n,
                            this.uiImages[11].getHeight(), this.hitNumbers[i][1], false);
                } else if (this.hitNumbers[i][0] > 0) {
                    int n = this.uiImages[10].getWidth() / 10;
                    TextRenderer.drawNumber(g, this.uiImages[10], Util.abs(this.hitNumbers[i][0]), this.hitNumbers[i][2] - this.hitNumbers[i][1] * n / 2, this.hitNumbers[i][3], n,
                            this.uiImages[10].getHeight(), this.hitNumbers[i][1], false);
                }
                this.hitNumbers[i][3] -= 5;
                this.hitNumbers[i][4]++;
                // Age passes 10 on the eleventh frame, and clearing all five fields frees the row.
                if (this.hitNumbers[i][4] > 10) {
                    this.hitNumbers[i][0] = 0;
                    this.hitNumbers[i][1] = 0;
                    this.hitNumbers[i][2] = 0;
                    this.hitNumbers[i][3] = 0;
                    this.hitNumbers[i][4] = 0;
                }
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Small info box for the last enemy hit, with its portrait, hp numbers and a 48-pixel bar. It
     * closes when the enemy dies or after 21 frames.
     */
    private void drawTargetInfo(Graphics g) {
        if (this.focusedTarget == -1) {
            return;
        }
        // A dead target is dropped before anything is drawn.
        if (this.mobs.isDead(this.focusedTarget)) {
            this.focusedTarget = -1;
            return;
        }
        int x = screenWidth - this.uiImages[23].getWidth() - 5;
        int y = 40;
        g.drawImage(this.uiImages[23], x, y, 0);
        g.setClip(x + 2, y + 2, 12, 12);
        // Portrait frames are 12 pixels wide: an enemy at 0 hp shows frame 6, and otherwise frame
        // type - 10 is shown.
        if (this.mobs.states[this.focusedTarget][0] <= 0) {
            g.drawImage(this.uiImages[51], x + 2 - 72, y + 2, 0);
        } else {
            g.drawImage(this.uiImages[51], x + 2 - (this.mobs.getType(this.focusedTarget) - 10) * 12, y + 2, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        drawNumber(g, x + 42, y + 3, this.mobs.states[this.focusedTarget][0], this.mobs.states[this.focusedTarget][1]);
        // The width is only recomputed when hp changes, and up to 48 it fits the byte cast.
        if (this.lastTargetHp != this.mobs.states[this.focusedTarget][0]) {
            this.lastTargetHp = (short) this.mobs.states[this.focusedTarget][0];
            this.targetHpWidth = (byte) Util.proportion(this.mobs.states[this.focusedTarget][0], this.mobs.states[this.focusedTarget][1], 48);
        }
        if (this.targetHpWidth > 0) {
            g.setColor(12591393);
            g.fillRect(x + 19, y + 11, this.targetHpWidth, 2);
        }
        // The timer is not reset here when the target changes.
        this.targetInfoTimer++;
        if (this.targetInfoTimer > 20) {
            this.focusedTarget = -1;
            this.targetInfoTimer = 0;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Full-width health bar for one enemy, shown only while that enemy is in view and the map is
     * below 100.
     */
    private void drawTargetBar(Graphics g) {
        if (this.focusedEnemy != -1 && this.mobs.isInView(this.focusedEnemy) && this.mapId < 100) {
            // The name image is loaded once and kept until resetLevelState drops it, so a
            // different focusedEnemyType within one scene keeps the first name.
            if (this.nameImage == null) {
                switch (this.focusedEnemyType) {
                    case 16:
                        this.nameImage = Util.loadGameImage("Name_0.dat");
                        break;
                    case 17:
                        this.nameImage = Util.loadGameImage("Name_1.dat");
                        break;
                    case 18:
                        this.nameImage = Util.loadGameImage("Name_2.dat");
                        break;
                    case 19:
                        this.nameImage = Util.loadGameImage("Name_3.dat");
                        break;
                    case 20:
                        this.nameImage = Util.loadGameImage("Name_4.dat");
                        break;
                    default:
                        break;
                }
            }
            int cur = this.mobs.states[this.focusedEnemy][0];
            int max = this.mobs.states[this.focusedEnemy][1];
            int cx = screenWidth / 2;
            int yy = screenHeight - 36;
            int w = screenWidth - 20;
            int h = 3;
            // Same integer scaling as the loading bar; max must be non-zero, because it is a
            // divisor.
            int fw = cur * 1000 / max * w / 1000;
            g.setColor(0);
            g.fillRect(cx - w / 2, yy, w, h);
            if (fw > 0) {
                g.setColor(16711680);
                g.fillRect(cx - w / 2, yy, fw, h);
            }
            g.setColor(4342338);
            g.drawRect(cx - w / 2, yy, w, h);
            if (this.nameImage != null) {
                g.drawImage(this.nameImage, cx - w / 2, yy - this.nameImage.getHeight(), 0);
            }
        }
    }

    private void drawOverlayHud(Graphics g) {
        drawHitNumbers(g);
        drawTargetInfo(g);
        drawTargetBar(g);
    }

    /**
     * Draws one play frame. Actor draw calls queue their sprites into spriteLayer before the
     * camera moves; then come the background, scene objects, flash, the layer, exit arrows, the
     * layer's top pass, effects, foreground and HUD.
     */
    private void drawScene(Graphics g) {
        // The script engine is only updated in play, so in state 3 the world is drawn without it
        // advancing.
        if (this.gameState == 0) {
            this.dialogue.engine.update();
        }
        this.mobs.draw(g, this.spriteLayer, true);
        this.hero.draw(g, this.spriteLayer, true);
        this.heroAttacks.draw(g, this.spriteLayer, true);
        // The camera moves after the actors have queued their sprites and before anything is
        // painted, so the whole frame is painted at the new position.
        updateScroll();
        drawBackground(g);
        this.sceneObjects.paint(g);
        drawFlash(g);
        this.spriteLayer.paint(g);
        drawExitArrows(g);
        this.spriteLayer.paintTop(g);
        this.hero.paintEffect(g);
        this.projectiles.paint(g);
        this.hitEffects.paint(g);
        // Foreground objects are hidden during a flash.
        if (!this.flashActive) {
            this.foregroundObjects.paint(g);
        }
        drawOverlayHud(g);
        drawHud(g);
        drawCombo(g);
        drawTip(g);
    }

    /**
     * Scrolling banner: the text starts at tipScroll, moves 2 pixels left per frame, and hides
     * once its right end passes x = 0.
     */
    private void drawTip(Graphics g) {
        if (this.tipVisible) {
            String str = "";
            String str2 = "";
            switch (this.tipKind) {
                case 0:
                    str = "\u653b\u51fb\u666e\u901a\u654c\u4eba\uff0c\u6309\u6570\u952e3\u5207\u6362\u4e3a\u7075\u5251\u3002";
                    break;
                case 1:
                    str = "\u653b\u51fb\u9644\u4f53\u654c\u4eba\uff0c\u6309\u6570\u952e3\u5207\u6362\u4e3a\u9b54\u5251\u3002";
                    break;
                case 2:
                    // Kind 2 names the key for the shortcut slot: 7, 9, * or # for slots 0 to 3.
                    if (this.shortcutSlot == 0) {
                        str2 = "7";
                    } else if (this.shortcutSlot == 1) {
                        str2 = "9";
                    } else if (this.shortcutSlot == 2) {
                        str2 = "*";
                    } else if (this.shortcutSlot == 3) {
                        str2 = "#";
                    }
                    str = new StringBuffer().append("\u83b7\u5f97\u9053\u5177").append(this.itemNames[this.pickedItem])
                            .append("\uff0c\u5df2\u5b89\u653e\u5230\u5feb\u6377\u952e").append(str2)
                            .append("\u4e0a\uff0c\u8bf7\u4f7f\u7528\u3002").toString();
                    break;
                case 3:
                    str = new StringBuffer().append("\u83b7\u5f97\u9053\u5177").append(this.itemNames[this.pickedItem])
                            .append("\uff0c\u5df2\u653e\u5165\u80cc\u5305\uff0c\u8bf7\u88c5\u5907\u5230\u5feb\u6377\u952e\u4e0a\u4f7f\u7528\u3002")
                            .toString();
                    break;
                case 4:
                    str = "\u8840\u91cf\u8fc7\u4f4e\uff0c \u65e0\u6cd5\u4f7f\u7528\u6b64\u6280\u80fd\u3002";
                    break;
                default:
                    break;
            }
            // Measured with the shared font, the same font paint sets on the Graphics, so the end
            // test matches what is drawn.
            int strw = font.stringWidth(str);
            drawPanelFrame(g, 0, 50, screenWidth, 28);
            g.setColor(16777215);
            g.drawString(str, this.tipScroll, 54, 0);
            this.tipScroll -= 2;
            if (this.tipScroll < -strw) {
                this.tipVisible = false;
            }
        }
    }

    /**
     * Mission screen with two tabs (labels 0 and 2): the mission panel and the skill list.
     */
    private void drawMissionScreen(Graphics g) {
        drawFrame(g, 0, 0, screenWidth, screenHeight);
        // The tab row has focus when panelState is 0; the panels then draw as unselected, and both
        // buttons are shown.
        boolean root = this.panelState == 0;
        drawTabBar(g, 2, new int[]{0, 2}, root);
        switch (this.tabIndex) {
            case 0:
                drawMissionPanel(g, !root);
                break;
            case 1:
                drawSkillList(g, !root);
                break;
            default:
                break;
        }
        if (root) {
            drawBothButtons(g, 0, 0, screenWidth, screenHeight);
        } else {
            drawFrameButtons(g, 0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * With the tab row focused, codes 2 and 3 switch tabs, code 4 moves focus into the tab's panel
     * (panelState = tabIndex + 1), and code 5 returns to the main menu.
     */
    private void handleMissionScreenInput(int key) {
        int action = Util.keyToDirection(key);
        switch (this.panelState) {
            case 0:
                if (action == 2) {
                    // Wraps using tabCount from the last drawTabBar call, which is 2 here.
                    this.tabIndex = (byte) (--this.tabIndex < 0 ? this.tabCount - 1 : this.tabIndex);
                    this.textBox.reset();
                    break;
                }
                if (action == 3) {
                    this.tabIndex = ++this.tabIndex > this.tabCount - 1 ? (byte) 0 : this.tabIndex;
                    this.textBox.reset();
                    break;
                }
                if (action == 4) {
                    this.panelState = (byte) (this.tabIndex + 1);
                    this.textBox.reset();
                    break;
                }
                if (action == 5) {
                    switchState(STATE_MENU);
                }
                break;
            case 1:
                handleMissionPanelInput(action);
                break;
            case 2:
                handleSkillListInput(key, 0, true);
                break;
            default:
                break;
        }
    }

    /**
     * Only the skill list needs releases, to stop soul spending.
     */
    private void handleMissionScreenRelease(int key) {
        switch (this.panelState) {
            case 2:
                handleSkillListInput(key, 1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Mission panel. State 0 shows the chapter icon, title, start row, detail row, completion and
     * best grade; state 1 shows the chapter's help text in pages.
     */
    private void drawMissionPanel(Graphics g, boolean selected) {
        switch (this.missionPanelState) {
            case 0: {
                drawDialogFrame(g, 10, 20, screenWidth - 20, screenHeight - 40, 60);
                drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
                int anw = 130;
                int anh = 60;
                int aux = (screenWidth - anw) / 2;
                int auy = 30;
                drawPanelFrame(g, aux, auy, anw, anh);
                // Title images are l1.dat to l8.dat for chapters 0 to 7. The input handler nulls
                // this field when the chapter changes, so the next draw reloads it.
                if (this.missionTitleImage == null) {
                    this.missionTitleImage = Util.loadGameImage(new StringBuffer().append("l").append(this.missionIndex + 1).append(".dat").toString());
                }
                // Several chapters share icon files: 0 and 1 use Icon_0, 4 and 6 use Icon_3, 5
                // uses Icon_5 and 7 uses Icon_4. Caching by missionIconId means moving between
                // chapters 0 and 1 does not reload.
                switch (this.missionIndex) {
                    case 0:
                    case 1:
                        if (this.missionIconId != 0) {
                            if (this.missionIcon != null) {
                                this.missionIcon = null;
                            }
                            this.missionIconId = 0;
                            this.missionIcon = Util.loadGameImage("Icon_0.dat");
                        }
                        break;
                    case 2:
                        if (this.missionIconId != 2) {
                            if (this.missionIcon != null) {
                                this.missionIcon = null;
                            }
                            this.missionIconId = 2;
                            this.missionIcon = Util.loadGameImage("Icon_1.dat");
                        }
                        break;
                    case 3:
                        if (this.missionIconId != 3) {
                            if (this.missionIcon != null) {
                                this.missionIcon = null;
                            }
                            this.missionIconId = 3;
                            this.missionIcon = Util.loadGameImage("Icon_2.dat");
                        }
                        break;
                    case 4:
                    case 6:
                        if (this.missionIconId != 4) {
                            if (this.missionIcon != null) {
                                this.missionIcon = null;
                            }
                            this.missionIconId = 4;
                            this.missionIcon = Util.loadGameImage("Icon_3.dat");
                        }
                        break;
                    case 5:
                        if (this.missionIconId != 5) {
                            if (this.missionIcon != null) {
                                this.missionIcon = null;
                            }
                            this.missionIconId = 5;
                            this.missionIcon = Util.loadGameImage("Icon_5.dat");
                        }
                        break;
                    case 7:
                        if (this.missionIconId != 7) {
                            if (this.missionIcon != null) {
                                this.missionIcon = null;
                            }
                            this.missionIconId = 7;
                            this.missionIcon = Util.loadGameImage("Icon_4.dat");
                        }
                        break;
                    default:
                        break;
                }
                if (this.missionIcon != null) {
                    g.drawImage(this.missionIcon, aux + (anw - this.missionIcon.getWidth()) / 2, auy + (anh - this.missionIcon.getHeight()) / 2, 0);
                }
                // Three rows 32 pixels apart, matching missionRow 0 to 2 and the marker offset
                // missionRow * 32.
                drawPanelFrame(g, aux - 20, auy + anh + 5, anw + 40, 30);
                g.drawImage(this.missionTitleImage, screenWidth / 2, auy + anh + 15, 17);
                drawPanelFrame(g, aux, auy + anh + 37, anw, 30);
                drawIconRowOn(g, (screenWidth - 52) / 2, auy + anh + 44, new int[]{14, 15, 16, 17});
                drawPanelFrame(g, aux, auy + anh + 69, anw, 30);
                drawIconRowOn(g, (screenWidth - 52) / 2, auy + anh + 76, new int[]{18, 19, 20, 21});
                drawPanelFrame(g, aux - 30, auy + anh + 101, anw + 60, 30);
                drawIconRowOn(g, aux - 20, auy + anh + 109, new int[]{11, 12, 13});
                // Completion percentage as up to 3 digits from strip 10, followed by the grade
                // icon when one exists.
                TextRenderer.drawNumber(g, this.uiImages[10], this.completion[this.missionIndex], aux - 20 + 40, auy + anh + 109, 12, 13, 3, false);
                drawIconRowOn(g, aux - 20 + 40 + 38, auy + anh + 109, new int[]{7, 8, 9, 10});
                drawGradeIcon(g, aux - 20 + 40 + 38 + 58, auy + anh + 105, this.bestGrade[this.missionIndex]);
                // Row 0 puts the markers outside the wider chapter box; rows 1 and 2 place them
                // against the narrower boxes.
                if (selected) {
                    switch (this.missionRow) {
                        case 0:
                            g.drawImage(this.uiImages[19], aux + anw + 40 - 20 + this.tick % 2, auy + anh + 10 + 2 + this.missionRow * 32, 0);
                            Util.drawRotated(this.uiImages[19], g, 2, aux - 20 - this.uiImages[19].getWidth() - this.tick % 2,
                                    auy + anh + 10 + 2 + this.missionRow * 32);
                            break;
                        case 1:
                            g.drawImage(this.uiImages[19], aux - this.uiImages[19].getWidth() - this.tick % 2,
                                    auy + anh + 10 + 2 + this.missionRow * 32, 0);
                            Util.drawRotated(this.uiImages[19], g, 2, aux + anw + this.tick % 2, auy + anh + 10 + 2 + this.missionRow * 32);
                            break;
                        case 2:
                            g.drawImage(this.uiImages[19], aux - this.uiImages[19].getWidth() - this.tick % 2,
                                    auy + anh + 10 + 2 + this.missionRow * 32, 0);
                            Util.drawRotated(this.uiImages[19], g, 2, aux + anw + this.tick % 2, auy + anh + 10 + 2 + this.missionRow * 32);
                            break;
                        default:
                            break;
                    }
                }
                // The hint is only set while the text box is empty; handlers reset the box when
                // focus or row changes, so the next draw picks the matching hint.
                if (this.textBox.isEmpty()) {
                    String text = "";
                    if (!selected) {
                        text = "\u63095\u952e\u6216\u5de6\u8f6f\u952e\u8fdb\u5165\u6218\u5f79\u83dc\u5355\uff0c\u6309\u53f3\u8f6f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355\u3002";
                    } else {
                        switch (this.missionRow) {
                            case 0:
                                text = "\u6309\u65b9\u5411\u952e\u5de6\u53f3\u6216\u6570\u5b57\u952e4\u30016\u9009\u62e9\u5173\u5361\u3002";
                                break;
                            case 1:
                                if (this.openLevel[this.missionIndex] != -1) {
                                    text = "\u6309\u6570\u5b57\u952e5\u6216\u8005\u786e\u8ba4\u952e\u8fdb\u5165\u5173\u5361\u5f00\u59cb\u6e38\u620f\u3002";
                                    break;
                                }
                                text = "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u6b64\u5173\u5361\uff0c\u8bf7\u5b8c\u6210\u524d\u9762\u7684\u5173\u5361\u540e\u8fdb\u5165\u6b64\u5173\u3002";
                                break;
                            case 2:
                                text = "\u6309\u6570\u5b57\u952e5\u6216\u786e\u8ba4\u952e\u8fdb\u5165\uff0c\u67e5\u770b\u5173\u5361\u8be6\u7ec6\u8bf4\u660e\u3002";
                                break;
                            default:
                                break;
                        }
                    }
                    this.textBox.setText(text, screenWidth - 40, 50, false, 0, 11905150);
                    text = null;
                }
                this.textBox.paint(g, 20, screenHeight - 75, -1, 45, true);
                break;
            }
            case 1:
                drawPanelFrame(g, 10, 20, screenWidth - 20, screenHeight - 40);
                drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
                if (this.textBox.isEmpty()) {
                    // The text height is rounded down to whole lines: with 320 pixels of screen
                    // and 14-pixel lines, 250 becomes 238, so no line is cut between pages.
                    this.textBox.setText(this.helpTexts[this.missionIndex], screenWidth - 60, (screenHeight - 70) / this.textBox.getLineHeight() * this.textBox.getLineHeight(), false, 0, 16777215);
                }
                this.textBox.paint(g, 30, 30);
                if (this.textBox.getPageCount() > 1) {
                    g.drawString(new StringBuffer().append(this.textBox.getPage()).append(" / ").append(this.textBox.getPageCount()).toString(), screenWidth / 2, screenHeight - 40, 17);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws nothing for -1. Otherwise it draws uiImages[54 + grade], and with 59 images that
     * allows grades 0 to 4.
     */
    public void drawGradeIcon(Graphics g, int x, int y, int grade) {
        if (grade == -1) {
            return;
        }
        // No bounds check: the grade must be in 0..4.
        g.drawImage(this.uiImages[grade + 54], x, y, 0);
    }

    /**
     * State 0: codes 0 and 1 move between the three rows, code 5 gives focus back to the tabs, and
     * the row then decides what 2, 3 and 4 do. State 1: codes 0 and 1 page the help text, and code
     * 5 returns.
     */
    private void handleMissionPanelInput(int action) {
        switch (this.missionPanelState) {
            case 0:
                if (action == 0) {
                    this.missionRow = --this.missionRow < 0 ? (byte) 2 : this.missionRow;
                    this.textBox.reset();
                    break;
                }
                if (action == 1) {
                    this.missionRow = ++this.missionRow > 2 ? (byte) 0 : this.missionRow;
                    this.textBox.reset();
                    break;
                }
                if (action == 5) {
                    this.panelState = 0;
                    this.textBox.reset();
                    break;
                }
                switch (this.missionRow) {
                    case 0:
                        if (action == 2) {
                            // Chapters wrap from 0 to 7, and dropping the title image makes the
                            // next draw load the new one.
                            this.missionIndex = --this.missionIndex < 0 ? (byte) 7 : this.missionIndex;
                            this.missionTitleImage = null;
                            break;
                        }
                        if (action == 3) {
                            this.missionIndex = ++this.missionIndex > 7 ? (byte) 0 : this.missionIndex;
                            this.missionTitleImage = null;
                            break;
                        }
                        // Rows 0 and 1 both try to start the selected chapter; startMission does
                        // nothing if the chapter is locked.
                        if (action == 4) {
                            startMission();
                        }
                        break;
                    case 1:
                        if (action == 4) {
                            startMission();
                        }
                        break;
                    case 2:
                        if (action == 4) {
                            this.missionPanelState = 1;
                        }
                        break;
                    default:
                        break;
                }
                // Any other key still resets the text box, so the hint is rebuilt on the next
                // draw.
                this.textBox.reset();
                break;
            case 1:
                if (action == 0) {
                    this.textBox.prevPage();
                    break;
                }
                if (action == 1) {
                    this.textBox.nextPage();
                    break;
                }
                if (action == 5) {
                    this.missionPanelState = 0;
                    this.textBox.reset();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the selected chapter if it is unlocked. The chapter picks a hub map, the chapter
     * index becomes both doorId and levelIndex, and a load into the game follows.
     */
    private void startMission() {
        if (this.openLevel[this.missionIndex] != -1) {
            this.missionScore = 100;
            // Chapters 0, 1 and 3 use map 100, chapter 2 uses 101, and 4 to 7 use 102. triggerPlot
            // then keys on the pair; chapter 4, for example, gives map 102 with door 4 and its
            // plot.
            switch (this.missionIndex) {
                case 0:
                case 1:
                case 3:
                    this.mapId = 100;
                    break;
                case 2:
                    this.mapId = 101;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    this.mapId = 102;
                    break;
                default:
                    break;
            }
            this.doorId = this.missionIndex;
            this.levelIndex = this.missionIndex;
            System.out.println(new StringBuffer().append("MissionIndex:").append(this.missionIndex).toString());
            // The game is still loaded, so leaveGame only clears the actors and enterGame goes
            // straight to loadLevel.
            switchState(STATE_GAME);
        }
    }

    /**
     * In-game tab screen: stats, skills, bag and help, with tab labels 5, 2, 4 and 6.
     */
    private void drawBagScene(Graphics g) {
        drawFrame(g, 0, 0, screenWidth, screenHeight);
        boolean root = this.subMenu == 0;
        // root is true while no sub-menu is open, and the pages then draw as unselected.
        drawTabBar(g, 4, new int[]{5, 2, 4, 6}, root);
        switch (this.tabIndex) {
            case 0:
                drawStatsPage(g);
                break;
            case 1:
                drawSkillList(g, !root);
                break;
            case 2:
                drawBagGrid(g, !root);
                break;
            case 3:
                drawHelpPanel(g, !root);
                break;
            default:
                break;
        }
    }

    /**
     * Help panel: state 0 lists three icon rows, state 1 shows the first text from
     * MenuScreen.helpText, state 2 the second, and state 3 the current chapter's help text.
     */
    private void drawHelpPanel(Graphics g, boolean selected) {
        drawPanelFrame(g, 10, 20, screenWidth - 20, screenHeight - 40);
        drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
        switch (this.helpPanelState) {
            case 0: {
                // Each row is a list of glyph indexes into uiImages[39], and the rows sit 40
                // pixels apart.
                int[][] trayRows = {{18, 19, 20, 21}, {22, 23, 24, 25}, {26, 27, 28, 29}};
                int x2 = (screenWidth - 72) / 2;
                int y2 = (screenHeight - (trayRows.length + 1) * 30) / 2;
                int trayW = 72;
                int trayH = 30;
                for (int i = 0; i < trayRows.length; i++) {
                    drawPanelFrame(g, x2 - 20, y2 + i * 40, trayW + 40, trayH);
                    drawIconRow(g, x2 + 10, y2 + i * 40 + 10, trayRows[i]);
                    if (selected && i == this.helpRow) {
                        Util.drawRotated(this.uiImages[19], g, 2, x2 + trayW + 20 - this.tick % 2, y2 + i * 40 + 5);
                        g.drawImage(this.uiImages[19], x2 - 20 - this.uiImages[19].getWidth() + this.tick % 2, y2 + i * 40 + 5, 0);
                    }
                }
                drawFrameButtons(g, 0, 0, screenWidth, screenHeight);
                break;
            }
            // States 1 to 3 each fill the shared text box once and page it, with the same
            // whole-line rounding as the mission help.
            case 1:
                if (this.textBox.isEmpty()) {
                    this.textBox.setText(MenuScreen.helpText[0][1], screenWidth - 60, (screenHeight - 70) / this.textBox.getLineHeight() * this.textBox.getLineHeight(), false, 0, 16777215);
                }
                this.textBox.paint(g, 30, 30);
                if (this.textBox.getPageCount() > 1) {
                    g.drawString(new StringBuffer().append(this.textBox.getPage()).append(" / ").append(this.textBox.getPageCount()).toString(), screenWidth / 2, screenHeight - 40, 17);
                }
                drawRightButton(g, 0, 0, screenWidth, screenHeight);
                break;
            case 2:
                if (this.textBox.isEmpty()) {
                    this.textBox.setText(MenuScreen.helpText[1][1], screenWidth - 60, (screenHeight - 70) / this.textBox.getLineHeight() * this.textBox.getLineHeight(), false, 0, 16777215);
                }
                this.textBox.paint(g, 30, 30);
                if (this.textBox.getPageCount() > 1) {
                    g.drawString(new StringBuffer().append(this.textBox.getPage()).append(" / ").append(this.textBox.getPageCount()).toString(), screenWidth / 2, screenHeight - 40, 17);
                }
                drawRightButton(g, 0, 0, screenWidth, screenHeight);
                break;
            case 3:
                if (this.textBox.isEmpty()) {
                    this.textBox.setText(this.helpTexts[this.levelIndex], screenWidth - 60, (screenHeight - 70) / this.textBox.getLineHeight() * this.textBox.getLineHeight(), false, 0, 16777215);
                }
                this.textBox.paint(g, 30, 30);
                if (this.textBox.getPageCount() > 1) {
                    g.drawString(new StringBuffer().append(this.textBox.getPage()).append(" / ").append(this.textBox.getPageCount()).toString(), screenWidth / 2, screenHeight - 40, 17);
                }
                drawRightButton(g, 0, 0, screenWidth, screenHeight);
                break;
            default:
                break;
        }
    }

    /**
     * State 0 moves between the three rows and opens row n as state n + 1; the text states page
     * with codes 0 and 1 and return with code 5.
     */
    private void handleHelpPanelInput(int key) {
        int action = Util.keyToDirection(key);
        switch (this.helpPanelState) {
            case 0:
                if (action == 0) {
                    this.helpRow = --this.helpRow < 0 ? (byte) 2 : this.helpRow;
                    break;
                }
                if (action == 1) {
                    this.helpRow = ++this.helpRow > 2 ? (byte) 0 : this.helpRow;
                    break;
                }
                // helpRow 0 to 2 maps to states 1 to 3.
                if (action == 4) {
                    this.helpPanelState = (byte) (this.helpRow + 1);
                    break;
                }
                // Code 5 gives focus back to the tab row; helpPanelState stays as it is.
                if (action == 5) {
                    this.subMenu = 0;
                }
                break;
            case 1:
                if (action == 0) {
                    this.textBox.prevPage();
                    break;
                }
                if (action == 1) {
                    this.textBox.nextPage();
                    break;
                }
                if (action == 5) {
                    this.helpPanelState = 0;
                    this.textBox.reset();
                }
                break;
            case 2:
                if (action == 0) {
                    this.textBox.prevPage();
                    break;
                }
                if (action == 1) {
                    this.textBox.nextPage();
                    break;
                }
                if (action == 5) {
                    this.helpPanelState = 0;
                    this.textBox.reset();
                }
                break;
            case 3:
                if (action == 0) {
                    this.textBox.prevPage();
                    break;
                }
                if (action == 1) {
                    this.textBox.nextPage();
                    break;
                }
                if (action == 5) {
                    this.helpPanelState = 0;
                    this.textBox.reset();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stats page: an animated hero sprite, labelled rows of stat levels and derived values, and
     * the run statistics.
     */
    private void drawStatsPage(Graphics g) {
        drawDialogFrame(g, 10, 20, screenWidth - 20, screenHeight - 40, 100);
        drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
        int frame = 0;
        // Each of the three frames is shown for two ticks.
        switch (this.tick % 6) {
            case 0:
            case 1:
                frame = 0;
                break;
            case 2:
            case 3:
                frame = 1;
                break;
            case 4:
            case 5:
                frame = 2;
                break;
            default:
                break;
        }
        g.setColor(0);
        g.fillArc(10, 105, 60, 10, 0, 360);
        // The camera position is added to the fixed point (40, 110) before the sprite is drawn.
        Sprites.draw(g, Camera.getX() + 40, Camera.getY() + 110, 0, frame, false);
        drawIconRow(g, 70, 45, new int[]{0, 1, 2, -1, 14, 15});
        drawIconRow(g, 70, 65, new int[]{3, 4, 2, -1, 14, 15});
        drawIconRow(g, 70, 85, new int[]{8, 9, 10, -1, 14, 15});
        drawIconRow(g, 70, 105, new int[]{11, 12, 13, -1, 14, 15});
        drawIconRow(g, 44, 125, new int[]{30, 31, 5, 6, 7, -1, 14, 15});
        drawIconRow(g, 44, 145, new int[]{32, 31, 5, 6, 7, -1, 14, 15});
        // The stat levels are shown in the order 0, 1, 4, 5, 2, 3, each beside its derived value
        // in the second column: hp, progress, crit chance, mastery and the two attacks.
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.stats[0][0], 150, 46, 7, 11, 2, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.stats[1][0], 150, 66, 7, 11, 2, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.stats[4][0], 150, 86, 7, 11, 2, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.stats[5][0], 150, 106, 7, 11, 2, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.stats[2][0], 150, 126, 7, 11, 2, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.stats[3][0], 150, 146, 7, 11, 2, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.hp, 180, 46, 7, 11, 5, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.getProgress(), 180, 66, 7, 11, 5, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.critChance, 180, 86, 7, 11, 5, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.mastery, 180, 106, 7, 11, 5, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.attackA, 180, 126, 7, 11, 5, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hero.attackB, 180, 146, 7, 11, 5, false);
        drawIconRowOn(g, 45, 200, new int[]{0, 1, 2});
        drawIconRowOn(g, 45, 220, new int[]{3, 4, 2});
        drawIconRowOn(g, 45, 240, new int[]{5, 6, 2});
        drawIconRowOn(g, 45, 265, new int[]{11, 12, 13});
        TextRenderer.drawNumber(g, this.uiImages[40], this.killCount, 160, 200, 7, 11, 5, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.hitsTaken, 160, 220, 7, 11, 5, false);
        TextRenderer.drawNumber(g, this.uiImages[40], this.maxCombo, 160, 240, 7, 11, 5, false);
        // Chapter completion uses the larger digit strip, as on the mission panel.
        TextRenderer.drawNumber(g, this.uiImages[10], this.completion[this.levelIndex], 161, 265, 12, 13, 3, false);
        drawRightButton(g, 0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws 13-pixel glyphs from uiImages[52] side by side, clipping each one out of the strip by
     * its index.
     */
    public void drawIconRowOn(Graphics g, int x, int y, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            g.setClip(x + i * 13, y, 13, 13);
            g.drawImage(this.uiImages[52], x + i * 13 - ids[i] * 13, y, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same as drawIconRowOn but from uiImages[39]; an index of -1 leaves an empty 13-pixel gap.
     */
    private void drawIconRow(Graphics g, int x, int y, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != -1) {
                g.setClip(x + i * 13, y, 13, 13);
                g.drawImage(this.uiImages[39], x + i * 13 - ids[i] * 13, y, 0);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Skill list with ten rows. It draws the visible rows, applies any pending level-up for the
     * selected row, moves souls while the key is held, and shows the hint.
     */
    private void drawSkillList(Graphics g, boolean selected) {
        drawDialogFrame(g, 10, 20, screenWidth - 20, screenHeight - 40, 60);
        drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
        String[] text = {"\u751f\u547d", "\u7075\u529b", "\u7075\u5251", "\u9b54\u5251", "\u66b4\u51fb", "\u719f\u7ec3",
                "\u5e7b\u9b54\u5730\u72f1", "\u87ba\u65cb\u5730\u72f1", "\u706b\u7130\u5730\u72f1",
                "\u6df7\u6c8c\u5730\u72f1"};
        // Rows are 40 pixels apart. On a 320-pixel-high screen expY is 175, so rows is 3 and
        // pageSize 1; these are stored for the input handler.
        int x2 = (screenWidth - this.uiImages[2].getWidth()) / 2;
        int y2 = 50;
        int expY = screenHeight - 145;
        if (selected) {
            g.drawImage(this.uiImages[25], screenWidth / 2, y2 - this.tick % 2, 17);
            Util.drawRotated(this.uiImages[25], g, 1, (screenWidth - this.uiImages[25].getWidth()) / 2, y2 + expY - 5 + this.tick % 2);
        }
        g.setColor(11905150);
        g.drawString(new StringBuffer().append("\u9b42\uff1a").append(this.hero.gold).toString(), screenWidth / 2, y2 - 25, 17);
        int rowH = 40;
        int rows = expY / rowH - 1;
        this.itemTotal = (byte) text.length;
        this.pageSize = (byte) (rows / 2);
        this.visibleRows = (byte) rows;
        // Starts at scrollTop, and the row at y2 + rowH * rows is drawn before the loop stops, so
        // one row more than rows is visible.
        for (int i = this.scrollTop; i < text.length; i++) {
            int rowY = y2 + i * rowH - this.scrollTop * rowH;
            g.setColor(11905150);
            g.drawString(text[i], x2, rowY, 0);
            Util.drawRotated(this.uiImages[2], g, 2, x2, rowY + 25);
            if (this.skillIndex == i && selected) {
                Util.drawRotated(this.uiImages[19], g, 2, x2 + this.uiImages[2].getWidth() + this.tick % 2, rowY + 23);
                g.drawImage(this.uiImages[19], x2 - this.uiImages[19].getWidth() - this.tick % 2, rowY + 23, 0);
            }
            // Experience toward the next level scaled to 111 pixels; a level at its cap has both
            // values 0.
            byte bars = (byte) Util.proportion(this.hero.stats[i][1], this.hero.stats[i][2], 111);
            if (bars > 0) {
                g.setColor(7666518);
                g.drawLine(x2 + 11, rowY + 30, x2 + 11 + bars, rowY + 30);
                g.setColor(5617019);
                g.drawLine(x2 + 11, rowY + 31, x2 + 11 + bars, rowY + 31);
                g.setColor(3179087);
                g.drawLine(x2 + 11, rowY + 32, x2 + 11 + bars, rowY + 32);
            }
            TextRenderer.drawNumber(g, this.uiImages[22], this.hero.stats[i][0], x2 + 135, rowY + 29, 4, 5, 2, false);
            drawNumber(g, x2 + 70, rowY + 29, this.hero.stats[i][1], this.hero.stats[i][2]);
            g.setClip(0, 0, screenWidth, screenHeight);
            if (rowY >= y2 + rowH * rows) {
                break;
            }
        }
        // Runs every frame for the selected row. Once experience reaches the requirement, the
        // level goes up, and the derived hero value is recomputed only when advanceSkillLevel
        // returns false.
        if (this.hero.stats[this.skillIndex][1] >= this.hero.stats[this.skillIndex][2]) {
            switch (this.skillIndex) {
                case 0:
                    // At the cap, experience and requirement are both 0, so this branch keeps
                    // being taken; advanceSkillLevel returns true at once and nothing changes.
                    if (advanceSkillLevel(this.statTable[0][0])) {
                        break;
                    }
                    // A higher hp level also refills hp to the new maximum.
                    this.hero.hp = this.hero.calcMaxHealth();
                    this.hero.maxHp = this.hero.calcMaxHealth();
                    break;
                case 1:
                    if (advanceSkillLevel(this.statTable[1][0])) {
                        break;
                    }
                    this.hero.maxLevel = this.hero.calcStrength();
                    break;
                case 2:
                    if (advanceSkillLevel(this.statTable[3][0])) {
                        break;
                    }
                    this.hero.attackA = this.hero.calcAttack((byte) 0);
                    break;
                case 3:
                    if (advanceSkillLevel(this.statTable[3][0])) {
                        break;
                    }
                    this.hero.attackB = this.hero.calcAttack((byte) 1);
                    break;
                case 4:
                    if (advanceSkillLevel(this.statTable[2][0])) {
                        break;
                    }
                    this.hero.critChance = this.hero.calcCritChance();
                    break;
                case 5:
                    if (advanceSkillLevel(this.statTable[4][0])) {
                        break;
                    }
                    this.hero.mastery = this.hero.calcMastery();
                    break;
                case 6:
                    if (advanceSkillLevel(this.skillTable[0][7])) {
                        break;
                    }
                    this.hero.skillValues[0][0] = (short) this.hero.calcSkillDamage(0);
                    this.hero.skillValues[0][1] = (short) this.hero.calcSkillDuration(0);
                    this.hero.skillValues[0][2] = (short) this.hero.calcSlotZ(0);
                    break;
                case 7:
                    if (advanceSkillLevel(this.skillTable[1][7])) {
                        break;
                    }
                    this.hero.skillValues[1][0] = (short) this.hero.calcSkillDamage(1);
                    this.hero.skillValues[1][1] = (short) this.hero.calcSkillDuration(1);
                    this.hero.skillValues[1][2] = (short) this.hero.calcSlotZ(1);
                    break;
                case 8:
                    if (advanceSkillLevel(this.skillTable[2][7])) {
                        break;
                    }
                    this.hero.skillValues[2][0] = (short) this.hero.calcSkillDamage(2);
                    this.hero.skillValues[2][1] = (short) this.hero.calcSkillDuration(2);
                    this.hero.skillValues[2][2] = (short) this.hero.calcSlotZ(2);
                    break;
                case 9:
                    if (advanceSkillLevel(this.skillTable[3][7])) {
                        break;
                    }
                    this.hero.skillValues[3][0] = (short) this.hero.calcSkillDamage(3);
                    this.hero.skillValues[3][1] = (short) this.hero.calcSkillDuration(3);
                    this.hero.skillValues[3][2] = (short) this.hero.calcSlotZ(3);
                    break;
                default:
                    break;
            }
        } else if (this.spendingSouls && this.hero.gold > 0) {
            // Holding the key spends souls faster the longer it is held.
            this.spendTimer++;
            // The step is 5 units per frame, 10 after 40 frames and 20 after 80. Spending happens
            // in paint, so its rate follows the frame rate.
            if (this.spendTimer > 80) {
                this.spendStep = 20;
            } else if (this.spendTimer > 40) {
                this.spendStep = 10;
            } else {
                this.spendStep = 5;
            }
            // With too few souls for the step, the timer restarts and one unit moves instead. With
            // 12 souls at step 5 the frames go 12, 7, 2, then 1 with the timer reset, and then 0.
            if (this.hero.gold >= this.spendStep) {
                this.hero.gold -= this.spendStep;
                this.hero.stats[this.skillIndex][1] += this.spendStep;
            } else {
                this.spendTimer = 0;
                this.spendStep = 1;
                this.hero.gold--;
                this.hero.stats[this.skillIndex][1]++;
            }
        }
        // Unselected shows a fixed hint; selected shows skillTexts for the current row, so
        // skillTexts needs an entry for each of the ten rows.
        if (this.textBox.isEmpty()) {
            String strMsg;
            if (!selected) {
                strMsg = "\u8fdb\u5165\u5f53\u524d\u754c\u9762\u540e\u53ef\u4ee5\u9009\u62e9\u6280\u80fd\u5347\u7ea7\u3002";
            } else {
                strMsg = this.skillTexts[this.skillIndex];
            }
            this.textBox.setText(strMsg, screenWidth - 40, 50, false, 0, 11905150);
            strMsg = null;
        }
        this.textBox.paint(g, 20, screenHeight - 75, -1, 45, true);
        drawFrameButtons(g, 0, 0, screenWidth, screenHeight);
    }

    /**
     * Raises the selected skill's level unless it already equals levelCap, and returns true in
     * that case with nothing changed. Reaching the cap zeroes experience and requirement;
     * otherwise experience restarts at 0 against calcExpNeeded for the new level.
     */
    public boolean advanceSkillLevel(int levelCap) {
        // The comparison is for equality, so a level set above the cap would keep rising.
        if (levelCap == this.hero.stats[this.skillIndex][0]) {
            return true;
        }
        this.hero.stats[this.skillIndex][0]++;
        if (levelCap == this.hero.stats[this.skillIndex][0]) {
            this.hero.stats[this.skillIndex][1] = 0;
            this.hero.stats[this.skillIndex][2] = 0;
        } else {
            this.hero.stats[this.skillIndex][1] = 0;
            this.hero.stats[this.skillIndex][2] = (short) this.hero.calcExpNeeded(this.skillIndex);
        }
        return false;
    }

    /**
     * True when the skill at index has exactly the given level.
     */
    public boolean isSkillAt(int index, int level) {
        if (level == this.hero.stats[index][0]) {
            return true;
        }
        return false;
    }

    /**
     * keyPhase 0 is a press and 1 a release. Holding code 4 spends souls between the two. selected
     * tells where code 5 returns: the mission screen's tab row or the in-game tab row.
     */
    private void handleSkillListInput(int key, int keyPhase, boolean selected) {
        int action = Util.keyToDirection(key);
        if (keyPhase == 0) {
            if (action == 0) {
                // Moving up from row 0 wraps to the last row and scrolls to show it: with 10 rows
                // and 3 visible, scrollTop becomes 6.
                this.skillIndex = --this.skillIndex < 0 ? (byte) (this.itemTotal - 1) : this.skillIndex;
                if (this.skillIndex < this.itemTotal - this.pageSize - 1) {
                    this.scrollTop--;
                    if (this.scrollTop < 0) {
                        this.scrollTop = 0;
                    }
                } else if (this.skillIndex == this.itemTotal - 1 && this.visibleRows <= this.itemTotal - 1) {
                    this.scrollTop = (byte) (this.itemTotal - this.visibleRows - 1);
                }
                this.textBox.reset();
            } else if (action == 1) {
                this.skillIndex = ++this.skillIndex > this.itemTotal - 1 ? (byte) 0 : this.skillIndex;
                // Moving down past pageSize scrolls by one while rows remain below the view, and
                // wrapping to row 0 returns to the top.
                if (this.skillIndex > this.pageSize && this.itemTotal - this.scrollTop - 1 > this.visibleRows) {
                    this.scrollTop++;
                } else if (this.skillIndex == 0) {
                    this.scrollTop = 0;
                }
                this.textBox.reset();
            } else if (action == 4) {
                this.spendingSouls = true;
                this.spendTimer = 0;
                this.spendStep = 1;
            } else if (action == 5) {
                if (selected) {
                    this.panelState = 0;
                } else {
                    this.subMenu = 0;
                }
                this.textBox.reset();
            }
        } else if (action == 4) {
            this.spendingSouls = false;
            this.spendTimer = 0;
            this.spendStep = 1;
        }
    }

    /**
     * Bag page: a 4 by 4 grid of items 0 to 15 with counts, the four shortcut slots below it, and
     * the hint text.
     */
    private void drawBagGrid(Graphics g, boolean selected) {
        drawDialogFrame(g, 10, 20, screenWidth - 20, screenHeight - 40, 60);
        drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
        int gap = 20;
        byte idx = 0;
        // Centers four cells with 20-pixel gaps across and half-gaps down.
        int startX = (screenWidth - (4 * (this.uiImages[6].getWidth() + gap) - gap)) / 2;
        int startY = 40;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                int rx2 = startX + col * (this.uiImages[6].getWidth() + gap);
                int ry2 = startY + row * (this.uiImages[6].getHeight() + gap / 2);
                g.drawImage(this.uiImages[6], rx2, ry2, 0);
                drawItemSlot(g, idx, rx2, ry2, this.uiImages[6].getWidth(), this.uiImages[6].getHeight());
                // Draws one 4 by 5 glyph, taken 48 pixels (12 glyphs) into the digit strip, just
                // left of each count.
                g.setClip(rx2 + this.uiImages[6].getWidth(), ry2 + this.uiImages[6].getHeight() - 5, 4, 5);
                g.drawImage(this.uiImages[22], rx2 + this.uiImages[6].getWidth() - 48, ry2 + this.uiImages[6].getHeight() - 5, 0);
                TextRenderer.drawNumber(g, this.uiImages[22], this.hero.itemCounts[idx], rx2 + this.uiImages[6].getWidth() + 4,
                        ry2 + this.uiImages[6].getHeight() - 5, 4, 5, 2, false);
                g.setClip(0, 0, screenWidth, screenHeight);
                // The grid marker only shows in mode 0; mode 1 moves the marker to the shortcut
                // row.
                if (this.bagSlot == idx && selected && this.bagMode == 0) {
                    g.drawImage(this.uiImages[19], rx2 - this.uiImages[19].getWidth() - this.tick % 2, ry2 + 3, 0);
                }
                idx++;
            }
        }
        drawPanelFrame(g, 20, 180, screenWidth - 40, 30);
        int barY = 184;
        for (int j = 0; j < 4; j++) {
            int col = startX + j * (this.uiImages[6].getWidth() + gap);
            g.drawImage(this.uiImages[6], col, barY, 0);
            if (this.shortcuts[j] != -1) {
                drawItemSlot(g, this.shortcuts[j], col, barY, this.uiImages[6].getWidth(), this.uiImages[6].getHeight());
                TextRenderer.drawNumber(g, this.uiImages[22], this.hero.itemCounts[this.shortcuts[j]], col + this.uiImages[6].getWidth() - 12,
                        barY + this.uiImages[6].getHeight() - 10, 4, 5, 2, false);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            TextRenderer.drawNumber(g, this.uiImages[8], j, col + this.uiImages[6].getWidth(), barY + this.uiImages[6].getHeight() - 9, 7, 7, 1,
                    false);
            g.setClip(0, 0, screenWidth, screenHeight);
            if (this.bagMode == 1 && this.shortcutCursor == j) {
                g.drawImage(this.uiImages[19], col - this.uiImages[19].getWidth() - this.tick % 2, barY + 3, 0);
            }
        }
        // Selected shows itemDescs for the cell, so itemDescs needs 16 entries.
        if (this.textBox.isEmpty()) {
            String strMsg;
            if (!selected) {
                strMsg = "\u8fdb\u5165\u5f53\u524d\u754c\u9762\u540e\u53ef\u4ee5\u9009\u62e9\u9053\u5177\u88c5\u5907\u5230\u5feb\u6377\u680f\u3002";
            } else {
                strMsg = this.itemDescs[this.bagSlot];
            }
            this.textBox.setText(strMsg, screenWidth - 40, 50, false, 0, 11905150);
            strMsg = null;
        }
        this.textBox.paint(g, 20, screenHeight - 75, -1, 45, true);
        drawFrameButtons(g, 0, 0, screenWidth, screenHeight);
    }

    /**
     * Mode 0 moves in the grid with wrap on each axis, and code 4 on an item held enters mode 1.
     * In mode 1 codes 2 and 3 pick a shortcut slot, code 4 assigns the item to it, and code 5 goes
     * back to the grid.
     */
    private void handleBagInput(int key) {
        int action = Util.keyToDirection(key);
        switch (this.bagMode) {
            case 0:
                if (action == 0) {
                    // Vertical moves wrap in the same column: 1 up gives -3, and adding 16 gives
                    // 13.
                    this.bagSlot -= 4;
                    if (this.bagSlot < 0) {
                        this.bagSlot += 16;
                    }
                    this.textBox.reset();
                    break;
                }
                if (action == 1) {
                    this.bagSlot += 4;
                    if (this.bagSlot >= 16) {
                        this.bagSlot -= 16;
                    }
                    this.textBox.reset();
                    break;
                }
                if (action == 2) {
                    // Horizontal moves wrap in the same row: 4 left gives 3, and since 3 % 4 is 3,
                    // adding 4 gives 7. From 0 the value -1 also gets +4.
                    this.bagSlot--;
                    if (this.bagSlot % 4 == 3 || this.bagSlot < 0) {
                        this.bagSlot += 4;
                    }
                    this.textBox.reset();
                    break;
                }
                if (action == 3) {
                    // Moving right from the last column, such as 3 to 4, lands on a multiple of 4,
                    // so 4 is subtracted back to column 0.
                    this.bagSlot++;
                    if (this.bagSlot % 4 == 0) {
                        this.bagSlot -= 4;
                    }
                    this.textBox.reset();
                    break;
                }
                if (action == 4) {
                    // Only items with a positive count can be put on a shortcut.
                    if (this.hero.itemCounts[this.bagSlot] > 0) {
                        this.bagMode = 1;
                    }
                    break;
                }
                if (action == 5) {
                    this.bagMode = 0;
                    this.subMenu = 0;
                    this.textBox.reset();
                }
                break;
            case 1:
                if (action == 2) {
                    this.shortcutCursor = --this.shortcutCursor < 0 ? (byte) 3 : this.shortcutCursor;
                    break;
                }
                if (action == 3) {
                    this.shortcutCursor = ++this.shortcutCursor > 3 ? (byte) 0 : this.shortcutCursor;
                    break;
                }
                if (action == 4) {
                    // The same item may end up in several slots, because nothing clears its other
                    // slots.
                    this.shortcuts[this.shortcutCursor] = this.bagSlot;
                    break;
                }
                if (action == 5) {
                    this.bagMode = 0;
                    this.shortcutCursor = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Centers a 14 by 14 icon from uiImages[21] in the cell, clipped by item index.
     */
    private void drawItemSlot(Graphics g, int itemIndex, int sx, int sy, int itemWidth, int itemHeight) {
        int dx = sx + (itemWidth - 14) / 2;
        int dy = sy + (itemHeight - 14) / 2;
        g.setClip(dx, dy, 14, 14);
        g.drawImage(this.uiImages[21], dx - itemIndex * 14, dy, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Full-screen style frame: tiled texture, five nested border rectangles and corner images.
     */
    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        // Tiles are placed from the origin, not from (x, y), clipped to the rectangle.
        for (int i = 0; i <= w / this.uiImages[15].getWidth(); i++) {
            for (int j = 0; j <= h / this.uiImages[15].getHeight(); j++) {
                g.drawImage(this.uiImages[15], i * this.uiImages[15].getWidth(), j * this.uiImages[15].getHeight(), 0);
            }
        }
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 4, y + 4, w - 9, h - 9);
        g.setColor(4929832);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.drawRect(x + 3, y + 3, w - 7, h - 7);
        g.setColor(2695189);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        // drawRotated modes 0 to 3 place the same corner image at the top-left, bottom-left,
        // top-right and bottom-right corners.
        Util.drawRotated(this.uiImages[12], g, 0, x, y);
        Util.drawRotated(this.uiImages[12], g, 1, x, y + h - this.uiImages[12].getHeight());
        Util.drawRotated(this.uiImages[12], g, 2, x + w - this.uiImages[12].getWidth(), y);
        Util.drawRotated(this.uiImages[12], g, 3, x + w - this.uiImages[12].getWidth(), y + h - this.uiImages[12].getHeight());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Corner ornaments plus a two-part piece centered on the bottom edge, drawn without any fill.
     */
    private void drawCornerFrame(Graphics g, int x, int y, int w, int h) {
        Util.drawRotated(this.uiImages[13], g, 0, x, y);
        Util.drawRotated(this.uiImages[13], g, 1, x, y + h - this.uiImages[13].getHeight());
        Util.drawRotated(this.uiImages[13], g, 2, x + w - this.uiImages[13].getWidth(), y);
        Util.drawRotated(this.uiImages[13], g, 3, x + w - this.uiImages[13].getWidth(), y + h - this.uiImages[13].getHeight());
        Util.drawRotated(this.uiImages[14], g, 0, x + w / 2 - this.uiImages[14].getWidth(), y + h - this.uiImages[14].getHeight());
        Util.drawRotated(this.uiImages[14], g, 2, x + w / 2, y + h - this.uiImages[14].getHeight());
    }

    /**
     * Draws the tab row and records the tab count. The selected tab is drawn whole, and the others
     * show half their width, left-hand halves before it and right-hand halves after it.
     */
    private void drawTabBar(Graphics g, int y, int[] labels, boolean selected) {
        this.tabCount = (byte) labels.length;
        int left = 40;
        int tabW = this.uiImages[18].getWidth();
        int tabStep = this.uiImages[18].getWidth() / 2;
        for (int i = 0; i < labels.length; i++) {
            if (this.tabIndex == i) {
                int dx = left + i * tabStep;
                g.drawImage(this.uiImages[18], dx, y, 0);
                drawTabLabel(g, labels[this.tabIndex], dx, y, this.uiImages[18].getWidth(), this.uiImages[18].getHeight());
            } else if (this.tabIndex > i) {
                int dx = left + i * tabStep;
                g.setClip(dx, y, tabStep, tabW);
                g.drawImage(this.uiImages[18], dx, y, 0);
            } else if (this.tabIndex < i) {
                int dx = left + (i - 1) * tabStep + tabW;
                g.setClip(dx, y, tabStep, tabW);
                g.drawImage(this.uiImages[18], dx - tabStep, y, 0);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        // The side markers only show while the tab row has focus.
        if (selected) {
            Util.drawRotated(this.uiImages[19], g, 2, left - this.uiImages[19].getWidth() - this.tick % 2, y);
            g.drawImage(this.uiImages[19], left + tabW + (labels.length - 1) * tabStep + this.tick % 2, y, 0);
        }
    }

    /**
     * Centers a 25 by 13 label from the uiImages[20] strip.
     */
    private void drawTabLabel(Graphics g, int labelIndex, int x, int y, int w, int h) {
        int dx = x + (w - 25) / 2;
        int dy = y + (h - 13) / 2;
        g.setClip(dx, dy, 25, 13);
        g.drawImage(this.uiImages[20], dx - labelIndex * 25, dy, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Used with resetSubState when leaving the tab screen, so it opens on the first tab next time.
     */
    private void resetTabs() {
        this.tabIndex = 0;
        this.tabCount = 0;
    }

    /**
     * Setting gameState to 0 is what returns to play.
     */
    private void resetSubState() {
        this.bagSlot = 0;
        this.bagMode = 0;
        this.gameState = 0;
    }

    /**
     * Codes 2 and 3 switch tabs, codes 4 or 1 open the tab's panel, and code 5 leaves for play.
     */
    private void handleTabInput(int key) {
        int action = Util.keyToDirection(key);
        if (action == 2) {
            this.tabIndex = --this.tabIndex < 0 ? (byte) (this.tabCount - 1) : this.tabIndex;
            this.textBox.reset();
        } else if (action == 3) {
            this.tabIndex = ++this.tabIndex > (byte) (this.tabCount - 1) ? (byte) 0 : this.tabIndex;
            this.textBox.reset();
        } else if (action != 4 && action != 1) {
            if (action == 5) {
                this.textBox.reset();
                resetTabs();
                resetSubState();
            }
        } else {
            // The stats tab has no sub-mode, so opening it does nothing.
            if (this.tabIndex == 0) {
                return;
            }
            this.subMenu = (byte) (this.tabIndex + 1);
            this.textBox.reset();
        }
    }

    /**
     * subMenu 0 is the tab row; 2 to 4 are the panels of tabs 1 to 3.
     */
    private void handleSubMenuInput(int keyCode) {
        switch (this.subMenu) {
            case 0:
                handleTabInput(keyCode);
                break;
            case 2:
                handleSkillListInput(keyCode, 0, false);
                break;
            case 3:
                handleBagInput(keyCode);
                break;
            case 4:
                handleHelpPanelInput(keyCode);
                break;
            default:
                break;
        }
    }

    private void handleSubRelease(int keyCode) {
        switch (this.subMenu) {
            case 2:
                handleSkillListInput(keyCode, 1, false);
                break;
            default:
                break;
        }
    }

    /**
     * Panel split into a body and a lower area titleH pixels high, separated by a divider drawn
     * from uiImages[17]; the corners are drawn from uiImages[16].
     */
    private void drawDialogFrame(Graphics g, int x, int y, int w, int h, int titleH) {
        g.setColor(4206884);
        // The body fill stops at the divider; the lower area is filled separately further down.
        g.fillRect(x + 3, y + 3, w - 6, h - titleH - this.uiImages[17].getHeight() - 3);
        Util.drawRotated(this.uiImages[16], g, 0, x, y);
        Util.drawRotated(this.uiImages[16], g, 2, x + w - this.uiImages[16].getWidth(), y);
        g.setColor(1117195);
        g.drawLine(x + this.uiImages[16].getWidth(), y, x + w - this.uiImages[16].getWidth(), y);
        g.drawLine(x, y + this.uiImages[16].getHeight(), x, y + h - titleH - this.uiImages[17].getHeight());
        g.drawLine(x + w - 1, y + this.uiImages[16].getHeight(), x + w - 1, y + h - titleH - this.uiImages[17].getHeight());
        g.setColor(6113334);
        g.drawLine(x + this.uiImages[16].getWidth(), y + 1, x + w - this.uiImages[16].getWidth(), y + 1);
        g.drawLine(x + this.uiImages[16].getWidth(), y + 2, x + w - this.uiImages[16].getWidth(), y + 2);
        g.drawLine(x + 1, y + this.uiImages[16].getHeight(), x + 1, y + h - titleH - this.uiImages[17].getHeight());
        g.drawLine(x + 2, y + this.uiImages[16].getHeight(), x + 2, y + h - titleH - this.uiImages[17].getHeight());
        g.drawLine(x + w - 2, y + this.uiImages[16].getHeight(), x + w - 2, y + h - titleH - this.uiImages[17].getHeight());
        g.drawLine(x + w - 3, y + this.uiImages[16].getHeight(), x + w - 3, y + h - titleH - this.uiImages[17].getHeight());
        Util.drawRotated(this.uiImages[17], g, 0, x, y + h - titleH - this.uiImages[17].getHeight());
        Util.drawRotated(this.uiImages[17], g, 2, x + w - this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight());
        g.setColor(4206884);
        g.fillRect(x + this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight(), w - this.uiImages[17].getWidth() * 2,
                this.uiImages[17].getHeight());
        g.setColor(2892568);
        g.drawLine(x + this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight() + 5, x + w - this.uiImages[17].getWidth(),
                y + h - titleH - this.uiImages[17].getHeight() + 5);
        g.drawLine(x + this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight() + 6, x + w - this.uiImages[17].getWidth(),
                y + h - titleH - this.uiImages[17].getHeight() + 6);
        g.drawLine(x + this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight() + 9, x + w - this.uiImages[17].getWidth(),
                y + h - titleH - this.uiImages[17].getHeight() + 9);
        g.drawLine(x + this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight() + 10, x + w - this.uiImages[17].getWidth(),
                y + h - titleH - this.uiImages[17].getHeight() + 10);
        g.setColor(6113334);
        g.drawLine(x + this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight() + 7, x + w - this.uiImages[17].getWidth(),
                y + h - titleH - this.uiImages[17].getHeight() + 7);
        g.drawLine(x + this.uiImages[17].getWidth(), y + h - titleH - this.uiImages[17].getHeight() + 8, x + w - this.uiImages[17].getWidth(),
                y + h - titleH - this.uiImages[17].getHeight() + 8);
        g.setColor(4206884);
        g.fillRect(x + 3, y + h - titleH, w - 6, titleH - 3);
        Util.drawRotated(this.uiImages[16], g, 1, x, y + h - this.uiImages[16].getHeight());
        Util.drawRotated(this.uiImages[16], g, 3, x + w - this.uiImages[16].getWidth(), y + h - this.uiImages[16].getHeight());
        g.setColor(1117195);
        g.drawLine(x, y + h - titleH, x, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + w - 1, y + h - titleH, x + w - 1, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + this.uiImages[16].getWidth(), y + h - 1, x + w - this.uiImages[16].getWidth(), y + h - 1);
        g.setColor(6113334);
        g.drawLine(x + 1, y + h - titleH, x + 1, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + 2, y + h - titleH, x + 2, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + w - 2, y + h - titleH, x + w - 2, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + w - 3, y + h - titleH, x + w - 3, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + this.uiImages[16].getWidth(), y + h - 2, x + w - this.uiImages[16].getWidth(), y + h - 2);
        g.drawLine(x + this.uiImages[16].getWidth(), y + h - 3, x + w - this.uiImages[16].getWidth(), y + h - 3);
    }

    /**
     * Filled panel with rotated corner images and a three-line border on each side.
     */
    public void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(4206884);
        g.fillRect(x + 2, y + 2, w - 5, h - 5);
        Util.drawRotated(this.uiImages[16], g, 0, x, y);
        Util.drawRotated(this.uiImages[16], g, 2, x + w - this.uiImages[16].getWidth(), y);
        Util.drawRotated(this.uiImages[16], g, 1, x, y + h - this.uiImages[16].getHeight());
        Util.drawRotated(this.uiImages[16], g, 3, x + w - this.uiImages[16].getWidth(), y + h - this.uiImages[16].getHeight());
        g.setColor(1117195);
        g.drawLine(x + this.uiImages[16].getWidth(), y, x + w - this.uiImages[16].getWidth(), y);
        g.drawLine(x + this.uiImages[16].getWidth(), y + h - 1, x + w - this.uiImages[16].getWidth(), y + h - 1);
        g.drawLine(x, y + this.uiImages[16].getHeight(), x, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + w - 1, y + this.uiImages[16].getHeight(), x + w - 1, y + h - this.uiImages[16].getHeight());
        g.setColor(6113334);
        g.drawLine(x + this.uiImages[16].getWidth(), y + 1, x + w - this.uiImages[16].getWidth(), y + 1);
        g.drawLine(x + this.uiImages[16].getWidth(), y + 2, x + w - this.uiImages[16].getWidth(), y + 2);
        g.drawLine(x + this.uiImages[16].getWidth(), y + h - 2, x + w - this.uiImages[16].getWidth(), y + h - 2);
        g.drawLine(x + this.uiImages[16].getWidth(), y + h - 3, x + w - this.uiImages[16].getWidth(), y + h - 3);
        g.drawLine(x + 1, y + this.uiImages[16].getHeight(), x + 1, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + 1, y + this.uiImages[16].getHeight(), x + 1, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + w - 2, y + this.uiImages[16].getHeight(), x + w - 2, y + h - this.uiImages[16].getHeight());
        g.drawLine(x + w - 3, y + this.uiImages[16].getHeight(), x + w - 3, y + h - this.uiImages[16].getHeight());
    }

    /**
     * Draws the two menu icons in the bottom corners, swapped left and right according to
     * Util.musicEnabled like the soft-key buttons.
     */
    private void drawBottomIcons(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        if (Util.musicEnabled) {
            g.drawImage(this.menuIcons[0], x, y + h - this.menuIcons[0].getHeight(), 0);
            g.drawImage(this.menuIcons[1], x + w - this.menuIcons[1].getWidth(), y + h - this.menuIcons[1].getHeight(), 0);
        } else {
            g.drawImage(this.menuIcons[1], x, y + h - this.menuIcons[1].getHeight(), 0);
            g.drawImage(this.menuIcons[0], x + w - this.menuIcons[0].getWidth(), y + h - this.menuIcons[0].getHeight(), 0);
        }
    }

    /**
     * Draws a current/max pair around x: a separator glyph at x (the glyph 40 pixels into the
     * strip), the current value right-aligned before it, and the maximum after it.
     */
    private void drawNumber(Graphics g, int x, int y, int current, int max) {
        g.setClip(x, y, 4, 5);
        g.drawImage(this.uiImages[22], x - 40, y, 0);
        int len1 = Integer.toString(current).length();
        int len2 = Integer.toString(max).length();
        // Right alignment by digit count: 35 has two digits and so starts 8 pixels before x.
        TextRenderer.drawNumber(g, this.uiImages[22], current, x - len1 * 4, y, 4, 5, len1, true);
        TextRenderer.drawNumber(g, this.uiImages[22], max, x + 4, y, 4, 5, len2, true);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the combo counter with big 19 by 21 digits and clears it once comboTimer passes 100.
     */
    private void drawCombo(Graphics g) {
        if (this.comboCount == 0) {
            return;
        }
        if (this.lastCombo != this.comboCount) {
            this.lastCombo = this.comboCount;
            this.comboDigits = (byte) Integer.toString(this.comboCount).length();
        }
        // maxCombo only updates here, so a combo counts toward it as soon as it is drawn.
        this.maxCombo = this.comboCount > this.maxCombo ? this.comboCount : this.maxCombo;
        int bx = screenWidth - this.uiImages[24].getWidth() - 5;
        int by = 60;
        g.drawImage(this.uiImages[24], bx, by - 2, 0);
        // The number is right-aligned against the label image: 3 digits start 57 pixels to its
        // left.
        TextRenderer.drawNumber(g, this.uiImages[11], this.comboCount, bx - this.comboDigits * 19, by, 19, 21, this.comboDigits, false);
        g.setClip(0, 0, screenWidth, screenHeight);
        this.comboTimer++;
        if (this.comboTimer > 100) {
            this.comboTimer = 0;
            this.comboCount = 0;
        }
    }

    // Blinking arrows pointing at the other exits once the area is cleared.
    private void drawExitArrows(Graphics g) {
        // Every portal other than the one the hero came through gets an arrow, placed by which map
        // edge it is near: left, right, bottom or otherwise top. The offset blinks by one pixel
        // every third frame.
        if (!this.regionCleared) {
            return;
        }
        // Portal centres use the same rounding as loadLevel and a fixed 16-pixel tile.
        short[] portalIds = Camera.getPortalIds();
        int blink = this.tick % 3 == 0 ? 1 : 0;
        for (int i = 0; i < portalIds.length; i++) {
            if (portalIds[i] != this.doorId) {
                short[] d = Camera.getPortal((byte) portalIds[i]);
                int x = d[1] + (d[3] + 1) / 2;
                int y = d[0] + (d[2] + 1) / 2;
                // Within 5 tiles of the left or right edge the sideways arrow is used, mirrored on
                // the left; near the bottom uiImages[37] is used, and anything else gets
                // uiImages[36].
                if (x < 5) {
                    int ax = x * 16 - Camera.getX() - this.uiImages[38].getWidth() / 2 - blink;
                    int ay = y * 16 - Camera.getY();
                    Util.drawRotated(this.uiImages[38], g, 2, ax, ay);
                } else if (x > Camera.getWidth() / 16 - 5) {
                    int ax = x * 16 - Camera.getX() - this.uiImages[38].getWidth() / 2 + blink;
                    int ay = y * 16 - Camera.getY();
                    g.drawImage(this.uiImages[38], ax, ay, 0);
                } else if (y > Camera.getHeight() / 16 - 5) {
                    int ax = x * 16 - Camera.getX() - this.uiImages[37].getWidth() / 2;
                    int ay = y * 16 - Camera.getY() - this.uiImages[37].getHeight() / 2 + blink;
                    g.drawImage(this.uiImages[37], ax, ay, 0);
                } else {
                    int ax = x * 16 - Camera.getX() - this.uiImages[36].getWidth() / 2;
                    int ay = y * 16 - Camera.getY() - this.uiImages[36].getHeight() / 2 - blink;
                    g.drawImage(this.uiImages[36], ax, ay, 0);
                }
            }
        }
    }

    /**
     * Starts the scene's plot script for the listed map and door pairs; any other map starts
     * nothing.
     */
    public void triggerPlot() {
        if (this.mapId == 0) {
            this.dialogue.launchScript(0, 1, "001", "Plot_001");
        } else if (this.mapId == 100) {
            if (this.doorId == 0) {
                this.dialogue.launchScript(0, 2, "002", "Plot_002");
            } else if (this.doorId == 1) {
                this.dialogue.launchScript(0, 6, "006", "Plot_006");
            } else if (this.doorId == 3) {
                this.dialogue.launchScript(0, 13, "013", "Plot_013");
            }
        } else if (this.mapId == 1) {
            this.dialogue.launchScript(0, 3, "003", "Plot_003");
        } else if (this.mapId == 3) {
            this.dialogue.launchScript(0, 4, "004", "Plot_004");
        } else if (this.mapId == 7) {
            this.dialogue.launchScript(0, 7, "007", "Plot_007");
        } else if (this.mapId == 101) {
            if (this.doorId == 2) {
                this.dialogue.launchScript(0, 10, "010", "Plot_010");
            }
        } else if (this.mapId == 14) {
            this.dialogue.launchScript(0, 11, "011", "Plot_011");
        } else if (this.mapId == 22) {
            this.dialogue.launchScript(0, 14, "014", "Plot_014");
        } else if (this.mapId == 102) {
            if (this.doorId == 4) {
                this.dialogue.launchScript(0, 17, "017", "Plot_017");
            } else if (this.doorId == 5) {
                this.dialogue.launchScript(0, 20, "020", "Plot_020");
            } else if (this.doorId == 6) {
                this.dialogue.launchScript(0, 23, "023", "Plot_023");
            } else if (this.doorId == 7) {
                this.dialogue.launchScript(0, 27, "027", "Plot_027");
            }
        } else if (this.mapId == 29) {
            this.dialogue.launchScript(0, 18, "018", "Plot_018");
        } else if (this.mapId == 35) {
            this.dialogue.launchScript(0, 21, "021", "Plot_021");
        } else if (this.mapId == 41) {
            this.dialogue.launchScript(0, 22, "022", "Plot_022");
        } else if (this.mapId == 42) {
            this.dialogue.launchScript(0, 24, "024", "Plot_024");
        } else if (this.mapId == 44) {
            this.dialogue.launchScript(0, 25, "025", "Plot_025");
        } else if (this.mapId == 2) {
            // Map 2 passes 1 as the first argument, while every other plot passes 0.
            this.dialogue.launchScript(1, 29, "029", "Plot_029");
        }
    }

    /**
     * Starts fully covered: the squares hold at 16 pixels for 11 frames and then shrink 2 pixels
     * per frame, clearing after about 20 frames.
     */
    public void fadeIn() {
        this.fading = true;
        this.fadeSize = 16;
        this.fadeTimer = 0;
    }

    /**
     * Changes gameState to 4 so drawWorld runs drawFadeOut. The squares grow from 0, and
     * switchState(targetState) fires once they pass 16, about 9 frames later.
     */
    public void fadeOutTo(int targetState) {
        this.fadeSize = 0;
        this.fadeTimer = 0;
        this.fading = true;
        this.gameState = 4;
        this.nextGameState = targetState;
    }

    /**
     * Draws black squares centered on a 16-pixel grid; at size 16 they tile the screen with no
     * gaps.
     */
    private void drawFadeIn(Graphics g) {
        if (this.fading) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            for (int x = 0; x <= screenWidth / 16; x++) {
                for (int y = 0; y <= screenHeight / 16; y++) {
                    g.fillRect(8 + x * 16 - this.fadeSize / 2, 8 + y * 16 - this.fadeSize / 2, this.fadeSize, this.fadeSize);
                }
            }
            // fadeTimer holds the full cover for the first 11 frames.
            if (this.fadeTimer > 10) {
                this.fadeSize -= 2;
            }
            if (this.fadeSize < 0) {
                this.fadeSize = 0;
                this.fading = false;
            }
            this.fadeTimer++;
        }
    }

    /**
     * Grows by 2 per frame; at 18 the screen is covered, and the switch is requested.
     */
    private void drawFadeOut(Graphics g) {
        g.setColor(0);
        for (int x = 0; x <= screenWidth / 16; x++) {
            for (int y = 0; y <= screenHeight / 16; y++) {
                g.fillRect(8 + x * 16 - this.fadeSize / 2, 8 + y * 16 - this.fadeSize / 2, this.fadeSize, this.fadeSize);
            }
        }
        this.fadeSize += 2;
        if (this.fadeSize > 16) {
            this.fadeSize = 0;
            this.fading = false;
            switchState((byte) this.nextGameState);
        }
    }

    /**
     * Switches state directly, not through switchState, so no loading runs and every game resource
     * stays. gameState is left as it was, so closing returns to the screen that opened the
     * overlay.
     */
    public void openOverlay(int mode, int arg) {
        this.overlayMode = (byte) mode;
        this.overlayArg = (byte) arg;
        state = 4;
    }

    /**
     * Mode 0 shows the item description in pages, mode 1 paints the payment helper, and mode 2
     * shows a fixed message.
     */
    private void drawOverlay(Graphics g) {
        switch (this.overlayMode) {
            case 0: {
                drawFrame(g, 0, 0, screenWidth, screenHeight);
                drawPanelFrame(g, 10, 20, screenWidth - 20, screenHeight - 40);
                drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
                drawFrameButtons(g, 0, 0, screenWidth, screenHeight);
                int ox = 10;
                int oy = 20;
                int dw = screenWidth - 20;
                int dh = screenHeight - 40;
                // The description text comes from the payment helper, with the height rounded to
                // whole lines.
                if (this.textBox.isEmpty()) {
                    this.textBox.setText(this.battle.describeItem(this.overlayArg), dw - 20, (dh - 50) / this.textBox.getLineHeight() * this.textBox.getLineHeight(), false, 0, 16777215);
                }
                this.textBox.paint(g, ox + 10, oy + 10);
                if (this.textBox.getPageCount() > 1) {
                    g.drawString(new StringBuffer().append(this.textBox.getPage()).append(" / ").append(this.textBox.getPageCount()).toString(), screenWidth / 2, oy + dh - 25, 17);
                }
                break;
            }
            case 1:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                this.battle.paint(g);
                // Moving the helper's state on before applyReward means the next frame skips this
                // branch, so the reward is applied once per transition.
                if (this.battle.state == this.battle.stateFailed) {
                    this.battle.state = this.battle.stateDone;
                    applyReward(this.battle.currentItem);
                }
                break;
            case 2:
                drawFrame(g, 0, 0, screenWidth, screenHeight);
                drawPanelFrame(g, 10, 20, screenWidth - 20, screenHeight - 40);
                drawCornerFrame(g, 0, 0, screenWidth, screenHeight);
                drawRightButton(g, 0, 0, screenWidth, screenHeight);
                TextRenderer.drawString(g, "\u65e0\u9700\u8d2d\u4e70", screenWidth / 2, screenHeight / 2, 16777215, 0, 17);
                break;
            default:
                break;
        }
    }

    /**
     * Applies purchase item 0 to 4 to the saved flags and hero data. Item 0 sets 5 revives and
     * adds gold, item 2 sets the power stat to its cap and refills power, and item 3 fills every
     * item count to 99. The flags are written to record 2 even for an unknown id.
     */
    public void applyReward(int itemId) {
        switch (itemId) {
            case 0:
                this.reviveItems[0] = 5;
                this.hero.gold += 2000;
                break;
            case 1:
                this.reviveItems[1] = 1;
                break;
            case 2:
                this.reviveItems[2] = 1;
                this.hero.stats[1][0] = this.statTable[1][0];
                this.hero.maxLevel = this.hero.calcStrength();
                this.hero.level = this.hero.calcStrength();
                this.hero.power = this.hero.powerMax;
                this.hero.stats[1][1] = 0;
                this.hero.stats[1][2] = 0;
                break;
            case 3:
                for (int i = 0; i < this.hero.itemCounts.length; i++) {
                    this.hero.itemCounts[i] = 99;
                }
                // Item counts are saved through the hero; the flags go to record 2 below.
                this.hero.save(true);
                break;
            case 4:
                this.reviveItems[3] = 1;
                this.hero.gold += 3000;
                break;
            default:
                break;
        }
        RecordStore2.write(this.reviveItems, (byte) 2);
    }

    /**
     * Mode 0 takes UP or '2' and DOWN or '8' for paging, -7 to close, and -6, '5' or FIRE to buy.
     * Mode 1 closes when dialogueEnded reports the end, and mode 2 closes on -7.
     */
    private void handleOverlayInput(int key) {
        switch (this.overlayMode) {
            case 0:
                if (key == 50 || key == 1) {
                    this.textBox.prevPage();
                } else if (key == 56 || key == 6) {
                    this.textBox.nextPage();
                } else if (key == -7) {
                    this.textBox.reset();
                    closeOverlay();
                } else if (key == -6 || key == 53 || key == 8) {
                    // If the reward is already held, the message mode is shown instead of starting
                    // the payment.
                    if (canUnlock(this.overlayArg)) {
                        this.overlayMode = 2;
                        return;
                    }
                    this.overlayMode = 1;
                    this.battle.select(this.overlayArg, 0);
                }
                break;
            case 1:
                if (dialogueEnded(key)) {
                    closeOverlay();
                }
                break;
            case 2:
                if (key == -7) {
                    closeOverlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when buying would give nothing new: a revive is still left, the flag for item 1, 2 or 4
     * is set, or for item 3 every count is already 99.
     */
    private boolean canUnlock(int itemId) {
        switch (itemId) {
            case 0:
                if (this.reviveItems[0] != 0) {
                    return true;
                }
                break;
            case 1:
                if (this.reviveItems[1] != 0) {
                    return true;
                }
                break;
            case 2:
                if (this.reviveItems[2] != 0) {
                    return true;
                }
                break;
            // Every count must be 99; any count below or above 99 allows the purchase.
            case 3: {
                int count = 0;
                for (int i = 0; i < this.hero.itemCounts.length; i++) {
                    if (this.hero.itemCounts[i] == 99) {
                        count++;
                    }
                }
                if (count >= this.hero.itemCounts.length) {
                    return true;
                }
                break;
            }
            case 4:
                if (this.reviveItems[3] != 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns to STATE_GAME, so gameState is whatever it was before the overlay opened, such as
     * the pause menu or the death screen.
     */
    private void closeOverlay() {
        this.overlayMode = 0;
        this.overlayArg = 0;
        state = 3;
        this.textBox.reset();
    }

    /**
     * Advances the payment helper by key and returns true when the overlay should close: -7 on the
     * first prompt, -7 while waiting (after cancelling), or a confirm on the final state.
     */
    private boolean dialogueEnded(int key) {
        // The cases handle helper states 1, 3 and 5; in any other state keys are ignored.
        switch (this.battle.state) {
            case 1:
                if (key == -6) {
                    this.battle.state = this.battle.stateSending;
                    break;
                }
                if (key == -7) {
                    return true;
                }
                break;
            // A confirm here moves the helper on to its sent state, and -7 cancels the wait and
            // closes.
            case 3:
                if (key != -6 && key != 8 && key != 53) {
                    if (key == -7) {
                        this.battle.cancelWait();
                        return true;
                    }
                    break;
                }
                this.battle.advanceToSent();
                break;
            case 5:
                if (key != -6 && key != 8 && key != 53) {
                    break;
                }
                return true;
            default:
                break;
        }
        return false;
    }
}
