/*
 * Shows a single logo centred on a white screen for a short time, then starts a scene transition.
 * load must run before render, which reads frames; release drops the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen {
   public static SplashScreen instance;
   private static Image[] frames;
   private static int timer;
   private static int frame;

   public SplashScreen() {
      instance = this;
   }

   public static void load() {
      frames = new Image[1];
      frames[0] = ImageLoader.loadImage("/logo.png");
      timer = 0;
      frame = 0;
   }

   public static void release() {
      frames = null;
      System.out.println("splash Cleaned");
      timer = 0;
   }

   public static void keyPressed() {
   }

   public static void render(Graphics graphics) {
      graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      // Once frame passes the last image, only the white background is drawn.
      if (frame < frames.length) {
         graphics.drawImage(frames[frame], ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 3);
      }

   }

   public static void advance() {
      ++timer;
      // each logo stays for 12 ticks
      if (timer > (frame + 1) * 12) {
         ++frame;
      }

      // The transition is requested on every tick after the twelfth until the scene changes.
      if (timer > 12) {
         SceneTransition.startTransition(0, 0, 2, 0);
      }

   }

   public static void lateUpdate() {
   }
}
