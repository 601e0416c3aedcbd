import engine.actor.Actor;

public class MonsterAi extends Actor
{
  private GameScreen game;

  // Per-slot stats, 25 entries for each slot.
  public int[][] states;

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

  public static final byte KIND_10_ALT = 10;
  public static final byte FRAME_ATTACK_B = 11;
  public static final byte FRAME_CHARGE = 12;
  public static final byte KIND_13_ALT = 13;
  public static final byte ANIM_FALL_A = 14;
  public static final byte ANIM_FALL_B = 15;
  public static final byte KIND_16_ALT = 16;
  public static final byte KIND_17_ALT = 17;
  public static final byte FRAME_SHOOT = 18;
  public static final byte ANIM_LAND_A = 19;
  public static final byte ANIM_LAND_B = 20;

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

  private int delayCounter = 0;
  private byte lastDirection = -1;
  private byte secondaryTarget = -1;
  private byte shotCenter = -1;
  private int pendingCount = 0;
  private int hitTimer = 0;
  private byte attackChance = 80;

  public MonsterAi(boolean active, GameScreen game)
  {
    super(active);
    this.game = game;
  }

  public void allocateStats()
  {
    states = new int[getSlotCount()][25];
  }

  public void releaseStats()
  {
    if (states == null) {
      return;
    }
    for (int i = 0; i < states.length; i++) {
      if (states[i] != null) {
        states[i] = null;
      }
    }
    states = (int[][])null;
  }

  public void updateAll()
  {
    lastDirection = -1;
    secondaryTarget = -1;
    shotCenter = -1;

    for (int i = 0; i < states.length; i++) {
      for (int j = 0; j < states[i].length; j++) {
        states[i][j] = 0;
      }
    }

    for (int i = 0; i < getSlotCount(); i++) {
      if (!isFree(i)) {
        if (getTag(i) == 100) {
          release(i, true);
        }
        else {
          initEntity(i);
        }
      }
    }
  }

  public void initEntity(int mobIdx)
  {
    states[mobIdx][24] = 1;
    states[mobIdx][22] = 0;
    states[mobIdx][2] = 0;

    int templateType = 0;

    switch (getType(mobIdx)) {

      case KIND_10_ALT:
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
      case FRAME_ATTACK_B:
        templateType = 6;
        states[mobIdx][11] = 65;
        states[mobIdx][12] = 10;
        break;
      case FRAME_CHARGE:
        templateType = 5;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        break;
      case KIND_13_ALT:
        templateType = 7;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        break;
      case ANIM_FALL_A:
        templateType = 4;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        break;
      case ANIM_FALL_B:
        templateType = 3;
        states[mobIdx][11] = 100;
        states[mobIdx][12] = 100;
        break;

      case KIND_16_ALT:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 16;
        templateType = 11;
        states[mobIdx][11] = 300;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case KIND_17_ALT:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 17;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case FRAME_SHOOT:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 18;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case ANIM_LAND_A:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 19;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case ANIM_LAND_B:
        game.focusedEnemy = ((byte)mobIdx);
        game.focusedEnemyType = 20;
        templateType = 11;
        states[mobIdx][11] = 150;
        states[mobIdx][12] = 10;
        states[mobIdx][22] = 1;
        break;
      case KIND_113:
        templateType = 12;
        states[mobIdx][11] = 300;
        states[mobIdx][12] = 20;
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        break;

      case 107: {
        int templateId = 8;
        states[mobIdx][0] = game.enemyStats[templateId][0];
        states[mobIdx][1] = states[mobIdx][0];
        setFlipped(mobIdx, false);
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        return;
      }
      case 108: {
        int templateId = 9;
        states[mobIdx][0] = game.enemyStats[templateId][0];
        states[mobIdx][1] = states[mobIdx][0];
        setFlipped(mobIdx, false);
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        return;
      }
      case 109: {
        int templateId = 10;
        states[mobIdx][0] = game.enemyStats[templateId][0];
        states[mobIdx][1] = states[mobIdx][0];
        states[mobIdx][24] = 0;
        states[mobIdx][22] = 0;
        return;
      }
    }

    // Kinds 10..20 scale their stats by the tag value as well as the level.
    if ((getType(mobIdx) >= 10) && (getType(mobIdx) <= 20))
    {
      switch (getTag(mobIdx)) {
        case 0:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 1);
          break;
        case 1:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 2);
          break;
        case 2:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 1);
          break;
        case 3:  applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 3);
      } }
    else {
      applyTemplate(mobIdx, templateType, getLevel(mobIdx) + 1, 1);
    }
  }

  private void applyTemplate(int mobIdx, int templateId, int power, int modifier)
  {
    states[mobIdx][0] = (game.enemyStats[templateId][0] * power * modifier);
    states[mobIdx][1] = (game.enemyStats[templateId][0] * power * modifier);
    states[mobIdx][19] = (game.enemyStats[templateId][1] * power * modifier);
    states[mobIdx][20] = (game.enemyStats[templateId][2] * power * modifier);
    states[mobIdx][21] = (game.enemyStats[templateId][3] * power * modifier);
    states[mobIdx][23] = (game.enemyStats[templateId][4] * power * modifier);
    states[mobIdx][10] = game.enemyStats[templateId][5];
    states[mobIdx][6] = game.enemyStats[templateId][6];
    states[mobIdx][13] = game.enemyStats[templateId][7];
  }

  private boolean stepIfActive(int mobIdx)
  {
    if (ScriptScene.scriptRunning == true) {
      if (states[mobIdx][22] == 1) {
        return true;
      }
      if ((states[mobIdx][8] != 0) || (states[mobIdx][9] != 0)) {
        setVelocity(mobIdx, (byte)states[mobIdx][8], (byte)states[mobIdx][9]);
      }
      Physics.applyMovementLimits(this, mobIdx);
      step(mobIdx);
      return true;
    }
    return false;
  }

  public void dispatchAction(int mobIdx)
  {
    switch (getPhase()) {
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

  public void dispatchEvent(int mobIdx)
  {
    switch (getPhase()) {
      case 1:
        handleTileHit(mobIdx);
        break;
      case 4:
        handleTrigger(mobIdx);
        break;
      case 6:
        handleMarker(mobIdx);
    }
  }

  private void handleInteract(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 1:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        switch (getFrame(mobIdx)) {
          case 15:  if (getTag(mobIdx) != game.hero.getFrame(0)) {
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

  private void handleSkill(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 1:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }

        switch (getFrame(mobIdx)) {
          case 13:
            setVelocity(mobIdx, (byte)getTag(mobIdx), getLevel(mobIdx));
            if (Physics.boxesOverlap(game.hero.getX(0) - 30,
                              game.hero.getY(0) - 130, 60, 60, getX(mobIdx), getY(mobIdx), 1, 1)) {
              release(mobIdx, true);
            }
            step(mobIdx);
            return;
          case 16:
            if (getSubtype(mobIdx) == 1) {
              tryHitTarget(mobIdx, 40, 10, false, true, game.panelB.states[getTag(mobIdx)][21]);
            }
            step(mobIdx);
            return;
        }
        step(mobIdx);
        return;

      case 10:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        tryHitTarget(mobIdx, 40, 10, true, false, game.panelB.states[getTag(mobIdx)][19]);
        break;
      case 11:
        setTimer(mobIdx, (short)(getTimer(mobIdx) + 1));
        if (getTimer(mobIdx) > 20) {
          setVelocity(mobIdx, (byte)-getSpeed(mobIdx), (byte)0);
          if (getTimer(mobIdx) > 40) {
            release(mobIdx, true);
            game.panelB.setFrame(getTag(mobIdx), 0, 0);
          }
        }
        tryHitTarget(mobIdx, 40, 10, false, true, game.panelB.states[getTag(mobIdx)][20]);
        break;
      case 12:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        tryHitTarget(mobIdx, 40, 10, true, false, game.panelB.states[getTag(mobIdx)][19]);
        break;
      case 13: {
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        int powCount = 0;
        switch (getSubtype(mobIdx)) {
          case 0:
            powCount = game.panelB.states[getTag(mobIdx)][19];
            break;
          case 1:
            powCount = game.panelB.states[getTag(mobIdx)][20];
            break;
          case 2:
            powCount = game.panelB.states[getTag(mobIdx)][21];
        }
        if ((getVelocityX(mobIdx) != 0) && (getVelocityY(mobIdx) != 0))
        {
          if (tryHitTarget(mobIdx, 40, 10, false, false, powCount)) {
            switch (getSubtype(mobIdx)) {
              case 0:
                game.hero.setHoldTime(45);
                game.hero.setKnockback(45, 10);
                break;
              case 1:
                game.hero.setPoisonTime(45);
                game.hero.setKnockback(45, 10);
                break;
              case 2:
                game.hero.setSilenceTime(45);
                game.hero.setKnockback(45, 10);
            }
            setFrame(mobIdx, getFrame(mobIdx) + 1, 0);
          }
        }
        break;
      }
      case 16: {
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        int powCount = 0;
        switch (getSubtype(mobIdx)) {
          case 0:
            powCount = 0;
            break;
          case 1:
            powCount = game.panelB.states[getTag(mobIdx)][20];
            break;
        }
        if (tryHitTarget(mobIdx, 40, 10, true, false, powCount)) {
          switch (getFrame(mobIdx)) {
            case 17:
              game.hero.setSilenceTime(45);
              break;
          }
        }
        break;
      }
      case 18:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        tryHitTarget(mobIdx, 40, 10, true, true, game.panelB.states[getTag(mobIdx)][20]);
        break;
      case 20:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        tryHitTarget(mobIdx, 40, 10, true, true, game.panelB.states[getTag(mobIdx)][20]);
        break;
      case 100:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
          break;
        }
        game.hero.moving = true;
        break;
      case 101:
        if (!isPlaying(mobIdx))
        {
          if (getTimer(mobIdx) == 0) {
            setFlipped(mobIdx, !isFlipped(mobIdx));
            setTimer(mobIdx, (short)1);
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
      case 102:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        else if (getSubtype(mobIdx) == 0) {
          game.hero.moving = true;
        }
        break;
      case 103:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        else {
          game.hero.moving = true;
        }
        break;
      case 104:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
          break;
        }
        // Follows the slot in panelB whose index is held in the timer.
        if (getFrame(mobIdx) == 1) {
          setFlipped(mobIdx, false);
          setPosition(mobIdx, game.panelB.getX(getTimer(mobIdx)),
                              game.panelB.getY(getTimer(mobIdx)));
          if ((game.panelB.states[getTimer(mobIdx)][15] <= 0) ||
                              (game.panelB.isFree(getTimer(mobIdx)))) {
            release(mobIdx, true);
          }
        }
        game.hero.moving = true;
        break;
      case 105:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        else {
          game.hero.moving = true;
        }
        break;
      case 106:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        else {
          game.hero.moving = true;
        }
        break;
      case 113:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        tryHitTarget(mobIdx, 40, 10, true, true, game.panelB.states[getTag(mobIdx)][19]);
        break;
      case 119:
        if (!isPlaying(mobIdx)) {
          release(mobIdx, true);
        }
        break;
    }
    step(mobIdx);
  }

  private void handleTrigger(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 1:
        if (getFrame(mobIdx) == 16) {
          release(mobIdx, true);
        }
        break;
      case 13:
        if ((getVelocityX(mobIdx) == 0) && (getVelocityY(mobIdx) == 0)) {
          release(mobIdx, true);
        }
        break;
      case 30:
        release(mobIdx, true);
        break;
      case 102:
        spawn(getX(mobIdx), getY(mobIdx), (short)1, (byte)0, (byte)0,
                false, "", (byte)0, (byte)0, (byte)16, (short)-1);
        if (getSubtype(mobIdx) == 1) {
          tryHitTarget(mobIdx, 40, 10, false, true, game.panelB.states[getTag(mobIdx)][20]);
        }
        release(mobIdx, true);
        break;
      case 103:
        if (getFrame(mobIdx) == 2) {
          release(mobIdx, true);
        }
        break;
      case 105:
        if (getFrame(mobIdx) == 1) {
          release(mobIdx, true);
        }
        break;
      case 113:
        if (getFrame(mobIdx) == 12) {
          release(mobIdx, true);
        }
        break;
      case 114:
        release(mobIdx, true);
        break;
      case 115:
        release(mobIdx, true);
        break;
      case 119:
        if (getFrame(mobIdx) == 0) {
          setFrame(mobIdx, 1, 0);
        }
        break;
    }
  }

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

  private void handleTileHit(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 10:
        if ((getFrame(mobIdx) == 4) ||
            (getFrame(mobIdx) == 5) ||
            (getFrame(mobIdx) == 12) ||
            (getFrame(mobIdx) == 13) ||
            (getFrame(mobIdx) == 20) ||
            (getFrame(mobIdx) == 21) ||
            (getFrame(mobIdx) == 29) ||
            (getFrame(mobIdx) == 30) ||
            (getFrame(mobIdx) == 37) ||
            (getFrame(mobIdx) == 38) ||
            (getFrame(mobIdx) == 45) ||
            (getFrame(mobIdx) == 46)) {
          transform(mobIdx);
        }
        break;
      case 11:
        if (getFrame(mobIdx) == 9) {
          transform(mobIdx);
        }
        break;
      case 12:
        if ((getFrame(mobIdx) == 10) || (getFrame(mobIdx) == 11)) {
          transform(mobIdx);
        }
        break;
      case 13:
        if ((getFrame(mobIdx) == 22) || (getFrame(mobIdx) == 23)) {
          transform(mobIdx);
        }
        break;
      case 14:
        if (getFrame(mobIdx) == 8) {
          transform(mobIdx);
        }
        break;
      case 15:
        if (getFrame(mobIdx) == 6) {
          transform(mobIdx);
        }
        break;
      case 107:
      case 108:
        if (getFrame(mobIdx) == 1) {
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
          setFrame(mobIdx, 2, 0);
        }
        break;
      case 109:
        if (getFrame(mobIdx) == 2) {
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
      case 113:
        if (getFrame(mobIdx) == 11) {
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

  private void transform(int mobIdx)
  {
    if (game.bonusFlags[1] == 1) {
      game.hero.gold += states[mobIdx][23] * 4;
    }
    else {
      game.hero.gold += states[mobIdx][23];
    }

    game.defeatedCount += 1;

    // Tag 2 respawns the slot in place and spawns an effect in panelC.
    if (getTag(mobIdx) == 2) {
      int x = getX(mobIdx);
      int y = getY(mobIdx);

      int score = getType(mobIdx);
      int heading = getSubtype(mobIdx);
      int oldType = getLevel(mobIdx);
      boolean oldFlag = isFlipped(mobIdx);
      int hp = getLinkId(mobIdx);

      release(mobIdx, true);

      respawn(mobIdx, x, y, (short)score, (byte)heading,
              (byte)0, oldFlag, "", (byte)1, (byte)oldType, (byte)heading,
              (short)hp);

      game.panelC.spawn(x, y, (short)115, (byte)0, (byte)0, false, "",
              (byte)0, (byte)0, (byte)0, (short)0);

      initEntity(mobIdx);
      states[mobIdx][24] = 0;
      states[mobIdx][22] = 0;
      states[mobIdx][2] = 0;
    }
    else {
      release(mobIdx, true);
    }

    if ((game.hero.flagByte == 0) && (game.hero.gold > 1000)) {
      game.hero.flagByte = 1;
      game.dialogue.startPlot(1, 30, "030", "Plot_030");
    }
  }

  private void handleSceneEvent(int mobIdx)
  {
    switch (getType(mobIdx)) {
      case 110:
        if (ScriptScene.scriptRunning) {
          return;
        }
        if (getTag(mobIdx) < 5) {
          setTag(mobIdx, (byte)(getTag(mobIdx) + 1));
        }
        if (isPlaying(mobIdx)) {
          if (getTag(mobIdx) > 2) {
            if (game.mapId == 6) {
              game.dialogue.startPlot(1, 5, "005", "Plot_005");
            }
            else if (game.mapId == 10) {
              game.dialogue.startPlot(1, 8, "008", "Plot_008");
            }
            else if (game.mapId == 13) {
              game.dialogue.startPlot(1, 9, "009", "Plot_009");
            }
            else if (game.mapId == 20) {
              game.dialogue.startPlot(1, 12, "012", "Plot_012");
            }
            else if (game.mapId == 25) {
              game.dialogue.startPlot(1, 15, "015", "Plot_015");
            }
            else if (game.mapId == 28) {
              game.dialogue.startPlot(1, 16, "016", "Plot_016");
            }
            else if (game.mapId == 34) {
              game.dialogue.startPlot(1, 19, "019", "Plot_019");
            }
            else if (game.mapId == 47) {
              game.dialogue.startPlot(1, 26, "026", "Plot_026");
            }
            else if (game.mapId == 55) {
              game.dialogue.startPlot(1, 28, "028", "Plot_028");
            }
            release(mobIdx, true);
          }
        }
        break;
    }

    step(mobIdx);
  }
}
