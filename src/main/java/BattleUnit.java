/*
 * Models one enemy combatant in battle. init rolls its species, level and stats from the current
 * map and the text tables. update runs once per frame: it eases the gauge and hp/mp readouts, then
 * runs one step of the state machine held in state. The unit waits (1) while its gauge fills, then
 * either walks to its target (16), strikes (2) and walks back (17), or charges a skill (3) and
 * resolves it (4); hurt (5), dying (6) and gone (7) break into that loop. Damage and healing are
 * written straight into the static stats of BattleScene (targetIndex -2), BattleState (-1), both
 * (-4) or ally entries 0 to 2 of BattleScreen.units, while BattleScreen.hasPendingAction pauses
 * gauge filling and defeat checks.
 */
import javax.microedition.lcdui.Graphics;

/**
 * position and slot must be assigned before init, because init plays the idle animation at
 * position and the return walk homes in on unitOffsets[slot].
 */
public class BattleUnit {

    /**
     * Index into UNIT_NAMES and SKILL_IDS; maps 15 and 20 force 8 and 9, and other maps roll it
     * from TileMap.tileActions.
     */
    public int typeIndex;
    public String name;
    /**
     * Row of BattleScreen.unitOffsets that gives this unit's home spot relative to
     * BattleScreen.areaOrigin; updateReturn walks back to it.
     */
    public int slot;
    /**
     * Horizontal gap kept from the target's x on arrival; it is negative, so the unit stops at a
     * smaller x than the target: -72 on maps 15 and 20, otherwise -32.
     */
    private int frontOffset;
    /**
     * Ally index that a healing cast falls back to when its chosen ally has died by the time the
     * cast resolves.
     */
    public int defaultTarget;
    /**
     * Each name is the key prefix for text-table lookups (display name and stat ratios) and part
     * of the animation resource path.
     */
    public static final String[] UNIT_NAMES = {"Tiger", "Snake_B", "Snake_R", "Dog", "Gnome", "Human", "Wind", "Deer", "Boss_Snake", "Boss_Guardian"};
    public int level;
    /**
     * Starts equal to level; checkDefeat zeroes it when the unit is defeated while in state 19.
     */
    public int expReward;
    public int maxHp;
    public int maxMp;
    /**
     * Can drop below zero from damage dealt elsewhere; checkDefeat treats any value of 0 or less
     * as defeat.
     */
    public int hp;
    public int mp;
    public int strength;
    public int agility;
    public int endurance;
    public int intellect;
    public int wisdom;
    public int physAttack;
    public int magicAttack;
    public int physDefense;
    public int magicDefense;
    public int speed;
    public int critChance;
    public int hitRate;
    /**
     * Values handled here: 1 wait, 2 strike, 3 charge skill, 4 resolve skill, 5 hurt, 6 dying, 7
     * gone (neither drawn nor checked), 16 approach, 17 return, 19 no per-frame action.
     */
    public int state;
    /**
     * State that updateHurt restores when pauseTimer runs out; this class never assigns it, so it
     * must be set together with state 5 and pauseTimer.
     */
    public int resumeState;
    /**
     * -2 means BattleScene, -1 BattleState, -4 both at once, and 0 to 2 an entry of
     * BattleScreen.units (used only for healing).
     */
    public int targetIndex;
    /**
     * Readout values that update eases toward hp and mp by a quarter of the gap each frame.
     */
    public int displayHp;
    public int displayMp;
    /**
     * Current x, y; changed during approach and return and passed to every animation.play call.
     */
    public int[] position;
    public int[] statusPos;
    public Animation animation;
    /**
     * Drawn bar length, 112 * gaugeValue / gaugeMax.
     */
    public int gaugeWidth;
    /**
     * Frames of gauge filling before acting, 40 - speed * 20 / 100; for example speed 40 gives 32.
     */
    public int gaugeMax;
    /**
     * Raw gauge counter, raised once per unpaused frame in states 1 and 3; gaugeValue trails it
     * for smooth drawing.
     */
    public int gaugeTarget;
    public int gaugeValue;
    public Skill skill;
    /**
     * Skill id per typeIndex, parallel to UNIT_NAMES; updateCasting aims skill 0 at an ally, 4 and
     * 10 at the arena centre, and 5 to 9 at the hero or pet.
     */
    public static final int[] SKILL_IDS = {5, 6, 4, 7, 8, 9, 10, 0, 10, 5};
    /**
     * Frames left in the hurt state.
     */
    public int pauseTimer;
    /**
     * Last strike result for display: a positive value is damage dealt, -1 a rolled miss not yet
     * at its release frame, -2 a miss being shown, 0 nothing; updateTimers clears positive and -2
     * values after 7 frames.
     */
    public int pendingDamage;
    public int hitFrame;
    public boolean critical;
    /**
     * Amounts from the last skill, one slot per ally plus two more: index length-2 is BattleScene
     * and length-1 is BattleState. damageTimers counts each positive entry down to clearing after
     * 7 frames.
     */
    public int[] damageDealt;
    public int[] damageTimers;
    /**
     * True while the unit is mid-action, hurt or dying; cleared when an action ends, the hurt
     * pause ends or dying finishes.
     */
    public boolean busy;

    /**
     * Sets up a fresh enemy for the current map. On an ordinary map, typeIndex is
     * tileActions[mapId][r] with r from randomInt(0, 2), and level is randomInt over entries 3 and
     * 4 of that same row.
     */
    public void init(int defaultTarget) {
        this.defaultTarget = defaultTarget;
        // Start in the waiting state with an empty gauge and nothing marked busy.
        state = 1;
        gaugeWidth = 0;
        gaugeTarget = 0;
        gaugeValue = 0;
        targetIndex = 0;
        busy = false;
        // Maps 15 and 20 use fixed species 8 and 9 at fixed levels 10 and 12, with larger
        // frontOffset and clipOffset values.
        switch (MainCanvas.tileMap.mapId)
        {
        case 15:
        case 20:
            frontOffset = -72;
            break;
        default:
            frontOffset = -32;
            break;
        }
        switch (MainCanvas.tileMap.mapId) {
            case 15:
                typeIndex = 8;
                break;
            case 20:
                typeIndex = 9;
                break;
            default:
                typeIndex = TileMap.tileActions[MainCanvas.tileMap.mapId][MainCanvas.randomInt(0, 2)];
                break;
        }
        // The display name is read from the text table under the species name followed by .name.
        name = MainCanvas.textTableC.getText(UNIT_NAMES[typeIndex] + ".name");
        switch (MainCanvas.tileMap.mapId) {
            case 15:
                level = 10;
                break;
            case 20:
                level = 12;
                break;
            default:
                level = MainCanvas.randomInt(TileMap.tileActions[MainCanvas.tileMap.mapId][3], TileMap.tileActions[MainCanvas.tileMap.mapId][4]);
                break;
        }
        expReward = level;
        // loadStats must run before computeDerived, which reads the base stats and also fills hp
        // and mp.
        loadStats();
        computeDerived();
        // The skill's animation is loaded here once, so updateHit and updateCasting can rely on
        // skill.animation.
        skill = new Skill(SKILL_IDS[typeIndex]);
        skill.loadAnimation();
        animation = new Animation("/battle_" + UNIT_NAMES[typeIndex] + ".ani");
        animation.play(0, position[0], position[1]);
        // Readouts start at the full values so the bars don't animate upward when the battle
        // opens.
        displayHp = hp;
        displayMp = mp;
        // clipOffset starts negative, and updateDying adds 4 per frame until it turns positive, so
        // dying lasts 10 frames from -39, 13 from -50 and 18 from -70.
        switch (MainCanvas.tileMap.mapId){
        case 15:
            animation.clipOffset = -70;
            break;
        case 20:
            animation.clipOffset = -50;
            break;
        default:
            animation.clipOffset = -39;
            break;
        }
        // The two slots beyond the ally count hold the damage shown on BattleScene and
        // BattleState.
        damageDealt = new int[BattleScreen.unitCount + 2];
        damageTimers = new int[BattleScreen.unitCount + 2];
    }

    /**
     * Each base stat is level * P / D from the species' text-table ratios, multiplied before the
     * integer division; for example level 6 with str_P 3 and str_D 2 gives strength 9.
     */
    private void loadStats()
    {
        String unitName = UNIT_NAMES[typeIndex];
        strength  = level * MainCanvas.textTableC.getInt(unitName + ".str_P") / MainCanvas.textTableC.getInt(unitName + ".str_D");
        agility   = level * MainCanvas.textTableC.getInt(unitName + ".agi_P") / MainCanvas.textTableC.getInt(unitName + ".agi_D");
        endurance = level * MainCanvas.textTableC.getInt(unitName + ".sta_P") / MainCanvas.textTableC.getInt(unitName + ".sta_D");
        intellect = level * MainCanvas.textTableC.getInt(unitName + ".int_P") / MainCanvas.textTableC.getInt(unitName + ".int_D");
        wisdom    = level * MainCanvas.textTableC.getInt(unitName + ".spi_P") / MainCanvas.textTableC.getInt(unitName + ".spi_D");
    }

    /**
     * Turns base stats into combat stats with global P/D ratios, then jitters each one by up to a
     * fifth either way (speed by up to half). It then refills hp and mp and sets gaugeMax from the
     * final speed.
     */
    private void computeDerived()
    {
        maxHp = endurance * MainCanvas.textTableC.getInt("life_P") / MainCanvas.textTableC.getInt("life_D");
        maxMp = wisdom * MainCanvas.textTableC.getInt("magic_P") / MainCanvas.textTableC.getInt("magic_D");
        physAttack = strength * MainCanvas.textTableC.getInt("pAtk_P") / MainCanvas.textTableC.getInt("pAtk_D");
        physDefense = endurance * MainCanvas.textTableC.getInt("pDef_P") / MainCanvas.textTableC.getInt("pDef_D");
        magicAttack = intellect * MainCanvas.textTableC.getInt("mAtk_P") / MainCanvas.textTableC.getInt("mAtk_D");
        magicDefense = endurance * MainCanvas.textTableC.getInt("mDef_P") / MainCanvas.textTableC.getInt("mDef_D");
        // Speed gets a flat +20 baseline on top of the agility term before any jitter.
        speed = (agility * MainCanvas.textTableC.getInt("speed_P") / MainCanvas.textTableC.getInt("speed_D")) + 20;
        critChance = agility * MainCanvas.textTableC.getInt("critical_P") / MainCanvas.textTableC.getInt("critical_D");
        // Hit rate is the agility term plus 90, minus 4 per level; for example an agility term of
        // 10 at level 5 gives 80.
        hitRate = agility * MainCanvas.textTableC.getInt("hit_Rate_P") / MainCanvas.textTableC.getInt("hit_Rate_D") + 90 - level * 4;
        // Jitter example: maxHp 50 adds randomInt(-10, 10). Any value below 5 gets a zero range,
        // because both -x/5 and x/5 truncate to 0.
        maxHp += MainCanvas.randomInt(-maxHp / 5, maxHp / 5);
        maxMp += MainCanvas.randomInt(-maxMp / 5, maxMp / 5);
        physAttack += MainCanvas.randomInt(-physAttack / 5, physAttack / 5);
        physDefense += MainCanvas.randomInt(-physDefense / 5, physDefense / 5);
        magicAttack += MainCanvas.randomInt(-magicAttack / 5, magicAttack / 5);
        magicDefense += MainCanvas.randomInt(-magicDefense / 5, magicDefense / 5);
        // Speed varies more widely: speed 40 adds randomInt(-20, 20).
        speed += MainCanvas.randomInt(-speed / 2, speed / 2);
        critChance += MainCanvas.randomInt(-critChance / 5, critChance / 5);
        hitRate += MainCanvas.randomInt(-hitRate / 5, hitRate / 5);
        hp = maxHp;
        mp = maxMp;
        // Faster units need fewer frames: speed 40 gives 40 - 800/100 = 32, and speed 60 gives 28.
        gaugeMax = 40 - (speed * 20) / 100;
    }

    /**
     * Drops the animation; render and update both dereference it, so neither may be called
     * afterwards.
     */
    public void release() {
        animation = null;
    }

    /**
     * Units in state 7 are skipped; every other state draws from the shared
     * BattleScreen.enemyImage sheet.
     */
    public void render(Graphics g) {
        if (state != 7) {
            animation.draw(g, BattleScreen.enemyImage);
        }
    }

    /**
     * Per-frame step in a fixed order: animations advance, the idle loop restarts, defeat is
     * checked, readouts ease, display timers tick, and then the handler for the current state
     * runs.
     */
    public void update() {
        animation.update();
        skill.updateAnimation();
        // Re-arms idle animation 0 whenever a one-shot animation has ended. updateAttack relies on
        // this, since it sees currentAnim move away from 1 or 2 and knows the strike is over.
        if (animation.currentAnim == -1) {
            animation.play(0, position[0], position[1]);
        }
        // Defeat is not checked while another action is pending, so a unit at 0 hp keeps its
        // current state until that pause lifts.
        if (state != 7 && !BattleScreen.hasPendingAction) {
            checkDefeat();
        }
        // Eases gaugeValue toward gaugeTarget by a quarter of the gap, at least 1 per frame:
        // rising from 0 toward 20 it reads 5, 8, 11, 13, 14 and so on.
        if (gaugeValue < gaugeTarget) {
            int i = (gaugeTarget - gaugeValue) / 4;
            if (i < 1) {
                i = 1;
            }
            gaugeValue += i;
        }
        if (gaugeValue > gaugeTarget) {
            int i = (gaugeValue - gaugeTarget) / 4;
            if (i < 1) {
                i = 1;
            }
            gaugeValue -= i;
        }
        // Reaches 112 when the gauge is exactly full; the extra tick that triggers an action can
        // push it slightly past.
        gaugeWidth = 112 * gaugeValue / gaugeMax;
        if (displayHp < hp) {
            int i = (hp - displayHp) / 4;
            if (i < 1) {
                i = 1;
            }
            displayHp += i;
        }
        // Lowering stops once displayHp is 0 or less, so the readout stops there instead of
        // following a negative hp further down.
        if (displayHp > hp && displayHp > 0) {
            int i = (displayHp - hp) / 4;
            if (i < 1) {
                i = 1;
            }
            displayHp -= i;
        }
        if (displayMp < mp) {
            int i = (mp - displayMp) / 4;
            if (i < 1) {
                i = 1;
            }
            displayMp += i;
        }
        if (displayMp > mp && displayMp > 0) {
            int i = (displayMp - mp) / 4;
            if (i < 1) {
                i = 1;
            }
            displayMp -= i;
        }
        // Timers run before the state handler, so a value the handler sets this frame starts
        // counting on the next frame.
        updateTimers();
        switch (state) {
            case 1:
                updateWait();
                break;
            case 2:
                updateAttack();
                break;
            case 3:
                updateCasting();
                break;
            case 4:
                updateHit();
                break;
            case 5:
                updateHurt();
                break;
            case 6:
                updateDying();
                break;
            case 16:
                updateApproach();
                break;
            case 17:
                updateReturn();
                break;
            case 19:
                updateCaught();
                break;
        }
    }

    /**
     * State 19 does nothing per frame here; only checkDefeat reacts to it.
     */
    private void updateCaught(){
    }

    /**
     * Any hp of 0 or less ends the unit. In state 19 it disappears at once and yields no
     * experience; otherwise it enters the dying fade and is marked busy.
     */
    public void checkDefeat() {
        if (hp <= 0) {
            if (state == 19) {
                state = 7;
                expReward = 0;
            } else {
                state = 6;
                busy = true;
            }
        }
    }

    /**
     * Holds cast pose 3 until the skill's animation has finished (currentAnim -1). It then applies
     * the skill's effect once and returns to waiting with an empty gauge.
     */
    private void updateHit() {
        if (animation.currentAnim != 3) {
            animation.play(3, position[0], position[1]);
        }
        if (skill.animation.currentAnim == -1) {
            // Number of frames the victims stay in their hurt state.
            int hurtTime = 4;
            switch (targetIndex) {
                case -4: // hits both the player and the pet
                    // Saves the scene's current state so it can resume once its hurt pause ends.
                    BattleScene.nextState = BattleScene.battleState;
                    BattleScene.battleState = 5;
                        BattleScene.startHurt();
                        BattleScene.hurtTimer = hurtTime;
                        // Magic damage is (magicAttack * power - (magicDefense + bonus)) / 10, at
                        // least 1; for example magicAttack 30, power 5 and defense 20 + 10 give
                        // (150 - 30) / 10 = 12.
                        damageDealt[damageDealt.length - 2] = ((magicAttack * skill.power) - ((BattleScene.magicDefense) + BattleScene.magicDefenseBonus)) / 10;
                    if (damageDealt[damageDealt.length - 2] < 1) {
                        damageDealt[damageDealt.length - 2] = 1;
                    }
                    BattleScene.hp -= damageDealt[damageDealt.length - 2];
                    if (BattleScene.hp < 0) {
                        BattleScene.hp = 0;
                    }

                    BattleState.resumePhase = BattleState.phase;
                    BattleState.phase = 5;
                    BattleState.startHurt();
                    BattleState.pauseTimer = hurtTime;
                    // The pet side subtracts its own magicDefense, with no bonus term.
                    damageDealt[damageDealt.length - 1] = ((magicAttack * skill.power) - BattleState.magicDefense) / 10;
                    if (damageDealt[damageDealt.length - 1] < 1) {
                        damageDealt[damageDealt.length - 1] = 1;
                    }
                    BattleState.hp -= damageDealt[damageDealt.length - 1];
                    if (BattleState.hp < 0) {
                        BattleState.hp = 0;
                    }
                    break;
                case -2:
                    // Besides the damage, this pushes BattleScene.turnTimer back by the skill's
                    // delay, clamped at 0.
                    BattleScene.turnTimer -= skill.delay;
                    if (BattleScene.turnTimer < 0) {
                        BattleScene.turnTimer = 0;
                    }
                    BattleScene.nextState = BattleScene.battleState;
                    BattleScene.battleState = 5;
                    BattleScene.startHurt();
                    BattleScene.hurtTimer = hurtTime;
                    damageDealt[damageDealt.length - 2] = ((magicAttack * skill.power) - ((BattleScene.magicDefense) + BattleScene.magicDefenseBonus)) / 10;
                    if (damageDealt[damageDealt.length - 2] < 1) {
                        damageDealt[damageDealt.length - 2] = 1;
                    }
                    BattleScene.hp -= damageDealt[damageDealt.length - 2];
                    if (BattleScene.hp < 0) {
                        BattleScene.hp = 0;
                    }
                    break;
                case -1: // pet
                    // The same delay effect, applied to the pet's gaugeTicks.
                    BattleState.gaugeTicks -= skill.delay;
                    if (BattleState.gaugeTicks < 0) {
                        BattleState.gaugeTicks = 0;
                    }
                    BattleState.resumePhase = BattleState.phase;
                    BattleState.phase = 5;
                    BattleState.startHurt();
                    BattleState.pauseTimer = hurtTime;
                    damageDealt[damageDealt.length - 1] = ((magicAttack * skill.power) - BattleState.magicDefense) / 10;
                    if (damageDealt[damageDealt.length - 1] < 1) {
                        damageDealt[damageDealt.length - 1] = 1;
                    }
                    BattleState.hp -= damageDealt[damageDealt.length - 1];
                    if (BattleState.hp < 0) {
                        BattleState.hp = 0;
                    }
                    break;
                case 0:
                case 1:
                case 2:
                    // j only mirrors targetIndex 0 to 2 and indexes both damageDealt and
                    // BattleScreen.units.
                    int j = 0;
                    switch (targetIndex) {
                        case 0:
                            j = 0;
                            break;
                        case 1:
                            j = 1;
                            break;
                        case 2:
                            j = 2;
                            break;
                    }
                    // Ally targets are healed rather than damaged: magicAttack * power / 10, with
                    // no defense term, at least 1 and capped at maxHp; for example 30 * 4 / 10 =
                    // 12.
                    damageDealt[j] = (magicAttack * skill.power) / 10;
                    if (damageDealt[j] < 1) {
                        damageDealt[j] = 1;
                    }
                    BattleScreen.units[j].hp += damageDealt[j];
                    if (BattleScreen.units[j].hp > BattleScreen.units[j].maxHp) {
                        BattleScreen.units[j].hp = BattleScreen.units[j].maxHp;
                    }
                    break;
            }
            // Whatever the target, the unit goes back to waiting with a zeroed gauge and busy
            // cleared.
            state = 1;
            animation.play(0, position[0], position[1]);
            gaugeTarget = 0;
            gaugeValue = 0;
            gaugeWidth = 0;
            busy = false;
        }
    }

    /**
     * Fades the unit out by raising clipOffset 4 per frame; once it passes 0 the unit is gone and
     * no longer drawn.
     */
    private void updateDying() {
        animation.clipOffset += 4;
        if (animation.clipOffset > 0) {
            state = 7;
            busy = false;
            // Lets the battle screen judge whether the fight is over now that this unit has left.
            BattleScreen.checkBattleEnd();
        }
    }

    /**
     * Both display counters run for 7 frames and then clear. A pendingDamage of -1 is not counted,
     * so a rolled miss waits until updateAttack turns it into -2.
     */
    private void updateTimers() {
        if (pendingDamage > 0 ||
                pendingDamage == -2) {
            hitFrame++;
            if (hitFrame >= 7) {
                hitFrame = 0;
                pendingDamage = 0;
            }
        }
        for (int i = 0; i < damageDealt.length; i++) {
            if (damageDealt[i] > 0) {
                damageTimers[i]++;
                if (damageTimers[i] >= 7) {
                    damageTimers[i] = 0;
                    damageDealt[i] = 0;
                }
            }
        }
    }

    /**
     * Plays hurt animation 4 and marks the unit busy without changing state; state 5, resumeState
     * and pauseTimer must be set alongside it for updateHurt to run.
     */
    public void startHurt() {
        busy = true;
        animation.play(4, position[0], position[1]);
    }

    /**
     * Keeps hurt animation 4 playing and counts pauseTimer down, restoring resumeState once it
     * reaches 0 or below; a pauseTimer already at 0 ends the pause on the first frame.
     */
    private void updateHurt() {
        busy = true;
        if (animation.currentAnim != 4) {
            animation.play(4, position[0], position[1]);
        }
        pauseTimer--;
        if (pauseTimer <= 0) {
            state = resumeState;
            busy = false;
        }
    }

    /**
     * Drives the strike once the unit stands at its target: a hit plays animation 1 and a miss
     * plays animation 2. The outcome lands on the frame where animation.elapsed is 6. The return
     * walk (17) begins after update has swapped the finished strike animation for idle 0.
     */
    private void updateAttack() {
        // Not a miss and animation 1 no longer playing, so the hit is finished.
        if (pendingDamage != -1 &&
                pendingDamage != -2 && animation.currentAnim != 1) {
            state = 17;
        } else if ((pendingDamage != -1  &&
                    pendingDamage != -2) || animation.currentAnim == 2) {
            // Reached while hit animation 1 or miss animation 2 is still playing.
            int punchReleaseFrame = 6;
            int hurtTime = 4;
            // Only the exact release frame applies the outcome.
            if (animation.elapsed == punchReleaseFrame) {
                switch (targetIndex) {
                    case -2:
                        // A hit plays the sound if enabled and puts BattleScene into hurt state 5,
                        // remembering its previous state. It then rolls a critical against
                        // critChance.
                        if (pendingDamage != -1) {
                            if (MainCanvas.soundEnabled){
                              BattleScreen.hitMusic.play();
                            }
                            BattleScene.nextState = BattleScene.battleState;
                            BattleScene.battleState = 5;
                            BattleScene.startHurt();
                            BattleScene.hurtTimer = hurtTime;
                            critical = false;
                            if (MainCanvas.randomInt(0, 99) < critChance) {
                                critical = true;
                                // A critical doubles the margin over defense before the minimum of
                                // 1 applies: physAttack 25 against defense 15 + 3 gives 7, or 14
                                // on a critical.
                                pendingDamage = (physAttack - (BattleScene.defense + BattleScene.defenseBonus)) * 2;
                            } else {
                                pendingDamage = physAttack - (BattleScene.defense + BattleScene.defenseBonus);
                            }
                            if (pendingDamage < 1) {
                                pendingDamage = 1;
                            }
                            BattleScene.hp -= pendingDamage;
                            if (BattleScene.hp < 0) {
                                BattleScene.hp = 0;
                            }
                        } else {
                            // A rolled miss becomes -2 so that updateTimers shows it for 7 frames.
                            pendingDamage = -2;
                        }
                        break;
                    case -1: // pet
                        if (pendingDamage != -1) {
                            if (MainCanvas.soundEnabled){
                              BattleScreen.hitMusic.play();
                            }
                            BattleState.resumePhase = BattleState.phase;
                            BattleState.phase = 5;
                            BattleState.startHurt();
                            BattleState.pauseTimer = hurtTime;
                            critical = false;
                            if (MainCanvas.randomInt(0, 99) < critChance) {
                                critical = true;
                                // Pet damage subtracts its physDefense, with no bonus term.
                                pendingDamage = (physAttack - BattleState.physDefense) * 2;
                            } else {
                                pendingDamage = physAttack - BattleState.physDefense;
                            }
                            if (pendingDamage < 1) {
                                pendingDamage = 1;
                            }
                            BattleState.hp -= pendingDamage;
                            if (BattleState.hp < 0) {
                                BattleState.hp = 0;
                            }
                        } else {
                            pendingDamage = -2;
                        }
                        break;
                }
            }
        } else {
            // A miss whose animation 2 has ended, with pendingDamage still -1 or -2, also starts
            // the return.
            state = 17;
        }
    }

    /**
     * Walks back to the home spot areaOrigin + unitOffsets[slot], moving a quarter of the offset
     * distance per frame. Arrival is judged on x alone; both coordinates then snap home and the
     * unit waits with a zeroed gauge.
     */
    private void updateReturn() {
        switch (targetIndex) {
            case -2:
                if (position[0] > BattleScreen.areaOrigin[0] + BattleScreen.unitOffsets[slot][0]) {
                    // The step is a quarter of the horizontal gap between the hero's offset and
                    // this slot's offset, frontOffset included. Integer division truncates it, and
                    // the snap below absorbs the remainder.
                    position[0] -= (BattleScreen.heroOffset[0] - BattleScreen.unitOffsets[slot][0] + frontOffset) / 4;
                }
                if (position[1] > BattleScreen.areaOrigin[1] + BattleScreen.unitOffsets[slot][1]) {
                    // Vertical steps move y toward home from either side.
                    position[1] -= (BattleScreen.heroOffset[1] - BattleScreen.unitOffsets[slot][1]) / 4;
                }
                if (position[1] < BattleScreen.areaOrigin[1] + BattleScreen.unitOffsets[slot][1]) {
                    position[1] += (BattleScreen.unitOffsets[slot][1] - BattleScreen.heroOffset[1]) / 4;
                }
                break;
            case -1: // pet
                if (position[0] > BattleScreen.areaOrigin[0] + BattleScreen.unitOffsets[slot][0]) {
                    position[0] -= (BattleScreen.petOffset[0] - BattleScreen.unitOffsets[slot][0] + frontOffset) / 4;
                }
                if (position[1] > BattleScreen.areaOrigin[1] + BattleScreen.unitOffsets[slot][1]) {
                    position[1] -= (BattleScreen.petOffset[1] - BattleScreen.unitOffsets[slot][1]) / 4;
                }
                if (position[1] < BattleScreen.areaOrigin[1] + BattleScreen.unitOffsets[slot][1]) {
                    position[1] += (BattleScreen.unitOffsets[slot][1] - BattleScreen.petOffset[1]) / 4;
                }
                break;
        }
        animation.setPosition(position[0], position[1]);
        // Snaps exactly home once x is at or past it, clearing any leftover difference in y.
        if (position[0] <= BattleScreen.areaOrigin[0] + BattleScreen.unitOffsets[slot][0]) {
            position[0] = BattleScreen.areaOrigin[0] + BattleScreen.unitOffsets[slot][0];
            position[1] = BattleScreen.areaOrigin[1] + BattleScreen.unitOffsets[slot][1];
            state = 1;
            gaugeTarget = 0;
            gaugeValue = 0;
            gaugeWidth = 0;
            busy = false;
            animation.play(0, position[0], position[1]);
        }
    }

    /**
     * Fills the gauge one tick per frame unless an action is pending, and picks an action and
     * target once it passes gaugeMax. A cast pays the skill's t_Cost out of the gauge and keeps
     * filling in state 3; a melee choice (16) only sets busy, and the walk starts next frame.
     */
    private void updateWait() {
        if (!BattleScreen.hasPendingAction) {
            gaugeTarget++;
            if (gaugeTarget > gaugeMax) {
                chooseAction();
                // chooseTarget reads the state that chooseAction just set, so this order matters.
                chooseTarget();
                if (state == 3) {
                    // Example: with gaugeMax 32 and t_Cost 20, gaugeTarget drops from 33 to 13, so
                    // the cast resolves after 20 more unpaused frames.
                    gaugeTarget -= MainCanvas.textTableC.getInt("skill_" + skill.skillId + ".t_Cost");
                    animation.play(3, position[0], position[1]);
                } else {
                    busy = true;
                }
            }
        }
    }

    /**
     * Holds cast animation 3 while the gauge refills. When the gauge passes gaugeMax again, the
     * unit enters state 4, re-aims if its target has died, launches the skill animation at a point
     * chosen by skill id and pays the mp cost.
     */
    private void updateCasting() {
        if (animation.currentAnim != 3) {
            animation.play(3, position[0], position[1]);
        }
        if (!BattleScreen.hasPendingAction) {
            gaugeTarget++;
            if (gaugeTarget > gaugeMax) {
                busy = true;
                state = 4;
                switch (targetIndex) {
                    case -2:
                        // Switches to the pet only if the hero is down and the pet still alive; if
                        // both are down, the target stays as it is.
                        if (BattleScene.hp <= 0 && BattleState.hp > 0) {
							targetIndex = -1;
                        }
                        break;
                    case -1: // pet
                        if (BattleState.hp <= 0 && BattleScene.hp > 0) {
							targetIndex = -2;
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                        // A dead ally target falls back to defaultTarget, whose hp is not checked
                        // in turn.
                        if (BattleScreen.units[targetIndex].hp <= 0) {
                            targetIndex = defaultTarget;
                        }
						break;
                }
                // The point stays at 0, 0 for any id or target not matched below.
                int targetX = 0;
                int targetY = 0;
                switch (skill.skillId) {
                    case 0:
                        targetX = BattleScreen.units[targetIndex].position[0];
                        targetY = BattleScreen.units[targetIndex].position[1];
                        break;
                    case 4:
                    case 10:
                        // Area skills are centred on the battle area.
                        targetX = BattleScreen.areaOrigin[0] + BattleScreen.battleAreaSize[0] / 2;
                        targetY = BattleScreen.areaOrigin[1] + BattleScreen.battleAreaSize[1] / 2;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        switch (targetIndex) {
                            case -2:
                                targetX = BattleScene.heroPos[0];
                                targetY = BattleScene.heroPos[1];
                                break;
                            case -1: // pet
                                targetX = BattleState.petPos[0];
                                targetY = BattleState.petPos[1];
                                break;
                        }
                        break;
                }
                skill.playAt(targetX, targetY);
                // mp is paid when the skill fires, not when it is chosen; chooseAction already
                // required mp >= mpCost.
                mp -= skill.mpCost;
            }
        }
    }

    /**
     * Walks toward the target's position shifted by frontOffset, a quarter of the offset distance
     * per frame. On arrival it snaps into place and enters state 2, then rolls hitRate. A roll
     * under hitRate plays hit animation 1; anything else marks pendingDamage -1 and plays miss
     * animation 2.
     */
    private void updateApproach() {
        switch (targetIndex) {
            case -2:
                if (position[0] < BattleScene.heroPos[0] + frontOffset) {
                    position[0] += (BattleScreen.heroOffset[0] - BattleScreen.unitOffsets[slot][0] + frontOffset) / 4;
                }
                // y moves toward the hero from either side; arrival is decided by x alone, and y
                // is snapped afterwards.
                if (position[1] < BattleScene.heroPos[1]) {
                    position[1] += (BattleScreen.heroOffset[1] - BattleScreen.unitOffsets[slot][1]) / 4;
                }
                if (position[1] > BattleScene.heroPos[1]) {
                    position[1] -= (BattleScreen.unitOffsets[slot][1] - BattleScreen.heroOffset[1]) / 4;
                }
                animation.setPosition(position[0], position[1]);
                if (position[0] >= BattleScene.heroPos[0] + frontOffset) {
                    position[0] = BattleScene.heroPos[0] + frontOffset;
                    position[1] = BattleScene.heroPos[1];
                    state = 2;
                    // hitRate works as a percentage: rolls of randomInt(0, 99) below it hit.
                    if (MainCanvas.randomInt(0, 99) < hitRate) {
                        animation.play(1, position[0], position[1]);
                    } else {
                        pendingDamage = -1;
                        animation.play(2, position[0], position[1]);
                    }
                }
                break;
            case -1: // pet
                // Toward the pet, y is only ever increased, and arrival needs both x and y to have
                // reached the pet's position.
                if (position[0] < BattleState.petPos[0] + frontOffset) {
                    position[0] += (BattleScreen.petOffset[0] - BattleScreen.unitOffsets[slot][0] + frontOffset) / 4;
                }
                if (position[1] < BattleState.petPos[1]) {
                    position[1] += (BattleScreen.petOffset[1] - BattleScreen.unitOffsets[slot][1]) / 4;
                }
                animation.setPosition(position[0], position[1]);
                if (position[0] >= BattleState.petPos[0] + frontOffset &&
                        position[1] >= BattleState.petPos[1]) {
                    position[0] = BattleState.petPos[0] + frontOffset;
                    position[1] = BattleState.petPos[1];
                    state = 2;
                    if (MainCanvas.randomInt(0, 99) < hitRate) {
                        animation.play(1, position[0], position[1]);
                    } else {
                        pendingDamage = -1;
                        animation.play(2, position[0], position[1]);
                    }
                }
                break;
        }
    }

    /**
     * Sets state to 3 (cast) or 16 (melee) according to species; every branch that casts also
     * requires mp >= skill.mpCost.
     */
    private void chooseAction() {
        switch (typeIndex) {
            case 0:
                // Types 0 and 4 cast only below half hp; for example maxHp 50 means hp 24 or less.
                if (hp < maxHp / 2 && mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
            case 1:
                // Casts when the hero is alive with 10 or fewer left on turnLimit - turnTimer, or
                // when the pet is alive with 10 or fewer left on gaugeMax - gaugeTicks.
                if (((BattleScene.hp > 0 &&
                		(BattleScene.turnLimit - BattleScene.turnTimer) <= 10)
                        ||
                    (BattleState.hp > 0 &&
                            (BattleState.gaugeMax - BattleState.gaugeTicks) <= 10)) && mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
            case 2:
                // Type 2 casts only while above half hp.
                if (hp > maxHp / 2 && mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
            case 3:
                if (mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
            case 4:
                if (hp < maxHp / 2 && mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
            case 5:
                // A flat 33 percent chance to cast, using rolls 0 to 32.
                if (MainCanvas.randomInt(0, 99) < 33 && mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
            case 6:
                // Below 40 percent of maxHp; maxHp 50 gives a threshold of 20.
                if (hp < maxHp * 40 / 100 && mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
            case 7:
                // Casts at once if any living ally is under 30 percent of its maxHp. With mp
                // short, the roll below fails too, so state 16 stands; with enough mp and nobody
                // that low, the roll can still choose a cast.
                if (mp >= skill.mpCost) {
                    for (int j = 0; j < BattleScreen.unitCount; j++) {
                        if (BattleScreen.units[j].hp > 0 && BattleScreen.units[j].hp < (BattleScreen.units[j].maxHp * 30) / 100) {
                            state = 3;
                            return;
                        }
                    }
                }
                else{
                    state = 16;
                }
                // no wounded ally: falls through to the random roll below
            case 8:
            case 9:
                if (MainCanvas.randomInt(0, 99) < 33 && mp >= skill.mpCost) {
                    state = 3;
                } else {
                    state = 16;
                }
                break;
        }
    }

    /**
     * Picks targetIndex for the action just chosen. Most branches first check whether the hero
     * (-2) or pet (-1) is down; if so they take the hero when it is alive, otherwise the pet,
     * which includes the case where both are down. If both are alive, a species rule decides, and
     * every tie goes to the pet.
     */
    private void chooseTarget() {
        switch (typeIndex) {
            case 0:
                if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                    if (BattleScene.hp > 0) {
                        targetIndex = -2; //PLAYER
                    } else {
                        targetIndex = -1; //PET
                    }
                } else {
                    // Type 0 goes for the hero only when the hero's attack plus bonus is below the
                    // pet's physAttack.
                    if ((BattleScene.attack + BattleScene.attackBonus) < BattleState.physAttack) {
                        targetIndex = -2;
                    } else {
                        targetIndex = -1;
                    }
                }
                break;
            case 1:
                if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                    if (BattleScene.hp > 0) {
                        targetIndex = -2; //PLAYER
                    } else {
                        targetIndex = -1; //PET
                    }
                } else {
                    // Type 1 targets whichever has less left to count: turnLimit - turnTimer for
                    // the hero, gaugeMax - gaugeTicks for the pet.
                    if ((BattleScene.turnLimit - BattleScene.turnTimer) < (BattleState.gaugeMax - BattleState.gaugeTicks)) {
                        targetIndex = -2;
                    } else {
                        targetIndex = -1;
                    }
                }
                break;
            case 2:
                switch (state) {
                    case 3:
                        // A casting type 2 hits both sides at once (-4).
                        targetIndex = -4;
                        break;
                    case 16:
                        if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                            if (BattleScene.hp > 0) {
                                targetIndex = -2; //PLAYER
                            } else {
                                targetIndex = -1; //PET
                            }
                        } else {
                            // Melee type 2 picks the side with lower hp.
                            if (BattleScene.hp < BattleState.hp) {
                                targetIndex = -2; //PLAYER
                            } else {
                                targetIndex = -1; //PET
                            }
                        }
                        break;
                }
                break;
            case 3:
                if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                    if (BattleScene.hp > 0) {
                        targetIndex = -2; //PLAYER
                    } else {
                        targetIndex = -1; //PET
                    }
                } else {
                    // Type 3 targets the stronger physical attacker.
                    if ((BattleScene.attack + BattleScene.attackBonus) > BattleState.physAttack) {
                        targetIndex = -2;
                    } else {
                        targetIndex = -1;
                    }
                }
                break;
            case 4:
                if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                    if (BattleScene.hp > 0) {
                        targetIndex = -2; //PLAYER
                    } else {
                        targetIndex = -1; //PET
                    }
                } else {
                    // Type 4 targets whichever side has more mp.
                    if (BattleScene.mp > BattleState.mp) {
                        targetIndex = -2;
                    } else {
                        targetIndex = -1;
                    }
                }
                break;
            case 5:
                if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                    if (BattleScene.hp > 0) {
                        targetIndex = -2; //PLAYER
                    } else {
                        targetIndex = -1; //PET
                    }
                } else {
                    // Type 5 targets the side with lower physical defense.
                    if ((BattleScene.defense + BattleScene.defenseBonus) < BattleState.physDefense) {
                        targetIndex = -2;
                    } else {
                        targetIndex = -1;
                    }
                }
                break;
            case 6:
                switch (state) {
                    case 3:
                        targetIndex = -4;
                        break;
                    case 16:
                        if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                            if (BattleScene.hp > 0) {
                                targetIndex = -2; //PLAYER
                            } else {
                                targetIndex = -1; //PET
                            }
                        } else {
                            // Type 6 targets the side with lower magic defense, bonus included.
                            if ((BattleScene.magicDefense + BattleScene.magicDefenseBonus) < BattleState.magicDefense) {
                                targetIndex = -2;
                            } else {
                                targetIndex = -1;
                            }
                        }
                        break;
                }
                break;
            case 7: //heal
                // 999 serves as the starting minimum, so an ally at 999 hp or more is never chosen
                // and weakest stays 0; dead allies are skipped.
                int weakest = 0;
                int lowestHp = 999;
                switch (state) {
                    case 3:
                        switch (BattleScreen.unitCount) {
							case 1:
								// With a single ally, that ally is healed whatever its hp.
								targetIndex = 0;
								break;
                            case 2:
                                // pick the living ally with the lowest hp
                                for (int k = 0; k < 2; k++) {
                                    if (BattleScreen.units[k].hp < lowestHp && BattleScreen.units[k].hp > 0) {
                                        weakest = k;
                                        lowestHp = BattleScreen.units[k].hp;
                                    }
                                }
                                // This inner switch only copies weakest into targetIndex.
                                switch (weakest) {
                                    case 0:
                                        targetIndex = 0;
                                        break;
                                    default:
                                        targetIndex = 1;
                                        break;
                                }
                                break;
							case 3:
								// pick the living ally with the lowest hp
								for (int k = 0; k < 3; k++) {
									if (BattleScreen.units[k].hp < lowestHp && BattleScreen.units[k].hp > 0) {
										weakest = k;
										lowestHp = BattleScreen.units[k].hp;
									}
								}
								switch (weakest) {
									case 0:
										targetIndex = 0;
										break;
									case 1:
										targetIndex = 1;
										break;
									default:
										targetIndex = 2;
										break;
								}
								break;

                        }
                        break;
                    case 16:
                        if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                            if (BattleScene.hp > 0) {
                                targetIndex = -2; //PLAYER
                            } else {
                                targetIndex = -1; //PET
                            }
                        } else {
                            // Melee type 7 targets the stronger magic attacker, bonus included.
                            if ((BattleScene.magicAttack + BattleScene.magicBonus) > BattleState.magicAttack) {
                                targetIndex = -2;
                            } else {
                                targetIndex = -1;
                            }
                        }
                        break;
                }
                break;
            case 8:
                switch (state) {
                    case 3:
                        targetIndex = -4;
                        break;
                    case 16:
                        if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                            if (BattleScene.hp > 0) {
                                targetIndex = -2; //PLAYER
                            } else {
                                targetIndex = -1; //PET
                            }
                        } else {
                            // An even random split between hero and pet.
                            if (MainCanvas.randomInt(0, 99) < 50) {
                                targetIndex = -2;
                            } else {
                                targetIndex = -1;
                            }
                        }
                        break;
                }
                break;
            case 9:
                // Type 9 uses the same random pick whether it casts or not, so its casts land on
                // one side only.
                if (BattleScene.hp <= 0 || BattleState.hp <= 0) {
                    if (BattleScene.hp > 0) {
                        targetIndex = -2; //PLAYER
                    } else {
                        targetIndex = -1; //PET
                    }
                } else {
                    if (MainCanvas.randomInt(0, 99) < 50) {
                        targetIndex = -2;
                    } else {
                        targetIndex = -1;
                    }
                }
                break;
        }
    }
}
