/*
 * Holds the battle state of the pet in static fields and advances it one tick at a time. reset and
 * recalcStats derive combat stats from five base stats. startBattle places the pet at its home
 * slot and arms its action gauge. update eases the shown gauge, HP and MP toward their real
 * values, then dispatches on phase. The gauge fills in phase 1; an attack runs approach (16),
 * strike (2) and return (17); a heal runs casting (3) and landing (4); phases 5 and 6 are the hurt
 * pause and the dying fade before down (7). startBattle must run before update or render, since it
 * sets up petAnim and skill.
 */
import javax.microedition.lcdui.Graphics;

public class BattleState {
   public static int maxHp;
   public static int maxMp;
   public static int hp;
   public static int mp;
   public static int baseAttack;
   public static int baseSpeed;
   public static int baseEndurance;
   public static int baseIntellect;
   public static int baseWisdom;
   public static int physAttack;
   public static int magicAttack;
   public static int physDefense;
   public static int magicDefense;
   public static int speed;
   public static int critChance;
   public static int hitRate;
   /**
    * Current step: 1 gauge, 16 approach, 2 strike, 17 return, 3 casting, 4 skill landing, 5 hurt,
    * 6 dying, 7 down; update runs no handler for any other value.
    */
   public static int phase;
   /**
    * Phase that updateHurt restores once pauseTimer runs out.
    */
   public static int resumePhase;
   /**
    * -2 targets the hero in BattleScene, -1 the pet itself, and 0 to 2 an index into
    * BattleScreen.units.
    */
   public static int targetIndex;
   /**
    * Shown HP and MP, which update moves toward hp and mp a step per tick.
    */
   public static int displayHp;
   public static int displayMp;
   public static int[] petPos;
   public static Animation petAnim;
   /**
    * Order 3 raises the hero-heal threshold from 40 to 75 percent; in chooseTarget, 0 follows the
    * hero's target, 1 and 3 pick the weakest living unit and 2 the strongest.
    */
   public static int petOrder;
   public static int maxSatiety = 100;
   /**
    * Bar width in pixels, 112 * gaugeValue / gaugeMax; gaugeTicks is the real count and gaugeValue
    * trails it for display.
    */
   public static int gaugeWidth;
   public static int gaugeMax;
   public static int gaugeTicks;
   public static int gaugeValue;
   public static Skill skill;
   public static int pauseTimer;
   /**
    * Damage from the last strike, shown for 7 ticks through tickTimers; -1 and -2 mark misses.
    */
   public static int pendingDamage;
   public static int hitFrame;
   public static boolean critical;
   public static int pendingHeal;
   public static int healFrame;
   /**
    * Set while the pet is acting, hurt or dying; cleared when it is back to filling the gauge or
    * down.
    */
   public static boolean busy;
   public static int satiety;
   public static byte[][] capturedPets;
   public static final int[][] captureTraits;

   /**
    * Sets the starting base stats and empties capturedPets, then derives stats and refills hp and
    * mp to the new maxima.
    */
   public static void reset() {
      baseAttack = 4;
      baseSpeed = 4;
      baseEndurance = 6;
      baseIntellect = 4;
      baseWisdom = 6;
      capturedPets = new byte[5][7];
      recalcStats();
      hp = maxHp;
      mp = maxMp;
   }

   /**
    * Each derived stat is one base stat times a numerator over a denominator read from the text
    * table. Endurance feeds max HP and both defences; speed feeds speed, critical chance and hit
    * rate. Ends by clipping hp and mp to the new maxima.
    */
   public static void recalcStats() {
      maxHp = baseEndurance * MainCanvas.textTableC.getInt("life_P") / MainCanvas.textTableC.getInt("life_D");
      maxMp = baseWisdom * MainCanvas.textTableC.getInt("magic_P") / MainCanvas.textTableC.getInt("magic_D");
      physAttack = baseAttack * MainCanvas.textTableC.getInt("pAtk_P") / MainCanvas.textTableC.getInt("pAtk_D");
      physDefense = baseEndurance * MainCanvas.textTableC.getInt("pDef_P") / MainCanvas.textTableC.getInt("pDef_D");
      magicAttack = baseIntellect * MainCanvas.textTableC.getInt("mAtk_P") / MainCanvas.textTableC.getInt("mAtk_D");
      magicDefense = baseEndurance * MainCanvas.textTableC.getInt("mDef_P") / MainCanvas.textTableC.getInt("mDef_D");
      speed = baseSpeed * MainCanvas.textTableC.getInt("speed_P") / MainCanvas.textTableC.getInt("speed_D") + 20;
      critChance = baseSpeed * MainCanvas.textTableC.getInt("critical_P") / MainCanvas.textTableC.getInt("critical_D");
      // raised stats above the starting total lower the hit rate
      int growth = (baseAttack + baseSpeed + baseEndurance + baseIntellect + baseWisdom - 25) / 5;
      hitRate = baseSpeed * MainCanvas.textTableC.getInt("hit_Rate_P") / MainCanvas.textTableC.getInt("hit_Rate_D") + 90 - growth * 4;
      // Faster pets need fewer ticks: speed 50 gives 40 - 1000 / 100 = 30.
      gaugeMax = 40 - speed * 20 / 100;
      if (hp > maxHp) {
         hp = maxHp;
      }

      if (mp > maxMp) {
         mp = maxMp;
      }

   }

   /**
    * Does nothing unless MainCanvas.saveFlag is at least 6, the same check update and render make.
    * Otherwise it empties the gauge, loads skill 0 with its animation and puts the pet at
    * BattleScreen.areaOrigin plus petOffset.
    */
   public static void startBattle() {
      if (MainCanvas.saveFlag >= 6) {
         phase = 1;
         gaugeWidth = 0;
         gaugeMax = 40 - speed * 20 / 100;
         gaugeTicks = 0;
         gaugeValue = 0;
         targetIndex = 0;
         busy = false;
         skill = new Skill(0);
         skill.loadAnimation();
         // Always 0 here, since gaugeTicks was just zeroed.
         gaugeWidth = 112 * gaugeTicks / gaugeMax;
         petPos = new int[]{BattleScreen.areaOrigin[0] + BattleScreen.petOffset[0], BattleScreen.areaOrigin[1] + BattleScreen.petOffset[1]};
         if (petAnim == null) {
            petAnim = new Animation("/pet_Battle.ani");
         }

         petAnim.play(0, petPos[0], petPos[1]);
         // updateDying adds 4 per tick to this and finishes once it passes zero, ten ticks after
         // -39.
         petAnim.clipOffset = -39;
         // The shown copies are taken before the revive below, so a pet entering at 0 hp shows its
         // bar climbing to 1.
         displayHp = hp;
         displayMp = mp;
         // A pet that enters at 0 hp fights with 1 instead of going straight to dying.
         if (hp <= 0) {
            hp = 1;
         }
      }

   }

   public static void clearPetAnim() {
      petAnim = null;
   }

   public static void render(Graphics graphics) {
      if (MainCanvas.saveFlag >= 6 && phase != 7) {
         petAnim.draw(graphics, null);
      }

   }

   public static void update() {
      if (MainCanvas.saveFlag >= 6) {
         petAnim.update();
         skill.updateAnimation();
         // currentAnim -1 means the animation ended, so the idle loop restarts.
         if (petAnim.currentAnim == -1) {
            petAnim.play(0, petPos[0], petPos[1]);
         }

         // Defeat is checked only when BattleScreen has no pending action and the pet is not
         // already down.
         if (phase != 7 && !BattleScreen.hasPendingAction) {
            checkDefeat();
         }

         // displayed values close a quarter of the gap per tick, at least one
         int step = 0;
         // Example: gaugeTicks 20 and gaugeValue 0 move by 5, 3, 3, 2, then 1 per tick until
         // equal.
         if (gaugeValue < gaugeTicks) {
            step = (gaugeTicks - gaugeValue) / 4;
            if (step < 1) {
               step = 1;
            }

            gaugeValue += step;
         }

         if (gaugeValue > gaugeTicks) {
            step = (gaugeValue - gaugeTicks) / 4;
            if (step < 1) {
               step = 1;
            }

            gaugeValue -= step;
         }

         gaugeWidth = 112 * gaugeValue / gaugeMax;
         if (displayHp < hp) {
            step = (hp - displayHp) / 4;
            if (step < 1) {
               step = 1;
            }

            displayHp += step;
         }

         // Decreases stop at 0, so the shown bar never goes below zero even if hp does.
         if (displayHp > hp && displayHp > 0) {
            step = (displayHp - hp) / 4;
            if (step < 1) {
               step = 1;
            }

            displayHp -= step;
         }

         if (displayMp < mp) {
            step = (mp - displayMp) / 4;
            if (step < 1) {
               step = 1;
            }

            displayMp += step;
         }

         if (displayMp > mp && displayMp > 0) {
            step = (displayMp - mp) / 4;
            if (step < 1) {
               step = 1;
            }

            displayMp -= step;
         }

         // Runs before the phase handler, so a popup value set this tick stays up for the
         // following 7 ticks.
         tickTimers();
         switch(phase) {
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
         case 16:
            updateApproach();
            break;
         case 17:
            updateReturn();
         }
      }

   }

   /**
    * Once clipOffset passes zero the pet is down and no longer busy, and BattleScreen checks
    * whether the battle has ended.
    */
   private static void updateDying() {
      petAnim.clipOffset += 4;
      if (petAnim.clipOffset > 0) {
         phase = 7;
         busy = false;
         BattleScreen.checkBattleEnd();
      }

   }

   /**
    * Any hp at or below zero starts the dying phase, whatever phase was running.
    */
   private static void checkDefeat() {
      if (hp <= 0) {
         phase = 6;
         busy = true;
      }

   }

   /**
    * Holds the cast pose while the gauge climbs back past gaugeMax after updateGauge took off the
    * skill's t_Cost; a t_Cost of 10 delays the cast by about 10 ticks.
    */
   private static void updateCasting() {
      if (petAnim.currentAnim != 3) {
         petAnim.play(3, petPos[0], petPos[1]);
      }

      if (!BattleScreen.hasPendingAction) {
         ++gaugeTicks;
         if (gaugeTicks > gaugeMax) {
            busy = true;
            phase = 4;
            // retarget when the chosen target has fallen
            switch(targetIndex) {
            // If the hero is down, the heal moves to the pet; this case then falls through into
            // default, which only breaks.
            case -2:
               if (BattleScene.hp <= 0) {
                  targetIndex = -1;
               }
            default:
               break;
            // If the pet is down, the heal moves to the hero.
            case -1:
               if (hp <= 0) {
                  targetIndex = -2;
               }
               break;
            case 0:
            case 1:
            case 2:
               // A fallen unit is replaced by the first living one below unitCount; with none
               // alive, the index stays as it was.
               if (BattleScreen.units[targetIndex].hp <= 0) {
                  boolean found = false;

                  for(int i = 0; i < BattleScreen.unitCount; ++i) {
                     if (BattleScreen.units[i].hp > 0 && !found) {
                        targetIndex = i;
                        found = true;
                     }
                  }
               }
               break;
            }

            int targetX = 0;
            int targetY = 0;
            // Skill 0 aims at the hero or the pet and falls through to default, which plays the
            // effect and spends mpCost; for a unit target or any other skill the coordinates stay
            // 0, 0.
            switch(skill.skillId) {
            case 0:
               switch(targetIndex) {
               case -2:
                  targetX = BattleScene.heroPos[0];
                  targetY = BattleScene.heroPos[1];
                  break;
               case -1:
                  targetX = petPos[0];
                  targetY = petPos[1];
               }
            default:
               skill.playAt(targetX, targetY);
               mp -= skill.mpCost;
            }
         }
      }

   }

   /**
    * Waits until the skill animation ends, then heals the target by magicAttack * power / 10, at
    * least 1; magicAttack 15 with power 12 heals 18. Hero healing is capped at BattleScene.maxHp
    * plus hpBonus and pet healing at maxHp; a unit target gets nothing. The gauge then empties and
    * phase 1 resumes.
    */
   private static void updateSkillHit() {
      if (petAnim.currentAnim != 3) {
         petAnim.play(3, petPos[0], petPos[1]);
      }

      if (skill.animation.currentAnim == -1) {
         switch(targetIndex) {
         case -2:
            pendingHeal = magicAttack * skill.power / 10;
            if (pendingHeal < 1) {
               pendingHeal = 1;
            }

            BattleScene.hp += pendingHeal;
            if (BattleScene.hp > BattleScene.maxHp + BattleScene.hpBonus) {
               BattleScene.hp = BattleScene.maxHp + BattleScene.hpBonus;
            }
            break;
         case -1:
            pendingHeal = magicAttack * skill.power / 10;
            if (pendingHeal < 1) {
               pendingHeal = 1;
            }

            hp += pendingHeal;
            if (hp > maxHp) {
               hp = maxHp;
            }
            break;
         default:
            break;
         }

         phase = 1;
         petAnim.play(0, petPos[0], petPos[1]);
         gaugeTicks = 0;
         gaugeValue = 0;
         gaugeWidth = 0;
         busy = false;
      }

   }

   /**
    * A positive damage, a shown miss (-2) or a positive heal is kept for 7 ticks and then cleared;
    * a fresh miss (-1) is not timed here.
    */
   private static void tickTimers() {
      if (pendingDamage > 0 || pendingDamage == -2) {
         ++hitFrame;
         if (hitFrame >= 7) {
            hitFrame = 0;
            pendingDamage = 0;
         }
      }

      if (pendingHeal > 0) {
         ++healFrame;
         if (healFrame >= 7) {
            healFrame = 0;
            pendingHeal = 0;
         }
      }

   }

   /**
    * Moves the pet home each tick by a quarter of the offset between its slot and the target's
    * slot, the reverse of updateApproach. Once x reaches home it snaps there and restarts the
    * gauge from zero in phase 1.
    */
   private static void updateReturn() {
      if (petPos[0] < BattleScreen.areaOrigin[0] + BattleScreen.petOffset[0]) {
         petPos[0] += (BattleScreen.petOffset[0] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][0] - 32) / 4;
      }

      if (petPos[1] > BattleScreen.areaOrigin[1] + BattleScreen.petOffset[1]) {
         petPos[1] -= (BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1] - BattleScreen.petOffset[1]) / 4;
      }

      if (petPos[1] < BattleScreen.areaOrigin[1] + BattleScreen.petOffset[1]) {
         petPos[1] += (BattleScreen.petOffset[1] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1]) / 4;
      }

      petAnim.setPosition(petPos[0], petPos[1]);
      if (petPos[0] >= BattleScreen.areaOrigin[0] + BattleScreen.petOffset[0]) {
         petPos[0] = BattleScreen.areaOrigin[0] + BattleScreen.petOffset[0];
         petPos[1] = BattleScreen.areaOrigin[1] + BattleScreen.petOffset[1];
         phase = 1;
         gaugeTicks = 0;
         gaugeValue = 0;
         gaugeWidth = 0;
         busy = false;
         petAnim.play(0, petPos[0], petPos[1]);
      }

   }

   /**
    * While the hit animation (1) plays, frame 4 deals damage; a miss plays animation 2 and turns
    * -1 into -2 at frame 4. When that animation no longer plays, the pet returns (phase 17), and
    * after a hit the target runs its own defeat check.
    */
   private static void updateAttack() {
      // pendingDamage -1 marks a miss, -2 a miss already shown
      if (pendingDamage == -1 || pendingDamage == -2 || petAnim.currentAnim == 1) {
         if (pendingDamage != -1 && pendingDamage != -2 || petAnim.currentAnim == 2) {
            if (petAnim.elapsed == 4) {
               if (pendingDamage != -1) {
                  if (MainCanvas.soundEnabled) {
                     BattleScreen.hitMusic.play();
                  }

                  // The target saves its state, enters state 5 with a 4-tick pause and starts its
                  // hurt reaction.
                  BattleScreen.units[targetIndex].resumeState = BattleScreen.units[targetIndex].state;
                  BattleScreen.units[targetIndex].state = 5;
                  BattleScreen.units[targetIndex].startHurt();
                  BattleScreen.units[targetIndex].pauseTimer = 4;
                  critical = false;
                  // Damage is physAttack minus the target's physDefense, doubled on a critical, at
                  // least 1: 12 against 5 deals 7, or 14 on a critical; 3 against 8 deals 1.
                  if (MainCanvas.randomInt(0, 99) < critChance) {
                     critical = true;
                     pendingDamage = (physAttack - BattleScreen.units[targetIndex].physDefense) * 2;
                  } else {
                     pendingDamage = physAttack - BattleScreen.units[targetIndex].physDefense;
                  }

                  if (pendingDamage < 1) {
                     pendingDamage = 1;
                  }

                  BattleScreen.units[targetIndex].hp -= pendingDamage;
                  if (BattleScreen.units[targetIndex].hp < 0) {
                     BattleScreen.units[targetIndex].hp = 0;
                  }
               } else {
                  pendingDamage = -2;
               }
            }
         } else {
            phase = 17;
         }
      } else {
         phase = 17;
         BattleScreen.units[targetIndex].checkDefeat();
      }

   }

   /**
    * Slides toward the point 32 pixels right of the target by a quarter of the slot offset per
    * tick, then snaps there and enters phase 2. The hit roll happens once, on arrival: a roll
    * under hitRate plays the strike, otherwise the miss animation plays with pendingDamage -1.
    */
   private static void updateApproach() {
      if (petPos[0] > BattleScreen.units[targetIndex].position[0] + 32) {
         petPos[0] -= (BattleScreen.petOffset[0] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][0] - 32) / 4;
      }

      if (petPos[1] < BattleScreen.units[targetIndex].position[1]) {
         petPos[1] += (BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1] - BattleScreen.petOffset[1]) / 4;
      }

      if (petPos[1] > BattleScreen.units[targetIndex].position[1]) {
         petPos[1] -= (BattleScreen.petOffset[1] - BattleScreen.unitOffsets[BattleScreen.units[targetIndex].slot][1]) / 4;
      }

      petAnim.setPosition(petPos[0], petPos[1]);
      if (petPos[0] <= BattleScreen.units[targetIndex].position[0] + 32) {
         petPos[0] = BattleScreen.units[targetIndex].position[0] + 32;
         petPos[1] = BattleScreen.units[targetIndex].position[1];
         phase = 2;
         if (MainCanvas.randomInt(0, 99) < hitRate) {
            petAnim.play(1, petPos[0], petPos[1]);
         } else {
            pendingDamage = -1;
            petAnim.play(2, petPos[0], petPos[1]);
         }
      }

   }

   /**
    * Adds one tick to the gauge unless BattleScreen has a pending action. Past gaugeMax, with the
    * pet alive and at least one unit not in state 7, it picks an action and a target. A cast pays
    * its t_Cost in gauge ticks and starts at once; an attack only marks the pet busy before
    * approaching.
    */
   private static void updateGauge() {
      if (!BattleScreen.hasPendingAction) {
         ++gaugeTicks;
         boolean allDown = true;

         for(int i = 0; i < BattleScreen.units.length; ++i) {
            if (BattleScreen.units[i].state != 7) {
               allDown = false;
            }
         }

         if (gaugeTicks > gaugeMax && hp > 0 && !allDown) {
            chooseAction();
            chooseTarget();
            if (phase == 3) {
               gaugeTicks -= MainCanvas.textTableC.getInt("skill_" + skill.skillId + ".t_Cost");
               petAnim.play(3, petPos[0], petPos[1]);
            } else {
               busy = true;
            }
         }
      }

   }

   /**
    * Casts (phase 3) only with enough mp, and only when the hero's hp is under threshold percent
    * of maxHp plus hpBonus or the pet's own hp is at most 40 percent. Otherwise it attacks (phase
    * 16). Example: a hero at 30 of 100 is at 30 percent, under 40, so the pet casts.
    */
   private static void chooseAction() {
      int threshold;
      switch(petOrder) {
      case 3:
         threshold = 75;
         break;
      default:
         threshold = 40;
      }

      if (mp >= skill.mpCost) {
         if (BattleScene.hp * 100 / (BattleScene.maxHp + BattleScene.hpBonus) < threshold) {
            phase = 3;
         } else if (hp * 100 / maxHp <= 40) {
            phase = 3;
         } else {
            phase = 16;
         }
      } else {
         phase = 16;
      }

   }

   /**
    * Reads the phase chooseAction just set. A cast repeats chooseAction's checks, so it targets
    * the hero when the hero is low and otherwise the pet.
    */
   private static void chooseTarget() {
      int choice;
      selection:
      switch(phase) {
      case 3:
         switch(petOrder) {
         case 3:
            choice = 75;
            break;
         default:
            choice = 40;
         }

         if (BattleScene.hp * 100 / (BattleScene.maxHp + BattleScene.hpBonus) < choice) {
            targetIndex = -2;
         } else if (hp * 100 / maxHp <= 40) {
            targetIndex = -1;
         }
         break;
      case 16:
         switch(petOrder) {
         case 0:
            // Follows the hero's current target when it is a living unit from 0 to 2; otherwise it
            // falls back to the weakest living unit.
            if (BattleScene.targetIndex >= 0 && BattleScene.targetIndex <= 2 && BattleScreen.units[BattleScene.targetIndex].hp > 0) {
               targetIndex = BattleScene.targetIndex;
            } else {
               // Takes the first living unit as a starting choice; this loop stops only at a unit
               // whose hp is above zero.
               for(choice = 0; BattleScreen.units[choice].hp <= 0; ++choice) {
               }

               for(int i = 0; i < BattleScreen.unitCount; ++i) {
                  if (BattleScreen.units[i].hp < BattleScreen.units[choice].hp && BattleScreen.units[i].hp > 0) {
                     choice = i;
                  }
               }

               targetIndex = choice;
            }
            // Leaves the outer switch; any order other than 0 to 3 leaves targetIndex unchanged.
            break selection;
         case 1:
         case 3:
            // weakest living unit
            for(choice = 0; BattleScreen.units[choice].hp <= 0; ++choice) {
            }

            for(int i = 0; i < BattleScreen.unitCount; ++i) {
               // Strict less-than keeps the earliest of equal values: hp 0, 12, 12 picks index 1.
               if (BattleScreen.units[i].hp < BattleScreen.units[choice].hp && BattleScreen.units[i].hp > 0) {
                  choice = i;
               }
            }

            targetIndex = choice;
            break selection;
         case 2:
            // strongest living unit
            for(choice = 0; BattleScreen.units[choice].hp <= 0; ++choice) {
            }

            for(int i = 0; i < BattleScreen.unitCount; ++i) {
               // Strict greater-than likewise keeps the earliest of equal hp.
               if (BattleScreen.units[i].hp > BattleScreen.units[choice].hp && BattleScreen.units[i].hp > 0) {
                  choice = i;
               }
            }

            targetIndex = choice;
         }
      }

   }

   /**
    * Plays the hurt animation (4) and marks the pet busy without changing phase.
    */
   public static void startHurt() {
      busy = true;
      petAnim.play(4, petPos[0], petPos[1]);
   }

   /**
    * Holds the hurt pose and counts pauseTimer down each tick, then returns to resumePhase.
    */
   private static void updateHurt() {
      busy = true;
      if (petAnim.currentAnim != 4) {
         petAnim.play(4, petPos[0], petPos[1]);
      }

      --pauseTimer;
      if (pauseTimer <= 0) {
         phase = resumePhase;
         busy = false;
      }

   }

   static {
      capturedPets = new byte[5][7];
      // Eight rows of six values; in each row the first five sum to zero.
      captureTraits = new int[][]{
         {60, 20, 20, -50, -50, 28},
         {30, 50, -70, -30, 20, 24},
         {-70, 20, -30, 60, 20, 24},
         {30, -50, 60, -50, 10, 32},
         {10, 80, -40, 10, -60, 16},
         {33, -60, 33, -40, 34, 20},
         {-50, -50, 33, 34, 33, 24},
         {-60, 20, -40, 70, 10, 16}
      };
   }
}
