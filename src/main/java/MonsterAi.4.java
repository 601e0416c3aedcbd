import game.engine.Actor;

// Attack state machines (straight, radial and spread attacks and the attack dispatcher) for monster AI.
public class MonsterAi extends Actor {
	private GameScreen game;
	public int[][] states;
	public static final byte ANIM_JUMP_A	= 19;
	public static final byte FRAME_ATTACK_B	= 11;
	public static final byte FRAME_CHARGE	= 12;
	public static final byte FRAME_SHOOT	= 18;
	public static final byte FRAME_SHOOT_2	= 19;
	public static final byte ANIM_DEATH_D = 107;
	public static final byte FRAME_DEATH		= 108;
	private byte lastDirection = -1;
	private byte secondaryTarget = -1;
	private byte shotCenter = -1;
	private byte attackChance = 80;
	private void updateStraightAttack(int index) {
		// ai atacand in plan
		// caute victima; se aprobie pana la o anumita distanta de ea (jumate dim S)
		// se opreste, imeadiat ce sta, incepe ciclul attack
		
		int dmgBoost = 0;
		switch(states[index][2]) {
			case 0: {
				if(consumeStunTimer(index)) break;
				byte tmpByte = (byte)Util.abs(GameScreen.random.nextInt() % 3);
				// slash a - etc
				if(tmpByte == 0)
					states[index][2] = 1;
				else if(tmpByte == 1)
					states[index][2] = 4;
				else if(tmpByte == 2)
					states[index][2] = 7;
			}
			break;
			////////////////////////////////////
			case 1: { // slash a - run
				if(consumeStunTimer(index)) break;
				updateMovement(index, 1, 0, 2);
				states[index][7]--;
				if(collidesAt(index, states[index][11], states[index][12]) && states[index][7] < 0) {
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
					dmgBoost = states[index][19];
				}
				if(!collidesAt(index, states[index][11], states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 3: { // slach a - waiting for animation end
				if(consumeStunTimer(index)) break;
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
				if(collidesAt(index, states[index][11] >> 1, states[index][12]) && states[index][7] < 0) {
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
					dmgBoost = states[index][20];
				}
				if(!collidesAt(index, states[index][11] >> 1, states[index][12]))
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
				if(collidesAt(index, states[index][11], states[index][12]) && states[index][7] < 0) {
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
					dmgBoost = states[index][21];
				}	
				if(!collidesAt(index, states[index][11], states[index][12]))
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
		attackByMode(index, 2, 6, true);
		hitTarget(index, states[index][11], states[index][12], true, dmgBoost);
		updateKnockback(index, 1);
		checkAttackRange(index, 0, 1);
		Util.applyMovementLimits(this, index);
	}
	private void updateRadialAttack(int index) {
		// ai atacand in plan
		// caute victima; se aprobie pana la o anumita distanta de ea (jumate dim S)
		// se opreste, imeadiat ce sta, incepe ciclul attack
		int dmgBoost = 0;
		switch(states[index][2]) {
			case 0: {
				if(consumeStunTimer(index)) break;
				byte tmpByte = (byte)Util.abs(GameScreen.random.nextInt() % 3);
				// slash a - etc
				if(tmpByte == 0)
					states[index][2] = 1;
				else if(tmpByte == 1)
					states[index][2] = 4;
				else if(tmpByte == 2)
					states[index][2] = 7;
			}
			break;
			////////////////////////////////////
			case 1: { // slash a - run
				if(consumeStunTimer(index)) break;
				updateMovement(index, 9, 8, 10);
				states[index][7]--;
				if(collidesAt(index, states[index][11], states[index][12]) && states[index][7] < 0) {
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
					dmgBoost = states[index][19];
				}
				if(!collidesAt(index, states[index][11], states[index][12]))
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
				if(collidesAt(index, states[index][11] >> 1, states[index][12]) && states[index][7] < 0) {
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
					dmgBoost = states[index][20];
				}
				if(!collidesAt(index, states[index][11] >> 1, states[index][12]))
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
				if(collidesAt(index, states[index][11], states[index][12] << 1) && states[index][7] < 0) {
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
					dmgBoost = states[index][21];
				}	
				if(!collidesAt(index, states[index][11], states[index][12] << 1))
					states[index][2] = 0;		
			}
			break;
			case 9: { // slach c - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 13 && getFrame(index) != 0 && getFrameTicks(index) != 0) {
					// two rings of four spawns around the caster
					game.panelC.spawn(getX(index) - (GameScreen.tileSize * 2)
							, getY(index) - (GameScreen.tileSize * 2)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
					game.panelC.spawn(getX(index) + (GameScreen.tileSize * 2)
							, getY(index) - (GameScreen.tileSize * 2)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
					game.panelC.spawn(getX(index) - (GameScreen.tileSize * 2)
							, getY(index) + (GameScreen.tileSize * 2)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
					game.panelC.spawn(getX(index) + (GameScreen.tileSize * 2)
							, getY(index) + (GameScreen.tileSize * 2)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
					game.panelC.spawn(getX(index) - (GameScreen.tileSize * 4)
							, getY(index) - (GameScreen.tileSize * 4)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
					game.panelC.spawn(getX(index) + (GameScreen.tileSize * 4)
							, getY(index) - (GameScreen.tileSize * 4)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
					game.panelC.spawn(getX(index) - (GameScreen.tileSize * 4)
							, getY(index) + (GameScreen.tileSize * 4)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
					game.panelC.spawn(getX(index) + (GameScreen.tileSize * 4)
							, getY(index) + (GameScreen.tileSize * 4)
							, (short)1, (byte)1
							, (byte)0, false, "", (byte)index, (byte)0, (byte)16, (short)-1);					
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
		attackByMode(index, 8, 14, true);
		hitTarget(index, states[index][11], states[index][12], true, dmgBoost);
		updateKnockback(index, 9);
		checkAttackRange(index, 8, 9);
		Util.applyMovementLimits(this, index);
	}
	
	private void updateAttack(int index) {
		switch(getType(index)) {
			case 0: {
				updateSpreadAttack(index);
			}
			break;
			case 1: {
				updateCaster2(index);
			}
			break;
			default: {

			}
		}
	}
	
	private void updateSpreadAttack(int index) {
		// ai atacand in plan
		// caute victima; se aprobie pana la o anumita distanta de ea
		// se opreste, imeadiat ce sta, incepe ciclul attack

		switch(states[index][2]) {
			case 0: {
				if(consumeStunTimer(index)) break;
				byte tmpByte = (byte)Util.abs(GameScreen.random.nextInt() % 3);
				if(tmpByte == 0)
					states[index][2] = 1;
				else if(tmpByte == 1)
					states[index][2] = 4;
				else if(tmpByte == 2) {
					// cauta eventualele entitati cu care sa atace
					if(lastDirection != -1 && isRemoved(lastDirection))
						lastDirection = -1;
					if(secondaryTarget != -1 && isRemoved(secondaryTarget))
						secondaryTarget = -1;
					if(shotCenter != -1 && isRemoved(shotCenter))
						shotCenter = -1;
					
					if(lastDirection == -1 && secondaryTarget == -1 && shotCenter == -1)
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
				if(collidesAt(index, states[index][11], states[index][12]) && states[index][7] < 0) {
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
				if(!collidesAt(index, states[index][11], states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 3: { // slach a - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 5) {
					if(getFrame(index) != 0) {
						if(getFrameTicks(index) != 0) {
							int add = 40;
							if(isFlipped(index))
								add = -40;
							game.panelC.spawn(getX(index) + add, getY(index)
									, (short)16, (byte)0
									, (byte)0, isFlipped(index), "", (byte)index, (byte)states[index][19], (byte)17, (short)-1);					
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
				if(collidesAt(index, states[index][11], states[index][12]) && states[index][7] < 0) {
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
				if(!collidesAt(index, states[index][11], states[index][12]))
					states[index][2] = 0;
			}
			break;
			case 6: { // slash b - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 5) {
					if(getFrame(index) != 0) {
						if(getFrameTicks(index) != 0) {
							int add = 40;
							if(isFlipped(index))
								add = -40;
							game.panelC.spawn(getX(index) + add, getY(index)
									, (short)16, (byte)1
									, (byte)0, isFlipped(index), "", (byte)index, (byte)states[index][20], (byte)18, (short)-1);					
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
				if(collidesAt(index, states[index][11], states[index][12]) && states[index][7] < 0) {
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
				if(!collidesAt(index, states[index][11], states[index][12]))
					states[index][2] = 0;		
			}
			break;
			case 9: { // slach c - waiting for animation end
				if(consumeStunTimer(index)) break;
				if(getAnimation(index) == 7) {
					if(getFrame(index) != 0) {
						if(getFrameTicks(index) != 0) {
							lastDirection = (byte)(spawnActor(getX(index) - 10
													, getY(index)
													, (short)10, (byte)0
													, (byte)0, isFlipped(index), "", getType(index), getPower(index), (byte)0, (short)-1));
							game.panelC.spawn(getX(index) - 10
									, getY(index)
									, (short)115, (byte)0
									, (byte)0, isFlipped(index), "", (byte)0, (byte)0, (byte)0, (short)-1);					
							secondaryTarget = (byte)(spawnActor(getX(index) + 10
									, getY(index)
									, (short)10, (byte)0
									, (byte)0, isFlipped(index), "", getType(index), getPower(index), (byte)0, (short)-1));
							game.panelC.spawn(getX(index) + 10
									, getY(index)
									, (short)115, (byte)0
									, (byte)0, isFlipped(index), "", (byte)0, (byte)0, (byte)0, (short)-1);									
							shotCenter = (byte)(spawnActor(getX(index)
									, getY(index)
									, (short)10, (byte)0
									, (byte)0, isFlipped(index), "", getType(index), getPower(index), (byte)0, (short)-1));
							game.panelC.spawn(getX(index)
									, getY(index)
									, (short)115, (byte)0
									, (byte)0, isFlipped(index), "", (byte)0, (byte)0, (byte)0, (short)-1);
							initEntity(lastDirection);
							initEntity(secondaryTarget);
							initEntity(shotCenter);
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
		attackByMode(index, 2, 3, true);
		hitTarget(index, states[index][11], states[index][12], true, states[index][21]);
		updateKnockback(index, 1);
		checkAttackRange(index, 0, 1);
		Util.applyMovementLimits(this, index);
	}
}
