import engine.Actor;
import engine.Camera;

// Per-type monster AI state machines.
public class MonsterAi extends Actor {
    private GameScreen screen;

    public int[][] states;

    public static final byte ANIM_ATTACK_A = 7;

    public static final byte FRAME_ATTACK_B = 11;

    public static final byte ANIM_JUMP_B = 20;

    public static final byte ANIM_FALL_B = 15;

    public static final byte ANIM_LAND_A = 19;

    public static final byte ANIM_DEATH_D = 107;

    public static final byte FRAME_DEATH = 108;

    public static final byte ANIM_DEATH_A = 102;

    private byte lastDirection = -1;

    private byte secondaryTarget = -1;

    private byte shotCenter = -1;

    private int pendingCount = 0;

    private int hitTimer = 0;

    private byte attackChance = 80;

    private void updateCaster2(int i) {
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
                    if (lastDirection != -1) {
                        boolean muerto = isRemoved(lastDirection);
                        if (muerto) {
                            lastDirection = -1;
                        }
                    }
                    if (secondaryTarget != -1) {
                        boolean muerto = isRemoved(secondaryTarget);
                        if (muerto) {
                            secondaryTarget = -1;
                        }
                    }
                    if (shotCenter != -1) {
                        boolean muerto = isRemoved(shotCenter);
                        if (muerto) {
                            shotCenter = -1;
                        }
                    }
                    // Summon only when none of the previous ones is left
                    if (lastDirection == -1 && secondaryTarget == -1 && shotCenter == -1) {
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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 3:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 13 && getFrame(i) != 0 && getFrameTick(i) != 0) {
                    int dirOffset = (isFacingLeft(i)) ? (-40) : 40;
                    screen.effects.spawn(
                            getX(i) + dirOffset,
                            getY(i),
                            (short) 16,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) i,
                            (byte) states[i][19],
                            (byte) 17,
                            (short) -1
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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 6:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 13 && getFrame(i) != 0 && getFrameTick(i) != 0) {
                    int dirOffset = (isFacingLeft(i)) ? (-40) : 40;
                    screen.effects.spawn(
                            getX(i) + dirOffset,
                            getY(i),
                            (short) 16,
                            (byte) 1,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) i,
                            (byte) states[i][20],
                            (byte) 18,
                            (short) -1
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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 9:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Summon three monsters side by side, each with an effect on its spot
                if (getAnimation(i) == 15 && getFrame(i) != 0 && getFrameTick(i) != 0) {
                    lastDirection = (byte) spawnMonster(
                            getX(i) - 10,
                            getY(i),
                            (short) 10,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            getOwner(i),
                            getLevel(i),
                            (byte) 0,
                            (short) -1
                    );
                    screen.effects.spawn(
                            getX(i) - 10,
                            getY(i),
                            (short) 115,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) 0,
                            (byte) 0,
                            (byte) 0,
                            (short) -1
                    );
                    secondaryTarget = (byte) spawnMonster(
                            getX(i) + 10,
                            getY(i),
                            (short) 10,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            getOwner(i),
                            getLevel(i),
                            (byte) 0,
                            (short) -1
                    );
                    screen.effects.spawn(
                            getX(i) + 10,
                            getY(i),
                            (short) 115,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) 0,
                            (byte) 0,
                            (byte) 0,
                            (short) -1
                    );
                    shotCenter = (byte) spawnMonster(
                            getX(i),
                            getY(i),
                            (short) 10,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            getOwner(i),
                            getLevel(i),
                            (byte) 0,
                            (short) -1
                    );
                    screen.effects.spawn(
                            getX(i),
                            getY(i),
                            (short) 115,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) 0,
                            (byte) 0,
                            (byte) 0,
                            (short) -1
                    );

                    initEntity(lastDirection);
                    initEntity(secondaryTarget);
                    initEntity(shotCenter);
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
                if (collidesAt(i, states[i][11], states[i][12] << 2)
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
                if (states[i][7] > states[i][6]) {
                    setAnimation(i, 19, 0);
                    states[i][14] = 0;
                    // Remember where the attack started
                    pendingCount = getX(i);
                    hitTimer = getY(i);
                    states[i][2] = 12;
                }

                // Target out of reach: back to idle
                if (!collidesAt(i, states[i][11], states[i][12] << 2)) {
                    states[i][2] = 0;
                }
                break;
            // Hop between four diagonal spots around the saved start position
            case 12:
                if (consumeStunTimer(i)) {
                    break;
                }

                if (getAnimation(i) == 19 && getAnimationTicks(i) == 16) {

                    // Four diagonal offsets, in tiles
                    int[][] dirs = {{-4, -4}, {4, 4}, {-4, 4}, {4, -4}};

                    int tx = pendingCount + (dirs[states[i][14]][0] * GameScreen.tileSize);
                    int ty = hitTimer + (dirs[states[i][14]][1] * GameScreen.tileSize);

                    // Clamp target X within horizontal map boundaries
                    if (tx <= 0) {
                        tx = GameScreen.tileSize * 2;
                    } else if (tx >= Camera.getMapWidth()) {
                        tx = Camera.getMapWidth() - (GameScreen.tileSize * 2);
                    }

                    // Clamp target Y within vertical map boundaries
                    if (ty <= 220) {
                        ty = 220 + (GameScreen.tileSize * 2);
                    } else if (ty >= Camera.getMapHeight()) {
                        ty = Camera.getMapHeight() - (GameScreen.tileSize * 2);
                    }
                    setPosition(i, tx, ty);

                    // Cycle to next offset, reset after last one
                    states[i][14] = ((++states[i][14]) > (dirs.length - 1)) ? (0) : (states[i][14]);
                    screen.effects.spawn(getX(i), getY(i),
                            (short) 1,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) 0,
                            (byte) 0,
                            (byte) 16,
                            (short) -1
                    );
                }
                // When attack animation ends, return to idle at the start position
                if (getAnimation(i) == 8) {
                    states[i][7] = 0;
                    states[i][2] = 0;
                    setPosition(i, pendingCount, hitTimer);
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
        attackByMode(i, 10, 11, true);
        hitTarget(i, states[i][11], states[i][12], true, states[i][21]);
        updateKnockback(i, 9);
        checkAttackRange(i, 8, 9);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);
    }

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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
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
        attackByMode(i, 2, 3, true);
        hitTarget(i, states[i][11], states[i][12], false, states[i][19]);
        updateKnockback(i, 1);
        checkAttackRange(i, 0, 1);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);
    }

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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {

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
        attackByMode(i, 10, 11, true);

        hitTarget(i, states[i][11], states[i][12], false, states[i][19]);
        updateKnockback(i, 9);
        checkAttackRange(i, 8, 9);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }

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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 23 && getFrame(i) != 0 && getFrameTick(i) != 0) {
                    screen.effects.spawn(
                            getX(i),
                            getY(i),
                            (short) 10,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) i,
                            (byte) states[i][19],
                            (byte) 24,
                            (short) -1
                    );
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
        attackByMode(i, 18, 19, true);
        updateKnockback(i, 17);
        checkAttackRange(i, 16, 17);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }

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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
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
        attackByMode(i, 27, 28, true);

        hitTarget(i, states[i][11], states[i][12], false, states[i][19]);
        updateKnockback(i, 26);
        checkAttackRange(i, 25, 26);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }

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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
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
        attackByMode(i, 35, 36, true);
        hitTarget(i, states[i][11], states[i][12], false, states[i][19]);
        updateKnockback(i, 34);
        checkAttackRange(i, 33, 34);
// Clamp position to map boundaries
        Util.applyMovementLimits(this, i);

    }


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
                if (collidesAt(i, states[i][11], states[i][12])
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
                if (!collidesAt(i, states[i][11], states[i][12])) {
                    states[i][2] = 0;
                }
                break;
            case 2:
                if (consumeStunTimer(i)) {
                    break;
                }

                // Spawn the shot on the attack frame
                if (getAnimation(i) == 48 && getFrame(i) != 0 && getFrameTick(i) != 0) {

                    screen.effects.spawn(
                            getX(i),
                            getY(i),
                            (short) 10,
                            (byte) 0,
                            (byte) 0,
                            isFacingLeft(i),
                            "",
                            (byte) i,
                            (byte) states[i][19],
                            (byte) 24,
                            (short) -1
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

        attackByMode(i, 43, 44, true);

        updateKnockback(i, 42);
        checkAttackRange(i, 41, 42);
        // Clamp position to map boundaries
        Util.applyMovementLimits(this, i);
    }

}
