package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the screen state, cursors, item arrays and cached images for the status, equipment,
 * inventory and skill-tree screens; most of it is static, so it is shared by every instance.
 */
public final class GameState extends GameScreen {
    public static int[] passTime = new int[4];
    public static int mainState;
    public static int subState;
    public static int nextState;
    public static Sprite player;
    public int keyCode;
    public static String[] messageLines;
    public static int anim;
    public static int timerCount = 0;
    public boolean needRedraw;
    public int offsetX;
    public int offsetY;
    public int targetX;
    public int targetY;
    public int moveStep;
    public static byte stateFlag;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Image backImage;
    public static Graphics backGraphics;
    public static Image backgroundImage;
    public static Image[] roleImages;
    public static Image equipIcons;
    public static Image cursorImage;
    public static Image[] scrollBarImages;
    public static Image armIcons;
    public static Image maskImage;
    public static Image moneyImage;
    public static Image[] panelImages;
    public static int equipCursor;
    public static int bagIndex;
    public static int bagScroll;
    public static byte[] equippedItems;
    public static byte[] visibleBagItems;
    public static byte[] bagItems;
    public static int gridCursor;
    public static int gridScroll;
    public static byte[] visibleGridItems;
    public static byte[] gridItems;
    public static byte[] skillLevels;
    public static Image portraitImage;
    public static Image digitImage;
    public static Image barImage;
    public static Image skillIcons;
    public static Image[] boxImages;
    public static Image worldMapImage;
    public static Image mapPointImage;
    public static Image[] xyImages;
    public static int xyImageCount;
    public static int confirmChoice;

    /**
     * Clears the static references together with the cache entries, so no field here still points
     * at an evicted image.
     */
    private static void releaseBattleImages() {
        roleImages = null;
        equipIcons = null;
        cursorImage = null;
        scrollBarImages = null;
        ImageCache.evict("/rs0.png");
        ImageCache.evict("/rs1.png");
        ImageCache.evict("/eq.png");
        ImageCache.evict("/boxindex.png");
        ImageCache.evict("/boxprocess0.png");
        ImageCache.evict("/boxprocess1.png");
    }

    private static void releaseMaskImages() {
        maskImage = null;
        cursorImage = null;
        ImageCache.evict("/mask.png");
        ImageCache.evict("/boxindex.png");
    }

    private static void loadArmImages() {
        armIcons = ImageCache.load("/arm.png");
        scrollBarImages = new Image[2];
        scrollBarImages[0] = ImageCache.load("/boxprocess0.png");
        scrollBarImages[1] = ImageCache.load("/boxprocess1.png");
        cursorImage = ImageCache.load("/boxindex.png");
    }

    private static void releaseArmImages() {
        armIcons = null;
        scrollBarImages = null;
        cursorImage = null;
        ImageCache.evict("/arm.png");
        ImageCache.evict("/boxprocess0.png");
        ImageCache.evict("/boxprocess1.png");
        ImageCache.evict("/boxindex.png");
    }

    /**
     * Loads the arm set first, and then assigns the scroll bar and cursor images again from the
     * same paths.
     */
    private void loadMainImages() {
        loadArmImages();
        moneyImage = ImageCache.load("/money.png");
        equipIcons = ImageCache.load("/eq.png");
        scrollBarImages = new Image[2];
        scrollBarImages[0] = ImageCache.load("/boxprocess0.png");
        scrollBarImages[1] = ImageCache.load("/boxprocess1.png");
        cursorImage = ImageCache.load("/boxindex.png");
        panelImages = new Image[3];
        panelImages[0] = ImageCache.load("/s0.png");
        panelImages[1] = ImageCache.load("/s1.png");
        panelImages[2] = ImageCache.load("/s2.png");
    }

    /**
     * Releases the arm set first, and then evicts the shared scroll bar and cursor paths again
     * along with the main images.
     */
    private void releaseMainImages() {
        releaseArmImages();
        moneyImage = null;
        panelImages = null;
        equipIcons = null;
        scrollBarImages = null;
        cursorImage = null;
        ImageCache.evict("/money.png");
        ImageCache.evict("/s0.png");
        ImageCache.evict("/s1.png");
        ImageCache.evict("/s2.png");
        ImageCache.evict("/eq.png");
        ImageCache.evict("/boxprocess0.png");
        ImageCache.evict("/boxprocess1.png");
        ImageCache.evict("/boxindex.png");
    }

    private static void loadMapImages() {
        worldMapImage = ImageCache.load("/wmap.png");
        mapPointImage = ImageCache.load("/point.png");
    }

    private static void releaseMapImages() {
        worldMapImage = null;
        mapPointImage = null;
        ImageCache.evict("/wmap.png");
        ImageCache.evict("/point.png");
    }

    /**
     * xyImageCount must be set before this runs. It loads /xy/xy0.png up to xy(count-1).png, and a
     * count of 0 leaves an empty array.
     */
    private static void loadXyImages() {
        xyImages = new Image[xyImageCount];
        for (int i = 0; i < xyImageCount; i++) {
            xyImages[i] = ImageCache.load(new StringBuffer("/xy/xy").append(i).append(".png").toString());
        }
    }

    private void paintBackdrop2(Graphics g) {
        drawBackground(g);
    }

    private void paintStatus(Graphics g) {
        g.setFont(GameConstants.defaultFont);
        int digitW = digitImage.getWidth() / 11;
        paintBackdrop2(g);
        String[] astrjob = {"公士", "上造", "簪褭", "不更", "大夫", "官大夫", "公大夫", "公乘", "五大夫", "左庶长", "右庶长", "左更", "中更", "右更", "少上造", "大良造", "驷车庶长", "大庶长", "关内侯", "彻侯"};
        String[] astr = {"金币", "薪俸", "经验", "生命", "魔法", "攻击", "防御", "天赋"};
        g.setColor(0xF0EFF0);
        for (int i = 0; i < astr.length; i++) {
            g.drawRect(20, 77 + 25 * i, 200, 25);
        }
        g.setColor(0xA5A2A5);
        for (int i = 0; i < astr.length; i++) {
            g.drawRect(22, 79 + 25 * i, 200, 25);
        }
        g.setColor(0x3BA2CC);
        for (int i = 0; i < astr.length; i++) {
            g.drawString(astr[i], 40, 78 + 25 * i, 0);
        }
        drawDigits(g, new StringBuffer().append(player.gold).toString(), digitImage, 135, 84, digitW);
        // Salary is derived from rank, so rank 3 shows 150.
        drawDigits(g, new StringBuffer().append(player.rank * 50).toString(), digitImage, 135, 109, digitW);
        drawDigits(g, new StringBuffer().append(player.experience).toString(), digitImage, 135, 134, digitW);
        drawDigits(g, new StringBuffer().append(player.hp).append("/").append(player.maxHp).toString(), digitImage, 135, 159, digitW);
        drawDigits(g, new StringBuffer().append(player.mp).append("/").append(player.maxMp).toString(), digitImage, 135, 184, digitW);
        drawDigits(g, new StringBuffer().append(player.attack).toString(), digitImage, 135, 209, digitW);
        drawDigits(g, new StringBuffer().append(player.defense).toString(), digitImage, 135, 234, digitW);
        drawDigits(g, new StringBuffer().append(player.talentPoints).toString(), digitImage, 135, 259, digitW);
        // The bar fills hp*33/maxHp pixels, so 45/90 gives 16 of 33. maxHp and maxMp must be
        // nonzero here, or the integer division throws ArithmeticException.
        g.setClip(20 + portraitImage.getWidth(), 32, player.hp * 33 / player.maxHp, 5);
        g.drawImage(barImage, 20 + portraitImage.getWidth(), 32, 0);
        // The MP bar clips at y=37 but draws barImage from y=32, so it shows the image's lower
        // five rows while the HP bar shows the upper five.
        g.setClip(20 + portraitImage.getWidth(), 37, player.mp * 33 / player.maxMp, 5);
        g.drawImage(barImage, 20 + portraitImage.getWidth(), 32, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(portraitImage, 21, 20, 0);
        g.setColor(0xF0EFF0);
        g.drawRect(100, 20, 120, 25);
        g.drawRect(100, 45, 120, 25);
        g.setColor(0xA5A2A5);
        g.drawRect(102, 22, 120, 25);
        g.drawRect(102, 47, 120, 25);
        g.setColor(0xff0000);
        g.drawString("秦国吴双", 110, 22, 0);
        // A rank outside 0..19, including a negative one, shows the highest title instead of
        // indexing past the array.
        if (player.rank >= 0 && player.rank <= 19) {
            g.drawString("赐爵" + astrjob[player.rank], 110, 47, 0);
        } else {
            g.drawString("赐爵" + astrjob[19], 110, 47, 0);
        }
    }

    // The digit strip holds 0-9, then '/' and '%'
    private static void drawDigits(Graphics g, String s, Image img, int baseX, int baseY, int w) {
        int h = img.getHeight();
        for (int i = 0; i < s.length(); i++) {
            // Only digits, '/' and '%' map to a strip position; '/' is glyph 10 and '%' is glyph
            // 11.
            int num = s.charAt(i) == '/' ? 10 : (s.charAt(i) == '%' ? 11 : s.charAt(i) - '0');
            g.setClip(baseX + i * w, baseY, w, h);
            // Shifts the whole strip left by num glyphs so that glyph num falls inside the
            // one-glyph clip. For example, '7' at i=2 with w=8 clips at baseX+16 and draws the
            // strip at baseX-40, which puts glyph 7 (offset 56) at baseX+16.
            g.drawImage(img, baseX + (i - num) * w, baseY, 0);
        }
    }

    private void paintEquipment(Graphics g) {
        paintBackdrop2(g);
        g.drawImage(roleImages[anim % 2], 120, 40, 17);
        // Boxes 0-3 are the equipment slots, and boxes 4-6 show the three bag items from bagScroll
        // onward.
        int[] boxX = {108, 68, 108, 148, 77, 106, 135};
        int[] boxY = {25, 48, 107, 48, 145, 145, 145};
        int coon = equipIcons.getWidth() / 18;
        for (int i = 0; i < boxX.length; i++) {
            int ox = boxX[i];
            int oy = boxY[i];
            boolean hasPickerOnThisBox = (i >= 4);
            if (!hasPickerOnThisBox && i != equipCursor) {
                g.setClip(ox, oy, boxImages[0].getWidth(), boxImages[0].getWidth());
                g.drawImage(boxImages[0], ox, oy, 0);
                if (equipCursor != 4) {
                    g.setClip(boxX[4], boxY[4], boxImages[0].getWidth(), boxImages[0].getWidth());
                    g.drawImage(boxImages[0], boxX[4], boxY[4], 0);
                    g.setClip(boxX[5], boxY[5], boxImages[0].getWidth(), boxImages[0].getWidth());
                    g.drawImage(boxImages[0], boxX[5], boxY[5], 0);
                    g.setClip(boxX[6], boxY[6], boxImages[0].getWidth(), boxImages[0].getWidth());
                    g.drawImage(boxImages[0], boxX[6], boxY[6], 0);
                }
            }
            // The selected bag box is skipped here because the second pass draws its highlighted
            // frame.
            if (hasPickerOnThisBox && i != 4 + (bagIndex - bagScroll)) {
                g.setClip(ox, oy, boxImages[0].getWidth(), boxImages[0].getWidth());
                g.drawImage(boxImages[0], ox, oy, 0);
            }
            if (i < 4 && equippedItems[i] >= 1 || i >= 4 && visibleBagItems[i - 4] >= 1) {
                int vv = (i < 4 && equippedItems[i] >= 1) ? equippedItems[i] : visibleBagItems[i - 4];
                int bx = ox + (boxImages[0].getWidth() - 18) / 2;
                int by = oy + (boxImages[0].getHeight() - 18) / 2;
                g.setClip(bx, by, 18, 18);
                // Item ids are 1-based and laid out coon per row in 18px cells. With coon=5, id 7
                // is column 1, row 1.
                g.drawImage(equipIcons, bx - 18 * ((vv - 1) % coon), by - 18 * ((vv - 1) / coon), 0);
            }
        }
        for (int i = 0; i < boxX.length; i++) {
            int ox = boxX[i];
            int oy = boxY[i];
            if (equipCursor < 4 && i == equipCursor) {
                if (equippedItems[i] > 0) {
                    g.setClip(ox - 1, oy - 1, boxImages[1].getWidth(), boxImages[1].getHeight());
                    // anim % (length-1) + 1 cycles through the highlight frames and never picks
                    // the plain frame at index 0.
                    g.drawImage(boxImages[(anim % (boxImages.length - 1)) + 1], ox - 1, oy - 1, 0);
                } else {
                    g.setClip(ox, oy, boxImages[0].getWidth(), boxImages[0].getHeight());
                    g.drawImage(boxImages[0], ox, oy, 0);
                }
            } else if (equipCursor >= 4 && i == 4 + (bagIndex - bagScroll)) {
                if (bagItems[bagIndex] > 0) {
                    g.setClip(ox - 1, oy - 1, boxImages[1].getWidth(), boxImages[1].getHeight());
                    g.drawImage(boxImages[(anim % (boxImages.length - 1)) + 1], ox - 1, oy - 1, 0);
                } else {
                    g.setClip(ox, oy, boxImages[0].getWidth(), boxImages[0].getHeight());
                    g.drawImage(boxImages[0], ox, oy, 0);
                }
            } else {
                continue;
            }
            // anim/2%2 bobs the cursor by one pixel, changing every two frames.
            g.setClip(ox + boxImages[0].getWidth() / 2 + anim / 2 % 2, oy + boxImages[0].getHeight() / 2 + anim / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());
            g.drawImage(cursorImage, ox + boxImages[0].getWidth() / 2 + anim / 2 % 2, oy + boxImages[0].getHeight() / 2 + anim / 2 % 2, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(scrollBarImages[0], 120, 220, 17);
        // The scroll thumb moves one pixel right per bag index.
        g.drawImage(scrollBarImages[1], 12 + (240 - scrollBarImages[0].getWidth() >> 1) + bagIndex, 220, 0);
        g.setClip(104, 55, 50, 30);
        // Cursors past the last slot name, such as the bag row at 4, reuse the last label.
        drawOutlinedText(g, GameConstants.slotNames[(equipCursor <= GameConstants.slotNames.length - 1 ? equipCursor : (GameConstants.slotNames.length - 1))], 104, 55, 0xD5780A, 0xFFFFFF);
    }

    /**
     * Precondition: start + visibleBagItems.length <= bagItems.length. With three visible slots
     * and bagScroll capped at 33, bagItems needs 36 entries.
     */
    private static void copyRowToY(int start) {
        for (int i = 0; i < visibleBagItems.length; i++) {
            visibleBagItems[i] = bagItems[start + i];
        }
    }

    /**
     * Precondition: start + visibleGridItems.length <= gridItems.length. start is gridScroll*3.
     */
    private static void copyRowToAc(int start) {
        for (int i = 0; i < visibleGridItems.length; i++) {
            visibleGridItems[i] = gridItems[start + i];
        }
    }

    private void handleMainKey() {
        // 装备窗口
        if (subState == 3520) {
            switch (keyCode) {
                case -7 -> {
                    releaseBattleImages();
                    // Leaving the equipment window drops its images before switching to stage 350.
                    setStage(350);
                }
                case -5 -> {
                    boolean flag = false;
                    // Details open only when the focused equipment slot or bag slot holds an item
                    // (value >= 1).
                    if (equipCursor < 4 ? equippedItems[equipCursor] >= 1 : visibleBagItems[bagIndex - bagScroll] >= 1) {
                        flag = true;
                    }
                    if (flag) {
                        buildDetailText(0);
                        enterSubState(3521);
                    }
                }
                case -4 -> {
                    // From slot 3 this steps equipCursor to 4, which moves focus into the bag row.
                    if (equipCursor < 4) {
                        if (equipCursor < 4) {
                            equipCursor++;
                        }
                    } else {
                        bagIndex++;
                        // bagIndex stays in 0..35 and bagScroll in 0..33, so the last window shows
                        // items 33-35.
                        if (bagIndex > 35) {
                            bagIndex = 35;
                        }
                        // The window is three slots wide, so it scrolls once the index moves past
                        // the third visible slot.
                        if (bagIndex - bagScroll > 2) {
                            bagScroll++;
                            if (bagScroll > 33) {
                                bagScroll = 33;
                            }
                            copyRowToY(bagScroll);
                        }
                    }
                }
                case -3 -> {
                    if (equipCursor < 4) {
                        equipCursor--;
                        if (equipCursor < 0) {
                            equipCursor = 0;
                        }
                    } else {
                        bagIndex--;
                        if (bagIndex < 0) {
                            bagIndex = 0;
                        }
                        if (bagIndex < bagScroll) {
                            bagScroll--;
                            if (bagScroll < 0) {
                                bagScroll = 0;
                            }
                            copyRowToY(bagScroll);
                        }
                    }
                }
                case -2 -> {
                    if (equipCursor < 4) {
                        equipCursor++;
                    }
                }
                case -1 -> {
                    if (equipCursor < 4) {
                        equipCursor--;
                        if (equipCursor < 0) {
                            equipCursor = 0;
                        }
                    } else {
                        // Moving up from the bag row returns focus to equipment slot 3.
                        equipCursor = 3;
                    }
                }
                default -> {
                }
            }
        } else if (subState == 3521) {
            // Choice prompt: left/right picks, fire confirms
            switch (keyCode) {
                // Backs out of the prompt to the equipment window without confirming.
                case -7 -> subState = 3520;
                case -6, -5 -> confirmSelection();
                case -4 -> confirmChoice = 1;
                case -3 -> confirmChoice = 0;
                default -> {
                }
            }
        }
    }

    private void paintInventory(Graphics g) {
        paintBackdrop2(g);
        drawOutlinedText(g, GameConstants.menuLabels[3], (240 - GameConstants.defaultFont.stringWidth(GameConstants.menuLabels[3])) / 2, 10, 0xD5780A, 0xFFFFFF);
        int coon = armIcons.getWidth() / 18;
        g.setClip(0, 0, 240, 320);
        int coo = boxImages[0].getWidth() + 5;
        int eoo = boxImages[0].getHeight() + 5;
        int cx = (240 - coo * 3) / 2;
        for (int i = 0; i < 9; i++) {
            int box = i % 3;
            int row = i / 3;
            int ox = cx + coo * box;
            int oy = 120 + eoo * row;
            // The selected box skips its plain frame when it holds an item, because the second
            // loop draws the animated frame there.
            if (((gridCursor - gridScroll * 3) != i) || (visibleGridItems[i] <= 0)) {
                g.setClip(ox, oy, coo, eoo);
                g.drawImage(boxImages[0], ox, oy, 0);
            }
            if (visibleGridItems[i] > 0) {
                int bx = ox + (coo - 18) / 2;
                int by = oy + (eoo - 18) / 2;
                g.setClip(bx, by, 18, 18);
                g.drawImage(armIcons, bx - 18 * ((visibleGridItems[i] - 1) % coon), by - 18 * ((visibleGridItems[i] - 1) / coon), 0);
            }
        }
        for (int i = 0; i < 9; i++) {
            int box = i % 3;
            int row = i / 3;
            int ox = cx + coo * box;
            int oy = 60 + eoo * row;
            // The cursor is drawn only while screenState is 19.
            if (screenState == 19 && (gridCursor - gridScroll * 3) == i) {
                if (visibleGridItems[i] > 0) {
                    g.setClip(ox - 1, oy - 1, coo, eoo);
                    g.drawImage(boxImages[(anim % (boxImages.length - 1)) + 1], ox - 1, oy - 1, 0);
                }
                g.setClip(ox + coo / 2 + anim / 2 % 2, oy + eoo / 2 + anim / 2 % 2, coo, eoo);
                g.drawImage(cursorImage, ox + coo / 2 + anim / 2 % 2, oy + eoo / 2 + anim / 2 % 2, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        drawRotated90(g, scrollBarImages[0], 210, 123, 17);
        // The thumb sits at 136+4*gridScroll and shifts up 3px from row 9. gridScroll 2 gives 144,
        // and gridScroll 9 gives 169.
        drawRotated180(g, scrollBarImages[1], 210, (gridScroll >= 9 ? 133 : 136) + 4 * gridScroll, 17);
    }

    private void handleInventoryKey() {
        switch (keyCode) {
            case -7 -> {
                releaseArmImages();
                setStage(350);
            }
            case -5 -> buildDetailText(1);
            case -4 -> {
                // Keeps left/right moves inside the cursor's three-column row. Cursor 4 can reach
                // 5 but not 6.
                if (gridCursor < gridCursor / 3 * 3 + 2) {
                    gridCursor++;
                }
            }
            case -3 -> {
                if (gridCursor > gridCursor / 3 * 3) {
                    gridCursor--;
                }
            }
            case -2 -> {
                // A downward move that would pass the last item is undone.
                gridCursor += 3;
                if (gridCursor > gridItems.length - 1) {
                    gridCursor -= 3;
                }
                // Three rows are visible, so the grid scrolls when the cursor's row goes past
                // gridScroll+2.
                if (gridCursor / 3 - gridScroll > 2) {
                    gridScroll++;
                    // gridScroll is capped at the row of the last item.
                    if (gridScroll > (gridItems.length - 1) / 3) {
                        gridScroll = (gridItems.length - 1) / 3;
                    }
                    copyRowToAc(gridScroll * 3);
                }
            }
            case -1 -> {
                gridCursor -= 3;
                if (gridCursor < 0) {
                    gridCursor += 3;
                }
                if (gridCursor / 3 < gridScroll) {
                    gridScroll--;
                    if (gridScroll < 0) {
                        gridScroll = 0;
                    }
                    copyRowToAc(gridScroll * 3);
                }
            }
            default -> {
            }
        }
    }

    private void paintSkillTree(Graphics g) {
        paintBackdrop2(g);
        // Entries 0-2 sit at x=-50, off the left edge, so indexes stay aligned with skillIcons and
        // skillLevels while only 3..15 are visible.
        int[] boxX = {-50, -50, -50, 46, 46, 46, 79, 79, 79, 112, 112, 112, 46, 79, 112, 46};
        int[] boxY = new int[16];
        boxY[3] = 174;
        boxY[4] = 139;
        boxY[5] = 105;
        boxY[6] = 158;
        boxY[7] = 122;
        boxY[8] = 87;
        boxY[9] = 140;
        boxY[10] = 104;
        boxY[11] = 68;
        boxY[12] = 70;
        boxY[13] = 51;
        boxY[14] = 32;
        boxY[15] = 20;
        int ccyy = 0;
        int ofse = 0;
        g.setClip(0, 0, 240, 320);
        g.setColor(0xD3D2D1);
        g.drawLine(58, 44, 58, 174);
        g.drawLine(91, 75, 91, 158);
        g.drawLine(123, 56, 123, 140);
        g.drawLine(59, 46, 112, 46);
        g.drawLine(59, 61, 79, 61);
        g.drawLine(92, 80, 112, 80);
        g.drawLine(59, 101, 79, 101);
        for (int i = 0; i < boxX.length; i++) {
            ccyy = boxX[i];
            ofse = boxY[i];
            g.setClip(ccyy, ofse, 24, 24);
            g.drawImage(boxImages[0], ccyy, ofse, 0);
            g.setClip(ccyy + 3, ofse + 3, 18, 18);
            // The skill icon sheet is four 18px icons per row, so i=6 is column 2, row 1.
            g.drawImage(skillIcons, ccyy + 3 - 18 * ((i) % 4), ofse + 3 - 18 * ((i) / 4), 0);
            if (skillLevels[i] < 1) {
                // Skills below level 1 get the mask drawn over their icon.
                g.drawImage(maskImage, ccyy + 3, ofse + 3, 0);
            }
        }
        ccyy = 0;
        ofse = 0;
        // Only skills 3..15 can carry the cursor, and this screen reuses gridCursor.
        for (int i = 3; i < boxX.length; i++) {
            if (gridCursor == i) {
                // The += is safe because both values were reset to 0 and at most one index matches
                // gridCursor.
                ccyy += boxX[i] + 12;
                ofse += boxY[i] + 12;
                g.setClip(ccyy, ofse, cursorImage.getWidth() + anim / 2 % 2, cursorImage.getHeight() + anim / 2 % 2);
                g.drawImage(cursorImage, ccyy + anim / 2 % 2, ofse + anim / 2 % 2, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        g.drawString("可用天赋点数：" + player.talentPoints, 240 - 8 * GameConstants.defaultFont.charWidth('我'), 320 - GameConstants.defaultFont.getHeight() - 6, 0);
    }

}
