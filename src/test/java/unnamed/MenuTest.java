/*
 * Drives the in-game menu through key presses on one game that is started once for the whole
 * class. Before each test, toBar backs out of whatever screen the previous test left open until it
 * reaches stage 350 with entry 0 selected. Each test then walks one screen and checks GameState
 * fields after the presses. Helpers repeat a key until a condition holds, fill the box and forge
 * arrays directly, and paint to an off-screen image so the drawing code runs too. Tests that
 * change a shared table or the random source put it back in finally, because later tests reuse the
 * same game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu (left soft key, scene 35) and its screens. Everything here happens in scene
 * 35, where the game loop only counts frames: no sprite, enemies included, moves while the menu
 * is open, so these tests need no activation.
 */
public class MenuTest extends GameRun {

    /**
     * Runs once for the class, so every test inherits whatever state the previous test leaves
     * behind; that is why toBar resets only the menu position.
     */
    @BeforeClass
    public static void boot() throws Exception {
        start();
        toTitle(-7);
        enterWorld();
    }

    /** Every test starts on the menu bar (stage 350) with the first entry selected. */
    @Before
    public void toBar() throws Exception {
        // A test may leave the menu closed (the bar's right soft key goes to scene 32), so the
        // left soft key is held until scene 35 comes back.
        if (GameState.scene != 35) {
            holdUntilScene(-6, 35);
        }
        // Messages close on fire; everything else steps back on the right soft key.
        for (int i = 0; GameState.menuStage != 350; i++) {
            // The ten-press bound makes setup fail on a screen that never returns to stage 350,
            // instead of looping forever.
            assertTrue(i < 10);
            // Stage 355 outside forge states 3550, 3552 and 3553, or stage 354 past talent state
            // 3541, counts as a message. For example, forge state 3554 gets -5, while state 3550
            // gets -7.
            boolean message = GameState.menuStage == 355 && GameState.forgeState != 3550
                    && GameState.forgeState != 3552 && GameState.forgeState != 3553
                    || GameState.menuStage == 354 && GameState.talentState > 3541;
            press(message ? -5 : -7);
        }
        // -4 steps the bar forward and wraps after entry 4, so this always ends on entry 0.
        pressUntil(-4, () -> game.optionIndex == 0);
    }

    /** Presses key until c holds; fails after 40 presses. */
    private static void pressUntil(int key, Condition c) throws Exception {
        // The condition is checked before each press, so nothing is pressed when c already holds;
        // the message names the key to show which move got stuck.
        for (int i = 0; !c.holds(); i++) {
            assertTrue("key " + key + " did not get there", i < 40);
            press(key);
        }
    }

    /** Paints one frame through the game's own paint into an off-screen image. */
    private static void paint() {
        // A 240x320 image gives paint a real Graphics; no pixel is checked, so this only runs the
        // drawing code for the current stage.
        game.paint(Image.createImage(240, 320).getGraphics());
    }

    /** From the bar: moves to the entry and opens it with fire, then paints it. */
    private static void open(int entry) throws Exception {
        // The paint right after fire runs the opened screen's drawing against the state it opened
        // with.
        pressUntil(-4, () -> game.optionIndex == entry);
        press(-5);
        paint();
    }

    /** The box (36 slots) holds ids, only the weapon slot is filled, the forge is empty. */
    private static void box(int weapon, int... ids) {
        // Slots past the given ids are set to zero, so each call fully decides the box; box(4, 5,
        // 1) leaves 5 and 1 in slots 0 and 1 and zero in slots 2 to 35.
        for (int i = 0; i < 36; i++) {
            GameState.boxItems[i] = (byte) (i < ids.length ? ids[i] : 0);
        }
        // All four equipment and forge places are cleared before the weapon goes into slot 1, the
        // only slot these tests equip.
        for (int i = 0; i < 4; i++) {
            GameState.equippedItems[i] = 0;
            GameState.visibleForgeItems[i] = 0;
            GameState.forgeItems[i] = 0;
        }
        GameState.equippedItems[1] = (byte) weapon;
    }

    /**
     * The lines are joined without separators, so contains() can match text that wrapping split
     * across two lines.
     */
    private static String detail() {
        return String.join("", GameState.detailLines);
    }

    // --- the bar ---------------------------------------------------------------------------

    @Test
    public void barCyclesWrapsAndCloses() throws Exception {
        // From entry 0, -3 wraps to 4 and key 54 wraps forward to 0. Key 52 then takes 0 back to
        // 4, so the following -3 lands on 3. Leaving with the right soft key shows scene 32, and
        // reopening starts on stage 350 at entry 0.
        paint();
        press(-3);
        assertEquals(4, game.optionIndex);
        press(54);
        assertEquals(0, game.optionIndex);
        press(52);
        press(-3);
        assertEquals(3, game.optionIndex);
        press(-4);
        assertEquals(4, game.optionIndex);
        press(-7);
        assertEquals(32, GameState.scene);
        holdUntilScene(-6, 35);
        assertEquals(350, GameState.menuStage);
        assertEquals(0, game.optionIndex);
    }

    // --- entry 0: status -------------------------------------------------------------------

    @Test
    public void statusOpensOnFiveAndReturns() throws Exception {
        // Key 53 opens the status page (stage 351) straight from the bar, without moving the
        // selection first.
        press(53);
        assertEquals(351, GameState.menuStage);
        paint();
        press(-7);
        assertEquals(350, GameState.menuStage);
    }

    // --- entry 1: equipment ----------------------------------------------------------------

    @Test
    public void equipmentSwapsTheWeaponFromTheBox() throws Exception {
        // Weapon 4 is equipped; the box holds 5 in slot 0 and 1 in slot 1.
        box(4, 5, 1);
        int attack = GameState.player.attack;
        open(1);
        assertEquals(352, GameState.menuStage);
        assertEquals(3520, GameState.equipState);
        // Cursor 4 reaches the box list. The first fire shows the detail (3521), and the second
        // fire swaps weapon 5 into slot 1 and weapon 4 into box slot 0, where 5 was.
        pressUntil(-4, () -> GameState.equipCursor == 4);
        press(-5);
        assertEquals(3521, GameState.equipState);
        // Only the first six characters are matched, because the detail text is split into wrapped
        // lines.
        assertTrue(detail().contains(GameConstants.equipmentInfo[4][3].substring(0, 6)));
        paint();
        press(-5);
        assertEquals(3520, GameState.equipState);
        assertEquals(5, GameState.equippedItems[1]);
        assertEquals(4, GameState.boxItems[0]);
        // weapon 4 (attack +20) off, weapon 5 (+10) on
        assertEquals(attack - 10, GameState.player.attack);
        paint();
        press(-7);
        assertEquals(350, GameState.menuStage);
    }

    @Test
    public void equipRefusesLowLevelAndGemAndFullBox() throws Exception {
        // The box holds weapon 5 in slot 0 and gem 8 in slot 1.
        box(4, 5, 8);
        // Row 4 is the row whose detail the swap test reads for item 5. It is cloned before field
        // 6 is raised one past the player's rank, and restored in finally because the table is
        // shared.
        byte[] row = GameConstants.equipmentTable[4].clone();
        try {
            GameConstants.equipmentTable[4][6] = (byte) (GameState.player.rank + 1);
            open(1);
            pressUntil(-4, () -> GameState.equipCursor == 4);
            press(-5);
            press(-5); // weapon 5 above the player's rank
            assertEquals(3520, GameState.equipState);
            assertEquals(4, GameState.equippedItems[1]);
            assertEquals(5, GameState.boxItems[0]);
            // -4 moves the selection to box entry 1, the gem.
            press(-4);
            press(-5);
            press(-5); // the gem 8 is no equipment
            assertEquals(3520, GameState.equipState);
            assertEquals(4, GameState.equippedItems[1]);
            assertEquals(8, GameState.boxItems[1]);
            // Filling slots 2 to 35 with item 1 leaves no empty slot, since slots 0 and 1 already
            // hold 5 and 8.
            for (int i = 2; i < 36; i++) {
                GameState.boxItems[i] = 1;
            }
            // -1 followed by two -3 presses brings the cursor back to 1, the weapon slot.
            press(-1);
            press(-3);
            press(-3);
            assertEquals(1, GameState.equipCursor);
            press(-5);
            press(-5); // no free box slot to take the weapon off into
            assertEquals(4, GameState.equippedItems[1]);
        } finally {
            GameConstants.equipmentTable[4] = row;
        }
    }

    // --- entry 2: item grid ----------------------------------------------------------------

    @Test
    public void itemGridScrollsAndBuildsDetail() throws Exception {
        // The first 12 slots hold i % 7 + 1, so items 1 to 7 repeat; slot 11 holds 5.
        for (int i = 0; i < 36; i++) {
            GameState.allItems[i] = (byte) (i < 12 ? i % 7 + 1 : 0);
        }
        open(2);
        assertEquals(353, GameState.menuStage);
        // Three rightward presses reach cell 2, and each down-press adds 3, so the grid rows are
        // three cells wide. The third down-press reaches 11 and scrolls the window one row, whose
        // first visible cell is slot 3.
        press(-4);
        press(-4);
        press(-4);
        assertEquals(2, GameState.gridCursor);
        press(-2);
        press(-2);
        press(-2);
        assertEquals(11, GameState.gridCursor);
        assertEquals(1, GameState.gridScroll);
        assertEquals(GameState.allItems[3], GameState.visibleGridItems[0]);
        press(-5); // item 11 % 7 + 1 = 5
        assertTrue(detail().contains(GameConstants.consumableInfo[4][2].substring(0, 6)));
        paint();
        press(-7);
        assertEquals(350, GameState.menuStage);
    }

    // --- entry 3: forge --------------------------------------------------------------------

    /** randomInt(10) gives (v >>> 1) % 10: 0 passes every forge roll, 1 fails them all. */
    private static Random rolls(int v) {
        // Only nextInt() is overridden; rolls(2) gives (2 >>> 1) % 10 = 1, the value that fails.
        return new Random() {
            public int nextInt() {
                return v;
            }
        };
    }

    @Test
    public void forgeRaisesAWeapon() throws Exception {
        // No weapon is equipped; the box holds weapon 5 and gem 8, the two pieces the forge takes.
        box(0, 5, 8);
        byte[] row = GameConstants.equipmentTable[4].clone();
        Random r = GameState.random;
        try {
            // rolls(0) makes randomInt(10) return 0, so the forge roll passes.
            GameState.random = rolls(0);
            open(3);
            assertEquals(355, GameState.menuStage);
            assertEquals(3550, GameState.forgeState);
            putIn(0);
            putIn(1);
            assertArrayEquals(new byte[] {5, 8, 0, 0}, GameState.visibleForgeItems);
            // Forging raises field 2 of row 4 by 5 and sets field 6 to 1; the gem is used up while
            // the weapon stays in place 0.
            forgeSlot(2);
            press(-5);
            assertEquals(3556, GameState.forgeState);
            paint();
            assertEquals(row[2] + 5, GameConstants.equipmentTable[4][2]);
            assertEquals(1, GameConstants.equipmentTable[4][6]);
            assertArrayEquals(new byte[] {5, 0, 0, 0}, GameState.visibleForgeItems);
            press(-5);
            forgeSlot(3); // everything back into the box
            press(-5);
            assertEquals(5, GameState.boxItems[0]);
            assertArrayEquals(new byte[4], GameState.visibleForgeItems);
            press(-7);
            assertEquals(350, GameState.menuStage);
        } finally {
            GameState.random = r;
            GameConstants.equipmentTable[4] = row;
        }
    }

    @Test
    public void forgeRefusesAndFails() throws Exception {
        // The box holds weapon 5, two gems and item 1.
        box(0, 5, 8, 8, 1);
        byte[] row = GameConstants.equipmentTable[4].clone();
        Random r = GameState.random;
        try {
            // rolls(2) gives (2 >>> 1) % 10 = 1, so every forge roll fails.
            GameState.random = rolls(2);
            open(3);
            putIn(0);
            forgeSlot(2);
            press(-5);
            assertEquals(3551, GameState.forgeState); // one piece only: 物品不足
            paint();
            press(-5);
            // Box index 1, a gem, fills the second place. Index 2, the other gem, finds both
            // places taken, gets 3554 and stays in box slot 2.
            putIn(1);
            putIn(2);
            assertEquals(3554, GameState.forgeState); // both places taken: 物品已满
            paint();
            press(-5);
            assertEquals(8, GameState.boxItems[2]);
            forgeSlot(2);
            press(-5);
            assertEquals(3555, GameState.forgeState); // failed roll: 物品无变化, gem used up
            assertArrayEquals(new byte[] {5, 0, 0, 0}, GameState.visibleForgeItems);
            assertArrayEquals(row, GameConstants.equipmentTable[4]);
            press(-5);
            // Field 6 starts at 1 here to show that a failed roll lowers it to 0.
            GameConstants.equipmentTable[4][6] = 1;
            putIn(2);
            forgeSlot(2);
            press(-5);
            assertEquals(3555, GameState.forgeState); // failed roll from level 1 drops a level
            assertEquals(0, GameConstants.equipmentTable[4][6]);
            press(-5);
            // With the box full of item 1, slot 0 opens the take-off choice (3553), and taking the
            // weapon off is refused with 3554.
            for (int i = 0; i < 36; i++) {
                GameState.boxItems[i] = 1;
            }
            forgeSlot(0);
            press(-5);
            assertEquals(3553, GameState.forgeState);
            paint();
            press(-5); // take it off: the box is full
            assertEquals(3554, GameState.forgeState);
            assertEquals(5, GameState.visibleForgeItems[0]);
            press(-5);
        } finally {
            GameState.random = r;
            GameConstants.equipmentTable[4] = row;
        }
    }

    /** Right list (box) index: selects it and puts it into the forge. */
    private static void putIn(int index) throws Exception {
        // Moves to the right panel, then by two-entry rows: -2 or -1 until listCursor / 2 matches
        // index / 2, then -3 for an even index or -4 for an odd one. For example, index 3 goes
        // down to row 1, then right to 3. The first fire selects (3552) and the second puts the
        // piece in.
        pressUntil(-4, () -> GameState.panelSide == 1);
        pressUntil(index / 2 > GameState.listCursor / 2 ? -2 : -1, () -> GameState.listCursor / 2 == index / 2);
        pressUntil(index % 2 == 0 ? -3 : -4, () -> GameState.listCursor == index);
        press(-5);
        assertEquals(3552, GameState.forgeState);
        paint();
        press(-5);
    }

    /** Left grid: 0 and 1 hold the pieces, 2 forges, 3 takes everything out. */
    private static void forgeSlot(int slot) throws Exception {
        // The left grid is 2x2: slots 0 and 1 sit in the top row (-1 up) and slots 2 and 3 below
        // (-2 down), and -3 or -4 picks the column as in putIn.
        pressUntil(-3, () -> GameState.panelSide == 0);
        pressUntil(slot < 2 ? -1 : -2, () -> GameState.slotCursor / 2 == slot / 2);
        pressUntil(slot % 2 == 0 ? -3 : -4, () -> GameState.slotCursor == slot);
    }

    // --- entry 4: mission ------------------------------------------------------------------

    @Test
    public void missionIsTheLatestTaskWrapped() throws Exception {
        // With flags 0 and 1 set, the screen shows the task asserted below; finally clears both
        // flags so later tests see neither.
        GameState.missionFlags[0] = 1;
        GameState.missionFlags[1] = 1;
        try {
            open(4);
            assertEquals(356, GameState.menuStage);
            assertTrue(detail().startsWith("【当前任务】平定嫪毐叛乱【任务资料】"));
            // Its two line breaks end lines at any font, and wider text wraps further.
            assertTrue(GameState.detailLines.length >= 3);
            press(-7);
            GameState.missionFlags[1] = 0;
            GameState.missionFlags[0] = 0;
            open(4); // no flag set: the last mission stays
            assertTrue(detail().contains("平定嫪毐叛乱"));
            press(-7);
            assertEquals(350, GameState.menuStage);
        } finally {
            GameState.missionFlags[0] = 0;
            GameState.missionFlags[1] = 0;
        }
    }

    // --- stage 354: talents, from the status page -------------------------------------------

    @Test
    public void talentsBuyAndGoToTheQuickBar() throws Exception {
        // With zero points, talent 3 not owned and quick-bar slot 3 empty, the first buy is
        // refused and the second, after one point is added, succeeds.
        GameState.player.talentPoints = 0;
        GameState.talentFlags[3] = 0;
        game.quickBar[3] = 0;
        // Fire on entry 0 opens status, and a second fire opens the talent grid (354) with cursor
        // 3.
        press(-5);
        press(-5);
        assertEquals(354, GameState.menuStage);
        assertEquals(3540, GameState.talentState);
        assertEquals(3, GameState.gridCursor);
        paint();
        // Fire on a talent opens its choice (3541); a further fire tries to buy it.
        press(-5);
        assertEquals(3541, GameState.talentState);
        paint();
        press(-5);
        assertEquals(3542, GameState.talentState); // 天赋点数不足
        paint();
        press(-5);
        // One point lets the repeated buy through: flag 3 is set and the point is spent.
        GameState.player.talentPoints = 1;
        press(-5);
        press(-5);
        assertEquals(3543, GameState.talentState);
        assertEquals(1, GameState.talentFlags[3]);
        assertEquals(0, GameState.player.talentPoints);
        press(-5);
        press(-5);
        press(-4); // 使用: into the quick bar
        press(-5);
        assertEquals(3544, GameState.talentState);
        // The talent at cursor 3 is stored as 4 both in quickBar and in quickSlots.
        assertEquals(4, game.quickBar[3]);
        assertEquals(4, game.quickSlots[3]);
        assertEquals(3, GameState.gridCursor);
        paint();
        press(-5);
        press(-7);
        assertEquals(350, GameState.menuStage);
    }

    @Test
    public void talentRefusalsAndDetail() throws Exception {
        // Fifty points rule out the shortage refusal, so each refusal below comes from ownership
        // or prerequisites.
        GameState.player.talentPoints = 50;
        for (int i = 0; i < 16; i++) {
            GameState.talentFlags[i] = 0;
        }
        GameState.talentFlags[3] = 1;
        press(-5);
        press(-5);
        press(-5);
        press(-5);
        assertEquals(3545, GameState.talentState); // 已经具有此天赋
        press(-5);
        // Right then up lands on talent 7, whose detail is checked next.
        press(-4);
        press(-1);
        assertEquals(7, GameState.gridCursor);
        press(-5);
        assertTrue(detail().contains("连续攻击"));
        press(-5);
        assertEquals(3546, GameState.talentState); // 未具有前一等级天赋 (6)
        press(-5);
        press(-5);
        press(-4);
        press(-5);
        assertEquals(3547, GameState.talentState); // 还未具有此天赋: not into the quick bar
        press(-5);
        // From 7, left followed by two up-presses reaches 12.
        press(-3);
        press(-1);
        press(-1);
        assertEquals(12, GameState.gridCursor);
        // Flag 5 is set but flag 8 is not, so a partial prerequisite is still refused and all 50
        // points remain.
        GameState.talentFlags[5] = 1;
        press(-5);
        press(-5);
        assertEquals(3546, GameState.talentState); // 12 needs 5 and 8
        assertEquals(50, GameState.player.talentPoints);
        press(-5);
    }

    // --- one screen after another ----------------------------------------------------------

    @Test
    public void equipmentAfterForgeAndScrolledKeepsItsWindow() throws Exception {
        // Visiting the forge first checks that the equipment screen rebuilds its box view after
        // another screen. At index 35 the scroll is 33, a three-entry window ending on the last
        // slot.
        box(4, 5, 1, 2, 8, 8, 9);
        open(3);
        press(-7);
        open(1);
        pressUntil(-4, () -> GameState.equipCursor == 4);
        pressUntil(-4, () -> GameState.bagIndex == 35);
        assertEquals(33, GameState.bagScroll);
        press(-3);
        paint();
        press(-7);
        open(1);
        pressUntil(-4, () -> GameState.equipCursor == 4);
        // After reopening, the visible entry at bagIndex - bagScroll must match the box, so the
        // kept scroll and the rebuilt view agree.
        assertEquals(GameState.boxItems[GameState.bagIndex], GameState.visibleBoxItems[GameState.bagIndex - GameState.bagScroll]);
        press(-7);
    }
}
