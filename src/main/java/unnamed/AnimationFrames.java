/*
 * Loads sprite animation data from a binary stream and draws a frame by compositing rectangular
 * regions cut from one source image. load fills the region table and the frame part lists. draw
 * walks a frame's parts, turns each part's flip flags into a transform code with getTransform, and
 * passes it to drawRegionClipped, which maps the code to a Sprite transform. Setting the static
 * drawDisabled skips all drawing.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationFrames {
    public static boolean drawDisabled;

    /**
     * Four shorts per region (source x, y, width, height), read at regionIndex * 4.
     */
    private short[] regions;
    private byte[][] frames;
    public byte[] frameSizes;
    public byte[][] frameCoords;

    public final void load(DataInputStream is) {
        try {
            // leading header value is skipped
            is.readInt();
            // Each section starts with an int count: region shorts, then frames each prefixed by
            // an unsigned-byte length, then frame sizes, then size * 2 coordinate bytes for each
            // of them.
            int count = is.readInt();
            this.regions = new short[count];

            int i;
            for (i = 0; i < count; ++i) {
                this.regions[i] = is.readShort();
            }

            count = is.readInt();
            this.frames = new byte[count][];

            for (i = 0; i < count; ++i) {
                int frameLength = is.readUnsignedByte();
                this.frames[i] = new byte[frameLength];
                is.readFully(this.frames[i], 0, frameLength);
            }

            count = is.readInt();
            this.frameSizes = new byte[count];
            this.frameCoords = new byte[count][];

            for (i = 0; i < count; ++i) {
                this.frameSizes[i] = is.readByte();
            }

            for (i = 0; i < count; ++i) {
                this.frameCoords[i] = new byte[this.frameSizes[i] * 2];
                is.readFully(this.frameCoords[i], 0, this.frameSizes[i] * 2);
            }

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void draw
            (Graphics g, Image srcImg, int x, int y, int frameIndex, int time) {
        byte[] parts = this.frames[frameIndex];

        // each part: region index, flip flags, x offset, y offset
        for (int i = 0; i < parts.length; i += 4) {
            int regionIndex = parts[i] & 255;
            int flags = parts[i + 1] & 255;
            short srcX = this.regions[(regionIndex << 2) + 0];
            short srcY = this.regions[(regionIndex << 2) + 1];
            short width = this.regions[(regionIndex << 2) + 2];
            short height = this.regions[(regionIndex << 2) + 3];

            // A flip flag moves the anchor back by the region's size, e.g. x offset 10 with flag 1
            // and width 16 draws at x - 6.
            drawRegionClipped
                    (g,
                     x + parts[i + 2] - ((flags & 1) != 0 ? width : 0),
                     y + parts[i + 3] - ((flags & 2) != 0 ? height : 0),
                     srcImg,
                     srcX,
                     srcY,
                     width,
                     height,
                     getTransform((flags & 1) != 0, (flags & 2) != 0,
                                  time));
        }

    }

    private static void drawRegionClipped
            (Graphics g, int x, int y, Image srcImg, int srcX, int srcY,
             int w, int h, int transform) {
        if (!drawDisabled) {
            // The whole image is drawn shifted so the region lands at x, y; only the clip keeps
            // the rest off screen.
            if (transform == 0) {
                g.setClip(x, y, w, h);
                g.drawImage(srcImg, x - srcX, y - srcY, 0);
            } else {
                int spriteTransform;
                // Codes map to Sprite constants: 180 to TRANS_ROT180, 8192 to TRANS_MIRROR, 16384
                // to TRANS_MIRROR_ROT180; any other value is passed on as is and leaves the clip
                // unchanged.
                switch (transform) {
                    case 180:
                        g.setClip(x, y, w, h);
                        spriteTransform = 3;
                        break;
                    case 8192:
                        g.setClip(x, y, w, h);
                        spriteTransform = 2;
                        break;
                    case 16384:
                        g.setClip(x, y, w, h);
                        spriteTransform = 1;
                        break;
                    default:
                        spriteTransform = transform;
                }

                g.drawRegion(srcImg, srcX, srcY, w, h, spriteTransform, x, y, 0);
            }
        }

    }

    /**
     * Mode 1 maps flags directly (none 0, X 8192, Y 16384, both 180); any other mode toggles the
     * horizontal flip, so an unflipped part gets 8192.
     */
    private static int getTransform(boolean flipX, boolean flipY, int mode) {
        return mode == 1 ? (!flipX && !flipY ? 0 : (flipX && !flipY ? 8192 : (!flipX && flipY ? 16384 : 180))) :
               (!flipX && !flipY ? 8192 : (flipX && !flipY ? 0 : (!flipX && flipY ? 180 : 16384)));
    }

    static {
        drawDisabled = false;
    }
}
