import game.engine.Actor;
import game.engine.Camera;

public class MonsterAi extends Actor {
    private GameScreen game;

    public int[][] states; // per actor: [2]=AI state, [6]=delay reload value, [7]=delay counter, [11]/[12]=attack range, [13]=attack repeats, [14]=attacks done

    public static final byte ANIM_ATTACK_C = 9;
    public static final byte FRAME_CHARGE = 12;
    public static final byte ANIM_FALL_A = 14;
    public static final byte KIND_16_ALT = 16;
    public static final byte FRAME_SHOOT = 18;
    public static final byte ANIM_LAND_A = 19;
    public static final byte ANIM_DEATH_D = 107;
    public static final byte KIND_119 = 119;

    // --- Attack chance (0-100) used when deciding to start an attack ---
    private byte attackChance = 80;

    // --- Dispatch to the AI pattern of the actor's variant ---
    private void updateAttackPattern(int actorIndex) {
        switch (getVariant(actorIndex)) {
            case 0:
                runPatternA(actorIndex);
                break;

            case 1:
                runPatternB(actorIndex);
                break;
        }
    }

    private void runPatternA(int actorIndex) {
        switch (states[actorIndex][2]) {
            case 0: // --------- CHOOSE PATTERN --------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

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

                if (collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 2; // first attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnim(actorIndex, 0, 0);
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
                    setAnim(actorIndex, 5, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 3;
                }

                if (!collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 3: // --------- ANIMATION AFTER ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnim(actorIndex) != 0) {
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

                if (collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 5; // radial attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnim(actorIndex, 0, 0);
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
                    setAnim(actorIndex, 6, 0);
                    states[actorIndex][2] = 6;
                }

                if (!collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 6: // --------- RADIAL ANIMATION ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnim(actorIndex) == 6 && getFrameIndex(actorIndex) != 0 && getFrameDelay(actorIndex) != 0) {
                    // burst of twelve shots around the actor
                    game.panelC.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);
                }

                if (getAnim(actorIndex) == 0) {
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

                if (collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 8; // second attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnim(actorIndex, 0, 0);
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
                    setAnim(actorIndex, 7, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 9;
                }

                if (!collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 9: // --------- ANIMATION AFTER SECOND ATTACK ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnim(actorIndex) == 7 && getFrameIndex(actorIndex) != 0 && getFrameDelay(actorIndex) != 0) {
                    int offsetX = isFacingLeft(actorIndex) ? -40 : 40;

                    game.panelC.spawn(
                            getX(actorIndex) + offsetX,
                            getY(actorIndex),
                            (short) 18, (byte) 1, (byte) 0,
                            isFacingLeft(actorIndex), "", (byte) actorIndex,
                            (byte) states[actorIndex][20], (byte) 17, (short) -1);
                }

                if (getAnim(actorIndex) == 0) {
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
                if (getAnim(actorIndex) == 0) {
                    states[actorIndex][2] = 0;
                }
                break;
        }

        // ---------------------------------------------------------------------
        // COMMON pattern A
        // ---------------------------------------------------------------------

        attackByMode(actorIndex, 2, 3, true);

        hitTarget(
                actorIndex,
                states[actorIndex][11],
                states[actorIndex][12],
                true,
                states[actorIndex][21]);

        updateKnockback(actorIndex, 1);
        checkAttackRange(actorIndex, 0, 1);
        Util.applyMovementLimits(this, actorIndex);
    }

    // ========================================================================
// PATTERN B
// ========================================================================
    private void runPatternB(int actorIndex) {
        switch (states[actorIndex][2]) {
            case 0: // --------- DECIDE ATTACK ---------
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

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

                if (collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 2; // attack start
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnim(actorIndex, 8, 0);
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
                    setAnim(actorIndex, 13, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 3;
                }

                if (!collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 3: // --------- WAIT TILL ATTACK SEQUENCE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnim(actorIndex) != 8) {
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

                if (collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 5; // radial attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnim(actorIndex, 8, 0);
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
                    setAnim(actorIndex, 14, 0);
                    states[actorIndex][2] = 6;
                }

                if (!collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12] << 1)) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 6: // --------- RADIAL EFFECT SPAWN ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnim(actorIndex) == 14 && getFrameIndex(actorIndex) != 0 && getFrameDelay(actorIndex) != 0) {
                    game.panelC.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) - 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex) + 2 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) - 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex) + 4 * GameScreen.tileSize,
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) - 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 2 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);

                    game.panelC.spawn(
                            getX(actorIndex) + 4 * GameScreen.tileSize,
                            getY(actorIndex),
                            (short) 1, (byte) 1, (byte) 0, false, "",
                            (byte) actorIndex, (byte) 0, (byte) 16, (short) -1);
                }

                if (getAnim(actorIndex) == 8) {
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

                if (collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < attackChance) {
                        states[actorIndex][2] = 8; // shot attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnim(actorIndex, 8, 0);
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
                    setAnim(actorIndex, 15, 0);
                    states[actorIndex][14]++;
                    states[actorIndex][2] = 9;
                }

                if (!collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12])) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 9: // --------- WAIT TILL SHOT ATTACK SEQUENCE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnim(actorIndex) == 15 && getFrameIndex(actorIndex) != 0 && getFrameDelay(actorIndex) != 0) {
                    int offsetX = isFacingLeft(actorIndex) ? -40 : 40;

                    game.panelC.spawn(
                            getX(actorIndex) + offsetX,
                            getY(actorIndex),
                            (short) 18, (byte) 1, (byte) 0,
                            isFacingLeft(actorIndex), "", (byte) actorIndex,
                            (byte) states[actorIndex][20], (byte) 17, (short) -1);
                }

                if (getAnim(actorIndex) == 8) {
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

                if (collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12] << 2)
                        && states[actorIndex][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < 50) {
                        states[actorIndex][2] = 11; // teleport attack
                        states[actorIndex][7] = 0;
                        states[actorIndex][14] = 0;
                        setAnim(actorIndex, 8, 0);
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
                    setAnim(actorIndex, 16, 0);
                    states[actorIndex][2] = 12;
                }

                if (!collidesAt(actorIndex, states[actorIndex][11], states[actorIndex][12] << 2)) {
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 12: // --------- TELEPORT ATTACK SEQUENCE ---------
            {
                if (consumeStunTimer(actorIndex)) {
                    break;
                }

                if (getAnim(actorIndex) == 16 && getAnimTick(actorIndex) == 55) {
                    // reappear beside the hero, on a random side that stays inside the bounds
                    int offset = 50;
                    if (Util.abs(GameScreen.random.nextInt() % 100) < 50) {
                        if (game.hero.getX(0) - offset < 0) {
                            setPosition(actorIndex, game.hero.getX(0) + offset, game.hero.getY(0) + 1);
                        } else {
                            setPosition(actorIndex, game.hero.getX(0) - offset, game.hero.getY(0) + 1);
                        }
                    } else {
                        if (game.hero.getX(0) + offset > Camera.getMaxX()) {
                            setPosition(actorIndex, game.hero.getX(0) - offset, game.hero.getY(0) + 1);
                        } else {
                            setPosition(actorIndex, game.hero.getX(0) + offset, game.hero.getY(0) + 1);
                        }
                    }
                    updateFacing(actorIndex);
                }

                if (getAnim(actorIndex) == 8) {
                    states[actorIndex][7] = 0;
                    states[actorIndex][2] = 0;
                }
                break;
            }

            case 100: // --------- WAIT FOR IDLE ---------
                if (getAnim(actorIndex) == 8) {
                    states[actorIndex][2] = 0;
                }
                break;
        }

        // ---------------------------------------------------------------------
        // COMMON pattern B
        // ---------------------------------------------------------------------
        attackByMode(actorIndex, 10, 11, true);

        hitTarget(
                actorIndex,
                states[actorIndex][11],
                states[actorIndex][12],
                true,
                states[actorIndex][21]);

        updateKnockback(actorIndex, 9);
        checkAttackRange(actorIndex, 8, 9);
        Util.applyMovementLimits(this, actorIndex);
    }

    // ========================================================================
// Dispatch by variant
// ========================================================================
    private void updateRadialAttack(int actorIndex) {
        switch (getVariant(actorIndex)) {
            case 0:
                updateStraightAttack(actorIndex);
                break;

            case 1:
                runRadialVariant(actorIndex);
                break;
        }
    }

}
