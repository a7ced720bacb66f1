/*
 * Loads a binary animation description from a resource and plays it. load fills a table of source
 * regions, a table of frames built from pieces, and a list of timed steps for each animation, and
 * may also load its own sprite sheet. play picks an animation and resets its step and countdown.
 * update counts down once per call and advances steps until the last one ends. draw renders the
 * current step's frame by drawing each piece through a clip rectangle, using the caller's fallback
 * image when the file names no sheet.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

    public Image sheet = null;
    /**
     * -1 means nothing is playing, so draw and update do nothing; update sets it back to -1 after
     * the last step.
     */
    public int currentAnim = -1;
    public int totalDuration;
    public int animIndex;
    public int frameIndex;
    public int elapsed;
    public int currentFrame;
    public int countdown;
    public int posX;
    public int posY;
    /**
     * One row per region: x, y, width and height inside the sheet.
     */
    public int[][] regions = null;
    public int[] frameCounts = null;
    /**
     * Indexed [frame][piece] as x offset, y offset and region index; rows past frameCounts[frame]
     * stay zero.
     */
    public int[][][] frameOffsets = null;
    public int[] animFrameCounts = null;
    /**
     * Indexed [animation][step] as duration in updates, then frame index; the third column is
     * neither read from the file nor used.
     */
    public int[][][] frameDurations = null;
    public int clipOffset = 0;
    public boolean useOwnSheet = false;
    public String sheetPath = null;

    public Animation(String filePath) {
        load(filePath);
    }

    private void load(String filePath) {
        InputStream stream = this.getClass().getResourceAsStream(filePath);
        DataInputStream dataInStream = new DataInputStream(stream);
        try {
            String spritefilepath = "";
            // A signed byte length followed by that many chars gives the sheet path; the literal
            // path "null" means the caller's image is drawn instead.
            int pathlen = dataInStream.readByte();

            int bodyCount;
            for (bodyCount = 0; bodyCount < pathlen; ++bodyCount) {
                spritefilepath = spritefilepath + dataInStream.readChar();
            }

            if (spritefilepath.equals("null")) {
                sheet = null;
                useOwnSheet = false;
            } else {
                // The leading /res folder is dropped before loading, so /res/a.png becomes /a.png.
                if (spritefilepath.substring(0, 4).equals("/res")) {
                    spritefilepath = spritefilepath.substring(4);
                }

                useOwnSheet = true;
                sheetPath = spritefilepath;
                sheet = ImageLoader.loadImage(spritefilepath);
            }

            bodyCount = dataInStream.readByte();
            regions = new int[bodyCount][4];

            for (int i = 0; i < bodyCount; ++i) {
                for (int j = 0; j < 4; ++j) {
                    regions[i][j] = dataInStream.readInt();
                }
            }

            bodyCount = dataInStream.readByte();
            frameCounts = new int[bodyCount];

            int i;
            for (i = 0; i < bodyCount; ++i) {
                frameCounts[i] = dataInStream.readByte();
            }

            pathlen = dataInStream.readByte();
            // Frames are padded to the largest piece count read here, but the stream only holds
            // the first frameCounts[i] pieces of each frame, three ints each.
            frameOffsets = new int[bodyCount][pathlen][3];

            int j;
            for (i = 0; i < bodyCount; ++i) {
                for (j = 0; j < pathlen; ++j) {
                    for (int k = 0; k < 3; ++k) {
                        if (j < frameCounts[i]) {
                            frameOffsets[i][j][k] = dataInStream.readInt();
                        }
                    }
                }
            }

            j = dataInStream.readByte();
            animFrameCounts = new int[j];

            int k;
            for (k = 0; k < j; ++k) {
                animFrameCounts[k] = dataInStream.readByte();
            }

            k = dataInStream.readByte();
            // Steps use the same padding: each animation gets k rows, but only its own count is
            // read, two ints each.
            frameDurations = new int[j][k][3];

            for (int m = 0; m < j; ++m) {
                for (int n = 0; n < k; ++n) {
                    for (int p = 0; p < 2; ++p) {
                        if (n < animFrameCounts[m]) {
                            frameDurations[m][n][p] = dataInStream.readInt();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A read error is only printed, so fields read before it keep their new values and
            // later ones keep their old ones.
            System.out.println("loadANI " + filePath + " error");
            System.out.println(e);
        } finally {
            try {
                dataInStream.close();
            } catch (Exception e) {
            }
        }

    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void play(int idx, int x, int y) {
        animIndex = idx;
        posX = x;
        posY = y;
        currentAnim = idx;
        frameIndex = 0;
        countdown = frameDurations[animIndex][frameIndex][0];
        elapsed = 0;
        totalDuration = 0;

        // Summed over the padded length; unread steps are zero and add nothing.
        for (int i = 0; i < frameDurations[animIndex].length; ++i) {
            totalDuration += frameDurations[animIndex][i][0];
        }

    }

    public void draw(Graphics g, Image fallbackSheet) {
        if (currentAnim != -1) {
            // Column 1 of the step is the frame index into frameCounts and frameOffsets.
            currentFrame = frameDurations[animIndex][frameIndex][1];
            drawFrame(g, fallbackSheet, currentFrame);
        }

    }

    public void drawFrame(Graphics g, Image fallbackSheet, int frame) {
        for (int i = 0; i < frameCounts[frame]; ++i) {
            int regionIndex = frameOffsets[frame][i][2];
            int dx = posX + frameOffsets[frame][i][0];
            int dy = posY + frameOffsets[frame][i][1];
            int sx = regions[regionIndex][0];
            int sy = regions[regionIndex][1];
            int sw = regions[regionIndex][2];
            int sh = regions[regionIndex][3];
            // Cut off the part of the piece that lies above posY + clipOffset
            if (clipOffset != 0 && posY + clipOffset > dy) {
                // Example: posY 100, clipOffset 20, piece top 110 and height 30 give a clip from y
                // 120 with height 20.
                g.setClip(dx, posY + clipOffset, sw, sh - (posY + clipOffset - dy));
            } else {
                g.setClip(dx, dy, sw, sh);
            }

            // A sheet that failed to load or was set to null is loaded again from sheetPath on the
            // next draw.
            if (useOwnSheet) {
                if (sheet == null) {
                    sheet = ImageLoader.loadImage(sheetPath);
                }

                // The whole sheet is drawn shifted by the region origin so the region lands at dx,
                // dy and the clip hides the rest; anchor 0 is treated as top-left.
                g.drawImage(sheet, dx - sx, dy - sy, 0);
            } else {
                g.drawImage(fallbackSheet, dx - sx, dy - sy, 0);
            }
        }

    }

    public void update() {
        if (currentAnim != -1) {
            // Trace with step durations 3 and 2: frame 0 stays for three updates and frame 1 for
            // one, then currentAnim becomes -1, because the decrement below also runs right after
            // a new duration is loaded.
            if (countdown <= 1) {
                ++frameIndex;
                if (frameIndex < animFrameCounts[animIndex]) {
                    countdown = frameDurations[animIndex][frameIndex][0];
                } else {
                    currentAnim = -1;
                }
            }

            --countdown;
            ++elapsed;
        }

    }
}
