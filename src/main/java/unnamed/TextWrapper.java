package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws text wrapped to a given width
public final class TextWrapper {

    // Finds were a new line should be introduced to avoid the string passing the maxWidth
    private static int findLineBreak(String str, Font font, int maxWidth) {

        int width = 0;
        int i;
        char c;
        for (i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            // A newline ends the line and is counted in the returned index, so the caller can drop
            // it.
            if (c == '\n') {
                return i + 1;
            }
            width += font.charWidth(c);
            // Returns the index of the first character that does not fit, so that character starts
            // the next line.
            if (width > maxWidth) {
                return i;
            }
        }
        // End of string -> No break!
        return 0;
    }

    // Draws the text in white, breaking lines at newlines or where the width is exceeded
    public final void drawWrappedText(Graphics g, String str, int x, int y, int width, int height) {

        Font font = g.getFont();
        int startY = y;
        int lineBreak;

        g.setColor(0xffffff);

        // Each pass draws one line and moves down by height pixels; lines are drawn with anchor 0
        // at the x position.
        while ((lineBreak = findLineBreak(str, font, width)) != 0) {
            if (str.charAt(lineBreak - 1) == '\n') {
                g.drawString(str.substring(0, lineBreak - 1), x, startY, 0);
            } else {
                g.drawString(str.substring(0, lineBreak), x, startY, 0);
            }
            // The break character stays in the rest when the width was exceeded, but a newline is
            // dropped with the line before it.
            str = str.substring(lineBreak, str.length());
            startY += height;
        }

        // End of string
        g.drawString(str, x, startY, 0);
    }
    
}
