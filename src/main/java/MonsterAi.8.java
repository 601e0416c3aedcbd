import game.engine.Actor;
import game.engine.Camera;

public class MonsterAi extends Actor
{

	private GameScreen game;
	public static final byte ANIM_CHARGE_A = 13;
	public static final byte ANIM_LAND_A = 19;
	public static final byte ANIM_DEATH_D = 107;
	private int delayCounter = 0;
	private int pendingCount = 0;
	public int[][]  states;

	public void setOffset(int idx, int xOffset, int yOffset)
	{
		states[idx][8] = (short) xOffset;
		states[idx][9] = (short) yOffset;
	}

	private boolean isDead(int idx)
	{
		return (states[idx][0]  <= 0);
	}

	private boolean updateStatus(int v)
	{
		if ((getKind(v) >= 10) && (getKind(v) <= 20) && handleStatus24(v))
			return true;

		if (states[v][24] == 1 && getX(v) >= game.scrollTarget && getX(v) <= game.scrollTarget + 320)
			states[v][24] = 2;

		if (states[v][24] == 1)
			return true;
		else
			return false;
	}

	private boolean handleStatus24(int idx)
	{
		if (states[idx][24] == 0)
		{
			game.countdown++;
			game.regionMoving = true;
		}
		else if (states[idx][24] == 2)
		{
			if (isActive(idx))
			{
				states[idx][24] = 0;
			}

			game.countdown++;
			game.regionMoving = true;
			return true;
		}

		return false;
	}

	private boolean collidesAt(int idx, int xPos, int yPos)
	{
		return Util.boxesOverlap(game.hero.getX(0), game.hero.getY(0), 1, 1, getX(idx) - xPos, getY(idx) - yPos, xPos << 1, yPos << 1);
	}

	private void updateFacing(int idx)
	{
		if (getX(idx) < game.hero.getX(0))
			setFacing(idx, false);
		else
			setFacing(idx, true);
	}

	private void updateKnockback(int idx, int alternateState)
	{
		if (getState(idx) != alternateState)
		{
			states[idx][8] = 0;
			states[idx][9] = 0;
			return;
		}
		
		if ((states[idx][8] != 0) || (states[idx][9] != 0))
		{
			if (consumeSlowTimer(idx))
			{
				states[idx][8] /= 2;
				states[idx][9] /= 2;
			}
			
			moveBy(idx, (byte)states[idx][8], (byte)states[idx][9]);
		}
	}

	// Strikes the hero when it stands in range and this monster's attack box meets its hit box
	private void attackHero(int idx, int rangeX, int rangeY, boolean heavyHit, int reserved)
	{
		if (!isActive(idx))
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
					game.hero.receiveHit(states[idx][19], heavyHit);
					game.panelE.spawnEffect(hitX + game.hero.hitWidth(0) / 2, hitY + game.hero.hitHeight(0) / 2, true);
				}
			}
		}
	}

	// Like attackHero, with a given damage; reports whether the hero was hit
	private boolean tryAttackHero(int idx, int rangeX, int rangeY, boolean removeSelf, boolean heavyHit, int damage)
	{
		if (!isActive(idx))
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
					game.hero.receiveHit(damage, heavyHit);
					game.panelE.spawnEffect(hitX + game.hero.hitWidth(0) / 2, hitY + game.hero.hitHeight(0) / 2, true);
					if (removeSelf)
						setDead(idx, true);
					return true;
				}
			}
		}

		return false;
	}

	private void attackPlayer(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if ((game.hero.attackWidth(0) == 0) && (game.hero.attackHeight(0) == 0))
		{
			return;
		}
		
		if (Util.abs(getY(idx) - game.hero.getY(0)) < game.hero.depthRange && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.hero.getX(0) + game.hero.attackOffsetX(0), game.hero.getY(0) + game.hero.attackOffsetY(0), game.hero.attackWidth(0), game.hero.attackHeight(0)))
		{
			if (states[idx][2] != 100)
				if ((game.hero.getState(0) == 12) || (game.hero.getState(0) == 16) || (game.hero.getState(0) == 6))
				{
					setState(idx, attackAnim, 0);
					states[idx][2] = 100;
				}
				else if (getState(idx) != monsterAnim)
					setState(idx, monsterAnim, 0);

			game.panelE.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
			
			// The hero's weapon type against the monster's mode doubles or halves the damage
			int damage = 0;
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
					game.effectId = 1;
				}
			}
			else if (game.hero.weaponType == 1 && getMode(idx) != 1)
			{
				damage = game.hero.rollDamage() / 2;
				if (!game.tipVisible)
				{
					game.tipScroll = GameScreen.screenWidth / 2;
					game.tipVisible = true;
					game.effectId = 0;
				}
			}
			else if (game.hero.weaponType == 1 && getMode(idx) == 1)
			{
				damage = game.hero.rollDamage() * 2;
			}
			applyDamage(idx, damage);
			game.hero.addPower(2);
		}
	}

	// Hits from the objects of the hero's skills
	private void updateSpecialAttacks(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if (!game.hero.moving)
			return;

		for (int k = 0; k < game.panelC.size(); k++)
		{
			if (game.panelC.isDone(k) || game.panelC.attackWidth(k) == 0 && game.panelC.attackHeight(k) == 0)
			{
				continue;
			}

			switch (game.panelC.getKind(k))
			{
			case 103:
				tryAreaHit(idx, monsterAnim, attackAnim, k, 30, game.attackDamage[4], false, true, hasAttackEffect);
				break;

			case 100:
				if (game.panelC.getPhase(k) == 0)
					tryAreaHit(idx, monsterAnim, attackAnim, k, 10, game.attackDamage[0], true, false, hasAttackEffect);
				else
					tryAreaHit(idx, monsterAnim, attackAnim, k, 10, game.attackDamage[3], false, true, hasAttackEffect);
				break;

			case 101:
				tryAreaHit(idx, monsterAnim, attackAnim, k, 10, game.attackDamage[1], false, true, hasAttackEffect);
				break;

			case 102:
				if (game.panelC.getPhase(k) == 0 && tryAreaHit(idx, monsterAnim, attackAnim, k, 10, game.attackDamage[2], false, false, hasAttackEffect))
					setTimer17(idx, 45, game.attackDamage[2] / 10);
				break;

			case 104:
				if (tryAreaHit(idx, monsterAnim, attackAnim, k, 10, 0, false, false, hasAttackEffect))
				{
					game.panelC.setState(k, 1, 0);
					game.panelC.setTarget(k, (short)idx);
					extendStunTimer(idx, game.attackDamage[5] * 15);
				}
				break;

			case 105:
				tryAreaHit(idx, monsterAnim, attackAnim, k, 100, game.attackDamage[6], false, false, hasAttackEffect);
				break;

			case 106:
				tryAreaHit(idx, monsterAnim, attackAnim, k, 10, game.attackDamage[7], true, true, hasAttackEffect);
				break;

			default:
				break;
			}
		}
	}

	private boolean tryAreaHit(int idx, int monsterAnim, int attackAnim, int k, int distanceLimit, int damage, boolean removeOnHit, boolean heavyHit, boolean bigEffect)
	{
		if (Util.abs(getY(idx) - game.panelC.getY(k)) < distanceLimit && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.panelC.getX(k) + game.panelC.attackOffsetX(k), game.panelC.getY(k) + game.panelC.attackOffsetY(k), game.panelC.attackWidth(k), game.panelC.attackHeight(k)))
		{
			if (states[idx][2] != 100)
				if (heavyHit)
				{
					setState(idx, attackAnim, 0);
					states[idx][2] = 100;
				}
				else if (getState(idx) != monsterAnim)
					setState(idx, monsterAnim, 0);

			game.panelE.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, bigEffect);
			applyDamage(idx, damage);
			if (removeOnHit)
				game.panelC.setDead(k, true);
			return true;
		} else
		{
			return false;
		}
	}

	private void tryBasicAttack(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if ((game.hero.attackWidth(0) == 0) || (game.hero.attackHeight(0) == 0))
		{
			return;
		}
		
		if (Util.abs(getY(idx) - game.hero.getY(0)) < game.hero.depthRange && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.hero.getX(0) + game.hero.attackOffsetX(0), game.hero.getY(0) + game.hero.attackOffsetY(0), game.hero.attackWidth(0), game.hero.attackHeight(0)))
		{
			if (states[idx][2] != 100)
			{
				setState(idx, attackAnim, 0);
				states[idx][2] = 100;
			}
			
			game.panelE.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
			applyDamage(idx, game.hero.rollDamage());
		}
	}

	private void updateSecondaryCombat(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		tryBasicAttack(idx, monsterAnim, attackAnim, hasAttackEffect);
		updateTrapHits(idx, monsterAnim, attackAnim, hasAttackEffect);
		tryBossHit(idx, attackAnim, hasAttackEffect);
		updateCounterAttack(idx, monsterAnim, attackAnim, hasAttackEffect);
	}

	private void updateTrapHits(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if (!game.hero.hasShot)
			return;

		byte freeSlots = 0;
		for (int slot = 0; slot < game.hero.slotIds.length; slot++)
		{
			if (game.hero.slotIds[slot] == -1)
				freeSlots++;
			else if (game.panelD.isDone(game.hero.slotIds[slot]))
			{
				game.hero.slotIds[slot] = -1;
				freeSlots++;
			}
			else if ((Util.abs(getY(idx) - game.panelD.getY(game.hero.slotIds[slot])) < game.hero.depthRange << 1) && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.panelD.getX(game.hero.slotIds[slot]) + game.panelD.hitOffsetX(game.hero.slotIds[slot]), game.panelD.getY(game.hero.slotIds[slot]) + game.panelD.hitOffsetY(game.hero.slotIds[slot]), game.panelD.hitWidth(game.hero.slotIds[slot]), game.panelD.hitHeight(game.hero.slotIds[slot])))
			{
				if (states[idx][2] != 100)
				{
					setState(idx, attackAnim, 0);
					states[idx][2] = 100;
				}
				
				extendStunTimer(idx, game.hero.counters[0][1]);
				game.panelE.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
				applyDamage(idx, game.hero.counters[0][0]);
			}
		}

		if (freeSlots >= game.hero.slotIds.length)
			game.hero.hasShot = false;
	}

	private void tryBossHit(int idx, int monsterAnim, boolean hasAttackEffect)
	{
		if (!game.hero.burstActive)
			return;

		if (Util.abs(getY(idx) - game.hero.getY(0)) < game.hero.depthRange << 2 && Util.boxesOverlap(getX(idx) + hitOffsetX(idx), getY(idx) + hitOffsetY(idx), hitWidth(idx), hitHeight(idx), game.hero.getX(0) - 80, game.hero.getY(0) - 40, 160, 80))
		{
			if (states[idx][2] != 100)
			{
				setState(idx, monsterAnim, 0);
				states[idx][2] = 100;
			}
			
			extendSlowTimer(idx, game.hero.counters[2][1]);
			game.panelE.spawnEffect(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2, getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2, hasAttackEffect);
			applyDamage(idx, game.hero.counters[2][0]);
		}
	}

	private void updateCounterAttack(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if (game.hero.getState(0) != 12)
			return;

		if (states[idx][2] != 100)
		{
			if (game.hero.chainCounter >= game.hero.chainLimit)
			{
				setState(idx, attackAnim, 0);
				states[idx][2] = 100;
				return;
			}
			
			setState(idx, monsterAnim, 1);
			
			if (game.hero.chainCounter % 20 == 0)
			{
				int xPos = getX(idx);
				int yPos = getY(idx);
				int step[] = Util.computeStep(xPos, yPos, getX(0), getY(0) - 100, (byte)4);

				Object unusedRef = null;
				game.panelC.addProjectile(xPos, yPos, (short) 1, (byte) 0, (byte) 0, game.hero.getImageId(0), "", (byte)step[0], (byte)step[1], ANIM_CHARGE_A, (short) -1);
				applyDamage(idx, game.hero.counters[3][0]);
			}
		}
	}

	private void applyDamage(int idx, int damageAmount)
	{
		int random 	= Util.abs(GameScreen.random.nextInt() % 100);
		boolean crit 	= random < game.hero.animFrame;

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

		if ((getKind(idx) >= 10) && (getKind(idx) <= 15))
			game.focusedTarget = (byte)idx;

		game.hitCounter = 0;
		game.damageNumber++;
		game.damageTimer = 0;
	}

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

	private void extendStunTimer(int idx, int timer)
	{
		if (states[idx][15] < timer)
			states[idx][15] = (short)timer;
	}

	private void extendSlowTimer(int idx, int timer)
	{
		if (states[idx][16] < timer)
			states[idx][16] = (short)timer;
	}

	private void setTimer17(int idx, int timer, int animFrame)
	{
		if (states[idx][17] < timer)
		{
			states[idx][17] = (short)timer;
			states[idx][18] = (short)animFrame;
		}
	}

	private void checkAttackRange(int idx, int fromState, int toState)
	{
		if (states[idx][8] > 0)
		{
			if (Util.canMoveRight(this, idx) && (getState(idx) == toState) && getState(idx) != fromState)
				setState(idx, fromState, 0);
		}
		else if ((states[idx][8] < 0) && Util.canMoveLeft(this, idx) && (getState(idx) == toState) && getState(idx) != fromState)
			setState(idx, fromState, 0);

		if (states[idx][9] > 0)
		{
			if (Util.canMoveDown(this, idx) && (getState(idx) == toState) && getState(idx) != fromState)
				setState(idx, fromState, 0);
		}
		else if ((states[idx][9] < 0) && Util.canMoveUp(this, idx) && (getState(idx) == toState) && getState(idx) != fromState)
			setState(idx, fromState, 0);
	}

	public void spawnEffect(int xPos, int yPos, boolean spawnSpecialEffects)
	{
		if (spawnSpecialEffects)
			addSprite(delayCounter, xPos, yPos, (short)30, (byte)0, (byte)0, game.hero.getImageId(0), "", (byte)0, (byte)0, (byte)Util.abs(GameScreen.random.nextInt() % 4), (short) -1);
		else
			addSprite(delayCounter, xPos, yPos, (short) 30, (byte) 0, (byte) 0, game.hero.getImageId(0), "", (byte) 0, (byte) 0, (byte)(Util.abs(GameScreen.random.nextInt() % 2) + 2), (short) -1);
	}

	private void addDamageNumber(int idx, int damage)
	{
		if (damage == 0)
			return;
		
		game.enemyHp[game.shopItemSlot][0] = (short)damage;
		game.enemyHp[game.shopItemSlot][2] = (short)(getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2 - Camera.getX());
		game.enemyHp[game.shopItemSlot][3] = (short)(getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2 - Camera.getY());
		game.shopItemSlot = ++game.shopItemSlot > (byte)(game.enemyHp.length - 1) ? (byte)0 : game.shopItemSlot;
	}
	
	private void updateAttackMode(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if (game.hero.getAnimId(0) == 45)
		{
			if (states[idx][2] != 100)
			{
				setState(idx, attackAnim, 0);
				states[idx][2] = 100;
			}
		} else if (getState(idx) != monsterAnim)
			setState(idx, monsterAnim, 1);
		
		if (game.tick % 4 == 0)
		{
			int xPos = getX(idx) + hitOffsetX(idx) + hitWidth(idx) / 2;
			int yPos = getY(idx) + hitOffsetY(idx) + hitHeight(idx) / 2;
			game.panelE.spawnEffect(xPos, yPos, hasAttackEffect);
			applyDamage(idx, game.hero.rollDamage());
			game.hero.addPower(2);
		}
	}
	
	private void updateBehavior(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if (game.hero.getState(0) == 7)
	    {
	        if (states[idx][2] != 100)
	        {
	            setState(idx, attackAnim, 0);
	            states[idx][2] = 100;
	        }
	    }
	    else if (game.hero.getState(0) == 17)
	    	updateAttackMode(idx, monsterAnim, attackAnim, hasAttackEffect);
	        
	    updateSpecialAttacks(idx, monsterAnim, attackAnim, hasAttackEffect);
	    attackPlayer(idx, monsterAnim, attackAnim, hasAttackEffect);
	}

	private void updateCombat(int idx, int monsterAnim, int attackAnim, boolean hasAttackEffect)
	{
		if (isActive(idx) && (states[idx][2] != 100 || attackAnim == 0))
		{
			switch (game.hero.getKind(0))
			{
			case 0:
				updateBehavior(idx, monsterAnim, attackAnim, hasAttackEffect);
				break;

			case 1:
				updateSecondaryCombat(idx, monsterAnim, attackAnim, hasAttackEffect);
				break;

			default:
				break;
			}
			return;
		}
	}

}
