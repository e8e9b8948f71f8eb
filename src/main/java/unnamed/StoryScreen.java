/*
 * Shows a fixed block of story text in pages of five lines, fading each page in and out through a
 * gray palette. The constructor builds the palette, loads byte tables from the /data resource and
 * keeps the GameState to notify. paint clears a 240x320 area and draws the current page in the
 * current palette color. advance steps that color and, after each full fade, moves to the next
 * page, calling finishStory once the lines run out.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class StoryScreen {
    private GameState game;
    private int[] palette;
    private int colorIndex;
    private int firstLine;
    private int[][] quadTable;
    private byte[][] firstByteRows;
    private int[][] firstPairs;
    private int[][] secondPairs;
    private byte[][] secondByteRows;
    private int[][] thirdPairs;
    private int[][] fourthPairs;
    private int linesPerPage;
    /**
     * Twelve lines give pages at firstLine 0, 5 and 10, the last holding two lines.
     */
    private final String[] lines = {"在战国末年的秦国，", "秦国君为秦王赢政。", "国内势力三足鼎立。", "秦王、吕不韦和嫪毐。", "八年，谣言从赵国起，", "“赢政根本不姓赢，", "他不是异人的儿子，", "而是吕不韦的儿子，", "是篡君夺国的阴谋。”", "赢政的弟弟赢成蟜", "在浮丘伯的计谋下，", "王室支持，举兵造反"};

    public StoryScreen(GameState gs) {
        // fade-in / fade-out gray ramp
        int[] palette = new int[34];
        palette[1] = 1644825;
        palette[2] = 3026478;
        palette[3] = 4144959;
        palette[4] = 5197647;
        palette[5] = 6250335;
        palette[6] = 7303023;
        palette[7] = 8355711;
        palette[8] = 9408399;
        palette[9] = 10461087;
        palette[10] = 11447982;
        palette[11] = 12237498;
        palette[12] = 13027014;
        palette[13] = 13948116;
        palette[14] = 15198183;
        palette[15] = 16777215;
        palette[16] = 16777215;
        palette[17] = 16777215;
        palette[18] = 15198183;
        palette[19] = 13948116;
        palette[20] = 13027014;
        palette[21] = 12237498;
        palette[22] = 11447982;
        palette[23] = 10461087;
        palette[24] = 9408399;
        palette[25] = 8355711;
        palette[26] = 7303023;
        palette[27] = 6250335;
        palette[28] = 5197647;
        palette[29] = 4144959;
        palette[30] = 3026478;
        palette[31] = 1644825;
        this.palette = palette;
        this.colorIndex = 0;
        this.firstLine = 0;
        this.linesPerPage = 5;
        this.game = gs;
        this.loadData();
    }

    private void loadData() {
        this.quadTable = new int[12][4];
        this.firstByteRows = new byte[2][6];
        this.firstPairs = new int[6][2];
        this.secondPairs = new int[6][2];
        this.secondByteRows = new byte[2][6];
        this.thirdPairs = new int[6][2];
        this.fourthPairs = new int[6][2];
        // Reads 120 bytes in order, 48 for quadTable and 12 for each other table; past end of
        // stream read returns -1, and a missing /data gives a null stream whose first read throws
        // NullPointerException, which the IOException handler does not catch.
        InputStream is = this.getClass().getResourceAsStream("/data");

        try {
            for (int row = 0; row < this.quadTable.length; ++row) {
                for (int col = 0; col < this.quadTable[row].length; ++col) {
                    this.quadTable[row][col] = is.read();
                }
            }

            for (int row = 0; row < this.firstByteRows.length; ++row) {
                for (int col = 0; col < this.firstByteRows[row].length; ++col) {
                    this.firstByteRows[row][col] = (byte) is.read();
                }
            }

            for (int row = 0; row < this.firstPairs.length; ++row) {
                for (int col = 0; col < this.firstPairs[row].length; ++col) {
                    this.firstPairs[row][col] = is.read();
                }
            }

            for (int row = 0; row < this.secondPairs.length; ++row) {
                for (int col = 0; col < this.secondPairs[row].length; ++col) {
                    this.secondPairs[row][col] = is.read();
                }
            }

            for (int row = 0; row < this.secondByteRows.length; ++row) {
                for (int col = 0; col < this.secondByteRows[row].length; ++col) {
                    this.secondByteRows[row][col] = (byte) is.read();
                }
            }

            for (int row = 0; row < this.thirdPairs.length; ++row) {
                for (int col = 0; col < this.thirdPairs[row].length; ++col) {
                    this.thirdPairs[row][col] = is.read();
                }
            }

            for (int row = 0; row < this.fourthPairs.length; ++row) {
                for (int col = 0; col < this.fourthPairs[row].length; ++col) {
                    this.fourthPairs[row][col] = is.read();
                }
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Any exception while drawing is dropped, leaving whatever was drawn this frame.
            this.drawLines(g);
        } catch (Exception e) {
        }
    }

    private void drawLines(Graphics g) {
        g.setFont(GameConstants.defaultFont);
        g.setColor(this.palette[this.colorIndex]);
        int charWidth = GameConstants.defaultFont.charWidth('我');
        int lineHeight = GameConstants.defaultFont.getHeight();

        for (int line = 0; line < this.linesPerPage; ++line) {
            if (this.firstLine + line >= this.lines.length) {
                return;
            }

            // Every line uses the x centred from lines[0], nine wide characters, e.g. charWidth 12
            // gives (240 - 108) / 2 = 66; rows start at y 80 and step by the font height.
            g.drawString(this.lines[this.firstLine + line], (240 -
                                                 charWidth *
                                                 this.lines[0].length()) / 2,
                         80 +
                         lineHeight *
                         line, 0);
        }

    }

    public final void advance() {
        // The color steps only on even frameTick values, so one call per tick gives a step every
        // two ticks.
        if (GameState.frameTick % 2 == 0) {
            ++this.colorIndex;
            this.colorIndex %= this.palette.length;
            // a full fade cycle moves on to the next page
            if (this.colorIndex == this.palette.length - 1) {
                // The first page needs 33 steps to reach the last index, later pages 34; firstLine
                // goes 0, 5, 10, then 15 triggers finishStory.
                this.firstLine += this.linesPerPage;
                if (this.firstLine >= this.lines.length) {
                    this.game.finishStory();
                }
            }
        }

    }
}
