/*
 * Loads MIDP images from resource paths, printing the error and returning null when creation
 * fails, so callers must check for null; the constructor stores the newest instance statically.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader {

    public static ImageLoader instance;

    public ImageLoader() {
        instance = this;
    }

    public static Image loadImage(String fileName) {
        Image image = null;

        try {
            image = Image.createImage(fileName);
        } catch (IOException e) {
            System.out.println(fileName + " IO Err, " + e);
        } catch (Exception e) {
            System.out.println(fileName + " load Err, " + e);
        }

        return image;
    }
}
