/*
 * Runs the behaviour of one pool of game actors. Each slot owns a row of 25 ints in states, filled
 * by initEntity from game.enemyTemplates, and update and onActionEnd route each slot, by the
 * pool's getKind(), to the monster, skill-object, interaction, scene-event or marker handlers. A
 * monster's frame goes through stepDuringScript, then updateStatus, then a type-specific state
 * machine keyed on states[i][2]. That machine ends with updateCombat (damage from the hero),
 * attackHero (contact damage to the hero), applyMoveSpeed, stopWalkingIfBlocked and
 * Util.applyMovementLimits, followed by step. Objects in other pools find their owning monster
 * through game.mobs.states[tag], and several large monster types mark blocked tiles in the Camera
 * tile map while shown and clear them when they leave or break. allocateStats must run before
 * initAll, initEntity or any update, because every routine indexes states by slot.
 */
import game.engine.Actor;
import game.engine.Camera;

/**
 * Every method takes the slot index of one actor in the pool inherited from Actor. The columns of
 * states used across the file are: [0]/[1] current and maximum hit points, [2] behaviour state,
 * [3]-[5] wander direction and walk/idle counters, [6]/[7] wait limit and counter, [8]/[9] stored
 * speed, [10] speed step, [11]/[12] half range, [13]/[14] repeat limit and count, [15]/[16] stun
 * and slow counters, [17]/[18] a timer and its value, [19]-[21] damage values, [22] script flag,
 * [23] gold reward and [24] activation status.
 */
public class MonsterAi extends Actor
{
  /**
   * Shared game state. The routines read the hero, enemy templates, item tables and the other
   * actor pools from it, and write gold, kill count, focus, tip, combo and hit-number fields back
   * into it.
   */
  private GameScreen game;

  // Per-slot stats, 25 entries for each slot.
  public int[][] states;

  /**
   * Numeric names for type and animation values. Within this file the type switch in initEntity
   * uses the KIND_ names from 10 to 20 and KIND_113 as case labels, and updateCounterAttack passes
   * ANIM_CHARGE_A; the other routines compare plain numbers. Several names in the different groups
   * share one value, for example KIND_10 and ANIM_HURT are both 10.
   */
  public static final byte KIND_0 = 0;
  public static final byte ANIM_STAND = 1;
  public static final byte KIND_2 = 2;
  public static final byte KIND_3 = 3;
  public static final byte KIND_4 = 4;
  public static final byte ANIM_WALK_B = 5;
  public static final byte KIND_6 = 6;
  public static final byte ANIM_ATTACK_A = 7;
  public static final byte ANIM_ATTACK_B = 8;
  public static final byte ANIM_ATTACK_C = 9;
  public static final byte ANIM_HURT = 10;
  public static final byte KIND_11 = 11;
  public static final byte KIND_12 = 12;
  public static final byte ANIM_CHARGE_A = 13;
  public static final byte KIND_14 = 14;
  public static final byte ANIM_CHARGE_B = 15;
  public static final byte KIND_16 = 16;
  public static final byte KIND_17 = 17;
  public static final byte KIND_18 = 18;
  public static final byte ANIM_JUMP_A = 19;
  public static final byte ANIM_JUMP_B = 20;
  public static final byte KIND_21 = 21;
  public static final byte KIND_22 = 22;
  public static final byte KIND_23 = 23;
  public static final byte KIND_24 = 24;

  /**
   * A second run of names for 10 to 20; KIND_10, KIND_13, KIND_15, KIND_19 and KIND_20 from this
   * group are the labels initEntity switches on.
   */
  public static final byte KIND_10 = 10;
  public static final byte FRAME_ATTACK_B = 11;
  public static final byte FRAME_CHARGE = 12;
  public static final byte KIND_13 = 13;
  public static final byte ANIM_FALL_A = 14;
  public static final byte KIND_15 = 15;
  public static final byte KIND_16_ALT = 16;
  public static final byte KIND_17_ALT = 17;
  public static final byte FRAME_SHOOT = 18;
  public static final byte KIND_19 = 19;
  public static final byte KIND_20 = 20;

  /**
   * Values of 30 and above 100 match the numeric type cases used by the handlers below, such as 30
   * in handleMarker and 107 to 109 in initEntity, though those handlers write the numbers
   * directly.
   */
  public static final byte KIND_30 = 30;
  public static final byte KIND_100 = 100;
  public static final byte KIND_101 = 101;
  public static final byte ANIM_DEATH_A = 102;
  public static final byte KIND_103 = 103;
  public static final byte KIND_104 = 104;
  public static final byte ANIM_DEATH_B = 105;
  public static final byte ANIM_DEATH_C = 106;
  public static final byte ANIM_DEATH_D = 107;
  public static final byte FRAME_DEATH = 108;
  public static final byte KIND_109 = 109;
  public static final byte KIND_110 = 110;

  public static final byte KIND_113 = 113;
  public static final byte KIND_114 = 114;
  public static final byte ANIM_SPECIAL_B = 115;
  public static final byte KIND_116 = 116;
  public static final byte ANIM_SPECIAL_C = 117;
  public static final byte KIND_119 = 119;

  /**
   * Target slot that spawnEffect passes to spawn. Nothing in this file changes it from 0, so each
   * effect spawn is aimed at that one slot.
   */
  private int effectSlot = 0;
  /**
   * Slots of the three monsters the type 16 summon attack last created, or -1. Before taking the
   * summon route again, updateSpreadAttack and updateKind16Mode1 reset any entry whose slot
   * isRemoved. They summon only when all three read -1; otherwise they fall back to the first
   * route.
   */
  private byte minionLeft = -1;
  private byte minionRight = -1;
  private byte minionCenter = -1;
  /**
   * Start position saved when the hop attack of updateKind16Mode1 begins. Each hop is offset from
   * it, and the monster returns to it when the attack ends. It is one pair for the whole pool, not
   * a column of states.
   */
  private int hopOriginX = 0;
  private int hopOriginY = 0;
  /**
   * Percent chance that an in-range monster commits to an attack once its wait runs out. The roll
   * is Util.abs(nextInt() % 100), 0 to 99, so 80 passes for rolls 0 to 79. A failed roll reloads
   * states[i][7] from states[i][6], and the monster keeps moving.
   */
  private byte attackChance = 80;

  /**
   * The flag goes straight to Actor; states stays null until allocateStats is called.
   */
  public MonsterAi(boolean active, GameScreen game)
  {
    super(active);
    this.game = game;
  }

  /**
   * Creates one zeroed 25-int row per slot, sized from count(). Call it after the pool has its
   * slot count and before initAll or any update, because they all index states by slot.
   */
  public void allocateStats()
  {
    states = new int[count()][25];
  }

  /**
   * Drops every row and then the table itself.
   */
  public void releaseStats()
  {
    // Covers a table that was never allocated or was already released; the method then does
    // nothing.
    if (states == null) {
      return;
    }
    for (int i = 0; i < states.length; i++) {
      if (states[i] != null) {
        states[i] = null;
      }
    }
    states = null;
  }

  /**
   * Prepares every live slot at level start. It forgets the summoned-minion slots, zeroes all 25
   * columns of each row, and then initializes each slot not marked removed, except tag-100 slots,
   * which are released instead.
   */
  public void initAll()
  {
    minionLeft = -1;
    minionRight = -1;
    minionCenter = -1;

    // Zeroing first means columns that initEntity does not set, such as [3]-[5], [7]-[9] and
    // [14]-[18], start from 0 for every slot.
    for (int i = 0; i < states.length; i++) {
      for (int j = 0; j < states[i].length; j++) {
        states[i][j] = 0;
      }
    }

    // Runs over count() slots, the same number allocateStats used for the row count.
    for (int i = 0; i < count(); i++) {
      if (!isRemoved(i)) {
        // Tag 100 is the only value that makes initAll discard a slot instead of giving it stats.
        if (getTag(i) == 100) {
          release(i, true);
        }
        else {
          initEntity(i);
        }
      }
    }
  }

  /**
   * Fills a slot's stats from its type, subtype, tag and level. It applies the shared resets, then
   * a switch that picks a template row and the half range [11]/[12], then applyTemplate scaled by
   * level + 1 and a tag multiplier. Example: type 11 at level 2 with tag 1 picks row 6 and range
   * 65 by 10, and scales row 6 by 3 × 2 = 6. It is also called on minions right after they spawn
   * and on a tag-2 monster that transform re-spawns.
   */
  public void initEntity(int mobIdx)
  {
    // [24] = 1 holds the monster inactive in updateStatus until the scroll window reaches its x.
    // [22] = 0 lets stepDuringScript move it during scripts. [2] = 0 restarts its state machine at
    // the choosing state.
    states[mobIdx][24] = 1;
    states[mobIdx][22] = 0;
    states[mobIdx][2] = 0;

    int templateType = 0;

    // A type not listed here, or a type 10 subtype outside the three pairs, keeps templateType 0
    // and whatever [11]/[12] held, which is 0 after initAll.
    switch (getType(mobIdx)) {

      // Subtype pairs 0/25, 8/33 and 16/41 share a template row and range. The horizontal range
      // widens from 65 to 90 to 150 across the three pairs, while the vertical half range stays
      // 10.
      case KIND_10:
        switch (getSubtype(mobIdx)) {
          case 0: case 25:
            templateType = 0;
            states[mobIdx][11] = 65;
            states[mobIdx][12] = 10;
            break;
          case 8: case 33:
            templateType = 2;
            states[mobIdx][11] = 90;
            states[mobIdx][12] = 10;
            break;
          case 16: case 41:
            templateType = 1;
            states[mobIdx][11] = 150;
            states[mobIdx][12] = 10;
            break;
        }
        break;
      case KIND_11:
        templateType = 6;
        states[mobIdx][11] = 65;
        states[mobIdx][12] = 10;
        break;
      case KIND_12:
        templateType = 5;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        break;
      case KIND_13:
        templateType = 7;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        break;
      case KIND_14:
        templateType = 4;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        break;
      case KIND_15:
        templateType = 3;
        states[mobIdx][11] = 100;
        states[mobIdx][12] = 100;
        break;

      // Types 16 to 20 each register the slot as the game's focused enemy with its type, use
      // template row 11, and set [22] = 1 so that stepDuringScript freezes them while a script
      // runs. When several are present, the last one initialized holds the focus.
      case KIND_16:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 16;
        templateType = 11;
        states[mobIdx][11] = 300;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case KIND_17:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 17;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case KIND_18:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 18;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case KIND_19:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 19;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case KIND_20:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 20;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      // Type 113 starts active. [24] = 0 lets updateStatus release it at once, because for types
      // outside 10 to 20 only the value 1 holds a monster back.
      case KIND_113:
        templateType = 12;
        states[mobIdx][11] = 300;
        states[mobIdx][12] = 20;
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        break;

      // Types 107 to 109 take only hit points, from template rows 8 to 10, copied without level
      // scaling. They return before applyTemplate, so their damage, speed and range columns stay
      // as they were; [24] = 0 lets them act at once.
      case 107: {
        int templateId = 8;
        states[mobIdx][0] = game.enemyTemplates[templateId][0];
        states[mobIdx][1] = states[mobIdx][0];
        setFacing(mobIdx, false);
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        return;
      }
      case 108: {
        int templateId = 9;
        states[mobIdx][0] = game.enemyTemplates[templateId][0];
        states[mobIdx][1] = states[mobIdx][0];
        setFacing(mobIdx, false);
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        return;
      }
      // Type 109 does not reset its facing, unlike 107 and 108.
      case 109: {
        int templateId = 10;
        states[mobIdx][0] = game.enemyTemplates[templateId][0];
        states[mobIdx][1] = states[mobIdx][0];
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        return;
      }
    }

    // Kinds 10..20 scale their stats by the tag value as well as the level.
    if ((getType(mobIdx) >= 10) && (getType(mobIdx) <= 20))
    {
      // The tag picks the multiplier for types 10 to 20: tags 0 and 2 give 1, tag 1 gives 2, tag 3
      // gives 3. Example: level 0, tag 3 and a template hit-point value of 50 give 50 × 1 × 3 =
      // 150. Any other tag applies no template, so the stat columns keep their earlier values.
      switch (getTag(mobIdx)) {
        case 0:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 1);
          break;
        // Tag 1 doubles every scaled column: hit points, the three damage values and gold alike.
        case 1:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 2);
          break;
        case 2:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 1);
          break;
        case 3:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 3);
      } }
    else {
      // Other types scale by level + 1 alone, whatever their tag.
      applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 1);
    }
  }

  /**
   * Writes a template row into the slot. Columns 0 to 4 are scaled by power × modifier and fill
   * current and maximum hit points, the three damage values [19]-[21] and the gold reward [23].
   * Columns 5 to 7 are copied unscaled into the speed step [10], the wait limit [6] and the repeat
   * limit [13]. Example: a row starting {40, 8, ...} with power 2 and modifier 2 gives 160 hit
   * points and damage [19] of 32.
   */
  private void applyTemplate(int mobIdx, int templateId, int power, int modifier)
  {
    // Current and maximum start equal, so the monster spawns at full health. applyDamage later
    // lowers only [0], and the grab attacks heal it back up to [1] at most.
    states[mobIdx][0] = (game.enemyTemplates[templateId][0] * power * modifier);
    states[mobIdx][1] = (game.enemyTemplates[templateId][0] * power * modifier);
    states[mobIdx][19] = (game.enemyTemplates[templateId][1] * power * modifier);
    states[mobIdx][20] = (game.enemyTemplates[templateId][2] * power * modifier);
    states[mobIdx][21] = (game.enemyTemplates[templateId][3] * power * modifier);
    states[mobIdx][23] = (game.enemyTemplates[templateId][4] * power * modifier);
    states[mobIdx][10] = game.enemyTemplates[templateId][5];
    states[mobIdx][6] = game.enemyTemplates[templateId][6];
    states[mobIdx][13] = game.enemyTemplates[templateId][7];
  }

  /**
   * Takes over a slot while ScriptScene.isRunScript is set, and returns true so that updateEntity
   * skips the AI. Slots with [22] = 1 (types 16 to 20) stay put. Others keep their last stored
   * speed [8]/[9], are clamped by Util.applyMovementLimits and are stepped. Returns false outside
   * scripts.
   */
  private boolean stepDuringScript(int mobIdx)
  {
    if (ScriptScene.isRunScript == true) {
      if (states[mobIdx][22] == 1) {
        return true;
      }
      // setSpeed is only called when a stored component is nonzero; with both at zero, the actor's
      // speed is left as it was.
      if ((states[mobIdx][8] != 0) || (states[mobIdx][9] != 0)) {
        setSpeed(mobIdx, (byte)states[mobIdx][8], (byte)states[mobIdx][9]);
      }
      // Clamping before the step keeps scripted motion inside the same limits the normal AI uses.
      Util.applyMovementLimits(this, mobIdx);
      step(mobIdx);
      return true;
    }
    return false;
  }

  /**
   * Routes each slot by the kind of this pool: 0 to scene triggers, 1 to monsters, 4 to skill and
   * attack objects, 5 to handleInteract. Other kinds do nothing here.
   */
  public void update(int mobIdx)
  {
    switch (getKind()) {
      case 0:
        handleSceneEvent(mobIdx);
        break;
      case 1:
        updateEntity(mobIdx);
        break;
      case 4:
        handleSkill(mobIdx);
        break;
      case 5:
        handleInteract(mobIdx);
    }
  }

  /**
   * Counterpart to update for the end of an action. Monsters finish deaths and tile clean-up, kind
   * 4 objects decide whether to vanish, and kind 6 markers are released; other kinds ignore the
   * call.
   */
  public void onActionEnd(int mobIdx)
  {
    switch (getKind()) {
      case 1:
        onMonsterActionEnd(mobIdx);
        break;
      case 4:
        handleTrigger(mobIdx);
        break;
      case 6:
        handleMarker(mobIdx);
    }
  }

  /**
   * Only type 1 has its own rule; every other type just steps.
   */
  private void handleInteract(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 1:
        // Releasing does not return here; the rest of the case still runs and steps the slot on
        // this frame.
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        switch (getAnimation(mobIdx)) {
          // Animation 15 moves to the hero's position every frame and is released once its tag no
          // longer equals the hero's animation number, so the tag records the hero animation it
          // belongs to.
          case 15:  if (getTag(mobIdx) != game.hero.getAnimation(0)) {
            release(mobIdx, true);
          }
            setPosition(mobIdx, game.hero.getX(0), game.hero.getY(0));
            step(mobIdx);
            return;
        }
        step(mobIdx);
        return;
    }

    step(mobIdx);
  }

  /**
   * Per-frame rules for attack objects. For most types the tag holds the slot of the monster that
   * fired the object, so damage is read from that monster's row, game.mobs.states[tag][19..21].
   * tryAttackHero hurts the hero and, when removeSelf is set, also releases the object on a hit.
   * Objects leaving the view are released, and every case reaches the single step at the end.
   */
  private void handleSkill(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 1:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }

        switch (getAnimation(mobIdx)) {
          // Animation 13 moves by a step stored in its tag and level, which updateCounterAttack
          // sets from Util.computeStep toward a point 100 above the hero. It is released once its
          // 1×1 point enters the 60×60 box starting at heroX-30, heroY-130, which is centred on
          // that aim point.
          case 13:
            setSpeed(mobIdx, getTag(mobIdx), getLevel(mobIdx));
            if (Util.boxesOverlap(game.hero.getX(0) - 30,
                              game.hero.getY(0) - 130, 60, 60, getX(mobIdx), getY(mobIdx), 1, 1)) {
              release(mobIdx, true);
            }
            step(mobIdx);
            return;
          // Subtype 1 hurts the hero with the owner's [21]; subtype 0 does no damage here.
          // handleTrigger releases animation 16 when its action ends.
          case 16:
            if (getSubtype(mobIdx) == 1) {
              tryAttackHero(mobIdx, 40, 10, false, true, game.mobs.states[getTag(mobIdx)][21]);
            }
            step(mobIdx);
            return;
        }
        step(mobIdx);
        return;

      // Types 10 and 12 are single-hit shots: removeSelf is true, so the first contact releases
      // them.
      case 10:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        tryAttackHero(mobIdx, 40, 10, true, false, game.mobs.states[getTag(mobIdx)][19]);
        break;
      // The timer counts frames. From frame 21 on, the horizontal speed is set to the negation of
      // getDirX with no vertical part. Past frame 40 the object is released and the owner monster
      // in game.mobs is put back to animation 0.
      case 11:
        setTimer(mobIdx, (short)(getTimer(mobIdx) + 1));
        if (getTimer(mobIdx) > 20) {
          setSpeed(mobIdx, (byte)-getDirX(mobIdx), 0);
          if (getTimer(mobIdx) > 40) {
            release(mobIdx, true);
            game.mobs.setAnimation(getTag(mobIdx), 0, 0);
          }
        }
        tryAttackHero(mobIdx, 40, 10, false, true, game.mobs.states[getTag(mobIdx)][20]);
        break;
      case 12:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        tryAttackHero(mobIdx, 40, 10, true, false, game.mobs.states[getTag(mobIdx)][19]);
        break;
      // The subtype picks both the owner's damage column and the status added on a hit: 0 reverses
      // controls, 1 slows, 2 silences. Each lasts 45 frames and comes with damage over time (45,
      // 10). After a hit the object moves to its next animation number, so the same animation does
      // not hit again. handleTrigger releases the object when its action ends with no attack box.
      case 13: {
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        int damage = 0;
        switch (getSubtype(mobIdx)) {
          case 0:
            damage = game.mobs.states[getTag(mobIdx)][19];
            break;
          case 1:
            damage = game.mobs.states[getTag(mobIdx)][20];
            break;
          case 2:
            damage = game.mobs.states[getTag(mobIdx)][21];
        }
        if ((attackWidth(mobIdx) != 0) && (attackHeight(mobIdx) != 0))
        {
          if (tryAttackHero(mobIdx, 40, 10, false, false, damage)) {
            switch (getSubtype(mobIdx)) {
              case 0:
                game.hero.setReverseTime(45);
                game.hero.setDamageOverTime(45, 10);
                break;
              case 1:
                game.hero.setSlowTime(45);
                game.hero.setDamageOverTime(45, 10);
                break;
              case 2:
                game.hero.setSilenceTime(45);
                game.hero.setDamageOverTime(45, 10);
            }
            setAnimation(mobIdx, getAnimation(mobIdx) + 1, 0);
          }
        }
        break;
      }
      // Subtype 0 deals 0 damage but still spawns the hit effect and is removed. Subtype 1 uses
      // the owner's [20], and animation 17 adds 45 frames of silence on a hit.
      case 16: {
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        int damage = 0;
        switch (getSubtype(mobIdx)) {
          case 0:
            damage = 0;
            break;
          case 1:
            damage = game.mobs.states[getTag(mobIdx)][20];
            break;
        }
        // removeSelf is true, so this object vanishes on its first hit.
        if (tryAttackHero(mobIdx, 40, 10, true, false, damage)) {
          switch (getAnimation(mobIdx)) {
            case 17:
              game.hero.setSilenceTime(45);
              break;
          }
        }
        break;
      }
      case 18:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        tryAttackHero(mobIdx, 40, 10, true, true, game.mobs.states[getTag(mobIdx)][20]);
        break;
      case 20:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        tryAttackHero(mobIdx, 40, 10, true, true, game.mobs.states[getTag(mobIdx)][20]);
        break;
      // Types 100 to 106 do no damage themselves. While in view they set game.hero.moving, the
      // flag updateSpecialAttacks needs before it scans game.projectiles for these types to hurt
      // monsters.
      case 100:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
          break;
        }
        game.hero.moving = true;
        break;
      // Turns back once. The first time it is out of view with timer 0, it flips facing and sets
      // the timer to 1. Back in view, the timer counts up from 1. Out of view again with the timer
      // at 2 or more, it is released. Example: it exits (timer 1), crosses back for 30 frames
      // (timer 31), exits again and is released.
      case 101:
        if (!isInView(mobIdx))
        {
          if (getTimer(mobIdx) == 0) {
            setFacing(mobIdx, !isFlipped(mobIdx));
            setTimer(mobIdx, 1);
          }
          else if (getTimer(mobIdx) >= 2) {
            release(mobIdx, true);
          }
        }
        else {
          game.hero.moving = true;
          if (getTimer(mobIdx) != 0) {
            setTimer(mobIdx, (short)(getTimer(mobIdx) + 1));
          }
        }
        break;
      // Subtype 0 sets the moving flag; the end of the action is left to handleTrigger, which
      // spawns a follow-up object and releases it.
      case 102:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        else if (getSubtype(mobIdx) == 0) {
          game.hero.moving = true;
        }
        break;
      case 103:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        else {
          game.hero.moving = true;
        }
        break;
      // When updateSpecialAttacks hits a monster with a type 104 object, it sets the object to
      // animation 1 and stores the monster's slot in its timer. From then on the object sits on
      // that monster and is released when the monster's stun counter [15] runs out or its slot is
      // removed.
      case 104:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
          break;
        }
        // Follows the slot in mobs whose index is held in the timer.
        if (getAnimation(mobIdx) == 1) {
          setFacing(mobIdx, false);
          setPosition(mobIdx, game.mobs.getX(getTimer(mobIdx)),
                              game.mobs.getY(getTimer(mobIdx)));
          if ((game.mobs.states[getTimer(mobIdx)][15] <= 0) ||
                              (game.mobs.isRemoved(getTimer(mobIdx)))) {
            release(mobIdx, true);
          }
        }
        game.hero.moving = true;
        break;
      case 105:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        else {
          game.hero.moving = true;
        }
        break;
      case 106:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        else {
          game.hero.moving = true;
        }
        break;
      // Type 113 hits with the owner's [19] without being removed. updateShooter and updateSpawner
      // fire this type, and handleTrigger releases it when animation 12 ends.
      case 113:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        tryAttackHero(mobIdx, 40, 10, true, true, game.mobs.states[getTag(mobIdx)][19]);
        break;
      // Type 119 expires only when it leaves the view; handleTrigger moves it from animation 0 to
      // 1 when its first action ends.
      case 119:
        if (!isInView(mobIdx)) {
          release(mobIdx, true);
        }
        break;
    }
    // Every type reaches this step, including slots released earlier in the same frame.
    step(mobIdx);
  }

  /**
   * End-of-action rules for kind 4 objects. Most cases release the object once a given animation
   * finishes, so one-shot animations act as lifetimes.
   */
  private void handleTrigger(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 1:
        if (getAnimation(mobIdx) == 16) {
          release(mobIdx, true);
        }
        break;
      // A type 13 object that finished its action with no attack box is released; one that still
      // has a box keeps going.
      case 13:
        if ((attackWidth(mobIdx) == 0) && (attackHeight(mobIdx) == 0)) {
          release(mobIdx, true);
        }
        break;
      case 30:
        release(mobIdx, true);
        break;
      case 102:
        // Type 102 leaves a type 1 object at its position; the 16 passed here is the value
        // handleSkill tests as an animation for type 1. It then deals the owner's [20] if it is
        // subtype 1 and touches the hero, and goes away.
        spawn(getX(mobIdx), getY(mobIdx), 1, 0, 0,
                false, "", 0, 0, 16, -1);
        if (getSubtype(mobIdx) == 1) {
          tryAttackHero(mobIdx, 40, 10, false, true, game.mobs.states[getTag(mobIdx)][20]);
        }
        release(mobIdx, true);
        break;
      case 103:
        if (getAnimation(mobIdx) == 2) {
          release(mobIdx, true);
        }
        break;
      case 105:
        if (getAnimation(mobIdx) == 1) {
          release(mobIdx, true);
        }
        break;
      case 113:
        if (getAnimation(mobIdx) == 12) {
          release(mobIdx, true);
        }
        break;
      case 114:
        release(mobIdx, true);
        break;
      case 115:
        release(mobIdx, true);
        break;
      // Type 119 plays animation 0 once, then stays in animation 1 until it leaves the view.
      case 119:
        if (getAnimation(mobIdx) == 0) {
          setAnimation(mobIdx, 1, 0);
        }
        break;
    }
  }

  /**
   * Kind 6 pool: only type 30 is handled, and it is released when its action ends. spawnEffect
   * creates type 30 slots.
   */
  private void handleMarker(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 30:
        release(mobIdx, true);
        break;
      default:
        break;
    }
  }

  /**
   * Finishes monsters whose death animation has ended. The animations listed are exactly the death
   * animations the update routines choose: 4/5, 12/13, 20/21, 29/30, 37/38 and 45/46 for the type
   * 10 subtypes, 9 for type 11, 10/11 for 12, 22/23 for 13, 8 for 14 and 6 for 15. transform then
   * pays out and removes or re-spawns the slot.
   */
  private void onMonsterActionEnd(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 10:
        if ((getAnimation(mobIdx) == 4) ||
            (getAnimation(mobIdx) == 5) ||
            (getAnimation(mobIdx) == 12) ||
            (getAnimation(mobIdx) == 13) ||
            (getAnimation(mobIdx) == 20) ||
            (getAnimation(mobIdx) == 21) ||
            (getAnimation(mobIdx) == 29) ||
            (getAnimation(mobIdx) == 30) ||
            (getAnimation(mobIdx) == 37) ||
            (getAnimation(mobIdx) == 38) ||
            (getAnimation(mobIdx) == 45) ||
            (getAnimation(mobIdx) == 46)) {
          transform(mobIdx);
        }
        break;
      case 11:
        if (getAnimation(mobIdx) == 9) {
          transform(mobIdx);
        }
        break;
      case 12:
        if ((getAnimation(mobIdx) == 10) || (getAnimation(mobIdx) == 11)) {
          transform(mobIdx);
        }
        break;
      case 13:
        if ((getAnimation(mobIdx) == 22) || (getAnimation(mobIdx) == 23)) {
          transform(mobIdx);
        }
        break;
      case 14:
        if (getAnimation(mobIdx) == 8) {
          transform(mobIdx);
        }
        break;
      case 15:
        if (getAnimation(mobIdx) == 6) {
          transform(mobIdx);
        }
        break;
      // Types 107 and 108: animation 1, which handleCollision starts when hit points reach 0, ends
      // by freeing the tiles the object blocked and switching to animation 2. In animation 2,
      // handleCollision treats the object as a pickup.
      case 107:
      case 108:
        if (getAnimation(mobIdx) == 1) {
          // The block spans two rows (row-1 and row) and four columns (col-2 to col+1) around the
          // tile under the actor. Example with a tile size of 16 and position (100, 200): col 6
          // and row 12, so rows 11-12 and columns 4-7 are cleared.
          int col = getX(mobIdx) / GameScreen.tileSize;
          int row = getY(mobIdx) / GameScreen.tileSize;
          unmarkTile(row, col);
          unmarkTile(row - 1, col);
          unmarkTile(row, col - 1);
          unmarkTile(row - 1, col - 1);
          unmarkTile(row, col - 2);
          unmarkTile(row - 1, col - 2);
          unmarkTile(row, col + 1);
          unmarkTile(row - 1, col + 1);
          setAnimation(mobIdx, 2, 0);
        }
        break;
      // Type 109 enters animation 2 in handleTileCollision when broken. When that animation ends,
      // the same 8-tile block is freed and the slot released.
      case 109:
        if (getAnimation(mobIdx) == 2) {
          int col = getX(mobIdx) / GameScreen.tileSize;
          int row = getY(mobIdx) / GameScreen.tileSize;
          unmarkTile(row, col);
          unmarkTile(row - 1, col);
          unmarkTile(row, col - 1);
          unmarkTile(row - 1, col - 1);
          unmarkTile(row, col - 2);
          unmarkTile(row - 1, col - 2);
          unmarkTile(row, col + 1);
          unmarkTile(row - 1, col + 1);
          release(mobIdx, true);
        }
        break;
      // Type 113 is wider. Animation 11 is its death animation from updateBoss, and the block
      // freed here is 2 rows by 6 columns, col-3 to col+2.
      case 113:
        if (getAnimation(mobIdx) == 11) {
          int col = getX(mobIdx) / GameScreen.tileSize;
          int row = getY(mobIdx) / GameScreen.tileSize;
          unmarkTile(row, col);
          unmarkTile(row - 1, col);
          unmarkTile(row, col - 1);
          unmarkTile(row - 1, col - 1);
          unmarkTile(row, col - 2);
          unmarkTile(row - 1, col - 2);
          unmarkTile(row, col - 3);
          unmarkTile(row - 1, col - 3);
          unmarkTile(row, col + 1);
          unmarkTile(row - 1, col + 1);
          unmarkTile(row, col + 2);
          unmarkTile(row - 1, col + 2);
          release(mobIdx, true);
        }
        break;
    }
  }

  /**
   * Pays out a killed monster. It adds the gold reward [23] to the hero, four times over when
   * reviveItems[1] is 1, and counts the kill. It then releases the slot or, for tag 2, brings the
   * monster straight back. Example: a reward of 25 gives 25 gold, or 100 with the item.
   */
  private void transform(int mobIdx)
  {
    if (game.reviveItems[1] == 1) {
      game.hero.gold += states[mobIdx][23] * 4;
    }
    else {
      game.hero.gold += states[mobIdx][23];
    }

    game.killCount += 1;

    // Tag 2 respawns the slot in place and spawns an effect in projectiles.
    if (getTag(mobIdx) == 2) {
      // These values are read before release and passed back to spawn for the same slot.
      int x = getX(mobIdx);
      int y = getY(mobIdx);

      // The local names do not match the getters: score holds the type, heading the subtype,
      // oldType the level and hp the link id.
      int score = getType(mobIdx);
      int heading = getSubtype(mobIdx);
      int oldType = getLevel(mobIdx);
      boolean oldFlag = isFlipped(mobIdx);
      int hp = getLinkId(mobIdx);

      release(mobIdx, true);

      // Re-spawns into the same slot with its type, subtype, level, facing and link id. The 1 sits
      // in the argument position where the minion spawns pass a tag, so the next initEntity
      // applies tag 1's double multiplier and a later death takes the plain release path.
      spawn(mobIdx, x, y, (short)score, (byte)heading,
              (byte)0, oldFlag, "", (byte)1, (byte)oldType, (byte)heading,
              (short)hp);

      // A type 115 object marks the spot in game.projectiles, the same type the summon attacks
      // place beside each new minion.
      game.projectiles.spawn(x, y, (short)115, (byte)0, (byte)0, false, "",
              (byte)0, (byte)0, (byte)0, (short)0);

      // initEntity rebuilds the stats; setting [24] = 0 afterwards skips the activation wait, so
      // the monster fights on at once.
      initEntity(mobIdx);
      states[mobIdx][24] = 0;
      states[mobIdx][22] = 0;
      states[mobIdx][2] = 0;
    }
    else {
      release(mobIdx, true);
    }

    // goldPlotShown makes this happen once: the first kill that lifts gold above 1000 launches
    // plot script 30.
    if ((game.hero.goldPlotShown == 0) && (game.hero.gold > 1000)) {
      game.hero.goldPlotShown = 1;
      game.dialogue.launchScript(1, 30, "030", "Plot_030");
    }
  }

  /**
   * Type 110 scene triggers count frames in their tag, outside scripts, up to 5. Once in view with
   * a count above 2, they launch the plot script for the current map and release themselves; on
   * maps with no entry they are released without a script. Example: a trigger spawned with tag 0
   * fires on its third unscripted frame if it is already in view.
   */
  private void handleSceneEvent(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 110:
        // Triggers pause while a script is running, so one plot cannot start inside another. They
        // do not step on those frames either.
        if (ScriptScene.isRunScript) {
          return;
        }
        // The cap at 5 stops the byte tag from climbing while the trigger waits off-screen.
        if (getTag(mobIdx) < 5) {
          setTag(mobIdx, (byte)(getTag(mobIdx) + 1));
        }
        if (isInView(mobIdx)) {
          if (getTag(mobIdx) > 2) {
            // Each listed map has its own script number and name; the mapping is fixed here.
            if (game.mapId == 6) {
              game.dialogue.launchScript(1, 5, "005", "Plot_005");
            }
            else if (game.mapId == 10) {
              game.dialogue.launchScript(1, 8, "008", "Plot_008");
            }
            else if (game.mapId == 13) {
              game.dialogue.launchScript(1, 9, "009", "Plot_009");
            }
            else if (game.mapId == 20) {
              game.dialogue.launchScript(1, 12, "012", "Plot_012");
            }
            else if (game.mapId == 25) {
              game.dialogue.launchScript(1, 15, "015", "Plot_015");
            }
            else if (game.mapId == 28) {
              game.dialogue.launchScript(1, 16, "016", "Plot_016");
            }
            else if (game.mapId == 34) {
              game.dialogue.launchScript(1, 19, "019", "Plot_019");
            }
            else if (game.mapId == 47) {
              game.dialogue.launchScript(1, 26, "026", "Plot_026");
            }
            else if (game.mapId == 55) {
              game.dialogue.launchScript(1, 28, "028", "Plot_028");
            }
            // Release happens whether or not a script was launched.
            release(mobIdx, true);
          }
        }
        break;
    }

    // Runs for every type, including a trigger released just above.
    step(mobIdx);
  }

    /**
     * More animation names; ANIM_WALK_A has the same value as KIND_3.
     */
    public static final byte ANIM_WALK_A = 3;
    public static final byte ANIM_SPECIAL_A = 113;

    // Runs the update routine that matches the type and subtype of entity i.
    private void updateEntity(int i) {
        // Script mode replaces the whole AI for the frame. Outside scripts, updateStatus decides
        // whether the monster is still waiting, in which case the method returns without stepping.
        if (!stepDuringScript(i)) {
            if (updateStatus(i)) {
                return;
            }
            // Types 10 to 20 each have one routine or a mode dispatcher. 107 to 109 are breakable
            // blocks, 113 is the shooting and spawning boss, and 116 and 117 are hit-box hazards.
            // A type with no case only steps.
            switch (getType(i)) {
                case 10:
                    // The subtype is also the base of that subtype's animation block: idle is the
                    // subtype number, walk +1, hurt +2, knockdown +3, death +4 or +5 and attack
                    // +7. For the crawler that gives 25, 26, 27, 28, 29/30 and 32.
                    switch (getSubtype(i)) {
                        case 0:
                            updateWalker(i);
                            break;
                        case 8:
                            updateRunner(i);
                            break;
                        case 16:
                            updateFlyer(i);
                            break;
                        case 25:
                            updateCrawler(i);
                            break;
                        case 33:
                            updateBouncer(i);
                            break;
                        case 41:
                            updateTurret(i);
                            break;
                    }
                    break;
                case 11:
                    updateFighter(i);
                    break;
                case 12:
                    updateSummoner(i);
                    break;
                case 13:
                    switch (getSubtype(i)) {
                        case 0:
                            updateCaster(i);
                            break;
                        case 8:
                            updateAltCaster(i);
                            break;
                    }
                    break;
                case 14:
                    updateWanderer(i);
                    break;
                case 15:
                    updateChaser(i);
                    break;
                case 16:
                    updateAttack(i);
                    break;
                case 17:
                    updateMovePattern(i);
                    break;
                case 18:
                    updateAttackPattern(i);
                    break;
                case 19:
                    updateKind19(i);
                    break;
                case 20:
                    updateKind20(i);
                    break;
                case 107:
                case 108:
                    handleCollision(i);
                    break;
                case 109:
                    handleTileCollision(i);
                    break;
                case 113:
                    updateBoss(i);
                    break;
                case 116:
                    checkArrowHit(i);
                    break;
                case 117:
                    checkSwordHit(i);
                    break;
            }
            // One step per frame, after the routine has set speed and animation.
            step(i);
        }
    }

    /**
     * The mode chooses the behaviour for type 20: 0 the walker with a shot, 1 the thrower. Any
     * other mode does nothing but the step in updateEntity.
     */
    private void updateKind20(int i) {
        switch (getMode(i)) {
            case 0:
                updateWalkerA(i);
                return;
            case 1:
                updateThrowerA(i);
                return;
            default:
                return;
        }
    }

    /**
     * State machine in [2] for type 20 mode 0. State 0 picks route 1 (melee, range [11] by [12])
     * or route 4 (shot, doubled horizontal range). Each route walks via updateMovement until in
     * range and past its wait, winds up for [6] + 1 frames, plays its attack, and repeats until
     * [14] reaches the limit [13]. State 100 is the knockdown wait set by the combat code.
     */
    private void updateWalkerA(int i) {
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                // Two-way pick, each route about half the time.
                byte choice = (byte) Util.abs(GameScreen.random.nextInt() % 2);
                if (choice == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (choice == 1) {
                    this.states[i][2] = 4;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    // updateMovement gets walk 1, idle 0 and hurt 2; it sets the animation and the
                    // stored speed, which the tail applies.
                    updateMovement(i, 1, 0, 2);
                    // [7] counts down while walking, and an attack can start only once it is below
                    // 0. Example: [6] = 30 after a failed roll means 31 more frames of walking
                    // before the next roll.
                    this.states[i][7]--;
                    if (isHeroInRange(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setAnimation(i, 0, 0);
                            break;
                        }
                        this.states[i][7] = this.states[i][6];
                        break;
                    }
                    break;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }
                // The wind-up faces the hero and counts [7] up from the 0 set on entry; the attack
                // starts on the frame it passes [6].
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 5, 0);
                    this.states[i][14]++;
                    this.states[i][2] = 3;
                }
                // Losing the hero aborts to state 0, even on the frame the attack animation was
                // just set, so the animation can play out while the machine is already choosing
                // again.
                if (!isHeroInRange(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                // Waits for the attack animation to return to idle (0) before checking the attack
                // count against the limit.
                if (consumeStunTimer(i) || getAnimation(i) != 0) {
                    break;
                }
                // [14] counts attacks in this bout and [13] caps them: with [13] = 3 the monster
                // strikes three times before choosing again.
                if (this.states[i][14] >= this.states[i][13]) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                } else {
                    this.states[i][2] = 2;
                    break;
                }
            case 4:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 1, 0, 2);
                this.states[i][7]--;
                // Horizontal range doubles for this route, so it starts from farther away than
                // route 1.
                if (isHeroInRange(i, this.states[i][11] << 1, this.states[i][12]) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setAnimation(i, 0, 0);
                        break;
                    }
                    this.states[i][7] = this.states[i][6];
                    break;
                }
                break;
            case 5:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 6, 0);
                    this.states[i][14]++;
                    this.states[i][2] = 6;
                }
                if (!isHeroInRange(i, this.states[i][11] << 1, this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i)) {
                    break;
                }
                // A shot is spawned on each frame of animation 6 that has an attack box, 40 px
                // ahead on the facing side, carrying this slot and its [20] damage.
                if (getAnimation(i) == 6 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    this.game.projectiles.spawn(getX(i) + (isFlipped(i) ? -40 : 40), getY(i), 20, 1, 0, isFlipped(i), "", (byte) i, (byte) this.states[i][20], 16, -1);
                }
                if (getAnimation(i) == 0) {
                    if (this.states[i][14] >= this.states[i][13]) {
                        this.states[i][7] = 0;
                        this.states[i][2] = 0;
                        break;
                    } else {
                        this.states[i][2] = 5;
                        break;
                    }
                }
                break;
            // Knockdown recovery: once the animation is back to idle, the machine restarts from
            // choosing.
            case 100:
                if (getAnimation(i) == 0) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        // Shared tail for every state: take hits (hurt 2, knockdown 3), deal contact damage, apply
        // the stored speed only while walking, drop to idle when walking into a wall, then clamp
        // to the movement limits.
        updateCombat(i, 2, 3, true);
        // attackHero does not read its last argument; it uses [19], so contact damage here is [19]
        // whatever is passed.
        attackHero(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        applyMoveSpeed(i, 1);
        stopWalkingIfBlocked(i, 0, 1);
        Util.applyMovementLimits(this, i);
    }

    /**
     * Type 20 mode 1, with its own animations (walk 8, idle 7, hurt 9) and three routes: 1-3 a
     * repeated forward shot, 4-6 a grab that pulls or drains the hero, and 7-9 a spread of three
     * shots. Each route returns to state 0 when idle animation 7 comes back.
     */
    private void updateThrowerA(int i) {
        // The wait limit is forced to 30 every frame, overriding the template value, so wind-ups
        // last 31 frames.
        this.states[i][6] = 30;
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                // Three-way pick, each route about a third of the time.
                byte choice = (byte) Util.abs(GameScreen.random.nextInt() % 3);
                if (choice == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (choice == 1) {
                    this.states[i][2] = 4;
                    break;
                } else if (choice == 2) {
                    this.states[i][2] = 7;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 8, 7, 9);
                    this.states[i][7]--;
                    if (isHeroInRange(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setAnimation(i, 7, 0);
                            break;
                        }
                        this.states[i][7] = this.states[i][6];
                        break;
                    }
                    break;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 12, 0);
                    this.states[i][14]++;
                    this.states[i][2] = 3;
                }
                if (!isHeroInRange(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                if (consumeStunTimer(i)) {
                    break;
                }
                // Forward shot of type 20 subtype 1 carrying [20], spawned while animation 12 has
                // an attack box.
                if (getAnimation(i) == 12 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    this.game.projectiles.spawn(getX(i) + (isFlipped(i) ? -40 : 40), getY(i), 20, 1, 0, isFlipped(i), "", (byte) i, (byte) this.states[i][20], 17, -1);
                }
                if (getAnimation(i) == 7) {
                    if (this.states[i][14] >= this.states[i][13]) {
                        this.states[i][7] = 0;
                        this.states[i][2] = 0;
                        break;
                    } else {
                        this.states[i][2] = 2;
                        break;
                    }
                }
                break;
            case 4:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 8, 7, 9);
                this.states[i][7]--;
                // The grab range is twice as wide and four times as tall as the basic range.
                // Example: [11] = 65 and [12] = 10 give a box from x-130 to x+130 and from y-40 to
                // y+40.
                if (isHeroInRange(i, this.states[i][11] << 1, this.states[i][12] << 2) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setAnimation(i, 7, 0);
                        break;
                    }
                    this.states[i][7] = this.states[i][6];
                    break;
                }
                break;
            case 5:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 13, 0);
                    this.states[i][2] = 6;
                }
                if (!isHeroInRange(i, this.states[i][11] << 1, this.states[i][12] << 2)) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i)) {
                    break;
                }
                if (getAnimation(i) == 13) {
                    // A hero within 60 px across and 10 px vertically is drained on each frame of
                    // animation 13. The hero is hit for [20], the monster heals by the same amount
                    // capped at its maximum [1], and the hero is silenced for 5 frames. Example:
                    // 50 of 80 hit points plus 40 gives 90, cut to 80.
                    if (Util.abs(getX(i) - this.game.hero.getX(0)) < 60 && Util.abs(getY(i) - this.game.hero.getY(0)) < 10) {
                        this.game.hero.hit(this.states[i][20], false);
                        this.states[i][0] += this.states[i][20];
                        if (this.states[i][0] > this.states[i][1]) {
                            this.states[i][0] = this.states[i][1];
                        }
                        if (!this.game.hero.dead) {
                            this.game.hero.setAnimation(0, 3, 2);
                        }
                        this.game.hero.setSilenceTime(5);
                    } else {
                        updateFacing(i);
                        int pullY = 0;
                        // Farther away, a hero who is steering (lastDirection not 0) is only
                        // slowed. An idle hero is dragged 4 px per frame toward the monster, plus
                        // 2 px vertically when more than 4 px apart, and its slow time is cleared.
                        if (this.game.hero.lastDirection != 0) {
                            this.game.hero.setSlowTime(5);
                        } else {
                            // Pull the hero towards this monster.
                            int pullX = getX(i) < this.game.hero.getX(0) ? -4 : 4;
                            if (Util.abs(getY(i) - this.game.hero.getY(0)) > 4) {
                                pullY = getY(i) < this.game.hero.getY(0) ? -2 : 2;
                            }
                            this.game.hero.setMove(pullX, pullY);
                            this.game.hero.slowTime = 0;
                        }
                    }
                }
                // The route ends when idle animation 7 returns, not 0, because this mode's idle is
                // 7.
                if (getAnimation(i) == 7) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 7:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 8, 7, 9);
                    this.states[i][7]--;
                    if (isHeroInRange(i, this.states[i][11] << 1, this.states[i][12] << 2) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 8;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setAnimation(i, 7, 0);
                            break;
                        }
                        this.states[i][7] = this.states[i][6];
                        break;
                    }
                    break;
                }
                break;
            case 8:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 14, 0);
                    this.states[i][2] = 9;
                }
                if (!isHeroInRange(i, this.states[i][11] << 1, this.states[i][12] << 2)) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 9:
                if (consumeStunTimer(i)) {
                    break;
                }
                if (getAnimation(i) == 14 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    // Here the offset sign is the reverse of the other forward shots (-40 when not
                    // flipped). Three shots go out at y-16, y and y+16, with 0 in the damage
                    // position.
                    int offsetX = isFlipped(i) ? 40 : -40;
                    this.game.projectiles.spawn(getX(i) + offsetX, getY(i), 20, 1, 0, isFlipped(i), "", (byte) i, 0, 15, 0);
                    this.game.projectiles.spawn(getX(i) + offsetX, getY(i) - 16, 20, 1, 0, isFlipped(i), "", (byte) i, 0, 15, 0);
                    this.game.projectiles.spawn(getX(i) + offsetX, getY(i) + 16, 20, 1, 0, isFlipped(i), "", (byte) i, 0, 15, 0);
                }
                if (getAnimation(i) == 7) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 100:
                if (getAnimation(i) == 7) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        // Hurt 9 and knockdown 10 follow this mode's animation set; the walk animation passed to
        // applyMoveSpeed is 8.
        updateCombat(i, 9, 10, true);
        attackHero(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        applyMoveSpeed(i, 8);
        stopWalkingIfBlocked(i, 7, 8);
        Util.applyMovementLimits(this, i);
    }

    /**
     * The mode chooses the type 19 behaviour: 0 the plain walker, 1 the bruiser. Any other mode
     * only steps.
     */
    private void updateKind19(int i) {
        switch (getMode(i)) {
            case 0:
                updateWalkerB(i);
                return;
            case 1:
                updateBruiser(i);
                return;
            default:
                return;
        }
    }

    /**
     * Same machine and animations as updateWalkerA, except that route 4-6 plays attack animation 6
     * with no shot. Both routes are therefore melee, at different horizontal ranges, each
     * repeating up to [13].
     */
    private void updateWalkerB(int i) {
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                byte choice = (byte) Util.abs(GameScreen.random.nextInt() % 2);
                if (choice == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (choice == 1) {
                    this.states[i][2] = 4;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 1, 0, 2);
                    this.states[i][7]--;
                    if (isHeroInRange(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setAnimation(i, 0, 0);
                            break;
                        }
                        this.states[i][7] = this.states[i][6];
                        break;
                    }
                    break;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 5, 0);
                    this.states[i][14]++;
                    this.states[i][2] = 3;
                }
                if (!isHeroInRange(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                if (consumeStunTimer(i) || getAnimation(i) != 0) {
                    break;
                }
                if (this.states[i][14] >= this.states[i][13]) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                } else {
                    this.states[i][2] = 2;
                    break;
                }
            case 4:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 1, 0, 2);
                this.states[i][7]--;
                if (isHeroInRange(i, this.states[i][11] << 1, this.states[i][12]) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setAnimation(i, 0, 0);
                        break;
                    }
                    this.states[i][7] = this.states[i][6];
                    break;
                }
                break;
            case 5:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 6, 0);
                    this.states[i][14]++;
                    this.states[i][2] = 6;
                }
                if (!isHeroInRange(i, this.states[i][11] << 1, this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i) || getAnimation(i) != 0) {
                    break;
                }
                if (this.states[i][14] >= this.states[i][13]) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                } else {
                    this.states[i][2] = 5;
                    break;
                }
            case 100:
                if (getAnimation(i) == 0) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        updateCombat(i, 2, 3, true);
        attackHero(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        applyMoveSpeed(i, 1);
        stopWalkingIfBlocked(i, 0, 1);
        Util.applyMovementLimits(this, i);
    }

    /**
     * Type 19 mode 1, with walk 9, idle 8 and hurt 10. Routes 1-3 and 4-6 are melee with attack
     * animations 13 and 14, at normal and doubled width. Route 7-9 is a grab that teleports beside
     * the hero and drains it.
     */
    private void updateBruiser(int i) {
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                byte choice = (byte) Util.abs(GameScreen.random.nextInt() % 3);
                if (choice == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (choice == 1) {
                    this.states[i][2] = 4;
                    break;
                } else if (choice == 2) {
                    this.states[i][2] = 7;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 9, 8, 10);
                    this.states[i][7]--;
                    if (isHeroInRange(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setAnimation(i, 8, 0);
                            break;
                        }
                        this.states[i][7] = this.states[i][6];
                        break;
                    }
                    break;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 13, 0);
                    this.states[i][14]++;
                    this.states[i][2] = 3;
                }
                if (!isHeroInRange(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                // Attack endings wait for idle 8, this mode's idle animation.
                if (consumeStunTimer(i) || getAnimation(i) != 8) {
                    break;
                }
                if (this.states[i][14] >= this.states[i][13]) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                } else {
                    this.states[i][2] = 2;
                    break;
                }
            case 4:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 9, 8, 10);
                this.states[i][7]--;
                if (isHeroInRange(i, this.states[i][11] << 1, this.states[i][12]) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setAnimation(i, 8, 0);
                        break;
                    }
                    this.states[i][7] = this.states[i][6];
                    break;
                }
                break;
            case 5:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 14, 0);
                    this.states[i][14]++;
                    this.states[i][2] = 6;
                }
                if (!isHeroInRange(i, this.states[i][11] << 1, this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i) || getAnimation(i) != 8) {
                    break;
                }
                if (this.states[i][14] >= this.states[i][13]) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                } else {
                    this.states[i][2] = 5;
                    break;
                }
            case 7:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 9, 8, 10);
                    this.states[i][7]--;
                    // The grab route uses twice the range in both directions.
                    if (isHeroInRange(i, this.states[i][11] << 1, this.states[i][12] << 1) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 8;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setAnimation(i, 8, 0);
                            break;
                        }
                        this.states[i][7] = this.states[i][6];
                        break;
                    }
                    break;
                }
                break;
            case 8:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                this.states[i][7]++;
                if (this.states[i][7] > this.states[i][6]) {
                    setAnimation(i, 16, 0);
                    this.states[i][2] = 9;
                }
                if (!isHeroInRange(i, this.states[i][11] << 1, this.states[i][12] << 1)) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 9:
                if (consumeStunTimer(i)) {
                    break;
                }
                // At tick 10 of animation 16, the bruiser jumps 50 px to a random side of the hero
                // and one pixel lower. It switches sides when the chosen one would go below x 0 or
                // past Camera.getWidth(). Example: hero at x 30 with the left side chosen: 30-50
                // is below 0, so it lands at x 80.
                if (getAnimation(i) == 16 && getAnimTick(i) == 10) {
                    // Jump to one side of the hero, staying inside the stage.
                    int offset = 50;
                    if (Util.abs(GameScreen.random.nextInt() % 100) < 50) {
                        if (this.game.hero.getX(0) - offset < 0) {
                            setPosition(i, this.game.hero.getX(0) + offset, this.game.hero.getY(0) + 1);
                        } else {
                            setPosition(i, this.game.hero.getX(0) - offset, this.game.hero.getY(0) + 1);
                        }
                    } else if (this.game.hero.getX(0) + offset > Camera.getWidth()) {
                        setPosition(i, this.game.hero.getX(0) - offset, this.game.hero.getY(0) + 1);
                    } else {
                        setPosition(i, this.game.hero.getX(0) + offset, this.game.hero.getY(0) + 1);
                    }
                    updateFacing(i);
                } else if (getAnimation(i) == 16 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    updateFacing(i);
                    if (Util.abs(getX(i) - this.game.hero.getX(0)) < 60 && Util.abs(getY(i) - this.game.hero.getY(0)) < 10) {
                        this.game.hero.setSilenceTime(5);
                        setAnimation(i, 17, 0);
                    }
                } else if (getAnimation(i) == 17 && !this.game.hero.dead) {
                    this.game.hero.hit(this.states[i][20], false);
                    this.states[i][0] += this.states[i][20];
                    if (this.states[i][0] > this.states[i][1]) {
                        this.states[i][0] = this.states[i][1];
                    }
                    if (!this.game.hero.dead) {
                        this.game.hero.setAnimation(0, 3, 2);
                    }
                    this.game.hero.setSilenceTime(5);
                }
                if (getAnimation(i) == 8) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 100:
                if (getAnimation(i) == 8) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        // Hurt 10 and knockdown 11 for this mode; contact damage is [19], as for every attackHero
        // call.
        updateCombat(i, 10, 11, true);
        attackHero(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        applyMoveSpeed(i, 9);
        stopWalkingIfBlocked(i, 8, 9);
        Util.applyMovementLimits(this, i);
    }

    // --- Dispatch to the AI pattern of the actor's variant ---
    private void updateAttackPattern(int actorIndex) {
        // Type 18: mode 0 is the melee, burst and shot monster, mode 1 the four-route variant with
        // a teleport. Other modes only step.
        switch (getMode(actorIndex)) {
            case 0:
                updateKind18Mode0(actorIndex);
                break;

            case 1:
                updateKind18Mode1(actorIndex);
                break;
        }
    }

    /**
     * Type 18 mode 0, on walk 1, idle 0 and hurt 2. Route 1-3 repeats melee animation 5. Route
     * 4-6, with double vertical range, plays animation 6 and fires the burst once per attack.
     * Route 7-9 repeats animation 7 with a forward shot.
     */
    private void updateKind18Mode0(int actorIndex) {
        switch (states[actorIndex][2]) {
            case 0: // --------- CHOOSE PATTERN --------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                // Three-way pick between the melee, burst and shot routes.
                byte choice = (byte) Util.abs(GameScreen.random.nextInt() % 3);
                switch (choice) {
                    case 0:
                        states[actorIndex][2] = 1;
                        break;

                    case 1:
                        states[actorIndex][2] = 4;
                        break;

                    case 2:
                        states[actorIndex][2] = 7;
                        break;
                }
                break;

            case 1: // --------- MOVE --------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateMovement(actorIndex, 1, 0, 2);
                states[actorIndex][7]--;

                if (isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 2; // first attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnimation(actorIndex, 0, 0);
                    } else {
                        states[actorIndex][7] = states[actorIndex][6];
                    }
                }
                break;

            case 2: // --------- FIRST ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateFacing(actorIndex);

                states[actorIndex][7]++;

                if (states[actorIndex][7] > states[actorIndex][6]) {
                    setAnimation(actorIndex, 5, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 3;
                }

                if (!isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 3: // --------- ANIMATION AFTER ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnimation(actorIndex) != 0) {
                    break;
                }
                if (states[actorIndex][14] >= states[actorIndex][13]) {
                    states[actorIndex][7] = 0;
                    states[actorIndex][2] = 0;
                } else {
                    states[actorIndex][2] = 2; // back to first attack
                }
                break;
            }

            case 4: // --------- MOVE --------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateMovement(actorIndex, 1, 0, 2);
                states[actorIndex][7]--;

                // Vertical range is doubled here, horizontal unchanged; the burst route uses this
                // range for both its trigger and its abort check.
                if (isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 5; // radial attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnimation(actorIndex, 0, 0);
                    } else {
                        states[actorIndex][7] = states[actorIndex][6];
                    }
                }
                break;

            case 5: // --------- RADIAL ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateFacing(actorIndex);

                states[actorIndex][7]++;

                if (states[actorIndex][7] > states[actorIndex][6]) {
                    setAnimation(actorIndex, 6, 0);
                    states[actorIndex][2] = 6;
                }

                if (!isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 6: // --------- RADIAL ANIMATION ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                // Shots are spawned on every frame of animation 6 that has an attack box. Example
                // with a tile size of 16 at (200, 300): diagonal spots at (168, 268), (232, 268),
                // (168, 332) and (232, 332), four more at ±64 on both axes, and four on the same
                // row at x 136, 168, 232 and 264.
                if (getAnimation(actorIndex) == 6 && attackWidth(actorIndex) != 0 && attackHeight(actorIndex) != 0) {
                    // burst of twelve shots around the actor
                    game.projectiles.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);
                }

                // The burst does not count against [13]; one burst ends the route.
                if (getAnimation(actorIndex) == 0) {
                    states[actorIndex][7] = 0;
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 7: // --------- MOVE ---------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateMovement(actorIndex, 1, 0, 2);
                states[actorIndex][7]--;

                if (isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 8; // second attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnimation(actorIndex, 0, 0);
                    } else {
                        states[actorIndex][7] = states[actorIndex][6];
                    }
                }
                break;

            case 8: // --------- SECOND ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateFacing(actorIndex);

                states[actorIndex][7]++;

                if (states[actorIndex][7] > states[actorIndex][6]) {
                    setAnimation(actorIndex, 7, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 9;
                }

                if (!isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 9: // --------- ANIMATION AFTER SECOND ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                // Forward shot 40 px ahead on the facing side with damage [20], spawned while
                // animation 7 has an attack box.
                if (getAnimation(actorIndex) == 7 && attackWidth(actorIndex) != 0 && attackHeight(actorIndex) != 0) {
                    int offsetX = isFlipped(actorIndex) ? -40 : 40;

                    game.projectiles.spawn(
                            getX(actorIndex) + offsetX,
                            getY(actorIndex),
                            18, 1, 0,
                            isFlipped(actorIndex), "", (byte) actorIndex,
                            (byte) states[actorIndex][20], 17, -1);
                }

                if (getAnimation(actorIndex) == 0) {
                    if (states[actorIndex][14] >= states[actorIndex][13]) {
                        states[actorIndex][7] = 0;
                        states[actorIndex][2] = 0;
                    } else {
                        states[actorIndex][2] = 8; // continue second attack
                    }
                }
                break;
            }

            case 100: // --------- WAIT FOR IDLE ---------
                if (getAnimation(actorIndex) == 0) {
                    states[actorIndex][2] = 0;
                }
                break;
        }

        // ---------------------------------------------------------------------
        // COMMON pattern A
        // ---------------------------------------------------------------------

        updateCombat(actorIndex, 2, 3, true);

        // Same tail as the other mode 0 routines: hurt 2, knockdown 3, walk 1 and idle 0.
        attackHero(
                actorIndex,
                states[actorIndex][11],
                states[actorIndex][12],
                true,
                states[actorIndex][21]);

        applyMoveSpeed(actorIndex, 1);
        stopWalkingIfBlocked(actorIndex, 0, 1);
        Util.applyMovementLimits(this, actorIndex);
    }

    // ========================================================================
// PATTERN B
// ========================================================================
    private void updateKind18Mode1(int actorIndex) {
        // Type 18 mode 1, on walk 9, idle 8 and hurt 10, with four routes: repeated melee in
        // animation 13, a burst from animation 14, repeated forward shots from 15, and a teleport
        // beside the hero in animation 16. Every route ends when idle animation 8 returns.
        switch (states[actorIndex][2]) {
            case 0: // --------- DECIDE ATTACK ---------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                // Four-way pick, each route about a quarter of the time.
                byte choice = (byte) Util.abs(GameScreen.random.nextInt() % 4);
                switch (choice) {
                    case 0:
                        states[actorIndex][2] = 1;
                        break;

                    case 1:
                        states[actorIndex][2] = 4;
                        break;

                    case 2:
                        states[actorIndex][2] = 7;
                        break;

                    case 3:
                        states[actorIndex][2] = 10;
                        break;
                }
                break;

            case 1: // --------- ATTACK MOVE 1 ---------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateMovement(actorIndex, 9, 8, 10);
                states[actorIndex][7]--;

                if (isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 2; // attack start
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnimation(actorIndex, 8, 0);
                    } else {
                        states[actorIndex][7] = states[actorIndex][6];
                    }
                }
                break;

            case 2: // --------- ATTACK PRE DELAY ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateFacing(actorIndex);

                states[actorIndex][7]++;

                if (states[actorIndex][7] > states[actorIndex][6]) {
                    setAnimation(actorIndex, 13, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 3;
                }

                if (!isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 3: // --------- WAIT TILL ATTACK SEQUENCE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                // Counts the attack only once idle 8 is back; until then the state waits.
                if (getAnimation(actorIndex) != 8) {
                    break;
                }

                if (states[actorIndex][14] >= states[actorIndex][13]) {
                    states[actorIndex][7] = 0;
                    states[actorIndex][2] = 0;
                } else {
                    states[actorIndex][2] = 2; // repeat attack setup
                }
                break;
            }

            case 4: // --------- ATTACK MOVE 2 ---------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateMovement(actorIndex, 9, 8, 10);
                states[actorIndex][7]--;

                if (isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 5; // radial attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnimation(actorIndex, 8, 0);
                    } else {
                        states[actorIndex][7] = states[actorIndex][6];
                    }
                }
                break;

            case 5: // --------- RADIAL ATTACK CHARGE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateFacing(actorIndex);

                states[actorIndex][7]++;

                if (states[actorIndex][7] > states[actorIndex][6]) {
                    setAnimation(actorIndex, 14, 0);
                    states[actorIndex][2] = 6;
                }

                if (!isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 6: // --------- RADIAL EFFECT SPAWN ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                // Same twelve-spot burst as mode 0, timed to animation 14.
                if (getAnimation(actorIndex) == 14 && attackWidth(actorIndex) != 0 && attackHeight(actorIndex) != 0) {
                    game.projectiles.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);

                    game.projectiles.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            1, 1, 0, false, "",
                            (byte) actorIndex, 0, 16, -1);
                }

                if (getAnimation(actorIndex) == 8) {
                    states[actorIndex][7] = 0;
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 7: // --------- ATTACK MOVE 3 ---------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateMovement(actorIndex, 9, 8, 10);
                states[actorIndex][7]--;

                if (isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 8; // shot attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnimation(actorIndex, 8, 0);
                    } else {
                        states[actorIndex][7] = states[actorIndex][6];
                    }
                }
                break;

            case 8: // --------- SHOT ATTACK PRE DELAY ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateFacing(actorIndex);

                states[actorIndex][7]++;

                if (states[actorIndex][7] > states[actorIndex][6]) {
                    setAnimation(actorIndex, 15, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 9;
                }

                if (!isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 9: // --------- WAIT TILL SHOT ATTACK SEQUENCE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnimation(actorIndex) == 15 && attackWidth(actorIndex) != 0 && attackHeight(actorIndex) != 0) {
                    int offsetX = isFlipped(actorIndex) ? -40 : 40;

                    game.projectiles.spawn(
                            getX(actorIndex) + offsetX,
                            getY(actorIndex),
                            18, 1, 0,
                            isFlipped(actorIndex), "", (byte) actorIndex,
                            (byte) states[actorIndex][20], 17, -1);
                }

                if (getAnimation(actorIndex) == 8) {
                    if (states[actorIndex][14] >= states[actorIndex][13]) {
                        states[actorIndex][7] = 0;
                        states[actorIndex][2] = 0;
                    } else {
                        states[actorIndex][2] = 8; // repeat shot attack
                    }
                }
                break;
            }

            case 10: // --------- ATTACK MOVE 4 ---------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateMovement(actorIndex, 9, 8, 10);
                states[actorIndex][7]--;

                if (isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12] << 2)
                        && states[actorIndex][7] < 0) {
                    // The teleport route rolls a fixed 50 percent instead of attackChance, and
                    // triggers from up to four times the vertical range.
                    if (Util.abs(GameScreen.random.nextInt() % 100) < 50) {
                        states[actorIndex][2] = 11; // teleport attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnimation(actorIndex, 8, 0);
                    } else {
                        states[actorIndex][7] = states[actorIndex][6];
                    }
                }
                break;

            case 11: // --------- TELEPORT ATTACK CHARGE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                updateFacing(actorIndex);

                states[actorIndex][7]++;

                if (states[actorIndex][7] > states[actorIndex][6]) {
                    setAnimation(actorIndex, 16, 0);
                    states[actorIndex][2] = 12;
                }

                if (!isHeroInRange(actorIndex, states[actorIndex][11], states[actorIndex][12] << 2)) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 12: // --------- TELEPORT ATTACK SEQUENCE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                // At tick 55 of animation 16, the monster jumps 50 px beside the hero on a random
                // side kept inside 0 to Camera.getWidth(), then faces the hero. The damage comes
                // from the normal contact check in the tail.
                if (getAnimation(actorIndex) == 16 && getAnimTick(actorIndex) == 55) {
                    // reappear beside the hero, on a random side that stays inside the bounds
                    int offset = 50;
                    if (Util.abs(GameScreen.random.nextInt() % 100) < 50) {
                        if (game.hero.getX(0) - offset < 0) {
                            setPosition(actorIndex, game.hero.getX(0) + offset, game.hero.getY(0) + 1);
                        } else {
                            setPosition(actorIndex, game.hero.getX(0) - offset, game.hero.getY(0) + 1);
                        }
                    } else {
                        if (game.hero.getX(0) + offset > Camera.getWidth()) {
                            setPosition(actorIndex, game.hero.getX(0) - offset, game.hero.getY(0) + 1);
                        } else {
                            setPosition(actorIndex, game.hero.getX(0) + offset, game.hero.getY(0) + 1);
                        }
                    }
                    updateFacing(actorIndex);
                }

                if (getAnimation(actorIndex) == 8) {
                    states[actorIndex][7] = 0;
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 100: // --------- WAIT FOR IDLE ---------
                if (getAnimation(actorIndex) == 8) {
                    states[actorIndex][2] = 0;
                }
                break;
        }

        // ---------------------------------------------------------------------
        // COMMON pattern B
        // ---------------------------------------------------------------------
        updateCombat(actorIndex, 10, 11, true);

        attackHero(
                actorIndex,
                states[actorIndex][11],
                states[actorIndex][12],
                true,
                states[actorIndex][21]);

        applyMoveSpeed(actorIndex, 9);
        stopWalkingIfBlocked(actorIndex, 8, 9);
        Util.applyMovementLimits(this, actorIndex);
    }

    // ========================================================================
// Dispatch by variant
// ========================================================================
    private void updateMovePattern(int actorIndex) {
        // Type 17: mode 0 is the straight melee, mode 1 the ring-casting variant. Other modes only
        // step.
        switch (getMode(actorIndex)) {
            case 0:
                updateStraightAttack(actorIndex);
                break;

            case 1:
                runRadialVariant(actorIndex);
                break;
        }
    }

	// Attack state machines (straight, radial and spread attacks and the attack dispatcher) for monster AI.
	public static final byte FRAME_SHOOT_2	= 19;
	/**
	 * Type 17 mode 0, on walk 1, idle 0 and hurt 2. Route A plays animation 3 once; route B, at
	 * half the horizontal range, repeats animation 4; route C repeats animation 5. attackDamage is
	 * set to [19], [20] or [21] only on the frame a wind-up completes and is 0 otherwise;
	 * attackHero does not read it.
	 */
	private void updateStraightAttack(int index) {
		// ai atacand in plan
		// caute victima; se aprobie pana la o anumita distanta de ea (jumate dim S)
		// se opreste, imeadiat ce sta, incepe ciclul attack
		
		int attackDamage = 0;
		switch(states[index][2]) {
			case 0: {
				if(consumeStunTimer(index)) break;
				byte choice = (byte)Util.abs(GameScreen.random.nextInt() % 3);
				// slash a - etc
				if(choice == 0)
					states[index][2] = 1;
				else if(choice == 1)
					states[index][2] = 4;
				else if(choice == 2)
					states[index][2] = 7;
			}
			break;
			////////////////////////////////////
			case 1: { // slash a - run
				if(consumeStunTimer(index)) break;
				updateMovement(index, 1, 0, 2);
				states[index][7]--;
				if(isHeroInRange(index, states[index][11], states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 2;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 0, 0);
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 2: { // slash a - attack 1
				if(consumeStunTimer(index)) break;
				updateFacing(index);
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 3, 0);
					states[index][2] = 3;
					// This value lasts only for the current frame; the next frame starts again
					// from 0.
					attackDamage = states[index][19];
				}
				if(!isHeroInRange(index, states[index][11], states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 3: { // slach a - waiting for animation end
				if(consumeStunTimer(index)) break;
				// Route A counts no repeats: [14] is not raised, so it returns to state 0 after
				// one attack.
				if(getAnimation(index) == 0) {
					states[index][7] = 0;
					states[index][2] = 0;
				}
			}
			break;
			////////////////////////////////////
			case 4: { // slash b - run			
				if(consumeStunTimer(index)) break;
				updateMovement(index, 1, 0, 2);
				states[index][7]--;
				// Half range: [11] = 65 becomes 32, so route B only starts close to the hero.
				if(isHeroInRange(index, states[index][11] >> 1, states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 5;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 0, 0);					
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 5: { // slash b - attack
				if(consumeStunTimer(index)) break;	
				updateFacing(index);		
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 4, 0);					
					states[index][14]++;
					states[index][2] = 6;
					attackDamage = states[index][20];
				}
				if(!isHeroInRange(index, states[index][11] >> 1, states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 6: { // slash b - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 0) {
					if(states[index][14] >= states[index][13]) {
						states[index][7] = 0;
						states[index][2] = 0;
					} else {
						states[index][2] = 5;
					}
				}
			}
			break;
			///////////////////////////////////////
			case 7: { // slash c - run			
				if(consumeStunTimer(index)) break;
				updateMovement(index, 1, 0, 2);
				states[index][7]--;
				if(isHeroInRange(index, states[index][11], states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 8;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 0, 0);	
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 8: { // slash c - attack
				if(consumeStunTimer(index)) break;
				updateFacing(index);
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 5, 0);
					states[index][14]++;
					states[index][2] = 9;	
					attackDamage = states[index][21];
				}	
				if(!isHeroInRange(index, states[index][11], states[index][12]))
					states[index][2] = 0;		
			}
			break;
			case 9: { // slach c - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 0) {
					if(states[index][14] >= states[index][13]) {
						states[index][7] = 0;
						states[index][2] = 0;	
					} else {
						states[index][2] = 7;					
					}
				}
			}
			break;
			/////////////////////////////////////////////
			case 100: {
				if(getAnimation(index) == 0)
					states[index][2] = 0;
			}
			break;
		}
		// The knockdown animation here is 6 instead of 3.
		updateCombat(index, 2, 6, true);
		attackHero(index, states[index][11], states[index][12], true, attackDamage);
		applyMoveSpeed(index, 1);
		stopWalkingIfBlocked(index, 0, 1);
		Util.applyMovementLimits(this, index);
	}
	/**
	 * Type 17 mode 1, on walk 9, idle 8 and hurt 10. It has the same three routes as the straight
	 * variant, with attack animations 11, 12 and 13. Route C has double vertical range and places
	 * eight objects on two diagonal rings. Routes end when idle 8 returns.
	 */
	private void runRadialVariant(int index) {
		// ai atacand in plan
		// caute victima; se aprobie pana la o anumita distanta de ea (jumate dim S)
		// se opreste, imeadiat ce sta, incepe ciclul attack
		int attackDamage = 0;
		switch(states[index][2]) {
			case 0: {
				if(consumeStunTimer(index)) break;
				byte choice = (byte)Util.abs(GameScreen.random.nextInt() % 3);
				// slash a - etc
				if(choice == 0)
					states[index][2] = 1;
				else if(choice == 1)
					states[index][2] = 4;
				else if(choice == 2)
					states[index][2] = 7;
			}
			break;
			////////////////////////////////////
			case 1: { // slash a - run
				if(consumeStunTimer(index)) break;
				updateMovement(index, 9, 8, 10);
				states[index][7]--;
				if(isHeroInRange(index, states[index][11], states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 2;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 8, 0);
					} else {
						states[index][7] = states[index][6];						
					}
				}

			}
			break;
			case 2: { // slash a - attack 1
				if(consumeStunTimer(index)) break;
				updateFacing(index);			
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 11, 0);
					states[index][2] = 3;
					attackDamage = states[index][19];
				}
				if(!isHeroInRange(index, states[index][11], states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 3: { // slach a - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 8) {
					states[index][7] = 0;
					states[index][2] = 0;
				}
			}
			break;
			////////////////////////////////////
			case 4: { // slash b - run			
				if(consumeStunTimer(index)) break;
				updateMovement(index, 9, 8, 10);
				states[index][7]--;
				if(isHeroInRange(index, states[index][11] >> 1, states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 5;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 8, 0);
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 5: { // slash b - attack
				if(consumeStunTimer(index)) break;	
				updateFacing(index);			
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 12, 0);
					states[index][14]++;
					states[index][2] = 6;
					attackDamage = states[index][20];
				}
				if(!isHeroInRange(index, states[index][11] >> 1, states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 6: { // slash b - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 8) {
					if(states[index][14] >= states[index][13]) {
						states[index][7] = 0;
						states[index][2] = 0;
					} else {
						states[index][2] = 5;
					}
				}
			}
			break;
			///////////////////////////////////////
			case 7: { // slash c - run			
				if(consumeStunTimer(index)) break;
				updateMovement(index, 9, 8, 10);
				states[index][7]--;
				// Route C uses double vertical range for both its trigger and its abort check.
				if(isHeroInRange(index, states[index][11], states[index][12] << 1) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 8;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 8, 0);
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 8: { // slash c - attack
				if(consumeStunTimer(index)) break;
				updateFacing(index);			
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 13, 0);
					states[index][14]++;
					states[index][2] = 9;	
					attackDamage = states[index][21];
				}	
				if(!isHeroInRange(index, states[index][11], states[index][12] << 1))
					states[index][2] = 0;		
			}
			break;
			case 9: { // slach c - waiting for animation end
				if(consumeStunTimer(index)) break;
				// Eight spots: the diagonal corners at 2 and at 4 tiles, spawned on every frame of
				// animation 13 that has an attack box. Unlike the type 18 burst, there are no
				// spots on the monster's own row.
				if(getAnimation(index) == 13 && attackWidth(index) != 0 && attackHeight(index) != 0) {
					// two rings of four spawns around the caster
					game.projectiles.spawn(getX(index) - (GameScreen.tileSize * 2)
							, getY(index) - (GameScreen.tileSize * 2)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
					game.projectiles.spawn(getX(index) + (GameScreen.tileSize * 2)
							, getY(index) - (GameScreen.tileSize * 2)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
					game.projectiles.spawn(getX(index) - (GameScreen.tileSize * 2)
							, getY(index) + (GameScreen.tileSize * 2)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
					game.projectiles.spawn(getX(index) + (GameScreen.tileSize * 2)
							, getY(index) + (GameScreen.tileSize * 2)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
					game.projectiles.spawn(getX(index) - (GameScreen.tileSize * 4)
							, getY(index) - (GameScreen.tileSize * 4)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
					game.projectiles.spawn(getX(index) + (GameScreen.tileSize * 4)
							, getY(index) - (GameScreen.tileSize * 4)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
					game.projectiles.spawn(getX(index) - (GameScreen.tileSize * 4)
							, getY(index) + (GameScreen.tileSize * 4)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
					game.projectiles.spawn(getX(index) + (GameScreen.tileSize * 4)
							, getY(index) + (GameScreen.tileSize * 4)
							, 1, 1
							, 0, false, "", (byte)index, 0, 16, -1);					
				}
				if(getAnimation(index) == 8) {
					if(states[index][14] >= states[index][13]) {
						states[index][7] = 0;
						states[index][2] = 0;	
					} else {
						states[index][2] = 7;					
					}
				}
			}
			break;
			/////////////////////////////////////////////
			case 100: {
				if(getAnimation(index) == 8)
					states[index][2] = 0;
			}
			break;
		}
		// Passes 8 as the hurt animation and 14 as the knockdown for this variant.
		updateCombat(index, 8, 14, true);
		attackHero(index, states[index][11], states[index][12], true, attackDamage);
		applyMoveSpeed(index, 9);
		stopWalkingIfBlocked(index, 8, 9);
		Util.applyMovementLimits(this, index);
	}
	
	/**
	 * Type 16: mode 0 is the spread and summon shooter, mode 1 adds the hop route. Other modes do
	 * nothing.
	 */
	private void updateAttack(int index) {
		switch(getMode(index)) {
			case 0: {
				updateSpreadAttack(index);
			}
			break;
			case 1: {
				updateKind16Mode1(index);
			}
			break;
			default: {

			}
		}
	}
	
	/**
	 * Type 16 mode 0, on walk 1, idle 0 and hurt 2. Route A fires one shot with [19] from
	 * animation 5, and route B repeats a shot with [20]. Route C summons three type 10 minions,
	 * but only when none of the previous three remains; otherwise route A is taken instead.
	 */
	private void updateSpreadAttack(int index) {
		// ai atacand in plan
		// caute victima; se aprobie pana la o anumita distanta de ea
		// se opreste, imeadiat ce sta, incepe ciclul attack

		switch(states[index][2]) {
			case 0: {
				if(consumeStunTimer(index)) break;
				byte choice = (byte)Util.abs(GameScreen.random.nextInt() % 3);
				if(choice == 0)
					states[index][2] = 1;
				else if(choice == 1)
					states[index][2] = 4;
				else if(choice == 2) {
					// cauta eventualele entitati cu care sa atace
					if(minionLeft != -1 && isRemoved(minionLeft))
						minionLeft = -1;
					if(minionRight != -1 && isRemoved(minionRight))
						minionRight = -1;
					if(minionCenter != -1 && isRemoved(minionCenter))
						minionCenter = -1;
					
					// The summon is refused while any earlier minion is still alive, and the pick
					// falls back to route A.
					if(minionLeft == -1 && minionRight == -1 && minionCenter == -1)
						states[index][2] = 7;
					else
						states[index][2] = 1;
				}
			}
			break;
			////////////////////////////////////
			case 1: { // slash a - run
				if(consumeStunTimer(index)) break;
				updateMovement(index, 1, 0, 2);
				states[index][7]--;
				if(isHeroInRange(index, states[index][11], states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 2;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 0, 0);
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 2: { // slash a - attack 1
				if(consumeStunTimer(index)) break;
				updateFacing(index);
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 5, 0);
					states[index][2] = 3;
				}
				if(!isHeroInRange(index, states[index][11], states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 3: { // slach a - waiting for animation end
				if(consumeStunTimer(index)) break;
				// The shot goes out on each frame of animation 5 that has an attack box, 40 px
				// ahead on the facing side.
				if(getAnimation(index) == 5) {
					if(attackWidth(index) != 0) {
						if(attackHeight(index) != 0) {
							int add = 40;
							if(isFlipped(index))
								add = -40;
							// Shot type 16 subtype 0 with [19]; route B's shot uses subtype 1,
							// [20] and a different animation value.
							game.projectiles.spawn(getX(index) + add, getY(index)
									, 16, 0
									, 0, isFlipped(index), "", (byte)index, (byte)states[index][19], 17, -1);					
						}
					}
				}
				if(getAnimation(index) == 0) {
					states[index][7] = 0;
					states[index][2] = 0;
				}
			}
			break;
			////////////////////////////////////
			case 4: { // slash b - run			
				if(consumeStunTimer(index)) break;
				updateMovement(index, 1, 0, 2);
				states[index][7]--;
				if(isHeroInRange(index, states[index][11], states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 5;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 0, 0);					
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 5: { // slash b - attack
				if(consumeStunTimer(index)) break;	
				updateFacing(index);		
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 5, 0);					
					states[index][14]++;
					states[index][2] = 6;
				}
				if(!isHeroInRange(index, states[index][11], states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 6: { // slash b - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 5) {
					if(attackWidth(index) != 0) {
						if(attackHeight(index) != 0) {
							int add = 40;
							if(isFlipped(index))
								add = -40;
							game.projectiles.spawn(getX(index) + add, getY(index)
									, 16, 1
									, 0, isFlipped(index), "", (byte)index, (byte)states[index][20], 18, -1);					
						}
					}
				}
				if(getAnimation(index) == 0) {
					if(states[index][14] >= states[index][13]) {
						states[index][7] = 0;
						states[index][2] = 0;
					} else {
						states[index][2] = 5;
					}
				}
			}
			break;
			///////////////////////////////////////
			case 7: { // slash c - run			
				if(consumeStunTimer(index)) break;
				updateMovement(index, 1, 0, 2);
				states[index][7]--;
				if(isHeroInRange(index, states[index][11], states[index][12]) && states[index][7] < 0) {
					if(Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
						states[index][2] = 8;
						states[index][7] = 0;
						states[index][14] = 0;
						setAnimation(index, 0, 0);	
					} else {
						states[index][7] = states[index][6];						
					}
				}
			}
			break;
			case 8: { // slash c - attack
				if(consumeStunTimer(index)) break;
				updateFacing(index);
				states[index][7]++;
				if(states[index][7] > states[index][6]) {
					setAnimation(index, 7, 0);
					states[index][2] = 9;					
				}	
				if(!isHeroInRange(index, states[index][11], states[index][12]))
					states[index][2] = 0;		
			}
			break;
			case 9: { // slach c - waiting for animation end
				if(consumeStunTimer(index)) break;
				// The summon fires on every frame of animation 7 that has an attack box, and each
				// time it overwrites the three minion slots.
				if(getAnimation(index) == 7) {
					if(attackWidth(index) != 0) {
						if(attackHeight(index) != 0) {
							// Minions are placed at x-10, x+10 and x, copying this monster's
							// facing, tag and level, each with a type 115 marker at its spot. The
							// byte cast keeps spawn's result, in which -1 marks a failed spawn.
							minionLeft = (byte)(spawn(getX(index) - 10
													, getY(index)
													, 10, 0
													, 0, isFlipped(index), "", getTag(index), getLevel(index), 0, -1));
							game.projectiles.spawn(getX(index) - 10
									, getY(index)
									, 115, 0
									, 0, isFlipped(index), "", 0, 0, 0, -1);					
							minionRight = (byte)(spawn(getX(index) + 10
									, getY(index)
									, 10, 0
									, 0, isFlipped(index), "", getTag(index), getLevel(index), 0, -1));
							game.projectiles.spawn(getX(index) + 10
									, getY(index)
									, 115, 0
									, 0, isFlipped(index), "", 0, 0, 0, -1);									
							minionCenter = (byte)(spawn(getX(index)
									, getY(index)
									, 10, 0
									, 0, isFlipped(index), "", getTag(index), getLevel(index), 0, -1));
							game.projectiles.spawn(getX(index)
									, getY(index)
									, 115, 0
									, 0, isFlipped(index), "", 0, 0, 0, -1);
							// Only successful spawns get stats; initEntity scales them by the
							// inherited tag and level like any type 10 monster.
							if(minionLeft != -1)
								initEntity(minionLeft);
							if(minionRight != -1)
								initEntity(minionRight);
							if(minionCenter != -1)
								initEntity(minionCenter);
						}
					}
				}
				if(getAnimation(index) == 0) {
					states[index][7] = 0;
					states[index][2] = 0;	
				}
			}
			break;
			/////////////////////////////////////////////
			case 100: {
				if(getAnimation(index) == 0)
					states[index][2] = 0;
			}
			break;
		}
		updateCombat(index, 2, 3, true);
		attackHero(index, states[index][11], states[index][12], true, states[index][21]);
		applyMoveSpeed(index, 1);
		stopWalkingIfBlocked(index, 0, 1);
		Util.applyMovementLimits(this, index);
	}

    // Per-type monster AI state machines.
    private void updateKind16Mode1(int i) {
        // Type 16 mode 1, on walk 9, idle 8 and hurt 10, with four routes: a single shot
        // (animation 13), a repeated shot (13), the three-minion summon (15) and a hop through
        // four corners (19). Routes end when idle 8 returns.
        switch (states[i][2]) {
            case 0: {
                if (consumeStunTimer(i)) {
                    break;
                }

                // Pick one of four attack patterns at random
                byte rand = (byte) Util.abs((GameScreen.random.nextInt() % 4));
                if (rand == 0) {
                    states[i][2] = 1;
                } else if (rand == 1) {
                    states[i][2] = 4;
                } else if (rand == 2) {
                    // Forget summoned monsters that are gone
                    if (minionLeft != -1) {
                        if (isRemoved(minionLeft)) {
                            minionLeft = -1;
                        }
                    }
                    if (minionRight != -1) {
                        if (isRemoved(minionRight)) {
                            minionRight = -1;
                        }
                    }
                    if (minionCenter != -1) {
                        if (isRemoved(minionCenter)) {
                            minionCenter = -1;
                        }
                    }
                    // Summon only when none of the previous ones is left
                    if (minionLeft == -1 && minionRight == -1 && minionCenter == -1) {
                        states[i][2] = 7;
                    } else {
                        states[i][2] = 1;
                    }
                } else if (rand == 3) {
                    states[i][2] = 10;
                }
                break;
            }
            case 1:
                if (consumeStunTimer(i)) {
                    break;
                }

                updateMovement(i, 9, 8, 10);

                // Attack cooldown tick
                states[i][7]--;

                // When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {
                        states[i][2] = 2;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 8, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }

                updateFacing(i);

                // Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 13, 0);
                    states[i][2] = 3;
                }

                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 3:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 13 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    // Shot type 16 subtype 0 with [19], 40 px ahead on the facing side.
                    int dirOffset = (isFlipped(i)) ? (-40) : 40;
                    game.projectiles.spawn(
                            getX(i) + dirOffset,
                            getY(i),
                            16,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            (byte) i,
                            (byte) states[i][19],
                            17,
                            -1
                    );
                }

                if (getAnimation(i) == 8) {
                    states[i][7] = 0;
                    states[i][2] = 0;
                }
                break;
            case 4:
                if (consumeStunTimer(i)) {
                    break;
                }

                updateMovement(i, 9, 8, 10);
                // Attack cooldown tick
                states[i][7]--;
                // When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {
                        states[i][2] = 5;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 8, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 5:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                // Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 13, 0);
                    states[i][14]++;
                    states[i][2] = 6;
                }

                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 6:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 13 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    int dirOffset = (isFlipped(i)) ? (-40) : 40;
                    game.projectiles.spawn(
                            getX(i) + dirOffset,
                            getY(i),
                            16,
                            1,
                            0,
                            isFlipped(i),
                            "",
                            (byte) i,
                            (byte) states[i][20],
                            18,
                            -1
                    );
                }

                // Repeat the shot until the hit counter reaches its limit
                if (getAnimation(i) == 8) {
                    if (states[i][14] >= states[i][13]) {
                        states[i][7] = 0;
                        states[i][2] = 0;
                    } else {
                        states[i][2] = 5;
                    }
                }
                break;
            case 7:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 9, 8, 10);
                // Attack cooldown tick
                states[i][7]--;
                // When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {
                        states[i][2] = 8;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 8, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 8:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                // Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 15, 0);
                    states[i][2] = 9;
                }

                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 9:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Summon three monsters side by side, each with an effect on its spot
                if (getAnimation(i) == 15 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    // Same summon as in updateSpreadAttack: three type 10 minions at x-10, x+10
                    // and x sharing tag and level, each with a type 115 marker; -1 from spawn
                    // means no minion.
                    minionLeft = (byte) spawn(
                            getX(i) - 10,
                            getY(i),
                            10,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            getTag(i),
                            getLevel(i),
                            0,
                            -1
                    );
                    game.projectiles.spawn(
                            getX(i) - 10,
                            getY(i),
                            115,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            0,
                            0,
                            0,
                            -1
                    );
                    minionRight = (byte) spawn(
                            getX(i) + 10,
                            getY(i),
                            10,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            getTag(i),
                            getLevel(i),
                            0,
                            -1
                    );
                    game.projectiles.spawn(
                            getX(i) + 10,
                            getY(i),
                            115,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            0,
                            0,
                            0,
                            -1
                    );
                    minionCenter = (byte) spawn(
                            getX(i),
                            getY(i),
                            10,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            getTag(i),
                            getLevel(i),
                            0,
                            -1
                    );
                    game.projectiles.spawn(
                            getX(i),
                            getY(i),
                            115,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            0,
                            0,
                            0,
                            -1
                    );

                    if (minionLeft != -1) {
                        initEntity(minionLeft);
                    }
                    if (minionRight != -1) {
                        initEntity(minionRight);
                    }
                    if (minionCenter != -1) {
                        initEntity(minionCenter);
                    }
                }

                if (getAnimation(i) == 8) {
                    states[i][7] = 0;
                    states[i][2] = 0;
                }
                break;
            case 10:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 9, 8, 10);
                // Attack cooldown tick
                states[i][7]--;
                // Wider vertical reach for this attack
                if (isHeroInRange(i, states[i][11], states[i][12] << 2)
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {
                        states[i][2] = 11;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 8, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 11:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                // Advance attack wind-up timer
                states[i][7]++;
                // [14] is reused as the corner index for the hop, starting at 0, and the start
                // position is stored in the shared hopOrigin fields.
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 19, 0);
                    states[i][14] = 0;
                    // Remember where the attack started
                    hopOriginX = getX(i);
                    hopOriginY = getY(i);
                    states[i][2] = 12;
                }

                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12] << 2)) {
                    states[i][2] = 0;
                }
                break;
            // Hop between four diagonal spots around the saved start position
            case 12:
                if (consumeStunTimer(i)) {
                    break;
                }

                // The hop happens once per pass through tick 16 of animation 19.
                if (getAnimation(i) == 19 && getAnimTick(i) == 16) {

                    // Four diagonal offsets, in tiles
                    int[][] dirs = {{-4, -4}, {4, 4}, {-4, 4}, {4, -4}};

                    // Corners are 4 tiles out on both axes. Example with a tile size of 16,
                    // starting from (200, 300): first (136, 236), then (264, 364), (136, 364) and
                    // (264, 236).
                    int tx = hopOriginX + (dirs[states[i][14]][0] * GameScreen.tileSize);
                    int ty = hopOriginY + (dirs[states[i][14]][1] * GameScreen.tileSize);

                    // Clamp target X within horizontal map boundaries
                    if (tx <= 0) {
                        // Out-of-bounds corners are pulled 2 tiles inside. An x at or below 0
                        // becomes 2 tiles, and an x at or past Camera.getWidth() becomes the width
                        // minus 2 tiles. y uses 220 as its upper edge and Camera.getHeight() as
                        // its lower one.
                        tx = GameScreen.tileSize * 2;
                    } else if (tx >= Camera.getWidth()) {
                        tx = Camera.getWidth() - (GameScreen.tileSize * 2);
                    }

                    // Clamp target Y within vertical map boundaries
                    if (ty <= 220) {
                        ty = 220 + (GameScreen.tileSize * 2);
                    } else if (ty >= Camera.getHeight()) {
                        ty = Camera.getHeight() - (GameScreen.tileSize * 2);
                    }
                    setPosition(i, tx, ty);

                    // Cycle to next offset, reset after last one
                    states[i][14] = ((++states[i][14]) > (dirs.length - 1)) ? (0) : (states[i][14]);
                    // A type 1 object with animation value 16 is left at each landing spot.
                    game.projectiles.spawn(getX(i), getY(i),
                            1,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            0,
                            0,
                            16,
                            -1
                    );
                }
                // When attack animation ends, return to idle at the start position
                if (getAnimation(i) == 8) {
                    states[i][7] = 0;
                    states[i][2] = 0;
                    // Goes back to the saved start position when the idle animation returns.
                    setPosition(i, hopOriginX, hopOriginY);
                }
                break;
            case 100:
                if (getAnimation(i) == 8) {
                    states[i][2] = 0;
                }
                break;
            default:
                break;
        }
        updateCombat(i, 10, 11, true);
        attackHero(i, states[i][11], states[i][12], true, states[i][21]);
        applyMoveSpeed(i, 9);
        stopWalkingIfBlocked(i, 8, 9);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);
    }

    /**
     * Type 10 subtype 0: a single route that walks, rolls a fixed 50 percent instead of
     * attackChance, winds up and repeats attack 7 up to [13]. A dead slot only picks death
     * animation 4 or 5 and is clamped, taking no more hits; onMonsterActionEnd calls transform
     * when that animation ends.
     */
    private void updateWalker(int i) {
        if (isDead(i)) {
            // Pick one of the two death animations
            if (getAnimation(i) != 4 && getAnimation(i) != 5) {
                if ((Util.abs((GameScreen.random.nextInt() % 2))) == 0) {
                    setAnimation(i, 4, 0);
                } else {
                    setAnimation(i, 5, 0);
                }
            }
            Util.applyMovementLimits(this, i);
            return;
        }
        switch (states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }

                updateMovement(i, 1, 0, 2);
                // Attack cooldown tick
                states[i][7]--;
                // When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < 50) {
                        states[i][2] = 1;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 0, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 1:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                // Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 7, 0);
                    states[i][14]++;
                    states[i][2] = 2;
                }

                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }

                break;

            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }
                // Repeat the attack until the hit counter reaches its limit
                if (getAnimation(i) == 0) {
                    if (states[i][14] >= states[i][13]) {
                        states[i][7] = 0;
                        states[i][2] = 0;
                    } else {
                        states[i][2] = 1;
                    }
                }
                break;
            case 100:
                if (getAnimation(i) == 0) {
                    states[i][2] = 0;
                }
                break;
            default:
                break;
        }
        updateCombat(i, 2, 3, true);
        // Contact hits from the type 10 subtypes are light (heavyHit false), with [19].
        attackHero(i, states[i][11], states[i][12], false, states[i][19]);
        applyMoveSpeed(i, 1);
        stopWalkingIfBlocked(i, 0, 1);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);
    }

    /**
     * Type 10 subtype 8: the same machine as the walker on its own animation block (walk 9, idle
     * 8, attack 15, death 12/13), rolling against attackChance.
     */
    private void updateRunner(int i) {
        if (isDead(i)) {
            // Pick one of the two death animations
            if (getAnimation(i) != 12 && getAnimation(i) != 13) {
                if ((Util.abs((GameScreen.random.nextInt() % 2))) == 0) {
                    setAnimation(i, 12, 0);
                } else {
                    setAnimation(i, 13, 0);
                }
            }

            Util.applyMovementLimits(this, i);
            return;
        }
        switch (states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }

                updateMovement(i, 9, 8, 10);

                // Attack cooldown tick
                states[i][7]--;

                // When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {

                        states[i][2] = 1;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 8, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }

                break;
            case 1:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                // Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 15, 0);

                    states[i][14]++;
                    states[i][2] = 2;

                }

                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {

                    states[i][2] = 0;
                }

                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Repeat the attack until the hit counter reaches its limit
                if (getAnimation(i) == 8) {
                    if (states[i][14] >= states[i][13]) {
                        states[i][7] = 0;
                        states[i][2] = 0;
                    } else {
                        states[i][2] = 1;
                    }
                }

                break;

            case 100:
                if (getAnimation(i) == 8) {
                    states[i][2] = 0;
                }
                break;
            default:
                break;

        }
        // Runner hurt 10 and knockdown 11, with walk 9 for applyMoveSpeed and idle 8 for
        // stopWalkingIfBlocked.
        updateCombat(i, 10, 11, true);

        attackHero(i, states[i][11], states[i][12], false, states[i][19]);
        applyMoveSpeed(i, 9);
        stopWalkingIfBlocked(i, 8, 9);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }

    /**
     * Type 10 subtype 16: a ranged version on animations 16 to 23 that deals no contact damage.
     * Its attack spawns a type 10 shot with [19].
     */
    private void updateFlyer(int i) {
        if (isDead(i)) {
            // Pick one of the two death animations
            if (getAnimation(i) != 20 && getAnimation(i) != 21) {
                if ((Util.abs((GameScreen.random.nextInt() % 2))) == 0) {
                    setAnimation(i, 20, 0);
                } else {
                    setAnimation(i, 21, 0);
                }
            }

            Util.applyMovementLimits(this, i);
            return;
        }
        switch (states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }

                updateMovement(i, 17, 16, 18);

                // Attack cooldown tick
                states[i][7]--;
                // When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {
                        states[i][2] = 1;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 16, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 1:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                // Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 23, 0);
                    states[i][14]++;
                    states[i][2] = 2;

                }
                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 23 && attackWidth(i) != 0 && attackHeight(i) != 0) {
                    // Type 10 shot with [19] and animation value 24, spawned at the flyer's own
                    // position.
                    game.projectiles.spawn(
                            getX(i),
                            getY(i),
                            10,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            (byte) i,
                            (byte) states[i][19],
                            24,
                            -1
                    );
                    // Leaves the state for this frame, so the repeat check waits for a frame
                    // without an attack box.
                    break;
                }

                // Repeat the attack until the hit counter reaches its limit
                if (getAnimation(i) == 16) {
                    if (states[i][14] >= states[i][13]) {
                        states[i][7] = 0;
                        states[i][2] = 0;
                    } else {
                        states[i][2] = 1;
                    }

                }

                break;
            case 100:
                if (getAnimation(i) == 16) {
                    states[i][2] = 0;
                }
                break;
            default:

                break;
        }
        // There is no attackHero call: the flyer hurts only through its shots.
        updateCombat(i, 18, 19, true);
        applyMoveSpeed(i, 17);
        stopWalkingIfBlocked(i, 16, 17);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }

    /**
     * Type 10 subtype 25: melee on animations 25 to 32, with the fixed 50 percent roll like
     * subtype 0.
     */
    private void updateCrawler(int i) {
        if (isDead(i)) {
            // Pick one of the two death animations
            if (getAnimation(i) != 29 && getAnimation(i) != 30) {
                if ((Util.abs((GameScreen.random.nextInt() % 2))) == 0) {
                    setAnimation(i, 29, 0);
                } else {
                    setAnimation(i, 30, 0);
                }
            }

            Util.applyMovementLimits(this, i);
            return;
        }
        switch (states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 26, 25, 27);
// Attack cooldown tick
                states[i][7]--;
// When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
// Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < 50) {
                        states[i][2] = 1;
                        states[i][7] = 0;
// Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 25, 0);
                    } else {
// Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 1:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
// Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 32, 0);
                    states[i][14]++;
                    states[i][2] = 2;
                }
// Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }
// Repeat the attack until the hit counter reaches its limit
                if (getAnimation(i) == 25) {
                    if (states[i][14] >= states[i][13]) {
                        states[i][7] = 0;
                        states[i][2] = 0;
                    } else {
                        states[i][2] = 1;
                    }
                }
                break;
            case 100:
                if (getAnimation(i) == 25) {
                    states[i][2] = 0;
                }
                break;
            default:
                break;
        }
        updateCombat(i, 27, 28, true);

        attackHero(i, states[i][11], states[i][12], false, states[i][19]);
        applyMoveSpeed(i, 26);
        stopWalkingIfBlocked(i, 25, 26);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }

    /**
     * Type 10 subtype 33: melee on animations 33 to 40, rolling against attackChance.
     */
    private void updateBouncer(int i) {
        if (isDead(i)) {
            // Pick one of the two death animations
            if (getAnimation(i) != 37 && getAnimation(i) != 38) {
                if ((Util.abs((GameScreen.random.nextInt() % 2))) == 0) {
                    setAnimation(i, 37, 0);
                } else {
                    setAnimation(i, 38, 0);
                }
            }

            Util.applyMovementLimits(this, i);
            return;
        }

        switch (states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }

                updateMovement(i, 34, 33, 35);
// Attack cooldown tick
                states[i][7]--;
// When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
// Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {
                        states[i][2] = 1;
                        states[i][7] = 0;
// Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 33, 0);
                    } else {
// Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }

                break;
            case 1:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
// Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 40, 0);
                    states[i][14]++;
                    states[i][2] = 2;
                }
// Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }

// Repeat the attack until the hit counter reaches its limit
                if (getAnimation(i) == 33) {
                    if (states[i][14] >= states[i][13]) {
                        states[i][7] = 0;
                        states[i][2] = 0;
                    } else {
                        states[i][2] = 1;
                    }
                }
                break;
            case 100:
                if (getAnimation(i) == 33) {
                    states[i][2] = 0;
                }
                break;
            default:
                break;
        }
        updateCombat(i, 35, 36, true);
        attackHero(i, states[i][11], states[i][12], false, states[i][19]);
        applyMoveSpeed(i, 34);
        stopWalkingIfBlocked(i, 33, 34);
// Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }

    /**
     * Type 10 subtype 41: the ranged pattern of subtype 16 on animations 41 to 48, with no contact
     * damage.
     */
    private void updateTurret(int i) {
        if (isDead(i)) {
// Pick one of the two death animations
            if (getAnimation(i) != 45 && getAnimation(i) != 46) {
                if ((Util.abs((GameScreen.random.nextInt() % 2))) == 0) {
                    setAnimation(i, 45, 0);
                } else {
                    setAnimation(i, 46, 0);
                }
            }
            Util.applyMovementLimits(this, i);
            return;
        }
        switch (states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateMovement(i, 42, 41, 43);
// Attack cooldown tick
                states[i][7]--;
                // When in contact range and cooldown expired, initiate attack
                if (isHeroInRange(i, states[i][11], states[i][12])
                        && states[i][7] < 0) {
                    // Roll for attack chance
                    if ((Util.abs((GameScreen.random.nextInt() % 100))) < attackChance) {
                        states[i][2] = 1;
                        states[i][7] = 0;
                        // Reset hit counter
                        states[i][14] = 0;
                        setAnimation(i, 41, 0);
                    } else {
                        // Attack chance missed; reset cooldown and try again next cycle
                        states[i][7] = states[i][6];
                    }
                }
                break;
            case 1:
                if (consumeStunTimer(i)) {
                    break;
                }
                updateFacing(i);
                // Advance attack wind-up timer
                states[i][7]++;
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 48, 0);
                    states[i][14]++;
                    states[i][2] = 2;

                }
                // Target out of reach: back to idle
                if (!isHeroInRange(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 48 && attackWidth(i) != 0 && attackHeight(i) != 0) {

                    // Same type 10 shot as the flyer's, from the turret's position.
                    game.projectiles.spawn(
                            getX(i),
                            getY(i),
                            10,
                            0,
                            0,
                            isFlipped(i),
                            "",
                            (byte) i,
                            (byte) states[i][19],
                            24,
                            -1
                    );
                    break;
                }

                // Repeat the attack until the hit counter reaches its limit
                if (getAnimation(i) == 41) {
                    if (states[i][14] >= states[i][13]) {
                        states[i][7] = 0;
                        states[i][2] = 0;
                    } else {
                        states[i][2] = 1;
                    }
                }
                break;
            case 100:
                if (getAnimation(i) == 41) {
                    states[i][2] = 0;
                }
                break;
            default:
                break;
        }

        updateCombat(i, 43, 44, true);

        applyMoveSpeed(i, 42);
        stopWalkingIfBlocked(i, 41, 42);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);
    }

	// Per-frame AI routines for several monster types. Each actor slot keeps its
	// data in states[slot]: [2] is the behaviour state, [6]/[7] the approach and
	// wind-up timer, [11]/[12] the attack range and [13]/[14] the repeat limit and count.
	public static final byte PATTERN_COUNT = 3;

	/**
	 * Type 11, on walk 1, idle 0 and hurt 2, with the single death animation 9. Route 1-3 repeats
	 * melee animation 5. Route 4-6, at double width, fires one type 11 shot with [20]. Route 7-9,
	 * also at double width, repeats animation 7, the only animation whose contact hits are heavy.
	 */
	private void updateFighter(int slot)
	{
	    if (isDead(slot)) {
	        if (getAnimation(slot) != 9) {
	            setAnimation(slot, 9, 0);
	        }
	        Util.applyMovementLimits(this, slot);
	        return;
	    }
	    
	    switch (states[slot][2])
	    {
	        case 0:
	            if (consumeStunTimer(slot)) {
	                break;
	            }
	            // pick one of the three attack patterns
	            byte attackType = (byte)Util.abs(GameScreen.random.nextInt() % 3);
	            if (attackType == 0) {
	                states[slot][2] = 1;
	            } else if (attackType == 1) {
	                states[slot][2] = 4;
	            } else if (attackType == 2) {
	                states[slot][2] = 7;
	            }
	            break;

	        case 1:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            if ((isHeroInRange(slot, states[slot][11], states[slot][12])) && (states[slot][7] < 0)) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 2;
	                    states[slot][7] = 0;

	                    states[slot][14] = 0;

	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;

	        case 2:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            updateFacing(slot);

	            states[slot][7]++;

	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 0x5, 0);

	                states[slot][14]++;
	                states[slot][2] = 3;
	            }
	            if (!isHeroInRange(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 3:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            if (getAnimation(slot) == 0) {
	                if (states[slot][14] >= states[slot][13]) {
	                    states[slot][7] = 0;
	                    states[slot][2] = 0;
	                } else {
	                    states[slot][2] = 2;
	                }
	            }
	            break;

	        case 4:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            // Routes 4-6 and 7-9 both use double horizontal range.
	            if ((isHeroInRange(slot, states[slot][11] << 1, states[slot][12])) && (states[slot][7] < 0)) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 5;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;

	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;

	        case 5:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            updateFacing(slot);

	            states[slot][7]++;

	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 0x6, 0);
	                states[slot][2] = 6;
	            }
	            if (!isHeroInRange(slot, states[slot][11] << 1, states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 6:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            // Each frame of animation 6 with an attack box tries to spawn a type 11 shot with
	            // [20].
	            if (getAnimation(slot) == 6) {
	                if (attackWidth(slot) != 0 && attackHeight(slot) != 0) {
	                    if (game.projectiles.spawn(
	                        getX(slot), getY(slot), 11,
	                        0, 0, isFlipped(slot),
	                        "", (byte) slot, (byte) states[slot][20],
	                        8, -1
	                    ) == -1) {
	                        // When spawn reports -1, the animation is reset to idle so the route
	                        // ends at once instead of waiting on an attack that fired nothing.
	                        setAnimation(slot, 0, 0);
	                    }
	                }
	            }

	            if (getAnimation(slot) == 0) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;

	        case 7:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            if ((isHeroInRange(slot, states[slot][11] << 1, states[slot][12])) && (states[slot][7] < 0)) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 8;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;

	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;

	        case 8:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            updateFacing(slot);

	            states[slot][7]++;

	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 0x7, 0);
	                states[slot][14]++;
	                states[slot][2] = 9;
	            }
	            if (!isHeroInRange(slot, states[slot][11] << 1, states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 9:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            if (getAnimation(slot) == 0) {
	                if (states[slot][14] >= states[slot][13]) {
	                    states[slot][7] = 0;
	                    states[slot][2] = 0;
	                } else {
	                    states[slot][2] = 8;
	                }
	            }
	            break;

	        case 100:
	            if (getAnimation(slot) == 0) {
	                states[slot][2] = 0;
	            }
	            break;
	            
	        default:
	            break;
	    }
	    updateCombat(slot, 0x2, 0x3, true);

	    // Contact damage is [19] here too; only the heavy flag depends on animation 7.
	    boolean heavyHit = getAnimation(slot) == 7;
	    attackHero(slot, states[slot][11], states[slot][12],
	              heavyHit, states[slot][19]);

	    applyMoveSpeed(slot, 1);
	    stopWalkingIfBlocked(slot, 0, 1);
	    Util.applyMovementLimits(this, slot);
	}

	/**
	 * Type 12, on walk 1, idle 0 and hurt 2, dying in 10 or 11. Route 1-3 repeats a type 12 shot
	 * with [19]. Route 4-6 repeats a type 0x66 (102) object with [20]. Route 7-9 jumps next to the
	 * hero and reverses its controls.
	 */
	private void updateSummoner(int slot)
	{
	    if (isDead(slot)) {
	        if ((getAnimation(slot) != 10) && (getAnimation(slot) != 11)) {
	            if (Util.abs(GameScreen.random.nextInt() % 2) == 0) {
	                setAnimation(slot, 10, 0);
	            } else {
	                setAnimation(slot, 11, 0);
	            }
	        }
	        Util.applyMovementLimits(this, slot);
	        return;
	    }

	    switch (states[slot][2])
	    {
	        case 0: {
	            if (consumeStunTimer(slot)) {
	                break;
	            }
	            byte action = (byte)Util.abs(GameScreen.random.nextInt() % 3);
	            if (action == 0) {
	                states[slot][2] = 1;
	            } else if (action == 1) {
	                states[slot][2] = 4;
	            } else if (action == 2) {
	                states[slot][2] = 7;
	            }
	            break;
	        }

	        case 1: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownFinished = states[slot][7] < 0;
	            
	            if (inRange && cooldownFinished) {
	                boolean attackTriggered = Util.abs(GameScreen.random.nextInt() % 100) < attackChance;
	                
	                if (attackTriggered) {
	                    states[slot][2] = 2;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 2: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateFacing(slot);

	            states[slot][7]++;
	            
	            boolean attackTimerExpired = states[slot][7] > states[slot][6];
	            
	            if (attackTimerExpired) {
	                setAnimation(slot, 5, 0);
	                states[slot][14]++;
	                states[slot][2] = 3;
	            }
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 3: {
	            if (consumeStunTimer(slot)) break;

	            if (getAnimation(slot) == 5) {
	                if (attackWidth(slot) != 0 && attackHeight(slot) != 0) {
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0xC,
	                        0, 0, isFlipped(slot),
	                        "", (byte) slot, (byte) states[slot][19],
	                        9, -1
	                    );
	                }
	            }
	            
	            if (getAnimation(slot) == 0) {
	                // The shot repeats while [14] is below [13].
	                boolean shouldRepeat = states[slot][14] < states[slot][13];
	                if (shouldRepeat) {
	                    states[slot][2] = 2;
	                } else {
	                    states[slot][7] = 0;
	                    states[slot][2] = 0;
	                }
	            }
	            break;
	        }

	        case 4: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownFinished = states[slot][7] < 0;
	            
	            if (inRange && cooldownFinished) {
	                boolean attackTriggered = Util.abs(GameScreen.random.nextInt() % 100) < attackChance;
	                
	                if (attackTriggered) {
	                    states[slot][2] = 5;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 5:
	            if (consumeStunTimer(slot)) break;

	            updateFacing(slot);

	            states[slot][7]++;

	            if (states[slot][7] > states[slot][6]) { 
	                setAnimation(slot, 6, 0);
	                states[slot][14]++;
	                states[slot][2] = 6;
	            }
	            if (!isHeroInRange(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 6: {
	            if (consumeStunTimer(slot)) break;

	            if (getAnimation(slot) == 6) {
	                if (attackWidth(slot) != 0 && attackHeight(slot) != 0) {
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0x66,
	                        1, 0, isFlipped(slot),
	                        "", (byte) slot, (byte) states[slot][20],
	                        1, -1
	                    );
	                }
	            }

	            if (getAnimation(slot) == 0) {
	                boolean shouldRepeat = states[slot][14] < states[slot][13];
	                if (shouldRepeat) {
	                    states[slot][2] = 5;
	                } else {
	                    states[slot][7] = 0;
	                    states[slot][2] = 0;
	                }
	            }
	            break;
	        }

	        case 7: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownFinished = states[slot][7] < 0;
	            
	            if (inRange && cooldownFinished) {
	                boolean attackTriggered = Util.abs(GameScreen.random.nextInt() % 100) < attackChance;
	                
	                if (attackTriggered) {
	                    states[slot][2] = 8;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 8:
	            if (consumeStunTimer(slot)) break;

	            updateFacing(slot);

	            states[slot][7]++;

	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 7, 0);

	                states[slot][2] = 9;
	            }
	            if (!isHeroInRange(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 9: {
	            if (consumeStunTimer(slot)) break;

	            if (getAnimation(slot) == 7) {
	                if (attackWidth(slot) != 0 && attackHeight(slot) != 0) {
	                    // The roll picks the side. A pass lands 30 px left of the hero unless that
	                    // is below x 0; a miss lands 30 px right unless that is past
	                    // Camera.getWidth(); both land one pixel lower. The setFacing calls are
	                    // overridden by updateFacing right after.
	                    boolean grabChance = Util.abs(GameScreen.random.nextInt() % 100) < attackChance;
	                    
	                    // jump next to the hero, staying inside the screen
	                    if (grabChance) {
	                        setFacing(slot, false);
	                        boolean isHeroLeft = game.hero.getX(0)-30 < 0;
	                        if (isHeroLeft) {
	                            setPosition(slot, game.hero.getX(0)+30, game.hero.getY(0)+1);
	                        } else {
	                            setPosition(slot, game.hero.getX(0)-30, game.hero.getY(0)+1);
	                        }
	                    } else {
	                        setFacing(slot, true);
	                        boolean isHeroRight = game.hero.getX(0)+30 > Camera.getWidth();
	                        if (isHeroRight) {
	                            setPosition(slot, game.hero.getX(0)-30, game.hero.getY(0)+1);
	                        } else {
	                            setPosition(slot, game.hero.getX(0)+30, game.hero.getY(0)+1);
	                        }
	                    }

	                    updateFacing(slot);
	                    // Reverse time is set on every frame of animation 7 that has an attack
	                    // box, and the jump repeats on those frames too.
	                    game.hero.setReverseTime(50);
	                }
	            }

	            if (getAnimation(slot) == 0) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 100:
	            if (getAnimation(slot) == 0) {
	                states[slot][2] = 0;
	            }
	            break;
	            
	        default:
	            break;
	    }
	    
	    updateCombat(slot, 2, 3, true);

	    // Contact hits are light, with [19].
	    attackHero(slot, states[slot][11], states[slot][12], 
	              false, states[slot][19]);

	    applyMoveSpeed(slot, 1);
	    stopWalkingIfBlocked(slot, 0, 1);
	    Util.applyMovementLimits(this, slot);
	}

	/**
	 * Type 13 subtype 0, on walk 1, idle 0 and hurt 2, dying in 22. Each of the three routes casts
	 * once from animation 5: a type 13 object with subtype 0, 1 or 2 carrying [19], [20] or [21].
	 * Those subtypes match the three status effects handleSkill applies to type 13.
	 */
	private void updateCaster(int slot) {
	    if (isDead(slot)) {
	        if (getAnimation(slot) != 22) {
	            setAnimation(slot, 22, 0);
	        }
	        Util.applyMovementLimits(this, slot);
	        return;
	    }

	    switch (states[slot][2])
	    {
	        case 0: {
	            if (consumeStunTimer(slot)) break;
	            
	            byte randState = (byte)Util.abs(GameScreen.random.nextInt() % 3);
	            
	            if (randState == 0) states[slot][2] = 1;
	            else if (randState == 1) states[slot][2] = 4;
	            else if (randState == 2) states[slot][2] = 7;
	            break;
	        }

	        case 1: {
	            if (consumeStunTimer(slot)) break;
	            updateMovement(slot, 1, 0, 2);
	            states[slot][7]--;
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownDone = states[slot][7] < 0;
	            
	            if (inRange && cooldownDone) {
	                boolean shouldAttack = Util.abs(GameScreen.random.nextInt() % 100) < attackChance;
	                if (shouldAttack) {
	                    states[slot][2] = 2;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 2:
	            if (consumeStunTimer(slot)) break;
	            updateFacing(slot);
	            states[slot][7]++;
	            
	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 5, 0);
	                states[slot][2] = 3;
	            }
	            if (!isHeroInRange(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 3: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 5) {
	                boolean hasAttackBox = attackWidth(slot) != 0 && attackHeight(slot) != 0;
	                if (hasAttackBox) {
	                    // Type 13 subtype 0 with [19]; routes 4-6 and 7-9 send subtypes 1 and 2
	                    // with [20] and [21].
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0x0D, 
	                        0, 0, isFlipped(slot), 
	                        "", (byte)slot, (byte)states[slot][19], 
	                        16, -1
	                    );
	                }
	            }
	            
	            if (getAnimation(slot) == 0) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 4: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownDone = states[slot][7] < 0;
	            
	            if (inRange && cooldownDone) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 5;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 5:
	            if (consumeStunTimer(slot)) break;
	            updateFacing(slot);
	            states[slot][7]++;
	            
	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 5, 0);
	                states[slot][2] = 6;
	            }
	            if (!isHeroInRange(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 6: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 5) {
	                boolean hasAttackBox = attackWidth(slot) != 0 && attackHeight(slot) != 0;
	                if (hasAttackBox) {
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0x0D, 
	                        1, 0, isFlipped(slot), 
	                        "", (byte)slot, (byte)states[slot][20], 
	                        18, -1
	                    );
	                }
	            }
	            
	            boolean isFinished = getAnimation(slot) == 0;
	            if (isFinished) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 7: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 1, 0, 2);

	            states[slot][7]--;
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownDone = states[slot][7] < 0;
	            
	            if (inRange && cooldownDone) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 8;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 0, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 8: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateFacing(slot);
	            states[slot][7]++;

	            boolean attackTimeExpired = states[slot][7] > states[slot][6];
	            
	            if (attackTimeExpired) {
	                setAnimation(slot, 5, 0);
	                states[slot][2] = 9;
	            }
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 9: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 5) {
	                boolean hasAttackBox = attackWidth(slot) != 0 && attackHeight(slot) != 0;
	                if (hasAttackBox) {
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0x0D, 
	                        2, 0, isFlipped(slot), 
	                        "", (byte)slot, (byte)states[slot][21], 
	                        20, -1
	                    );
	                }
	            }
	            
	            boolean isFinished = getAnimation(slot) == 0;
	            if (isFinished) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 100:
	            if (getAnimation(slot) == 0) {
	                states[slot][2] = 0;
	            }
	            break;
	            
	        default:
	            break;
	    }

	    // There is no attackHero call: this caster hurts only through its casts.
	    updateCombat(slot, 2, 3, true);
	    
	    applyMoveSpeed(slot, 1);
	    stopWalkingIfBlocked(slot, 0, 1);
	    Util.applyMovementLimits(this, slot);
	}

	/**
	 * Type 13 subtype 8: the same three casts on the walk 9, idle 8, hurt 10 set, attacking in 13,
	 * dying in 23 and ending routes on idle 8.
	 */
	private void updateAltCaster(int slot) {
	    if (isDead(slot)) {
	        if (getAnimation(slot) != 0x17) {
	            setAnimation(slot, 0x17, 0);
	        }
	        Util.applyMovementLimits(this, slot);
	        return;
	    }

	    switch (states[slot][2])
	    {
	        case 0: {
	            if (consumeStunTimer(slot)) break;
	            
	            byte randState = (byte)Util.abs(GameScreen.random.nextInt() % 3);
	            if (randState == 0) {
	                states[slot][2] = 1;
	            } else if (randState == 1) {
	                states[slot][2] = 4;
	            } else if (randState == 2) {
	                states[slot][2] = 7;
	            }
	            break;
	        }

	        case 1: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 9, 8, 10);

	            states[slot][7]--;
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownDone = states[slot][7] < 0;
	            
	            if (inRange && cooldownDone) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 2;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 8, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 2: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateFacing(slot);
	            states[slot][7]++;

	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 13, 0);
	                states[slot][2] = 3;
	            }
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 3: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 0xD) {
	                boolean hasAttackBox = attackWidth(slot) != 0 && attackHeight(slot) != 0;
	                if (hasAttackBox) {
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0x0D,
	                        0, 0, isFlipped(slot),
	                        "", (byte)slot, (byte)states[slot][19],
	                        16, -1
	                    );
	                }
	            }
	            
	            boolean isFinished = getAnimation(slot) == 8;
	            if (isFinished) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 4: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 9, 8, 10);

	            states[slot][7]--;
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownDone = states[slot][7] < 0;
	            
	            if (inRange && cooldownDone) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 5;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 8, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 5: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateFacing(slot);
	            states[slot][7]++;

	            if (states[slot][7] > states[slot][6]) {
	                setAnimation(slot, 13, 0);
	                states[slot][2] = 6;
	            }
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 6: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 0xD) {
	                boolean hasAttackBox = attackWidth(slot) != 0 && attackHeight(slot) != 0;
	                if (hasAttackBox) {
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0x0D,
	                        1, 0, isFlipped(slot),
	                        "", (byte)slot, (byte)states[slot][20],
	                        18, -1
	                    );
	                }
	            }
	            
	            boolean isFinished = getAnimation(slot) == 8;
	            if (isFinished) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 7: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 9, 8, 10);

	            states[slot][7]--;
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            boolean cooldownDone = states[slot][7] < 0;
	            
	            if (inRange && cooldownDone) {
	                if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
	                    states[slot][2] = 8;
	                    states[slot][7] = 0;
	                    states[slot][14] = 0;
	                    setAnimation(slot, 8, 0);
	                } else {
	                    states[slot][7] = states[slot][6];
	                }
	            }
	            break;
	        }

	        case 8: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateFacing(slot);
	            states[slot][7]++;

	            boolean attackTimeExpired = states[slot][7] > states[slot][6];
	            if (attackTimeExpired) {
	                setAnimation(slot, 13, 0);
	                states[slot][2] = 9;
	            }
	            
	            boolean inRange = isHeroInRange(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 9: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 0xD) {
	                boolean hasAttackBox = attackWidth(slot) != 0 && attackHeight(slot) != 0;
	                if (hasAttackBox) {
	                    game.projectiles.spawn(
	                        getX(slot), getY(slot), 0x0D,
	                        2, 0, isFlipped(slot),
	                        "", (byte)slot, (byte)states[slot][21],
	                        20, -1
	                    );
	                }
	            }
	            
	            boolean isFinished = getAnimation(slot) == 8;
	            if (isFinished) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 100:
	            if (getAnimation(slot) == 8) {
	                states[slot][2] = 0;
	            }
	            break;
	            
	        default:
	            break;
	    }

	    // Hurt 10 and knockdown 11 for this animation set.
	    updateCombat(slot, 0xA, 0xB, true);
	    
	    applyMoveSpeed(slot, 9);
	    stopWalkingIfBlocked(slot, 8, 9);
	    Util.applyMovementLimits(this, slot);
	}

    // Monster AI: per-behaviour update routines (wanderer, chaser, item pickup, shooter, spawner, boss),
    // the tile marking helpers and the movement logic they share.
    private void updateWanderer(int index) {
        // Type 14, on walk 1, idle 0 and hurt 2, dying in 8. Its routes repeat animation 5 or 7 up
        // to [13] and deal heavy contact hits with [19].
        if (this.isDead(index)) {
            if (this.getAnimation(index) != 8) {
                this.setAnimation(index, 8, 0);
            }
            Util.applyMovementLimits(this, index);
            return;
        }
        switch (this.states[index][2]) {
            case 0: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                final byte next = (byte)Util.abs(GameScreen.random.nextInt() % 2);
                if (next == 0) {
                    this.states[index][2] = 1;
                }
                else if (next == 1) {
                    this.states[index][2] = 4;
                }
                // the random pick is always overridden: this monster starts in mode 4
                this.states[index][2] = 4;
                break;
            }
            case 1: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                this.updateMovement(index, 1, 0, 2);
                this.states[index][7]--;
                if (this.isHeroInRange(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[index][2] = 2;
                        this.states[index][7] = 0;
                        this.states[index][14] = 0;
                        this.setAnimation(index, 0, 0);
                        break;
                    }
                    this.states[index][7] = this.states[index][6];
                    break;
                } else {
                    break;
                }
            }
            case 2: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                this.updateFacing(index);
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 5, 0);
                    this.states[index][14]++;
                    this.states[index][2] = 3;
                }
                if (!this.isHeroInRange(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 3: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                if (this.getAnimation(index) != 0) {
                    break;
                }
                if (this.states[index][14] >= this.states[index][13]) {
                    this.states[index][7] = 0;
                    this.states[index][2] = 0;
                    break;
                }
                this.states[index][2] = 2;
                break;
            }
            case 4: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                this.updateMovement(index, 1, 0, 2);
                this.states[index][7]--;
                if (this.isHeroInRange(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[index][2] = 5;
                        this.states[index][7] = 0;
                        this.states[index][14] = 0;
                        this.setAnimation(index, 0, 0);
                        break;
                    }
                    this.states[index][7] = this.states[index][6];
                    break;
                } else {
                    break;
                }
            }
            case 5: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                this.updateFacing(index);
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 7, 0);
                    this.states[index][14]++;
                    this.states[index][2] = 6;
                }
                if (!this.isHeroInRange(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 6: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                if (this.getAnimation(index) != 0) {
                    break;
                }
                if (this.states[index][14] >= this.states[index][13]) {
                    this.states[index][7] = 0;
                    this.states[index][2] = 0;
                    break;
                }
                this.states[index][2] = 5;
                break;
            }
            case 100: {
                if (this.getAnimation(index) == 0) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
        }
        this.updateCombat(index, 2, 3, true);
        this.attackHero(index, this.states[index][11], this.states[index][12], true, this.states[index][19]);
        this.applyMoveSpeed(index, 1);
        this.stopWalkingIfBlocked(index, 0, 1);
        Util.applyMovementLimits(this, index);
    }

    /**
     * Type 15, on walk 1, idle 0 and hurt 2, dying in 6. After a wind-up it enters animation 1 and
     * homes in on the hero. Once it is exactly on the hero's x and one pixel below its y, it
     * switches to animation 5, silences the hero and holds for 45 frames before going idle.
     */
    private void updateChaser(int index) {
        if (this.isDead(index)) {
            if (this.getAnimation(index) != 6) {
                this.setAnimation(index, 6, 0);
            }
            Util.applyMovementLimits(this, index);
            return;
        }

        switch (this.states[index][2]) {
            case 0: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                this.updateMovement(index, 1, 0, 2);
                this.states[index][7]--;
                if (this.isHeroInRange(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[index][2] = 1;
                        this.states[index][7] = 0;
                        this.states[index][14] = 0;
                        this.setAnimation(index, 0, 0);
                        break;
                    }
                    this.states[index][7] = this.states[index][6];
                    break;
                } else {
                    break;
                }
            }
            case 1: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                this.updateFacing(index);
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 1, 0);
                    this.states[index][2] = 2;
                }
                if (!this.isHeroInRange(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                // Animation 1 is also the walk animation, so applyMoveSpeed in the tail applies
                // the speeds written below; during animation 5 the tail zeroes them.
                if (this.getAnimation(index) != 1 && this.getAnimation(index) != 5) {
                    if (this.getAnimation(index) == 0) {
                        this.states[index][7] = 0;
                        this.states[index][2] = 0;
                        break;
                    }
                    break;
                } else {
                    // The latch test needs an exact match of x and of y + 1, which the snapping
                    // below produces.
                    if (this.getX(index) == this.game.hero.getX(0) && this.getY(index) == this.game.hero.getY(0) + 1) {
                        if (this.getAnimation(index) == 1) {
                            this.setAnimation(index, 5, 0);
                            this.game.hero.setSilenceTime(45);
                            this.states[index][14] = 0;
                            break;
                        }
                        // [14] counts the hold. At 46 frames the monster returns to idle, and
                        // state 2 then resets to 0.
                        if (this.getAnimation(index) == 5) {
                            this.states[index][14]++;
                            if (this.states[index][14] > 45) {
                                this.setAnimation(index, 0, 0);
                                break;
                            }
                            break;
                        }
                        break;
                    } else {
                        // Each axis closes by [10] per frame and snaps once within [10]. Example:
                        // x 100, hero at 140, [10] = 3: speed +3 until within 3 px, then x is set
                        // to 140 and the horizontal speed to 0.
                        if (Util.abs(this.getX(index) - this.game.hero.getX(0)) <= this.states[index][10]) {
                            this.setPosition(index, this.game.hero.getX(0), this.getY(index));
                            this.setMoveSpeed(index, 0, this.states[index][9]);
                        } else if (this.getX(index) < this.game.hero.getX(0)) {
                            this.setMoveSpeed(index, this.states[index][10], this.states[index][9]);
                        } else if (this.getX(index) > this.game.hero.getX(0)) {
                            this.setMoveSpeed(index, -this.states[index][10], this.states[index][9]);
                        }
                        // The vertical target is one pixel below the hero, matching the latch
                        // test; the horizontal part keeps the value just written into [8].
                        if (Util.abs(this.getY(index) - this.game.hero.getY(0)) <= this.states[index][10]) {
                            this.setPosition(index, this.getX(index), this.game.hero.getY(0) + 1);
                            this.setMoveSpeed(index, this.states[index][8], 0);
                            break;
                        }
                        if (this.getY(index) < this.game.hero.getY(0)) {
                            this.setMoveSpeed(index, this.states[index][8], this.states[index][10]);
                            break;
                        }
                        if (this.getY(index) > this.game.hero.getY(0)) {
                            this.setMoveSpeed(index, this.states[index][8], -this.states[index][10]);
                            break;

                        }
                        break;
                    }
                }
            }
            case 100: {
                if (this.getAnimation(index) == 0) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
        }
        this.updateCombat(index, 2, 3, true);
        // Contact hits are light, with [19].
        this.attackHero(index, this.states[index][11], this.states[index][12], false, this.states[index][19]);
        this.applyMoveSpeed(index, 1);
        this.stopWalkingIfBlocked(index, 0, 1);
        Util.applyMovementLimits(this, index);
    }

    /**
     * Types 107 and 108, a breakable block that becomes a pickup. The timer holds 0 (tiles not yet
     * blocked), 1 (blocked) or 2 (broken). At 0 hit points in animation 0 it enters animation 1
     * with timer 2; onMonsterActionEnd then frees the tiles and turns it into animation 2, in
     * which the hero picks it up on contact.
     */
    private void handleCollision(int index) {
        if (this.isDead(index) && this.getAnimation(index) == 0) {
            this.setAnimation(index, 1, 0);
            this.setTimer(index, 2);
        }
        if (this.getAnimation(index) == 2) {
            // Pickup needs the 16×16 boxes centred on the block and on the hero's position to
            // overlap.
            if (this.isInView(index) && Util.boxesOverlap(this.getX(index) - 8, this.getY(index) - 8, 16, 16, this.game.hero.getX(0) - 8, this.game.hero.getY(0) - 8, 16, 16)) {
                // The link id indexes game.pickupItems, whose [0] is the item id and [1] a
                // collected flag. The item count rises by hero.mastery and is capped at 99.
                this.game.hero.itemCounts[this.game.pickupItems[this.getLinkId(index)][0]] += this.game.hero.mastery;
                if (this.game.hero.itemCounts[this.game.pickupItems[this.getLinkId(index)][0]] > 99) {
                    this.game.hero.itemCounts[this.game.pickupItems[this.getLinkId(index)][0]] = 99;
                }
                // Looks for the first shortcut already holding the item, or the first empty one
                // (-1), and stores its index. When neither exists, the loop ends with shortcutSlot
                // -1 and the tip shows kind 3 instead of 2.
                for (int i = 0; i < this.game.shortcuts.length; ++i) {
                    if (this.game.shortcuts[i] == this.game.pickupItems[this.getLinkId(index)][0]) {
                        this.game.shortcutSlot = (byte)i;
                        break;
                    }
                    if (this.game.shortcuts[i] == -1) {
                        this.game.shortcuts[i] = this.game.pickupItems[this.getLinkId(index)][0];
                        this.game.shortcutSlot = (byte)i;
                        break;
                    }
                    // Getting here means slot i holds a different item, so the marker is set to -1
                    // before the next slot is tried.
                    this.game.shortcutSlot = -1;
                }
                if (this.game.shortcutSlot == -1) {
                    this.game.tipKind = 3;
                }
                else {
                    this.game.tipKind = 2;
                }
                this.game.tipScroll = GameScreen.screenWidth / 2;
                this.game.tipVisible = true;
                this.game.pickedItem = this.game.pickupItems[this.getLinkId(index)][0];
                // Marks the pickup as collected in its table row.
                this.game.pickupItems[this.getLinkId(index)][1] = 1;
                // A type 114 object is placed at the centre of the hero's hit box.
                this.game.projectiles.spawn(this.game.hero.getX(0) + this.game.hero.hitOffsetX(0) + this.game.hero.hitWidth(0) / 2, this.game.hero.getY(0) + this.game.hero.hitOffsetY(0) + this.game.hero.hitHeight(0) / 2, 114, 0, 0, false, "", 0, 0, 0, -1);
                this.release(index, true);
                return;
            }
        }
        else {
            // While isInView holds but x lies outside the camera's screen span, the block frees
            // its tiles once (timer back from 1 to 0) and can still be hit. With knockdown 0,
            // updateCombat lets it be hit in any state.
            if (this.isInView(index) && (this.getX(index) < Camera.getX() || this.getX(index) > Camera.getX() + GameScreen.screenWidth)) {
                if (this.getTimer(index) == 1) {
                    this.setTimer(index, 0);
                    int x = this.getX(index) / GameScreen.tileSize;
                    int y = this.getY(index) / GameScreen.tileSize;
                    this.unmarkTile(y, x);
                    this.unmarkTile(y - 1, x);
                    this.unmarkTile(y, x - 1);
                    this.unmarkTile(y - 1, x - 1);
                    this.unmarkTile(y, x - 2);
                    this.unmarkTile(y - 1, x - 2);
                    this.unmarkTile(y, x + 1);
                    this.unmarkTile(y - 1, x + 1);
                }
                this.updateCombat(index, 0, 0, false);
                return;
            }
            // While visible and not yet broken, it takes hits and marks its 8 tiles blocked once
            // per appearance, recording that with timer 1.
            if (this.isInView(index) && (!this.isDead(index) || this.getTimer(index) != 2)) {
                this.updateCombat(index, 0, 0, false);
                if (this.getTimer(index) == 0) {
                    int x = this.getX(index) / GameScreen.tileSize;
                    int y = this.getY(index) / GameScreen.tileSize;
                    this.markTileBlocked(y, x);
                    this.markTileBlocked(y - 1, x);
                    this.markTileBlocked(y, x - 1);
                    this.markTileBlocked(y - 1, x - 1);
                    this.markTileBlocked(y, x - 2);
                    this.markTileBlocked(y - 1, x - 2);
                    this.markTileBlocked(y, x + 1);
                    this.markTileBlocked(y - 1, x + 1);
                    this.setTimer(index, 1);
                }
                return;
            }
        }
    }

    /**
     * Type 117 hazard. When the hero's position is inside the 80×40 box around it and the hero's
     * hit box meets its attack box, the hero takes a heavy hit of 40.
     */
    private void checkSwordHit(int monsterIndex) {
        if (!this.isInView(monsterIndex)) {
            return;
        }
        final int attackRange = 40;
        final int attackHeight = 20;
        if (this.attackWidth(monsterIndex) == 0 || this.attackHeight(monsterIndex) == 0) {
            return;
        }
        final int heroX = this.game.hero.getX(0);
        final int heroY = this.game.hero.getY(0);
        // A range check on the hero's position comes first; the box-against-box test runs only
        // inside it.
        if (Util.boxesOverlap(heroX, heroY, 1, 1, this.getX(monsterIndex) - attackRange, this.getY(monsterIndex) - attackHeight, attackRange << 1, attackHeight << 1)) {
            final int hitX = heroX + this.game.hero.hitOffsetX(0);
            final int hitY = heroY + this.game.hero.hitOffsetY(0);
            if (Util.boxesOverlap(hitX, hitY, this.game.hero.hitWidth(0), this.game.hero.hitHeight(0), this.getX(monsterIndex) + this.attackOffsetX(monsterIndex), this.getY(monsterIndex) + this.attackOffsetY(monsterIndex), this.attackWidth(monsterIndex), this.attackHeight(monsterIndex))) {
                this.game.hero.hit(40, true);
                this.game.hitEffects.spawnEffect(hitX + this.game.hero.hitWidth(0) / 2, hitY + this.game.hero.hitHeight(0) / 2, true);
            }
        }
    }

    /**
     * Type 116 hazard: a 30×30 trigger box, a heavy hit of 10 and damage over time (45, 15).
     */
    private void checkArrowHit(int monsterIndex) {
        if (!this.isInView(monsterIndex)) {
            return;
        }
        final int attackRange = 15;
        final int attackHeight = 15;
        if (this.attackWidth(monsterIndex) == 0 || this.attackHeight(monsterIndex) == 0) {
            return;
        }
        final int heroX = this.game.hero.getX(0);
        final int heroY = this.game.hero.getY(0);
        if (Util.boxesOverlap(heroX, heroY, 1, 1, this.getX(monsterIndex) - attackRange, this.getY(monsterIndex) - attackHeight, attackRange << 1, attackHeight << 1)) {
            final int hitX = heroX + this.game.hero.hitOffsetX(0);
            final int hitY = heroY + this.game.hero.hitOffsetY(0);
            if (Util.boxesOverlap(hitX, hitY, this.game.hero.hitWidth(0), this.game.hero.hitHeight(0), this.getX(monsterIndex) + this.attackOffsetX(monsterIndex), this.getY(monsterIndex) + this.attackOffsetY(monsterIndex), this.attackWidth(monsterIndex), this.attackHeight(monsterIndex))) {
                this.game.hero.hit(10, true);
                this.game.hero.setDamageOverTime(45, 15);
                this.game.hitEffects.spawnEffect(hitX + this.game.hero.hitWidth(0) / 2, hitY + this.game.hero.hitHeight(0) / 2, true);
            }
        }
    }

    /**
     * Type 109 uses the same tile marking as handleCollision. When broken while visible with timer
     * 1, it enters animation 2 and timer 2, and onMonsterActionEnd frees the tiles and releases it
     * when that animation ends.
     */
    private void handleTileCollision(int monsterIndex) {
        if (this.isInView(monsterIndex) && (this.getX(monsterIndex) < Camera.getX() || this.getX(monsterIndex) > Camera.getX() + GameScreen.screenWidth)) {
            if (this.getTimer(monsterIndex) == 1) {
                this.setTimer(monsterIndex, 0);
                final int tileCol = this.getX(monsterIndex) / GameScreen.tileSize;
                final int tileRow = this.getY(monsterIndex) / GameScreen.tileSize;
                this.unmarkTile(tileRow, tileCol);
                this.unmarkTile(tileRow - 1, tileCol);
                this.unmarkTile(tileRow, tileCol - 1);
                this.unmarkTile(tileRow - 1, tileCol - 1);
                this.unmarkTile(tileRow, tileCol - 2);
                this.unmarkTile(tileRow - 1, tileCol - 2);
                this.unmarkTile(tileRow, tileCol + 1);
                this.unmarkTile(tileRow - 1, tileCol + 1);
            }
            this.updateCombat(monsterIndex, 0, 0, false);
            return;
        }
        if (this.isInView(monsterIndex) && (!this.isDead(monsterIndex) || this.getTimer(monsterIndex) != 2)) {
            this.updateCombat(monsterIndex, 0, 0, false);
            if (this.getTimer(monsterIndex) == 0) {
                final int tileCol = this.getX(monsterIndex) / GameScreen.tileSize;
                final int tileRow = this.getY(monsterIndex) / GameScreen.tileSize;
                this.markTileBlocked(tileRow, tileCol);
                this.markTileBlocked(tileRow - 1, tileCol);
                this.markTileBlocked(tileRow, tileCol - 1);
                this.markTileBlocked(tileRow - 1, tileCol - 1);
                this.markTileBlocked(tileRow, tileCol - 2);
                this.markTileBlocked(tileRow - 1, tileCol - 2);
                this.markTileBlocked(tileRow, tileCol + 1);
                this.markTileBlocked(tileRow - 1, tileCol + 1);
                this.setTimer(monsterIndex, 1);
            } else if (this.isDead(monsterIndex)) {
                // Animation 2 and timer 2 stop further marking; onMonsterActionEnd finishes the
                // break.
                this.setAnimation(monsterIndex, 2, 0);
                this.setTimer(monsterIndex, 2);
            }
        }
    }

    /**
     * Boss mode 0, a stationary shooter. It rolls no chance, winds up from idle 3 into animation
     * 6, fires a type 113 shot with [19] 30 px to one side (-30 when not flipped), and repeats up
     * to [13].
     */
    private void updateShooter(int index) {
        switch (this.states[index][2]) {
            case 0: {
                this.states[index][7]--;
                if (this.isHeroInRange(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
                    this.states[index][2] = 1;
                    this.states[index][7] = 0;
                    this.states[index][14] = 0;
                    this.setAnimation(index, 3, 0);
                    break;
                }
                break;
            }
            case 1: {
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 6, 0);
                    this.states[index][14]++;
                    this.states[index][2] = 2;
                }
                if (!this.isHeroInRange(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.getAnimation(index) == 6) {
                    if (this.attackWidth(index) != 0 && this.attackHeight(index) != 0) {
                        int offset = 30;
                        if (!this.isFlipped(index)) {
                            offset = -offset;
                        }
                        this.game.projectiles.spawn(this.getX(index) + offset, this.getY(index), 113, 0, 0, this.isFlipped(index), "", (byte)index, (byte)this.states[index][19], 13, -1);
                        break;
                    }
                    break;
                }
                else {
                    if (this.getAnimation(index) == 3) {
                        if (this.states[index][14] >= this.states[index][13]) {
                            this.states[index][7] = 0;
                            this.states[index][2] = 0;
                            break;
                        }
                        this.states[index][2] = 1;
                        break;
                    }
                    break;
                }
            }
            case 100: {
                if (this.getAnimation(index) == 3) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
        }
        // Hurt and knockdown are both 3, its idle, with the small hit effect.
        this.updateCombat(index, 3, 3, false);
        Util.applyMovementLimits(this, index);
    }

    /**
     * Boss mode 7: the same pattern with idle 7 and attack 10, a shot 50 px out, and heavy contact
     * hits with [19].
     */
    private void updateSpawner(int index) {
        switch (this.states[index][2]) {
            case 0: {
                this.states[index][7]--;
                if (this.isHeroInRange(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
                    this.states[index][2] = 1;
                    this.states[index][7] = 0;
                    this.states[index][14] = 0;
                    this.setAnimation(index, 7, 0);
                    break;
                }
                break;
            }
            case 1: {
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 10, 0);
                    this.states[index][14]++;
                    this.states[index][2] = 2;
                }
                if (!this.isHeroInRange(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.getAnimation(index) == 10) {
                    if (this.attackWidth(index) != 0 && this.attackHeight(index) != 0) {
                        int offset = 50;
                        if (!this.isFlipped(index)) {
                            offset = -offset;
                        }
                        this.game.projectiles.spawn(this.getX(index) + offset, this.getY(index), 113, 0, 0, this.isFlipped(index), "", (byte)index, (byte)this.states[index][19], 12, -1);
                        break;
                    }
                    break;
                }
                else {
                    if (this.getAnimation(index) == 7) {
                        if (this.states[index][14] >= this.states[index][13]) {
                            this.states[index][7] = 0;
                            this.states[index][2] = 0;
                            break;
                        }
                        this.states[index][2] = 1;
                        break;
                    }
                    break;
                }
            }
            case 100: {
                if (this.getAnimation(index) == 7) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
        }
        // Unlike the shooter, the spawner deals contact damage, and it does so before taking hits.
        this.attackHero(index, this.states[index][11], this.states[index][12], true, this.states[index][19]);
        this.updateCombat(index, 7, 7, false);
        Util.applyMovementLimits(this, index);
    }

    /**
     * Type 113 boss. While dead it plays animation 11 and frees its 12-tile block every frame
     * until onMonsterActionEnd releases it. While alive, mode 0 or 7 picks the shooter or the
     * spawner, and a visible boss with timer 0 marks the block; other modes only handle tiles.
     */
    private void updateBoss(int index) {
        if (this.isDead(index)) {
            if (this.getAnimation(index) != 11) {
                this.setAnimation(index, 11, 0);
            }
            // unmarkTile leaves tiles that no longer hold 3 alone, so repeating the clear on each
            // dead frame changes nothing further.
            int x = this.getX(index) / GameScreen.tileSize;
            int y = this.getY(index) / GameScreen.tileSize;
            this.unmarkTile(y, x);
            this.unmarkTile(y - 1, x);
            this.unmarkTile(y, x - 1);
            this.unmarkTile(y - 1, x - 1);
            this.unmarkTile(y, x - 2);
            this.unmarkTile(y - 1, x - 2);
            this.unmarkTile(y, x - 3);
            this.unmarkTile(y - 1, x - 3);
            this.unmarkTile(y, x + 1);
            this.unmarkTile(y - 1, x + 1);
            this.unmarkTile(y, x + 2);
            this.unmarkTile(y - 1, x + 2);
            return;
        }
        switch (this.getMode(index)) {
            case 0: {
                this.updateShooter(index);
                break;
            }
            case 7: {
                this.updateSpawner(index);
                break;
            }
        }
        if (this.getAnimation(index) == 11) {
            return;
        }
        // Off the camera's screen span with timer 1, the block is freed and the timer cleared.
        if (this.isInView(index) && (this.getX(index) < Camera.getX() || this.getX(index) > Camera.getX() + GameScreen.screenWidth)) {
            if (this.getTimer(index) == 1) {
                this.setTimer(index, 0);
                int x = this.getX(index) / GameScreen.tileSize;
                int y = this.getY(index) / GameScreen.tileSize;
                this.unmarkTile(y, x);
                this.unmarkTile(y - 1, x);
                this.unmarkTile(y, x - 1);
                this.unmarkTile(y - 1, x - 1);
                this.unmarkTile(y, x - 2);
                this.unmarkTile(y - 1, x - 2);
                this.unmarkTile(y, x - 3);
                this.unmarkTile(y - 1, x - 3);
                this.unmarkTile(y, x + 1);
                this.unmarkTile(y - 1, x + 1);
                this.unmarkTile(y, x + 2);
                this.unmarkTile(y - 1, x + 2);
            }
            return;
        }
        // The marking runs on each visible frame while the timer is 0.
        if (this.getTimer(index) == 0 && this.isInView(index)) {
            int x = this.getX(index) / GameScreen.tileSize;
            int y = this.getY(index) / GameScreen.tileSize;
            this.markTileBlocked(y, x);
            this.markTileBlocked(y - 1, x);
            this.markTileBlocked(y, x - 1);
            this.markTileBlocked(y - 1, x - 1);
            this.markTileBlocked(y, x - 2);
            this.markTileBlocked(y - 1, x - 2);
            this.markTileBlocked(y, x - 3);
            this.markTileBlocked(y - 1, x - 3);
            this.markTileBlocked(y, x + 1);
            this.markTileBlocked(y - 1, x + 1);
            this.markTileBlocked(y, x + 2);
            this.markTileBlocked(y - 1, x + 2);
        }
    }

    /**
     * Writes tile value 3 at (row y, column x) unless the tile holds 1. getTileAt takes pixel
     * coordinates, hence the multiplication by tileSize.
     */
    private void markTileBlocked(int y, int x) {
        if (Camera.getTileAt(x * GameScreen.tileSize, y * GameScreen.tileSize) != 1) {
            Camera.setTile(y, x, (byte)3);
        }
    }

    /**
     * Clears only tiles holding 3, so tiles with other values keep what the map gave them.
     */
    private void unmarkTile(int y, int x) {
        if (Camera.getTileAt(x * GameScreen.tileSize, y * GameScreen.tileSize) == 3) {
            Camera.setTile(y, x, (byte)0);
        }
    }

    // Picks a random idle or walk phase, then walks in the chosen direction until its timer runs out.
    private void updateMovement(int index, int walkAnim, int idleAnim, int hurtAnim) {
        // While the hurt animation plays, the walker keeps its counters and neither turns nor
        // stops.
        if (this.getAnimation(index) == hurtAnim) {
            return;
        }
        // With both the idle counter [5] and the walk counter [4] at 0, a new leg is chosen. Legs
        // last 10 to 59 frames, from abs(nextInt() % 50) + 10. Direction [3] is 0 up, 1 down, 2
        // left, 3 right.
        if (this.states[index][5] == 0 && this.states[index][4] == 0) {
            final int dice = Util.abs(GameScreen.random.nextInt() % 10);
            // Off-screen monsters head horizontally toward the hero.
            if (!this.isInView(index)) {
                if (this.getX(index) < this.game.hero.getX(0)) {
                    this.states[index][3] = 3;
                }
                else {
                    this.states[index][3] = 2;
                }
                this.states[index][4] = (short)(Util.abs(GameScreen.random.nextInt() % 50) + 10);
            }
            else if (dice < 5) {
                // Dice 0-4 (half the rolls) idle; 5-6 walk in a random direction; 7-9 walk toward
                // the hero, vertically when more than 10 px apart in y and horizontally otherwise.
                this.states[index][5] = (short)(Util.abs(GameScreen.random.nextInt() % 50) + 10);
            }
            else if (dice >= 5 && dice < 7) {
                this.states[index][4] = (short)(Util.abs(GameScreen.random.nextInt() % 50) + 10);
                this.states[index][3] = (short)Util.abs(GameScreen.random.nextInt() % 4);
            }
            else if (dice >= 7) {
                if (Util.abs(this.getY(index) - this.game.hero.getY(0)) > 10) {
                    if (this.getY(index) > this.game.hero.getY(0)) {
                        this.states[index][3] = 0;
                    }
                    else {
                        this.states[index][3] = 1;
                    }
                }
                else if (this.getX(index) > this.game.hero.getX(0)) {
                    this.states[index][3] = 2;
                }
                else {
                    this.states[index][3] = 3;
                }
                this.states[index][4] = (short)(Util.abs(GameScreen.random.nextInt() % 50) + 10);
            }
        }
        else if (this.states[index][5] != 0) {
            // Counting down an idle leg keeps the idle animation on.
            this.states[index][5]--;
            if (this.getAnimation(index) != idleAnim) {
                this.setAnimation(index, idleAnim, 0);
            }
        }
        else if (this.states[index][4] != 0) {
            // Counting down a walk leg keeps the walk animation on and rewrites the speed for
            // direction [3] every frame.
            this.states[index][4]--;
            if (this.getAnimation(index) != walkAnim) {
                this.setAnimation(index, walkAnim, 0);
            }
            // The speed magnitude is the template step [10]; it is written to [8]/[9] and applied
            // later by applyMoveSpeed.
            switch (this.states[index][3]) {
                case 0: {
                    this.setMoveSpeed(index, 0, -this.states[index][10]);
                    break;
                }
                case 1: {
                    this.setMoveSpeed(index, 0, this.states[index][10]);
                    break;
                }
                case 2: {
                    this.setMoveSpeed(index, -this.states[index][10], 0);
                    break;
                }
                case 3: {
                    this.setMoveSpeed(index, this.states[index][10], 0);
                    break;
                }
            }
        }
        // Facing follows the hero every frame, even while idle.
        if (this.getX(index) < this.game.hero.getX(0)) {
            this.setFacing(index, false);
        }
        else {
            this.setFacing(index, true);
        }
        // Any animation other than walking zeroes the stored speed, including on the frame a new
        // leg is chosen.
        if (this.getAnimation(index) != walkAnim) {
            this.setMoveSpeed(index, 0, 0);
        }
    }

	/**
	 * Stored speed, pushed to the actor later by applyMoveSpeed or stepDuringScript; values are
	 * cut to short.
	 */
	public void setMoveSpeed(int idx, int speedX, int speedY)
	{
		states[idx][8] = (short) speedX;
		states[idx][9] = (short) speedY;
	}

	/**
	 * Zero or fewer hit points counts as dead; applyDamage floors the value at 0.
	 */
	public boolean isDead(int idx)
	{
		return (states[idx][0]  <= 0);
	}

	/**
	 * Returns true while the monster must not act. [24] is 1 while waiting for the scroll window,
	 * 2 once it is reached and 0 when active; types 10 to 20 go through handleStatus24 first.
	 */
	private boolean updateStatus(int idx)
	{
		if ((getType(idx) >= 10) && (getType(idx) <= 20) && handleStatus24(idx))
			return true;

		// Promotion happens when x lies in the 320-pixel window starting at game.scrollTarget.
		// Example: scrollTarget 640 wakes monsters with x from 640 to 960.
		if (states[idx][24] == 1 && getX(idx) >= game.scrollTarget && getX(idx) <= game.scrollTarget + 320)
			states[idx][24] = 2;

		if (states[idx][24] == 1)
			return true;
		else
			return false;
	}

	/**
	 * Types 10 to 20 in status 0 or 2 add to game.regionEnemyCount and set regionMoving on every
	 * frame. Status 2 skips the AI on every frame, including the one on which being in view turns
	 * it to 0. Status 0 lets the AI run.
	 */
	private boolean handleStatus24(int idx)
	{
		if (states[idx][24] == 0)
		{
			game.regionEnemyCount++;
			game.regionMoving = true;
		}
		else if (states[idx][24] == 2)
		{
			if (isInView(idx))
			{
				states[idx][24] = 0;
			}

			game.regionEnemyCount++;
			game.regionMoving = true;
			return true;
		}

		return false;
	}

	/**
	 * True when the hero's position lies in a box 2·rangeX wide and 2·rangeY tall, centred on the
	 * monster. Example: [11] = 65 and [12] = 10 cover x-65 to x+65 and y-10 to y+10.
	 */
	private boolean isHeroInRange(int idx, int rangeX, int rangeY)
	{
		return Util.boxesOverlap(game.hero.getX(0), game.hero.getY(0), 1, 1, getX(idx) - rangeX, getY(idx) - rangeY, rangeX << 1, rangeY << 1);
	}

	/**
	 * Faces left (flipped) when the hero is at the same x or to the left.
	 */
	private void updateFacing(int idx)
	{
		if (getX(idx) < game.hero.getX(0))
			setFacing(idx, false);
		else
			setFacing(idx, true);
	}

	/**
	 * Pushes the stored speed to the actor only while the walk animation plays, and clears it
	 * otherwise. A running slow timer halves each component, with integer division rounding toward
	 * zero (3 becomes 1, -3 becomes -1); the byte cast then bounds the result.
	 */
	private void applyMoveSpeed(int idx, int walkAnim)
	{
		if (getAnimation(idx) != walkAnim)
		{
			states[idx][8] = 0;
			states[idx][9] = 0;
			return;
		}
		
		if ((states[idx][8] != 0) || (states[idx][9] != 0))
		{
			// The slow counter is used only on frames with a nonzero speed, so it wears off only
			// while the monster walks.
			if (consumeSlowTimer(idx))
			{
				states[idx][8] /= 2;
				states[idx][9] /= 2;
			}
			
			setSpeed(idx, (byte)states[idx][8], (byte)states[idx][9]);
		}
	}

	// Strikes the hero when it stands in range and this monster's attack box meets its hit box
	private void attackHero(int idx, int rangeX, int rangeY, boolean heavyHit, int reserved)
	{
		// Checks in two steps: the hero's position must be in the range box, then the hero's hit
		// box must meet this monster's attack box; without an attack box there is no attack.
		// Damage comes from [19] and the last argument is not read.
		if (!isInView(idx))
			return;

		if (attackWidth(idx) != 0 && attackHeight(idx) != 0)
		{
			int heroX = game.hero.getX(0);
			int heroY = game.hero.getY(0);
			if (Util.boxesOverlap(heroX, heroY, 1, 1, getX(idx) - rangeX, getY(idx) - rangeY, rangeX << 1, rangeY << 1))
			{
				int hitX = heroX + game.hero.hitOffsetX(0);
				int hitY = heroY + game.hero.hitOffsetY(0);
				if (Util.boxesOverlap(hitX, hitY, game.hero.hitWidth(0), game.hero.hitHeight(0), getX(idx) + attackOffsetX(idx), getY(idx) + attackOffsetY(idx), attackWidth(idx), attackHeight(idx)))
				{
					game.hero.hit(states[idx][19], heavyHit);
					game.hitEffects.spawnEffect(hitX + game.hero.hitWidth(0) / 2, hitY + game.hero.hitHeight(0) / 2, true);
				}
			}
		}
	}

	// Like attackHero, with a given damage; reports whether the hero was hit
	private boolean tryAttackHero(int idx, int rangeX, int rangeY, boolean removeSelf, boolean heavyHit, int damage)
	{
		// Same two-step check as attackHero, with the damage given. A hit spawns the big hit
		// effect and, when removeSelf is set, releases the object before returning true.
		if (!isInView(idx))
			return false;

		if (attackWidth(idx) != 0 && attackHeight(idx) != 0)
		{
			int heroX = game.hero.getX(0);
			int heroY = game.hero.getY(0);
			if (Util.boxesOverlap(heroX, heroY, 1, 1, getX(idx) - rangeX, getY(idx) - rangeY, rangeX << 1, rangeY << 1))
			{
				int hitX = heroX + game.hero.hitOffsetX(0);
				int hitY = heroY + game.hero.hitOffsetY(0);
				if (Util.boxesOverlap(hitX, hitY, game.hero.hitWidth(0), game.hero.hitHeight(0), getX(idx) + attackOffsetX(idx), getY(idx) + attackOffsetY(idx), attackWidth(idx), attackHeight(idx)))
				{
					game.hero.hit(damage, heavyHit);
					game.hitEffects.spawnEffect(hitX + game.hero.hitWidth(0) / 2, hitY + game.hero.hitHeight(0) / 2, true);
					if (removeSelf)
						release(idx, true);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Melee hits from a type 0 hero. The check is skipped only when both attack sides are 0, and a
	 * hit lands only within hitRangeY vertically. Hero animations 12, 16 and 6 knock the monster
	 * down into state 100, and others play the hurt animation. A monster already in state 100
	 * keeps its animation but still takes the damage.
	 */
	private void checkHeroAttackHit(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		if ((game.hero.attackWidth(0) == 0) && (game.hero.attackHeight(0) == 0))
		{
			return;
		}
		
		if (Util.abs(getY(idx) - game.hero.getY(0)) < game.hero.hitRangeY && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.hero.getX(0) + game.hero.attackOffsetX(0), game.hero.getY(0) + game.hero.attackOffsetY(0), game.hero.attackWidth(0), game.hero.attackHeight(0)))
		{
			if (states[idx][2] != 100)
				if ((game.hero.getAnimation(0) == 12) || (game.hero.getAnimation(0) == 16) || (game.hero.getAnimation(0) == 6))
				{
					setAnimation(idx, knockdownAnim, 0);
					states[idx][2] = 100;
				}
				else if (getAnimation(idx) != hurtAnim)
					setAnimation(idx, hurtAnim, 0);

			game.hitEffects.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
			
			// The hero's weapon type against the monster's mode doubles or halves the damage
			int damage = 0;
			// Hero weapon type against monster mode: weapon 0 doubles damage to modes other than 1
			// and halves it against mode 1, and weapon 1 does the reverse; each halving also shows
			// a tip. Example: a roll of 15 gives 30 or 7. Other weapon types deal 0, which still
			// counts toward the combo.
			if (game.hero.weaponType == 0 && getMode(idx) != 1)
			{
				damage = game.hero.rollDamage() * 2;
			}
			else if (game.hero.weaponType == 0 && getMode(idx) == 1)
			{
				damage = game.hero.rollDamage() / 2;
				if (!game.tipVisible)
				{
					game.tipScroll = GameScreen.screenWidth / 2;
					game.tipVisible = true;
					game.tipKind = 1;
				}
			}
			else if (game.hero.weaponType == 1 && getMode(idx) != 1)
			{
				damage = game.hero.rollDamage() / 2;
				if (!game.tipVisible)
				{
					game.tipScroll = GameScreen.screenWidth / 2;
					game.tipVisible = true;
					game.tipKind = 0;
				}
			}
			else if (game.hero.weaponType == 1 && getMode(idx) == 1)
			{
				damage = game.hero.rollDamage() * 2;
			}
			applyDamage(idx, damage);
			// Every landed hit adds 2 to the hero's power.
			game.hero.addPower(2);
		}
	}

	// Hits from the objects of the hero's skills
	private void updateSpecialAttacks(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		// Skill objects in game.projectiles hurt this monster only while game.hero.moving is set.
		// Types 100 to 106 each take their damage from one entry of game.itemValues, with a
		// vertical limit of 10, or 30 for type 103 and 100 for type 105, and each has its own
		// knockdown and removal flags.
		if (!game.hero.moving)
			return;

		for (int k = 0; k < game.projectiles.count(); k++)
		{
			// && binds tighter than ||, so removed objects and objects whose attack box is 0 by 0
			// are skipped.
			if (game.projectiles.isRemoved(k) || game.projectiles.attackWidth(k) == 0 && game.projectiles.attackHeight(k) == 0)
			{
				continue;
			}

			switch (game.projectiles.getType(k))
			{
			case 103:
				tryAreaHit(idx, hurtAnim, knockdownAnim, k, 30, game.itemValues[4], false, true, hasAttackEffect);
				break;

			case 100:
				if (game.projectiles.getSubtype(k) == 0)
					tryAreaHit(idx, hurtAnim, knockdownAnim, k, 10, game.itemValues[0], true, false, hasAttackEffect);
				else
					tryAreaHit(idx, hurtAnim, knockdownAnim, k, 10, game.itemValues[3], false, true, hasAttackEffect);
				break;

			case 101:
				tryAreaHit(idx, hurtAnim, knockdownAnim, k, 10, game.itemValues[1], false, true, hasAttackEffect);
				break;

			case 102:
				// Type 102 subtype 0 also starts timer [17] for 45 frames, with a tenth of its
				// item value in [18].
				if (game.projectiles.getSubtype(k) == 0 && tryAreaHit(idx, hurtAnim, knockdownAnim, k, 10, game.itemValues[2], false, false, hasAttackEffect))
					setTimer17(idx, 45, game.itemValues[2] / 10);
				break;

			case 104:
				// Type 104 deals no damage. On contact the object switches to animation 1 and
				// stores this slot in its timer for handleSkill, and the stun counter rises to
				// itemValues[5] × 15.
				if (tryAreaHit(idx, hurtAnim, knockdownAnim, k, 10, 0, false, false, hasAttackEffect))
				{
					game.projectiles.setAnimation(k, 1, 0);
					game.projectiles.setTimer(k, (short)idx);
					extendStunTimer(idx, game.itemValues[5] * 15);
				}
				break;

			case 105:
				// Type 105 reaches monsters up to 100 px away vertically.
				tryAreaHit(idx, hurtAnim, knockdownAnim, k, 100, game.itemValues[6], false, false, hasAttackEffect);
				break;

			case 106:
				tryAreaHit(idx, hurtAnim, knockdownAnim, k, 10, game.itemValues[7], true, true, hasAttackEffect);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Hit test for one object against this monster: the vertical gap must be under distanceLimit
	 * and the monster's hit box must overlap the object's attack box. heavyHit knocks the monster
	 * down into state 100; otherwise it plays hurt. Returns whether the hit landed.
	 */
	private boolean tryAreaHit(int idx, int hurtAnim, int knockdownAnim, int k, int distanceLimit, int damage, boolean removeOnHit, boolean heavyHit, boolean bigEffect)
	{
		if (Util.abs(getY(idx) - game.projectiles.getY(k)) < distanceLimit && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.projectiles.getX(k) + game.projectiles.attackOffsetX(k), game.projectiles.getY(k) + game.projectiles.attackOffsetY(k), game.projectiles.attackWidth(k), game.projectiles.attackHeight(k)))
		{
			if (states[idx][2] != 100)
				if (heavyHit)
				{
					setAnimation(idx, knockdownAnim, 0);
					states[idx][2] = 100;
				}
				else if (getAnimation(idx) != hurtAnim)
					setAnimation(idx, hurtAnim, 0);

			game.hitEffects.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, bigEffect);
			applyDamage(idx, damage);
			// Single-use objects are released on their first hit.
			if (removeOnHit)
				game.projectiles.release(k, true);
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Basic melee from a type 1 hero. Every hit knocks the monster down into state 100 and deals
	 * hero.rollDamage() with no weapon factor.
	 */
	private void tryBasicAttack(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		// Either attack side at 0 skips the check, stricter than checkHeroAttackHit, which needs
		// both at 0.
		if ((game.hero.attackWidth(0) == 0) || (game.hero.attackHeight(0) == 0))
		{
			return;
		}
		
		if (Util.abs(getY(idx) - game.hero.getY(0)) < game.hero.hitRangeY && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.hero.getX(0) + game.hero.attackOffsetX(0), game.hero.getY(0) + game.hero.attackOffsetY(0), game.hero.attackWidth(0), game.hero.attackHeight(0)))
		{
			if (states[idx][2] != 100)
			{
				setAnimation(idx, knockdownAnim, 0);
				states[idx][2] = 100;
			}
			
			game.hitEffects.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
			applyDamage(idx, game.hero.rollDamage());
		}
	}

	/**
	 * Type 1 hero: melee, shots, burst and counter attack are checked in that order each frame.
	 */
	private void updateSecondaryCombat(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		tryBasicAttack(idx, hurtAnim, knockdownAnim, hasAttackEffect);
		checkHeroShotHits(idx, hurtAnim, knockdownAnim, hasAttackEffect);
		tryBurstHit(idx, knockdownAnim, hasAttackEffect);
		updateCounterAttack(idx, hurtAnim, knockdownAnim, hasAttackEffect);
	}

	/**
	 * Shots live in game.heroAttacks under the ids in hero.slotIds, with -1 meaning empty. Removed
	 * shots free their slot. Live ones within twice hitRangeY vertically knock the monster down,
	 * extend its stun to skillValues[0][1] and deal skillValues[0][0]. Nothing here consumes a
	 * shot, so it can hit on every overlapping frame.
	 */
	private void checkHeroShotHits(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		if (!game.hero.hasShot)
			return;

		byte freeSlots = 0;
		for (int slot = 0; slot < game.hero.slotIds.length; slot++)
		{
			if (game.hero.slotIds[slot] == -1)
				freeSlots++;
			else if (game.heroAttacks.isRemoved(game.hero.slotIds[slot]))
			{
				game.hero.slotIds[slot] = -1;
				freeSlots++;
			}
			else if ((Util.abs(getY(idx) - game.heroAttacks.getY(game.hero.slotIds[slot])) < game.hero.hitRangeY << 1) && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.heroAttacks.getX(game.hero.slotIds[slot]) + game.heroAttacks.hitOffsetX(game.hero.slotIds[slot]), game.heroAttacks.getY(game.hero.slotIds[slot]) + game.heroAttacks.hitOffsetY(game.hero.slotIds[slot]), game.heroAttacks.hitWidth(game.hero.slotIds[slot]), game.heroAttacks.hitHeight(game.hero.slotIds[slot])))
			{
				if (states[idx][2] != 100)
				{
					setAnimation(idx, knockdownAnim, 0);
					states[idx][2] = 100;
				}
				
				extendStunTimer(idx, game.hero.skillValues[0][1]);
				game.hitEffects.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
				applyDamage(idx, game.hero.skillValues[0][0]);
			}
		}

		// With every slot empty, hasShot is cleared and later calls return at once.
		if (freeSlots >= game.hero.slotIds.length)
			game.hero.hasShot = false;
	}

	/**
	 * Burst skill: a 160×80 box centred on the hero and a vertical gap under hitRangeY × 4 (the
	 * shift binds before the comparison). Hits knock the monster down, extend its slow counter to
	 * skillValues[2][1] and deal skillValues[2][0].
	 */
	private void tryBurstHit(int idx, int knockdownAnim, boolean hasAttackEffect)
	{
		if (!game.hero.burstActive)
			return;

		if (Util.abs(getY(idx) - game.hero.getY(0)) < game.hero.hitRangeY << 2 && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.hero.getX(0) - 80, game.hero.getY(0) - 40, 160, 80))
		{
			if (states[idx][2] != 100)
			{
				setAnimation(idx, knockdownAnim, 0);
				states[idx][2] = 100;
			}
			
			extendSlowTimer(idx, game.hero.skillValues[2][1]);
			game.hitEffects.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
			applyDamage(idx, game.hero.skillValues[2][0]);
		}
	}

	/**
	 * Runs while the hero is in animation 12. Past the chain limit the monster is knocked down.
	 * Before that it stays in hurt frame 1, and whenever chainCounter is a multiple of 20 it takes
	 * skillValues[3][0] and a type 1 object is sent from it toward a point 100 px above the hero.
	 */
	private void updateCounterAttack(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		if (game.hero.getAnimation(0) != 12)
			return;

		if (states[idx][2] != 100)
		{
			if (game.hero.chainCounter >= game.hero.chainLimit)
			{
				setAnimation(idx, knockdownAnim, 0);
				states[idx][2] = 100;
				return;
			}
			
			setAnimation(idx, hurtAnim, 1);
			
			if (game.hero.chainCounter % 20 == 0)
			{
				int xPos = getX(idx);
				int yPos = getY(idx);
				// Util.computeStep gets speed 4. The two results go into the positions handleSkill
				// reads as the object's step (tag and level), with ANIM_CHARGE_A as the animation
				// that handleSkill's type 1 case tests.
				int step[] = Util.computeStep(xPos, yPos, game.hero.getX(0), game.hero.getY(0) - 100, (byte)4);

				game.projectiles.spawn(xPos, yPos, 1, 0, 0, game.hero.isFlipped(0), "", (byte)step[0], (byte)step[1], ANIM_CHARGE_A, -1);
				applyDamage(idx, game.hero.skillValues[3][0]);
			}
		}
	}

	/**
	 * Applies damage with a crit roll. A roll of 0 to 99 below hero.critChance doubles the damage,
	 * shakes the screen and shows the number negated to mark the crit. Example: 12 as a crit takes
	 * 24 and shows -24. Hit points never drop below 0, and every call resets the target-info timer
	 * and extends the combo.
	 */
	private void applyDamage(int idx, int damageAmount)
	{
		int random 	= Util.abs(GameScreen.random.nextInt() % 100);
		boolean crit 	= random < game.hero.critChance;

		if (crit)
		{
			game.startShake(1);
			addDamageNumber(idx, -(damageAmount * 2));
		} 
		else
		{
			addDamageNumber(idx, damageAmount);
		}
		
		if (crit)
			states[idx][0] -= (short)(damageAmount * 2);
		else
			states[idx][0] -= (short)damageAmount;

		if (states[idx][0] < 0)
			states[idx][0] = 0;

		// Only types 10 to 15 become the focused target here; types 16 to 20 are focused from
		// initEntity instead.
		if ((getType(idx) >= 10) && (getType(idx) <= 15))
			game.focusedTarget = (byte)idx;

		game.targetInfoTimer = 0;
		game.comboCount++;
		game.comboTimer = 0;
	}

	/**
	 * While [15] is above 0 it ticks down by one and returns true, and the state machines skip
	 * their state for that frame. Example: a stun of 30 holds a monster for 30 frames.
	 */
	private boolean consumeStunTimer(int idx)
	{
		if ((states[idx][15]) > 0)
		{
			states[idx][15]--;
			return true;
		} 
		else
		{
			return false;
		}
	}

	/**
	 * Slow counter [16]: each call while it is positive uses one frame and tells applyMoveSpeed to
	 * halve.
	 */
	private boolean consumeSlowTimer(int idx)
	{
		if (states[idx][16] > 0)
		{
			states[idx][16]--;
			return true;
		} 
		else
		{
			return false;
		}
	}

	/**
	 * Raises the stun to the given length and never shortens a longer one.
	 */
	private void extendStunTimer(int idx, int timer)
	{
		if (states[idx][15] < timer)
			states[idx][15] = (short)timer;
	}

	/**
	 * Raise-only, like the stun.
	 */
	private void extendSlowTimer(int idx, int timer)
	{
		if (states[idx][16] < timer)
			states[idx][16] = (short)timer;
	}

	/**
	 * Same raise-only rule for [17]; [18] is replaced only when the timer is raised.
	 */
	private void setTimer17(int idx, int timer, int animFrame)
	{
		if (states[idx][17] < timer)
		{
			states[idx][17] = (short)timer;
			states[idx][18] = (short)animFrame;
		}
	}

	/**
	 * Switches from walking to idle when the stored speed points into a blocked side, checking the
	 * horizontal and vertical axes separately. The next applyMoveSpeed then clears the speed,
	 * because the animation is no longer walk.
	 */
	private void stopWalkingIfBlocked(int idx, int idleAnim, int walkAnim)
	{
		if (states[idx][8] > 0)
		{
			if (Util.isBlockedRight(this, idx) && (getAnimation(idx) == walkAnim) && getAnimation(idx) != idleAnim)
				setAnimation(idx, idleAnim, 0);
		}
		else if ((states[idx][8] < 0) && Util.isBlockedLeft(this, idx) && (getAnimation(idx) == walkAnim) && getAnimation(idx) != idleAnim)
			setAnimation(idx, idleAnim, 0);

		if (states[idx][9] > 0)
		{
			if (Util.isBlockedBelow(this, idx) && (getAnimation(idx) == walkAnim) && getAnimation(idx) != idleAnim)
				setAnimation(idx, idleAnim, 0);
		}
		else if ((states[idx][9] < 0) && Util.isBlockedAbove(this, idx) && (getAnimation(idx) == walkAnim) && getAnimation(idx) != idleAnim)
			setAnimation(idx, idleAnim, 0);
	}

	/**
	 * Places a type 30 effect into effectSlot at the given point, facing like the hero. The random
	 * value in the tenth argument is 0 to 3 for special effects and 2 or 3 otherwise. handleMarker
	 * releases type 30 slots when their action ends.
	 */
	public void spawnEffect(int xPos, int yPos, boolean spawnSpecialEffects)
	{
		if (spawnSpecialEffects)
			spawn(effectSlot, xPos, yPos, 30, 0, 0, game.hero.isFlipped(0), "", 0, 0, (byte)Util.abs(GameScreen.random.nextInt() % 4), -1);
		else
			spawn(effectSlot, xPos, yPos, 30, 0, 0, game.hero.isFlipped(0), "", 0, 0, (byte)(Util.abs(GameScreen.random.nextInt() % 2) + 2), -1);
	}

	/**
	 * Queues a floating number in game.hitNumbers, a ring buffer: [0] holds the value and [2]/[3]
	 * the screen position of the hit-box centre (world minus camera). The index wraps to 0 after
	 * the last row; with 8 rows, 7 is followed by 0. A zero is not shown.
	 */
	private void addDamageNumber(int idx, int damage)
	{
		if (damage == 0)
			return;
		
		game.hitNumbers[game.nextHitNumber][0] = (short)damage;
		game.hitNumbers[game.nextHitNumber][2] = (short)(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2 - Camera.getX());
		game.hitNumbers[game.nextHitNumber][3] = (short)(getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2 - Camera.getY());
		game.nextHitNumber = ++game.nextHitNumber > (byte)(game.hitNumbers.length - 1) ? 0 : game.nextHitNumber;
	}
	
	/**
	 * Hero animation 17: the monster is knocked down at the hero's tick 45 and held in hurt frame
	 * 1 otherwise. It takes rollDamage, and the hero gains 2 power, on every fourth game tick.
	 */
	private void updateAttackMode(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		if (game.hero.getAnimTick(0) == 45)
		{
			if (states[idx][2] != 100)
			{
				setAnimation(idx, knockdownAnim, 0);
				states[idx][2] = 100;
			}
		} else if (getAnimation(idx) != hurtAnim)
			setAnimation(idx, hurtAnim, 1);
		
		if (game.tick % 4 == 0)
		{
			int xPos = getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2;
			int yPos = getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2;
			game.hitEffects.spawnEffect(xPos, yPos, hasAttackEffect);
			applyDamage(idx, game.hero.rollDamage());
			game.hero.addPower(2);
		}
	}
	
	/**
	 * Type 0 hero: animation 7 knocks down any monster in view, and animation 17 runs the
	 * multi-hit attack.
	 */
	private void updateBehavior(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		if (game.hero.getAnimation(0) == 7)
	    {
	        if (states[idx][2] != 100)
	        {
	            setAnimation(idx, knockdownAnim, 0);
	            states[idx][2] = 100;
	        }
	    }
	    else if (game.hero.getAnimation(0) == 17)
	    	updateAttackMode(idx, hurtAnim, knockdownAnim, hasAttackEffect);
	        
	    // These two run whatever the hero's animation, so skill objects and melee can still land
	    // during animations 7 and 17.
	    updateSpecialAttacks(idx, hurtAnim, knockdownAnim, hasAttackEffect);
	    checkHeroAttackHit(idx, hurtAnim, knockdownAnim, hasAttackEffect);
	}

	/**
	 * Entry point for all damage to a monster. It must be in view and not already knocked down,
	 * except that callers passing knockdown 0 (the blocks) are checked in any state. Hero types 0
	 * and 1 use different attack sets; other hero types cannot hurt monsters here.
	 */
	private void updateCombat(int idx, int hurtAnim, int knockdownAnim, boolean hasAttackEffect)
	{
		if (isInView(idx) && (states[idx][2] != 100 || knockdownAnim == 0))
		{
			switch (game.hero.getType(0))
			{
			case 0:
				updateBehavior(idx, hurtAnim, knockdownAnim, hasAttackEffect);
				break;

			case 1:
				updateSecondaryCombat(idx, hurtAnim, knockdownAnim, hasAttackEffect);
				break;

			default:
				break;
			}
			return;
		}
	}
}
