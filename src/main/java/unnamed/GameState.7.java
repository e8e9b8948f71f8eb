package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends GameScreen{

    public static int[] arr = new int[4];
    public static int magicIndex;
    public static int screenState2;
    public static int menuState;
    public static int endingFlag;
    public static int frameCount2;
    public static Sprite player;
    public int keyCode;
    public static String[] labels;
    public static String message = "";
    public static int frameTick;
    public static int counter = 0;
    public int cooldown;
    public int cursorOffset;
    public int focusY;
    public static Image backgroundImage;
    public static int frameIndex;
    public static Image overlayImage;
    public static Image panelImage;
    public static Image iconSheet;
    public static Image cursorImage;
    public static Image boxIndexImage;
    public static Image[] boxImages;
    public static Image headerImage;
    public static Image[] frames;
    public static byte[] dataA;
    public static byte[] boxLevels;
    public static int counterA;
    public static byte[] allItems;
    public static byte panelSide;
    public static int columnOffset;
    public static int rowOffset;
    public static int rowCount;
    public static int rowSize;
    public static byte[] bufferD;
    public static byte[] bufferE;
    public static Image digitImage;
    public static Image[] slotFrames;
    public static int helpVisible;

    // Key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys.
    private void handleKey() {
        int key = keyCode;
        switch(menuState) {
            // Cells 3-5, 6-8 and 9-11 form three columns of three, 12-14 form a row under them,
            // and 15 is a single cell. Key -1 raises the index and -2 lowers it. For example, from
            // 5 repeated -1 goes to 12, then 15, then wraps to 3.
            case 3540: 
                switch(key) {
                    case -1: 
                        if (counterA < 5) {
                            counterA += 1;
                        }
                        else if (counterA == 5) {
                            counterA = 12;
                        }
                        else if (counterA < 8) {
                            counterA += 1;
                        }
                        else if (counterA == 8) {
                            counterA = 13;
                        }
                        else if (counterA < 11) {
                            counterA += 1;
                        }
                        else if (counterA == 11) {
                            counterA = 14;
                        }
                        else if (counterA <= 14) {
                            counterA = 15;
                        }
                        else if (counterA == 15) {
                            counterA = 3;
                        }
                        break;
                    case -2: 
                        if (counterA == 3) {
                            counterA = 15;
                        }
                        else if (counterA < 6) {
                            counterA -= 1;
                        }
                        else if (counterA == 6) {
                            counterA = 13;
                        }
                        else if (counterA < 9) {
                            counterA -= 1;
                        }
                        else if (counterA == 9) {
                            counterA = 14;
                        }
                        else if (counterA < 12) {
                            counterA -= 1;
                        }
                        else if (counterA == 12) {
                            counterA = 5;
                        }
                        else if (counterA == 13) {
                            counterA = 8;
                        }
                        else if (counterA == 14) {
                            counterA = 11;
                        }
                        else if (counterA == 15) {
                            counterA = 12;
                        }
                        break;
                    // Left and right move across {3,6,9}, {4,7,10}, {5,8,11} and {12,13,14}, and
                    // each of these wraps at its ends. From 15, both keys go to 14.
                    case -3: 
                        if(counterA == 3) counterA = 9;
                        else if(counterA == 4) counterA = 10;
                        else if(counterA == 5) counterA = 11;
                        else if(counterA < 12) counterA -= 3;
                        else if(counterA == 12) counterA = 14;
                        else if(counterA < 15) counterA -= 1;
                        else if(counterA == 15) counterA = 14;
                        break;
                    case -4: 
                        if(counterA < 9) counterA += 3;
                        else if(counterA == 9) counterA = 3;
                        else if(counterA == 10) counterA = 4;
                        else if(counterA == 11) counterA = 5;
                        else if(counterA < 14) counterA += 1;
                        else if(counterA == 14) counterA = 12;
                        else if(counterA == 15) counterA = 14;
                        break;
                    case -6:
                    case -5: 
                        buildDetailText(8);
                        setSubStage(3541);
                        break;
                    case -7: 
                        releaseMaskImages();
                        setStage(350);
                }
                break;
            case 3541: 
                switch(key) {
                    case -3: 
                        // Left and right cycle helpVisible through 0..2, wrapping at both ends.
                        if(helpVisible == 0) helpVisible = 2;
                        else helpVisible -= 1;
                        break;
                    case -4: 
                        if(helpVisible == 2) helpVisible = 0;
                        else helpVisible += 1;
                        break;
                    case -6:
                    case -5: 
                        handleCommand();
                        break;
                    case -7: 
                        setSubStage(3540);
                }
                break;
            // These sub-stages react only to fire, which returns to the cell grid.
            case 3542: 
            case 3543: 
            case 3544: 
            case 3545: 
            case 3546: 
            case 3547: 
                switch(key) {
                    case -5: 
                        setSubStage(3540);
                }
        }
    }

    private void paintInventory2(Graphics g2) {
        paintBackdrop2(g2);
        // The icon sheet is a grid of 18x18 cells. Item ids start at 1, so id n sits in cell n-1.
        // For example, a 90-pixel-wide sheet holds 5 cells per row, which puts id 7 at column 1,
        // row 1.
        int iconsPerRow = cursorImage.getWidth() / 18;
        g2.setClip(0, 0, 240, 60);
        drawOutlinedText(g2, GameEngine.menuLabels[2], (240 - GameEngine.defaultFont.stringWidth(GameEngine.menuLabels[2])) / 2, 10, 13989898, 0xffffff);

        g2.drawImage(headerImage, 15, 40, 0);

        drawDigits(g2, "" + player.timer, digitImage, 15 + headerImage.getWidth() + 5, 42, 7); 

        int slotWidth = slotFrames[0].getWidth();
        int slotHeight = slotFrames[0].getHeight();

        
        for (int i = 0; i < 4; i++) {
            int offsetX = 10 + (i % 2) * slotWidth;
            int offsetY = 60 + (i / 2) * slotHeight;
            g2.setClip(offsetX, offsetY, slotWidth, slotHeight);
            // Only the top two left slots get a slot frame. The lower row is covered by one of
            // frames[0..2] drawn below it, chosen by whether the cursor is on slot 2 or slot 3.
            if(i < 2) g2.drawImage(slotFrames[0], offsetX, offsetY, 0);
            int itemIndex = bufferD[i];
            if (itemIndex > 0) {
                int centerX = offsetX + (slotWidth - 18) / 2;
                int centerY = offsetY + (slotHeight - 18) / 2;
                g2.setClip(centerX, centerY, 18, 18);
                // The whole sheet is shifted so that the wanted cell lands inside the 18x18 clip
                // set above.
                g2.drawImage(cursorImage, centerX - (itemIndex - 1) % iconsPerRow * 18, centerY - (itemIndex - 1) / iconsPerRow * 18, 0);
            }
        }

        if(panelSide == 0) {
            if(columnOffset == 2) {
                g2.setClip(0, 0, 240, 320);
                g2.drawImage(frames[1], 10, 60 + slotHeight, 0);
            } else if(columnOffset == 3) {
                g2.setClip(0, 0, 240, 320);
                g2.drawImage(frames[2], 10, 60 + slotHeight, 0);
            } else {
                g2.setClip(0, 0, 240, 320);
                g2.drawImage(frames[0], 10, 60 + slotHeight, 0);
            }
        } else {
            g2.setClip(0, 0, 240, 320);
            g2.drawImage(frames[0], 10, 60 + slotHeight, 0);
        }

        for(int i = 0; i < 4; i++) {
            int offsetX = 10 + (i % 2) * slotWidth;
            int offsetY = 60 + (i / 2) * slotHeight;
            // The left cursor slot is columnOffset minus two per rowOffset. frameTick/2%2 shifts
            // the marker by one pixel every two ticks so that it pulses.
            if(panelSide == 0 && columnOffset - rowOffset * 2 == i) {
                g2.setClip(offsetX + slotFrames[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + slotFrames[0].getHeight() / 2 + frameTick / 2 % 2, slotFrames[0].getWidth(), slotFrames[0].getHeight());
                g2.drawImage(boxIndexImage, offsetX + slotFrames[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + slotFrames[0].getHeight() / 2 + frameTick / 2 % 2, 0);
            }
        }

        for (int i = 0; i < 6; i++) {
            int offsetX = 100 + (i % 2) * slotWidth;
            int offsetY = 60 + (i / 2) * slotHeight;
            g2.setClip(offsetX, offsetY, slotWidth, slotHeight);
            g2.drawImage(slotFrames[0], offsetX, offsetY, 0);
            // dataA holds the six entries currently visible in the scrolled list, and a value of 0
            // or less means the slot is empty.
            int itemIndex = dataA[i];
            if (itemIndex > 0) {
                int centerX = offsetX + (slotWidth - 18) / 2;
                int centerY = offsetY + (slotHeight - 18) / 2;
                g2.setClip(centerX, centerY, 18, 18);
                g2.drawImage(cursorImage, centerX - (dataA[i] - 1) % iconsPerRow * 18, centerY - (dataA[i] - 1) / iconsPerRow * 18, 0);
            }
        }
        
        for(int i = 0; i < 6; i++) {
            int offsetX = 100 + (i % 2) * slotWidth;
            int offsetY = 60 + (i / 2) * slotHeight;
            // rowCount is an absolute list index and rowSize is the first visible row, so the
            // on-screen slot is rowCount - rowSize*2, which falls in 0..5.
            if(panelSide == 1 && rowCount - rowSize * 2 == i) {
                g2.setClip(offsetX + slotFrames[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + slotFrames[0].getHeight() / 2 + frameTick / 2 % 2, slotFrames[0].getWidth(), slotFrames[0].getHeight());
                g2.drawImage(boxIndexImage, offsetX + slotFrames[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + slotFrames[0].getHeight() / 2 + frameTick / 2 % 2, 0);
            }
        }

        g2.setClip(0, 0, 240, 320);
        drawRotated90(g2, boxImages[0], 220, 63, 17);
        // The scroll marker moves down two pixels per scrolled row, plus an extra two once rowSize
        // reaches 15.
        drawRotated180(g2, boxImages[1], 220, 76 + (rowSize >= 15 ? 2 : 0) + 2 * rowSize, 17);
    }

    private void handleSelectionKey() {
        if(endingFlag == 3550) { 
            int columnIdx, rowIdx, offsetX, offsetY;
            if(panelSide == 0) {
                columnIdx = columnOffset;
                rowIdx = rowOffset;
            } else {
                columnIdx = rowCount;
                rowIdx = rowSize;
            }
            // offsetX and offsetY keep the position from before this key. offsetX/2*2 is the first
            // index of that position's two-wide row.
            offsetY = rowIdx;
            offsetX = columnIdx;
            switch(keyCode) {
                case -1:
                    if(panelSide == 0) {
                        columnIdx -= 2;
                        if(columnIdx < 0) columnIdx += 2;
                        columnOffset = columnIdx;
                        rowOffset = 0;
                    } else if(panelSide == 1) {
                        columnIdx -= 2;
                        if(columnIdx < 0) columnIdx += 2;
                        // Moving above the top visible row scrolls up by one row and reloads the
                        // visible slots starting at index offsetY*2.
                        if(columnIdx / 2 < offsetY) {
                            offsetY--;
                            if(offsetY < 0) offsetY = 0;
                            copyRowToY(offsetY * 2);
                        }
                        rowCount = columnIdx;
                        rowSize = offsetY;
                    }
                    break;
                case -2:
                    if(panelSide == 0) {
                        columnIdx += 2;
                        if(columnIdx > 3) columnIdx -= 2;
                        columnOffset = columnIdx;
                        rowOffset = 0;
                    } else {
                        if(panelSide == 1) {
                            columnIdx += 2;
                            if(columnIdx > allItems.length - 1) columnIdx -= 2;
                            // Three rows are visible, so the list scrolls once the cursor row is
                            // more than two rows below the top. The top row is capped at
                            // (length-1)/2 - 2. For example, 20 items give rows 0..9, so the top
                            // row is at most 7.
                            if(columnIdx / 2 - offsetY > 2) {
                                offsetY++;
                                if(offsetY > (allItems.length - 1) / 2 - 2) offsetY = (allItems.length - 1) / 2 - 2;
                                copyRowToY(offsetY * 2);
                            }
                            rowCount = columnIdx;
                            rowSize = offsetY;
                        }
                    }
                    break;
                case -3: 
                    if(columnIdx >= offsetX / 2 * 2) columnIdx--;
                    if(panelSide == 1) {
                        if(columnIdx < offsetX / 2 * 2) {
                            rowCount = offsetX / 2 * 2;
                            rowSize = offsetY;
                            // Leaving the right list past its left edge lands on the right column
                            // of the matching left row. Visible row r maps to slot 2r+1, capped at
                            // 3 because the left grid has only slots 0..3.
                            columnOffset = rowOffset * 2 + (rowCount / 2 - rowSize) * 2 + 1;
                            if(columnOffset > 3) columnOffset = 3;
                            panelSide = 0;
                        } else {
                            rowCount = columnIdx;
                            rowSize = offsetY;
                        }
                    } else {
                        if(columnIdx < offsetX / 2 * 2) columnIdx = offsetX / 2 * 2;
                        columnOffset = columnIdx;
                        rowOffset = offsetY;
                    }
                    break;
                case -4:
                    if(columnIdx < offsetX / 2 * 2 + 2) columnIdx++;
                    if(panelSide == 0) {
                        if(columnIdx >= offsetX / 2 * 2 + 2) {
                            columnOffset = offsetX / 2 * 2 + 1;
                            rowOffset = offsetY;
                            // Leaving the left grid past its right edge lands on the left column
                            // of the same visible row of the list.
                            rowCount = rowSize * 2 + (columnOffset / 2 - rowOffset) * 2;
                            panelSide = 1;
                        } else {
                            columnOffset = columnIdx;
                            rowOffset = offsetY;
                        }
                    } else {
                        if(columnIdx >= offsetX / 2 * 2 + 2) {
                            columnIdx = offsetX / 2 * 2 + 1;
                        }
                        rowCount = columnIdx;
                        rowSize = offsetY;
                    }
                    break;
                case -6:
                case -5:
                    if(panelSide == 0) {
                        // A non-empty slot opens its detail view. Slots 2 and 3 are also handled
                        // as commands below, whether or not they hold an item.
                        if(bufferD[offsetX - offsetY * 2] > 0) {
                            buildDetailText(7);
                            setFlag(3553);
                        }
                        if(columnOffset == 3) {
                            // Move the held items into the first free box slots
                            boolean flag = false;
                            // Each of the first two held items goes into the first box entry equal
                            // to 0, and its bufferD and bufferE entries are both cleared. If no
                            // entry is free, the item stays held.
                            for(int i = 0; i < 2; i++) {
                                if(bufferD[i] > 0) {
                                    for(int k = 0; k < boxLevels.length; k++) {
                                        if(boxLevels[k] != 0) continue;
                                        boxLevels[k] = bufferD[i];
                                        bufferE[i] = 0;
                                        bufferD[i] = 0;
                                        flag = true;
                                        break;
                                    }
                                }
                                if(flag) {
                                    // Once anything has been moved, the visible list slots are
                                    // reloaded from the current scroll row.
                                    copyRowToY(rowSize * 2);
                                }
                            }
                        } else if(columnOffset == 2) {
                            mergeSelectedItems();
                        }
                    } else if(panelSide == 1) {
                        if(dataA[offsetX - offsetY * 2] > 0) {
                            buildDetailText(6);
                            setFlag(3552);
                        }
                    }
                    break;
                case -7: 
                	// There is no break here, but falling into default only breaks, so nothing
                	// else runs.
                	releaseMainImages();
                    setStage(350);
                default:
                    break;
            }
        }
        else { 
            // In the two detail views, left and right set helpVisible to 0 or 1, and -7 returns to
            // navigation.
            if(endingFlag == 3552 || endingFlag == 3553) {
                switch(keyCode) {
                    case -6:
                    case -5: 
                        handleCommand();
                        break;
                    case -7: 
                        setFlag(3550);
                        break;
                    case -3: 
                        helpVisible = 0;
                        break;
                    case -4: 
                        helpVisible = 1;
                        break;
                }
            } else {
                switch(keyCode) {
                    case -5: 
                        setFlag(3550);
                        break;
                }
            }
        }
    }
}
