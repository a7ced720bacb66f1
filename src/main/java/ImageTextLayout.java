/*
 * Lays out and draws bitmap text cut from one glyph-strip image. The constructor maps each glyph
 * index to a width and an image offset, and measures the lines split at -2 entries. layout then
 * re-wraps the text at a marker glyph to fit a width and sets the alignment. draw walks the same
 * per-character arrays to blit each glyph. In glyphWidths a negative entry is a line break (-2
 * forced, -3 wrap) and zero is skipped, so draw shows whatever the last layout or the constructor
 * produced.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTextLayout {
  private final Image image;
  private final int[] glyphIndices;
  private final short[] glyphOffsets;
  private final byte[] sourceWidths;
  private final byte[] glyphWidths;
  private final int marker;
  private final int lineHeight;
  private int gap;
  private int totalHeight;
  private int maxLineWidth;
  private int lineCount;
  private short[] lineWidths;
  private int alignment;

  public ImageTextLayout(Image image, int[] glyphIndices, short[] glyphOffsets,
      byte[] sourceWidths, int lineHeight, int marker, int gap) {
    this.image = image;
    this.glyphIndices = glyphIndices;
    this.sourceWidths = sourceWidths;
    this.marker = marker;
    this.lineWidths = new short[20];
    this.gap = gap;
    // Entries for -1 keep width 0 and offset 0, which both draw and layout treat as nothing to
    // show; -2 entries keep offset 0 and get width -2.
    this.glyphOffsets = new short[glyphIndices.length];
    this.glyphWidths = new byte[glyphIndices.length];

    short lineWidth = 0;
    short maxWidth = 0;
    short currentLine = 0;
    for (int i = 0; i < glyphIndices.length; i++) {
      int glyph = glyphIndices[i];
      if (glyph != -1) {
        // -2 is a forced line break
        if (glyph == -2) {
          if (lineWidth > maxWidth) {
            maxWidth = lineWidth;
          }
          this.lineWidths[currentLine] = lineWidth;
          lineWidth = 0;
          this.glyphWidths[i] = -2;
          currentLine++;
          // Growing right after the increment keeps lineWidths[currentLine] in range for the next
          // write, including the final write after the loop.
          if (currentLine >= this.lineWidths.length) {
            this.lineWidths = growArray(this.lineWidths, (byte) 10);
          }
        } else {
          this.glyphOffsets[i] = glyphOffsets[glyph];
          byte width = sourceWidths[glyph];
          this.glyphWidths[i] = width;
          lineWidth += width;
        }
      }
    }
    this.lineWidths[currentLine] = lineWidth;
    if (lineWidth > maxWidth) {
      maxWidth = lineWidth;
    }
    this.lineCount = currentLine + 1;
    // The gap falls only between lines: 3 lines of height 12 with gap 2 give 3 * 14 - 2 = 40.
    this.totalHeight = this.lineCount * (lineHeight + gap) - gap;
    this.maxLineWidth = maxWidth;
    this.lineHeight = lineHeight;
  }

  public void draw(int x, int y, Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    int clipRight = clipX + clipW;
    int startX = x;
    boolean alignRight = (alignment == Graphics.RIGHT);
    boolean alignCenter = (alignment == Graphics.HCENTER);

    // Only the first line's width is applied here; each later line is realigned from startX when
    // its break is reached.
    if (alignCenter) {
      x -= lineWidths[0] / 2;
    } else if (alignRight) {
      x -= lineWidths[0];
    }

    int lineNum = 0;

    for (int i = 0; i < glyphOffsets.length; i++) {
      byte gw = glyphWidths[i];
      if (gw == 0) {
        continue;
      }
      if (gw < 0) {
        lineNum++;
        if (alignCenter) {
          x = startX - lineWidths[lineNum] / 2;
        } else if (alignRight) {
          x = startX - lineWidths[lineNum];
        } else {
          x = startX;
        }

        y += lineHeight + gap;
      } else if (x < clipRight) {
        // clipRect narrows the saved clip to this glyph's cell, the whole strip is drawn shifted
        // left by the glyph's offset so only that glyph shows, and the saved clip is restored for
        // the next glyph.
        g.clipRect(x, y, gw, lineHeight);
        int drawX = x - glyphOffsets[i];
        g.drawImage(image, drawX, y, Graphics.TOP | Graphics.LEFT);
        x += gw;
        g.setClip(clipX, clipY, clipW, clipH);
      }
    }

  }

  public int getMaxLineWidth() {
    return this.maxLineWidth;
  }

  public int getTotalHeight() {
    return this.totalHeight;
  }

  /**
   * Greedy wrap where the latest marker glyph on the line is the only break point: when the
   * running width passes the limit, that marker becomes a -3 break and its own width is dropped.
   * Example: widths a=6, b=6, marker=4, c=6 with limit 20 reach 22 at c, so the line ends at 12
   * and the next starts at 22 - (12 + 4) = 6. A line with no marker after its start is never split
   * and can exceed the limit.
   */
  public void layout(int maxWidth, int currentJustify, int gap, int alignment) {
    this.alignment = alignment;
    this.gap = gap;
    int currentLine = 0;
    short currentW = 0;
    int newMaxWidth = 0;
    int markerIndex = -1;
    int markerLineW = 0;
    int lineStart = 0;

    for (int i = 0; i < this.glyphWidths.length; i++) {
      byte gw = this.glyphWidths[i];
      // -3 marks a marker glyph used as a wrap point by an earlier layout
      if (gw == -3) {
        gw = sourceWidths[glyphIndices[i]];
        this.glyphWidths[i] = gw;
      } else if (gw == -2) {
        this.lineWidths[currentLine] = currentW;
        if (currentW > newMaxWidth) {
          newMaxWidth = currentW;
        }
        lineStart = i + 1;
        currentLine++;
        if (currentLine >= this.lineWidths.length) {
          this.lineWidths = growArray(this.lineWidths, (byte) 10);
        }
        currentW = 0;
        continue;
      }
      if (glyphIndices[i] == marker) {
        markerIndex = i;
        markerLineW = currentW;
      }
      currentW += gw;
      // markerIndex > lineStart rejects a marker that is first on the line or that was already
      // used to end an earlier line.
      if (currentW > maxWidth && markerIndex > lineStart) {
        this.glyphWidths[markerIndex] = -3;
        lineStart = markerIndex + 1;
        this.lineWidths[currentLine] = (short) markerLineW;
        if (markerLineW > newMaxWidth) {
          newMaxWidth = markerLineW;
        }
        currentW = (short) (currentW - (markerLineW + sourceWidths[marker]));
        currentLine++;
        if (currentLine >= this.lineWidths.length) {
          this.lineWidths = growArray(this.lineWidths, (byte) 10);
        }
      }
      // after the first glyph the limit becomes currentJustify
      maxWidth = currentJustify;
    }

    this.lineWidths[currentLine] = currentW;
    if (currentW > newMaxWidth) {
      newMaxWidth = currentW;
    }
    this.lineCount = currentLine + 1;
    this.maxLineWidth = newMaxWidth;
    this.totalHeight = this.lineCount * (this.lineHeight + gap) - gap;
  }

  private short[] growArray(short[] source, byte extraSize) {
    short[] newArray = new short[source.length + extraSize];
    System.arraycopy(source, 0, newArray, 0, source.length);
    return newArray;
  }
}
