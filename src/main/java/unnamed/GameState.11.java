package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Screen that saves and restores progress to one record store and pauses or resumes sound when the
 * display is hidden or shown.
 */
public final class GameState extends GameScreen
{
    public static int[] cooldowns = new int[4];
    public static int screen;
    public static int mode;
    public static Sprite player;
    public static Image[] images;
    public static Image image;
    public static byte[] bagItems;
    public static byte[] boxLevels;
    public static byte[] allItems;
    public static byte[] dataE;
    public static int panelWidth;
    public static int panelHeight;
    public int cursorIdx;

    /**
     * Writes the whole save as one record. The field order here is the file format, and loadGame
     * must read the fields in exactly the same order.
     */
    private void saveGame()
    {
        try
        {
            // Removing the old store makes the reopen below start empty. On the first save there
            // is no store yet, so the exception is only printed.
            RecordStore.deleteRecordStore(GameScreen.recordStoreName);
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(GameScreen.gameEngine.levels[0]);
            out.writeByte(GameScreen.gameEngine.levels[1]);
            out.writeByte(GameScreen.gameEngine.levels[2]);
            out.writeByte(GameScreen.gameEngine.levels[3]);
            // writeByte keeps only the low 8 bits, so cooldowns outside -128..127 come back
            // changed after a load.
            out.writeByte(GameState.cooldowns[0]);
            out.writeByte(GameState.cooldowns[1]);
            out.writeByte(GameState.cooldowns[2]);
            out.writeByte(GameState.cooldowns[3]);
            out.writeInt(GameScreen.gameEngine.slots[2].value);
            out.writeInt(GameScreen.gameEngine.slots[3].value);
            out.writeInt(GameState.player.offsetX);
            out.writeInt(GameState.player.offsetY);
            out.writeInt(GameState.player.timer);
            out.writeInt(GameState.player.phase);
            out.writeInt(GameState.player.hitCounter);
            out.writeInt(GameState.player.attr2);
            out.writeInt(GameState.player.attr3);
            out.writeInt(GameState.player.attr4);
            out.writeInt(GameState.player.attr5);
            out.writeInt(GameState.player.attr8);
            out.writeInt(GameState.player.attr9);
            out.writeInt(GameState.player.attr6);
            // Each array is written as an int count followed by its entries. Bag and box entries
            // are pairs: the item id, then column 6 of that item's equipment row.
            out.writeInt(GameState.bagItems.length);
            for (int i = 0; i < GameState.bagItems.length; ++i)
            {
                out.writeByte(GameState.bagItems[i]);
                // An id n > 0 uses row n-1, and an id of 0 uses row 0. A negative id would index
                // out of bounds and abort the save through the catch below.
                out.writeByte(GameConstants.equipmentTable[bagItems[i] <= 0 ? bagItems[i] : bagItems[i] - 1][6]);
            }
            out.writeInt(GameState.boxLevels.length);
            for (int i = 0; i < GameState.boxLevels.length; ++i)
            {
                out.writeByte(GameState.boxLevels[i]);
                out.writeByte(GameConstants.equipmentTable[boxLevels[i] <= 0 ? boxLevels[i] : boxLevels[i] - 1][6]);
            }
            out.writeInt(GameState.allItems.length);
            for (int i = 0; i < GameState.allItems.length; ++i)
            {
                out.writeByte(GameState.allItems[i]);
            }
            out.writeInt(GameState.dataE.length);
            for (int i = 0; i < GameState.dataE.length; ++i)
            {
                out.writeByte(GameState.dataE[i]);
            }
            this.recordStore = RecordStore.openRecordStore(GameScreen.recordStoreName, true);
            final byte[] data = bytes.toByteArray();
            // After the delete this is normally zero, so the record is added and its id is kept in
            // tickCounter. setRecord runs only if the delete failed, and then it reuses the id
            // found by loadGame.
            if (this.recordStore.getNumRecords() == 0)
            {
                GameScreen.tickCounter = this.recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                this.recordStore.setRecord(GameScreen.tickCounter, data, 0, data.length);
            }
            this.recordStore.closeRecordStore();
            // The streams are closed only on success. Any failure above is swallowed, and the
            // store is only closed.
            out.close();
            bytes.close();
        }
        catch (Exception e)
        {
            try
            {
                // If opening failed, this close fails too, and that error is just printed.
                this.recordStore.closeRecordStore();
            }
            catch (Exception closeEx)
            {
                closeEx.printStackTrace();
            }
        }
    }

    /**
     * Reads the record written by saveGame. It assumes the save is the newest record, whose id is
     * one below getNextRecordID.
     */
    private void loadGame()
    {
        // Four-byte placeholder that is stored when the store has no records yet.
        final byte[] blank = new byte[4];
        for (int i = 0; i < 4; ++i)
        {
            blank[i] = 0;
        }
        try
        {
            this.recordStore = RecordStore.openRecordStore(GameScreen.recordStoreName, true);
            GameScreen.tickCounter = this.recordStore.getNextRecordID();
            if (GameScreen.tickCounter > 0)
            {
                --GameScreen.tickCounter;
            }
            if (this.recordStore.getNumRecords() != 0)
            {
                final byte[] data = this.recordStore.getRecord(GameScreen.tickCounter);
                final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                final DataInputStream in = new DataInputStream(bytes);
                GameScreen.gameEngine.levels[0] = in.readByte();
                GameScreen.gameEngine.levels[1] = in.readByte();
                GameScreen.gameEngine.levels[2] = in.readByte();
                GameScreen.gameEngine.levels[3] = in.readByte();
                GameState.cooldowns[0] = in.readByte();
                GameState.cooldowns[1] = in.readByte();
                GameState.cooldowns[2] = in.readByte();
                GameState.cooldowns[3] = in.readByte();
                GameScreen.gameEngine.slots[2].value = in.readInt();
                GameScreen.gameEngine.slots[3].value = in.readInt();
                GameState.player.offsetX = in.readInt();
                GameState.player.offsetY = in.readInt();
                GameState.player.timer = in.readInt();
                GameState.player.phase = in.readInt();
                GameState.player.hitCounter = in.readInt();
                GameState.player.attr2 = in.readInt();
                GameState.player.attr3 = in.readInt();
                GameState.player.attr4 = in.readInt();
                GameState.player.attr5 = in.readInt();
                GameState.player.attr8 = in.readInt();
                GameState.player.attr9 = in.readInt();
                GameState.player.attr6 = in.readInt();
                final int bagCount = in.readInt();
                // The stored count is trusted. A count larger than bagItems.length throws, and the
                // catch then leaves a partly loaded state.
                for (int j = 0; j < bagCount; ++j)
                {
                    GameState.bagItems[j] = in.readByte();
                    // The saved level goes back into column 6 of the item's row. For id 0 it goes
                    // into row 0, which gets no bonus below.
                    GameConstants.equipmentTable[bagItems[j] <= 0 ? bagItems[j] : bagItems[j] - 1][6] = in.readByte();
                    // re-apply the per-level bonuses of the stored piece, by its kind (column 0)
                    if (GameState.bagItems[j] > 0)
                    {
                        // The bonuses are added onto the row's current values, so this assumes the
                        // table still holds base stats. An id that appears twice, or a second
                        // load, adds them again. Example: kind 0 at level 2 adds 6 to columns 1
                        // and 3, 10 to column 4 and 20 to column 5.
                        if (GameConstants.equipmentTable[bagItems[j] - 1][0] == 0)
                        {
                            GameConstants.equipmentTable[bagItems[j] - 1][1] += 3 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][3] += 3 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][4] += 5 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][5] += 10 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[bagItems[j] - 1][0] == 1)
                        {
                            GameConstants.equipmentTable[bagItems[j] - 1][2] += 5 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][5] += 10 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[bagItems[j] - 1][0] == 2)
                        {
                            GameConstants.equipmentTable[bagItems[j] - 1][1] += 5 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][3] += 5 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][4] += 5 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][5] += 20 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[bagItems[j] - 1][0] == 3)
                        {
                            GameConstants.equipmentTable[bagItems[j] - 1][1] += 3 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][3] += 3 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][4] += 5 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                            GameConstants.equipmentTable[bagItems[j] - 1][5] += 20 * GameConstants.equipmentTable[bagItems[j] - 1][6];
                        }
                    }
                }
                final int boxCount = in.readInt();
                // Same rules as the bag loop: the count must fit boxLevels, and bonuses are added
                // per occurrence.
                for (int k = 0; k < boxCount; ++k)
                {
                    GameState.boxLevels[k] = in.readByte();
                    GameConstants.equipmentTable[boxLevels[k] <= 0 ? boxLevels[k] : boxLevels[k] - 1][6] = in.readByte();
                    if (GameState.boxLevels[k] > 0)
                    {
                        if (GameConstants.equipmentTable[boxLevels[k] - 1][0] == 0)
                        {
                            GameConstants.equipmentTable[boxLevels[k] - 1][1] += 3 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][3] += 3 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][4] += 5 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][5] += 10 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[boxLevels[k] - 1][0] == 1)
                        {
                            GameConstants.equipmentTable[boxLevels[k] - 1][2] += 5 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][5] += 10 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[boxLevels[k] - 1][0] == 2)
                        {
                            GameConstants.equipmentTable[boxLevels[k] - 1][1] += 5 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][3] += 5 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][4] += 5 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][5] += 20 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[boxLevels[k] - 1][0] == 3)
                        {
                            GameConstants.equipmentTable[boxLevels[k] - 1][1] += 3 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][3] += 3 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][4] += 5 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                            GameConstants.equipmentTable[boxLevels[k] - 1][5] += 20 * GameConstants.equipmentTable[boxLevels[k] - 1][6];
                        }
                    }
                }
                final int itemCount = in.readInt();
                System.out.println("\u7269\u54c1\u5bb9\u5668\uff1a");
                for (int l = 0; l < itemCount; ++l)
                {
                    GameState.allItems[l] = in.readByte();
                }
                final int flagCount = in.readInt();
                System.out.println("\u5929\u8d4b\u6807\u5fd7\uff1a");
                for (int m = 0; m < flagCount; ++m)
                {
                    GameState.dataE[m] = in.readByte();
                }
                in.close();
                bytes.close();
            }
            else
            {
                // A fresh store gets a placeholder record, and its id becomes the record id used
                // later.
                GameScreen.tickCounter = this.recordStore.addRecord(blank, 0, blank.length);
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try
            {
                this.recordStore.closeRecordStore();
            }
            catch (Exception closeEx)
            {
                closeEx.printStackTrace();
            }
        }
    }

    @Override
    public final void hideNotify()
    {
        super.hideNotify();
        // On screen 32 the menu panel is sized to its widest option plus 18 px, and to one font
        // line per option plus 20 px. Example: widest 60 px, 5 options at 12 px give 78 by 80.
        if (GameState.screen == 32)
        {
            GameState.panelWidth = GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[0]);
            for (int i = 0; i < GameConstants.menuOptions.length; ++i)
            {
                if (GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[i]) > GameState.panelWidth)
                {
                    GameState.panelWidth = GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[i]);
                }
            }
            GameState.panelWidth += 18;
            GameState.panelHeight = GameConstants.defaultFont.getHeight() * GameConstants.menuOptions.length + 20;
            this.cursorIdx = 0;
            setSceneId(36);
        }
        // Sound that was on is noted in unusedFlag before it is stopped, so showNotify knows to
        // restart it.
        if (GameScreen.soundFlag == 1)
        {
            GameScreen.unusedFlag = GameScreen.soundFlag;
            GameScreen.soundFlag = 0;
            GameScreen.stopAllAudio();
        }
    }

    @Override
    public final void showNotify()
    {
        super.showNotify();
        // Only sound that hideNotify switched off is resumed. The flag is cleared so a second show
        // does not replay the clip.
        if (GameScreen.unusedFlag == 1)
        {
            GameScreen.soundFlag = GameScreen.unusedFlag;
            GameScreen.unusedFlag = 0;
            GameScreen.playClip(0);
        }
    }
}
