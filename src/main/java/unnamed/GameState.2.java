package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared screen state and drawing for the map, HUD and menu panels on a 240 x 320 screen. The map
 * is cached in backgroundImage as 16-pixel tiles and scrolled one tile at a time where possible.
 */
public final class GameState extends GameScreen {
    public static int[] params = new int[4];
    public static int state;
    public static int category;
    public static int subState;
    public static int counter;
    public static Actor player;
    public static EffectLayer effects;
    public boolean active;
    public int index;
    public static byte[] data;
    public static String[] texts;
    public static String message = "";
    public static int frameTick;
    /**
     * When set, the next handleSoundKey call rebuilds the whole buffer and clears this flag.
     */
    public static boolean paused = false;
    public boolean visible;
    public int cursor;
    public int scroll;
    public int timer;
    public int step;
    public int target;
    public static Image backgroundImage;
    public static Graphics mapGraphics;
    /**
     * Strip that bufferGraphics draws into. The scroll routines move backgroundImage through it
     * one band at a time.
     */
    public static Image frameImageA;
    public static Graphics bufferGraphics;
    public static Image iconImage;
    public static Image buttonImage;
    public static Image buttonImage2;
    public static Image barImage;
    public static Image frameImage;
    public int optionIndex;
    public static String[] detailLines;
    public byte[] slotItems;
    public byte activeSlot;
    public static Image hudLeftIcon;
    public static Image minimapImage;
    public static Image digitImage;
    public static Image barFillImage;
    public static Image itemIcons;
    public static Image[] slotFrames;
    public static Image[] decorImages;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * 0 blits tiles from the tileset under a per-cell clip. 1 hands each cell to drawSpriteFrame
     * and drawSpriteFrameAlt.
     */
    public static int renderMode;

    // scrolls the cached map buffer when the camera has moved to another tile
    private void handleSoundKey() {
        // A pause request is served by a full rebuild instead of a scroll. Afterwards the buffer
        // origin matches the camera again.
        if (paused) {
            updateScreen();
            paused = false;
            return;
        }

        // current map tile coordinates (top-left)
        int col = -gameEngine.scrollX >> 4;
        int row = -gameEngine.scrollY >> 4;

        // visible grid size in cells
        int slotsX = gameEngine.visibleCols + 1;
        int slotsY = gameEngine.visibleRows + 1;

        // tile the buffer currently starts at
        int prevCol = gameEngine.bufferCol;
        int prevRow = gameEngine.bufferRow;

        // camera moved to another tile?
        if (prevCol != col || prevRow != row) {

            // bottom-right tile coordinates
            int gridBot = row + slotsY - 1;
            int gridRight = col + slotsX - 1;

            // row stride of the tileset in cells
            int tilesPerRow = gameEngine.tileset.getWidth() >> 4;

            // reset clip before scroll drawing
            mapGraphics.setClip(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());

            // Only one axis changed. Each shift routine moves the buffer by exactly one tile and
            // redraws the exposed row or column.
            if (prevCol == col || prevRow == row) {

                if (prevCol < col && prevRow == row) {
                    // Argument order differs per routine. Here row is passed as prevRow and
                    // gridRight as prevCol.
                    drawShiftLeft(row, col, slotsY, gridBot, gridRight, tilesPerRow);
                    return;
                }

                if (prevCol > col && prevRow == row) {
                    drawShiftRight(row, col, slotsY, gridBot, tilesPerRow);
                    return;
                }

                if (prevCol == col && prevRow < row) {
                    drawShiftDown(row, col, slotsX, gridBot, tilesPerRow);
                    return;
                }

                if (prevCol == col && prevRow > row) {
                    drawShiftUp(row, col, slotsX, tilesPerRow);
                    return;
                }

            } else {

                // black fill for uncovered cells during a diagonal scroll
                mapGraphics.setColor(0);
                bufferGraphics.setColor(0);

                if (prevCol > col && prevRow > row) {
                    drawScrollDown(row, col, slotsX, slotsY, gridBot, tilesPerRow);
                    return;
                }

                if (prevCol < col && prevRow > row) {
                    drawScrollRight(row, col, slotsX, slotsY, gridBot, gridRight, tilesPerRow);
                    return;
                }

                if (prevCol > col && prevRow < row) {
                    drawScrollUp(row, col, slotsX, slotsY, gridBot, gridRight, tilesPerRow);
                    return;
                }

                if (prevCol < col && prevRow < row) {
                    drawScrollLeft(row, col, slotsX, slotsY, gridBot, gridRight, tilesPerRow);
                }
            }
        }

    }

    private static void drawPublisherLogo(Graphics g) {
        // Sub-tile offset in the range -15..0: scrollX -37 gives 32 - 37 = -5. The buffer, whose
        // origin is a tile boundary, is pulled left by the part of a tile already scrolled past.
        int ox = (-gameEngine.scrollX >> 4 << 4) + gameEngine.scrollX;
        int oy = (-gameEngine.scrollY >> 4 << 4) + gameEngine.scrollY;

        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        g.drawImage(backgroundImage, ox, oy, 0);
    }

    private static void drawIntroLogo(Graphics g) {
        if (message != null) {
            g.setFont(GameConstants.defaultFont);
            // The text is confined to the top 80 pixels.
            g.setClip(0, 0, 240, 80);
            drawOutlinedText(g, message, 4, 30, 0, 20651);
        }
    }

    private void paintOverlay2(Graphics g) {
        g.setFont(GameConstants.defaultFont);

        // Categories 0x15E..0x164 pick the panel. Any other value draws only the detail text
        // below.
        switch (category) {
            case 0x15E:
                paintSlotPanel(g);
                break;
            case 0x15F:
                paintStatus(g);
                break;
            case 0x160:
                paintEquipment(g);
                break;
            case 0x161:
                paintInventory(g);
                break;
            case 0x162:
                paintSkillTree(g);
                break;
            case 0x163:
                paintInventory2(g);
                break;
            case 0x164:
                drawDetailLines(g);
                break;
        }

        // 240 - panelWidth >> 1 parses as (240 - panelWidth) >> 1, which centres the panel: a
        // width of 200 gives x 20.
        drawScrollingText(g, detailLines,
                240 - panelWidth >> 1, 320 - panelHeight >> 1,
                panelWidth, panelHeight);
    }

    private void paintSlotPanel(Graphics g) {

        int[][] boxes = new int[][]{
                // unused, image x, clip width, clip height
                // left bar
                {0, 0, 120, 81},
                // right bar
                {0, 120, 120, 33}};

        // left bar area
        g.setClip(0, 320 - boxes[0][3], boxes[0][2], boxes[0][3]);
        g.drawImage(iconImage, boxes[0][1], 320 - boxes[0][3], 0);
        // right bar area
        g.setClip(120, 320 - boxes[1][3], boxes[1][2], boxes[1][3]);
        // Bottom-aligned, so the clip exposes the last 33 rows of iconImage, while the left area
        // shows its first 81 rows.
        g.drawImage(iconImage, boxes[1][1], 320 - iconImage.getHeight(), 0);

        // bottom buttons
        for (int i = 0; i < 5; i++) {
            // The clip takes one 25-pixel cell, and the strip is shifted so frame i falls into it.
            // For i = 2 the clip starts at x 129 and the strip at 79, exposing its pixels 50..74.
            g.setClip(65 + i * 32, 274, 25, 25);
            g.drawImage(buttonImage, 65 + i * 32 - i * 25, 274, 0);
        }
        // bottom bars
        for (int i = 0; i < 5; i++) {
            g.setClip(66 + i * 32, 302, 23, 11);
            g.drawImage(barImage, 66 + i * 32 - i * 23, 302, 0);
        }

        // active button
        g.setClip(64 + optionIndex * 32, 273, 27, 27);
        g.drawImage(buttonImage2, 64 + optionIndex * 32 - optionIndex * 27, 273, 0);
        // active bar
        g.setClip(66 + optionIndex * 32, 302, 23, 11);
        g.drawImage(frameImage, 66 + optionIndex * 32 - optionIndex * 23, 302, 0);
    }

    private void paintHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (hudLeftIcon != null) {
            g.drawImage(hudLeftIcon, 2, 0, 0);
        }

        drawDigitString(g, "" + player.phase, digitImage, 30, 0, 7);

        // HP bar
        if (player.hp > 0) {
            // The width scales with the ratio: hp 50 of 100 gives 16 of the 33 pixels.
            g.setClip(2 + hudLeftIcon.getWidth(), 7, player.hp * 33 / player.maxHp, 5);
        }
        g.drawImage(barFillImage, 2 + hudLeftIcon.getWidth(), 7, 0);

        // MP bar
        if (player.maxMp > 0) {
            g.setClip(2 + hudLeftIcon.getWidth(), 12, player.mp * 33 / player.maxMp, 5);
        }
        // barFillImage is drawn at y 7 both times. The clip at y 12 exposes its rows 5..9, so
        // those rows hold the second bar.
        g.drawImage(barFillImage, 2 + hudLeftIcon.getWidth(), 7, 0);

        // slots: the icon sheet holds 18x18 icons, four per row
        for (int i = 0; i < slotItems.length; i++) {
            if (slotItems[i] > 0) {
                g.setClip(206 - slotFrames[1].getWidth() * (4 - i),
                        26 - slotFrames[1].getHeight() + 3, 18, 18);
                // -294 + 320 is 26, so the icon's top equals the clip's top, 3 pixels below the
                // frame's top. Item i lands 3 pixels inside the frame drawn for idx 3 - i.
                g.drawImage(itemIcons, 206 - slotFrames[1].getWidth() * (4 - i)
                                - 18 * ((slotItems[i] - 1) % 4),
                        -294 + (320 - slotFrames[1].getHeight() + 3)
                                - 18 * ((slotItems[i] - 1) / 4),
                        0);
            }
        }

        g.setClip(0, 0, 240, 320);
        for (int idx = 0; idx < 4; idx++) {
            if (activeSlot == idx) {
                // Anchor 40 is BOTTOM | RIGHT, so each frame ends at (203 - w * idx, 26). The
                // active slot cycles frames 1..7 with frameTick; slotFrames[0] is not used here.
                g.drawImage(slotFrames[(frameTick % 7) + 1],
                        203 - slotFrames[1].getWidth() * idx, 26, 40);
            } else {
                g.drawImage(slotFrames[1],
                        203 - slotFrames[1].getWidth() * idx, 26, 40);
            }
        }
    }

    private static void paintMarker(Graphics g) {
        // The marker is drawn only while events[2].state is 0.
        if (gameEngine.events[2].state != 0) {
            return;
        }

        g.setClip(0, 0, 240, 320);
        // Offsets are in map pixels. Adding the scroll makes the marker move with the map.
        g.drawImage(decorImages[3], gameEngine.scrollX + 0x76, gameEngine.scrollY + 0x133, 0);
    }

    private static void paintDecor(Graphics g) {
        if (gameEngine.events[2].state != 0) {
            return;
        }

        g.setClip(0, 0, 240, 320);

        int[][] offsets = new int[][]{{0x3A, 0x3C}, {0x0D, 0x4A},
                {0x8D, 0x1A}, {0xEA, 0x51}, {0x15A, 0x91}, {0x6A, 0x111},
                {0xF0, 0x173}, {0x130, 0x153}, {0x170, 0x133}, {0xD4, 0x8D},
                {0x104, 0x9D}, {0x23, 0x6A}, {0x13, 0xD9}, {0x14F, 0xB3},
                {0xE0, 0x101}, {0x130, 0xE1}, {0x190, 0xE1}};
        // This array gives the image index for each offset, so the two arrays must keep the same
        // length (17). decorImages[3] is used by paintMarker only.
        int[] map = new int[]{0, 1, 1, 2, 2, 2, 4, 4, 4, 5, 5, 6, 6, 7, 8, 8, 8};

        for (int i = 0; i < map.length; i++) {
            g.drawImage(decorImages[map[i]], gameEngine.scrollX + offsets[i][0],
                    gameEngine.scrollY + offsets[i][1], 0);
        }
    }

    private static void paintMinimap(Graphics g) {
        if (minimapImage == null) {
            return;
        }

        int ox = 240 - minimapImage.getWidth();
        int oy = 1;

        g.setClip(ox, oy, minimapImage.getWidth(), minimapImage.getHeight());
        g.drawImage(minimapImage, ox, oy, 0);

        g.setColor(0xFFFFFF);

        int mw = 25;
        int mh = 25;
        // Multiplying before dividing keeps precision: offsetX 320 on a 40 x 16 = 640-pixel map
        // gives 12 of 25.
        int mx = mw * player.offsetX / (gameEngine.colCount * gameEngine.tileWidth);
        int my = mh * player.offsetY / (gameEngine.rowCount * gameEngine.tileHeight);

        int cx = (240 - minimapImage.getWidth()) + 5 + mx;
        int cy = 8 + my;

        // A 3 x 3 cross marks the player.
        g.drawLine(cx - 1, cy, cx + 1, cy);
        g.drawLine(cx, cy - 1, cx, cy + 1);
    }

    private static void paintEffects(Graphics g) {
        if (effects != null) {
            // The layer advances once per paint, so its speed follows the frame rate.
            effects.update();
            effects.draw(g);
        }
    }

    private void updateScreen() {
        // clear back buffer
        mapGraphics.setColor(0);
        mapGraphics.fillRect(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());


        // visible tile range
        int startCol = -gameEngine.scrollX >> 4;
        int startRow = -gameEngine.scrollY >> 4;

        // One extra row and column cover the partial tiles shown when the scroll is not a multiple
        // of 16.
        int endCol = startCol + gameEngine.visibleCols + 1;
        int endRow = startRow + gameEngine.visibleRows + 1;

        // tileset width in cells
        int tileW = gameEngine.tileset.getWidth() >> 4;
        int tileH = 0;

        // redraw every visible cell
        for (int row = startRow; row < endRow; row++) {
            int py = row - startRow << 4;

            // skip rows outside map
            if (row < 0 || row >= gameEngine.rowCount) {
                continue;
            }

            for (int col = startCol; col < endCol; col++) {

                // skip columns outside map
                if (col < 0 || col >= gameEngine.colCount) {
                    continue;
                }

                int px = col - startCol << 4;

                // map view rendering mode
                if (renderMode == 0) {

                    // Clipping to one cell means blitting the whole tileset shows only the chosen
                    // tile.
                    mapGraphics.setClip(px, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    // Id 0 means no tile in this mode. Id n is tileset cell n - 1: with 8 cells
                    // per row, id 11 is column 2, row 1, drawn at (px - 32, py - 16).
                    int tile1 = unsignedByte(gameEngine.groundTiles[row][col]);
                    if (tile1 != 0) {
                        mapGraphics
                                .drawImage(
                                        gameEngine.tileset,
                                        px
                                                - ((tile1 - 1) % tileW << 4),
                                        py
                                                - ((tile1 - 1) / tileW << 4),
                                        0);
                    }

                    int tile2 = unsignedByte(gameEngine.overlayTiles[row][col]);
                    if (tile2 != 0) {
                        mapGraphics
                                .drawImage(
                                        gameEngine.tileset,
                                        px
                                                - ((tile2 - 1) % tileW << 4),
                                        py
                                                - ((tile2 - 1) / tileW << 4),
                                        0);
                    }

                }

                // per-cell sprite drawing
                else if (renderMode == 1) {
                    // Row-major index of the cell, passed to the sprite routines.
                    int cellIndex = row
                            * gameEngine.colCount
                            + col;
                    int tile1 = unsignedByte(gameEngine.groundTiles[row][col]);
                    drawSpriteFrame(mapGraphics, px, py, gameEngine.tileset,
                            ((tile1 - 1) % tileW << 4),
                            ((tile1 - 1) / tileW << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile1,
                            cellIndex);

                    int tile2 = unsignedByte(gameEngine.overlayTiles[row][col]);
                    drawSpriteFrameAlt(mapGraphics, px, py, gameEngine.tileset,
                            ((tile2 - 1) % tileW << 4),
                            ((tile2 - 1) / tileW << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile2,
                            cellIndex);
                }
            }
        }

        // remember which tile the buffer now starts at
        gameEngine.bufferCol = startCol;
        gameEngine.bufferRow = startRow;
        mapGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Shifts the buffer down one tile and redraws the exposed top row. prevRow receives the
     * current top row, col the left column, visibleRows the column count (visibleCols + 1) and
     * tileH the tileset width in cells.
     */
    private void drawShiftUp(int prevRow, int col, int visibleRows, int tileH) {
        // Bands are copied bottom-up, so each one moves down a tile before the band above is
        // written onto it. Going top-down would smear the top row over the whole buffer. Each band
        // passes through frameImageA instead of being drawn from backgroundImage onto its own
        // surface.
        for (int row = gameEngine.visibleRows; row >= 0; row--) {
            bufferGraphics.fillRect(0, 0, frameImageA.getWidth(), frameImageA.getHeight());
            bufferGraphics.drawImage(backgroundImage, 0, -(row << 4), 0);
            mapGraphics.drawImage(frameImageA, 0, (row + 1) << 4, 0);
        }

        // draw the new top row the same way as the full update
        if (prevRow >= 0 && prevRow < gameEngine.rowCount) {
            // visibleRows carries the column count here.
            for (int newY = col; newY < col + visibleRows; newY++) {
                if (newY < 0 || newY >= gameEngine.colCount) {
                    continue;
                }

                int newX = newY - col << 4;
                if (renderMode == 1) {
                    // compute cellIndex and draw both layers as sprites
                    int cellIndex = cellIndex(prevRow, newY);
                    int tile1 = unsignedByte(gameEngine.groundTiles[prevRow][newY]);
                    drawSpriteFrame(mapGraphics, newX, 0, gameEngine.tileset,
                            ((tile1 - 1) % tileH << 4),
                            ((tile1 - 1) / tileH << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile1,
                            cellIndex);
                    int tile2 = unsignedByte(gameEngine.overlayTiles[prevRow][newY]);
                    drawSpriteFrameAlt(mapGraphics, newX, 0, gameEngine.tileset,
                            ((tile2 - 1) % tileH << 4),
                            ((tile2 - 1) / tileH << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile2,
                            cellIndex);
                } else if (renderMode == 0) {
                    int t1 = unsignedByte(gameEngine.groundTiles[prevRow][newY]);
                    mapGraphics.setClip(newX, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                    // This cell still holds the old top row that was copied down, so it is filled
                    // first. Without the fill, an empty tile (0) would leave that content showing.
                    mapGraphics.fillRect(newX, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (newX - ((t1 - 1) % tileH << 4)), (-((t1 - 1) / tileH << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.overlayTiles[prevRow][newY]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (newX - ((t2 - 1) % tileH << 4)), (-((t2 - 1) / tileH << 4)), 0);
                    }
                }
            }
        }

        // Only the row origin changes, since the column stays the same in a vertical shift.
        gameEngine.bufferRow = prevRow;
    }

    /**
     * Shifts content up one tile. nextTileRow is the new bottom row, row + visibleRows, drawn at y
     * = (nextTileRow - prevRow) * 16; 20 visible rows put it at y 320.
     */
    private void drawShiftDown(int prevRow, int col, int visibleCols, int nextTileRow, int tileH) {
        // Runs top-down, the mirror of drawShiftUp: band y moves to y - 1 before band y + 1 lands
        // on it. Band visibleRows is left for the new bottom row.
        for (int y = 1; y <= gameEngine.visibleRows; y++) {
            bufferGraphics.fillRect(0, 0, frameImageA.getWidth(), frameImageA.getHeight());
            bufferGraphics.drawImage(backgroundImage, 0, -y * gameEngine.tileHeight, 0);
            mapGraphics.drawImage(frameImageA, 0, (y - 1) * gameEngine.tileHeight, 0);
        }

        // draw the new bottom row the same way as the full update
        if (nextTileRow >= 0 && nextTileRow < gameEngine.rowCount) {
            for (int newX = col; newX < col + visibleCols; newX++) {
                if (newX < 0 || newX >= gameEngine.colCount) {
                    continue;
                }

                // newY holds the x pixel of the cell and tileRow its y pixel.
                int newY = newX - col << 4;
                int tileRow = nextTileRow - prevRow << 4;

                if (renderMode == 1) {
                    int cellIndex = cellIndex(nextTileRow, newX);
                    int tile1 = unsignedByte(gameEngine.groundTiles[nextTileRow][newX]);
                    drawSpriteFrame(mapGraphics, newY, tileRow, gameEngine.tileset,
                            (((tile1 - 1) % tileH << 4)), 
                            (((tile1 - 1) / tileH << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile1, cellIndex);
                    int tile2 = unsignedByte(gameEngine.overlayTiles[nextTileRow][newX]);
                    drawSpriteFrameAlt(mapGraphics, newY, tileRow, gameEngine.tileset,
                            (((tile2 - 1) % tileH << 4)), 
                            (((tile2 - 1) / tileH << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile2, cellIndex);
                } else if (renderMode == 0) {
                    mapGraphics.setClip(newY, tileRow, gameEngine.tileWidth, gameEngine.tileHeight);
                    mapGraphics.fillRect(newY, tileRow, gameEngine.tileWidth, gameEngine.tileHeight);
                    int t1 = unsignedByte(gameEngine.groundTiles[nextTileRow][newX]);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (newY - ((t1 - 1) % tileH << 4)), (tileRow - ((t1 - 1) / tileH << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.overlayTiles[nextTileRow][newX]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (newY - ((t2 - 1) % tileH << 4)), (tileRow - ((t2 - 1) / tileH << 4)), 0);
                    }
                }
            }
        }

        gameEngine.bufferRow = prevRow;
    }

    /**
     * The camera moved left one tile. Each band is redrawn tileWidth to the right and the new left
     * column goes at x 0. prevRow receives the top row, visibleRows the row count (visibleRows +
     * 1) and tileH the tileset width in cells.
     */
    private void drawShiftRight(int prevRow, int col, int visibleRows, int lastTileX, int tileH) {
        for (int y = gameEngine.visibleRows; y >= 0; y--) {
            bufferGraphics.fillRect(0, 0, frameImageA.getWidth(), frameImageA.getHeight());
            bufferGraphics.drawImage(backgroundImage, 0, -(y << 4), 0);
            mapGraphics.drawImage(frameImageA, gameEngine.tileWidth, y << 4, 0);
        }

        // draw the new leftmost column the same way as the full update
        if (col >= 0 && col < gameEngine.colCount) {
            for (int newY = prevRow; newY < prevRow + visibleRows; newY++) {
                if (newY < 0 || newY >= gameEngine.rowCount) {
                    continue;
                }

                // newX holds the y pixel of the cell.
                int newX = newY - prevRow << 4;
                if (renderMode == 1) {
                    int cellIndex = cellIndex(newY, col);
                    int tile1 = unsignedByte(gameEngine.groundTiles[newY][col]);
                    drawSpriteFrame(mapGraphics, 0, newX, gameEngine.tileset,
                            (((tile1 - 1) % tileH << 4)), 
                            (((tile1 - 1) / tileH << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile1, cellIndex);
                    int tile2 = unsignedByte(gameEngine.overlayTiles[newY][col]);
                    drawSpriteFrameAlt(mapGraphics, 0, newX, gameEngine.tileset,
                            (((tile2 - 1) % tileH << 4)), 
                            (((tile2 - 1) / tileH << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile2, cellIndex);
                } else if (renderMode == 0) {
                    mapGraphics.setClip(0, newX, gameEngine.tileWidth, gameEngine.tileHeight);
                    mapGraphics.fillRect(0, newX, gameEngine.tileWidth, gameEngine.tileHeight);
                    int t1 = unsignedByte(gameEngine.groundTiles[newY][col]);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset,
                                (-((t1 - 1) % tileH << 4)), (newX - ((t1 - 1) / tileH << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.overlayTiles[newY][col]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (-((t2 - 1) % tileH << 4)), (newX - ((t2 - 1) / tileH << 4)), 0);
                    }
                }
            }
        }

        gameEngine.bufferCol = col;
    }

    /**
     * The camera moved right one tile. Each band is read tileWidth further right and drawn at x 0,
     * moving content one tile left. prevCol receives the new right-edge column, col + visibleCols,
     * which is drawn at x = visibleCols * 16.
     */
    private void drawShiftLeft(int prevRow, int col, int visibleRows, int prevLimit, int prevCol, int tileH) {
        for (int y = gameEngine.visibleRows; y >= 0; y--) {
            int p = y * gameEngine.tileWidth;
            bufferGraphics.fillRect(0, 0, frameImageA.getWidth(), frameImageA.getHeight());
            bufferGraphics.drawImage(backgroundImage, -gameEngine.tileWidth, -p, 0);
            mapGraphics.drawImage(frameImageA, 0, p, 0);
        }

        // draw the new rightmost column the same way as the full update
        if (prevCol >= 0 && prevCol < gameEngine.colCount) {
            for (int newY = prevRow; newY < prevRow + visibleRows; newY++) {
                if (newY < 0 || newY >= gameEngine.rowCount) {
                    continue;
                }

                int newX = prevCol - col << 4;
                int newY2 = newY - prevRow << 4;
                if (renderMode == 1) {
                    int cellIndex = cellIndex(newY, prevCol);
                    int tile1 = unsignedByte(gameEngine.groundTiles[newY][prevCol]);
                    drawSpriteFrame(mapGraphics, newX, newY2, gameEngine.tileset,
                            ((tile1 - 1) % tileH << 4),
                            ((tile1 - 1) / tileH << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile1,
                            cellIndex);
                    int tile2 = unsignedByte(gameEngine.overlayTiles[newY][prevCol]);
                    drawSpriteFrameAlt(mapGraphics, newX, newY2, gameEngine.tileset,
                            ((tile2 - 1) % tileH << 4),
                            ((tile2 - 1) / tileH << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile2,
                            cellIndex);
                } else if (renderMode == 0) {
                    mapGraphics.setClip(newX, newY2, gameEngine.tileWidth, gameEngine.tileHeight);
                    mapGraphics.fillRect(newX, newY2, gameEngine.tileWidth, gameEngine.tileHeight);
                    int t1 = unsignedByte(gameEngine.groundTiles[newY][prevCol]);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset,
                                (newX - ((t1 - 1) % tileH << 4)), (newY2 - ((t1 - 1) / tileH << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.overlayTiles[newY][prevCol]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset,
                                (newX - ((t2 - 1) % tileH << 4)), (newY2 - ((t2 - 1) / tileH << 4)), 0);
                    }
                }
            }
        }

        gameEngine.bufferCol = col;
    }
}
