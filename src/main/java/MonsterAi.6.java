import engine.core.Actor;
import engine.core.Camera;

// Per-frame AI routines for several monster types. Each actor slot keeps its
// data in states[slot]: [2] is the behaviour state, [6]/[7] the approach and
// wind-up timer, [11]/[12] the attack range and [13]/[14] the repeat limit and count.
public class MonsterAi extends Actor {

	private GameScreen game;
	public int[][] states;
	public static final byte PATTERN_COUNT = 3;
	public static final byte ANIM_LAND_A = 19;
	public static final byte ANIM_DEATH_B = 105;
	public static final byte ANIM_DEATH_D = 107;
	public static final byte ANIM_SPECIAL_C = 117;
	private byte attackChance = 80;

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
	            if ((collidesAt(slot, states[slot][11], states[slot][12])) && (states[slot][7] < 0)) {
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
	            if (!collidesAt(slot, states[slot][11], states[slot][12])) {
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
	            if ((collidesAt(slot, states[slot][11] << 1, states[slot][12])) && (states[slot][7] < 0)) {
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
	            if (!collidesAt(slot, states[slot][11] << 1, states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 6:
	            if (consumeStunTimer(slot)) {
	                break;
	            }

	            if (getAnimation(slot) == 6) {
	                if (getFrameStep(slot) != 0 && getFrameDelay(slot) != 0) {
	                    if (game.panelC.spawn(
	                        getX(slot), getY(slot), (short) 11,
	                        (byte) 0, (byte) 0, getDirection(slot),
	                        "", (byte) slot, (byte) states[slot][20],
	                        (byte) 8, (short) -1
	                    ) == -1) {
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
	            if ((collidesAt(slot, states[slot][11] << 1, states[slot][12])) && (states[slot][7] < 0)) {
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
	            if (!collidesAt(slot, states[slot][11] << 1, states[slot][12])) {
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
	    attackByMode(slot, 0x2, 0x3, true);

	    boolean isBlocking = getAnimation(slot) == 7;
	    hitTarget(slot, states[slot][11], states[slot][12],
	              isBlocking, states[slot][19]);

	    updateKnockback(slot, 1);
	    checkAttackRange(slot, 0, 1);
	    Util.applyMovementLimits(this, slot);
	}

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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 3: {
	            if (consumeStunTimer(slot)) break;

	            if (getAnimation(slot) == 5) {
	                if (getFrameStep(slot) != 0 && getFrameDelay(slot) != 0) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short) 0xC,
	                        (byte) 0, (byte) 0, getDirection(slot),
	                        "", (byte) slot, (byte) states[slot][19],
	                        (byte) 9, (short) -1
	                    );
	                }
	            }
	            
	            if (getAnimation(slot) == 0) {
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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            if (!collidesAt(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 6: {
	            if (consumeStunTimer(slot)) break;

	            if (getAnimation(slot) == 6) {
	                if (getFrameStep(slot) != 0 && getFrameDelay(slot) != 0) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short) 0x66,
	                        (byte) 1, (byte) 0, getDirection(slot),
	                        "", (byte) slot, (byte) states[slot][20],
	                        (byte) 1, (short) -1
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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            if (!collidesAt(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 9: {
	            if (consumeStunTimer(slot)) break;

	            if (getAnimation(slot) == 7) {
	                if (getFrameStep(slot) != 0 && getFrameDelay(slot) != 0) {
	                    boolean grabChance = Util.abs(GameScreen.random.nextInt() % 100) < attackChance;
	                    
	                    // jump next to the hero, staying inside the screen
	                    if (grabChance) {
	                        setFlip(slot, false);
	                        boolean isHeroLeft = game.hero.getX(0)-30 < 0;
	                        if (isHeroLeft) {
	                            setPosition(slot, game.hero.getX(0)+30, game.hero.getY(0)+1);
	                        } else {
	                            setPosition(slot, game.hero.getX(0)-30, game.hero.getY(0)+1);
	                        }
	                    } else {
	                        setFlip(slot, true);
	                        boolean isHeroRight = game.hero.getX(0)+30 > Camera.getWidth();
	                        if (isHeroRight) {
	                            setPosition(slot, game.hero.getX(0)-30, game.hero.getY(0)+1);
	                        } else {
	                            setPosition(slot, game.hero.getX(0)+30, game.hero.getY(0)+1);
	                        }
	                    }

	                    updateFacing(slot);
	                    game.hero.setHoldTime(50);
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
	    
	    attackByMode(slot, 2, 3, true);

	    hitTarget(slot, states[slot][11], states[slot][12], 
	              false, states[slot][19]);

	    updateKnockback(slot, 1);
	    checkAttackRange(slot, 0, 1);
	    Util.applyMovementLimits(this, slot);
	}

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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            if (!collidesAt(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 3: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 5) {
	                boolean hasTarget = getFrameStep(slot) != 0 && getFrameDelay(slot) != 0;
	                if (hasTarget) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short)0x0D, 
	                        (byte)0, (byte)0, getDirection(slot), 
	                        "", (byte)slot, (byte)states[slot][19], 
	                        (byte)16, (short)-1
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
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            if (!collidesAt(slot, states[slot][11], states[slot][12])) {
	                states[slot][2] = 0;
	            }
	            break;

	        case 6: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 5) {
	                boolean hasTarget = getFrameStep(slot) != 0 && getFrameDelay(slot) != 0;
	                if (hasTarget) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short)0x0D, 
	                        (byte)1, (byte)0, getDirection(slot), 
	                        "", (byte)slot, (byte)states[slot][20], 
	                        (byte)18, (short)-1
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
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 9: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 5) {
	                boolean hasTarget = getFrameStep(slot) != 0 && getFrameDelay(slot) != 0;
	                if (hasTarget) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short)0x0D, 
	                        (byte)2, (byte)0, getDirection(slot), 
	                        "", (byte)slot, (byte)states[slot][21], 
	                        (byte)20, (short)-1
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

	    attackByMode(slot, 2, 3, true);
	    
	    updateKnockback(slot, 1);
	    checkAttackRange(slot, 0, 1);
	    Util.applyMovementLimits(this, slot);
	}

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
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 3: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 0xD) {
	                boolean hasTarget = getFrameStep(slot) != 0 && getFrameDelay(slot) != 0;
	                if (hasTarget) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short)0x0D,
	                        (byte)0, (byte)0, getDirection(slot),
	                        "", (byte)slot, (byte)states[slot][19],
	                        (byte)16, (short)-1
	                    );
	                }
	            }
	            
	            boolean isWalking = getAnimation(slot) == 8;
	            if (isWalking) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 4: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 9, 8, 10);

	            states[slot][7]--;
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 6: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 0xD) {
	                boolean hasTarget = getFrameStep(slot) != 0 && getFrameDelay(slot) != 0;
	                if (hasTarget) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short)0x0D,
	                        (byte)1, (byte)0, getDirection(slot),
	                        "", (byte)slot, (byte)states[slot][20],
	                        (byte)18, (short)-1
	                    );
	                }
	            }
	            
	            boolean isWalking = getAnimation(slot) == 8;
	            if (isWalking) {
	                states[slot][7] = 0;
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 7: {
	            if (consumeStunTimer(slot)) break;
	            
	            updateMovement(slot, 9, 8, 10);

	            states[slot][7]--;
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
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
	            
	            boolean inRange = collidesAt(slot, states[slot][11], states[slot][12]);
	            if (!inRange) {
	                states[slot][2] = 0;
	            }
	            break;
	        }

	        case 9: {
	            if (consumeStunTimer(slot)) break;
	            
	            if (getAnimation(slot) == 0xD) {
	                boolean hasTarget = getFrameStep(slot) != 0 && getFrameDelay(slot) != 0;
	                if (hasTarget) {
	                    game.panelC.spawn(
	                        getX(slot), getY(slot), (short)0x0D,
	                        (byte)2, (byte)0, getDirection(slot),
	                        "", (byte)slot, (byte)states[slot][21],
	                        (byte)20, (short)-1
	                    );
	                }
	            }
	            
	            boolean isWalking = getAnimation(slot) == 8;
	            if (isWalking) {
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

	    attackByMode(slot, 0xA, 0xB, true);
	    
	    updateKnockback(slot, 9);
	    checkAttackRange(slot, 8, 9);
	    Util.applyMovementLimits(this, slot);
	}
}
