import game.engine.Actor;
import game.engine.Camera;

public class MonsterAi extends Actor {

    public static final byte ANIM_STAND = 1;
    public static final byte ANIM_WALK_A = 3;
    public static final byte ANIM_WALK_B = 5;
    public static final byte ANIM_ATTACK_A = 7;
    public static final byte ANIM_ATTACK_B = 8;
    public static final byte ANIM_ATTACK_C = 9;
    public static final byte ANIM_HURT = 10;
    public static final byte ANIM_CHARGE_A = 13;
    public static final byte ANIM_CHARGE_B = 15;
    public static final byte ANIM_JUMP_A = 19;
    public static final byte ANIM_JUMP_B = 20;
    public static final byte ANIM_FALL_A = (byte) 14;
    public static final byte ANIM_FALL_B = (byte) 15;
    public static final byte ANIM_LAND_A = (byte) 19;
    public static final byte ANIM_LAND_B = (byte) 20;
    public static final byte ANIM_DEATH_A = (byte) 102;
    public static final byte ANIM_DEATH_B = (byte) 105;
    public static final byte ANIM_DEATH_C = (byte) 106;
    public static final byte ANIM_DEATH_D = (byte) 107;
    public static final byte ANIM_SPECIAL_A = (byte) 113;
    public static final byte ANIM_SPECIAL_B = (byte) 115;
    public static final byte ANIM_SPECIAL_C = (byte) 117;
    private GameScreen game;
    public int[][] states;
    private byte lastDirection = -1;
    private int hitTimer = 0;
    private byte attackChance = 80;

    // Runs the update routine that matches the type and subtype of entity i.
    private void updateEntity(int i) {
        if (!stepIfActive(i)) {
            if (updateStatus(i)) {
                return;
            }
            switch (getType(i)) {
                case 10:
                    switch (getSubType(i)) {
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
                    switch (getSubType(i)) {
                        case 0:
                            updateCaster(i);
                            break;
                        case 8:
                            updateProjectile(i);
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
                    updateKindB(i);
                    break;
                case 20:
                    updateKindA(i);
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
            postUpdate(i);
        }
    }

    private void updateKindA(int i) {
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

    private void updateWalkerA(int i) {
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                byte nextInt = (byte) Util.abs(GameScreen.random.nextInt() % 2);
                if (nextInt == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (nextInt == 1) {
                    this.states[i][2] = 4;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 1, 0, 2);
                    int[] iArr = this.states[i];
                    iArr[7] = iArr[7] - 1;
                    if (collidesAt(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setActionState(i, 0, 0);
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
                int[] iArr2 = this.states[i];
                iArr2[7] = iArr2[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 5, 0);
                    int[] iArr3 = this.states[i];
                    iArr3[14] = iArr3[14] + 1;
                    this.states[i][2] = 3;
                }
                if (!collidesAt(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                if (consumeStunTimer(i) || getState(i) != 0) {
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
                int[] iArr4 = this.states[i];
                iArr4[7] = iArr4[7] - 1;
                if (collidesAt(i, this.states[i][11] << 1, this.states[i][12]) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setActionState(i, 0, 0);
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
                int[] iArr5 = this.states[i];
                iArr5[7] = iArr5[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 6, 0);
                    int[] iArr6 = this.states[i];
                    iArr6[14] = iArr6[14] + 1;
                    this.states[i][2] = 6;
                }
                if (!collidesAt(i, this.states[i][11] << 1, this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i)) {
                    break;
                }
                if (getState(i) == 6 && getHitFrames(i) != 0 && getGuardFrames(i) != 0) {
                    this.game.panelC.spawnParticle(getX(i) + (isFacingRight(i) ? -40 : 40), getY(i), (short) 20, (byte) 1, (byte) 0, isFacingRight(i), "", (byte) i, (byte) this.states[i][20], (byte) 16, (short) -1);
                }
                if (getState(i) == 0) {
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
            case 100:
                if (getState(i) == 0) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        attackByMode(i, 2, 3, true);
        hitTarget(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        updateKnockback(i, 1);
        checkAttackRange(i, 0, 1);
        Util.finishMonsterUpdate(this, i);
    }

    private void updateThrowerA(int i) {
        this.states[i][6] = 30;
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                byte nextInt = (byte) Util.abs(GameScreen.random.nextInt() % 3);
                if (nextInt == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (nextInt == 1) {
                    this.states[i][2] = 4;
                    break;
                } else if (nextInt == 2) {
                    this.states[i][2] = 7;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 8, 7, 9);
                    int[] iArr = this.states[i];
                    iArr[7] = iArr[7] - 1;
                    if (collidesAt(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setActionState(i, 7, 0);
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
                int[] iArr2 = this.states[i];
                iArr2[7] = iArr2[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 12, 0);
                    int[] iArr3 = this.states[i];
                    iArr3[14] = iArr3[14] + 1;
                    this.states[i][2] = 3;
                }
                if (!collidesAt(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                if (consumeStunTimer(i)) {
                    break;
                }
                if (getState(i) == 12 && getHitFrames(i) != 0 && getGuardFrames(i) != 0) {
                    this.game.panelC.spawnParticle(getX(i) + (isFacingRight(i) ? -40 : 40), getY(i), (short) 20, (byte) 1, (byte) 0, isFacingRight(i), "", (byte) i, (byte) this.states[i][20], (byte) 17, (short) -1);
                }
                if (getState(i) == 7) {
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
                int[] iArr4 = this.states[i];
                iArr4[7] = iArr4[7] - 1;
                if (collidesAt(i, this.states[i][11] << 1, this.states[i][12] << 2) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setActionState(i, 7, 0);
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
                int[] iArr5 = this.states[i];
                iArr5[7] = iArr5[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 13, 0);
                    this.states[i][2] = 6;
                }
                if (!collidesAt(i, this.states[i][11] << 1, this.states[i][12] << 2)) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i)) {
                    break;
                }
                if (getState(i) == 13) {
                    if (Util.abs(getX(i) - this.game.hero.getX(0)) < 60 && Util.abs(getY(i) - this.game.hero.getY(0)) < 10) {
                        this.game.hero.hit(this.states[i][20], false);
                        int[] iArr6 = this.states[i];
                        iArr6[0] = iArr6[0] + this.states[i][20];
                        if (this.states[i][0] > this.states[i][1]) {
                            this.states[i][0] = this.states[i][1];
                        }
                        if (!this.game.hero.dead) {
                            this.game.hero.setAnimation(0, 3, 2);
                        }
                        this.game.hero.setSilenceTime(5);
                    } else {
                        updateFacing(i);
                        int i2 = 0;
                        if (this.game.hero.lastDirection != 0) {
                            this.game.hero.setPoisonTime(5);
                        } else {
                            // Pull the hero towards this monster.
                            int i3 = getX(i) < this.game.hero.getX(0) ? -4 : 4;
                            if (Util.abs(getY(i) - this.game.hero.getY(0)) > 4) {
                                i2 = getY(i) < this.game.hero.getY(0) ? -2 : 2;
                            }
                            this.game.hero.setMove(i3, i2);
                            this.game.hero.poisonTime = 0;
                        }
                    }
                }
                if (getState(i) == 7) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 7:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 8, 7, 9);
                    int[] iArr7 = this.states[i];
                    iArr7[7] = iArr7[7] - 1;
                    if (collidesAt(i, this.states[i][11] << 1, this.states[i][12] << 2) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 8;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setActionState(i, 7, 0);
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
                int[] iArr8 = this.states[i];
                iArr8[7] = iArr8[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 14, 0);
                    this.states[i][2] = 9;
                }
                if (!collidesAt(i, this.states[i][11] << 1, this.states[i][12] << 2)) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 9:
                if (consumeStunTimer(i)) {
                    break;
                }
                if (getState(i) == 14 && getHitFrames(i) != 0 && getGuardFrames(i) != 0) {
                    int i4 = isFacingRight(i) ? 40 : -40;
                    byte b = (byte) 0;
                    this.game.panelC.spawnParticle(getX(i) + i4, getY(i), (short) 20, (byte) 1, b, isFacingRight(i), "", (byte) i, b, (byte) 15, (short) 0);
                    this.game.panelC.spawnParticle(getX(i) + i4, getY(i) - 16, (short) 20, (byte) 1, b, isFacingRight(i), "", (byte) i, b, (byte) 15, (short) 0);
                    this.game.panelC.spawnParticle(getX(i) + i4, getY(i) + 16, (short) 20, (byte) 1, b, isFacingRight(i), "", (byte) i, b, (byte) 15, (short) 0);
                }
                if (getState(i) == 7) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 100:
                if (getState(i) == 7) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        attackByMode(i, 9, 10, true);
        hitTarget(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        updateKnockback(i, 8);
        checkAttackRange(i, 7, 8);
        Util.finishMonsterUpdate(this, i);
    }

    private void updateKindB(int i) {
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

    private void updateWalkerB(int i) {
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                byte nextInt = (byte) Util.abs(GameScreen.random.nextInt() % 2);
                if (nextInt == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (nextInt == 1) {
                    this.states[i][2] = 4;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 1, 0, 2);
                    int[] iArr = this.states[i];
                    iArr[7] = iArr[7] - 1;
                    if (collidesAt(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setActionState(i, 0, 0);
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
                int[] iArr2 = this.states[i];
                iArr2[7] = iArr2[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 5, 0);
                    int[] iArr3 = this.states[i];
                    iArr3[14] = iArr3[14] + 1;
                    this.states[i][2] = 3;
                }
                if (!collidesAt(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                if (consumeStunTimer(i) || getState(i) != 0) {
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
                int[] iArr4 = this.states[i];
                iArr4[7] = iArr4[7] - 1;
                if (collidesAt(i, this.states[i][11] << 1, this.states[i][12]) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setActionState(i, 0, 0);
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
                int[] iArr5 = this.states[i];
                iArr5[7] = iArr5[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 6, 0);
                    int[] iArr6 = this.states[i];
                    iArr6[14] = iArr6[14] + 1;
                    this.states[i][2] = 6;
                }
                if (!collidesAt(i, this.states[i][11] << 1, this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i) || getState(i) != 0) {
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
                if (getState(i) == 0) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        attackByMode(i, 2, 3, true);
        hitTarget(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        updateKnockback(i, 1);
        checkAttackRange(i, 0, 1);
        Util.finishMonsterUpdate(this, i);
    }

    private void updateBruiser(int i) {
        switch (this.states[i][2]) {
            case 0:
                if (consumeStunTimer(i)) {
                    break;
                }
                byte nextInt = (byte) Util.abs(GameScreen.random.nextInt() % 3);
                if (nextInt == 0) {
                    this.states[i][2] = 1;
                    break;
                } else if (nextInt == 1) {
                    this.states[i][2] = 4;
                    break;
                } else if (nextInt == 2) {
                    this.states[i][2] = 7;
                    break;
                } else {
                    break;
                }
            case 1:
                if (!consumeStunTimer(i)) {
                    updateMovement(i, 9, 8, 10);
                    int[] iArr = this.states[i];
                    iArr[7] = iArr[7] - 1;
                    if (collidesAt(i, this.states[i][11], this.states[i][12]) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 2;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setActionState(i, 8, 0);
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
                int[] iArr2 = this.states[i];
                iArr2[7] = iArr2[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 13, 0);
                    int[] iArr3 = this.states[i];
                    iArr3[14] = iArr3[14] + 1;
                    this.states[i][2] = 3;
                }
                if (!collidesAt(i, this.states[i][11], this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 3:
                if (consumeStunTimer(i) || getState(i) != 8) {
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
                int[] iArr4 = this.states[i];
                iArr4[7] = iArr4[7] - 1;
                if (collidesAt(i, this.states[i][11] << 1, this.states[i][12]) && this.states[i][7] < 0) {
                    if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                        this.states[i][2] = 5;
                        this.states[i][7] = 0;
                        this.states[i][14] = 0;
                        setActionState(i, 8, 0);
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
                int[] iArr5 = this.states[i];
                iArr5[7] = iArr5[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 14, 0);
                    int[] iArr6 = this.states[i];
                    iArr6[14] = iArr6[14] + 1;
                    this.states[i][2] = 6;
                }
                if (!collidesAt(i, this.states[i][11] << 1, this.states[i][12])) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 6:
                if (consumeStunTimer(i) || getState(i) != 8) {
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
                    int[] iArr7 = this.states[i];
                    iArr7[7] = iArr7[7] - 1;
                    if (collidesAt(i, this.states[i][11] << 1, this.states[i][12] << 1) && this.states[i][7] < 0) {
                        if (Util.abs(GameScreen.random.nextInt() % 100) < this.attackChance) {
                            this.states[i][2] = 8;
                            this.states[i][7] = 0;
                            this.states[i][14] = 0;
                            setActionState(i, 8, 0);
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
                int[] iArr8 = this.states[i];
                iArr8[7] = iArr8[7] + 1;
                if (this.states[i][7] > this.states[i][6]) {
                    setActionState(i, 16, 0);
                    this.states[i][2] = 9;
                }
                if (!collidesAt(i, this.states[i][11] << 1, this.states[i][12] << 1)) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 9:
                if (consumeStunTimer(i)) {
                    break;
                }
                if (getState(i) == 16 && getTargetType(i) == 10) {
                    // Jump to one side of the hero, staying inside the stage.
                    int i2 = 50;
                    if (Util.abs(GameScreen.random.nextInt() % 100) < 50) {
                        if (this.game.hero.getX(0) - i2 < 0) {
                            moveTowardTarget(i, this.game.hero.getX(0) + i2, this.game.hero.getY(0) + 1);
                        } else {
                            moveTowardTarget(i, this.game.hero.getX(0) - i2, this.game.hero.getY(0) + 1);
                        }
                    } else if (this.game.hero.getX(0) + i2 > Camera.getWidth()) {
                        moveTowardTarget(i, this.game.hero.getX(0) - i2, this.game.hero.getY(0) + 1);
                    } else {
                        moveTowardTarget(i, this.game.hero.getX(0) + i2, this.game.hero.getY(0) + 1);
                    }
                    updateFacing(i);
                } else if (getState(i) == 16 && getHitFrames(i) != 0 && getGuardFrames(i) != 0) {
                    updateFacing(i);
                    if (Util.abs(getX(i) - this.game.hero.getX(0)) < 60 && Util.abs(getY(i) - this.game.hero.getY(0)) < 10) {
                        this.game.hero.setSilenceTime(5);
                        setActionState(i, 17, 0);
                    }
                } else if (getState(i) == 17 && !this.game.hero.dead) {
                    this.game.hero.hit(this.states[i][20], false);
                    int[] iArr9 = this.states[i];
                    iArr9[0] = iArr9[0] + this.states[i][20];
                    if (this.states[i][0] > this.states[i][1]) {
                        this.states[i][0] = this.states[i][1];
                    }
                    if (!this.game.hero.dead) {
                        this.game.hero.setAnimation(0, 3, 2);
                    }
                    this.game.hero.setSilenceTime(5);
                }
                if (getState(i) == 8) {
                    this.states[i][7] = 0;
                    this.states[i][2] = 0;
                    break;
                }
                break;
            case 100:
                if (getState(i) == 8) {
                    this.states[i][2] = 0;
                    break;
                }
                break;
            default:
                break;
        }
        attackByMode(i, 10, 11, true);
        hitTarget(i, this.states[i][11], this.states[i][12], true, this.states[i][21]);
        updateKnockback(i, 9);
        checkAttackRange(i, 8, 9);
        Util.finishMonsterUpdate(this, i);
    }

}
