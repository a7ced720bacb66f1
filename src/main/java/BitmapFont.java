/*
 * Loads a bitmap font the first time it lays out text, and caches one instance per resource path.
 * The font data gives a case flag, a charset string and one width byte per glyph, followed by an
 * atlas image. layout maps each character of the text to a glyph index and hands the atlas, the
 * widths and the offsets to an ImageTextLayout.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
   /**
    * Shared by every caller of get, so labels using the same path share one loaded atlas.
    */
   private static Hashtable cache = new Hashtable();
   private String resourcePath;
   private Image atlas;
   private boolean caseSensitive;
   private byte[] charWidths;
   /**
    * The x start of each glyph in the atlas, a running sum of widths: widths 3, 5, 4 give offsets
    * 0, 3, 8.
    */
   private short[] offsets;
   private String charset;
   private int imageHeight;
   private int spaceIndex;

   private BitmapFont(String resourcePath) {
      this.resourcePath = resourcePath;
   }

   public ImageTextLayout layout(String text) {
      if (this.atlas == null) {
         InputStream stream = null;

         try {
            stream = this.getClass().getResourceAsStream(this.resourcePath);
            if (stream == null) {
               return null;
            }

            // font file: case flag, charset, one width byte per glyph, then the image atlas
            DataInputStream data = new DataInputStream(stream);
            this.caseSensitive = data.readBoolean();
            String chars = data.readUTF();
            this.charset = chars;
            // -1 when the charset has no space.
            this.spaceIndex = chars.indexOf(32);
            int count = chars.length();
            this.charWidths = new byte[count];
            this.offsets = new short[count];
            short offset = 0;

            for(int i = 0; i < count; ++i) {
               byte width = data.readByte();
               this.charWidths[i] = width;
               this.offsets[i] = offset;
               offset = (short)(offset + width);
            }

            // The image is read from the same stream, straight after the last width byte.
            this.atlas = Image.createImage(stream);
            this.imageHeight = this.atlas.getHeight();
            // From here on the atlas is non-null, so later calls skip loading.
            this.resourcePath = null;
         } catch (IOException e) {
            return null;
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
               }
            }

         }
      }

      // A font that is not case-sensitive has its text lowercased before lookup.
      if (!this.caseSensitive) {
         text = text.toLowerCase();
      }

      int length = text.length();
      int[] glyphs = new int[length];

      // A newline becomes -2, and a character missing from the charset becomes -1 through indexOf.
      for(int i = length - 1; i >= 0; --i) {
         char ch = text.charAt(i);
         if (ch == '\n') {
            glyphs[i] = -2;
         } else {
            glyphs[i] = this.charset.indexOf(ch);
         }
      }

      return new ImageTextLayout(this.atlas, glyphs, this.offsets, this.charWidths, this.imageHeight, this.spaceIndex, 1);
   }

   /**
    * On a cache miss, creates an instance that loads its data only on its first layout.
    */
   public static BitmapFont get(String path) {
      BitmapFont font = (BitmapFont)cache.get(path);
      if (font == null) {
         font = new BitmapFont(path);
         cache.put(path, font);
      }

      return font;
   }

   /**
    * Drops only the cache entry; instances already held keep their loaded atlas.
    */
   public static void evict(String path) {
      cache.remove(path);
   }
}
