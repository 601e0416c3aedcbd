/*
 * Connects a script engine to the game screen and draws the script-driven overlays on top of play.
 * The engine calls runCommand with an opcode whose operands are read through a shared cursor, and
 * it calls queryState to read values such as the map id. A handler returns true when its work is
 * done. Multi-frame handlers (caption, dialog, fade, story, result, walking, scrolling, waiting)
 * keep their progress in fields and return false until done, so they depend on being called again
 * with the same opcode. paintScene first advances the engine, then draws each active overlay and
 * steps its state machine once per frame, while onKeyPressed passes keys to the dialog, story and
 * result screens.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import lib.script.core.ScriptHost;
import lib.script.core.ScriptEngine;
import game.engine.Camera;
import game.common.text.TextRenderer;

/**
 * Acts as the engine's ScriptHost. The ScriptEngine built in the constructor receives this object
 * and calls back into runCommand and queryState.
 */
public class ScriptScene implements ScriptHost {
	/**
	 * Created in the constructor with this scene as its host. It starts inactive, and dispose
	 * closes it.
	 */
	public ScriptEngine engine;
	/**
	 * Frame counter, raised once at the end of every paintScene. The tip overlays use it to blink
	 * on every third frame.
	 */
	int tick = 0;
	boolean done = false;
	GameScreen game;
	/**
	 * Index of the next query operand. queryState sets it back to 0 before each query, so every
	 * query reads its operands from the start.
	 */
	int queryCursor = 0;
	/**
	 * Last opcode written to the log. A command that is re-run over many frames is logged only
	 * once. It is set to -1 when a command finishes, so the same opcode issued again is logged
	 * again.
	 */
	byte lastOpcode = 0;
	/**
	 * Index of the next command operand. Integer and string reads share it, so the index counts
	 * all operands in order, whatever their kind.
	 */
	int operandCursor = 0;
	boolean captionActive = false;
	/**
	 * Caption phase, from 0 to 3: fade text in, hold, fade text out, then lift the black cover.
	 * captionLevel holds the grey level or cover level for the current phase, and captionHold
	 * counts the frames of the hold phase.
	 */
	byte captionStep = 0;
	String captionText = "";
	short captionLevel = 0;
	int captionHold = 0;
	boolean cameraMoving = false;
	/**
	 * Static, so it is shared by every instance. It is set by beginScript and cleared by
	 * endScript, finishScript, reset, the constructor and dispose.
	 */
	static boolean isRunScript = false;
	/**
	 * Frame count for waitFrames. It is a single counter, so only one wait can be in progress at a
	 * time.
	 */
	int waitCounter = 0;
	boolean dialogActive = false;
	boolean dialogClosed = false;
	/**
	 * Portrait shown in the current dialog, or null. headId picks which side of the screen it is
	 * drawn on.
	 */
	Image headImage = null;
	byte headId = 0;
	boolean marqueeActive = false;
	String marqueeText = "";
	/**
	 * Horizontal pixel position of the marquee text. drawMarquee moves it left, and marqueeWidth
	 * decides when it wraps back to the right.
	 */
	int marqueeX = 0;
	int marqueeWidth = 0;
	int spareCounter = 0;
	boolean fadeActive = false;
	String fadeScript = "";
	/**
	 * Fade phase, from 0 to 3: cover in, solid (run fadeScript), solid until released, cover out.
	 * fadeAlpha is the cover level, and fadeReleased ends the waiting phase.
	 */
	byte fadeStep = 0;
	short fadeRed = 0;
	short fadeGreen = 0;
	short fadeBlue = 0;
	short fadeAlpha = 0;
	boolean fadeReleased = false;
	boolean storyActive = false;
	boolean storyDone = false;
	/**
	 * Story phase: 0 shows the text, 1 fades the cover out, 2 fades the cover in before the text.
	 * storyKeepScreen skips the black frames that follow the end of a story.
	 */
	byte storyStep = 0;
	short storyAlpha = 0;
	boolean storyKeepScreen = false;
	/**
	 * Number of frames still to be painted fully black, on top of everything. It counts down in
	 * drawBlackout.
	 */
	short blackFrames = 0;
	boolean cameraHeld = false;
	boolean arrowTipsActive = false;
	/**
	 * The two tip images are shared by the arrow tips and the key tip. They are dropped only when
	 * both overlays are off.
	 */
	Image tipsFrameImage;
	Image tipsDigitImage;
	boolean keyTipActive = false;
	int keyTipIndex = 0;
	boolean resultActive = false;
	boolean resultClosed = false;
	Image resultImage;
	/**
	 * Number of frames the result screen has been shown. Its sections appear and it accepts keys
	 * at fixed frame counts.
	 */
	int resultTimer = 0;
	boolean spendingActive = false;
	/**
	 * Amount added up across calls of spendSoulsOnSkill. It is compared with the command's soul
	 * limit.
	 */
	int soulsSpent = 0;
	boolean inputLocked = false;

	public ScriptScene(GameScreen g) {
		// The engine is given this scene as host. The three numbers are passed through unchanged.
		engine = new ScriptEngine(this, false, 3, 5, 5);
		game = g;
		engine.setActive(false);
		ScriptScene.isRunScript = false;
	}

	/**
	 * After dispose, game is null, so any later command or paint that touches the game throws a
	 * NullPointerException.
	 */
	public void dispose() {
		engine.close();
		ScriptScene.isRunScript = false;
		game = null;
	}

	/**
	 * Exceptions from load are printed and swallowed, so the caller gets no failure signal.
	 * launchScript goes on to call the command anyway.
	 */
	public void runScriptFile(String file) {
		try {
			engine.load(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runFunction(String function) {
		engine.runFunction(function);
	}

	public void setScriptName(String name) {
		engine.setName(name);
	}

	/**
	 * Always reports success, so opcode 29 finishes in the same call that issues it.
	 */
	public boolean callFunction(String name) {
		engine.callFunction(name);
		return true;
	}

	private int nextQueryArg() {
		return engine.readQueryInt(this.queryCursor++);
	}

	/**
	 * Returns values to the engine; unknown ops give 0. Op 43 reads a count and then that many
	 * plot ids. Op 49 returns 0 while the game has a dialog and 1 otherwise.
	 */
	public int queryState(int op) {
		int result = 0;
		this.queryCursor = 0;
		switch (op) {
		case 41:
			return this.getMapId();
		case 42:
			return this.getDoorId();
		case 43:
			return this.firstUnplayedPlot(this.nextQueryArg());
		case 49:
			return this.game.hasDialog ? 0 : 1;
		}
		return result;
	}

	private int nextArgInt() {
		return this.engine.readInt(this.operandCursor++);
	}

	private String nextArgString() {
		return this.engine.readString(this.operandCursor++);
	}

	/**
	 * Runs one opcode with its operands and returns whether it is finished. Java evaluates method
	 * arguments left to right, so the nextArg calls in one argument list read operands 0, 1, 2 and
	 * so on in order. For example, opcode 44 reads two ints and then two strings at indices 0 to
	 * 3. An opcode with no case keeps finished true, so it completes at once.
	 */
	public boolean runCommand(int op) {
		// Logs the opcode only when it changes, so a command that waits over many frames is not
		// logged every frame.
		if (this.lastOpcode != op) {
			this.lastOpcode = (byte) op;
			System.out.println("发布命令 runCmd：" + this.lastOpcode);
		}
		boolean finished = true;
		// Resets the cursor on every call, because a re-run command must read its operands again
		// from index 0.
		this.operandCursor = 0;
		switch (op) {
		case 0:
			finished = this.showCaption(this.nextArgString());
			break;
		case 1:
			finished = this.walkX(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 2:
			finished = this.walkY(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 3:
			finished = this.changeAction(this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 4:
			finished = this.placeAt(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 5:
			finished = this.setFacing(this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 6:
			finished = this.centerCamera(this.nextArgInt(), this.nextArgInt());
			break;
		case 7:
			finished = this.scrollCameraTo(this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 8:
			finished = this.beginScript();
			break;
		case 9:
			finished = this.endScript();
			break;
		case 10:
			finished = this.waitFrames(this.nextArgInt());
			break;
		case 11:
			finished = this.showDialog(this.nextArgInt(), this.nextArgInt(), this.nextArgString());
			break;
		case 12:
			finished = this.toggleMarquee(this.nextArgInt(), this.nextArgString());
			break;
		case 13:
			finished = this.addEffect(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 14:
			finished = this.removeEffect(this.nextArgInt());
			break;
		case 15:
			finished = this.startFade(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgString());
			break;
		case 16:
			finished = this.releaseFade();
			break;
		case 17:
			finished = this.freezeAllActors();
			break;
		case 18:
			finished = this.unfreezeAllActors();
			break;
		case 19:
			finished = this.freezeActor(this.nextArgInt());
			break;
		case 20:
			finished = this.unfreezeActor(this.nextArgInt());
			break;
		case 21:
			finished = this.addActor(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 22:
			finished = this.removeActor(this.nextArgInt());
			break;
		case 23:
			finished = this.reservedTextCommand(this.nextArgInt(), this.nextArgInt(), this.nextArgString());
			break;
		case 24:
			finished = this.reservedCommand();
			break;
		case 25:
			finished = this.showStory(this.nextArgInt(), this.nextArgString());
			break;
		case 26:
			finished = this.reservedPairCommand(this.nextArgInt(), this.nextArgInt());
			break;
		case 27:
			finished = this.moveTo(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 28:
			finished = this.isActorGone(this.nextArgInt());
			break;
		case 29:
			finished = this.callFunction(this.nextArgString());
			break;
		case 30:
			finished = this.holdCamera();
			break;
		case 31:
			finished = this.releaseCamera();
			break;
		case 0x20:
			finished = this.toggleArrowTips(this.nextArgInt());
			break;
		case 0x21:
			finished = this.toggleKeyTip(this.nextArgInt(), this.nextArgInt());
			break;
		case 0x22:
			finished = this.setActorValue(this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 0x23:
			finished = this.setHeroMode(this.nextArgInt());
			break;
		case 0x24:
			finished = this.pressHeroKey(this.nextArgInt());
			break;
		case 0x25:
			finished = this.addHeroProgress(this.nextArgInt());
			break;
		case 0x26:
			finished = this.setHeroStage(this.nextArgInt());
			break;
		case 0x27:
			finished = this.fadeOut();
			break;
		case 0x28:
			finished = this.setMapAndDoor(this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 44:
			finished = this.launchScript(this.nextArgInt(), this.nextArgInt(), this.nextArgString(), this.nextArgString());
			break;
		case 45:
			finished = this.reservedNoArgCommand();
			break;
		case 46:
			finished = this.finishScript();
			break;
		case 47:
			finished = this.isTargetHpAtMost(this.nextArgInt());
			break;
		case 48:
			finished = this.removeByType(this.nextArgInt(), this.nextArgInt());
			break;
		case 50:
			finished = this.setStatRow(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 51:
			finished = this.initSkillTable(this.nextArgInt());
			break;
		case 52:
			finished = this.setSkillRow(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(),
					this.nextArgInt());
			break;
		case 53:
			finished = this.initSkillTexts(this.nextArgInt());
			break;
		case 54:
			finished = this.setSkillText(this.nextArgInt(), this.nextArgString());
			break;
		case 57:
			finished = this.initItems(this.nextArgInt());
			break;
		case 58:
			finished = this.setItem(this.nextArgInt(), this.nextArgInt(), this.nextArgString());
			break;
		case 59:
			finished = this.initEnemyTemplates(this.nextArgInt());
			break;
		case 60:
			finished = this.setEnemyTemplate(this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt(), this.nextArgInt());
			break;
		case 61:
			finished = this.initPickupTable(this.nextArgInt());
			break;
		case 62:
			finished = this.setPickupItem(this.nextArgInt(), this.nextArgInt());
			break;
		case 63:
			// Stops the engine and returns before the lastOpcode reset below, so lastOpcode keeps
			// the value 63.
			this.engine.stop();
			return true;
		case 64:
			finished = this.showResult();
			break;
		case 65:
			finished = this.defeatTarget();
			break;
		case 66:
			finished = this.isHeroAction(this.nextArgInt());
			break;
		case 67:
			finished = this.restoreHero();
			break;
		case 68:
			finished = this.suspendScene();
			break;
		case 69:
			finished = this.startLevel(this.nextArgInt());
			break;
		case 70:
			finished = this.spendSoulsOnSkill(this.nextArgInt(), this.nextArgInt());
			break;
		case 71:
			finished = this.lockInput();
			break;
		case 72:
			finished = this.unlockInput();
			break;
		case 0x49:
			finished = this.resumePlay();
			break;
		}
		// Marks the command as done, so a later command with the same opcode is logged again.
		if (finished) {
			this.lastOpcode = -1;
		}
		return finished;
	}

	/**
	 * Advances the engine before drawing, so the state that commands set this frame is drawn in
	 * the same frame. Later draws cover earlier ones: the fade is drawn over every other overlay,
	 * and the blackout is drawn in any game state, last of all.
	 */
	public void paintScene(Graphics g) {
		this.engine.update();
		if (this.game.gameState != 1) {
			this.drawArrowTips(g);
			this.drawKeyTip(g);
		}
		if (this.game.gameState == 3) {
			this.drawMarquee(g);
			this.drawDialog(g);
			this.drawResult(g);
			this.drawStory(g);
			this.drawCaption(g);
			this.drawFade(g);
		}
		this.drawBlackout(g);
		this.tick++;
	}

	/**
	 * Every handler checks its own active flag, so a key reaches all open overlays. The return
	 * values are ignored.
	 */
	public void onKeyPressed(int key) {
		this.dialogKey(key);
		this.storyKey(key);
		this.resultKey(key);
	}

	/**
	 * The first call starts the caption and returns false. Later calls keep returning false until
	 * drawCaption has reached phase 3 and brought the cover level down to 0. Then the state is
	 * cleared and the command finishes.
	 */
	private boolean showCaption(String text) {
		if (!this.captionActive) {
			this.captionActive = true;
			this.captionText = text;
			this.captionLevel = 0;
			this.captionHold = 0;
			this.captionStep = 0;
		} else if (this.captionActive && this.captionStep == 3 && this.captionLevel == 0) {
			this.captionActive = false;
			this.captionText = "";
			this.captionLevel = 0;
			this.captionHold = 0;
			this.captionStep = 0;
			return true;
		}
		return false;
	}

	/**
	 * Trace of a caption. Phase 0 draws the text at grey levels 0, 10, … 250; the next step to 260
	 * is clamped to 255 and starts phase 1. Phase 1 lasts until captionHold passes 50, which takes
	 * 51 frames. Phase 2 draws levels 255 down to 5. At -5 the level is set to 255 for phase 3,
	 * which lowers the black cover by 10 per frame down to 0.
	 */
	private void drawCaption(Graphics g) {
		if (this.captionActive) {
			switch (this.captionStep) {
			case 0:
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.setColor(this.captionLevel, this.captionLevel, this.captionLevel);
				g.drawString(this.captionText, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - 25, 17);
				this.captionLevel += 10;
				if (this.captionLevel > 255) {
					this.captionLevel = 255;
					this.captionStep = 1;
				}
				break;
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.setColor(this.captionLevel, this.captionLevel, this.captionLevel);
				g.drawString(this.captionText, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - 25, 17);
				this.captionHold++;
				if (this.captionHold > 50) {
					this.captionStep = 2;
				}
				break;
			case 2:
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.setColor(this.captionLevel, this.captionLevel, this.captionLevel);
				g.drawString(this.captionText, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - 25, 17);
				this.captionLevel -= 10;
				if (this.captionLevel < 0) {
					this.captionLevel = 255;
					this.captionStep = 3;
				}
				break;
			case 3:
				g.setColor(0);
				Util.fillRectAlpha(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, this.captionLevel);
				this.captionLevel -= 10;
				if (this.captionLevel < 0) {
					this.captionLevel = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Walks the hero (kind 0) or the mob with this id (kind 1) along x until its tile column
	 * equals tileX. The column comes from integer division: if tileSize were 16, x = 47 gives
	 * column 2. The walk therefore stops anywhere inside the target tile. Moving left sets facing
	 * to true. A mob that cannot be found finishes the command at once, so the script does not
	 * stall.
	 */
	private boolean walkX(int kind, int id, int tileX, int walkAction, int stopAction, int speed) {
		switch (kind) {
		case 0: {
			int current = this.game.hero.getX(id) / GameScreen.tileSize;
			if (current > tileX) {
				this.game.hero.setFacing(id, true);
				if (this.game.hero.getAnimation(id) != walkAction) {
					this.game.hero.setAnimation(id, walkAction, 0);
				}
				// Hero movement goes through setMove, which takes no id. Only the facing and the
				// animation use id.
				this.game.hero.setMove(-speed, 0);
				break;
			}
			if (current < tileX) {
				this.game.hero.setFacing(id, false);
				if (this.game.hero.getAnimation(id) != walkAction) {
					this.game.hero.setAnimation(id, walkAction, 0);
				}
				this.game.hero.setMove(speed, 0);
				break;
			}
			this.game.hero.setAnimation(id, stopAction, 0);
			this.game.hero.setMove(0, 0);
			return true;
		}
		case 1: {
			int slot = this.game.mobs.findSlot((short) id);
			if (slot == -1) {
				return true;
			}
			int current = this.game.mobs.getX(slot) / GameScreen.tileSize;
			if (current > tileX) {
				this.game.mobs.setFacing(slot, true);
				if (this.game.mobs.getAnimation(slot) != walkAction) {
					this.game.mobs.setAnimation(slot, walkAction, 0);
				}
				this.game.mobs.setSpeed(slot, -speed, 0);
				break;
			}
			if (current < tileX) {
				this.game.mobs.setFacing(slot, false);
				if (this.game.mobs.getAnimation(slot) != walkAction) {
					this.game.mobs.setAnimation(slot, walkAction, 0);
				}
				this.game.mobs.setSpeed(slot, speed, 0);
				break;
			}
			this.game.mobs.setAnimation(slot, stopAction, 0);
			this.game.mobs.setSpeed(slot, 0, 0);
			return true;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Same scheme as walkX on the y axis. It does not change facing.
	 */
	private boolean walkY(int kind, int id, int tileY, int walkAction, int stopAction, int speed) {
		switch (kind) {
		case 0: {
			int current = this.game.hero.getY(id) / GameScreen.tileSize;
			if (current > tileY) {
				if (this.game.hero.getAnimation(id) != walkAction) {
					this.game.hero.setAnimation(id, walkAction, 0);
				}
				this.game.hero.setMove(0, -speed);
				break;
			}
			if (current < tileY) {
				if (this.game.hero.getAnimation(id) != walkAction) {
					this.game.hero.setAnimation(id, walkAction, 0);
				}
				this.game.hero.setMove(0, speed);
				break;
			}
			this.game.hero.setAnimation(id, stopAction, 0);
			this.game.hero.setMove(0, 0);
			return true;
		}
		case 1: {
			int slot = this.game.mobs.findSlot((short) id);
			if (slot == -1) {
				return true;
			}
			int current = this.game.mobs.getY(slot) / GameScreen.tileSize;
			if (current > tileY) {
				if (this.game.mobs.getAnimation(slot) != walkAction) {
					this.game.mobs.setAnimation(slot, walkAction, 0);
				}
				this.game.mobs.setSpeed(slot, 0, -speed);
				break;
			}
			if (current < tileY) {
				if (this.game.mobs.getAnimation(slot) != walkAction) {
					this.game.mobs.setAnimation(slot, walkAction, 0);
				}
				this.game.mobs.setSpeed(slot, 0, speed);
				break;
			}
			this.game.mobs.setAnimation(slot, stopAction, 0);
			this.game.mobs.setSpeed(slot, 0, 0);
			return true;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Sets the animation once and finishes. A mob that cannot be found is skipped.
	 */
	private boolean changeAction(int kind, int id, int action) {
		switch (kind) {
		case 0:
			this.game.hero.setAnimation(id, action, 0);
			break;
		case 1: {
			int slot = this.game.mobs.findSlot((short) id);
			if (slot == -1) {
				return true;
			}
			this.game.mobs.setAnimation(slot, action, 0);
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * Converts tiles to pixels, so the actor's position lands on the tile's corner.
	 */
	private boolean placeAt(int kind, int id, int tileX, int tileY) {
		int x = tileX * GameScreen.tileSize;
		int y = tileY * GameScreen.tileSize;
		switch (kind) {
		case 0:
			this.game.hero.setPosition(id, x, y);
			break;
		case 1: {
			int slot = this.game.mobs.findSlot((short) id);
			if (slot == -1) {
				return true;
			}
			this.game.mobs.setPosition(slot, x, y);
			break;
		}
		default:
			break;
		}
		return true;
	}

	private boolean setFacing(int kind, int id, int facing) {
		// Facing 0 gives the same flag that walkX sets when it walks left.
		boolean flip = facing == 0;
		switch (kind) {
		case 0:
			this.game.hero.setFacing(id, flip);
			break;
		case 1: {
			int slot = this.game.mobs.findSlot((short) id);
			if (slot == -1) {
				return true;
			}
			this.game.mobs.setFacing(slot, flip);
			break;
		}
		default:
			break;
		}
		return true;
	}

	private boolean centerCamera(int tileX, int tileY) {
		this.game.centerCamera(tileX, tileY, GameScreen.tileSize);
		return true;
	}

	/**
	 * Scrolls the camera toward a view centred on the given tile, one step of speed per call. The
	 * view's top-left is kept inside the map. For example, with a target x of 32 and a screen
	 * width of 176, left is 32 - 88 = -56, which is clamped to 0. An axis counts as arrived once
	 * it is within speed pixels, so the view can stop up to speed pixels short of the exact
	 * target.
	 */
	private boolean scrollCameraTo(int tileX, int tileY, int speed) {
		int targetX = tileX * GameScreen.tileSize;
		int targetY = tileY * GameScreen.tileSize;
		int left = targetX - GameScreen.screenWidth / 2;
		int top = targetY - GameScreen.screenHeight / 2;
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		if (left + GameScreen.screenWidth > Camera.getWidth()) {
			left = Camera.getWidth() - GameScreen.screenWidth;
		}
		if (top + GameScreen.screenHeight > Camera.getHeight()) {
			top = Camera.getHeight() - GameScreen.screenHeight;
		}
		this.cameraMoving = true;
		if (Camera.getX() != left) {
			if (Camera.getX() > left) {
				Camera.scrollX(-speed);
				// game.scrollSpeed is given the opposite sign to the camera's movement, and it is
				// set to 0 once the camera has arrived.
				this.game.scrollSpeed = (byte) speed;
			} else if (Camera.getX() < left) {
				Camera.scrollX(speed);
				this.game.scrollSpeed = (byte) -speed;
			}
		}
		if (Math.abs(Camera.getX() - left) <= speed) {
			Camera.scrollX(0);
			this.game.scrollSpeed = 0;
		}
		if (Camera.getY() != top) {
			if (Camera.getY() > top) {
				Camera.scrollY(-speed);
			} else if (Camera.getY() < top) {
				Camera.scrollY(speed);
			}
		}
		if (Math.abs(Camera.getY() - top) <= speed) {
			Camera.scrollY(0);
		}
		// Applies the scroll steps set above before the final check, so the check sees where the
		// camera is after this frame's step.
		Camera.update();
		if (Math.abs(Camera.getX() - left) <= speed && Math.abs(Camera.getY() - top) <= speed) {
			Camera.scrollX(0);
			Camera.scrollY(0);
			this.game.scrollSpeed = 0;
			Camera.update();
			this.cameraMoving = false;
			return true;
		}
		return false;
	}

	/**
	 * State 3 is the state in which paintScene draws the dialog, story, caption and fade overlays.
	 * Clearing the hero's action stops any move that was in progress when the script took over.
	 */
	private boolean beginScript() {
		ScriptScene.isRunScript = true;
		this.game.gameState = 3;
		this.game.hero.clearAction();
		return true;
	}

	/**
	 * Stops the engine. State 4 is left as it is; any other state returns to 0.
	 */
	private boolean endScript() {
		ScriptScene.isRunScript = false;
		this.engine.stop();
		if (this.game.gameState != 4) {
			this.game.gameState = 0;
		}
		return true;
	}

	/**
	 * Finishes on call frames + 1. With frames = 2, calls 1 and 2 return false and call 3 returns
	 * true. The counter goes back to 0 for the next wait.
	 */
	private boolean waitFrames(int frames) {
		this.waitCounter++;
		if (this.waitCounter > frames) {
			this.waitCounter = 0;
			return true;
		}
		return false;
	}

	/**
	 * The first call loads the portrait and fills the shared text box, then returns false. The
	 * command finishes on a later call, after dialogKey has set dialogClosed. It then clears the
	 * text box and drops the portrait.
	 */
	private boolean showDialog(int head, int style, String text) {
		if (!this.dialogActive) {
			this.dialogActive = true;
			this.dialogClosed = false;
			if (this.headImage != null) {
				this.headImage = null;
			}
			// 100 means a dialog without a portrait
			if (head != 100) {
				this.headImage = Util.loadGameImage("Head_" + head + ".dat");
			}
			this.headId = (byte) head;
			this.game.textBox.reset();
			// 16777215 is 0xFFFFFF, white in the RGB form the platform's colours use. The other
			// arguments are passed to the text box unchanged.
			this.game.textBox.setText(text, GameScreen.screenWidth - 20, 50, true, 0, 16777215);
		} else if (this.dialogClosed) {
			this.game.textBox.reset();
			this.dialogClosed = false;
			this.dialogActive = false;
			if (this.headImage != null) {
				this.headImage = null;
			}
			return true;
		}
		return false;
	}

	/**
	 * The panel takes the bottom 60 pixels. Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so
	 * the portrait's bottom edge sits on the panel's top edge. Head 0 is drawn at the left, and
	 * every other head at the right.
	 */
	private void drawDialog(Graphics g) {
		if (this.dialogActive && !this.dialogClosed) {
			int right = GameScreen.screenWidth;
			int height = 60;
			if (this.headImage != null) {
				switch (this.headId) {
				case 0:
					g.drawImage(this.headImage, 0, GameScreen.screenHeight - height, 36);
					break;
				default:
					g.drawImage(this.headImage, right, GameScreen.screenHeight - height, 40);
					break;
				}
			}
			this.game.drawPanelFrame(g, 0, GameScreen.screenHeight - height, GameScreen.screenWidth, height - 10);
			this.game.textBox.paint(g, 10, GameScreen.screenHeight - height + 5);
			this.game.drawFrameButtons(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	/**
	 * Confirm keys close the dialog only once the text box reports done; before that they are
	 * consumed and have no effect. The right soft key closes the dialog at once.
	 */
	private boolean dialogKey(int key) {
		if (!this.dialogActive) {
			return false;
		}
		if (key != Util.key5 && key != Util.actionFire && key != Util.softKeyLeft) {
			if (key == Util.softKeyRight) {
				this.dialogClosed = true;
				if (this.headImage != null) {
					this.headImage = null;
				}
				return true;
			}
			return false;
		}
		if (this.game.textBox.isDone()) {
			this.dialogClosed = true;
		}
		return true;
	}

	/**
	 * Mode 0 starts the marquee only if it is not already running; a second start keeps the old
	 * text. Mode 1 stops it. The command always finishes at once, and the text keeps scrolling in
	 * paintScene until it is stopped.
	 */
	private boolean toggleMarquee(int mode, String text) {
		if (mode == 0 && !this.marqueeActive) {
			this.marqueeActive = true;
			this.marqueeText = text;
			this.marqueeWidth = GameScreen.font.stringWidth(text);
			this.marqueeX = GameScreen.screenWidth / 2;
		} else if (mode == 1 && this.marqueeActive) {
			this.marqueeActive = false;
			this.marqueeText = null;
			this.marqueeX = 0;
		}
		return true;
	}

	/**
	 * Draws a 25-pixel black strip 50 pixels above the bottom edge, with the text anchored
	 * top-left. The text moves 2 pixels left each frame and restarts at the right edge once it has
	 * gone fully past the left edge. The first pass starts at mid-screen.
	 */
	private void drawMarquee(Graphics g) {
		if (this.marqueeActive) {
			g.setColor(0);
			g.fillRect(0, GameScreen.screenHeight - 50, GameScreen.screenWidth, 25);
			g.setColor(16777215);
			g.drawString(this.marqueeText, this.marqueeX, GameScreen.screenHeight - 50, 0);
			this.marqueeX -= 2;
			if (this.marqueeX < -this.marqueeWidth) {
				this.marqueeX = GameScreen.screenWidth;
			}
		}
	}

	/**
	 * Spawns a projectile at the tile's pixel corner, with the action and layer narrowed to short
	 * and byte.
	 */
	private boolean addEffect(int type, int tileX, int tileY, int action, int layer) {
		this.game.projectiles.spawn(type, tileX * GameScreen.tileSize, tileY * GameScreen.tileSize,
				(short) action, 0,
				0, false,
				"", 0, 0, (byte) layer,
				-1);
		return true;
	}

	/**
	 * Uses the id directly as the projectile index; there is no lookup as there is for mobs.
	 */
	private boolean removeEffect(int id) {
		this.game.projectiles.release(id, true);
		return true;
	}

	/**
	 * The first call arms the fade and returns false. Scripts ending in "null", in any case, mean
	 * no callback. The fade starts from the current fadeAlpha, which is 0 after a finished fade or
	 * a reset. The command finishes once drawFade has finished phase 3 with alpha back at 0.
	 */
	private boolean startFade(int red, int green, int blue, String script) {
		if (!this.fadeActive) {
			this.fadeActive = true;
			if (script.toLowerCase().endsWith("null")) {
				this.fadeScript = "";
			} else {
				this.fadeScript = script;
			}
			this.fadeStep = 0;
			this.fadeRed = (short) red;
			this.fadeGreen = (short) green;
			this.fadeBlue = (short) blue;
			this.fadeReleased = false;
		} else if (this.fadeActive && this.fadeStep == 3 && this.fadeAlpha == 0) {
			this.fadeActive = false;
			return true;
		}
		return false;
	}

	/**
	 * fadeReleased is cleared only when a new fade is armed, so a release issued before a fade
	 * reaches phase 2 also lets that fade move on.
	 */
	private boolean releaseFade() {
		this.fadeReleased = true;
		return true;
	}

	/**
	 * Trace of a fade. Phase 0 covers at alpha 0, 10, … 250; alpha then reaches 260 and phase 1
	 * starts. Phase 1 fills solid and runs fadeScript through the engine, then waits in phase 2
	 * for releaseFade; with no script it goes straight to phase 3. Phase 3 lowers alpha by 10 and
	 * also fills solid while alpha is above 240, so the values 260 and 250 still give a full
	 * cover.
	 */
	private void drawFade(Graphics g) {
		if (this.fadeActive) {
			g.setColor(this.fadeRed, this.fadeGreen, this.fadeBlue);
			switch (this.fadeStep) {
			case 0:
				Util.fillRectAlpha(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, this.fadeAlpha);
				this.fadeAlpha += 10;
				if (this.fadeAlpha >= 255) {
					this.fadeStep = 1;
				}
				break;
			case 1:
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				if (this.fadeScript.length() != 0) {
					// The engine is called from inside drawing here, after this frame's
					// engine.update has already run.
					this.callFunction(this.fadeScript);
					this.fadeStep = 2;
					break;
				}
				this.fadeStep = 3;
				break;
			case 2:
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				if (this.fadeReleased) {
					this.fadeStep = 3;
				}
				break;
			case 3:
				if (this.fadeAlpha > 240) {
					g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				}
				Util.fillRectAlpha(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, this.fadeAlpha);
				this.fadeAlpha -= 10;
				if (this.fadeAlpha <= 0) {
					this.fadeAlpha = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes 1 to column 22 of the state row of every mob that has not been removed;
	 * unfreezeAllActors writes 0. defeatTarget also clears this column.
	 */
	private boolean freezeAllActors() {
		for (int i = 0; i < this.game.mobs.count(); i++) {
			if (!this.game.mobs.isRemoved(i)) {
				this.game.mobs.states[i][22] = 1;
			}
		}
		return true;
	}

	private boolean unfreezeAllActors() {
		for (int i = 0; i < this.game.mobs.count(); i++) {
			if (!this.game.mobs.isRemoved(i)) {
				this.game.mobs.states[i][22] = 0;
			}
		}
		return true;
	}

	private boolean freezeActor(int id) {
		int slot = this.game.mobs.findSlot((short) id);
		if (slot == -1) {
			return true;
		}
		this.game.mobs.states[slot][22] = 1;
		return true;
	}

	private boolean unfreezeActor(int id) {
		int slot = this.game.mobs.findSlot((short) id);
		if (slot == -1) {
			return true;
		}
		this.game.mobs.states[slot][22] = 0;
		return true;
	}

	/**
	 * Positions are tile corners. The action, variant and tag are narrowed to fit the spawn
	 * parameters.
	 */
	private boolean addActor(int type, int tileX, int tileY, int action, int variant, int tag) {
		this.game.mobs.spawn(type, tileX * GameScreen.tileSize, tileY * GameScreen.tileSize,
				(short) action, (byte) variant,
				0, false,
				"", 0, 0, 0,
				(short) tag);
		return true;
	}

	private boolean removeActor(int id) {
		int slot = this.game.mobs.findSlot((short) id);
		if (slot == -1) {
			return true;
		}
		this.game.mobs.release(slot, true);
		return true;
	}

	/**
	 * Finishes at once. runCommand still reads its operands.
	 */
	private boolean reservedTextCommand(int first, int second, String text) {
		return true;
	}

	private boolean reservedCommand() {
		return true;
	}

	/**
	 * The story text box gets the screen height minus 40, rounded down to a whole number of lines;
	 * with a height of 208 and 16-pixel lines, that is 168 / 16 = 10 lines, or 160 pixels. Mode 0
	 * fades out from a full cover and keeps the screen. Mode 1 ends after one frame of phase 1 and
	 * then shows 5 black frames. Mode 2 first fades a cover in.
	 */
	private boolean showStory(int mode, String text) {
		if (!this.storyActive) {
			this.storyActive = true;
			this.storyDone = false;
			this.game.textBox.reset();
			// The rounded height is passed twice, as the box height and as another text box
			// argument.
			this.game.textBox.setText(text, GameScreen.screenWidth - 40, (GameScreen.screenHeight - 40) / this.game.textBox.getLineHeight() * this.game.textBox.getLineHeight(), true, (GameScreen.screenHeight - 40) / this.game.textBox.getLineHeight() * this.game.textBox.getLineHeight(), 16777215);
			this.storyStep = 0;
			if (mode == 0) {
				this.storyAlpha = 255;
				this.storyKeepScreen = true;
			} else if (mode == 1) {
				this.storyAlpha = 0;
				this.storyKeepScreen = false;
			} else if (mode == 2) {
				this.storyAlpha = 0;
				this.storyStep = 2;
			}
		} else if (this.storyDone) {
			this.storyActive = false;
			this.storyDone = false;
			this.storyKeepScreen = false;
			this.game.textBox.reset();
			return true;
		}
		return false;
	}

	/**
	 * Phase 0 resets the clip, paints the text on black and moves to phase 1 by itself once the
	 * text box reaches its end. Phase 1 lowers the cover by 10 per frame and marks the story done
	 * at 0. If storyKeepScreen is false, it also arms 5 blackout frames.
	 */
	private void drawStory(Graphics g) {
		if (this.storyActive && !this.storyDone) {
			switch (this.storyStep) {
			case 0:
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				this.game.textBox.paint(g, 20, 20, -2, 0, false);
				if (this.game.textBox.isAtEnd()) {
					this.storyStep = 1;
				}
				this.game.drawLeftButton(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				break;
			case 1:
				g.setColor(0);
				Util.fillRectAlpha(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, this.storyAlpha);
				this.storyAlpha -= 10;
				if (this.storyAlpha < 0) {
					this.storyAlpha = 0;
					this.storyDone = true;
					if (!this.storyKeepScreen) {
						this.blackFrames = 5;
					}
				}
				break;
			case 2:
				g.setColor(0);
				Util.fillRectAlpha(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, this.storyAlpha);
				this.storyAlpha += 10;
				if (this.storyAlpha >= 255) {
					// Alpha goes back to 0 when the fade-in completes, so phase 1 later finishes
					// after one frame.
					this.storyAlpha = 0;
					this.storyStep = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * While a story is open, every key is consumed. Confirm keys skip to phase 1 only from the
	 * text phase.
	 */
	private boolean storyKey(int key) {
		if (!this.storyActive) {
			return false;
		}
		if ((key == Util.softKeyLeft || key == Util.key5 || key == Util.actionFire) && this.storyStep == 0) {
			this.storyStep = 1;
		}
		return true;
	}

	private boolean reservedPairCommand(int first, int second) {
		return true;
	}

	/**
	 * Moves the hero (kind 0), a mob (kind 1) or a projectile (kind 2) toward the tile corner, one
	 * step of speed per axis per call. An axis within speed of the target stops. For example, with
	 * a target x of 64, a current x of 50 and speed 4, dx is 4; at a current x of 62 the gap is 2,
	 * so dx is 0. The command finishes when both axes are within speed, and the stop animation
	 * then replaces the walk animation.
	 */
	private boolean moveTo(int kind, int id, int tileX, int tileY, int speed, int walkAction, int stopAction) {
		int targetX = tileX * GameScreen.tileSize;
		int targetY = tileY * GameScreen.tileSize;
		int dx = 0;
		int dy = 0;
		switch (kind) {
		case 0: {
			if (this.game.hero.getAnimation(id) != walkAction) {
				this.game.hero.setAnimation(id, walkAction, 0);
			}
			int curX = this.game.hero.getX(id);
			int curY = this.game.hero.getY(id);
			if (Util.abs(targetX - curX) <= speed) {
				dx = 0;
			} else if (targetX > curX) {
				dx = speed;
			} else if (targetX < curX) {
				dx = -speed;
			}
			if (Util.abs(targetY - curY) <= speed) {
				dy = 0;
			} else if (targetY > curY) {
				dy = speed;
			} else if (targetY < curY) {
				dy = -speed;
			}
			this.game.hero.setMove(dx, dy);
			if (Util.abs(targetX - curX) <= speed && Util.abs(targetY - curY) <= speed) {
				this.game.hero.setMove(0, 0);
				this.game.hero.setAnimation(id, stopAction, 0);
				return true;
			}
			break;
		}
		case 1: {
			int slot = this.game.mobs.findSlot((short) id);
			if (slot == -1) {
				return true;
			}
			if (this.game.mobs.getAnimation(slot) != walkAction) {
				this.game.mobs.setAnimation(slot, walkAction, 0);
			}
			int curX = this.game.mobs.getX(slot);
			int curY = this.game.mobs.getY(slot);
			if (Util.abs(targetX - curX) <= speed) {
				dx = 0;
			} else if (targetX > curX) {
				dx = speed;
			} else if (targetX < curX) {
				dx = -speed;
			}
			if (Util.abs(targetY - curY) <= speed) {
				dy = 0;
			} else if (targetY > curY) {
				dy = speed;
			} else if (targetY < curY) {
				dy = -speed;
			}
			this.game.mobs.setSpeed(slot, dx, dy);
			if (Util.abs(targetX - curX) <= speed && Util.abs(targetY - curY) <= speed) {
				this.game.mobs.setSpeed(slot, 0, 0);
				this.game.mobs.setAnimation(slot, stopAction, 0);
				return true;
			}
			break;
		}
		case 2: {
			if (this.game.projectiles.getAnimation(id) != walkAction) {
				this.game.projectiles.setAnimation(id, walkAction, 0);
			}
			int curX = this.game.projectiles.getX(id);
			int curY = this.game.projectiles.getY(id);
			if (Util.abs(targetX - curX) <= speed) {
				dx = 0;
			} else if (targetX > curX) {
				dx = speed;
			} else if (targetX < curX) {
				dx = -speed;
			}
			if (Util.abs(targetY - curY) <= speed) {
				dy = 0;
			} else if (targetY > curY) {
				dy = speed;
			} else if (targetY < curY) {
				dy = -speed;
			}
			// Projectile speeds are narrowed to byte, so the step must fit in -128 to 127. This
			// branch also advances the projectile itself through step on every frame that is not
			// finished.
			this.game.projectiles.setSpeed(id, (byte) dx, (byte) dy);
			if (Util.abs(targetX - curX) <= speed && Util.abs(targetY - curY) <= speed) {
				this.game.projectiles.setSpeed(id, 0, 0);
				this.game.projectiles.setAnimation(id, stopAction, 0);
				return true;
			}
			this.game.projectiles.step(id);
			break;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * A mob that cannot be found counts as gone, so opcode 28 waits only while the mob exists and
	 * has not been removed.
	 */
	private boolean isActorGone(int id) {
		int slot = this.game.mobs.findSlot((short) id);
		if (slot == -1) {
			return true;
		}
		return this.game.mobs.isRemoved(slot);
	}

	/**
	 * Each init command replaces the game's table, so the init must come before the matching set
	 * commands. A set before its init, or with an index of count or more, fails on the array
	 * access.
	 */
	private boolean initEnemyTemplates(int count) {
		this.game.enemyTemplates = new short[count][8];
		return true;
	}

	private boolean setEnemyTemplate(int index, int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7) {
		this.game.enemyTemplates[index][0] = (short) v0;
		this.game.enemyTemplates[index][1] = (short) v1;
		this.game.enemyTemplates[index][2] = (short) v2;
		this.game.enemyTemplates[index][3] = (short) v3;
		this.game.enemyTemplates[index][4] = (short) v4;
		this.game.enemyTemplates[index][5] = (short) v5;
		this.game.enemyTemplates[index][6] = (short) v6;
		this.game.enemyTemplates[index][7] = (short) v7;
		return true;
	}

	private boolean initItems(int count) {
		this.game.itemValues = new short[count];
		this.game.itemDescs = new String[count];
		return true;
	}

	private boolean setItem(int index, int id, String description) {
		this.game.itemValues[index] = (short) id;
		this.game.itemDescs[index] = description;
		return true;
	}

	private boolean initPickupTable(int count) {
		// Allocates two columns per pickup, but setPickupItem writes only column 0.
		this.game.pickupItems = new byte[count][2];
		return true;
	}

	private boolean setPickupItem(int index, int itemId) {
		this.game.pickupItems[index][0] = (byte) itemId;
		return true;
	}

	/**
	 * Writes three columns of a row of game.statTable. No command here allocates that table.
	 */
	private boolean setStatRow(int index, int v0, int v1, int v2) {
		this.game.statTable[index][0] = (short) v0;
		this.game.statTable[index][1] = (short) v1;
		this.game.statTable[index][2] = (short) v2;
		return true;
	}

	private boolean initSkillTable(int count) {
		this.game.skillTable = new short[count][9];
		return true;
	}

	private boolean setSkillRow(int index, int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8) {
		this.game.skillTable[index][0] = (short) v0;
		this.game.skillTable[index][1] = (short) v1;
		this.game.skillTable[index][2] = (short) v2;
		this.game.skillTable[index][3] = (short) v3;
		this.game.skillTable[index][4] = (short) v4;
		this.game.skillTable[index][5] = (short) v5;
		this.game.skillTable[index][6] = (short) v6;
		this.game.skillTable[index][7] = (short) v7;
		this.game.skillTable[index][8] = (short) v8;
		return true;
	}

	private boolean initSkillTexts(int count) {
		this.game.skillTexts = new String[count];
		return true;
	}

	private boolean setSkillText(int index, String text) {
		this.game.skillTexts[index] = text;
		return true;
	}

	/**
	 * Draws last in paintScene, so these frames cover everything, including a story that has just
	 * ended. After five paints it stops.
	 */
	private void drawBlackout(Graphics g) {
		if (this.blackFrames != 0) {
			g.setColor(0);
			g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			this.blackFrames--;
		}
	}

	private boolean releaseCamera() {
		this.cameraHeld = false;
		return true;
	}

	/**
	 * Also zeroes the game's scroll speed, so a scroll in progress stops while the camera is held.
	 */
	private boolean holdCamera() {
		this.cameraHeld = true;
		this.game.scrollSpeed = 0;
		return true;
	}

	/**
	 * Mode 0 turns the tips on and reloads both images each time. Any other mode turns them off;
	 * the images are dropped only if the key tip does not still need them.
	 */
	private boolean toggleArrowTips(int mode) {
		this.arrowTipsActive = mode == 0;
		if (this.arrowTipsActive) {
			this.tipsFrameImage = Util.loadGameImage("Script_Tips_0.dat");
			this.tipsDigitImage = Util.loadGameImage("Script_Tips_1.dat");
		} else if (!this.keyTipActive) {
			this.tipsFrameImage = null;
			this.tipsDigitImage = null;
		}
		return true;
	}

	/**
	 * Draws four 25 by 22 boxes around the hero's screen position, with the digits 2, 8, 4 and 6
	 * in the boxes above, below, left and right of the hero. Every third tick the source image
	 * shifts 25 pixels left and the digits drop 3 pixels, so the boxes blink. The clip is reset at
	 * the end because setClip stays in effect for later drawing.
	 */
	private void drawArrowTips(Graphics g) {
		if (!this.arrowTipsActive) {
			return;
		}
		int screenX = this.game.hero.getX(0) - Camera.getX();
		int screenY = this.game.hero.getY(0) - Camera.getY();
		int blink = this.tick % 3 == 0 ? 1 : 0;
		g.setClip(screenX - 12, screenY - 90, 25, 22);
		g.drawImage(this.tipsFrameImage, screenX - blink * 25 - 12, screenY - 90, 0);
		g.setClip(screenX - 12, screenY + 10, 25, 22);
		g.drawImage(this.tipsFrameImage, screenX - blink * 25 - 12, screenY + 10, 0);
		g.setClip(screenX - 60, screenY - 30, 25, 22);
		g.drawImage(this.tipsFrameImage, screenX - blink * 25 - 60, screenY - 30, 0);
		g.setClip(screenX + 35, screenY - 30, 25, 22);
		g.drawImage(this.tipsFrameImage, screenX - blink * 25 + 35, screenY - 30, 0);
		TextRenderer.drawNumber(g, this.tipsDigitImage, 2, screenX - 12 + 8, screenY - 90 + 2 + blink * 3, 7, 11, 1, false);
		TextRenderer.drawNumber(g, this.tipsDigitImage, 8, screenX - 12 + 8, screenY + 10 + 2 + blink * 3, 7, 11, 1, false);
		TextRenderer.drawNumber(g, this.tipsDigitImage, 4, screenX - 60 + 8, screenY - 30 + 2 + blink * 3, 7, 11, 1, false);
		TextRenderer.drawNumber(g, this.tipsDigitImage, 6, screenX + 35 + 8, screenY - 30 + 2 + blink * 3, 7, 11, 1, false);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	private boolean toggleKeyTip(int mode, int keyTipIndex) {
		this.keyTipActive = mode == 0;
		if (this.keyTipActive) {
			this.tipsFrameImage = Util.loadGameImage("Script_Tips_0.dat");
			this.tipsDigitImage = Util.loadGameImage("Script_Tips_1.dat");
			this.keyTipIndex = keyTipIndex;
		} else if (!this.arrowTipsActive) {
			this.tipsFrameImage = null;
			this.tipsDigitImage = null;
		}
		return true;
	}

	/**
	 * Shows one 7-pixel-wide glyph from the digit strip by clipping to 7 by 11 and shifting the
	 * strip left by keyTipIndex * 7. For example, index 3 shifts it by 21 pixels.
	 */
	private void drawKeyTip(Graphics g) {
		if (!this.keyTipActive) {
			return;
		}
		int screenX = this.game.hero.getX(0) - Camera.getX();
		int screenY = this.game.hero.getY(0) - Camera.getY();
		int blink = this.tick % 3 == 0 ? 1 : 0;
		g.setClip(screenX - 12, screenY - 90, 25, 22);
		g.drawImage(this.tipsFrameImage, screenX - blink * 25 - 12, screenY - 90, 0);
		g.setClip(screenX - 12 + 8, screenY - 90 + 2 + blink * 3, 7, 11);
		g.drawImage(this.tipsDigitImage, screenX - 12 + 8 - this.keyTipIndex * 7, screenY - 90 + 2 + blink * 3, 0);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Field 0 sets the mob's mode, 1 its animation and 2 its timer. Other fields and mobs that
	 * cannot be found are ignored.
	 */
	private boolean setActorValue(int id, int field, int value) {
		int slot = this.game.mobs.findSlot((short) id);
		if (slot == -1) {
			return true;
		}
		switch (field) {
		case 0:
			this.game.mobs.setMode(slot, (byte) value);
			break;
		case 1:
			this.game.mobs.setAnimation(slot, (byte) value, 0);
			break;
		case 2:
			this.game.mobs.setTimer(slot, (short) value);
			break;
		default:
			break;
		}
		return true;
	}

	private boolean setHeroMode(int mode) {
		this.game.hero.controlMode = (byte) mode;
		return true;
	}

	/**
	 * Indices 0 to 9 press the digit keys, 10 the star key and 11 the hash key, as if the player
	 * had pressed them. Other indices do nothing.
	 */
	private boolean pressHeroKey(int index) {
		switch (index) {
		case 0:
			this.game.hero.onKeyPressed(Util.key0);
			break;
		case 1:
			this.game.hero.onKeyPressed(Util.key1);
			break;
		case 2:
			this.game.hero.onKeyPressed(Util.key2);
			break;
		case 3:
			this.game.hero.onKeyPressed(Util.key3);
			break;
		case 4:
			this.game.hero.onKeyPressed(Util.key4);
			break;
		case 5:
			this.game.hero.onKeyPressed(Util.key5);
			break;
		case 6:
			this.game.hero.onKeyPressed(Util.key6);
			break;
		case 7:
			this.game.hero.onKeyPressed(Util.key7);
			break;
		case 8:
			this.game.hero.onKeyPressed(Util.key8);
			break;
		case 9:
			this.game.hero.onKeyPressed(Util.key9);
			break;
		case 10:
			this.game.hero.onKeyPressed(Util.keyStar);
			break;
		case 11:
			this.game.hero.onKeyPressed(Util.keyHash);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Adds power on every call, including re-runs while the command is pending. It finishes once
	 * progress reaches (stage + 1) * powerMax; for example, at stage 1 with a powerMax of 100,
	 * that is 200.
	 */
	private boolean addHeroProgress(int amount) {
		this.game.hero.addPower(amount);
		if (this.game.hero.getProgress() >= (this.game.hero.stage + 1) * this.game.hero.powerMax) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the stage and zeroes the counter and the timer.
	 */
	private boolean setHeroStage(int stage) {
		this.game.hero.stage = (byte) stage;
		this.game.hero.stageCounter = 0;
		this.game.hero.stageTimer = 0;
		return true;
	}

	private boolean fadeOut() {
		this.game.fadeOutTo(3);
		return true;
	}

	/**
	 * The third operand is ignored.
	 */
	private boolean setMapAndDoor(int mapId, int doorId, int unused) {
		// 1000 stands for "no map" (map id -1)
		if (mapId == 1000) {
			this.game.mapId = -1;
			this.game.doorId = (byte) doorId;
		} else {
			this.game.mapId = (byte) mapId;
			this.game.doorId = (byte) doorId;
		}
		return true;
	}

	private int getMapId() {
		return this.game.mapId;
	}

	private int getDoorId() {
		return this.game.doorId;
	}

	/**
	 * Reads up to count plot ids from the query operands and returns the position of the first
	 * plot whose state is 0. For example, with ids 5, 7 and 9, where plot 5 is 1 and plot 7 is 0,
	 * it returns 1. If every plot is played, it returns 100. Ids after the match are never read;
	 * the cursor is reset at the next query.
	 */
	private int firstUnplayedPlot(int count) {
		for (int i = 0; i < count; i++) {
			int plotId = this.nextQueryArg();
			if (this.game.plotState[plotId] == 0) {
				return i;
			}
		}
		return 100;
	}

	/**
	 * Sources 0 and 1 differ only in the log line; other sources do nothing but still report done.
	 * The plot is marked played before the file is loaded, so firstUnplayedPlot skips it
	 * afterwards even if the load fails.
	 */
	public boolean launchScript(int source, int id, String file, String command) {
		if (source == 0) {
			this.game.plotState[id] = 1;
			this.runScriptFile(file);
			this.callFunction(command);
			this.game.gameState = 3;
			System.out.println("\u8bfb\u53d6\u4e2d \u542f\u52a8\u811a\u672c \u7f16\u53f7:" + id + " \u6587\u4ef6\u540d:" + file + " \u547d\u4ee4\u540d:" + command);
		} else if (source == 1) {
			this.game.plotState[id] = 1;
			this.runScriptFile(file);
			this.callFunction(command);
			this.game.gameState = 3;
			System.out.println("\u6e38\u620f\u4e2d \u542f\u52a8\u811a\u672c \u7f16\u53f7:" + id + " \u6587\u4ef6\u540d:" + file + " \u547d\u4ee4\u540d:" + command);
		}
		return true;
	}

	private boolean reservedNoArgCommand() {
		return true;
	}

	/**
	 * Same as endScript, except that the engine is not stopped.
	 */
	private boolean finishScript() {
		ScriptScene.isRunScript = false;
		if (this.game.gameState != 4) {
			this.game.gameState = 0;
		}
		return true;
	}

	private boolean isTargetHpAtMost(int percent) {
		// Compares the focused enemy's state columns 0 and 1, scaled by 100 through
		// Util.proportion, with the percent. The command keeps waiting until the result is at most
		// that value.
		if (Util.proportion(this.game.mobs.states[this.game.focusedEnemy][0], this.game.mobs.states[this.game.focusedEnemy][1], 100) <= percent) {
			return true;
		}
		return false;
	}

	/**
	 * Kind 1 releases every live mob of the type, and kind 2 every live projectile of the type, by
	 * slot index. Other kinds do nothing.
	 */
	private boolean removeByType(int kind, int type) {
		switch (kind) {
		case 1:
			for (int i = 0; i < this.game.mobs.count(); i++) {
				if (!this.game.mobs.isRemoved(i) && this.game.mobs.getType(i) == type) {
					this.game.mobs.release(i, true);
				}
			}
			break;
		case 2:
			for (int i = 0; i < this.game.projectiles.count(); i++) {
				if (!this.game.projectiles.isRemoved(i) && this.game.projectiles.getType(i) == type) {
					this.game.projectiles.release(i, true);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Captures the focused enemy's position, type, variant, level, flip and link id. It releases
	 * the enemy and spawns a replacement in its slot from those values, adds projectile 115 at the
	 * same spot, re-initialises the slot and zeroes state columns 24, 22 and 2.
	 */
	private boolean defeatTarget() {
		int x = this.game.mobs.getX(this.game.focusedEnemy);
		int y = this.game.mobs.getY(this.game.focusedEnemy);
		short type = this.game.mobs.getType(this.game.focusedEnemy);
		byte variant = this.game.mobs.getSubtype(this.game.focusedEnemy);
		byte rank = this.game.mobs.getLevel(this.game.focusedEnemy);
		boolean flag = this.game.mobs.isFlipped(this.game.focusedEnemy);
		short tag = this.game.mobs.getLinkId(this.game.focusedEnemy);
		this.game.mobs.release(this.game.focusedEnemy, true);
		this.game.mobs.spawn(this.game.focusedEnemy, x, y, type, variant, 0, flag, "", 1, rank, variant, tag);
		this.game.projectiles.spawn(x, y, 115, 0, 0, false, "", 0, 0, 0, 0);
		this.game.mobs.initEntity(this.game.focusedEnemy);
		this.game.mobs.states[this.game.focusedEnemy][24] = 0;
		this.game.mobs.states[this.game.focusedEnemy][22] = 0;
		this.game.mobs.states[this.game.focusedEnemy][2] = 0;
		return true;
	}

	/**
	 * The first call loads the banner and adjusts the score, then returns false. The command
	 * finishes after resultKey has set resultClosed. The score becomes score - 2 * hits taken +
	 * max combo / 100, narrowed to byte; for example, 80 - 3 * 2 + 250 / 100 = 76.
	 */
	public boolean showResult() {
		if (!this.resultActive) {
			this.resultActive = true;
			this.resultTimer = 0;
			this.resultImage = Util.loadGameImage("win_1.dat");
			this.game.missionScore = (byte) (this.game.missionScore - this.game.hitsTaken * 2 + this.game.maxCombo / 100);
		} else if (this.resultClosed) {
			this.resultActive = false;
			this.resultClosed = false;
			if (this.resultImage != null) {
				this.resultImage = null;
			}
			return true;
		}
		return false;
	}

	/**
	 * Reveals the screen over time: panels after 20 frames, icon rows after 40, grade, numbers and
	 * level unlock after 60, and after 80 a prompt that is hidden whenever game.tick is a multiple
	 * of 4. The panel is 176 pixels wide, and its height is 208 minus the banner's height.
	 */
	private void drawResult(Graphics g) {
		if (this.resultActive) {
			g.drawImage(this.resultImage, GameScreen.screenWidth / 2, 50, 17);
			int panelWidth = 176;
			int panelHeight = 208 - this.resultImage.getHeight();
			int left = (GameScreen.screenWidth - panelWidth) / 2;
			int top = (GameScreen.screenHeight - panelHeight) / 2 + 20;
			if (this.resultTimer > 20) {
				this.game.drawPanelFrame(g, left, top, panelWidth, panelHeight - 50);
				this.game.drawPanelFrame(g, left, top + panelHeight - 50, panelWidth, 50);
			}
			if (this.resultTimer > 40) {
				this.game.drawIconRowOn(g, left + 20, top + 15, new int[]{0, 1, 2});
				this.game.drawIconRowOn(g, left + 20, top + 35, new int[]{3, 4, 2});
				this.game.drawIconRowOn(g, left + 20, top + 60, new int[]{5, 6, 2});
				this.game.drawIconRowOn(g, left + 20, top + 85, new int[]{7, 8, 9, 10});
				this.game.drawIconRowOn(g, left + 20, top + 133, new int[]{11, 12, 13});
			}
			if (this.resultTimer > 60) {
				// Grade rule: no hits taken with a max combo of at least 500 gives 4; otherwise a
				// score up to 19 gives 0, 20 to 59 gives 1, 60 to 89 gives 2 and 90 or more gives
				// 3. The stored best is only ever raised. This runs every frame after frame 60,
				// and repeating it changes nothing.
				byte grade = this.game.bestGrade[this.game.levelIndex];
				if (this.game.hitsTaken == 0 && this.game.maxCombo >= 500) {
					if (grade < 4) {
						this.game.bestGrade[this.game.levelIndex] = 4;
					}
				} else if (this.game.missionScore <= 19) {
					if (grade < 0) {
						this.game.bestGrade[this.game.levelIndex] = 0;
					}
				} else if (this.game.missionScore >= 20 && this.game.missionScore <= 59) {
					if (grade < 1) {
						this.game.bestGrade[this.game.levelIndex] = 1;
					}
				} else if (this.game.missionScore >= 60 && this.game.missionScore <= 89) {
					if (grade < 2) {
						this.game.bestGrade[this.game.levelIndex] = 2;
					}
				} else if (this.game.missionScore >= 90 && grade < 3) {
					this.game.bestGrade[this.game.levelIndex] = 3;
				}
				this.game.drawGradeIcon(g, left + panelWidth - 58, top + 80, this.game.bestGrade[this.game.levelIndex]);
				TextRenderer.drawNumber(g, this.game.uiImages[40], this.game.killCount, left + panelWidth - 55, top + 15, 7, 11, 5, false);
				TextRenderer.drawNumber(g, this.game.uiImages[40], this.game.hitsTaken, left + panelWidth - 55, top + 35, 7, 11, 5, false);
				TextRenderer.drawNumber(g, this.game.uiImages[40], this.game.maxCombo, left + panelWidth - 55, top + 60, 7, 11, 5, false);
				TextRenderer.drawNumber(g, this.game.uiImages[10], this.game.completion[this.game.levelIndex], left + panelWidth - 62, top + 132, 12, 13, 3, false);
				// unlock the following stage
				if (this.game.levelIndex + 1 <= this.game.openLevel.length - 1 && this.game.openLevel[this.game.levelIndex + 1] == -1) {
					this.game.openLevel[this.game.levelIndex + 1] = 0;
				}
				if (this.game.levelIndex + 1 <= this.game.openLevel.length - 1 && this.game.missionIndex != this.game.levelIndex + 1) {
					this.game.missionIndex = (byte) (this.game.levelIndex + 1);
				}
			}
			if (this.resultTimer > 80 && this.game.tick % 4 != 0) {
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				TextRenderer.drawString(g, "\u6309'5'\u952e\u7ee7\u7eed", GameScreen.screenWidth / 2, top + panelHeight + 2, 16777215, 0, 17);
			}
			this.resultTimer++;
		}
	}

	/**
	 * Confirm keys close the result only after 70 frames. While it is open, every key is consumed.
	 */
	private boolean resultKey(int key) {
		if (!this.resultActive) {
			return false;
		}
		if (this.resultTimer > 70 && (key == Util.softKeyLeft || key == Util.key5 || key == Util.actionFire)) {
			this.resultClosed = true;
		}
		return true;
	}

	private boolean isHeroAction(int action) {
		if (this.game.hero.getAnimation(0) == action) {
			return true;
		}
		return false;
	}

	/**
	 * Sets hp back to maxHp.
	 */
	private boolean restoreHero() {
		this.game.hero.hp = this.game.hero.maxHp;
		return true;
	}

	/**
	 * State 1 hides the tip overlays in paintScene, and state 3 is needed for the other overlays,
	 * so none of them are drawn.
	 */
	private boolean suspendScene() {
		this.game.gameState = 1;
		return true;
	}

	/**
	 * The level index is one less than the level number. The level counters and the game's
	 * spending fields are reset.
	 */
	private boolean startLevel(int level) {
		this.game.levelIndex = (byte) (level - 1);
		this.game.level = (byte) level;
		this.game.spendingSouls = false;
		this.game.spendTimer = 0;
		this.game.spendStep = 0;
		this.game.skillIndex = 0;
		this.game.hits = 0;
		this.game.misses = 0;
		this.game.combo = 0;
		this.game.bonus = 0;
		return true;
	}

	/**
	 * The first call picks the skill row and starts spending, then returns false. Each later call
	 * finishes if isSkillAt reports the row at its threshold; the threshold comes from statTable
	 * for rows 0 to 5 and from column 7 of skillTable for rows 6 to 9. Otherwise spendStep is
	 * added to soulsSpent, and the command finishes once the total exceeds soulLimit. For example,
	 * with a limit of 10 and a step of 3, the totals are 3, 6, 9 and 12, so it finishes at 12.
	 * Every exit clears the game's spending fields.
	 */
	private boolean spendSoulsOnSkill(int row, int soulLimit) {
		if (!this.spendingActive) {
			this.game.skillIndex = (byte) row;
			this.game.spendingSouls = true;
			this.soulsSpent = 0;
			this.spendingActive = true;
		} else {
			switch (row) {
			case 0:
				if (this.game.isSkillAt(row, this.game.statTable[0][0])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 1:
				if (this.game.isSkillAt(row, this.game.statTable[1][0])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 2:
				if (this.game.isSkillAt(row, this.game.statTable[3][0])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 3:
				if (this.game.isSkillAt(row, this.game.statTable[3][0])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 4:
				if (this.game.isSkillAt(row, this.game.statTable[2][0])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 5:
				if (this.game.isSkillAt(row, this.game.statTable[4][0])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 6:
				if (this.game.isSkillAt(row, this.game.skillTable[0][7])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 7:
				if (this.game.isSkillAt(row, this.game.skillTable[1][7])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 8:
				if (this.game.isSkillAt(row, this.game.skillTable[2][7])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			case 9:
				if (this.game.isSkillAt(row, this.game.skillTable[3][7])) {
					this.game.spendTimer = 0;
					this.game.spendStep = 0;
					this.game.skillIndex = 0;
					this.game.spendingSouls = false;
					this.spendingActive = false;
					return true;
				}
				break;
			default:
				break;
			}
			this.soulsSpent += this.game.spendStep;
			if (this.soulsSpent > soulLimit) {
				this.game.spendTimer = 0;
				this.game.spendStep = 0;
				this.game.skillIndex = 0;
				this.game.spendingSouls = false;
				this.spendingActive = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Only sets the flag that unlockInput clears.
	 */
	private boolean lockInput() {
		this.inputLocked = true;
		return true;
	}

	private boolean unlockInput() {
		this.inputLocked = false;
		return true;
	}

	/**
	 * Sets level and index to 0 and returns to script state 3.
	 */
	private boolean resumePlay() {
		this.game.level = 0;
		this.game.levelIndex = 0;
		this.game.gameState = 3;
		return true;
	}

	/**
	 * Clears every overlay, wait and spending field, drops the images and clears the static flag.
	 * The engine and the game are not touched.
	 */
	public void reset() {
		this.queryCursor = 0;
		this.lastOpcode = 0;
		this.operandCursor = 0;
		this.captionActive = false;
		this.captionStep = 0;
		this.captionText = "";
		this.captionLevel = 0;
		this.captionHold = 0;
		this.cameraMoving = false;
		ScriptScene.isRunScript = false;
		this.waitCounter = 0;
		this.dialogActive = false;
		this.dialogClosed = false;
		this.headImage = null;
		this.headId = 0;
		this.marqueeActive = false;
		this.marqueeText = "";
		this.marqueeX = 0;
		this.marqueeWidth = 0;
		this.spareCounter = 0;
		this.fadeActive = false;
		this.fadeScript = "";
		this.fadeStep = 0;
		this.fadeRed = 0;
		this.fadeGreen = 0;
		this.fadeBlue = 0;
		this.fadeAlpha = 0;
		this.fadeReleased = false;
		this.storyActive = false;
		this.storyDone = false;
		this.storyStep = 0;
		this.storyAlpha = 0;
		this.storyKeepScreen = false;
		this.blackFrames = 0;
		this.cameraHeld = false;
		this.arrowTipsActive = false;
		this.tipsFrameImage = null;
		this.tipsDigitImage = null;
		this.keyTipActive = false;
		this.keyTipIndex = 0;
		this.resultActive = false;
		this.resultClosed = false;
		this.resultImage = null;
		this.resultTimer = 0;
		this.spendingActive = false;
		this.soulsSpent = 0;
		this.inputLocked = false;
	}
}
