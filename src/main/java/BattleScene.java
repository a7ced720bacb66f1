/*
 * Keeps the single player character as static fields and drives it through three modes: a strategy
 * map drawn as one image, a tile-map walking mode driven by an animation, and a battle paced by a
 * turn gauge. Each mode has an init and a release method that create or drop its image or
 * animations, and the matching update and draw methods expect that init to have run first. In
 * battle, updateBattle runs once per frame and dispatches on battleState, while battleKeyPressed
 * handles menu, targeting and combo keys. Both share targetIndex, skillIndex, turnTimer, hitResult
 * and busy with BattleScreen and BattleState. Items in equipped feed stat bonuses through
 * recalcBonuses and sprite region offsets through the applyArmor and applyWeapon methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so other screens read and write the player's state directly through the
 * class.
 */
public class BattleScene {

    // player body
    public static int pixelX;
    public static int pixelY;
    /**
     * Tile coordinates. The init methods set them and derive pixels from them, while walking goes
     * the other way and recomputes them from the pixels by integer division by 16.
     */
    public static int tileX;
    public static int tileY;
    /**
     * Base maximum from recalcBaseStats. The effective cap everywhere in this class is maxHp +
     * hpBonus, which recalcBonuses and self-healing clamp hp against.
     */
    public static int maxHp;
    public static int hpBonus;
    public static int maxMp;
    public static int mpBonus;
    /**
     * Current values, capped at base plus equipment bonus; initBattle raises an hp of zero or less
     * to 1.
     */
    public static int hp;
    public static int mp;
    public static byte level;
    public static int exp;
    /**
     * Base attributes that recalcBaseStats scales into the derived stats: endurance feeds hp and
     * both defenses, speed feeds speed, critical and hit rate.
     */
    public static int pAtkBase;
    public static int speedBase;
    public static int enduranceBase;
    public static int mAtkBase;
    public static int magicBase;
    /**
     * Derived stats from recalcBaseStats, each paired with a bonus from recalcBonuses; combat
     * formulas always use base plus bonus, except the up and down combo swings, which test hitRate
     * alone.
     */
    public static int attack;
    public static int attackBonus;
    public static int magicAttack;
    public static int magicBonus;
    public static int defense;
    public static int defenseBonus;
    public static int magicDefense;
    public static int magicDefenseBonus;
    public static int speed;
    public static int speedBonus;
    public static int critical;
    public static int criticalBonus;
    public static int hitRate;
    public static int hitRateBonus;
    public static byte statPoints;
    /**
     * Movement code: 1 to 4 walk up, left, down, right, and 6 to 9 stand facing up, left, down,
     * right, as mapped by startWalking and stopMoving.
     */
    public static int actionState;
    public static Animation playerAnim;
    public static Image strategyImage;
    /**
     * Values handled here: 1 gauge filling, 2, 20 and 21 attack swings, 3 casting, 4 skill
     * landing, 5 hurt, 6 dying, 7 gone, 8 main menu, 9 skill menu, 10 to 13 target selection, 14
     * pet order, 15 set by the fifth main-menu entry, 16 approach, 17 return, 18 catch, 22 combo
     * wait, 23 all captured-pet slots full.
     */
    public static int battleState;           // player battle states & menu state
    /**
     * updateHurt switches battleState to this value once hurtTimer reaches zero.
     */
    public static int nextState;
    // battle state
    public static int shownHp;
    public static int shownMp;
    /**
     * Encodes the target: 0 up to unitCount - 1 is an enemy index, -1 the pet, -2 the player, -3
     * all enemies at once.
     */
    public static int targetIndex;
    public static Animation battleAnim;
    /**
     * Current battle sprite position; it leaves the home point during approach and return and is
     * snapped back by updateReturn.
     */
    public static int[] heroPos;           // battle  animation  position
    /**
     * Indexed by (currentAnim - 1) / 2, so animations 1 and 2 use row 0, 3 and 4 row 1, 5 and 6
     * row 2. Column 0 is the elapsed frame at which the hit applies and column 1 the enemy's
     * pauseTimer; animation 3 hits at frame 2 and pauses the enemy for 4.
     */
    public static final int[][] hitTimings = {{5, 5}, {2, 4}, {5, 8}};
    /**
     * Gauge bar length in pixels, 112 * shownTimer / turnLimit, so a full turn draws 112 pixels.
     */
    public static int gaugeWidth;
    /**
     * With speed 20 and bonus 5 this is 40 - 25 * 20 / 100 = 35 ticks per turn.
     */
    public static int turnLimit;             // turn  gauge  max  value
    public static int turnTimer;             // turn  gauge  current  value
    public static int shownTimer;            // displayed gauge value
    public static int menuIndex;
    /**
     * Index into skills, or -1 while no skill is chosen, which keyTarget reads to tell a plain
     * attack from a skill.
     */
    public static int skillIndex;
    public static Skill[] skills;
    /**
     * initBattle builds one Skill per entry, but slot i only once level reaches 1 + 2 * i.
     */
    public static final int[] skillIds = {0, 1, 2, 3, 4};
    public static Animation catchAnim;
    /**
     * Counted down by updateHurt; the hurt state ends when it reaches zero.
     */
    public static int hurtTimer;
    /**
     * Positive values are damage dealt, -1 marks a miss already rolled but not yet shown, -2 a
     * miss being displayed, and 0 nothing pending.
     */
    public static int hitResult;             // the result of last hitting
    public static int resultTimer;           // show the ui of result timer
    public static boolean criticalHit;        // if critical
    /**
     * Sized unitCount + 2: one entry per enemy slot, then the player's heal amount at length - 2
     * and the pet's at length - 1. updateDamageTimers clears each nonzero entry after 7 frames.
     */
    public static int[] damageDealt;         // 伤害值显示
    public static int[] damageTimers;        // 伤害计时器显示
    /**
     * Set while the player is acting, hurt or dying and cleared when the action finishes.
     */
    public static boolean busy;
    /**
     * Holds the battleState of the combo swing keyCombo will accept next: 2, 20 or 21.
     */
    public static int attackType;            // 攻击类型
    /**
     * Frames left in the combo window of state 22; the swing handlers set it to 6.
     */
    public static int waitTimer;
    /**
     * Thirty-two bag slots, all allocated in newGame, so no entry is null afterwards.
     */
    public static Equipment[] bagItems;
    /**
     * Three slots: slot 0 drives the weapon regions of the battle animation and slot 1 the armour
     * regions of both animations.
     */
    public static Equipment[] equipped;

    /**
     * With fromScreen 7 the current position is kept and only the camera is recentred. Otherwise
     * SceneTransition.transitionParam picks the spawn tile, and any value not listed leaves tileX
     * and tileY as they were before converting them to pixels.
     */
    public static void initStrategy(int fromScreen) {
        // Every entry to the strategy map starts facing down, whatever the previous facing was.
        actionState = 8;  // 向下
        switch (fromScreen) {
            case 7:
                MainCanvas.tileMap.centerCamera();
                break;
            default:
                switch (SceneTransition.transitionParam) {
                    case 2:
                        tileX = 39;
                        tileY = 8;
                        break;
                    case 3:
                        tileX = 38;
                        tileY = 12;
                        break;
                    case 5:
                        tileX = 38;
                        tileY = 7;
                        break;
                    case 7:
                        tileX = 37;
                        tileY = 14;
                        break;
                    case 9:
                        tileX = 37;
                        tileY = 17;
                        break;
                    case 10:
                        tileX = 35;
                        tileY = 19;
                        break;
                    case 11:
                        tileX = 35;
                        tileY = 18;
                        break;
                    case 16:
                        tileX = 28;
                        tileY = 15;
                        break;
                    case 23:
                        tileX = 36;
                        tileY = 14;
                        break;
                    case 24:
                        tileX = 47;
                        tileY = 20;
                        break;
                    case 25:
                        tileX = 46;
                        tileY = 22;
                        break;
                    case 26:
                        tileX = 32;
                        tileY = 19;
                        break;
                }
                // For transitionParam 2 the tile (39, 8) becomes pixel (632, 136), the centre of
                // that tile.
                pixelX = tileX * 16 + 8;
                pixelY = tileY * 16 + 8;
                break;
        }
        // Loads the image only if it is absent; releaseStrategy nulls it, so the next init loads
        // it again.
        if (strategyImage == null) {
            strategyImage = ImageLoader.loadImage("/player_Strategy.png");
        }
    }


    /**
     * Drops the image so it can be collected and resets the facing to down, matching what
     * initStrategy sets.
     */
    public static void releaseStrategy() {
        strategyImage = null;
        actionState = 8;
    }

    /**
     * Places the player on the newly loaded map, MainCanvas.tileMap.mapId. fromScreen 7 keeps the
     * position, 11 shifts one tile from the stored position, and any other screen looks up the
     * pair of fromMap and the new map in a table, sometimes also keyed by facing. Pairs not listed
     * keep the previous tile. The walking animation is then created if needed, positioned on
     * screen, and given the armour regions.
     */
    public static void initMove(int fromScreen, int fromMap, int facing) {
        switch (fromScreen) {
            case 7:
                break;
            case 11:
                switch (MainCanvas.tileMap.mapId) {
                    // On these maps the player moves one tile and faces back toward the tile it
                    // just left: up one and facing down, right one and facing left, or down one
                    // and facing up.
                    case 8:
                        tileY--;
                        actionState = 8;  // 向下
                        break;
                    case 10:
                        tileX++;
                        actionState = 7;  // 向左
                        break;
                    case 19:
                        tileY++;
                        actionState = 6;  // 向上
                        break;
                }
                pixelX = tileX * 16 + 8;
                pixelY = tileY * 16 + 8;
                // For every origin except maps 1 and 27, a nonzero facing passed in replaces the
                // facing set above; with fromMap 5 and facing 7 the player ends up standing left.
                if (fromMap != 1 && fromMap != 27 && facing != 0) {
                    actionState = facing;
                }
                break;
            default:
                switch (fromMap) {
                    case 1:
                        // Entries from map 1 set their own facing, and the check after this switch
                        // skips the override for fromMap 1, so these facings are kept.
                        switch (MainCanvas.tileMap.mapId) {
                            case 10:
                                tileX = 22;
                                tileY = 11;
                                actionState = 7;  // 向左
                                break;
                            case 2:
                                tileX = 2;
                                tileY = 10;
                                actionState = 9;  // 向右
                                break;
                            case 3:
                                tileX = 1;
                                tileY = 5;
                                actionState = 9;  // 向右
                                break;
                            case 26:
                                tileX = 1;
                                tileY = 11;
                                actionState = 9;  // 向右
                                break;
                            case 11:
                                tileX = 22;
                                tileY = 11;
                                actionState = 7;  // 向左
                                break;
                            case 23:
                                tileX = 22;
                                tileY = 12;
                                actionState = 7;  // 向左
                                break;
                            case 5:
                                tileX = 17;
                                tileY = 30;
                                actionState = 6;  // 向上
                                break;
                            case 7:
                                tileX = 4;
                                tileY = 1;
                                actionState = 8;  // 向下
                                break;
                            case 25:
                                tileX = 10;
                                tileY = 1;
                                actionState = 8;  // 向下
                                break;
                            case 9:
                                tileX = 23;
                                tileY = 30;
                                actionState = 6;  // 向上
                                break;
                            case 16:
                                tileX = 11;
                                tileY = 22;
                                actionState = 6;  // 向上
                                break;
                            case 24:
                                tileX = 1;
                                tileY = 12;
                                actionState = 9;  // 向右
                                break;
                        }
                        break;
                    case 3:
                        switch (MainCanvas.tileMap.mapId) {
                            case 4:
                                tileX = 1;
                                tileY = 11;
                                break;
                        }
                        break;
                    case 4:
                        switch (MainCanvas.tileMap.mapId) {
                            case 3:
                                tileX = 46;
                                tileY = 13;
                                break;
                        }
                        break;
                    case 5:
                        switch (MainCanvas.tileMap.mapId) {
                            case 6:
                                tileX = 8;
                                tileY = 22;
                                break;
                        }
                        break;
                    case 6:
                        switch (MainCanvas.tileMap.mapId) {
                            case 5:
                                tileX = 18;
                                tileY = 1;
                                break;
                        }
                        break;
                    case 7:
                        switch (MainCanvas.tileMap.mapId) {
                            case 8:
                                tileX = 8;
                                tileY = 1;
                                break;
                        }
                        break;
                    case 8:
                        switch (MainCanvas.tileMap.mapId) {
                            case 7:
                                tileX = 20;
                                tileY = 30;
                                break;
                            case 9:
                                tileX = 28;
                                tileY = 1;
                                break;
                        }
                        break;
                    case 9:
                        switch (MainCanvas.tileMap.mapId) {
                            case 8:
                                tileX = 8;
                                tileY = 22;
                                break;
                        }
                        break;
                    case 10:
                        switch (MainCanvas.tileMap.mapId) {
                            case 26:
                                tileX = 22;
                                tileY = 11;
                                break;
                        }
                        break;
                    case 11:
                        switch (MainCanvas.tileMap.mapId) {
                            case 12:
                                // This pair of maps has two connections, so the facing chooses the
                                // spawn: facing 6 gives tile (25, 16) and facing 7 gives (30, 8).
                                // Any other facing keeps the old tile.
                                switch (facing) {
                                    case 6:
                                        tileX = 25;
                                        tileY = 16;
                                        break;
                                    case 7:
                                        tileX = 30;
                                        tileY = 8;
                                        break;
                                }
                                break;
                        }
                        break;
                    case 12:
                        switch (MainCanvas.tileMap.mapId) {
                            case 11:
                                switch (facing) {
                                    case 8:
                                        tileX = 5;
                                        tileY = 3;
                                        break;
                                    case 9:
                                        tileX = 1;
                                        tileY = 16;
                                        break;
                                }
                                break;
                            case 13:
                                tileX = 15;
                                tileY = 30;
                                break;
                            case 14:
                                tileX = 16;
                                tileY = 25;
                                break;
                        }
                        break;
                    case 13:
                        switch (MainCanvas.tileMap.mapId) {
                            case 12:
                                tileX = 14;
                                tileY = 1;
                                break;
                            case 14:
                                tileX = 7;
                                tileY = 34;
                                break;
                        }
                        break;
                    case 14:
                        switch (MainCanvas.tileMap.mapId) {
                            case 12:
                                tileX = 1;
                                tileY = 10;
                                break;
                            case 13:
                                tileX = 18;
                                tileY = 1;
                                break;
                            case 15:
                                tileX = 14;
                                tileY = 7;
                                break;
                        }
                        break;
                    case 15:
                        switch (MainCanvas.tileMap.mapId) {
                            case 14:
                                tileX = 1;
                                tileY = 3;
                                break;
                        }
                        break;
                    case 16:
                        switch (MainCanvas.tileMap.mapId) {
                            case 18:
                                tileX = 11;
                                tileY = 22;
                                break;
                            case 17:
                                switch (facing) {
                                    case 9:
                                        tileX = 1;
                                        tileY = 10;
                                        break;
                                    case 7:
                                        tileX = 22;
                                        tileY = 10;
                                        break;
                                }
                                break;
                        }
                        break;
                    case 17:
                        switch (MainCanvas.tileMap.mapId) {
                            case 16:
                                switch (facing) {
                                    case 9:
                                        tileX = 1;
                                        tileY = 10;
                                        break;
                                    case 7:
                                        tileX = 22;
                                        tileY = 10;
                                        break;
                                }
                                break;
                            case 19:
                                tileX = 11;
                                tileY = 22;
                                break;
                        }
                        break;
                    case 18:
                        switch (MainCanvas.tileMap.mapId) {
                            case 16:
                                tileX = 11;
                                tileY = 1;
                                break;
                            case 19:
                                switch (facing) {
                                    case 9:
                                        tileX = 1;
                                        tileY = 10;
                                        break;
                                    case 7:
                                        tileX = 22;
                                        tileY = 10;
                                        break;
                                }
                                break;
                        }
                        break;
                    case 19:
                        switch (MainCanvas.tileMap.mapId) {
                            case 17:
                                tileX = 11;
                                tileY = 1;
                                break;
                            case 18:
                                switch (facing) {
                                    case 9:
                                        tileX = 1;
                                        tileY = 10;
                                        break;
                                    case 7:
                                        tileX = 22;
                                        tileY = 10;
                                        break;
                                }
                                break;
                            case 20:
                                tileX = 11;
                                tileY = 22;
                                break;
                        }
                        break;
                    case 20:
                        switch (MainCanvas.tileMap.mapId) {
                            case 19:
                                tileX = 11;
                                tileY = 1;
                                break;
                        }
                        break;
                    case 26:
                        switch (MainCanvas.tileMap.mapId) {
                            case 10:
                                tileX = 1;
                                tileY = 11;
                                break;
                        }
                        break;
                    // Arriving from map 27 also refills the player's hp and mp to base plus bonus
                    // and the pet's to its maximum, and the facing set here is kept because 27 is
                    // excluded from the override below.
                    case 27:
                        switch (MainCanvas.tileMap.mapId) {
                            case 2:
                                tileX = 12;
                                tileY = 10;
                                actionState = 9;  // 向右
                                hp = maxHp + hpBonus;
                                mp = maxMp + mpBonus;
                                BattleState.hp = BattleState.maxHp;
                                BattleState.mp = BattleState.maxMp;
                                break;
                            case 10:
                                tileX = 13;
                                tileY = 11;
                                actionState = 7;  // 向左
                                hp = maxHp + hpBonus;
                                mp = maxMp + mpBonus;
                                BattleState.hp = BattleState.maxHp;
                                BattleState.mp = BattleState.maxMp;
                                break;
                            case 16:
                                tileX = 12;
                                tileY = 13;
                                actionState = 6;  // 向上
                                hp = maxHp + hpBonus;
                                mp = maxMp + mpBonus;
                                BattleState.hp = BattleState.maxHp;
                                BattleState.mp = BattleState.maxMp;
                                break;
                        }
                        break;
                }
                // Shared conversion to tile-centre pixels for every table entry; a pair with no
                // match converts the previous tile again.
                pixelX = tileX * 16 + 8;
                pixelY = tileY * 16 + 8;
                if (fromMap != 1 && fromMap != 27 && facing != 0) {
                    actionState = facing;
                }
                break;
        }
        // The animation is created lazily once and reused until releaseMove nulls it.
        if (playerAnim == null) {
            playerAnim = new Animation("/player_Move.ani");
        }
        // Screen position equals map position minus camera plus half the screen, so a player
        // standing exactly on the camera point is drawn at the screen centre.
        playerAnim.setPosition(pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
        MainCanvas.tileMap.centerCamera();
        // Reapplies the armour rows, since the animation may have just been created with its
        // default regions.
        applyArmorToMoveAnim();
    }

    /**
     * Drops the walking animation and turns any walking state into the matching standing state.
     */
    public static void releaseMove() {
        playerAnim = null;
        stopMoving();
    }


    /**
     * Resets the battle state for a new fight: gauge timers at zero, turnLimit from speed
     * including bonus, the sprite at its home point, skills rebuilt for the current level, and
     * damage arrays sized to the enemy count. It must run before updateBattle, which dereferences
     * battleAnim, skills, catchAnim and the damage arrays.
     */
    public static void initBattle() {
        battleState = 1;  // 行动条计时状态
        busy = false;
        targetIndex = 0;
        gaugeWidth = 0;
        // Uses speed plus equipment bonus, unlike recalcBaseStats, which uses base speed alone;
        // speed 20 and bonus 5 give 35.
        turnLimit = 40 - (speed + speedBonus) * 20 / 100;  // 攻击速度越大,数越小,turnLimit减小
        turnTimer = 0;
        shownTimer = 0;
        // Home point is the battle area origin plus the hero offset; updateReturn snaps back to
        // the same sum.
        heroPos = new int[]{BattleScreen.areaOrigin[0] + BattleScreen.heroOffset[0], BattleScreen.areaOrigin[1] + BattleScreen.heroOffset[1]};
        if (battleAnim == null) {
            battleAnim = new Animation("/player_Battle.ani");
        }
        battleAnim.play(0, heroPos[0], heroPos[1]);
        applyArmorToBattleAnim();
        applyWeaponToBattleAnim();
        // Unlocked slots get a Skill and others stay null, which is why updateBattle null-checks
        // each entry.
        skills = new Skill[skillIds.length];
        for (int i = 0; i < skillIds.length; i++) {
            // At level 5 with saveFlag of at least 10, slots 0, 1 and 2 unlock (levels 1, 3 and
            // 5). keySkillMenu applies a stricter test, level >= 3 + 2 * index, before a skill can
            // be used.
            if (MainCanvas.saveFlag >= 10 && level >= 1 + i * 2) {
                skills[i] = new Skill(skillIds[i]);
                skills[i].loadAnimation();
            }
        }
        if (catchAnim == null) {
            catchAnim = new Animation("/catch_Enemy.ani");
        }
        // Two extra entries after the enemies hold the heal amounts for the player and the pet.
        damageDealt = new int[BattleScreen.unitCount + 2];
        damageTimers = new int[BattleScreen.unitCount + 2];
        shownHp = hp;
        shownMp = mp;
        // shownHp was copied first, so a player entering at zero hp sees the bar slide up to 1.
        if (hp <= 0) {
            hp = 1;
        }
        // updateDying adds 4 per frame and finishes once this is above zero, so dying takes 16
        // frames: after 15 frames it is -1, after 16 it is 3.
        battleAnim.clipOffset = -61;
    }

    public static void releaseBattle() {
        battleAnim = null;
        catchAnim = null;
        skills = null;
    }

    /**
     * Sets up a fresh character: base attributes and derived stats, full hp and mp, the start tile
     * (24, 9) facing right, three starting items and one bag item. walkOnMap reads playerAnim and
     * MainCanvas.tileMap, so both must exist before this runs.
     */
    public static void newGame() {
        statPoints = 0;
        exp = 0;
        pAtkBase = 2;
        speedBase = 2;
        enduranceBase = 3;
        mAtkBase = 2;
        magicBase = 3;
        level = 1;
        // Derived maxima must exist before hp and mp are filled from them.
        recalcBaseStats();
        hp = maxHp;
        mp = maxMp;
        tileX = 24;
        tileY = 9;
        pixelX = tileX * 16 + 8;
        pixelY = tileY * 16 + 8;
        actionState = 9;
        walkOnMap();  // move动画开始
        playerAnim.update();
        // Equipment is created after walkOnMap, so recalcBonuses and applyArmorToMoveAnim below
        // are what bring the bonuses and armour rows up to date.
        equipped = new Equipment[3];
        for (int i = 0; i < 3; i++) {
            equipped[i] = new Equipment();
        }
        // Each slot is initialised with first arguments 1, 4 and 6; recalcBonuses then sums their
        // stats.
        equipped[0].init((byte)1, 1, 0);
        equipped[1].init((byte)4, 1, 0);
        equipped[2].init((byte)6, 1, 0);
        recalcBonuses();
        applyArmorToMoveAnim();
        // Every slot is allocated, and only slot 0 receives an item.
        bagItems = new Equipment[32];
        for (int i = 0; i < 32; i++) {
            bagItems[i] = new Equipment();
        }
        bagItems[0].init((byte)17, 1, 0);
        MainCanvas.flagE = false;
        MainCanvas.flagF = false;
        MainCanvas.flagH = false;
    }

    /**
     * Sets the source y of regions 12 to 23 of the walking animation from the type and tier of
     * equipped[1]. Type 4 tier t gives t * 32, type 5 gives (t + 5) * 32, so type 5 tier 1 at 192
     * follows type 4 tiers 1 to 5 at 32 to 160; other types use -120.
     */
    public static void applyArmorToMoveAnim() {
        // The null check lets initMove call this before newGame has created the equipment.
        if (equipped != null) {
            switch (equipped[1].type) {
                case 4:
                    for (int i = 0; i < 12; i++) {
                        playerAnim.regions[i + 12][1] = equipped[1].tier * 32;
                    }
                    break;
                case 5:
                    for (int i = 0; i < 12; i++) {
                        playerAnim.regions[i + 12][1] = (equipped[1].tier + 5) * 32;
                    }
                    break;
                default:
                    for (int i = 0; i < 12; i++) {
                        playerAnim.regions[i + 12][1] = -120;
                    }
                    break;
            }
        }
    }

    /**
     * Same scheme for the battle animation, on regions 0 to 4 and 8 to 13 and leaving 5 to 7 to
     * the weapon. Type 4 tier 1 gives 80 and type 5 tier 1 gives 80 + 5 * 32 = 240, right after
     * type 4 tier 5 at 208.
     */
    public static void applyArmorToBattleAnim() {
        if (equipped != null) {
            switch (equipped[1].type) {
                case 4:
                    for (int i = 0; i < 5; i++) {
                        battleAnim.regions[i][1] = 80 + (equipped[1].tier - 1) * 32;
                    }
                    for (int i = 8; i < 14; i++) {
                        battleAnim.regions[i][1] = 80 + (equipped[1].tier - 1) * 32;
                    }
                    break;
                case 5:
                    for (int i = 0; i < 5; i++) {
                        battleAnim.regions[i][1] = 80 + (equipped[1].tier + 4) * 32;
                    }
                    for (int i = 8; i < 14; i++) {
                        battleAnim.regions[i][1] = 80 + (equipped[1].tier + 4) * 32;
                    }
                    break;
                default:
                    for (int i = 0; i < 5; i++) {
                        battleAnim.regions[i][1] = -120;
                    }
                    for (int i = 8; i < 14; i++) {
                        battleAnim.regions[i][1] = -120;
                    }
                    break;
            }
        }
    }

    /**
     * Sets regions 5 to 7 from equipped[0]: offset = (type - 1) * 80 + (tier - 1) * 16, written to
     * the y of regions 5 and 7 and, plus 48, to the x of region 6. Type 2 tier 3 gives 112 and an
     * x of 160; type 0 gives -120.
     */
    public static void applyWeaponToBattleAnim() {
        if (equipped != null) {
            for (int i = 5; i < 8; i++) {
                if (i == 6) {
                    if (equipped[0].type == 0) {
                        battleAnim.regions[i][0] = -120;
                    } else {
                        battleAnim.regions[i][0] = 48 + (equipped[0].type - 1) * 5 * 16 + (equipped[0].tier - 1) * 16;
                    }
                } else if (equipped[0].type == 0) {
                    battleAnim.regions[i][1] = -120;
                } else {
                    battleAnim.regions[i][1] = (equipped[0].type - 1) * 5 * 16 + (equipped[0].tier - 1) * 16;
                }
            }
        }
    }

    /**
     * Rebuilds every bonus from scratch by summing the three equipped items, so it can be called
     * again after any change without counting an item twice. Stats pair up by slot (0 and 5 to
     * attack, 1 and 6 to defense, and so on up to 13 for critical). Afterwards hp and mp are
     * clamped down to the new caps but never raised.
     */
    public static void recalcBonuses() {
        attackBonus = 0;
        defenseBonus = 0;
        magicBonus = 0;
        magicDefenseBonus = 0;
        speedBonus = 0;
        hpBonus = 0;
        mpBonus = 0;
        hitRateBonus = 0;
        criticalBonus = 0;
        for (int i = 0; i < 3; i++) {
            attackBonus += equipped[i].stats[0] + equipped[i].stats[5];
            defenseBonus += equipped[i].stats[1] + equipped[i].stats[6];
            magicBonus += equipped[i].stats[2] + equipped[i].stats[7];
            magicDefenseBonus += equipped[i].stats[3] + equipped[i].stats[8];
            speedBonus += equipped[i].stats[4] + equipped[i].stats[11];
            hpBonus += equipped[i].stats[9];
            mpBonus += equipped[i].stats[10];
            hitRateBonus += equipped[i].stats[12];
            criticalBonus += equipped[i].stats[13];
        }
        // Removing an item can lower the cap below current hp, so hp is cut to the new maximum
        // here.
        if (hp > maxHp + hpBonus) {
            hp = maxHp + hpBonus;
        }
        if (mp > maxMp + mpBonus) {
            mp = maxMp + mpBonus;
        }
    }

    /**
     * Each derived stat is base * P / D in integer arithmetic, with P and D read from textTableC
     * under the stat's key; a D of zero would throw ArithmeticException. Speed adds 20 and hit
     * rate adds 90 minus 4 per level. turnLimit is refreshed from speed without bonus, and
     * initBattle recomputes it with the bonus.
     */
    public static void recalcBaseStats() {
        maxHp = enduranceBase * MainCanvas.textTableC.getInt("life_P") / MainCanvas.textTableC.getInt("life_D");
        maxMp = magicBase * MainCanvas.textTableC.getInt("magic_P") / MainCanvas.textTableC.getInt("magic_D");
        attack = pAtkBase * MainCanvas.textTableC.getInt("pAtk_P") / MainCanvas.textTableC.getInt("pAtk_D");
        defense = enduranceBase * MainCanvas.textTableC.getInt("pDef_P") / MainCanvas.textTableC.getInt("pDef_D");
        magicAttack = mAtkBase * MainCanvas.textTableC.getInt("mAtk_P") / MainCanvas.textTableC.getInt("mAtk_D");
        magicDefense = enduranceBase * MainCanvas.textTableC.getInt("mDef_P") / MainCanvas.textTableC.getInt("mDef_D");
        // If speed_P were 5 and speed_D 2, speedBase 2 would give 2 * 5 / 2 + 20 = 25, and
        // turnLimit below would be 40 - 25 * 20 / 100 = 35.
        speed = speedBase * MainCanvas.textTableC.getInt("speed_P") / MainCanvas.textTableC.getInt("speed_D") + 20;
        critical = speedBase * MainCanvas.textTableC.getInt("critical_P") / MainCanvas.textTableC.getInt("critical_D");
        // Hit rate falls by 4 per level: a scaled speed term of 10 at level 5 gives 10 + 90 - 20 =
        // 80, an 80 percent chance in the hit rolls.
        hitRate = speedBase * MainCanvas.textTableC.getInt("hit_Rate_P") / MainCanvas.textTableC.getInt("hit_Rate_D") + 90 - level * 4;
        turnLimit = 40 - speed * 20 / 100;
    }

    // draw 策略地图上的玩家
    public static void drawStrategy(Graphics graphics) {
        // Resets the clip to the whole screen first, so a clip left by earlier drawing cannot cut
        // the sprite.
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // Reloads the image if releaseStrategy dropped it, so drawing works even without a fresh
        // init.
        if (strategyImage == null) {
            strategyImage = ImageLoader.loadImage("/player_Strategy.png");
        }
        // Draws with anchor 0, which MIDP treats as top-left, offset 7 pixels left and 20 up so
        // the foot point sits at pixelX, pixelY relative to the camera.
        graphics.drawImage(strategyImage, pixelX - 7 - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - 20 - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2, 0);
    }

    // draw 行走动画
    public static void drawMove(Graphics graphics) {
        // Position and current frame come from initMove and walkOnMap; this only renders.
        playerAnim.draw(graphics, null);
    }

    // draw 战斗动画
    public static void drawBattle(Graphics graphics) {
        // Skipped in state 7 so the player vanishes once the dying sequence has finished.
        if (battleState != 7) {
            battleAnim.draw(graphics, null);
        }
    }

    // 计算脚步块坐标
    private static void stepOnMap() {
        // Tile coordinates are taken before the move, so they describe where the player stood at
        // the start of this step.
        tileX = pixelX / 16;
        tileY = pixelY / 16;
        switch (actionState) {
            case 1:
                // Moves half a tile (8 pixels) only if the probe point ahead is walkable and no
                // scene transition is running. Vertical probes look 4 + 8 pixels ahead and
                // horizontal ones 7 + 8.
                if (MainCanvas.tileMap.isWalkable(pixelX, pixelY - 4 - 8) && SceneTransition.phase == 0) {
                    pixelY -= 8;
                }
                break;
            case 2:
                if (MainCanvas.tileMap.isWalkable(pixelX - 7 - 8, pixelY) && SceneTransition.phase == 0) {
                    pixelX -= 8;
                }
                break;
            case 3:
                if (MainCanvas.tileMap.isWalkable(pixelX, pixelY + 4 + 8) && SceneTransition.phase == 0) {
                    pixelY += 8;
                }
                break;
            case 4:
                if (MainCanvas.tileMap.isWalkable(pixelX + 7 + 8, pixelY) && SceneTransition.phase == 0) {
                    pixelX += 8;
                }
                break;
        }
    }

    // player自动行走
    private static void walkOnMap() {
        // Positions and advances the animation for the current frame, then switches the animation
        // to match actionState and, in walking states, moves 8 pixels. Animations 0 to 3 walk up,
        // down, left and right, and 4 to 7 stand facing up, down, left and right.
        playerAnim.setPosition(pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
        playerAnim.update();
        tileX = pixelX / 16;
        tileY = pixelY / 16;
        switch (actionState) {
            case 1:
                // Starts the animation only when it changes, so the walk cycle is not restarted
                // every frame.
                if (playerAnim.currentAnim != 0) {
                    playerAnim.play(0, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                // Movement is frozen while SceneTransition is in any phase other than 0; the
                // animation still plays.
                if (SceneTransition.phase == 0) {
                    if (MainCanvas.tileMap.isWalkable(pixelX, pixelY - 4 - 8)) {
                        pixelY -= 8;
                        break;
                    }
                    // When blocked, the player closes in on the edge of the blocked tile, ((pixelY
                    // - 12) / 16 + 1) * 16, less one pixel, as measured by approximateDistance; at
                    // pixelY 40 that edge is 32. The pixelY > 8 test skips this near the top edge
                    // of the map.
                    if (pixelY > 8) {
                        pixelY -= MainCanvas.approximateDistance(pixelX, pixelY - 4, pixelX, ((pixelY - 4 - 8) / 16 + 1) * 16) - 1;
                    }
                }
                break;
            case 2:
                if (playerAnim.currentAnim != 2) {
                    playerAnim.play(2, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                if (SceneTransition.phase == 0) {
                    if (MainCanvas.tileMap.isWalkable(pixelX - 8 - 8, pixelY)) {
                        pixelX -= 8;
                        // After a horizontal step, tiles 44 or 115 in layer1 under the new
                        // position shift y down 8 and tiles 118 or 127 shift it up 8. The
                        // right-walk case uses the opposite signs, so crossing these tiles moves
                        // the player diagonally.
                        switch (MainCanvas.tileMap.layer1[pixelY / 16][pixelX / 16]) {
                            case 44:
                            case 115:
                                pixelY += 8;
                                break;
                            case 118:
                            case 127:
                                pixelY -= 8;
                                break;
                        }
                        break;
                    }
                    if (pixelX > 8) {
                        // Blocked on the left: closes in on the tile edge ((pixelX - 8) / 16 + 1)
                        // * 16, less one pixel; the pixelX > 8 test skips this at the left edge of
                        // the map.
                        pixelX -= MainCanvas.approximateDistance(pixelX, pixelY, ((pixelX - 8) / 16 + 1) * 16, pixelY) - 1;
                    }
                }
                break;
            case 3:
                if (playerAnim.currentAnim != 1) {
                    playerAnim.play(1, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                if (SceneTransition.phase == 0) {
                    if (MainCanvas.tileMap.isWalkable(pixelX, pixelY + 8)) {
                        pixelY += 8;
                        break;
                    }
                    // Blocked below: closes in on (pixelY + 8) / 16 * 16, less one pixel; for
                    // pixelY 40 that edge is 48.
                    pixelY += MainCanvas.approximateDistance(pixelX, pixelY, pixelX, (pixelY + 8) / 16 * 16) - 1;
                }
                break;
            case 4:
                if (playerAnim.currentAnim != 3) {
                    playerAnim.play(3, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                if (SceneTransition.phase == 0) {
                    if (MainCanvas.tileMap.isWalkable(pixelX + 8 + 8, pixelY)) {
                        pixelX += 8;
                        switch (MainCanvas.tileMap.layer1[pixelY / 16][pixelX / 16]) {
                            case 44:
                            case 115:
                                pixelY -= 8;
                                break;
                            case 118:
                            case 127:
                                pixelY += 8;
                                break;
                        }
                        break;
                    }
                    // Blocked on the right: closes in on (pixelX + 8) / 16 * 16, less one pixel.
                    pixelX += MainCanvas.approximateDistance(pixelX, pixelY, (pixelX + 8) / 16 * 16, pixelY) - 1;
                }
                break;
            // Standing states only choose their idle animation and never move.
            case 6:
                if (playerAnim.currentAnim != 4) {
                    playerAnim.play(4, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                break;
            case 7:
                if (playerAnim.currentAnim != 6) {
                    playerAnim.play(6, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                break;
            case 8:
                if (playerAnim.currentAnim != 5) {
                    playerAnim.play(5, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                break;
            case 9:
                if (playerAnim.currentAnim != 7) {
                    playerAnim.play(7, pixelX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2, pixelY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                }
                break;
        }
    }

    // 行走状态转为站立朝向
    public static void stopMoving() {
        switch (actionState) {
            case 1:
                actionState = 6;  // 向上
                break;
            case 2:
                actionState = 7;  // 向左
                break;
            case 3:
                actionState = 8;  // 向下
                break;
            case 4:
                actionState = 9;  // 向右
                break;
        }
    }


    // update
    public static void updateStep() {
        // Moves one half-tile step without touching the animation, unlike updateWalk.
        stepOnMap();
    }

    // update
    public static void updateWalk() {
        // Per-frame walking update; playerAnim must exist, so initMove has to run first.
        walkOnMap();
    }

    // update method
    public static void updateBattle() {
        battleAnim.update();
        for (int i = 0; i < 5; i++) {
            if (skills[i] != null) {
                skills[i].updateAnimation();
            }
        }
        catchAnim.update();
        // Skipped while BattleScreen.hasPendingAction is set, and in state 7 so a finished death
        // is not restarted.
        if (battleState != 7 && !BattleScreen.hasPendingAction) {
            checkDeath();
        }
        int gaugeStep = 0;  // 当前时间增加的速度
        // Eases by a quarter of the gap, at least 1, so it cannot overshoot: from 0 toward 20 it
        // reads 5, 8, 10, 12 and so on, then steps by 1 until it lands on 20.
        if (shownTimer < turnTimer) {
            gaugeStep = (turnTimer - shownTimer) / 4;
            if (gaugeStep < 1) {
                gaugeStep = 1;
            }
            shownTimer += gaugeStep;
        }
        if (shownTimer > turnTimer) {
            gaugeStep = (shownTimer - turnTimer) / 4;
            if (gaugeStep < 1) {
                gaugeStep = 1;
            }
            shownTimer -= gaugeStep;
        }
        // With turnLimit 35, a shownTimer of 35 gives the full 112 pixels and 17 gives 54.
        gaugeWidth = 112 * shownTimer / turnLimit;
        if (shownHp < hp) {
            gaugeStep = (hp - shownHp) / 4;
            if (gaugeStep < 1) {
                gaugeStep = 1;
            }
            shownHp += gaugeStep;
        }
        // The shownHp > 0 test stops the decrease once the display reaches zero or below, even if
        // hp itself went negative.
        if (shownHp > hp && shownHp > 0) {
            gaugeStep = (shownHp - hp) / 4;
            if (gaugeStep < 1) {
                gaugeStep = 1;
            }
            shownHp -= gaugeStep;
        }
        if (shownMp < mp) {
            gaugeStep = (mp - shownMp) / 4;
            if (gaugeStep < 1) {
                gaugeStep = 1;
            }
            shownMp += gaugeStep;
        }
        if (shownMp > mp && shownMp > 0) {
            gaugeStep = (shownMp - mp) / 4;
            if (gaugeStep < 1) {
                gaugeStep = 1;
            }
            shownMp -= gaugeStep;
        }
        updateDamageTimers();
        updateComboOffset();
        // States with no case here (7, 9 to 15 and 23) wait for input handled by battleKeyPressed.
        switch (battleState) {
            case 1:
                updateGauge();
                break;
            case 2:
                updateAttack();
                break;
            case 3:
                updateCasting();
                break;
            case 4:
                updateSkillHit();
                break;
            case 5:
                updateHurt();
                break;
            case 6:
                updateDying();
                break;
            case 8:
                updateMenuCursor();
                break;
            case 16:
                updateApproach();
                break;
            case 17:
                updateReturn();
                break;
            case 18:
                updateCatch();
                break;
            case 20:
                updateDownAttack();
                break;
            case 21:
                updateUpAttack();
                break;
            case 22:
                updateComboWait();
                break;
            default:
                break;
        }
        // Any one-shot animation that ended (currentAnim -1) falls back to the idle animation 0 at
        // the current position.
        if (battleAnim.currentAnim == -1) {
            battleAnim.play(0, heroPos[0], heroPos[1]);
        }
    }

    /**
     * A combo hit sets BattleScreen.animating; for that one frame the combo display rises 2 pixels
     * and the flag is cleared, and on later frames comboOffsetY is reset to comboTimer.
     */
    private static void updateComboOffset() {
        if (BattleScreen.animating) {
            BattleScreen.comboOffsetY -= 2;
            BattleScreen.animating = false;
        } else {
            BattleScreen.comboOffsetY = BattleScreen.comboTimer;
        }
    }

    // 死亡状态 6
    private static void updateDying() {
        // Starting from -61 set in initBattle, this crosses zero after 16 frames; then the player
        // enters state 7 and BattleScreen decides whether the battle is over.
        battleAnim.clipOffset += 4;
        if (battleAnim.clipOffset > 0) {
            battleState = 7;  // 无动画
            busy = false;
            BattleScreen.checkBattleEnd();
        }
    }

    // update
    private static void checkDeath() {
        // Runs in most states each frame, so hp reaching zero at any point leads into the dying
        // state.
        if (hp <= 0) {
            battleState = 6;  // 死亡
            busy = true;
        }
    }

    // update 状态 22
    private static void updateComboWait() {
        // The combo window lasts as long as waitTimer: from 6 it reaches 0 on the sixth frame. If
        // keyCombo has not started another swing by then, the player returns home.
        if (battleAnim.currentAnim == -1) {
            battleAnim.play(0, heroPos[0], heroPos[1]);
        }
        waitTimer--;
        if (waitTimer <= 0) {
            battleState = 17;
        }
    }

    // update 状态 18 (捕捉)
    private static void updateCatch() {
        // Plays the cast animation while the catch effect runs. If the catch roll succeeded (enemy
        // state 19), the enemy rises 8 pixels per frame until within 16 pixels above the area
        // origin. When the catch effect ends, the gauge resets, and on success the enemy is
        // written into the first empty pet slot.
        if (battleAnim.currentAnim != 7) {
            battleAnim.play(7, heroPos[0], heroPos[1]);
        }
        if (BattleScreen.units[targetIndex].state == 19 && BattleScreen.units[targetIndex].position[1] > BattleScreen.areaOrigin[1] - 16) {
            BattleScreen.units[targetIndex].position[1] -= 8;
            BattleScreen.units[targetIndex].animation.setPosition(BattleScreen.units[targetIndex].position[0], BattleScreen.units[targetIndex].position[1]);
        }
        if (catchAnim.currentAnim == -1) {
            battleState = 1;
            battleAnim.play(0, heroPos[0], heroPos[1]);
            turnTimer = 0;
            shownTimer = 0;
            gaugeWidth = 0;
            if (BattleScreen.units[targetIndex].state == 19) {
                boolean placed = false;
                int[][] negatives;
                // placed makes sure only the first empty slot is filled, although the loop visits
                // every slot.
                for (int slot = 0; slot < BattleState.capturedPets.length; slot++) {
                    if (BattleState.capturedPets[slot][0] == 0 && placed == false) {
                        // Column 0 stores typeIndex + 1, so zero can mean an empty slot.
                        BattleState.capturedPets[slot][0] = (byte)(BattleScreen.units[targetIndex].typeIndex + 1);
                        int roll = MainCanvas.randomInt(0, 99);
                        int count = 0;
                        int[][] positives = new int[3][2];
                        // Collects up to three positive trait entries from all but the last entry
                        // of the row, with their column (index + 1) and their value as a weight.
                        for (int elemLevel = 0; elemLevel < BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex].length - 1; elemLevel++) {
                            if (BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex][elemLevel] > 0) {
                                positives[count][0] = elemLevel + 1;
                                positives[count][1] = BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex][elemLevel];
                                count++;
                            }
                        }
                        // Weighted pick on a roll of 0 to 99: with weights 30, 50 and 20, rolls 0
                        // to 29 boost the first column, 30 to 79 the second, and 80 and up the
                        // third. The chosen column gets randomInt(2, 3).
                        if (roll < positives[0][1]) {
                            BattleState.capturedPets[slot][positives[0][0]] = (byte)MainCanvas.randomInt(2, 3);
                        } else if (roll < positives[0][1] + positives[1][1]) {
                            BattleState.capturedPets[slot][positives[1][0]] = (byte)MainCanvas.randomInt(2, 3);
                        } else {
                            BattleState.capturedPets[slot][positives[2][0]] = (byte)MainCanvas.randomInt(2, 3);
                        }
                        // Negative entries are collected the same way with their magnitude as
                        // weight, and one of two columns receives a negative value from
                        // randomInt(1, 2).
                        roll = MainCanvas.randomInt(0, 99);
                        count = 0;
                        negatives = new int[2][2];
                        for (int elemLevel = 0; elemLevel < BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex].length - 1; elemLevel++) {
                            if (BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex][elemLevel] < 0) {
                                negatives[count][0] = elemLevel + 1;
                                negatives[count][1] = -BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex][elemLevel];
                                count++;
                            }
                        }
                        if (roll < negatives[0][1]) {
                            BattleState.capturedPets[slot][negatives[0][0]] = (byte) -MainCanvas.randomInt(1, 2);
                        } else {
                            BattleState.capturedPets[slot][negatives[1][0]] = (byte) -MainCanvas.randomInt(1, 2);
                        }
                        // Column 6 gets a random value between two-thirds and four-thirds of trait
                        // entry 5; an entry of 30 gives a range of 20 to 40.
                        BattleState.capturedPets[slot][6] = (byte)MainCanvas.randomInt(BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex][5] * 2 / 3, BattleState.captureTraits[BattleScreen.units[targetIndex].typeIndex][5] * 4 / 3);
                        placed = true;
                    }
                }
                // The captured enemy's hp is set to zero, so the hp > 0 tests in targeting treat
                // it as gone.
                BattleScreen.units[targetIndex].hp = 0;
            }
            busy = false;
        }
    }

    // update 菜单
    private static void updateMenuCursor() {
        // Cycles cursorWidth 5, 4, 3, 2, 1, 0, 5, a six-frame loop for the menu cursor.
        BattleScreen.cursorWidth--;  // 焦点动画
        if (BattleScreen.cursorWidth < 0) {
            BattleScreen.cursorWidth = 5;
        }
    }

    // update 状态 4 (技能命中)
    private static void updateSkillHit() {
        // Holds the cast pose until the skill's effect animation ends (currentAnim -1). The effect
        // is then applied according to targetIndex, and the turn resets to the gauge state.
        if (battleAnim.currentAnim != 7) {
            battleAnim.play(7, heroPos[0], heroPos[1]);
        }
        if (skills[skillIndex].animation.currentAnim == -1) {
            switch (targetIndex) {
                // All living enemies are hit: their gauge is pushed back by the skill's delay (not
                // below 0), they pause for 4 frames, and damage = (magic attack * power - enemy
                // magic defense) / 10, at least 1. Magic 12, power 5 and defense 20 give (60 - 20)
                // / 10 = 4.
                case -3:
                    for (int i = 0; i < BattleScreen.unitCount; i++) {
                        if (BattleScreen.units[i].hp > 0) {
                            BattleScreen.units[i].gaugeTarget -= skills[skillIndex].delay;
                            if (BattleScreen.units[i].gaugeTarget < 0) {
                                BattleScreen.units[i].gaugeTarget = 0;
                            }
                            BattleScreen.units[i].resumeState = BattleScreen.units[i].state;
                            BattleScreen.units[i].state = 5;
                            BattleScreen.units[i].pauseTimer = 4;
                            BattleScreen.units[i].startHurt();
                            damageDealt[i] = ((magicAttack + magicBonus) * skills[skillIndex].power - BattleScreen.units[i].magicDefense) / 10;
                            if (damageDealt[i] < 1) {
                                damageDealt[i] = 1;
                            }
                            BattleScreen.units[i].hp -= damageDealt[i];
                            if (BattleScreen.units[i].hp < 0) {
                                BattleScreen.units[i].hp = 0;
                            }
                        }
                    }
                    break;
                case -2:
                    // Healing ignores defense: magic 12 and power 5 heal 12 * 5 / 10 = 6, at least
                    // 1, capped at maxHp + hpBonus. The amount goes in the player's popup slot.
                    damageDealt[damageDealt.length - 2] = (magicAttack + magicBonus) * skills[skillIndex].power / 10;
                    if (damageDealt[damageDealt.length - 2] < 1) {
                        damageDealt[damageDealt.length - 2] = 1;
                    }
                    hp += damageDealt[damageDealt.length - 2];
                    if (hp > maxHp + hpBonus) {
                        hp = maxHp + hpBonus;
                    }
                    break;
                case -1:
                    // Heals the pet by the same formula, capped at BattleState.maxHp, with the
                    // amount in the last popup slot.
                    damageDealt[damageDealt.length - 1] = (magicAttack + magicBonus) * skills[skillIndex].power / 10;
                    if (damageDealt[damageDealt.length - 1] < 1) {
                        damageDealt[damageDealt.length - 1] = 1;
                    }
                    BattleState.hp += damageDealt[damageDealt.length - 1];
                    if (BattleState.hp > BattleState.maxHp) {
                        BattleState.hp = BattleState.maxHp;
                    }
                    break;
                default:
                    // A single enemy takes the same damage formula as the all-enemies case,
                    // without the gauge push-back.
                    BattleScreen.units[targetIndex].resumeState = BattleScreen.units[targetIndex].state;
                    BattleScreen.units[targetIndex].state = 5;
                    BattleScreen.units[targetIndex].pauseTimer = 4;
                    BattleScreen.units[targetIndex].startHurt();
                    damageDealt[targetIndex] = ((magicAttack + magicBonus) * skills[skillIndex].power - BattleScreen.units[targetIndex].magicDefense) / 10;
                    if (damageDealt[targetIndex] < 1) {
                        damageDealt[targetIndex] = 1;
                    }
                    BattleScreen.units[targetIndex].hp -= damageDealt[targetIndex];
                    if (BattleScreen.units[targetIndex].hp < 0) {
                        BattleScreen.units[targetIndex].hp = 0;
                    }
                    break;
            }
            // Ending the action empties the turn gauge, so the next turn starts from zero.
            battleState = 1;
            battleAnim.play(0, heroPos[0], heroPos[1]);
            turnTimer = 0;
            shownTimer = 0;
            gaugeWidth = 0;
            busy = false;
        }
    }

    // update
    private static void updateDamageTimers() {
        // A shown result (damage or -2) lasts 7 frames and is then cleared; -1 is not timed, since
        // it waits for the swing to reach its hit frame.
        if (hitResult > 0 || hitResult == -2) {
            resultTimer++;
            if (resultTimer >= 7) {
                resultTimer = 0;
                hitResult = 0;
            }
        }
        // Each nonzero popup is shown for 7 frames and then zeroed, which also ends its timer.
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

    // state 1 状态 (行动条计时)
    private static void updateGauge() {
        // The gauge pauses while BattleScreen.hasPendingAction is set. With turnLimit 35, the menu
        // opens on the tick that makes turnTimer 36, provided the player is alive; skillIndex -1
        // marks that no skill is chosen yet.
        if (!BattleScreen.hasPendingAction) {
            turnTimer++;
            if (turnTimer > turnLimit && hp > 0) {
                busy = true;
                battleState = 8;  // 菜单状态
                skillIndex = -1;
            }
        }
    }

    // state 3
    private static void updateCasting() {
        // Casting reuses the turn gauge as cast time: choosing a skill cut turnTimer by its
        // tpCost, so the gauge must refill to the limit. At that point a dead target is replaced,
        // the effect plays at the right spot, and mp is charged.
        if (battleAnim.currentAnim != 7) {
            battleAnim.play(7, heroPos[0], heroPos[1]);
        }
        if (!BattleScreen.hasPendingAction) {
            turnTimer++;
            if (turnTimer > turnLimit) {
                busy = true;
                battleState = 4;
                boolean found;
                switch (targetIndex) {
                    // A heal aimed at a dead player goes to the pet instead, and a heal aimed at a
                    // dead pet goes to the player.
                    case -2:
                        if (hp <= 0) {
                            targetIndex = -1;
                        }
                        break;
                    case -1:
                        if (BattleState.hp <= 0) {
                            targetIndex = -2;
                        }
                        break;
                    // A dead single-enemy target among indices 0 to 2 is replaced by the first
                    // living enemy; targetIndex -3 is left as it is.
                    case 0:
                    case 1:
                    case 2:
                        if (BattleScreen.units[targetIndex].hp <= 0) {
                            found = false;
                            for (int i = 0; i < BattleScreen.unitCount; i++) {
                                if (BattleScreen.units[i].hp > 0 && !found) {
                                    targetIndex = i;
                                    found = true;
                                }
                            }
                        }
                        break;
                }
                int effectX;
                int effectY;
                effectX = 0;
                effectY = 0;
                // Skill 0 plays on the chosen ally, skills 1 and 3 on the target enemy, and skills
                // 2 and 4 at the centre of the battle area.
                switch (skills[skillIndex].skillId) {
                    case 0:
                        switch (targetIndex) {
                            case -2:
                                effectX = heroPos[0];
                                effectY = heroPos[1];
                                break;
                            case -1:
                                effectX = BattleState.petPos[0];
                                effectY = BattleState.petPos[1];
                                break;
                        }
                        break;
                    case 1:
                    case 3:
                        effectX = BattleScreen.units[targetIndex].position[0];
                        effectY = BattleScreen.units[targetIndex].position[1];
                        break;
                    case 2:
                    case 4:
                        effectX = BattleScreen.areaOrigin[0] + BattleScreen.battleAreaSize[0] / 2;
                        effectY = BattleScreen.areaOrigin[1] + BattleScreen.battleAreaSize[1] / 2;
                        break;
                }
                skills[skillIndex].playAt(effectX, effectY);
                // mp is charged when the skill fires, not when it is chosen; keySkillMenu only
                // checked that mp covered the cost at selection.
                mp -= skills[skillIndex].mpCost;
            }
        }
    }

    /**
     * Called when the player is hit: sets busy and plays hurt animation 8 without changing
     * battleState.
     */
    public static void startHurt() {
        busy = true;
        battleAnim.play(8, heroPos[0], heroPos[1]);
    }

    // update state 5
    private static void updateHurt() {
        // Keeps the hurt animation playing until hurtTimer runs out, then moves to nextState and
        // clears busy.
        busy = true;
        if (battleAnim.currentAnim != 8) {
            battleAnim.play(8, heroPos[0], heroPos[1]);
        }
        hurtTimer--;
        if (hurtTimer <= 0) {
            battleState = nextState;
            busy = false;
        }
    }

    // update state 16 接近敌人
    private static void updateApproach() {
        // Each frame moves by a quarter of the horizontal distance between the hero's and the
        // enemy's home offsets, less 32. For offsets 200 and 40 that is (200 - 40 - 32) / 4 = 32
        // pixels, about four frames.
        if (heroPos[0] > BattleScreen.units[targetIndex].position[0] + 32) {
            heroPos[0] -= (BattleScreen.heroOffset[0] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][0] - 32) / 4;
        }
        if (heroPos[1] < BattleScreen.units[targetIndex].position[1]) {
            heroPos[1] += (BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1] - BattleScreen.heroOffset[1]) / 4;
        }
        if (heroPos[1] > BattleScreen.units[targetIndex].position[1]) {
            heroPos[1] -= (BattleScreen.heroOffset[1] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1]) / 4;
        }
        battleAnim.setPosition(heroPos[0], heroPos[1]);
        // On arrival the hero snaps to 32 pixels right of the target at its height and rolls to
        // hit. With hitRate 80 and no bonus, rolls 0 to 79 hit (animation 1) and 80 to 99 miss
        // (animation 2, hitResult -1).
        if (heroPos[0] <= BattleScreen.units[targetIndex].position[0] + 32) {
            heroPos[0] = BattleScreen.units[targetIndex].position[0] + 32;  // 近身攻击
            heroPos[1] = BattleScreen.units[targetIndex].position[1];
            battleState = 2;
            if (MainCanvas.randomInt(0, 99) < hitRate + hitRateBonus) {
                battleAnim.play(1, heroPos[0], heroPos[1]);
            } else {
                hitResult = -1;
                battleAnim.play(2, heroPos[0], heroPos[1]);  // 攻击未中
            }
        }
    }


    // update state 2 (攻击)
    private static void updateAttack() {
        // Three branches. A landed swing whose animation 1 has ended opens the combo window with a
        // random next input. A swing still playing (or a miss animation) applies its effect at the
        // hit frame. A miss whose animation has ended returns home.
        if (hitResult != -1 && hitResult != -2 && battleAnim.currentAnim != 1) {  // 上一动画结束后,下一动画自动执行
            battleState = 22;
            int roll = MainCanvas.randomInt(0, 99);
            // Rolls 67 to 99 ask for LEFT (state 2), 34 to 66 for DOWN (20) and 0 to 33 for UP
            // (21).
            if (roll > 66) {
                attackType = 2;
            } else if (roll > 33) {
                attackType = 20;
            } else {
                attackType = 21;
            }
            waitTimer = 6;
        } else if ((hitResult != -1 && hitResult != -2) || battleAnim.currentAnim == 2) {
            // The row comes from the running animation: 1 or 2 gives row 0, so the hit lands at
            // elapsed frame 5 and the enemy pauses 5 frames.
            int hitFrame = hitTimings[(battleAnim.currentAnim - 1) / 2][0];
            int hurtTime = hitTimings[(battleAnim.currentAnim - 1) / 2][1];
            if (battleAnim.elapsed == hitFrame) {
                if (hitResult != -1) {
                    if (MainCanvas.soundEnabled) {
                        BattleScreen.hitMusic.play();
                    }
                    BattleScreen.units[targetIndex].resumeState = BattleScreen.units[targetIndex].state;
                    BattleScreen.units[targetIndex].state = 5;
                    BattleScreen.units[targetIndex].startHurt();
                    BattleScreen.units[targetIndex].pauseTimer = hurtTime;
                    criticalHit = false;
                    // Damage = attack + bonus - enemy physical defense, doubled on a critical, at
                    // least 1: 10 + 4 against defense 6 deals 8, or 16 on a critical; against
                    // defense 20 it deals 1.
                    if (MainCanvas.randomInt(0, 99) < critical + criticalBonus) {
                        criticalHit = true;
                        hitResult = (attack + attackBonus - BattleScreen.units[targetIndex].physDefense) * 2;
                    } else {
                        hitResult = attack + attackBonus - BattleScreen.units[targetIndex].physDefense;
                    }
                    if (hitResult < 1) {
                        hitResult = 1;
                    }
                    BattleScreen.units[targetIndex].hp -= hitResult;
                    if (BattleScreen.units[targetIndex].hp < 0) {
                        BattleScreen.units[targetIndex].hp = 0;
                    }
                } else {
                    // At the miss animation's hit frame the result becomes -2, which starts the
                    // 7-frame miss display in updateDamageTimers.
                    hitResult = -2;  // 攻击失败
                }
            }
        } else {
            // A miss whose animation has finished hands over to the return walk.
            battleState = 17;  // 回到自己坐标
        }
    }

    // update  状态 20
    private static void updateDownAttack() {
        // Same flow as updateAttack for the downward swing: animation 3 hits and 4 misses, both
        // using hitTimings row 1 (hit at frame 2, enemy pause 4).
        if (hitResult != -1 && hitResult != -2 && battleAnim.currentAnim != 3) {
            battleState = 22;
            int roll = MainCanvas.randomInt(0, 99);
            if (roll > 66) {
                attackType = 2;
            } else if (roll > 33) {
                attackType = 20;
            } else {
                attackType = 21;
            }
            waitTimer = 6;
        } else if ((hitResult != -1 && hitResult != -2) || battleAnim.currentAnim == 4) {
            int hitFrame = hitTimings[(battleAnim.currentAnim - 1) / 2][0];
            int hurtTime = hitTimings[(battleAnim.currentAnim - 1) / 2][1];
            if (battleAnim.elapsed == hitFrame) {
                if (hitResult != -1) {
                    if (MainCanvas.soundEnabled) {
                        BattleScreen.hitMusic.play();
                    }
                    BattleScreen.units[targetIndex].resumeState = BattleScreen.units[targetIndex].state;
                    BattleScreen.units[targetIndex].state = 5;
                    BattleScreen.units[targetIndex].startHurt();
                    BattleScreen.units[targetIndex].pauseTimer = hurtTime;
                    criticalHit = false;
                    if (MainCanvas.randomInt(0, 99) < critical + criticalBonus) {
                        criticalHit = true;
                        hitResult = (attack + attackBonus - BattleScreen.units[targetIndex].physDefense) * 2;
                    } else {
                        hitResult = attack + attackBonus - BattleScreen.units[targetIndex].physDefense;
                    }
                    if (hitResult < 1) {
                        hitResult = 1;
                    }
                    BattleScreen.units[targetIndex].hp -= hitResult;
                    if (BattleScreen.units[targetIndex].hp < 0) {
                        BattleScreen.units[targetIndex].hp = 0;
                    }
                } else {
                    hitResult = -2;
                }
            }
        } else {
            battleState = 17;
        }
    }

    // update  状态 21
    private static void updateUpAttack() {
        // Same flow for the upward swing: animation 5 hits and 6 misses, both using hitTimings row
        // 2 (hit at frame 5, enemy pause 8).
        if (hitResult != -1 && hitResult != -2 && battleAnim.currentAnim != 5) {
            battleState = 22;
            int roll = MainCanvas.randomInt(0, 99);
            if (roll > 66) {
                attackType = 2;
            } else if (roll > 33) {
                attackType = 20;
            } else {
                attackType = 21;
            }
            waitTimer = 6;
        } else if ((hitResult != -1 && hitResult != -2) || battleAnim.currentAnim == 6) {
            int hitFrame = hitTimings[(battleAnim.currentAnim - 1) / 2][0];
            int hurtTime = hitTimings[(battleAnim.currentAnim - 1) / 2][1];
            if (battleAnim.elapsed == hitFrame) {
                if (hitResult != -1) {
                    if (MainCanvas.soundEnabled) {
                        BattleScreen.hitMusic.play();
                    }
                    BattleScreen.units[targetIndex].resumeState = BattleScreen.units[targetIndex].state;
                    BattleScreen.units[targetIndex].state = 5;
                    BattleScreen.units[targetIndex].startHurt();
                    BattleScreen.units[targetIndex].pauseTimer = hurtTime;
                    criticalHit = false;
                    if (MainCanvas.randomInt(0, 99) < critical + criticalBonus) {
                        criticalHit = true;
                        hitResult = (attack + attackBonus - BattleScreen.units[targetIndex].physDefense) * 2;
                    } else {
                        hitResult = attack + attackBonus - BattleScreen.units[targetIndex].physDefense;
                    }
                    if (hitResult < 1) {
                        hitResult = 1;
                    }
                    BattleScreen.units[targetIndex].hp -= hitResult;
                    if (BattleScreen.units[targetIndex].hp < 0) {
                        BattleScreen.units[targetIndex].hp = 0;
                    }
                } else {
                    hitResult = -2;
                }
            }
        } else {
            battleState = 17;
        }
    }

    // update  状态 17
    private static void updateReturn() {
        // Reverses the approach with the same per-frame step sizes, using the target's slot
        // offsets.
        if (heroPos[0] < BattleScreen.areaOrigin[0] + BattleScreen.heroOffset[0]) {
            heroPos[0] += (BattleScreen.heroOffset[0] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][0] - 32) / 4;
        }
        if (heroPos[1] > BattleScreen.areaOrigin[1] + BattleScreen.heroOffset[1]) {
            heroPos[1] -= (BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1] - BattleScreen.heroOffset[1]) / 4;
        }
        if (heroPos[1] < BattleScreen.areaOrigin[1] + BattleScreen.heroOffset[1]) {
            heroPos[1] += (BattleScreen.heroOffset[1] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1]) / 4;
        }
        battleAnim.setPosition(heroPos[0], heroPos[1]);
        // On reaching home it snaps exactly to the home point, clears the combo count, empties the
        // gauge and returns to gauge filling.
        if (heroPos[0] >= BattleScreen.areaOrigin[0] + BattleScreen.heroOffset[0]) {
            heroPos[0] = BattleScreen.areaOrigin[0] + BattleScreen.heroOffset[0];
            heroPos[1] = BattleScreen.areaOrigin[1] + BattleScreen.heroOffset[1];
            battleState = 1;
            BattleScreen.comboCount = 0;
            turnTimer = 0;
            shownTimer = 0;
            gaugeWidth = 0;
            busy = false;
            battleAnim.play(0, heroPos[0], heroPos[1]);
        }
    }

    public static void startWalking() {
        // Turns the last direction key into a walking code; other keys leave actionState
        // unchanged.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                actionState = 1;
                break;
            case Canvas.LEFT:
                actionState = 2;
                break;
            case Canvas.RIGHT:
                actionState = 4;
                break;
            case Canvas.DOWN:
                actionState = 3;
                break;
        }
    }

    public static void stopWalking() {
        // Turns the last direction key into the matching standing code; other keys leave
        // actionState unchanged.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                actionState = 6;
                break;
            case Canvas.LEFT:
                actionState = 7;
                break;
            case Canvas.RIGHT:
                actionState = 9;
                break;
            case Canvas.DOWN:
                actionState = 8;
                break;
        }
    }

    // update
    public static void resumeWalking() {
        // Same key-to-walking mapping as startWalking.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                actionState = 1;
                break;
            case Canvas.LEFT:
                actionState = 2;
                break;
            case Canvas.RIGHT:
                actionState = 4;
                break;
            case Canvas.DOWN:
                actionState = 3;
                break;
        }
    }

    // update
    public static void haltWalking() {
        // Same key-to-standing mapping as stopWalking.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                actionState = 6;
                break;
            case Canvas.LEFT:
                actionState = 7;
                break;
            case Canvas.RIGHT:
                actionState = 9;
                break;
            case Canvas.DOWN:
                actionState = 8;
                break;
        }
    }

    // key pressed
    public static void battleKeyPressed() {
        // Routes a key press by battleState. States 10, 12 and 13 share keyTarget, which decides
        // on FIRE by reading battleState; states with no case ignore keys.
        switch (battleState) {
            case 8:
                keyMainMenu();
                break;
            case 9:
                keySkillMenu();
                break;
            case 10:
                keyTarget();
                break;
            case 11:
                keyAllyTarget();
                break;
            case 12:
                keyTarget();
                break;
            case 13:
                keyTarget();
                break;
            case 14:
                keyPetOrder();
                break;
            case 22:
                keyCombo();
                break;
            case 23:
                keyBagFull();
                break;
        }
    }

    private static void keyBagFull() {
        switch (MainCanvas.lastGameAction) {
            // FIRE closes the full-slots notice of state 23 and returns to the main menu.
            case Canvas.FIRE:
                battleState = 8;
                break;
        }
    }

    private static void keyCombo() {
        // Only the key matching attackType continues the combo: UP for 21, LEFT for 2 and DOWN for
        // 20. Other keys are ignored, so waitTimer runs out and the player returns home. The up
        // and down swings roll against hitRate alone, while LEFT adds hitRateBonus. A hit raises
        // comboCount and keeps dropRateBonus at the highest count reached; a miss sets hitResult
        // -1.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                if (attackType == 21) {
                    battleState = 21;
                    if (MainCanvas.randomInt(0, 99) < hitRate) {
                        battleAnim.play(5, heroPos[0], heroPos[1]);
                        BattleScreen.comboCount++;
                        if (BattleScreen.comboCount > BattleScreen.dropRateBonus) {
                            BattleScreen.dropRateBonus = BattleScreen.comboCount;
                        }
                        BattleScreen.animating = true;
                    } else {
                        hitResult = -1;
                        battleAnim.play(6, heroPos[0], heroPos[1]);
                    }
                }
                break;
            case Canvas.LEFT:
                if (attackType == 2) {
                    battleState = 2;
                    if (MainCanvas.randomInt(0, 99) < hitRate + hitRateBonus) {
                        battleAnim.play(1, heroPos[0], heroPos[1]);
                        BattleScreen.comboCount++;
                        if (BattleScreen.comboCount > BattleScreen.dropRateBonus) {
                            BattleScreen.dropRateBonus = BattleScreen.comboCount;
                        }
                        BattleScreen.animating = true;
                    } else {
                        hitResult = -1;
                        battleAnim.play(2, heroPos[0], heroPos[1]);
                    }
                }
                break;
            case Canvas.DOWN:
                if (attackType == 20) {
                    battleState = 20;
                    if (MainCanvas.randomInt(0, 99) < hitRate) {
                        battleAnim.play(3, heroPos[0], heroPos[1]);
                        BattleScreen.comboCount++;
                        if (BattleScreen.comboCount > BattleScreen.dropRateBonus) {
                            BattleScreen.dropRateBonus = BattleScreen.comboCount;
                        }
                        BattleScreen.animating = true;
                    } else {
                        hitResult = -1;
                        battleAnim.play(4, heroPos[0], heroPos[1]);
                    }
                }
                break;
        }
    }

    // 状态 14
    private static void keyPetOrder() {
        // UP and DOWN cycle BattleState.petOrder through 0 to 3 with wraparound; FIRE or key code
        // -7 returns to the main menu.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                BattleState.petOrder -= 1;
                if (BattleState.petOrder < 0) {
                    BattleState.petOrder = 3;
                }
                break;
            case Canvas.DOWN:
                BattleState.petOrder += 1;
                if (BattleState.petOrder > 3) {
                    BattleState.petOrder = 0;
                }
                break;
            case Canvas.FIRE:
                battleState = 8;
                break;
        }
        switch (MainCanvas.lastKeyCode) {
            case -7:
                battleState = 8;
                break;
        }
    }

    // 状态 9
    private static void keySkillMenu() {
        // UP and DOWN cycle skillIndex through 0 to 4. FIRE needs level >= 3 + 2 * index (index 2
        // needs level 7) and enough mp; the level test runs first by short-circuit. Skills 1 and 3
        // pick one enemy, 2 and 4 all enemies (-3), and 0 picks an ally, starting on the player.
        // Key code -7 goes back to the main menu and clears skillIndex to -1.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                skillIndex--;
                if (skillIndex < 0) {
                    skillIndex = 4;
                }
                break;
            case Canvas.DOWN:
                skillIndex++;
                if (skillIndex > 4) {
                    skillIndex = 0;
                }
                break;
            case Canvas.FIRE:
                if (level >= 3 + skillIndex * 2 && mp >= skills[skillIndex].mpCost) {
                    switch (skills[skillIndex].skillId) {
                        case 1:
                        case 3:
                            battleState = 12;
                            selectFirstEnemy();
                            break;
                        case 2:
                        case 4:
                            targetIndex = -3;
                            battleState = 12;
                            break;
                        case 0:
                            battleState = 11;
                            selectSelf();
                            break;
                    }
                }
                break;
        }
        switch (MainCanvas.lastKeyCode) {
            case -7:
                battleState = 8;
                skillIndex = -1;
                break;
        }
    }

    // 状态 8 (主菜单)
    private static void keyMainMenu() {
        // UP and DOWN cycle menuIndex through 0 to 4. FIRE on entry 0 attacks, 1 opens skills when
        // saveFlag is at least 10, 2 catches, 3 orders the pet when saveFlag is at least 6, and 4
        // sets state 15 and BattleScreen state 7. Entries 2 and 4 do nothing on maps 15 and 20.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
                break;
            case Canvas.DOWN:
                menuIndex++;
                if (menuIndex > 4) {
                    menuIndex = 0;
                }
                break;
            case Canvas.FIRE:
                switch (menuIndex) {
                    case 0:
                        // Clears any leftover result so the swing handlers do not read an old
                        // value as a miss or a hit.
                        hitResult = 0;
                        battleState = 10;
                        selectFirstEnemy();
                        break;
                    case 1:
                        if (MainCanvas.saveFlag >= 10) {
                            battleState = 9;
                            skillIndex = 0;
                        }
                        break;
                    case 2:
                        switch (MainCanvas.tileMap.mapId) {
                            case 15:
                            case 20:
                                break;
                            default:
                                if (MainCanvas.saveFlag >= 6) {
                                    // Counts as full only if every slot's column 0 is nonzero;
                                    // otherwise enemy selection for catching starts.
                                    boolean full = true;
                                    for (int i = 0; i < BattleState.capturedPets.length; i++) {
                                        if (BattleState.capturedPets[i][0] == 0) {
                                            full = false;
                                        }
                                    }
                                    if (full) {
                                        battleState = 23;
                                    } else {
                                        battleState = 13;
                                        selectFirstEnemy();
                                    }
                                }
                                break;
                        }
                        break;
                    case 3:
                        if (MainCanvas.saveFlag >= 6) {
                            battleState = 14;
                        }
                        break;
                    case 4:
                        switch (MainCanvas.tileMap.mapId) {
                            case 15:
                            case 20:
                                break;
                            default:
                                battleState = 15;
                                BattleScreen.battleState = 7;
                                break;
                        }
                        break;
                }
                break;
        }
    }

    // 选择目标
    public static void selectFirstEnemy() {
        // Keeps the current target if it is 0, 1 or 2, otherwise starts at 0, then steps forward
        // with wraparound to a living enemy. The loop ends only on an enemy with hp above zero, so
        // it relies on at least one being alive.
        if (targetIndex != 0 && targetIndex != 1 && targetIndex != 2) {
            targetIndex = 0;
        }
        while (BattleScreen.units[targetIndex].hp <= 0) {
            targetIndex++;
            if (targetIndex > BattleScreen.unitCount - 1) {
                targetIndex = 0;
            }
        }
    }

    public static void selectSelf() {
        // The ally list starts on the player; keyAllyTarget can move it to the pet.
        targetIndex = -2;
    }

    // 状态 10 ,11,12 选择敌人进行攻击
    private static void keyTarget() {
        // UP and DOWN step through living enemies with wraparound. FIRE in state 10 starts the
        // approach, in 12 starts casting, and in 13 starts a catch. With targetIndex -3 there is
        // nothing to cycle, so only FIRE applies.
        if (targetIndex != -3) {
            switch (MainCanvas.lastGameAction) {
                case Canvas.UP:
                    do {
                        targetIndex--;
                        if (targetIndex < 0) {
                            targetIndex = BattleScreen.unitCount - 1;
                        }
                    } while (BattleScreen.units[targetIndex].hp <= 0);
                    break;
                case Canvas.DOWN:
                    do {
                        targetIndex++;
                        if (targetIndex > BattleScreen.unitCount - 1) {
                            targetIndex = 0;
                        }
                    } while (BattleScreen.units[targetIndex].hp <= 0);
                    break;
                case Canvas.FIRE:
                    switch (battleState) {
                        case 10:
                            battleState = 16;  // 近身攻击
                            break;
                        case 12:
                            busy = false;
                            battleState = 3;
                            // Charging tpCost lowers turnTimer so the gauge has to refill before
                            // the skill fires: 36 minus a tpCost of 20 leaves 16 to climb back
                            // past turnLimit in updateCasting.
                            turnTimer -= skills[skillIndex].tpCost;
                            battleAnim.play(7, heroPos[0], heroPos[1]);
                            break;
                        case 13:
                            battleState = 18;
                            battleAnim.play(7, heroPos[0], heroPos[1]);
                            catchAnim.play(0, BattleScreen.units[targetIndex].position[0], BattleScreen.units[targetIndex].position[1]);
                            // Chance = percent of hp lost plus 20 per level of advantage: an enemy
                            // at 30 of 100 hp, one level above a level-4 player, gives 70 - 20 =
                            // 50.
                            int catchChance = 100 - BattleScreen.units[targetIndex].hp * 100 / BattleScreen.units[targetIndex].maxHp + (level - BattleScreen.units[targetIndex].level) * 20;
                            if (MainCanvas.randomInt(0, 99) < catchChance) {
                                BattleScreen.units[targetIndex].state = 19;
                            }
                            break;
                    }
                    break;
            }
        } else {
            switch (MainCanvas.lastGameAction) {
                case Canvas.FIRE:
                    // With no skill chosen, the FIRE key starts a melee approach; otherwise the
                    // all-enemies skill starts casting.
                    if (skillIndex == -1) {  // -1 未选技能
                        battleState = 16;
                    } else {
                        busy = false;
                        battleState = 3;
                        turnTimer -= skills[skillIndex].tpCost;
                        battleAnim.play(7, heroPos[0], heroPos[1]);
                    }
                    break;
            }
        }
        // Cancel with key code -7 returns to whichever menu led here: the main menu when no skill
        // is chosen, the skill menu otherwise.
        switch (MainCanvas.lastKeyCode) {
            case -7:
                if (skillIndex == -1) {
                    battleState = 8;
                } else {
                    battleState = 9;
                }
                break;
        }
    }

    // 状态 11 选择宠物或角色
    private static void keyAllyTarget() {
        // targetIndex moves between -2 (player) and -1 (pet); DOWN reaches the pet only while it
        // is alive. FIRE starts casting and charges tpCost, and key code -7 returns to the skill
        // menu.
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP:
                if (targetIndex > -2) {
                    targetIndex--;
                }
                break;
            case Canvas.DOWN:
                if (targetIndex < -1 && BattleState.hp > 0) {
                    targetIndex++;
                }
                break;
            case Canvas.FIRE:
                busy = false;
                battleState = 3;
                turnTimer -= skills[skillIndex].tpCost;
                battleAnim.play(7, heroPos[0], heroPos[1]);
                break;
        }
        switch (MainCanvas.lastKeyCode) {
            case -7:
                battleState = 9;
                break;
        }
    }
}
