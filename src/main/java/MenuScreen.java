import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.common.store.RecordStore2;
import game.common.text.TextRenderer;

public class MenuScreen {
	
	/**
	 * State codes for `state`. Codes 4, 5, 6, 7, 9, 10 and 12 also serve as menu item identifiers
	 * in `menuItems`, and `handleMenuKey` switches on them to pick the screen a row opens.
	 */
	static final byte STATE_SPLASH = 0;
	static final byte STATE_SOUND_INTRO = 1;
	static final byte STATE_TITLE = 2;
	static final byte STATE_MENU = 3;
	static final byte STATE_MUSIC_TOGGLE = 4;
	static final byte STATE_HELP = 5;
	static final byte STATE_ABOUT = 6;
	static final byte STATE_MORE_GAMES = 7;
	static final byte STATE_LOGO_ANIMATION = 8;
	static final byte STATE_NO_ARCHIVE = 9;
	static final byte STATE_NEW_GAME = 10;
	static final byte STATE_LOGO = 11;
	static final byte STATE_EXIT = 12;
	static final byte STATE_HELP_OVERLAY = 13;
	static final byte STATE_COPYRIGHT = 14;
	
	/**
	 * Static, so it outlives `MenuScreen` instances; the constructor uses `firstRun` to choose
	 * between the splash and the menu.
	 */
	static byte state = 0;
	/**
	 * Rises once per `paint` call after the screen is drawn. `drawSplash` uses it as a step timer,
	 * and `drawTitle` uses it for blinking.
	 */
	static int frameCount = 0;

	/**
	 * Only `drawLogoAnimation` reads this, and it draws nothing while the field is null.
	 */
	FrameAnimation logo;
	static boolean firstRun = true;

	String infoText = "";

	/**
	 * Entries by use: 0 to 3 are the title screen layers, 4 the frame corners, 5 the background
	 * tile, 6 the panel corners, 7 and 8 the corner ornaments, and 9 the selection arrow beside
	 * the chosen menu row.
	 */
	Image[] menuImages;
	/**
	 * Parallel to `menuItems`: `wordImages[i]` is the label for `menuItems[i]`. `handleMenuKey`
	 * wraps `selectedIndex` using this array's length, so both arrays must stay the same length.
	 */
	Image[] wordImages;
	Image[] soundImages;
	Image splashImage;

	GameScreen canvas;

	/**
	 * Splash phase: 0 shows `canvas.splashImage` on a configured colour, 1 shows `sphinx.dat` on
	 * black, and any higher value ends the splash.
	 */
	byte splashStep;
	/**
	 * Row index into `menuItems` and `wordImages`; `init` sets it to 1 when a save exists, so the
	 * continue row starts selected.
	 */
	byte selectedIndex;
	byte[] menuItems;

	CMidlet midlet;

	/**
	 * Each row is {topic title, topic body}. The help list draws the titles and the detail view
	 * feeds the body to the text box; the row count sets the wrap range for `helpSelected`.
	 */
	static String[][] helpText = new String[][]{
			{"操作说明",
					"变身前#r行走       数字键2468，方向键上下左右#r攻击       数字键5，导航键中键#r切换武器   数字键3#r护体攻击   数字键1#r道具快捷键 数字键79*##r变身后#r技能快捷键 数字键79*##r"},
			{"规则说明",
					"攻击说明#r主角的两把刀分别针对不同类型的敌人，白色的刀攻击普通敌人，红色的刀攻击附体敌人，使用不正确的刀攻击敌人获得的经验值以及攻击力都会减半，游戏中按数字键3切换武器。#r连击说明#r游戏中连续击中敌人将累计连击数，当攻击间断6秒之后累计就会停止。#r道具说明#r关卡中获得的道具分为两种类型，回复型和辅助攻击型，获得道具后可以在道具栏中将其安装在快捷键上，在游戏过程中随时使用。#r关卡规则说明#r游戏中，通过关卡的方法是消灭所有关卡内的敌人，这样就会出现关卡通过的提示，关卡中消灭不同的敌人能出现分支路线，分支路线中会有不同的剧情以及道具。#r完成度#r每一个大的关卡中都有分支路线，走过所有的分支路线之后会达到100%完成度，达到100%完成度会开启某些关卡。#r关卡评价#r游戏中，连击次数、被攻击次数、杀敌数会影响过关的评价，想要获得更好的评价就努力制造更高的连击数，减少被攻击次数，杀掉所有敌人吧！达到一定完成度才能开启某些关卡。#r关卡开启#r游戏中的关卡在初期都是封闭的，后期有些关卡需要将上一关卡中的完成度和评价达到一定的要求之后才会开启。"},
	};
	// 0: help topic list, 1: topic detail
	static byte helpMode = 0;
	/**
	 * Static together with `helpMode`, as are `drawHelp` and `handleHelpKey`, which take the
	 * canvas as a parameter, so help can be drawn and driven without a `MenuScreen` instance.
	 */
	static byte helpSelected = 0;

	/**
	 * Set by `init` from the record store; it decides whether the continue row loads the game or
	 * shows the no-save notice.
	 */
	boolean hasSave = false;

	/**
	 * `firstRun` is static, so only the first instance starts at the splash and calls `onStart`;
	 * every later instance opens straight on the main menu.
	 */
	public MenuScreen() {
		if (firstRun) {
			state = STATE_SPLASH;
			firstRun = false;
			onStart();
		} else {
			state = STATE_MENU;
		}
	}

	/**
	 * Reloads all menu images on each call and picks one of two menu layouts from
	 * `canvas.moreGamesEnabled`. It then checks the record store for a save and sets the menu
	 * music file name.
	 */
	public void init(GameScreen canvas, CMidlet midlet) {
		splashImage = null;
		splashStep = 0;
		selectedIndex = 0;
		this.canvas = canvas;
		this.midlet = midlet;
		soundImages = new Image[2];
		soundImages[0] = Util.loadGameImage("sound_0.dat");
		soundImages[1] = Util.loadGameImage("sound_1.dat");
		menuImages = new Image[10];
		menuImages[0] = Util.loadGameImage("Menu_0.dat");
		menuImages[1] = Util.loadGameImage("Menu_1.dat");
		menuImages[2] = Util.loadGameImage("Menu_2.dat");
		menuImages[3] = Util.loadGameImage("Menu_3.dat");
		menuImages[4] = Util.loadGameImage("UI_12.dat");
		menuImages[5] = Util.loadGameImage("UI_15.dat");
		menuImages[6] = Util.loadGameImage("UI_16.dat");
		menuImages[7] = Util.loadGameImage("UI_13.dat");
		menuImages[8] = Util.loadGameImage("UI_14.dat");
		menuImages[9] = Util.loadGameImage("UI_19.dat");
		// With the more-games entry there are 7 rows, and `Word_6` is inserted at position 2 to
		// match `STATE_MORE_GAMES`; otherwise there are 6 rows. The word files are loaded in the
		// same order as `menuItems`.
		if (canvas.moreGamesEnabled) {
			menuItems = new byte[] {STATE_NEW_GAME,STATE_NO_ARCHIVE,STATE_MORE_GAMES,STATE_MUSIC_TOGGLE,STATE_HELP,STATE_ABOUT,STATE_EXIT};
			wordImages = new Image[7];
			wordImages[0] = Util.loadGameImage("Word_0.dat");
			wordImages[1] = Util.loadGameImage("Word_1.dat");
			wordImages[2] = Util.loadGameImage("Word_6.dat");
			wordImages[3] = Util.loadGameImage("Word_2.dat");
			wordImages[4] = Util.loadGameImage("Word_3.dat");
			wordImages[5] = Util.loadGameImage("Word_4.dat");
			wordImages[6] = Util.loadGameImage("Word_5.dat");
		} else {
			menuItems = new byte[] {STATE_NEW_GAME,STATE_NO_ARCHIVE,STATE_MUSIC_TOGGLE,STATE_HELP,STATE_ABOUT,STATE_EXIT};
			wordImages = new Image[6];
			wordImages[0] = Util.loadGameImage("Word_0.dat");
			wordImages[1] = Util.loadGameImage("Word_1.dat");
			wordImages[2] = Util.loadGameImage("Word_2.dat");
			wordImages[3] = Util.loadGameImage("Word_3.dat");
			wordImages[4] = Util.loadGameImage("Word_4.dat");
			wordImages[5] = Util.loadGameImage("Word_5.dat");
		}
		// Cleared here so that only the continue path in `handleMenuKey` turns saved-game loading
		// on; starting a new game leaves it false.
		Player2.loadSaved = false;
		// Any first byte other than -1 in the read record counts as a save. Index 1 is
		// `STATE_NO_ARCHIVE` in both layouts, which is the continue row.
		if(RecordStore2.read(1, 1)[0] != -1) {
			hasSave = true;
			selectedIndex = 1;
		}else{
			hasSave = false;
		}
		Util.midiFileName = "music1.mid";
	}

	/**
	 * After this the canvas reference is gone, so `paint`, `handleKey` and the draw helpers that
	 * use `canvas` must not be called again.
	 */
	public void release() {
		canvas = null;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * Draws the logo centred and advances it one frame per call. When `nextFrame` reports the end,
	 * it switches to the title and starts a screen shake.
	 */
	private void drawLogoAnimation(Graphics g) {
		if (this.logo != null) {
			int centerX = GameScreen.screenWidth / 2;
			int centerY = GameScreen.screenHeight / 2;
			this.logo.paint(g, centerX, centerY);
			// fadeDirection: 0 fading in, 1 fading out, 2 finished
			if (this.logo.getCurrentFrame() >= 270
					&& fadeDirection != 2) {
				// The overlay is drawn before `fadeAlpha` changes, so the first frame is fully
				// transparent. Alpha then rises by 20 per frame (0 to 260 takes 13 steps and is
				// clamped to 255) and falls by 20 (255 to -5 takes 13 steps) before the fade
				// stops.
				g.setColor(0xFFFFFF);
				Util.fillRectAlpha(g, 0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight, fadeAlpha);
				if (fadeDirection == 0) {
					fadeAlpha += 20;
				} else if (fadeDirection == 1) {
					fadeAlpha -= 20;
				}
				if (fadeAlpha <= 0) {
					fadeDirection = 2;
				} else if (fadeAlpha >= 255) {
					fadeAlpha = 255;
					fadeDirection = 1;
				}
			}
			// During logo frames 229 to 269, particles are drawn clipped to a band that leaves 68
			// pixels free at the top and bottom.
			if (this.logo.getCurrentFrame() >= 229
					&& this.logo.getCurrentFrame() < 270) {
				g.setClip(0, 68, GameScreen.screenWidth,
						GameScreen.screenHeight - 68 - 68);
				ScreenEffects.updateParticles(g, 0, 0);
			}
			// Restores the full clip before the frame check, because the particle band may have
			// narrowed it.
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			if (this.logo.nextFrame()) {
				state = STATE_TITLE;
				canvas.startShake(1);
			}
		}
	}

	/**
	 * Resets the clip to the full screen and applies the canvas shake offset before any state
	 * draws. States with no drawing case, such as `STATE_LOGO` and `STATE_EXIT`, leave the screen
	 * as it was.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		canvas.applyShake(g);
		switch (state) {
			case STATE_SPLASH:
				drawSplash(g);
				break;
			case STATE_SOUND_INTRO:
				drawSoundIntro(g);
				break;
			case STATE_TITLE:
				drawTitle(g);
				break;
			case STATE_MENU:
				drawMenu(g);
				break;
			case STATE_MUSIC_TOGGLE:
				drawMusicToggle(g);
				break;
			case STATE_HELP:
				drawFrame(g, 0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
				drawCorners(g, 0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
				drawHelp(g, canvas, 0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
				break;
			case STATE_ABOUT:
				drawAbout(g);
				break;
			case STATE_MORE_GAMES:
				drawMoreGames(g);
				break;
			case STATE_LOGO_ANIMATION:
				drawLogoAnimation(g);
				break;
			case STATE_NO_ARCHIVE:
				drawNoArchive(g);
				break;
			case STATE_NEW_GAME:
				drawNewGame(g);
				break;

			case STATE_LOGO:
				break;
			case STATE_HELP_OVERLAY:
				break;
			case STATE_COPYRIGHT:
				drawCopyright(g);
				break;
		}
		// Incremented after the draw, so `drawSplash` sees the count of frames already shown in
		// the current step.
		frameCount++;
	}

	/**
	 * Shown when continue is chosen with no save; only the right button is drawn because
	 * `handleKey` reacts only to -7 here.
	 */
	private void drawNoArchive(Graphics g) {
		drawFrame(g, 0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		drawCorners(g, 0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		drawPanel(g, 20, 20, GameScreen.screenWidth - 40,
				GameScreen.screenHeight - 40);
		g.setColor(0xB5A87E);
		TextRenderer.drawString(g, "无存档", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - 30,
				0xB4A77D, 0x231B12, Graphics.HCENTER | Graphics.TOP);
		canvas.drawRightButton(g, 0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
	}

	/**
	 * Asks for confirmation that a new game will overwrite the save; both soft keys are drawn
	 * because `handleKey` handles confirm and back.
	 */
	private void drawNewGame(Graphics g) {
		drawFrame(g, 0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		drawCorners(g, 0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		drawPanel(g, 20, 20, GameScreen.screenWidth - 40,
				GameScreen.screenHeight - 40);
		g.setColor(0xB5A87E);
		TextRenderer.drawString(g, "开始新游戏", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - 30,
				0xB4A77D, 0x231B12, Graphics.HCENTER | Graphics.TOP);
		TextRenderer.drawString(g, "会覆盖之前存档", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2,
				0xB4A77D, 0x231B12, Graphics.HCENTER | Graphics.TOP);
		canvas.drawFrameButtons(g,  0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
	}

	/**
	 * Each splash step lasts until `frameCount` passes 45, so steps 0 and 1 each show for 46
	 * frames. A key press in `handleKey` skips a step early.
	 */
	private void drawSplash(Graphics g) {
		// Drops both images when a step ends so their memory can be reclaimed; step 1 loads its
		// own image again if needed.
		if (frameCount > 45) {
			frameCount = 0;
			splashStep++;
			splashImage = null;
			canvas.splashImage = null;
		}
		switch (splashStep) {
			case 0: {
				// The background colour comes from `Util.dataStrings` entries 5, 6 and 7 as red,
				// green and blue. `parseInt` throws if any entry is not an integer. Step 0 also
				// needs `canvas.splashImage` to be loaded already.
				g.setColor(Integer.parseInt(Util.dataStrings[5]),
						Integer.parseInt(Util.dataStrings[6]),
						Integer.parseInt(Util.dataStrings[7]));
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.drawImage(canvas.splashImage,
						(GameScreen.screenWidth - canvas.splashImage.getWidth()) / 2,
						(GameScreen.screenHeight - canvas.splashImage.getHeight()) / 2,
						0);
				break;
			}
			case 1: {
				// Loaded lazily on the first frame of step 1 and reused on later frames of that
				// step.
				if (splashImage == null) {
					splashImage = Util.loadGameImage("sphinx.dat");
				}
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.drawImage(splashImage,
						(GameScreen.screenWidth - splashImage.getWidth()) / 2,
						(GameScreen.screenHeight - splashImage.getHeight()) / 2,
						0);
				break;
			}
			default: {
				// Any step past 1 ends the splash: images are dropped, the step counter is rewound
				// and the shared text box is emptied before the sound prompt appears.
				splashImage = null;
				canvas.splashImage = null;
				splashStep = 0;
				state = STATE_SOUND_INTRO;
				canvas.textBox.reset();
				break;
			}
		}
	}

	private void drawSoundIntro(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		// The first sound image ends exactly at the vertical centre and the second starts one
		// pixel below it, so the pair is centred as a block.
		g.drawImage(soundImages[0],
				(GameScreen.screenWidth - soundImages[0].getWidth()) / 2,
				GameScreen.screenHeight / 2 - soundImages[0].getHeight(), 0);
		g.drawImage(soundImages[1],
				(GameScreen.screenWidth - soundImages[1].getWidth()) / 2,
				GameScreen.screenHeight / 2 + 1, 0);
		canvas.drawFrameButtons(g,  0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
	}
	
	private void drawTitle(Graphics g) {
		g.drawImage(menuImages[0], 0, 0, 0);
		g.drawImage(menuImages[1], GameScreen.screenWidth / 2,
				GameScreen.screenHeight - 10, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(menuImages[2], 100, 115, 0);
		// Skips the prompt layer on every fourth frame, so it is visible three frames out of four.
		if (frameCount % 4 != 0) {
			g.drawImage(menuImages[3], GameScreen.screenWidth / 2,
					GameScreen.screenHeight - 50, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Stacks one 40-pixel slot per item, centred vertically; each panel is 10 pixels shorter than
	 * its slot, which leaves gaps. Example: 6 items on a 320-pixel screen gives panelY = (320 -
	 * 240) / 2 = 40, so item 2 starts at 120.
	 */
	private void drawMenu(Graphics g) {
		
		drawFrame(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		drawCorners(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		int itemW = 100, itemH = 40;
		int panelX = (GameScreen.screenWidth - itemW) / 2;
		int panelY = (GameScreen.screenHeight - menuItems.length * itemH) / 2;
		int clipX = 0;
		int clipY = 0;
		for (int index = 0; index < menuItems.length; index++) {
			clipX = panelX + (GameScreen.screenWidth - wordImages[index].getWidth()) / 2 - wordImages[index].getWidth() / 4 - 2;
			clipY = panelY + index * itemH + 7;
			drawPanel(g,panelX, panelY + index * itemH, itemW, itemH - 10);
			// each word image holds two halves; the selected item shows the right half
			g.setClip(clipX, clipY, wordImages[index].getWidth() / 2, wordImages[index]
					.getHeight());
			if (index == selectedIndex) {
				// Shifting the image left by half its width brings its right half into the
				// half-width clip. The full clip is restored before the arrows so they are not cut
				// off; transform 2 gives the right-hand arrow.
				g.drawImage(wordImages[index], clipX - wordImages[index].getWidth() / 2, clipY, 0);
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.drawImage(menuImages[9], panelX - menuImages[9].getWidth(), clipY, 0);
				Util.drawRotated(menuImages[9], g, 2,
						panelX + itemW, clipY);
			} else
				g.drawImage(wordImages[index], clipX, clipY, 0);
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}

	}

	/**
	 * Drawn with the plain `Graphics` font. The address text comes from `Util.dataStrings[1]`,
	 * while the confirm key opens `canvas.moreGamesUrl`.
	 */
	private void drawMoreGames(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString("更多游戏",
				GameScreen.screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
		g.drawString("请访问：" + Util.dataStrings[1],
				GameScreen.screenWidth / 2, GameScreen.screenHeight / 2,
				Graphics.HCENTER | Graphics.TOP);
		g.drawLine(GameScreen.screenWidth / 2 - 40, 30,
				GameScreen.screenWidth / 2 + 40, 30);
		this.canvas.drawFrameButtons(g,  0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
	}

	/**
	 * The label follows `Util.musicOn`; `handleKey` flips the flag on confirm, and the screen
	 * stays open until -7.
	 */
	private void drawMusicToggle(Graphics g) {
		drawFrame(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		drawCorners(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		if (Util.musicOn) {
			TextRenderer.drawString(g, "音乐：开", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2,
					0xFFFFFF, 0x000000, Graphics.HCENTER | Graphics.TOP);
		} else {
			TextRenderer.drawString(g, "音乐：关", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2,
					0xFFFFFF, 0x000000, Graphics.HCENTER | Graphics.TOP);
		}
		canvas.drawFrameButtons(g,  0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
	}
	
	/**
	 * Mode 0 lists the topic titles 30 pixels apart starting at y + 50, with a marker 20 pixels
	 * left of the selected title's left edge. Mode 1 shows the selected topic's body in the shared
	 * text box.
	 */
	public static void drawHelp(Graphics g, GameScreen canvas, int x, int y,
			int w, int h) {
		switch (helpMode) {
		case 0:
			// *********************************************** 游戏帮助
			g.setColor(0xFFFFFF);
			g.drawString("游戏帮助", GameScreen.screenWidth / 2, y + 2,
					Graphics.HCENTER | Graphics.TOP);
			for (int i = 0; i < helpText.length; i++) {
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				int width = GameScreen.screenWidth / 2;
				int sy = y + 50 + i * 30;
				TextRenderer.drawString(g, helpText[i][0], width, sy, 
						0x000000, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
				if (helpSelected == i) {
					// The marker x is screenWidth / 2 - titleWidth / 2 - 20, with the width
					// measured in `GameScreen.font`. With a 240-pixel screen and an 80-pixel
					// title, that gives 120 - 40 - 20 = 60.
					TextRenderer.drawMarker(g,
							-1
									* GameScreen.font
											.stringWidth(helpText[i][0]) / 2
									+ GameScreen.screenWidth / 2 - 20, y + 53
									+ i * 30, 0x442A49, 0xFFFFFF, 5);
				}
			}
			canvas.drawFrameButtons(g, 0, 0, GameScreen.screenWidth,
					GameScreen.screenHeight);
			break;
		// *********************************************** 查看具体帮助
		case 1:
			g.setColor(0xFFFFFF);
			g.drawString(helpText[helpSelected][0], GameScreen.screenWidth / 2, y + 2,
					Graphics.HCENTER | Graphics.TOP);
			// The text box is filled once per visit; its height is rounded down to whole lines.
			// Example: h = 320 and a line height of 16 give 270 / 16 = 16 lines, which is 256
			// pixels.
			if (canvas.textBox.isEmpty()) {
				canvas.textBox.setText(helpText[helpSelected][1],
						w - 20, (h - 50) / canvas.textBox.getLineHeight()
								* canvas.textBox.getLineHeight(), false, 0,
						0xFFFFFF);
			}
			canvas.textBox.paint(g, x + 10, y + 30);
			// The page counter appears only when the text needs more than one page.
			if (canvas.textBox.getPageCount() > 1) {
				g.drawString(canvas.textBox.getPage() + " / "
						+ canvas.textBox.getPageCount(), GameScreen.screenWidth / 2, y + h - 25,
						Graphics.HCENTER | Graphics.TOP);
			}
			canvas.drawRightButton(g, 0, 0, GameScreen.screenWidth,
					GameScreen.screenHeight);
			break;
		}
	}

	/**
	 * Mode 0 moves the selection and opens a topic; mode 1 pages through the topic's body and -7
	 * returns to the list.
	 */
	public static void handleHelpKey(int key, GameScreen canvas) {
		switch (helpMode) {
		case 0:
			switch (key) {
			case Canvas.KEY_NUM2:
			case Canvas.UP:
			case Canvas.KEY_NUM4:
			case Canvas.LEFT:
				// The pre-decrement writes `helpSelected` before the range test. With 2 topics, 0
				// becomes -1 and wraps to 1; going down from 1 gives 2, which wraps to 0.
				helpSelected = (byte) (--helpSelected < 0 ? helpText.length - 1
						: helpSelected);
				break;
			case Canvas.KEY_NUM8:
			case Canvas.DOWN:
			case Canvas.KEY_NUM6:
			case Canvas.RIGHT:
				helpSelected = (byte) (++helpSelected > helpText.length - 1 ? 0
						: helpSelected);
				break;
			case Canvas.KEY_NUM5:
			case Canvas.FIRE:
			case -6:
				helpMode = 1;
				// Emptied so that the detail view refills the text box with the newly chosen
				// topic.
				canvas.textBox.reset();
				break;
			case -7:
				// Leaving help is decided by the game screen's state: in game it returns the pause
				// menu to its first page, and from the front end it returns to the main menu.
				canvas.textBox.reset();
				if (GameScreen.state == GameScreen.STATE_GAME) {
					canvas.pauseMenuPage = 0;
				} else if (GameScreen.state == GameScreen.STATE_MENU) {
					state = STATE_MENU;
				}
				break;
			}
			break;
		case 1:
			switch (key) {
			case Canvas.KEY_NUM2:
			case Canvas.UP:
				canvas.textBox.prevPage();
				break;
			case Canvas.KEY_NUM8:
			case Canvas.DOWN:
				canvas.textBox.nextPage();
				break;
			case -7:
				// Emptied so the next topic opened does not show this topic's text.
				canvas.textBox.reset();
				helpMode = 0;
				break;
			}
			break;
		}
	}

	/**
	 * The info text is built and loaded into the text box only while the box is empty.
	 * `handleMenuKey` resets the box before entering, so each visit rebuilds it.
	 */
	private void drawAbout(Graphics g) {
		drawFrame(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		drawCorners(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0xFFFFFF);
		int centerX = GameScreen.screenWidth / 2;
		int titleY = 2;
		g.drawString("关　于", centerX, titleY, Graphics.TOP | Graphics.HCENTER);
		canvas.drawRightButton(g, 0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		// **************************************************************************
		if (canvas.textBox.isEmpty()) {
			infoText = "游戏名称：" + "#r" + "幻魔三国志" + "#r" + "代理发行："
					+ "#r" + Util.dataStrings[2] + "#r" + "内容提供："
					+ "#r" + "星河游戏工作室" + "#r"
					+ "客服电话：" + Util.dataStrings[3] + "#r" + "客服邮箱："
					+ Util.dataStrings[8];
			canvas.textBox.setText(infoText,
					GameScreen.screenWidth - 20, (GameScreen.screenHeight - 50)
							/ canvas.textBox.getLineHeight() * canvas.textBox.getLineHeight(),
					false, 0, 0xFFFFFF);
		}
		canvas.textBox.paint(g, 10, 30);
		if (canvas.textBox.getPageCount() > 1) {
			g.drawString(canvas.textBox.getPage() + " / "
					+ canvas.textBox.getPageCount(), GameScreen.screenWidth / 2, GameScreen.screenHeight - 25,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	// key codes -6 and -7 are the left and right soft keys
	public void handleKey(int key) {
		// Dispatches on the current screen. Keys not handled by a screen's case are ignored.
		switch (state) {
			case STATE_LOGO:
				break;
			case STATE_SPLASH:
				// Any key skips the current splash step; resetting `frameCount` gives the next
				// step its full 46 frames.
				frameCount = 0;
				splashStep++;
				splashImage = null;
				break;

			case STATE_SOUND_INTRO:
				switch (key) {
					case Canvas.FIRE:
					case -6:
					case Canvas.KEY_NUM5: {
						Util.musicOn = true;
						state = STATE_TITLE;
						break;
					}
					case -7: {
						Util.musicOn = false;
						state = STATE_TITLE;
						break;
					}
				}
				break;
			case STATE_TITLE: {
				// Any key leaves the title screen.
				state = STATE_MENU;
				onStop();
				break;
			}

			case STATE_MENU: {
				handleMenuKey(key);
				break;
			}

			case STATE_MUSIC_TOGGLE: {
				switch (key) {
					case Canvas.FIRE:
					case -6:
					case Canvas.KEY_NUM5: {
						Util.musicOn = !Util.musicOn;
						break;
					}
					case -7: {
						state = STATE_MENU;
						break;
					}
				}
				break;
			}

			case STATE_HELP: {
				handleHelpKey(key, canvas);
				break;
			}

			case STATE_ABOUT: {
				switch (key) {
					case Canvas.KEY_NUM2:
					case Canvas.UP:
						canvas.textBox.prevPage();
						break;
					case Canvas.KEY_NUM8:
					case Canvas.DOWN:
						canvas.textBox.nextPage();
						break;
					case -7:
						canvas.textBox.reset();
						state = STATE_MENU;
						break;
				}
				break;
			}

			case STATE_NO_ARCHIVE: {
				switch (key) {
					case -7: {
						state = STATE_MENU;
						break;
					}
				}
				break;
			}

			case STATE_NEW_GAME: {
				switch (key) {
					case -6:
					case Canvas.FIRE:
					case Canvas.KEY_NUM5: {
						// Starts the game with `Player2.loadSaved` still false as set by `init`,
						// so the game begins fresh.
						GameScreen.switchState(GameScreen.STATE_GAME);
						break;
					}
					case -7: {
						state = STATE_MENU;
						break;
					}
				}
				break;
			}

			case STATE_MORE_GAMES: {
				switch (key) {
					case -6:
					case Canvas.FIRE:
					case Canvas.KEY_NUM5: {
						// Opens the configured address and then closes the application.
						midlet.openUrl(canvas.moreGamesUrl);
						midlet.exitApp();
						break;
					}
					case -7: {
						state = STATE_MENU;
						break;
					}
				}
				break;
			}
			case STATE_LOGO_ANIMATION: {
				switch (key) {
					case Canvas.FIRE:
					case -6:
					case Canvas.KEY_NUM5: {
						state = STATE_TITLE;
						break;
					}
				}
				break;
			}
			case STATE_EXIT: {

				// No keys are handled here; the exit row in `handleMenuKey` closes the application
				// directly.
				break;
			}
			case STATE_HELP_OVERLAY: {
				switch (key) {
					case -7: {
						state = STATE_MENU;
						canvas.textBox.reset();
						break;
					}
				}
				break;
			}
			case STATE_COPYRIGHT: {
				handleCopyrightKey(key);
				break;
			}
		}

	}

	public void onKeyRelease(int key) {
	}

	/**
	 * Up and down wrap around the rows; for example, with 7 rows, up from 0 goes to 6. Confirm
	 * looks up `menuItems[selectedIndex]` to decide which screen or action follows.
	 */
	private void handleMenuKey(int key) {
		switch (key) {
			case Canvas.KEY_NUM2:
			case Canvas.UP:
				selectedIndex = (byte) (--selectedIndex < 0 ? wordImages.length - 1 : selectedIndex);
				break;
			case Canvas.KEY_NUM8:
			case Canvas.DOWN:
				selectedIndex = (byte) (++selectedIndex > wordImages.length - 1 ? 0 : selectedIndex);
				break;
			case Canvas.KEY_NUM5:
			case Canvas.FIRE:
			case -6:
				switch (menuItems[selectedIndex]) {
					case STATE_MUSIC_TOGGLE: {
						state = STATE_MUSIC_TOGGLE;
						break;
					}
					case STATE_HELP: {
						state = STATE_HELP;
						// The text box is emptied before help and about so that each page fills it
						// with its own text.
						canvas.textBox.reset();
						break;
					}
					case STATE_ABOUT: {
						state = STATE_ABOUT;
						canvas.textBox.reset();
						break;
					}
					case STATE_MORE_GAMES: {
						state = STATE_MORE_GAMES;
						break;
					}
					case STATE_NO_ARCHIVE: {
						// The `STATE_NO_ARCHIVE` row acts as continue: with a save it turns on
						// `Player2.loadSaved` and starts the game, and without one it shows the
						// no-save notice.
						if(hasSave){
							Player2.loadSaved = true;
							GameScreen.switchState(GameScreen.STATE_GAME);
							break;
						}else{
							state = STATE_NO_ARCHIVE;
						}
						break;
					}
					case STATE_NEW_GAME: {
						state = STATE_NEW_GAME;
						break;
					}
					case STATE_EXIT: {
						midlet.exitApp();
						break;
					}
				}
				break;
		}
	}

	/**
	 * Uses a fixed 25-pixel line height rather than the text box's own. On a 320-pixel screen, 270
	 * / 25 = 10 lines, which is 250 pixels.
	 */
	public void drawCopyright(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString("版权声明", GameScreen.screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
		int w = GameScreen.screenWidth - 20, lineHeight = 25;
		String str = "您正在使用的应用程序由星河游戏工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
		if (canvas.textBox.isEmpty()) {
			canvas.textBox.setText(str, w,
					(GameScreen.screenHeight - 50) / lineHeight * lineHeight, false, 0, 0xFFFFFF);
		}
		canvas.textBox.paint(g, 10, 30);
		if (canvas.textBox.getPageCount() > 1) {
			g.drawString(canvas.textBox.getPage() + " / "
					+ canvas.textBox.getPageCount(), GameScreen.screenWidth / 2, GameScreen.screenHeight - 25,
					Graphics.HCENTER | Graphics.TOP);
		}
		canvas.drawBothButtons(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Up and down page the text. Confirm moves on to the sound prompt and empties the box; -7
	 * closes the application.
	 */
	public void handleCopyrightKey(int key) {
		switch (key) {
			case Canvas.KEY_NUM2:
			case Canvas.UP:
				canvas.textBox.prevPage();
				break;
			case Canvas.KEY_NUM8:
			case Canvas.DOWN:
				canvas.textBox.nextPage();
				break;
			case -6:
			case Canvas.FIRE:
			case Canvas.KEY_NUM5: {
				state = STATE_SOUND_INTRO;
				canvas.textBox.reset();
				break;
			}
			case -7: {
				midlet.exitApp();
				break;
			}
		}
	}

	/**
	 * Tiles from screen origin rather than from x, y, and loops one past the whole-tile count so a
	 * partial last tile fills the edge. The clip trims it: width 240 with 32-pixel tiles gives 7,
	 * so tiles 0 to 7 cover 256 pixels, cut at 240.
	 */
	private void drawFrame(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		int wCount = w / menuImages[5].getWidth(), hCount = h
				/ menuImages[5].getHeight();
		for (int i = 0; i <= wCount; i++) {
			for (int j = 0; j <= hCount; j++) {
				g.drawImage(menuImages[5], i * menuImages[5].getWidth(), j
						* menuImages[5].getHeight(), 0);
			}
		}
		g.setColor(0x000000);
		// Five nested one-pixel rectangles, each inset by one pixel, form the bevelled border.
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 4, y + 4, w - 9, h - 9);
		g.setColor(0x4B3928);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.drawRect(x + 3, y + 3, w - 7, h - 7);
		g.setColor(0x292015);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		// Transforms 0 to 3 place the corner image at the top-left, bottom-left, top-right and
		// bottom-right corners.
		Util.drawRotated(menuImages[4], g, 0, x, y);
		Util.drawRotated(menuImages[4], g, 1, x,
				y + h - menuImages[4].getHeight());
		Util.drawRotated(menuImages[4], g, 2, x + w
				- menuImages[4].getWidth(), y);
		Util.drawRotated(menuImages[4], g, 3, x + w
				- menuImages[4].getWidth(), y + h - menuImages[4].getHeight());
		// Resets the clip so later drawing is not limited to the frame area.
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Fills the inside inset by 2 pixels and puts a corner image at each corner. Each edge between
	 * the corners gets one dark outer line and two lighter inner lines.
	 */
	public void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x403124);
		g.fillRect(x + 2, y + 2, w - 5, h - 5);
		Util.drawRotated(menuImages[6], g, 0, x, y);
		Util.drawRotated(menuImages[6], g, 2, x + w
				- menuImages[6].getWidth(), y);
		Util.drawRotated(menuImages[6], g, 1, x,
				y + h - menuImages[6].getHeight());
		Util.drawRotated(menuImages[6], g, 3, x + w
				- menuImages[6].getWidth(), y + h - menuImages[6].getHeight());

		g.setColor(0x110C0B);
		g.drawLine(x + menuImages[6].getWidth(), y, x + w
				- menuImages[6].getWidth(), y);
		g.drawLine(x + menuImages[6].getWidth(), y + h - 1, x + w
				- menuImages[6].getWidth(), y + h - 1);
		g.drawLine(x, y + menuImages[6].getHeight(), x, y + h
				- menuImages[6].getHeight());
		g.drawLine(x + w - 1, y + menuImages[6].getHeight(), x + w - 1, y + h
				- menuImages[6].getHeight());

		g.setColor(0x5D4836);
		g.drawLine(x + menuImages[6].getWidth(), y + 1, x + w
				- menuImages[6].getWidth(), y + 1);
		g.drawLine(x + menuImages[6].getWidth(), y + 2, x + w
				- menuImages[6].getWidth(), y + 2);
		g.drawLine(x + menuImages[6].getWidth(), y + h - 2, x + w
				- menuImages[6].getWidth(), y + h - 2);
		g.drawLine(x + menuImages[6].getWidth(), y + h - 3, x + w
				- menuImages[6].getWidth(), y + h - 3);
		g.drawLine(x + 1, y + menuImages[6].getHeight(), x + 1, y + h
				- menuImages[6].getHeight());
		g.drawLine(x + 2, y + menuImages[6].getHeight(), x + 2, y + h
				- menuImages[6].getHeight());
		g.drawLine(x + w - 2, y + menuImages[6].getHeight(), x + w - 2, y + h
				- menuImages[6].getHeight());
		g.drawLine(x + w - 3, y + menuImages[6].getHeight(), x + w - 3, y + h
				- menuImages[6].getHeight());
	}

	/**
	 * Draws ornaments at the four corners plus two bottom-centre pieces that meet at w / 2. It
	 * does not touch the clip, so it draws within whatever clip the caller has set.
	 */
	private void drawCorners(Graphics g, int x, int y, int w, int h) {
		Util.drawRotated(menuImages[7], g, 0, x, y);
		Util.drawRotated(menuImages[7], g, 1, x,
				y + h - menuImages[7].getHeight());
		Util.drawRotated(menuImages[7], g, 2, x + w
				- menuImages[7].getWidth(), y);
		Util.drawRotated(menuImages[7], g, 3, x + w
				- menuImages[7].getWidth(), y + h - menuImages[7].getHeight());
		Util.drawRotated(menuImages[8], g, 0,
				x + w / 2 - menuImages[8].getWidth(),
				y + h - menuImages[8].getHeight());
		Util.drawRotated(menuImages[8], g, 2, x + w / 2, y + h
				- menuImages[8].getHeight());
	}

	/**
	 * The logo fade's alpha and phase; both start at 0, and only `drawLogoAnimation` changes them.
	 */
	int fadeAlpha = 0;
	byte fadeDirection = 0;
}
