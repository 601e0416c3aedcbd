/*
 * Runs the player actor: key codes become numbered commands (positive for press, negative for
 * release), and a per-frame update ticks status timers, moves, and then dispatches on the actor
 * type in slot 0 (0 or 1) to a state handler. The animation number of slot 0 works as the state
 * machine, and most handlers check or set it. Hits, the power meter with its level carry, item use
 * and door transitions all read and write the shared GameScreen. Progress is saved and loaded as
 * one flat little-endian byte record. initialize must run before reset, save, load or dataSize,
 * because those read the arrays it allocates.
 */
import game.common.store.RecordStore2;
import game.engine.Actor;
import game.engine.Camera;
import javax.microedition.lcdui.Graphics;

public class Player2 extends Actor {
	/**
	 * Ids returned by heroAttacks.spawn in fireShot, stored at slotIndex; -1 marks an empty entry,
	 * and initialize allocates five.
	 */
	public short[] slotIds;
	/**
	 * Next write position in slotIds; reset, clearAction, the frozen and silence ticks and stage-B
	 * skill 8 set it back to 0.
	 */
	private byte slotIndex = 0;

	/**
	 * Status timers count frames and are ticked by update: reverseTime negates movement,
	 * silenceTime drops all input and cancels actions, slowTime halves speed, and damageTime
	 * applies damageAmount on every 15th world tick.
	 */
	public short reverseTime = 0;
	public short silenceTime = 0;
	public short slowTime = 0;
	public short damageTime = 0;
	public short damageAmount = 0;

	/**
	 * Index into itemCounts, copied from world.shortcuts when an item command starts animation 18;
	 * useItem consumes it.
	 */
	private byte itemKind = 0;
	/**
	 * Set to 150 by item 15. While it is nonzero, addPower ignores non-positive changes and the
	 * stage-B skill commands fire whatever the animation or progress.
	 */
	private short freeCastTime = 0;
	public boolean moving = false;
	private byte moveX = 0;
	private byte moveY = 0;
	/**
	 * charging is set by startCharge or startGuard; idle becomes true on the release of command 5,
	 * and the per-frame handlers then clear charging.
	 */
	private boolean charging = false;
	private boolean idle = true;
	public byte lastDirection = 0;
	/**
	 * Last positive command and its System.currentTimeMillis time, used for the 400 ms double tap
	 * and the 300 ms charge release check.
	 */
	private byte lastKey = 0;
	private long lastKeyTime = 0;
	/**
	 * Command 7 acts only while this is false.
	 */
	private boolean spinDone = false;
	/**
	 * Per-frame step that the direction commands hand to setMove; up is negative y and left is
	 * negative x.
	 */
	private byte moveSpeed = 5;

	/**
	 * Toggled by command 6; it selects attackA or attackB in rollDamage and the 9–12 or 13–16
	 * chain in startCharge.
	 */
	public byte weaponType = 0;

	private GameScreen world;
	public boolean hasShot = false;
	public boolean burstActive = false;

	/**
	 * Animation 10 returns to 0 once spinCounter exceeds spinLimit, so with 60 it lasts 61 ticks.
	 */
	private short spinLimit = 60;
	private short spinCounter = 0;
	private short burstCounter = 0;
	/**
	 * Animation 12 throws a ball on each even chainCounter value and ends once the counter exceeds
	 * chainLimit.
	 */
	public short chainLimit = 60;
	public short chainCounter = 0;
	public short hitRangeY = 15;

	/**
	 * Both are derived from stats row 0 in initialize; useItem clamps healing to maxHp.
	 */
	public short hp = 100;
	public short maxHp = 100;

	/**
	 * Meter that carries into level: filling it raises level and wraps, and emptying it lowers
	 * level and refills (see addPower).
	 */
	public short power = 0;
	public short powerMax = 100;

	/**
	 * maxLevel comes from calcStrength, so stats row 1 caps how many times the meter can carry
	 * over.
	 */
	public byte level = 0;
	public byte maxLevel = 9;

	public short attackA = 10;
	public short attackB = 10;

	/**
	 * Passed as a spawn argument to every item projectile in useItem.
	 */
	public byte mastery = 1;

	/**
	 * Type 1 forces it to 100 every frame; type 0 recomputes it from stats row 4 every frame.
	 */
	public byte critChance = 5;

	public int gold = 0;

	public byte goldPlotShown = 0;

	/**
	 * Sixteen counts indexed by item kind 0–15, the same kinds useItem switches on.
	 */
	public byte[] itemCounts;

	/**
	 * Four skill rows of {damage, duration, third value from calcSlotZ}, all derived from stats
	 * rows 6–9.
	 */
	public short[][] skillValues;

	/**
	 * Ten rows of {level, experience, experience needed}; rows 0–5 feed the stat formulas and rows
	 * 6–9 the skill formulas.
	 */
	public short[][] stats;

	public boolean dead = false;
	/**
	 * When set, initialize overwrites the default stats with the saved record before it derives
	 * any values.
	 */
	public static boolean loadSaved = false;

	/**
	 * While nonzero, each frame cancels actions and movement like silenceTime does, but key input
	 * is still accepted.
	 */
	public int frozenTimer = 0;
	public byte controlMode = 0;
	public byte stage = 0;
	public int stageCounter = 0;
	public int stageTimer = 0;

	/**
	 * Save output buffer and its write cursor. writePos is a short, so positions stop at 32767.
	 */
	byte[] buffer;
	short writePos = 0;
	/**
	 * effectActive starts the seven-frame flash that paintEffect draws; effectFrame selects the
	 * row of effectArcs.
	 */
	boolean effectActive = false;
	byte effectFrame = 0;

	// One row per effect frame; each group of five is x, y, radius, start angle and arc angle.
	public short[][] effectArcs = {
			{-27, -71, 82, -70, 5, -35, -38, 70, -48, 3, -6, 31, 47, -12, 4, -29, 81, 103, 80,
					6, 64, 79, 50, 118, 6, 81, 56, 50, 156, 6, 60, 20, 35, -98, 6},
			{82, 17, 77, 176, 2, 14, -67, 80, 264, 5, -82, -13, 88, 349, 2, -34, 77, 92, 66, 2},
			{-88, 6, 91, 4, 2, 15, 70, 42, 32, 10, 78, 43, 43, 179, 10, 61, 14, 43, 236, 9, 52, 43,
					30, 256, 26, 72, 70, 30, 113, 26, 69, 57, 30, 133, 26, 44, 58, 22, 312, 53},
			{-1, 5, 100, 121, 9, 42, 52, 36, 21, 29, 40, 61, 36, 21, 29, 40, 48, 36, 320, 29, 9, -2,
					68, 276, 12, -54, 40, 83, 30, 2, -45, 44, 73, 25, 2},
			{22, 10, 73, 25, 9, 42, 39, 52, 347, 7, 13, 17, 80, 293, 11, -13, -11, 100, 213, 15,
					-14, -12, 101, 136, 3, 61, 51, 26, 75, 7},
			{23, 20, 66, 53, 3, 14, -1, 82, 29, 2, 14, 9, 78, 4, 2, 3, 7, 87, -57, 2, -21, -34,
					117, 224, 4, -8, -14, 100, 212, 2, -10, -9, 105, 132, 2},
			{0, 38, 62, 217, 2, -15, 32, 79, 228, 1, 13, 28, 79, 313, 1, 58, 23, 57, 10, 1, 62, 13,
					56, 33, 1, -13, -22, 100, 54, 4},};

	/**
	 * Keeps the GameScreen that every stat formula, table lookup and save routine reads.
	 */
	public Player2(GameScreen world) {
		super(true);
		this.world = world;
		init(1, (byte) 3);
	}

	/**
	 * Clears per-life action and status state but keeps stats, hp, gold and items. slotIds must
	 * already be allocated by initialize.
	 */
	public void reset() {
		for (int i = 0; i < slotIds.length; i++) {
			slotIds[i] = -1;
		}
		slotIndex = 0;
		reverseTime = 0;
		silenceTime = 0;
		slowTime = 0;
		damageTime = 0;
		damageAmount = 0;
		itemKind = 0;
		moving = false;
		moveX = 0;
		moveY = 0;
		charging = false;
		idle = true;
		lastDirection = 0;
		lastKey = 0;
		lastKeyTime = 0;
		spinDone = false;
		freeCastTime = 0;
		dead = false;
	}

	/**
	 * Drops the arrays and zeroes gold. stats is kept, but save and dataSize read itemCounts and
	 * cannot run again until initialize reallocates it.
	 */
	public void release() {
		slotIds = null;
		itemCounts = null;
		if (skillValues != null) {
			for (int i = 0; i < skillValues.length; i++) {
				if (skillValues[i] != null) {
					skillValues[i] = null;
				}
			}
			skillValues = null;
		}
		gold = 0;
		goldPlotShown = 0;
	}

	/**
	 * Allocation comes first, then the defaults of level 1 and 0 experience, then an optional load
	 * that overwrites them, and only then are hp, level caps, attacks and skills derived, so
	 * derived values always match the stats that were loaded.
	 */
	public void initialize() {
		this.spawn(0, 100, 280, 0, 0, 0, false, "", 0, 0,
				0, -1);
		this.slotIds = new short[5];
		for (int i = 0; i < this.slotIds.length; i++) {
			this.slotIds[i] = -1;
		}
		this.skillValues = new short[4][3];

		this.stats = new short[10][3];
		for (int i = 0; i < this.stats.length; i++) {
			this.stats[i][0] = 1;
			this.stats[i][1] = 0;
			// Each row's level is set earlier in the same iteration, so this reads level 1, for
			// example 1 * statTable[0][2] for row 0.
			this.stats[i][2] = (short) this.calcExpNeeded(i);
		}

		this.itemCounts = new byte[16];

		if (loadSaved) {
			load();
		}

		// Worked example: with stats[0][0] = 3 and a statTable[0][1] of 20, hp and maxHp start at
		// 60.
		this.hp = calcMaxHealth();
		this.maxHp = calcMaxHealth();

		this.power = 0;
		this.powerMax = 100;

		this.level = 0;
		this.maxLevel = calcStrength();

		this.critChance = calcCritChance();

		this.attackA = calcAttack((byte) 0);
		this.attackB = calcAttack((byte) 1);

		this.mastery = calcMastery();

		for (int i = 0; i < this.skillValues.length; i++) {
			this.skillValues[i][0] = (short) calcSkillDamage(i);
			this.skillValues[i][1] = (short) calcSkillDuration(i);
			this.skillValues[i][2] = (short) calcSlotZ(i);
		}

		// With this revive item, stat row 1 jumps to its table level, the level is maxed and the
		// meter filled; getProgress then reports 10000 and addPower ignores losses.
		if (this.world.reviveItems[2] == 1) {
			this.stats[1][0] = this.world.statTable[1][0];

			this.maxLevel = calcStrength();
			this.level = calcStrength();
			this.power = this.powerMax;

			this.stats[1][1] = 0;
			this.stats[1][2] = 0;
		}
	}

	/**
	 * The write order here must match load exactly. The header is 10 bytes (level 1, power 2, map
	 * 1, mission 1, gold plot flag 1, gold 4), followed by 16 item bytes, 60 stat bytes, then the
	 * world arrays. A new game stores map id -1.
	 */
	public void save(boolean newGame) {
		int size = dataSize();
		System.out.println(new StringBuffer().append("数据长度：").append(size).toString());
		if (buffer != null) {
			buffer = null;
		}
		// Sized by dataSize, so each write below has room only while these arrays keep the lengths
		// dataSize saw.
		buffer = new byte[size];
		writePos = 0;
		writeByte(level);
		writeShort(power);
		if (newGame) {
			writeByte((byte) -1);
		} else {
			writeByte(world.mapId);
		}
		writeByte(world.missionIndex);
		writeByte(goldPlotShown);
		writeInt(gold);

		for (int i = 0; i < itemCounts.length; i++) {
			writeByte(itemCounts[i]);
		}
		for (int i = 0; i < stats.length; i++) {
			for (int j = 0; j < stats[0].length; j++) {
				writeShort(stats[i][j]);
			}
		}
		for (int i = 0; i < world.shortcuts.length; i++) {
			writeByte(world.shortcuts[i]);
		}
		for (int i = 0; i < world.completion.length; i++) {
			writeByte(world.completion[i]);
		}
		for (int i = 0; i < world.bestGrade.length; i++) {
			writeByte(world.bestGrade[i]);
		}
		for (int i = 0; i < world.openLevel.length; i++) {
			writeByte(world.openLevel[i]);
		}
		for (int i = 0; i < world.missionUid.length; i++) {
			for (int j = 0; j < world.missionUid[i].length; j++) {
				writeByte(world.missionUid[i][j]);
			}
		}
		// Record 1 is the same record that load reads.
		RecordStore2.write(buffer, (byte) 1);
		System.out.println("保存完成");
	}

	/**
	 * Reads record 1 with the layout that save writes. The arrays in this class and the world must
	 * already exist with their saved lengths, since dataSize and each loop read their current
	 * lengths to find positions.
	 */
	public void load() {
		int size = dataSize();
		System.out.println(new StringBuffer().append("数据长度：").append(size).toString());
		byte[] data = RecordStore2.read((byte) 1, size);
		int pos = 0;
		level = data[pos++];
		// Arguments are evaluated left to right, so the low byte comes first, matching writeShort.
		power = readShort(data[pos++], data[pos++]);
		world.mapId = data[pos++];
		world.missionIndex = data[pos++];
		goldPlotShown = data[pos++];
		gold = readInt(data[pos++], data[pos++], data[pos++], data[pos++]);
		for (int j = 0; j < itemCounts.length; j++) {
			itemCounts[j] = data[pos++];
		}
		for (int j = 0; j < stats.length; j++) {
			for (int k = 0; k < stats[0].length; k++) {
				stats[j][k] = readShort(data[pos++], data[pos++]);
			}
		}
		for (int j = 0; j < world.shortcuts.length; j++) {
			world.shortcuts[j] = data[pos++];
		}
		for (int j = 0; j < world.completion.length; j++) {
			world.completion[j] = data[pos++];
		}
		for (int j = 0; j < world.bestGrade.length; j++) {
			world.bestGrade[j] = data[pos++];
		}
		for (int j = 0; j < world.openLevel.length; j++) {
			world.openLevel[j] = data[pos++];
		}
		for (int j = 0; j < world.missionUid.length; j++) {
			for (int k = 0; k < world.missionUid[j].length; k++) {
				world.missionUid[j][k] = data[pos++];
			}
		}
		System.out.println("读取完成");
	}

	public void writeByte(byte value) {
		buffer[writePos++] = value;
	}

	// Values are stored little-endian.
	public void writeShort(short s) {
		buffer[writePos++] = (byte) (s & 0xff);
		buffer[writePos++] = (byte) (s >> 8 & 0xff);
	}

	public void writeInt(int i) {
		buffer[writePos++] = (byte) (i & 0xff);
		buffer[writePos++] = (byte) (i >> 8 & 0xff);
		buffer[writePos++] = (byte) (i >> 16 & 0xff);
		buffer[writePos++] = (byte) (i >> 24 & 0xff);
	}

	/**
	 * Masking b1 stops its sign bit from spreading: 0x2C, 0x01 gives 300, and 0xFF, 0xFF gives -1
	 * after the cast.
	 */
	static short readShort(byte b1, byte b2) {
		return (short) (b1 & 0xff | b2 << 8 & 0xff00);
	}

	/**
	 * Same low-first order as writeInt; each byte is masked into its own 8-bit lane before the OR.
	 */
	static int readInt(byte b1, byte b2, byte b3, byte b4) {
		return (b1 & 0xff | b2 << 8 & 0xff00 | b3 << 16 & 0xff0000 | b4 << 24 & 0xff000000);
	}

	/**
	 * The literal 10 is the header counted in save. With 10×3 stats and 16 items, the size is 86
	 * plus the lengths of the world arrays.
	 */
	public int dataSize() {
		int count = 0;
		count += (1 + 2 + 1 + 1 + 1 + 4 + stats.length * stats[0].length * 2
				+ world.shortcuts.length + world.completion.length + world.bestGrade.length
				+ world.openLevel.length + itemCounts.length);
		for (int j = 0; j < world.missionUid.length; j++) {
			count += world.missionUid[j].length;
		}
		return count;
	}

	/**
	 * Each of these stat formulas is the stat level times column 1 of one statTable row: row 0 for
	 * health, row 1 for strength, row 4 with table row 2 for crit, rows 2 and 3 with table row 3
	 * for attacks, and row 5 with table row 4 for mastery.
	 */
	public short calcMaxHealth() {
		return (short) (stats[0][0] * world.statTable[0][1]);
	}

	public byte calcStrength() {
		return (byte) (stats[1][0] * world.statTable[1][1]);
	}

	public byte calcCritChance() {
		return (byte) (stats[4][0] * world.statTable[2][1]);
	}

	/**
	 * Any value other than 0 or 1 yields 0.
	 */
	public short calcAttack(byte sword) {
		if (sword == 0) {
			return (short) (stats[2][0] * world.statTable[3][1]);
		}
		if (sword == 1) {
			return (short) (stats[3][0] * world.statTable[3][1]);
		}
		return 0;
	}

	public byte calcMastery() {
		return (byte) (stats[5][0] * world.statTable[4][1]);
	}

	/**
	 * Base plus a per-level step past level 1. With base 20, step 5 and skill level 3, this gives
	 * 20 + 2*5 = 30; at level 1 it is just the base.
	 */
	public int calcSkillDamage(int i) {
		return world.skillTable[i][0] + (stats[6 + i][0] - 1) * world.skillTable[i][1];
	}

	public int calcSkillDuration(int i) {
		return world.skillTable[i][2] + (stats[6 + i][0] - 1) * world.skillTable[i][3];
	}

	public int calcSlotZ(int i) {
		return world.skillTable[i][4] + (stats[6 + i][0] - 1) * world.skillTable[i][5];
	}

	/**
	 * Column 6 holds the cost, which stage-B skill commands compare with getProgress and pay
	 * through addPower.
	 */
	private int skillCost(int i) {
		return world.skillTable[i][6];
	}

	/**
	 * Flattens level and meter into one number; for example, level 2 with power 40 and powerMax
	 * 100 gives 240.
	 */
	public int getProgress() {
		if (this.world.reviveItems[2] == 1) {
			return 10000;
		}
		return this.level * this.powerMax + this.power;
	}

	/**
	 * Stats use column 2 of the same statTable row as their value formula; skill rows 6–9 use
	 * skillTable column 8 of skill i-6. Any other index gives 0.
	 */
	public int calcExpNeeded(int i) {
		switch (i) {
			case 0:
				return stats[0][0] * world.statTable[0][2];
			case 1:
				return stats[1][0] * world.statTable[1][2];
			case 2:
				return stats[2][0] * world.statTable[3][2];
			case 3:
				return stats[3][0] * world.statTable[3][2];
			case 4:
				return stats[4][0] * world.statTable[2][2];
			case 5:
				return stats[5][0] * world.statTable[4][2];
			case 6:
			case 7:
			case 8:
			case 9:
				return stats[i][0] * world.skillTable[i - 6][8];
			default:
				return 0;
		}
	}

	/**
	 * Runs every frame. For type 1 it clears all status timers, so status effects only run down
	 * while type 0 is active.
	 */
	private void resetState(int i) {
		moving = false;
		if (getType(i) == 1) {
			silenceTime = 0;
			damageTime = 0;
			damageAmount = 0;
			slowTime = 0;
			reverseTime = 0;
		}
	}

	/**
	 * Each frame while frozen or silenced cancels any action and movement, and forces animation 0
	 * unless the animation is 0, 3, 4, 5, 6 or 19.
	 */
	private void tickTimers(int i) {
		if (frozenTimer != 0) {
			frozenTimer--;
			idle = true;
			charging = false;
			hasShot = false;
			slotIndex = 0;
			spinCounter = 0;
			burstActive = false;
			chainCounter = 0;
			lastDirection = 0;
			moveX = 0;
			moveY = 0;
			if (getAnimation(i) != 0 && getAnimation(i) != 3 && getAnimation(i) != 4 && getAnimation(i) != 5
					&& getAnimation(i) != 6 && getAnimation(i) != 19) {
				setAnimation(i, 0, 0);
			}
		}
		if (silenceTime != 0) {
			silenceTime--;
			idle = true;
			charging = false;
			hasShot = false;
			slotIndex = 0;
			spinCounter = 0;
			burstActive = false;
			chainCounter = 0;
			lastDirection = 0;
			moveX = 0;
			moveY = 0;
			if (getAnimation(i) != 0 && getAnimation(i) != 3 && getAnimation(i) != 4 && getAnimation(i) != 5
					&& getAnimation(i) != 6 && getAnimation(i) != 19) {
				setAnimation(i, 0, 0);
			}
		}
	}

	/**
	 * Any 60 consecutive ticks contain exactly four multiples of 15, so a 60-frame effect hits
	 * four times.
	 */
	private void tickCooldowns(int i) {
		if (damageTime != 0) {
			damageTime--;
			if (world.tick % 15 == 0) {
				takeDamage(damageAmount);
			}
		}
		if (freeCastTime != 0) {
			freeCastTime--;
		}
	}

	/**
	 * Reverse negates the requested step, facing follows the sign of the resulting x direction,
	 * and slow then halves what was set, with integer division (5 becomes 2, -5 becomes -2).
	 */
	private void applyMovement(int i) {
		if (moveX != 0 || moveY != 0) {
			if (reverseTime != 0) {
				reverseTime--;
				setSpeed(i, (byte) -moveX, (byte) -moveY);
			} else {
				setSpeed(i, moveX, moveY);
			}
			if (getDirX(i) < 0) {
				setFacing(i, true);
			} else if (getDirX(i) > 0) {
				setFacing(i, false);
			}
			if (slowTime != 0) {
				slowTime--;
				setSpeed(i, (byte) (getDirX(i) / 2), (byte) (getDirY(i) / 2));
			}
		}
	}

	/**
	 * Per-frame order: a dead player only replays die and steps. Otherwise status, movement,
	 * limits and bounds are applied (bounds only outside scripts) before step and the type
	 * handler. The door check runs last, on the moved position.
	 */
	public void update(int i) {
		if (dead && !ScriptScene.isRunScript) {
			die();
			step(i);
			return;
		}
		resetState(i);
		tickTimers(i);
		tickCooldowns(i);
		applyMovement(i);
		Util.applyMovementLimits(this, i);
		if (!ScriptScene.isRunScript) {
			Util.keepInBounds(this, i);
		}
		step(i);
		switch (getType(i)) {
			case 0:
				handleStates(i);
				break;
			case 1:
				updateAttack(i);
				// During a script on any map but 0, type 1 runs the command-7 path of stage B,
				// which releases and respawns slot 0.
				if (ScriptScene.isRunScript && world.mapId != 0) {
					handleKeyStageB(7);
				}
				break;
		}
		if (world.regionCleared) {
			byte state = world.gameState;
			if (state != 4 && (getDirX(0) != 0 || getDirY(0) != 0)) {
				short[] step = Camera.resolveStep(getX(0), getY(0));
				// A first entry of -1 means no door here, and a door whose third entry equals the
				// current doorId is ignored.
				if (step[0] != -1 && step[2] != world.doorId) {
					// Map 3 without revive item 3 opens overlay 4 and pushes the player back 32 px
					// against each axis of motion, then stops them.
					if (world.reviveItems[3] == 0 && step[0] == 3) {
						world.openOverlay(0, 4);
						if (getDirX(0) < 0) {
							setPosition(0, getX(0) + 32, getY(0));
						} else if (getDirX(0) > 0) {
							setPosition(0, getX(0) - 32, getY(0));
						}
						if (getDirY(0) < 0) {
							setPosition(0, getX(0), getY(0) + 32);
						} else if (getDirY(0) > 0) {
							setPosition(0, getX(0), getY(0) - 32);
						}
						lastDirection = 0;
						setMove(0, 0);
						setAnimation(0, 0, 0);
						return;
					}
					world.mapId = (byte) step[0];
					world.doorId = (byte) step[1];
					setAnimation(0, 0, 0);
					world.fadeOutTo(3);
					Object o = null;
				}
			}
		}
	}

	/**
	 * Called when an action animation finishes; each type has its own chain rules.
	 */
	public void onActionEnd(int i) {
		switch (getType(i)) {
			case 0:
				onActionEndA(i);
				break;
			case 1:
				onActionEndB(i);
				break;
		}
	}

	/**
	 * Same cancel set as the frozen and silence ticks, but it always forces animation 0 on slot 0.
	 */
	public void clearAction() {
		idle = true;
		charging = false;
		hasShot = false;
		slotIndex = 0;
		spinCounter = 0;
		burstActive = false;
		chainCounter = 0;
		lastDirection = 0;
		moveX = 0;
		moveY = 0;
		setAnimation(0, 0, 0);
	}

	/**
	 * These four setters ignore effects while type 0 plays animation 7, 6 or 17. They start a
	 * timer only when none is running, so a new effect never extends or replaces an active one.
	 */
	public void setReverseTime(int frames) {
		if ((getType(0) == 0 && getAnimation(0) == 7) || (getType(0) == 0 && getAnimation(0) == 6)
				|| (getType(0) == 0 && getAnimation(0) == 17)) {
			return;
		}
		if (reverseTime <= 0) {
			reverseTime = (short) frames;
		}
	}

	public void setSilenceTime(int frames) {
		if ((getType(0) == 0 && getAnimation(0) == 7) || (getType(0) == 0 && getAnimation(0) == 6)
				|| (getType(0) == 0 && getAnimation(0) == 17)) {
			return;
		}
		if (silenceTime <= 0) {
			silenceTime = (short) frames;
		}
	}

	public void setSlowTime(int frames) {
		if ((getType(0) == 0 && getAnimation(0) == 7) || (getType(0) == 0 && getAnimation(0) == 6)
				|| (getType(0) == 0 && getAnimation(0) == 17)) {
			return;
		}
		if (slowTime <= 0) {
			slowTime = (short) frames;
		}
	}

	/**
	 * The damage amount stays fixed for the whole run of the timer.
	 */
	public void setDamageOverTime(int frames, int damage) {
		if ((getType(0) == 0 && getAnimation(0) == 7) || (getType(0) == 0 && getAnimation(0) == 6)
				|| (getType(0) == 0 && getAnimation(0) == 17)) {
			return;
		}
		if (damageTime <= 0) {
			damageTime = (short) frames;
			damageAmount = (short) damage;
		}
	}

	/**
	 * Dead players take no hits; type 0 loses hp and type 1 loses power instead.
	 */
	public void hit(int damage, boolean z) {
		if (dead) {
			return;
		}
		switch (getType(0)) {
			case 0:
				hitNormal(damage, z);
				break;
			case 1:
				hitSpecial(damage);
				break;
		}
	}

	/**
	 * Ignored during animations 4–7 and 17. Being hit also gains 5 power. nextInt() % 5 ranges
	 * from -4 to 4, so 10 damage lands as 6–14, and 0 damage still plays the reaction and counts
	 * the hit.
	 */
	private void hitNormal(int damage, boolean z) {
		if (getAnimation(0) == 6 || getAnimation(0) == 5 || getAnimation(0) == 4 || getAnimation(0) == 7
				|| getAnimation(0) == 17) {
			return;
		}
		if (z) {
			setAnimation(0, 4, 0);
		} else {
			setAnimation(0, 3, 0);
		}
		addPower(5);
		if (damage != 0) {
			takeDamage(damage + GameScreen.random.nextInt() % 5);
		}
		world.hitsTaken++;
	}

	/**
	 * Type 1 cannot be hit during skill animations 9–12. The randomized damage drains the power
	 * meter, which can drop levels or, when empty at level 0, send command 7 through addPower.
	 */
	private void hitSpecial(int damage) {
		if (getAnimation(0) == 9 || getAnimation(0) == 10 || getAnimation(0) == 11 || getAnimation(0) == 12) {
			return;
		}
		setAnimation(0, 3, 0);
		if (damage == 0) {
			return;
		}
		int amount = damage + GameScreen.random.nextInt() % 5;
		addPower(-amount);
		world.hitNumbers[world.nextHitNumber][0] = (short) amount;
		world.hitNumbers[world.nextHitNumber][2] =
				(short) (getX(0) + hitOffsetX(0) + hitWidth(0) / 2 - Camera.getX());
		world.hitNumbers[world.nextHitNumber][3] =
				(short) (getY(0) + hitOffsetY(0) + hitHeight(0) / 2 - Camera.getY());
		// Ring index over hitNumbers: with 8 entries, 7 advances to 8, which exceeds 7 and wraps
		// to 0.
		world.nextHitNumber =
				++world.nextHitNumber > (byte) (world.hitNumbers.length - 1) ? 0 : world.nextHitNumber;
		world.hitsTaken++;
	}

	/**
	 * Records the number at the hitbox centre in screen space, clamps hp at 0 and calls die when
	 * it is reached.
	 */
	private void takeDamage(int damage) {
		hp -= damage;
		world.hitNumbers[world.nextHitNumber][0] = (short) damage;
		world.hitNumbers[world.nextHitNumber][2] =
				(short) (getX(0) + hitOffsetX(0) + hitWidth(0) / 2 - Camera.getX());
		world.hitNumbers[world.nextHitNumber][3] =
				(short) (getY(0) + hitOffsetY(0) + hitHeight(0) / 2 - Camera.getY());
		world.nextHitNumber =
				++world.nextHitNumber > (byte) (world.hitNumbers.length - 1) ? 0 : world.nextHitNumber;
		if (hp <= 0) {
			hp = 0;
			die();
		}
	}

	/**
	 * Type 1 is first respawned in slot 0 at the same spot and facing. Since dead stays set,
	 * update calls this every frame, and the end of animation 19 moves gameState 0 to 6.
	 */
	private void die() {
		if (getType(0) == 1) {
			release(0, true);
			spawn(0, getX(0), getY(0), 0, 0, 0, isFlipped(0), "",
					0, 0, 0, -1);
			world.startShake(1);
			world.startFlash((byte) 0, 0);
			lastDirection = 0;
		}
		if (getAnimation(0) != 19) {
			setAnimation(0, 19, 0);
		}
		silenceTime = 0;
		damageTime = 0;
		damageAmount = 0;
		slowTime = 0;
		reverseTime = 0;
		dead = true;
	}

	/**
	 * Example: level 0, maxLevel 5, power 90, adding 30 gives 120, so level becomes 1 and the
	 * recursive call adds 20. Losing 30 at level 2 with power 10 gives -20, so level becomes 1 and
	 * the refill to 100 then takes 20, ending at 80. Emptying the meter at level 0 runs command 7.
	 */
	public void addPower(int i) {
		if (freeCastTime > 0 && i <= 0) {
			return;
		}
		if (i < 0 && world.reviveItems[2] == 1) {
			return;
		}
		power += i;
		short before = power;
		if (power >= powerMax) {
			if (level < maxLevel) {
				level++;
				power = 0;
				if (before != 0) {
					addPower(before - 100);
				}
			} else {
				power = powerMax;
			}
		} else if (power <= 0) {
			if (level > 0) {
				level--;
				power = powerMax;
				if (before != 0) {
					addPower(before);
				}
			} else {
				power = 0;
				handleKeyStageB(7);
			}
		}
	}

	/**
	 * Type 1 deals (attackA + attackB) * 4, for example 80 ± 4 with both at 10, except during
	 * animation 10, which uses world.hero's skill 1 damage.
	 */
	public int rollDamage() {
		int type = getType(0);

		if (type == 0) {
			if (weaponType == 0) {
				return attackA + GameScreen.random.nextInt() % 5;
			} else if (weaponType == 1) {
				return attackB + GameScreen.random.nextInt() % 5;
			}

		} else if (type == 1) {
			if (getAnimation(0) == 10) {
				return world.hero.skillValues[1][0] + GameScreen.random.nextInt() % 5;
			}
			return (attackA + attackB) * 4 + GameScreen.random.nextInt() % 5;
		}
		return 0;
	}

	/**
	 * While charging, the chain loops 9→10→11→12→9; otherwise it returns to animation 0.
	 * advanceChainB does the same over 13–16.
	 */
	private void advanceChainA(int i) {
		if (charging) {
			if (getAnimation(i) == 12) {
				setAnimation(i, 9, 0);
			} else {
				setAnimation(i, getAnimation(i) + 1, 0);
			}
		} else {
			setAnimation(i, 0, 0);
		}
	}

	private void advanceChainB(int i) {
		if (charging) {
			if (getAnimation(i) == 16) {
				setAnimation(i, 13, 0);
			} else {
				setAnimation(i, getAnimation(i) + 1, 0);
			}
		} else {
			setAnimation(i, 0, 0);
		}
	}

	/**
	 * The end of animation 7 respawns slot 0 with 1 as the fourth spawn argument at the same
	 * position and facing, then shakes and flashes.
	 */
	private void onActionEndA(int i) {
		switch (getAnimation(i)) {
			case 7: {
				int x = getX(i);
				int y = getY(i);
				boolean flip = isFlipped(i);
				release(i, true);
				spawn(i, x, y, 1, 0, 0, flip, "", 0, 0,
						0, -1);
				setAnimation(i, 0, 0);
				world.startShake(1);
				world.startFlash((byte) 0, 0);
				break;
			}
			case 9:
			case 10:
			case 11:
			case 12:
				advanceChainA(i);
				break;
			case 13:
			case 14:
			case 15:
			case 16:
				advanceChainB(i);
				break;
			case 19: {
				if (0 == world.gameState) {
					world.gameState = 6;
				}
				break;
			}
		}
	}

	/**
	 * The guard animation 8 repeats for as long as charging holds.
	 */
	private void onActionEndB(int i) {
		switch (getAnimation(i)) {
			case 8:
				if (charging) {
					setAnimation(i, 8, 0);
				} else {
					setAnimation(i, 0, 0);
				}
				break;
		}
	}

	public void setMove(int dx, int dy) {
		moveX = (byte) dx;
		moveY = (byte) dy;
	}

	// Positive values are key presses, negative values key releases.
	public void handleKey(int command) {
		// Silence drops releases as well, so a key let go while silenced leaves lastDirection set.
		if (silenceTime != 0) {
			return;
		}
		switch (getType(0)) {
			case 0:
				handleKeyStageA(command);
				break;
			case 1:
				handleKeyStageB(command);
				break;
		}
		if (command > 0) {
			lastKey = (byte) command;
			lastKeyTime = System.currentTimeMillis();
		}
	}

	/**
	 * Type 0 commands: 1–4 move, 5 charges, 6 swaps weapon, 7 starts animation 7, 8–11 use
	 * shortcut items, 12 spends health for animation 17.
	 */
	private void handleKeyStageA(int command) {
		long currentTimeMillis = System.currentTimeMillis();
		switch (Util.abs(command)) {
			case 1:
			case 2:
			case 3:
			case 4:
				if (command > 0) {
					if (getAnimation(0) == 7 || getAnimation(0) == 8 || getAnimation(0) == 17
							|| getAnimation(0) == 4) {
						return;
					}
					// A second press of left (3) or right (4) within 400 ms of the first starts
					// animation 6 facing that way; lastKey is only updated after this handler
					// returns.
					if (lastKey == 3 && lastKey == command && currentTimeMillis - lastKeyTime < 400
							&& getAnimation(0) != 6) {
						setAnimation(0, 6, 0);
						setFacing(0, true);
						lastDirection = (byte) Util.abs(command);
						return;
					}
					if (lastKey == 4 && lastKey == command && currentTimeMillis - lastKeyTime < 400
							&& getAnimation(0) != 6) {
						setAnimation(0, 6, 0);
						setFacing(0, false);
						lastDirection = (byte) Util.abs(command);
						return;
					}
					// Walking can start only from animation 0, 1 or the charge chains 9–16.
					if (getAnimation(0) != 0 && getAnimation(0) != 1
							&& (getAnimation(0) < 9 || getAnimation(0) > 16)) {
						return;
					}
					switch (Util.abs(command)) {
						case 1:
							setMove(0, -moveSpeed);
							break;
						case 2:
							setMove(0, moveSpeed);
							break;
						case 3:
							setFacing(0, true);
							setMove(-moveSpeed, 0);
							break;
						case 4:
							setFacing(0, false);
							setMove(moveSpeed, 0);
							break;
					}
					lastDirection = (byte) Util.abs(command);
					setAnimation(0, 1, 0);
				} else if (command < 0) {
					if (getAnimation(0) == 1 && lastDirection == Util.abs(command)) {
						setAnimation(0, 0, 0);
						lastDirection = 0;
					} else if (lastDirection == Util.abs(command)) {
						lastDirection = 0;
					}
				}
				break;
			case 5:
				if (command > 0) {
					startCharge();
					lastDirection = 0;
				} else if (command < 0) {
					idle = true;
				}
				break;
			case 6:
				if (command > 0) {
					weaponType = (weaponType == 0) ? (byte) 1 : (byte) 0;
					lastDirection = 0;
				}
				break;
			case 7:
				if (command > 0 && !spinDone) {
					setAnimation(0, 7, 0);
					world.startShake(1);
					world.startFlash((byte) 0, 0);
					lastDirection = 0;
				}
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				if (command > 0) {
					// Commands 8–11 map to shortcuts 0–3, and -1 marks an empty shortcut. The item
					// takes effect later, in handleStates, during animation 18.
					if (world.shortcuts[command - 8] == -1) {
						return;
					}
					if (getAnimation(0) == 18) {
						return;
					}
					if (getAnimation(0) == 0 || getAnimation(0) == 1) {
						setAnimation(0, 18, 0);
						itemKind = world.shortcuts[command - 8];
					}
				}
				break;
			case 12:
				if (command > 0) {
					// Example: with maxHp 100 the cost is 10, so at hp 10 the move is refused and
					// tip kind 4 appears instead.
					int cost = maxHp / 10;
					if (getAnimation(0) == 17 || getAnimation(0) == 7 || getAnimation(0) == 8 || hp <= cost) {
						if (hp <= cost && !world.tipVisible) {
							world.tipScroll = GameScreen.screenWidth / 2;
							world.tipVisible = true;
							world.tipKind = 4;
						}
						return;
					}
					hp -= cost;
					setAnimation(0, 17, 0);
					world.startShake(1);
					effectActive = true;
					world.startFlash((byte) 1, 30);
					lastDirection = 0;
				}
				break;
		}
	}

	/**
	 * Type 1 commands: movement is allowed from animations 0, 1, 8 and 10. Animation 10 keeps its
	 * own animation while moving and stops moving when the held direction is released. Command 7
	 * reverts slot 0, and commands 8–11 cast skills 0–3.
	 */
	private void handleKeyStageB(int command) {
		switch (Util.abs(command)) {
			case 1:
			case 2:
			case 3:
			case 4:
				if (command > 0) {
					if (getAnimation(0) != 0 && getAnimation(0) != 10 && getAnimation(0) != 1
							&& getAnimation(0) != 8) {
						return;
					}
					switch (Util.abs(command)) {
						case 1:
							setMove(0, -moveSpeed);
							break;
						case 2:
							setMove(0, moveSpeed);
							break;
						case 3:
							setFacing(0, true);
							setMove(-moveSpeed, 0);
							break;
						case 4:
							setFacing(0, false);
							setMove(moveSpeed, 0);
							break;
					}
					lastDirection = (byte) Util.abs(command);
					if (getAnimation(0) != 10) {
						setAnimation(0, 1, 0);
					}
				} else if (command < 0) {
					if (getAnimation(0) == 1 && lastDirection == Util.abs(command)) {
						setAnimation(0, 0, 0);
						lastDirection = 0;
					} else if (getAnimation(0) == 10 && lastDirection == Util.abs(command)) {
						setMove(0, 0);
						lastDirection = 0;
					}
				}
				break;
			case 5:
				if (command > 0) {
					startGuard();
					lastDirection = 0;
				} else if (command < 0) {
					idle = true;
				}
				break;
			case 7:
				if (command > 0 && !spinDone) {
					release(0, true);
					spawn(0, getX(0), getY(0), 0, 0, 0, isFlipped(0),
							"", 0, 0, 0, -1);
					world.startShake(1);
					world.startFlash((byte) 0, 0);
					lastDirection = 0;
				}
				break;
			case 8:
				// An active free-cast time lets the skill fire regardless of state and cost.
				if (command > 0 && (getAnimation(0) != 9 && (getAnimation(0) == 0 || getAnimation(0) == 1)
						&& getProgress() >= skillCost(0) || freeCastTime != 0)) {
					// During freeCastTime this negative addPower does nothing, so the cast costs
					// no power.
					addPower(-world.skillTable[0][6]);
					setAnimation(0, 9, 0);
					world.heroAttacks.spawn(getX(0), getY(0), 1, 0, 0,
							isFlipped(0), "", 9, 0, 15, -1);
					effectActive = true;
					slotIndex = 0;
					lastDirection = 0;
					world.startFlash((byte) 1, 10);
				}
				break;
			case 9:
				if (command > 0 && (getAnimation(0) != 10 && (getAnimation(0) == 0 || getAnimation(0) == 1)
						&& getProgress() >= skillCost(1) || freeCastTime != 0)) {
					addPower(-world.skillTable[1][6]);
					setAnimation(0, 10, 0);
					world.heroAttacks.spawn(getX(0), getY(0), 1, 0, 0,
							isFlipped(0), "", 10, 0, 15, -1);
					spinCounter = 0;
					effectActive = true;
					lastDirection = 0;
					world.startFlash((byte) 1, 10);
				}
				break;
			case 10:
				if (command > 0 && (getAnimation(0) != 11 && (getAnimation(0) == 0 || getAnimation(0) == 1)
						&& getProgress() >= skillCost(2) || freeCastTime != 0)) {
					addPower(-world.skillTable[2][6]);
					setAnimation(0, 11, 0);
					world.heroAttacks.spawn(getX(0), getY(0), 1, 0, 0,
							isFlipped(0), "", 11, 0, 15, -1);
					effectActive = true;
					lastDirection = 0;
					world.startFlash((byte) 1, 10);
				}
				break;
			case 11:
				if (command > 0 && (getAnimation(0) != 12 && (getAnimation(0) == 0 || getAnimation(0) == 1)
						&& getProgress() >= skillCost(3) || freeCastTime != 0)) {
					addPower(-world.skillTable[3][6]);
					setAnimation(0, 12, 0);
					world.heroAttacks.spawn(getX(0), getY(0), 1, 0, 0,
							isFlipped(0), "", 12, 0, 15, -1);
					effectActive = true;
					lastDirection = 0;
					world.startFlash((byte) 1, 10);
				}
				break;
		}
	}

	/**
	 * Weapon 0 starts the chain at 9 and weapon 1 at 13; only animations 0 or 1 can start it, and
	 * movement stops.
	 */
	private void startCharge() {
		int i = (weaponType == 0) ? 0 : 4;
		if (!charging && (getAnimation(0) == 0 || getAnimation(0) == 1)) {
			charging = true;
			idle = false;
			setAnimation(0, 9 + i, 0);
			setMove(0, 0);
		}
	}

	private void startGuard() {
		if (!charging && (getAnimation(0) == 0 || getAnimation(0) == 1)) {
			charging = true;
			idle = false;
			setAnimation(0, 8, 0);
			setMove(0, 0);
		}
	}

	/**
	 * Only left and right restart motion; a held up or down key sets the walk animation without
	 * movement.
	 */
	private void resumeWalk(int i) {
		switch (lastDirection) {
			case 3:
				setFacing(0, true);
				setMove(-moveSpeed, 0);
				break;
			case 4:
				setFacing(0, false);
				setMove(moveSpeed, 0);
				break;
		}
		setAnimation(i, 1, 0);
	}

	/**
	 * Picks a side at random, 50 px from the enemy, or 10 px on the other side if 50 px would
	 * leave the screen. For example, an enemy at x 120 with the camera at 100 puts the player at
	 * 130. A blocked result restores the previous position.
	 */
	public void warpBeside(int i, int enemy) {
		byte index = (byte) enemy;
		int x = getX(i);
		int y = getY(i);
		if (world.mobs.isRemoved(index) || !world.mobs.isInView(index)) {
			return;
		}
		if (Util.abs(GameScreen.random.nextInt() % 100) < 50) {
			setFacing(i, false);
			if (world.mobs.getX(index) - 50 < Camera.getX()) {
				setPosition(i, world.mobs.getX(index) + 10, world.mobs.getY(index));
			} else {
				setPosition(i, world.mobs.getX(index) - 50, world.mobs.getY(index));
			}
		} else {
			setFacing(i, true);
			if (world.mobs.getX(index) + 50 > Camera.getX() + GameScreen.screenWidth) {
				setPosition(i, world.mobs.getX(index) - 10, world.mobs.getY(index));
			} else {
				setPosition(i, world.mobs.getX(index) + 50, world.mobs.getY(index));
			}
		}
		if (Util.isBlockedLeft(this, i) || Util.isBlockedRight(this, i) || Util.isBlockedAbove(this, i)
				|| Util.isBlockedBelow(this, i) || Util.isBlockedTile(getX(0), getY(0))) {
			setPosition(i, x, y);
		}
	}

	/**
	 * The count drops before the effect. Kinds 0–7 spawn projectiles 35 px ahead of the facing,
	 * 8–13 heal, 14 adds one full meter and 15 starts the free-cast window.
	 */
	private void useItem(int i) {
		int offset = isFlipped(i) ? -35 : 35;
		itemCounts[itemKind]--;
		switch (itemKind) {
			case 0:
				world.projectiles.spawn(getX(i) + offset, getY(i), 100, 0, 0,
						isFlipped(i), "", mastery, 0, 1, -1);
				break;
			case 1:
				world.projectiles.spawn(getX(i) + offset, getY(i), 101, 0, 0,
						isFlipped(i), "", mastery, 0, 1, -1);
				break;
			case 2:
				world.projectiles.spawn(getX(i) + offset, getY(i), 102, 0, 0,
						isFlipped(i), "", mastery, 0, 1, -1);
				break;
			case 3:
				world.projectiles.spawn(getX(i) + offset, getY(i), 100, 1, 0,
						isFlipped(i), "", mastery, 0, 3, -1);
				break;
			case 4:
				world.projectiles.spawn(getX(i) + offset, getY(i), 103, 0, 0,
						isFlipped(i), "", mastery, 0, 1, -1);
				break;
			case 5:
				world.projectiles.spawn(getX(i) + offset, getY(i), 104, 0, 0,
						isFlipped(i), "", mastery, 0, 0, -1);
				break;
			case 6:
				world.projectiles.spawn(getX(i) + offset, getY(i), 105, 0, 0,
						isFlipped(i), "", mastery, 0, 2, -1);
				break;
			case 7:
				world.projectiles.spawn(getX(i) + offset, getY(i), 106, 0, 0,
						isFlipped(i), "", mastery, 0, 1, -1);
				break;
			case 8:
				hp += 30;
				break;
			case 9:
				hp += 60;
				break;
			case 10:
				hp += 100;
				break;
			case 11:
				hp += 200;
				break;
			case 12:
				hp += 400;
				break;
			case 13:
				hp += 1000;
				break;
			case 14:
				addPower(100);
				break;
			case 15:
				freeCastTime = 150;
				break;
		}
		// Every healing or buff kind clamps hp and spawns effect 114 at the centre of the hitbox.
		if (itemKind >= 8) {
			if (hp > maxHp) {
				hp = maxHp;
			}
			world.projectiles.spawn(getX(0) + hitOffsetX(0) + hitWidth(0) / 2,
					getY(0) + hitOffsetY(0) + hitHeight(0) / 2, 114, 0, 0,
					false, "", 0, 0, 0, -1);
		}
	}

	/**
	 * Charging is cleared when the charge key was released more than 300 ms after the last press,
	 * when the animation is outside 9–16, or when the last key was not 5. Movement stops unless
	 * walking.
	 */
	private void handleStates(int i) {
		if ((charging && idle && System.currentTimeMillis() - lastKeyTime > 300)
				|| (getAnimation(i) < 9 || getAnimation(i) > 16 || lastKey != 5)) {
			idle = true;
			charging = false;
		}
		if (getAnimation(i) != 1) {
			setMove(0, 0);
		}
		if (getAnimation(i) == 7) {
			// Each frame of animation 7 with an active attack box spawns projectile 119.
			if (attackWidth(i) != 0 && attackHeight(i) != 0) {
				world.projectiles.spawn(getX(0), getY(0), 119, 0, 0, false, "",
						0, 0, 0, -1);
			}
			world.startShake(1);
			world.startFlash((byte) 0, 0);
		} else if (lastDirection != 0 && getAnimation(i) != 1 && getAnimation(i) == 0) {
			resumeWalk(i);
		} else if (getAnimation(i) == 18 && attackWidth(i) != 0 && attackHeight(i) != 0) {
			useItem(i);
		}
		if (critChance != calcCritChance()) {
			critChance = calcCritChance();
		}
	}

	/**
	 * Each frame with an active attack box records one spawned id and advances slotIndex.
	 */
	private void fireShot(int i) {
		if (attackWidth(i) != 0 && attackHeight(i) != 0) {
			hasShot = true;
			slotIds[slotIndex] = (short) world.heroAttacks.spawn(getX(i), getY(i), 1, 0,
					0, isFlipped(i), "", 0, 0, 14, -1);
			slotIndex++;
		}
	}

	private void tickSpin(int i) {
		spinCounter++;
		if (spinCounter > spinLimit) {
			spinCounter = 0;
			setAnimation(i, 0, 0);
		}
	}

	/**
	 * Eight projectiles are scattered within ±79 px horizontally and ±39 px vertically.
	 * burstActive then clears after three more calls.
	 */
	private void burst(int i) {
		if (attackWidth(i) != 0 && attackHeight(i) != 0) {
			for (int j = 0; j < 8; j++) {
				world.projectiles.spawn(getX(0) + GameScreen.random.nextInt() % 80,
						getY(0) + GameScreen.random.nextInt() % 40, 1, 0, 0,
						isFlipped(0), "", 11, 0, 16, -1);
			}
			world.startShake(1);
			burstActive = true;
		}
		if (burstActive) {
			burstCounter++;
			if (burstCounter > 2) {
				burstCounter = 0;
				burstActive = false;
			}
		}
	}

	/**
	 * On even counts, it spawns at a random point near 100 px above the player, with steps from
	 * Util.computeStep toward that point.
	 */
	private void throwBall(int i) {
		if (chainCounter % 2 == 0) {
			int px = getX(i) + GameScreen.random.nextInt() % 80;
			int py = getY(i) - 100 + GameScreen.random.nextInt() % 80;
			int[] steps =
					Util.computeStep(px, py, getX(i), getY(i) - 100, (byte) 4);
			world.projectiles.spawn(px, py, 1, 0, 0, isFlipped(i), "",
					(byte) steps[0], (byte) steps[1], 13, -1);
		}
		chainCounter++;
		if (chainCounter > chainLimit) {
			chainCounter = 0;
			setAnimation(i, 0, 0);
		}
		world.startShake(1);
	}

	private void resumeWalkIfHeld(int i) {
		if (lastDirection != 0 && getAnimation(i) != 1 && getAnimation(i) == 0) {
			switch (lastDirection) {
				case 3:
					setFacing(0, true);
					setMove(-moveSpeed, 0);
					break;
				case 4:
					setFacing(0, false);
					setMove(moveSpeed, 0);
					break;
			}
			setAnimation(i, 1, 0);
		}
	}

	/**
	 * Per-frame type 1 logic: the charge rule matches type 0 but for guard animation 8, and
	 * animation 10 keeps moving. Even ticks drain 1 power, about 30 per 60 frames, until
	 * addPower's empty path runs command 7.
	 */
	private void updateAttack(int i) {
		if ((charging && idle && System.currentTimeMillis() - lastKeyTime > 300)
				|| (getAnimation(i) != 8 || lastKey != 5)) {
			idle = true;
			charging = false;
		}
		if (getAnimation(i) != 1 && getAnimation(i) != 10) {
			setMove(0, 0);
		}
		if (getAnimation(i) == 9) {
			fireShot(i);
		} else if (getAnimation(i) == 10) {
			tickSpin(i);
		} else if (getAnimation(i) == 11) {
			burst(i);
		} else if (getAnimation(i) == 12) {
			throwBall(i);
		}
		resumeWalkIfHeld(i);
		if (world.tick % 2 == 0) {
			addPower(-1);
		}
		if (critChance != 100) {
			critChance = 100;
		}
	}

	// Maps key codes and game actions to input commands.
	public void onKeyPressed(int keyCode) {
		if (dead) {
			return;
		}
		if (keyCode == Util.key2 || keyCode == Util.actionUp) {
			handleKey(1);
		} else if (keyCode == Util.key8 || keyCode == Util.actionDown) {
			handleKey(2);
		} else if (keyCode == Util.key4 || keyCode == Util.actionLeft) {
			handleKey(3);
		} else if (keyCode == Util.key6 || keyCode == Util.actionRight) {
			handleKey(4);
		} else if (keyCode == Util.key5 || keyCode == Util.actionFire) {
			handleKey(5);
		} else if (keyCode == Util.key0) {
			handleKey(7);
		} else if (keyCode == Util.key1) {
			handleKey(12);
		} else if (keyCode == Util.key3) {
			handleKey(6);
		} else if (keyCode == Util.key7) {
			handleKey(8);
		} else if (keyCode == Util.key9) {
			handleKey(9);
		} else if (keyCode == Util.keyStar) {
			handleKey(10);
		} else if (keyCode == Util.keyHash) {
			handleKey(11);
		}
	}

	public void onKeyReleased(int keyCode) {
		if (dead) {
			return;
		}
		if (keyCode == Util.key2 || keyCode == Util.actionUp) {
			handleKey(-1);
		} else if (keyCode == Util.key8 || keyCode == Util.actionDown) {
			handleKey(-2);
		} else if (keyCode == Util.key4 || keyCode == Util.actionLeft) {
			handleKey(-3);
		} else if (keyCode == Util.key6 || keyCode == Util.actionRight) {
			handleKey(-4);
		} else if (keyCode == Util.key5 || keyCode == Util.actionFire) {
			handleKey(-5);
		}
	}

	/**
	 * Each call draws one frame and then advances. Filled white arcs come from the effectFrame
	 * row, offset from (cx-89, cy-130), with the third value used as a radius doubled into the
	 * width. A ring 40 px above the player grows by 10 px per frame, and the effect clears after
	 * seven frames.
	 */
	public void paintEffect(Graphics graphics) {
		if (effectActive) {
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			graphics.setColor(16777215);
			short cx = Camera.toScreenX(getX(0));
			short cy = Camera.toScreenY(getY(0));
			for (int i = 0; i < effectArcs[effectFrame].length / 5; i++) {
				graphics.fillArc(cx - 89 + effectArcs[effectFrame][i * 5],
						cy - 130 + effectArcs[effectFrame][i * 5 + 1],
						effectArcs[effectFrame][i * 5 + 2] * 2,
						effectArcs[effectFrame][i * 5 + 2] * 2, effectArcs[effectFrame][i * 5 + 3],
						effectArcs[effectFrame][i * 5 + 4]);
			}
			graphics.setColor(11589864);
			graphics.drawArc(cx - (effectFrame * 10 / 2), cy - 40 - (effectFrame * 10 / 2),
					effectFrame * 10, effectFrame * 10, 0, 360);
			effectFrame++;
			if (effectFrame == 7) {
				effectActive = false;
				effectFrame = 0;
			}
		}
	}
}
