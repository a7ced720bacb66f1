/*
 * Describes one battle skill by id. It reads the name and costs from the text table, takes power
 * and delay from fixed arrays, and lazily loads an effect animation that it plays at a point and
 * draws over BattleScreen.skillImage.
 */
import javax.microedition.lcdui.Graphics;

public class Skill {
   public int skillId;
   /**
    * Indexed by skillId; the name forms the animation resource path.
    */
   public static final String[] animNames = new String[]{"Water_Heal", "Golden_Light", "Thunder_Enemy", "Ice_Explode", "Tri_Fire", "Fire_Ball", "Ice_Missile", "Claw", "Fire_Circle", "Bomb", "Thunder_Player"};
   public String name;
   public int mpCost;
   public int tpCost;
   public int power;
   /**
    * In BattleState, healing is magicAttack * power / 10.
    */
   public static final int[] POWERS = new int[]{12, 10, 8, 12, 10, 8, 8, 10, 11, 12, 12};
   public int delay;
   public static final int[] DELAYS = new int[]{0, 10, 4, 8, 6, 4, 4, 8, 6, 10, 4};
   public Animation animation;

   public Skill(int id) {
      this.skillId = id;
      this.loadDefinition(id);
   }

   /**
    * Reads skill_<id>.name, .m_Cost and .t_Cost from the text table; for the fixed arrays, id must
    * be from 0 to 10.
    */
   public void loadDefinition(int id) {
      this.name = MainCanvas.textTableC.getText("skill_" + id + ".name");
      this.mpCost = MainCanvas.textTableC.getInt("skill_" + id + ".m_Cost");
      this.tpCost = MainCanvas.textTableC.getInt("skill_" + id + ".t_Cost");
      this.power = POWERS[id];
      this.delay = DELAYS[id];
   }

   public void loadAnimation() {
      if (this.animation == null) {
         // Loads once; for id 0 this is /skill_Water_Heal.ani.
         this.animation = new Animation("/skill_" + animNames[this.skillId] + ".ani");
      }

   }

   public void playAt(int x, int y) {
      this.animation.play(0, x, y);
   }

   public void draw(Graphics graphics) {
      // currentAnim -1 means the effect has finished, so nothing is drawn.
      if (this.animation.currentAnim != -1) {
         this.animation.draw(graphics, BattleScreen.skillImage);
      }

   }

   public void updateAnimation() {
      this.animation.update();
   }
}
