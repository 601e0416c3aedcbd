import game.engine.Actor;
import game.engine.Camera;

// Monster AI: per-behaviour update routines (wanderer, chaser, item pickup, shooter, spawner, boss),
// the tile marking helpers and the movement logic they share.
public class MonsterAi extends Actor {

    private GameScreen game;
    public static final byte ANIM_WALK_B     =   5;
    public static final byte ANIM_LAND_A     =  19;
    public static final byte ANIM_LAND_B     =  20;
    public static final byte ANIM_DEATH_C    = 106;
    public static final byte ANIM_DEATH_D    = 107;
    public static final byte ANIM_SPECIAL_B  = 115;
    private int delayCounter = 0;

    private byte lastDirection = -1;
    private byte attackChance = 80;

    public int[][] states;

    private void updateWanderer(int index) {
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
                if (this.collidesAt(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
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
                this.prepareAttack(index);
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 5, 0);
                    this.states[index][14]++;
                    this.states[index][2] = 3;
                }
                if (!this.collidesAt(index, this.states[index][11], this.states[index][12])) {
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
                if (this.collidesAt(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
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
                this.prepareAttack(index);
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 7, 0);
                    this.states[index][14]++;
                    this.states[index][2] = 6;
                }
                if (!this.collidesAt(index, this.states[index][11], this.states[index][12])) {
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
        this.attackByMode(index, 2, 3, true);
        this.hitTarget(index, this.states[index][11], this.states[index][12], true, this.states[index][19]);
        this.updateKnockback(index, 1);
        this.checkAttackRange(index, 0, 1);
        Util.applyMovementLimits(this, index);
    }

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
                if (this.collidesAt(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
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
                this.prepareAttack(index);
                this.states[index][7]++;
                if (this.states[index][7] > this.states[index][6]) {
                    this.setAnimation(index, 1, 0);
                    this.states[index][2] = 2;
                }
                if (!this.collidesAt(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.consumeStunTimer(index)) {
                    break;
                }
                if (this.getAnimation(index) != 1 && this.getAnimation(index) != 5) {
                    if (this.getAnimation(index) == 0) {
                        this.states[index][7] = 0;
                        this.states[index][2] = 0;
                        break;
                    }
                    break;
                } else {
                    if (this.getX(index) == this.game.hero.getX(0) && this.getY(index) == this.game.hero.getY(0) + 1) {
                        if (this.getAnimation(index) == 1) {
                            this.setAnimation(index, 5, 0);
                            this.game.hero.setSilenceTime(45);
                            this.states[index][14] = 0;
                            break;
                        }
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
                        if (Util.abs(this.getX(index) - this.game.hero.getX(0)) <= this.states[index][10]) {
                            this.setPosition(index, this.game.hero.getX(0), this.getY(index));
                            this.setOffset(index, 0, this.states[index][9]);
                        } else if (this.getX(index) < this.game.hero.getX(0)) {
                            this.setOffset(index, this.states[index][10], this.states[index][9]);
                        } else if (this.getX(index) > this.game.hero.getX(0)) {
                            this.setOffset(index, -this.states[index][10], this.states[index][9]);
                        }
                        if (Util.abs(this.getY(index) - this.game.hero.getY(0)) <= this.states[index][10]) {
                            this.setPosition(index, this.getX(index), this.game.hero.getY(0) + 1);
                            this.setOffset(index, this.states[index][8], 0);
                            break;
                        }
                        if (this.getY(index) < this.game.hero.getY(0)) {
                            this.setOffset(index, this.states[index][8], this.states[index][10]);
                            break;
                        }
                        if (this.getY(index) > this.game.hero.getY(0)) {
                            this.setOffset(index, this.states[index][8], -this.states[index][10]);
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
        this.attackByMode(index, 2, 3, true);
        this.hitTarget(index, this.states[index][11], this.states[index][12], false, this.states[index][19]);
        this.updateKnockback(index, 1);
        this.checkAttackRange(index, 0, 1);
        Util.applyMovementLimits(this, index);
    }

    private void handleCollision(int index) {
        if (this.isDead(index) && this.getAnimation(index) == 0) {
            this.setAnimation(index, 1, 0);
            this.setBlockState(index, (short)2);
        }
        if (this.getAnimation(index) == 2) {
            if (this.isActive(index) && Util.boxesOverlap(this.getX(index) - 8, this.getY(index) - 8, 16, 16, this.game.hero.getX(0) - 8, this.game.hero.getY(0) - 8, 16, 16)) {
                this.game.hero.ammo[this.game.itemDrops[this.getDropIndex(index)][0]] += this.game.hero.effectId;
                if (this.game.hero.ammo[this.game.itemDrops[this.getDropIndex(index)][0]] > 99) {
                    this.game.hero.ammo[this.game.itemDrops[this.getDropIndex(index)][0]] = 99;
                }
                for (int i = 0; i < this.game.shortcuts.length; ++i) {
                    if (this.game.shortcuts[i] == this.game.itemDrops[this.getDropIndex(index)][0]) {
                        break;
                    }
                    if (this.game.shortcuts[i] == -1) {
                        this.game.shortcuts[i] = this.game.itemDrops[this.getDropIndex(index)][0];
                        this.game.newShortcutSlot = (byte)i;
                        break;
                    }
                    this.game.newShortcutSlot = -1;
                }
                if (this.game.newShortcutSlot == -1) {
                    this.game.pickupNotice = 3;
                }
                else {
                    this.game.pickupNotice = 2;
                }
                this.game.tipScroll = GameScreen.screenWidth / 2;
                this.game.tipVisible = true;
                this.game.lastPickedItem = this.game.itemDrops[this.getDropIndex(index)][0];
                this.game.itemDrops[this.getDropIndex(index)][1] = 1;
                this.game.panelC.addEffect(this.game.hero.getX(0) + this.game.hero.getBodyOffsetX(0) + this.game.hero.getBodyWidth(0) / 2, this.game.hero.getY(0) + this.game.hero.getBodyOffsetY(0) + this.game.hero.getBodyHeight(0) / 2, (short)114, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)(-1));
                this.setRemoved(index, true);
                return;
            }
        }
        else {
            if (this.isActive(index) && (this.getX(index) < Camera.getViewX() || this.getX(index) > Camera.getViewX() + GameScreen.screenWidth)) {
                if (this.getBlockState(index) == 1) {
                    this.setBlockState(index, (short)0);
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
                this.attackByMode(index, 0, 0, false);
                return;
            }
            if (this.isActive(index) && (!this.isDead(index) || this.getBlockState(index) != 2)) {
                this.attackByMode(index, 0, 0, false);
                if (this.getBlockState(index) == 0) {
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
                    this.setBlockState(index, (short)1);
                }
                return;
            }
        }
    }

    private void checkSwordHit(int monsterIndex) {
        if (!this.isActive(monsterIndex)) {
            return;
        }
        final int attackRange = 40;
        final int attackHeight = 20;
        if (this.getHitWidth(monsterIndex) == 0 || this.getHitHeight(monsterIndex) == 0) {
            return;
        }
        final int heroLeft = this.game.hero.getX(0);
        final int heroRight = this.game.hero.getY(0);
        if (Util.boxesOverlap(heroLeft, heroRight, 1, 1, this.getX(monsterIndex) - attackRange, this.getY(monsterIndex) - attackHeight, attackRange << 1, attackHeight << 1)) {
            final int heroCollLeft = heroLeft + this.game.hero.getBodyOffsetX(0);
            final int heroCollRight = heroRight + this.game.hero.getBodyOffsetY(0);
            if (Util.boxesOverlap(heroCollLeft, heroCollRight, this.game.hero.getBodyWidth(0), this.game.hero.getBodyHeight(0), this.getX(monsterIndex) + this.getHitOffsetX(monsterIndex), this.getY(monsterIndex) + this.getHitOffsetY(monsterIndex), this.getHitWidth(monsterIndex), this.getHitHeight(monsterIndex))) {
                this.game.hero.hit(40, true);
                this.game.panelE.showHitSpark(heroCollLeft + this.game.hero.getBodyWidth(0) / 2, heroCollRight + this.game.hero.getBodyHeight(0) / 2, true);
            }
        }
    }

    private void checkArrowHit(int monsterIndex) {
        if (!this.isActive(monsterIndex)) {
            return;
        }
        final int attackRange = 15;
        final int attackHeight = 15;
        if (this.getHitWidth(monsterIndex) == 0 || this.getHitHeight(monsterIndex) == 0) {
            return;
        }
        final int heroLeft = this.game.hero.getX(0);
        final int heroRight = this.game.hero.getY(0);
        if (Util.boxesOverlap(heroLeft, heroRight, 1, 1, this.getX(monsterIndex) - attackRange, this.getY(monsterIndex) - attackHeight, attackRange << 1, attackHeight << 1)) {
            final int heroCollLeft = heroLeft + this.game.hero.getBodyOffsetX(0);
            final int heroCollRight = heroRight + this.game.hero.getBodyOffsetY(0);
            if (Util.boxesOverlap(heroCollLeft, heroCollRight, this.game.hero.getBodyWidth(0), this.game.hero.getBodyHeight(0), this.getX(monsterIndex) + this.getHitOffsetX(monsterIndex), this.getY(monsterIndex) + this.getHitOffsetY(monsterIndex), this.getHitWidth(monsterIndex), this.getHitHeight(monsterIndex))) {
                this.game.hero.hit(10, true);
                this.game.hero.setKnockback(45, 15);
                this.game.panelE.showHitSpark(heroCollLeft + this.game.hero.getBodyWidth(0) / 2, heroCollRight + this.game.hero.getBodyHeight(0) / 2, true);
            }
        }
    }

    private void handleTileCollision(int monsterIndex) {
        if (this.isActive(monsterIndex) && (this.getX(monsterIndex) < Camera.getViewX() || this.getX(monsterIndex) > Camera.getViewX() + GameScreen.screenWidth)) {
            if (this.getBlockState(monsterIndex) == 1) {
                this.setBlockState(monsterIndex, (short) 0);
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
            this.attackByMode(monsterIndex, 0, 0, false);
            return;
        }
        if (this.isActive(monsterIndex) && (!this.isDead(monsterIndex) || this.getBlockState(monsterIndex) != 2)) {
            this.attackByMode(monsterIndex, 0, 0, false);
            if (this.getBlockState(monsterIndex) == 0) {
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
                this.setBlockState(monsterIndex, (short) 1);
            } else if (this.isDead(monsterIndex)) {
                this.setAnimation(monsterIndex, 2, 0);
                this.setBlockState(monsterIndex, (short) 2);
            }
        }
    }

    private void updateShooter(int index) {
        switch (this.states[index][2]) {
            case 0: {
                this.states[index][7]--;
                if (this.collidesAt(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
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
                if (!this.collidesAt(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.getAnimation(index) == 6) {
                    if (this.getHitWidth(index) != 0 && this.getHitHeight(index) != 0) {
                        int offset = 30;
                        if (!this.isFlipped(index)) {
                            offset = -offset;
                        }
                        this.game.panelC.addEffect(this.getX(index) + offset, this.getY(index), (short)113, (byte)0, (byte)0, this.isFlipped(index), "", (byte)index, (byte)this.states[index][19], (byte)13, (short)(-1));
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
        this.attackByMode(index, 3, 3, false);
        Util.applyMovementLimits(this, index);
    }

    private void updateSpawner(int index) {
        switch (this.states[index][2]) {
            case 0: {
                this.states[index][7]--;
                if (this.collidesAt(index, this.states[index][11], this.states[index][12]) && this.states[index][7] < 0) {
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
                if (!this.collidesAt(index, this.states[index][11], this.states[index][12])) {
                    this.states[index][2] = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.getAnimation(index) == 10) {
                    if (this.getHitWidth(index) != 0 && this.getHitHeight(index) != 0) {
                        int offset = 50;
                        if (!this.isFlipped(index)) {
                            offset = -offset;
                        }
                        this.game.panelC.addEffect(this.getX(index) + offset, this.getY(index), (short)113, (byte)0, (byte)0, this.isFlipped(index), "", (byte)index, (byte)this.states[index][19], (byte)12, (short)(-1));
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
        this.hitTarget(index, this.states[index][11], this.states[index][12], true, this.states[index][19]);
        this.attackByMode(index, 7, 7, false);
        Util.applyMovementLimits(this, index);
    }

    private void updateBoss(int index) {
        if (this.isDead(index)) {
            if (this.getAnimation(index) != 11) {
                this.setAnimation(index, 11, 0);
            }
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
        switch (this.getBehavior(index)) {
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
        if (this.isActive(index) && (this.getX(index) < Camera.getViewX() || this.getX(index) > Camera.getViewX() + GameScreen.screenWidth)) {
            if (this.getBlockState(index) == 1) {
                this.setBlockState(index, (short)0);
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
        if (this.getBlockState(index) == 0 && this.isActive(index)) {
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

    private void markTileBlocked(int y, int x) {
        if (Camera.getTileAt(x * GameScreen.tileSize, y * GameScreen.tileSize) != 1) {
            Camera.setTile(y, x, (byte)3);
        }
    }

    private void unmarkTile(int y, int x) {
        if (Camera.getTileAt(x * GameScreen.tileSize, y * GameScreen.tileSize) == 3) {
            Camera.setTile(y, x, (byte)0);
        }
    }

    // Picks a random idle or walk phase, then walks in the chosen direction until its timer runs out.
    private void updateMovement(int index, int frame, int animA, int animB) {
        if (this.getAnimation(index) == animB) {
            return;
        }
        if (this.states[index][5] == 0 && this.states[index][4] == 0) {
            final int dice = Util.abs(GameScreen.random.nextInt() % 10);
            if (!this.isActive(index)) {
                if (this.getX(index) < this.game.hero.getX(0)) {
                    this.states[index][3] = 3;
                }
                else {
                    this.states[index][3] = 2;
                }
                this.states[index][4] = (short)(Util.abs(GameScreen.random.nextInt() % 50) + 10);
            }
            else if (dice < 5) {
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
            this.states[index][5]--;
            if (this.getAnimation(index) != animA) {
                this.setAnimation(index, animA, 0);
            }
        }
        else if (this.states[index][4] != 0) {
            this.states[index][4]--;
            if (this.getAnimation(index) != frame) {
                this.setAnimation(index, frame, 0);
            }
            switch (this.states[index][3]) {
                case 0: {
                    this.setOffset(index, 0, -this.states[index][10]);
                    break;
                }
                case 1: {
                    this.setOffset(index, 0, this.states[index][10]);
                    break;
                }
                case 2: {
                    this.setOffset(index, -this.states[index][10], 0);
                    break;
                }
                case 3: {
                    this.setOffset(index, this.states[index][10], 0);
                    break;
                }
            }
        }
        if (this.getX(index) < this.game.hero.getX(0)) {
            this.setFlipped(index, false);
        }
        else {
            this.setFlipped(index, true);
        }
        if (this.getAnimation(index) != frame) {
            this.setOffset(index, 0, 0);
        }
    }

}
