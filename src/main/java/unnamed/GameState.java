/*
 * Drives one game screen: drawGame, updateGame and onActionPressed each switch on the static scene
 * value, so changing scene through setSceneId redirects drawing, per-frame logic and key handling
 * together and restarts frameTick. On the map scene a key press is only latched in keyPending and
 * keyCode; the next updateGame turns it into direction flags or actions in handleMapKey, then
 * updatePlayer picks the player's animation, stepPlayer, canMove and clampScroll move the player
 * and camera, and updateSprites runs enemy movement, contact damage and regeneration. Drawing
 * rebuilds or shifts mapBuffer when the camera has crossed a tile edge, then paints sprites, decor
 * and the HUD over it. Pause-menu pages are chosen by menuStage, each with its own sub-state,
 * cursors and images loaded when the page opens and evicted when it closes, and confirmChoice
 * applies the chosen action to the item arrays, talent flags and player stats that saveGame and
 * loadGame write and read in one fixed order.
 */
package unnamed;
import game.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Shared screen state and drawing for the map, HUD and menu panels on a 240 x 320 screen. The map
 * is cached in mapBuffer as 16-pixel tiles and scrolled one tile at a time where possible.
 * Holds the screen state, cursors, item arrays and cached images for the status, equipment,
 * inventory and skill-tree screens; most of it is static, so it is shared by every instance.
 * Draws the option list, story layer and the detail or prompt windows, picked by category and each
 * menu's second-level state.
 * Screen that saves and restores progress to one record store and pauses or resumes sound when the
 * display is hidden or shown.
 * <p>
 * Images, menu and screen state, counters and random are static, so all instances share them. Only
 * the collision flags, cooldown, comboTimer, block fields and dialog belong to one instance.
 * Most fields are static, so every instance shares the list, cursor and merge state.
 */
public final class GameState extends GameScreen {
	/**
	 * Four stage-dialogue markers. checkStoryTrigger sets entry i to 1 when that dialogue first
	 * plays, the pause menu's mission entry shows the text for the highest index equal to 1, and
	 * saveGame stores each entry as a single byte.
	 */
	public static int[] missionFlags = new int[4];
	/**
	 * Top-level screen id read by drawGame, onActionPressed and updateGame. Values handled here
	 * are 31 (loading bar), 32 (map), 34 (map with engine text), 35 (pause menu), 36 (system
	 * menu), 37 (world map), 38 (black screen with option keys), 39 (transition), 40 (story) and
	 * 44444 (ending). Change it through setSceneId so frameTick restarts with it.
	 */
	public static int scene;
	// 图片分类
	public static int menuStage;
	// 二级标志位
	public static int equipState;
	// 天赋菜单二级标志位
	public static int talentState;
	// 神器菜单二级标志位
	public static int forgeState;
	/**
	 * Sub-state read only by onOptionKey, where 380 and 381 return to the map on -7. setMode
	 * changes it and zeroes frameTick; openNotice calls setMode with 384 and 385.
	 */
	public static int menuState;
	/**
	 * Resource archive that script and data loads read from. startGame opens /l for the sprite
	 * tables, releases it, then opens /p and keeps it for every later loadScript call in this
	 * class.
	 */
	public static ResourceArchive archive;
	/**
	 * The player sprite, created by startGame only while this is still null and appended to the
	 * engine's sprite list. Being static, it survives later startGame calls, which only refill hp,
	 * mp and talentPoints.
	 */
	public static Sprite player;
	/**
	 * Scrolling message panel built by showHint. paintHint updates and draws it on every frame
	 * that paints the map while it is non-null.
	 */
	public static ScrollText hintPanel;
	/**
	 * True while keyCode holds a press not yet acted on. handleMapKey and onPauseMenuKey clear it
	 * once the key is handled, and onActionReleased clears it on release.
	 */
	public boolean keyPending;
	/**
	 * Last pressed key after normalizeDirection, so a -11 press arrives here as -7. Negative
	 * values are the direction and soft keys; the KEY_NUM and KEY_POUND or KEY_STAR constants come
	 * through unchanged.
	 */
	public int keyCode;
	/**
	 * Raw /hello entry of the /l archive; loadSpriteTables reads its first two bytes as the table
	 * size.
	 */
	public static byte[] spriteData;
	/**
	 * Labels from /world, one per even-numbered '|' separated field, filled by loadSpriteTables.
	 */
	public static String[] spriteNames;
	/**
	 * Values from /world, one per odd-numbered field, paired by index with spriteNames.
	 */
	public static String[] values;
	/**
	 * Size of spriteNames and values, read big-endian from the first two bytes of spriteData and
	 * narrowed to a short.
	 */
	public static short count;
	/**
	 * Text drawn near the top of the map by drawMessage, outlined, and compared by drawWorldMap
	 * with the town names to place the marker; it must stay non-null for that comparison.
	 */
	public static String message = "";
	// 总帧
	public static int frameTick;
	/**
	 * When set, the next scrollMapBuffer call rebuilds the whole buffer and clears this flag.
	 */
	public static boolean redrawMap = false;
	/**
	 * Tile index (row * mapColumns + column) under the player's hitbox centre after the last step
	 * that did not load a town. stepPlayer compares against it so a town loads when its tile is
	 * entered, not on each frame spent standing there.
	 */
	public static int lastTileIndex = 0;
	/**
	 * Set by canMove when one of its probe points lands on a non-walkable tile, as opposed to a
	 * disallowed tile or another sprite. updateEnemy reads it right after canMove to turn the
	 * enemy around.
	 */
	public boolean collided;
	/**
	 * Counted down by one per map frame in updateSprites until it reaches 0; updateEnemy passes a
	 * blocked enemy's hit to handlePlayerDeath only while it is 0 or below.
	 */
	public int cooldown;
	/**
	 * Horizontal inset of the filled part inside each 16-pixel cell of the transition grid.
	 * startGame sets it to 8; drawTransition phase 0 lowers it toward -1 and phase 1 raises it
	 * back toward 8.
	 */
	public int blockX;
	/**
	 * Vertical inset of the filled part of each transition cell, moved by drawTransition in step
	 * with blockX.
	 */
	public int blockY;
	/**
	 * Width of the filled part of each transition cell, grown toward 16 by phase 0 and shrunk
	 * toward 0 by phase 1.
	 */
	public int blockWidth;
	/**
	 * Height of the filled part of each transition cell, changed with blockWidth.
	 */
	public int blockHeight;
	public static byte menuCount;
	/**
	 * Off-screen copy of the map tiles, each 16 pixels, with the tile at (bufferCol, bufferRow) at
	 * its origin. drawMapBuffer only adds the sub-tile part of the camera offset, so it stays
	 * valid as long as the scroll routines keep that origin in step with the camera.
	 */
	public static Image mapBuffer;
	/**
	 * Graphics for mapBuffer. The scroll routines change its clip and colour as they go, so every
	 * draw into it sets the clip it needs first.
	 */
	public static Graphics mapGraphics;
	/**
	 * Strip that rowGraphics draws into. The scroll routines move mapBuffer through it
	 * one band at a time.
	 */
	public static Image rowBuffer;
	/**
	 * Graphics for rowBuffer. Each band copy first fills the whole strip with its current colour,
	 * which scrollMapBuffer sets to black before the diagonal cases.
	 */
	public static Graphics rowGraphics;
	public static int bufferState;
	/**
	 * Pause-bar art loaded by loadSubImages and released by unloadSubImages. paintSlotPanel shows
	 * two clipped parts of it, one in each half of the bottom bar.
	 */
	public static Image sideBarImage;
	/**
	 * Strip of five 25-pixel button cells, one per pause-bar option, cut out by clipping in
	 * paintSlotPanel.
	 */
	public static Image buttonImage;
	/**
	 * Strip of 27-pixel highlighted button cells drawn over the selected option, one cell per
	 * option.
	 */
	public static Image activeButtonImage;
	/**
	 * Strip of 23 x 11 label cells drawn under the buttons, one per option.
	 */
	public static Image barImage;
	/**
	 * Highlighted label strip, drawn with the same cell rule as barImage for the selected option.
	 */
	public static Image activeBarImage;
	/**
	 * Two frames of the figure at the top of the equipment page, swapped every frame with
	 * frameTick % 2.
	 */
	public static Image[] roleImages;
	/**
	 * Sheet of 18 x 18 equipment icons. Item id n is cell n - 1 counted row by row over getWidth()
	 * / 18 columns, e.g. id 7 on a 4-wide sheet is column 2, row 1.
	 */
	public static Image equipIcons;
	/**
	 * Cursor marker drawn at the centre of the selected cell on the equipment, inventory, talent
	 * and forge pages, nudged one pixel every two frames.
	 */
	public static Image boxIndexImage;
	/**
	 * Scroll-bar art: [0] is the track and [1] the thumb. The equipment page draws them as is; the
	 * inventory and forge pages draw them rotated to stand upright.
	 */
	public static Image[] scrollBarImages;
	/**
	 * Sheet of 18 x 18 inventory icons, with the same id-to-cell rule as equipIcons.
	 */
	public static Image armIcons;
	/**
	 * Overlay drawn on each talent icon whose talentFlags entry is below 1.
	 */
	public static Image maskImage;
	/**
	 * Coin icon drawn at (15, 40) on the forge page, with the gold digits to its right.
	 */
	public static Image moneyImage;
	/**
	 * Three images drawn below the forge column: paintForge picks [1] while the forge cursor is on
	 * slot 2, [2] on slot 3 and [0] otherwise.
	 */
	public static Image[] frames;
	/**
	 * Selected pause-bar option, 0 to 4, wrapped by handlePauseMenuKey. paintSlotPanel places its
	 * highlight 32 pixels per option from x 64.
	 */
	public int optionIndex;
	/**
	 * Equipment page cursor: 0 to 3 select equippedItems entries, and 4 selects the box row, where
	 * bagIndex picks the box item.
	 */
	public static int equipCursor;
	/**
	 * Absolute boxItems index selected in the equipment page's box row, kept within 0 to 35.
	 */
	public static int bagIndex;
	/**
	 * First boxItems index shown in the three-slot box row, kept within 0 to 33; bagIndex -
	 * bagScroll is the visible position 0 to 2.
	 */
	public static int bagScroll;
	/**
	 * Four equipped item ids, 0 meaning empty. tryEquip puts an item in the entry named by its
	 * equipmentTable column 0.
	 */
	public static byte[] equippedItems;
	/**
	 * Window copied from boxItems by loadBoxPage: three entries on the equipment page and six on
	 * the forge page, so its length decides how many box items a page shows.
	 */
	public static byte[] visibleBoxItems;
	/**
	 * 36 stored equipment ids, 0 meaning empty; id n uses equipmentTable row n - 1. Items move in
	 * and out of here when equipped, unequipped or placed in the forge.
	 */
	public static byte[] boxItems;
	/**
	 * Cursor shared by two pages: an absolute allItems index in the inventory grid, and a talent
	 * index 3 to 15 in the talent tree.
	 */
	public static int gridCursor;
	/**
	 * First grid row shown in the three-column inventory; loadItemPage copies from allItems at
	 * gridScroll * 3.
	 */
	public static int gridScroll;
	/**
	 * Nine-entry window of allItems shown as the 3 x 3 inventory grid.
	 */
	public static byte[] visibleGridItems;
	/**
	 * 36 consumable ids used by the inventory grid and useQuickBarEntry, 0 meaning empty; id n
	 * uses consumableTable row n - 1.
	 */
	public static byte[] allItems;
	/**
	 * Sixteen talent flags, 1 meaning unlocked, indexed like skillTable rows. The talent cursor
	 * starts at 3, so entries 0 to 2 sit off screen in paintSkillTree.
	 */
	public static byte[] talentFlags;
	/**
	 * Active side of the forge page: 0 is the four-slot forge column and 1 the six-slot box
	 * column. handleForgeKey switches it when left or right runs off a column's row.
	 */
	public static byte panelSide;
	/**
	 * Forge-column cursor, 0 to 3. Slots 0 and 1 hold the items being merged; fire on 2 merges
	 * them and fire on 3 returns them to the box.
	 */
	public static int slotCursor;
	/**
	 * Forge-column scroll in two-slot rows; up and down in the forge column reset it to 0.
	 */
	public static int slotScroll;
	/**
	 * Absolute boxItems index selected in the forge page's box column.
	 */
	public static int listCursor;
	/**
	 * First two-slot row of boxItems shown in the forge box column; listCursor - listScroll * 2 is
	 * the visible position.
	 */
	public static int listScroll;
	/**
	 * Forge-column view copied from forgeItems by loadForgePage; entries 0 and 1 are the two merge
	 * inputs.
	 */
	public static byte[] visibleForgeItems;
	/**
	 * Six-entry list filled by fillPageBuffer from frameTable, each value stored plus one so 0
	 * marks an empty entry; buildDetailText reads it for kinds 3 and 5.
	 */
	public static byte[] dataG;
	/**
	 * Backing store of the forge column. confirmChoice fills only entries 0 and 1; merging and
	 * returning clear entries as items leave.
	 */
	public static byte[] forgeItems;
	/**
	 * True until the first startGame finishes. That run allocates visibleBoxItems,
	 * visibleGridItems and dataG, which later runs keep.
	 */
	public boolean firstRun;
	/**
	 * Two rows of ids read by fillPageBuffer: row 0 below rank 6 and row 1 once player.rank
	 * exceeds 5.
	 */
	public static final byte[][] frameTable;
	/**
	 * Wrapped lines for the open detail window or the mission page, built by wrapText.
	 */
	public static String[] detailLines;
	/**
	 * Heading of the mission page, set by showHint for hints 101 to 104 and by the pause menu's
	 * mission entry.
	 */
	public static String missionTitle;
	/**
	 * Mission name, also shown as the hint text when showHint sets it.
	 */
	public static String missionName;
	/**
	 * Mission body appended after the name when the pause menu builds the mission page.
	 */
	public static String missionText;
	/**
	 * Seven skill-bar entries. 1 to 3 are item actions handled by useQuickBarEntry and values
	 * above 3 are talent index + 1; startGame puts 1, 2 and 3 in the first three and leaves the
	 * rest 0.
	 */
	public byte[] quickBar;
	/**
	 * Four entries shown in the HUD slots, copied from a run of quickBar by loadQuickSlots.
	 */
	public byte[] quickSlots;
	/**
	 * HUD slot drawn with the animated frame, 0 to 3; the star key moves it down and confirmChoice
	 * resets it to 3.
	 */
	public byte activeSlot;
	/**
	 * quickBar index that the pound key uses, cycled 0 to 6 by the star key.
	 */
	public byte quickBarIndex;
	public static Image dialogBox;
	/**
	 * HUD portrait drawn at (2, 0); its width sets where the hp and mp bars start.
	 */
	public static Image hudLeftIcon;
	/**
	 * Minimap art drawn at the top-right corner; paintMinimap draws nothing while it is null.
	 */
	public static Image minimapImage;
	/**
	 * Digit strip of twelve equal glyphs: 0 to 9, then '/' and '%'.
	 */
	public static Image digitImage;
	/**
	 * Bar art clipped to a width of value * 33 / max for the hp and mp bars.
	 */
	public static Image barFillImage;
	/**
	 * Sheet of 18 x 18 talent icons, four per row, indexed by talent index or by a quickSlots
	 * value - 1.
	 */
	public static Image skillIcons;
	/**
	 * Nine slot frames: [0] is the plain box and [1] to [8] are animation frames for a selected or
	 * active slot.
	 */
	public static Image[] boxImages;
	public static Image puffImage;
	public static Image[] npc0Images;
	public static Image[] npc1Images;
	public static Image[] npc2Images;
	public static Image[] npc3Images;
	public static Image[] npc4Images;
	public static Image[] npc5Images;
	public static Image[] npc6Images;
	public static Image[] npc7Images;
	public static Image[] npc8Images;
	public static Image elevatorImage;
	/**
	 * Corner art for drawPanel, loaded on first use and kept afterwards.
	 */
	public static Image panelCorner;
	/**
	 * Full-screen world map, loaded by loadMapImages when key 0 opens scene 37 and released when
	 * -7 leaves it.
	 */
	public static Image worldMapImage;
	/**
	 * Three 16-pixel marker frames side by side, cycled by drawWorldMap.
	 */
	public static Image mapPointImage;
	/**
	 * decorCount images from /xy, drawn by paintDecor and paintMarker only on map progress 0.
	 */
	public static Image[] decorImages;
	/**
	 * Number of decor images; the static block sets it to 9 and loadXyImages sizes decorImages
	 * from it.
	 */
	public static int decorCount;
	/**
	 * Two images loaded by loadSkillImages each time a talent is cast from the quick bar.
	 */
	public Image[] skillImages;
	/**
	 * While true, updateEnemy does not pass a blocked enemy's hit on to handlePlayerDeath.
	 */
	public static boolean flashActive;
	public static Image dashImage;
	public static Image sparkleImage;
	public static Image flashImage;
	public static Image smokeImage;
	public static Image effectImage;
	/**
	 * Set when a combo above 7 fires in updatePlayer. While it is true, updateEnemy and
	 * applyContactDamage both return without acting.
	 */
	public static boolean effectPlaying;
	/**
	 * Corner art that drawBackground draws in all four corners of every page backdrop.
	 */
	public static Image jiaoImage;
	/**
	 * Up half of a direction pair. handleMapKey sets two of the four flags per press, updatePlayer
	 * reads them in pairs, and onActionReleased clears all four.
	 */
	public boolean keyUpFlag;
	public boolean keyDownFlag;
	public boolean keyLeftFlag;
	public boolean keyRightFlag;
	/**
	 * Set by useQuickBarEntry after a talent's mp cost is paid; updatePlayer consumes it on the
	 * next frame to start the cast frames.
	 */
	public boolean skillPending;
	/**
	 * Set by fire on the map. Only onActionReleased clears it, so holding fire keeps restarting
	 * the attack whenever animState allows.
	 */
	public boolean attackPending;
	/**
	 * Set by canMove when a non-player mover is blocked by sprite 0; updateEnemy reads it right
	 * after the call to start an attack.
	 */
	public boolean blockedByPlayer;
	/**
	 * Consecutive hits landed by applyContactDamage. updateSprites resets it once comboTimer
	 * passes (comboCount + 1) * 37, handlePlayerDeath resets it when the player is hit, and
	 * updatePlayer resets it after a combo above 7.
	 */
	public static int comboCount = 0;
	/**
	 * Frames since the last counted hit, set to comboCount * 37 on each hit and raised by one per
	 * map frame.
	 */
	public int comboTimer;
	/**
	 * Colour tier of the name in detail windows: 1 to 3 from equipmentTable column 6 values 0 to
	 * 2, and 4 for row 7.
	 */
	public byte quality;
	/**
	 * Width of the current centred window, set by whichever code opens it (handleMapKey,
	 * hideNotify, buildDetailText or openNotice).
	 */
	public static int panelWidth;
	/**
	 * Height of the current centred window, set together with panelWidth.
	 */
	public static int panelHeight;
	/**
	 * Selected button in a detail window: 0 or 1 in most windows, 0 to 2 in the talent window.
	 */
	public static int choiceIndex;
	/**
	 * Vertical offset of detail-window text, reset by buildDetailText and lowered 4 pixels every
	 * other frame by drawScrollingText.
	 */
	public int textScroll;
	/**
	 * Selected system-menu row, an index into GameConstants.menuOptions.
	 */
	public int systemMenuIndex;
	/**
	 * Created on first use by randomInt and seeded with the current time.
	 */
	public static Random random;
	/**
	 * Story screen shown in scene 40, created by onLeaveGame for a new game; updateGame advances
	 * it and drawStory paints it.
	 */
	public StoryScreen storyScreen;
	/**
	 * 0 draws tiles by clip and tileset blit, and 1 through drawBaseTile and drawTopTile.
	 * Any other value still shifts the map but draws no new tiles.
	 */
	public static int renderMode = 1;
	/**
	 * Set by drawLoadingBar once frameTick passes 9. updateGame leaves scene 31 only when this and
	 * scriptReady are both true; resetFlags clears it.
	 */
	public static boolean loadingDone = false;
	/**
	 * Second condition for leaving scene 31; resetFlags clears it.
	 */
	public static boolean scriptReady = false;
	/**
	 * Screen opened by handlePlayerDeath when the save store reports it is not available;
	 * onActivated clears it again.
	 */
	public ActivationScreen dialog;
	/**
	 * Set to 1 when the first stage-1 dialogue starts and to 0 when handlePlayerDeath opens the
	 * dialog.
	 */
	public static int dialogState = 0;
	public static int spriteCounter;
	public static int effectOffset;
	public static Image dustImage;
	/**
	 * menuStage value 352, the equipment page.
	 */
	private static final int 图片索引_动作神兽魄 = 352;
	/**
	 * menuStage value 354, the talent page.
	 */
	private static final int 图片索引_缩魂过程 = 354;
	/**
	 * menuStage value 355, the forge page.
	 */
	private static final int 图片索引_神器 = 355;
	/**
	 * equipState value while the equipment detail window is open; 3520 is the navigation state.
	 */
	private static final int 二级窗口_神兽 = 3521;
	//天赋功能
	private static final int 技能菜单_天赋功能 = 3541;
	private static final int 技能菜单_天赋有点数不足 = 3542;
	private static final int 技能菜单_天赋赋予成功 = 3543;
	private static final int 技能菜单_导入快捷栏成功 = 3544;
	private static final int 技能菜单_已经具有此天赋 = 3545;
	private static final int 技能菜单_未具有前一等级天赋 = 3546;
	private static final int 技能菜单_还未具有此天赋 = 3547;
	//神器升级
	private static final int 装备升级菜单_材料不足 = 3551;
	private static final int 装备升级菜单_放入材料 = 3552;
	private static final int 装备升级菜单_脱掉装备 = 3553;
	private static final int 装备升级菜单_物品已满 = 3554;
	private static final int 装备升级菜单_物品无变化 = 3555;
	private static final int 装备升级菜单_属性增加 = 3556;

	static {
		// The two rows differ in length (10 and 11), which is why fillPageBuffer checks the bound
		// for every entry.
		frameTable = new byte[][] {
			{ 0, 1, 2, 5, 7, 8, 9, 10, 13, 14 },
			{ 2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16 }
		};
		byte[] sequence = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
		// Nine decor images are loaded as /xy/xy0.png to /xy/xy8.png by loadXyImages.
		decorCount = 9;
	}

	/**
	 * Only marks the first run; the arrays and images are filled later by startGame.
	 */
	public GameState() {
		this.markFirstRun();
	}

	private void markFirstRun() {
		firstRun = true;
	}

	/**
	 * Called with the frame's Graphics. Each scene paints the whole screen itself, so nothing from
	 * the previous frame is relied on.
	 */
	public final void drawGame(Graphics graphics)
	{
		// Picks what to draw from scene. Values with no case draw nothing.
		switch (this.scene) {
		case 32:
			this.drawMapScene(graphics);
			break;
		case 34:
			this.drawDialog(graphics);
			break;
		case 37:
			this.drawWorldMap(graphics);
			break;
		case 31:
			this.drawLoadingBar(graphics);
			break;
		case 40:
			this.drawStory(graphics);
			break;
		case 35:
			this.drawPauseMenu(graphics);
			break;
		case 36:
			this.drawSystemMenu(graphics);
			break;
		case 44444:
			drawEnding(graphics);
			break;
		case 38:
			clearToBlack(graphics);
			break;
		case 39:
			// Phase 0 grows the black cells a little on each frame; drawTransition changes blockX
			// to blockHeight as it draws.
			this.drawTransition(graphics, 0);
		}

	}

	/**
	 * Routes one key press by scene. The map only records it for handleMapKey, the pause, system,
	 * world-map, option and ending scenes handle it at once, and scenes 31, 39 and 40 ignore it.
	 */
	public final void onActionPressed(int key) {
		switch (this.scene) {
		case 32:
			this.onMapKey(key);
			break;
		case 37:
			this.onWorldMapKey(key);
			break;
		case 31:
			break;
		case 44444:
			this.onEndingKey(key);
			break;
		case 34:
			// Scene 34 passes keys to the engine's scrolling text, if one is open.
			routeKeyToEngine(key);
			break;
		case 35:
			this.onPauseMenuKey(key);
			break;
		case 36:
			this.onSystemMenuKey(key);
			break;
		case 38:
			this.onOptionKey(key);
			break;
		case 40:
			break;
		case 39:
			break;
		}

	}

	private static void routeKeyToEngine(int key) {
		if (GameScreen.gameEngine.scrollText != null) {
			GameScreen.gameEngine.scrollText.handleKey(key);
		}

	}

	/**
	 * Only latches the key; handleMapKey acts on it during the next updateGame, so at most one
	 * press is handled per frame.
	 */
	private void onMapKey(int key) {
		this.keyPending = true;
		this.keyCode = normalizeDirection(key);
	}

	/**
	 * Clears every held input flag on release, so walking and attacking last only while a key is
	 * held. skillPending is left alone because updatePlayer consumes it.
	 */
	public final void onActionReleased() {
		this.keyPending = false;
		this.attackPending = false;
		this.keyRightFlag = false;
		this.keyLeftFlag = false;
		this.keyDownFlag = false;
		this.keyUpFlag = false;
	}

	/**
	 * keyPending is true only while one key is handled for the current menu stage.
	 */
	private void onPauseMenuKey(int key) {
		this.keyPending = true;
		this.keyCode = normalizeDirection(key);
		switch (menuStage) {
		// Stage 350 is the option bar; each page stage sends the key to its own handler, and 351
		// and 356 are handled inline.
		case 350:
			this.handlePauseMenuKey();
			break;
		case 351:
			// On the status page, -7 returns to the option bar.
			if (this.keyCode == -7) {
				this.setStage(350);
			}
			// Fire or 5 opens the talents (354), which spend the talent points shown here.
			if (this.keyCode == -5 || this.keyCode == KEY_NUM5) {
				// The talent page needs the mask and cursor images; the cursor starts on talent 3,
				// the first one drawn on screen.
				maskImage = ImageCache.load("/mask.png");
				boxIndexImage = ImageCache.load("/boxindex.png");
				gridCursor = 3;
				this.setStage(图片索引_缩魂过程);
				setTalentState(3540);
			}
			break;
		case 图片索引_动作神兽魄:
			this.handleEquipmentKey();
			break;
		case 353:
			this.handleInventoryKey();
			break;
		case 图片索引_缩魂过程:
			this.handleTalentKey();
			break;
		case 图片索引_神器:
			this.handleForgeKey();
			break;
		// Mission text page: only -7 does anything, returning to the option bar.
		case 356:
			if (this.keyCode == -7) {
				this.setStage(350);
			}
		}

		this.keyPending = false;
	}

	/**
	 * Runs the system menu at once, without latching. -7 and option 0 both return to the map and
	 * reset the row to 0.
	 */
	private void onSystemMenuKey(int key) {
		this.keyCode = normalizeDirection(key);
		switch (this.keyCode) {
		case -7:
			this.systemMenuIndex = 0;
			this.setSceneId(32);
			break;
		case -2:
			++this.systemMenuIndex;
			// Down wraps past the last option to 0 and up wraps from 0 to the last, e.g. with four
			// options down from 3 gives 0.
			if (this.systemMenuIndex > GameConstants.menuOptions.length - 1) {
				this.systemMenuIndex = 0;
			}
			break;
		case -1:
			--this.systemMenuIndex;
			if (this.systemMenuIndex < 0) {
				this.systemMenuIndex = GameConstants.menuOptions.length - 1;
			}
			break;
		case -6:
		case -5:
		case KEY_NUM5:
			switch (this.systemMenuIndex) {
			case 0:
				this.systemMenuIndex = 0;
				this.setSceneId(32);
				break;
			case 1:
				// Option 1 flips soundFlag between 0 and 1, then stops all audio or restarts music
				// 0 to match the new value.
				GameScreen.soundFlag = (byte) (1 - GameScreen.soundFlag);
				if (GameScreen.soundFlag == 0) {
					GameScreen.stopAllAudio();
				} else if (GameScreen.soundFlag == 1) {
					GameScreen.restartMusic(0);
				}
				break;
			case 2:
				// Option 2 writes the save, then returns to the map.
				saveGame();
				this.systemMenuIndex = 0;
				this.setSceneId(32);
				break;
			case 3:
				// Option 3 drops the item arrays, checks the save data, clears continueGame and
				// the engine labels and moves to screen state 16 and scene 33; onActivated and
				// onEndingKey reach the same reset.
				equippedItems = new byte[4];
				boxItems = new byte[36];
				allItems = new byte[36];
				visibleForgeItems = new byte[4];
				forgeItems = new byte[4];
				frameTick = 0;
				this.checkSaveData();
				GameScreen.continueGame = false;
				GameScreen.gameEngine.clearLabels();
				this.switchState(16);
				this.setSceneId(33);
			}
		}

	}

	/**
	 * Left and right wrap optionIndex over the five entries, e.g. left from 0 gives (0 - 1 + 5) %
	 * 5 = 4. Fire opens the page for that entry after loading its images and resetting its
	 * cursors.
	 */
	private void handlePauseMenuKey() {
		switch (this.keyCode) {
		case -7:
			// Leaving the option bar frees the five bar images that handleMapKey loaded with -6.
			unloadSubImages();
			this.setSceneId(32);
			break;
		case -4:
		case KEY_NUM6:
			this.optionIndex = (this.optionIndex + 1) % 5;
			break;
		case -3:
		case KEY_NUM4:
			this.optionIndex = (this.optionIndex - 1 + 5) % 5;
			break;
		case -6:
		case -5:
		case KEY_NUM5:
			switch (this.optionIndex) {
			case 0:
				this.setStage(351);
				break;
			case 1:
				equipCursor = 0;
				// The box window starts again at slot 0, three slots wide: the forge (entry 3)
				// leaves visibleBoxItems six long, and a window left scrolled would not match
				// loadBoxPage(0).
				bagIndex = bagScroll = 0;
				visibleBoxItems = new byte[3];
				loadBoxPage(0);
				loadEquipmentImages();
				new ScrollText(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
				this.setStage(图片索引_动作神兽魄);
				this.setEquipState(3520);
				break;
			case 2:
				// The inventory starts on item 0, with nine cells copied from the start of
				// allItems.
				gridScroll = 0;
				gridCursor = 0;
				visibleGridItems = new byte[9];
				loadItemPage(0);
				loadArmImages();
				this.setStage(353);
				// resetTimer ignores its argument and only zeroes frameTick.
				this.resetTimer(3530);
				break;
			case 3:
				// The forge page starts with both cursors and scrolls at 0 and a fresh six-slot
				// box window; fillPageBuffer(0) fills dataG from frameTable.
				slotScroll = 0;
				slotCursor = 0;
				listScroll = 0;
				listCursor = 0;
				visibleBoxItems = new byte[6];
				loadBoxPage(0);
				fillPageBuffer(0);
				loadForgeImages();
				new ScrollText(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
				this.setStage(图片索引_神器);
				this.setForgeState(3550);
				break;
			case 4:
				// The mission comes from the highest missionFlags index that equals 1, checked from
				// 3 down to 0. If none equals 1, the strings from the previous call stay in place.
				if (missionFlags[3] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u9738\u9f0e\u5929\u4e0b";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u9738\u9f0e\u5929\u4e0b\u7684\u8def\u7ebf\u56fe\u5df2\u7ecf\u786e\u5b9a\uff0c\u97e9\u8d75\u71d5\u9b4f\u9f50\u695a\u3002\u60a8\u5728\u91cd\u6e29\u6210\u5c31\u79e6\u5e1d\u56fd\u7684\u68a6\u60f3\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				} else if (missionFlags[2] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u89e3\u6551\u90d1\u56fd";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u90d1\u56fd\u73b0\u5728\u6b63\u5728\u5efa\u9020\u88ab\u540e\u4eba\u79f0\u4e3a\u201c\u90d1\u56fd\u6e20\u201d\u7684\u6c34\u6e20\uff0c\u5148\u53bb\u54b8\u9633\u72f1\u3002\u5982\u679c\u4e0d\u5728\u5c31\u53bb\u4e91\u9633\u72f1\u3002\u8fd9\u4e24\u5ea7\u76d1\u72f1\u5185\u90e8\u662f\u8054\u901a\u7684\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				} else if (missionFlags[1] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u5e73\u5b9a\u5aea\u6bd0\u53db\u4e71";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u5aea\u6bd0\u5728\u542c\u8bf4\u79e6\u738b\u4eb2\u653f\u7684\u6d88\u606f\u540e\u5728\u6bd0\u56fd\u8d77\u5175\u53db\u4e71\u3002\u8981\u7ecf\u8fc7\u54b8\u9633\u897f\u5357\u90e8\u7684\u5c71\u9633\u90e1\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				} else if (missionFlags[0] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u5e73\u5b9a\u6210\u87dc\u53db\u4e71";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u738b\u5f1f\u8d62\u6210\u87dc\u5728\u5176\u95e8\u5ba2\u7684\u717d\u52a8\u4e0b\u5728\u65e7\u90fd\u96cd\u57ce\u8d77\u5175\u9020\u53cd\u3002\u8981\u53bb\u96cd\u57ce\uff0c\u5148\u5230\u54b8\u9633\u5317\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				}
				String text = (new StringBuffer(String.valueOf(missionTitle))).append(missionName).append(missionText).toString();
				// Wrapped at 220 pixels for drawDetailLines, which stage 356 uses.
				detailLines = wrapText(text, 220);
				new ScrollText(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
				this.setStage(356);
			}

		}

	}

	/**
	 * A continued game starts at once; a new one shows the story screen first, and finishStory
	 * later starts the game the same way.
	 */
	public final void onLeaveGame() {
		if (GameScreen.continueGame) {
			this.startGame();
		} else {
			this.storyScreen = new StoryScreen(this);
			this.setSceneId(40);
		}

	}

	/**
	 * Called by the story screen when its last page has faded: starts the new game the way
	 * onLeaveGame does for a continued one.
	 */
	public final void finishStory() {
		this.startGame();
	}

	/**
	 * Resets every item array, talentFlags and the quick bar, loads the shared images, reads the
	 * sprite tables, runs /var.s, creates the player once, then sets up either a new game or the
	 * saved state. Any inventory not refilled by loadGame is lost.
	 */
	public final void startGame() {
		equippedItems = new byte[4];
		boxItems = new byte[36];
		allItems = new byte[36];
		visibleForgeItems = new byte[4];
		forgeItems = new byte[4];
		talentFlags = new byte[16];
		this.quickBar = new byte[7];
		this.quickSlots = new byte[4];
		// The first three quickBar and quickSlots entries hold item actions 1, 2 and 3, which
		// useQuickBarEntry reads as heal, mana and the value-4 item.
		this.quickSlots[0] = this.quickBar[0] = 1;
		this.quickSlots[1] = this.quickBar[1] = 2;
		this.quickSlots[2] = this.quickBar[2] = 3;
		// Transition cells start 8 pixels inset and empty, the state that drawTransition phase 0
		// grows from.
		this.blockX = 8;
		this.blockY = 8;
		this.blockWidth = 0;
		this.blockHeight = 0;
		loadXyImages();

		flashImage = ImageCache.load("/common4.png");
		effectImage = ImageCache.load("/common5.png");
		smokeImage = ImageCache.load("/common6.png");
		puffImage = ImageCache.load("/common7.png");
		dustImage = ImageCache.load("/common8.png");
		sparkleImage = ImageCache.load("/common9.png");
		dashImage = ImageCache.load("/common10.png");
		hudLeftIcon = ImageCache.load("/common11.png");
		barFillImage = ImageCache.load("/common12.png");
		dialogBox = ImageCache.load("/common13.png");
		minimapImage = ImageCache.load("/common14.png");
		skillIcons = ImageCache.load("/common15.png");
		digitImage = ImageCache.load("/number.png");
		boxImages = new Image[9];

		for(int i = 0; i < boxImages.length; ++i) {
			boxImages[i] = ImageCache.load((new StringBuffer("/box")).append(i).append(".png").toString());
		}

		elevatorImage = ImageCache.load("/elev.png");
		jiaoImage = ImageCache.load("/jiao.png");
		// resetFlags clears loadingDone and scriptReady, so scene 31 waits for both again.
		resetFlags();

		// activeSlot 3 and quickBarIndex 0 are also the values confirmChoice restores after
		// placing a talent.
		this.activeSlot = 3;
		this.quickBarIndex = 0;

		// loadSpriteTables reads from the static archive, so /l must be assigned before the call.
		// It is released before /p replaces it.
		archive = new ResourceArchive("/l");
		loadSpriteTables();
		archive.release();
		archive = new ResourceArchive("/p");
		// batchMode is true only while /var.s loads and executeAll runs, and is cleared before the
		// start script is queued.
		GameScreen.gameEngine.batchMode = true;
		GameScreen.gameEngine.loadScript(archive, "/var.s");
		GameScreen.gameEngine.executeAll();
		GameScreen.gameEngine.batchMode = false;
		// The player is built and registered only while the static field is still null; later
		// calls reuse that sprite.
		if (player == null) {
			player = new Sprite(0, 0);
			player.controlMode = 1;
			GameScreen.gameEngine.sprites[GameScreen.gameEngine.spriteCount++] = player;
			player.reset();
			player.animIndex = 0;
		}

		// Every start begins with full hp and mp and the base talent points; for a continued game
		// loadGame then overwrites these with the saved values.
		player.hp = player.maxHp;
		player.mp = player.maxMp;
		player.talentPoints = player.baseTalentPoints;

		// When continueGame is false, fixed starting values are set and /start.s runs. Otherwise
		// the saved state is loaded, and labels[2].value becomes the screen path before /0.s
		// runs.
		if(!GameScreen.continueGame) {
			// New game: six starting box items, and item 4 equipped in slot 1, whose id is passed
			// to setAnimation.
			boxItems[0] = 5;
			boxItems[1] = 1;
			boxItems[2] = 2;
			boxItems[3] = 8;
			boxItems[4] = 8;
			boxItems[5] = 9;
			equippedItems[1] = 4;
			player.setAnimation(equippedItems[1]);
			missionTitle = "";
			missionName = "";
			missionText = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。\n游戏界面按0键查看世界地图";
			GameScreen.gameEngine.loadScript(archive, "/start.s");
		} else {
			this.loadGame();
			player.setAnimation(equippedItems[1]);
			missionTitle = "";
			missionName = "";
			missionText = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。\n游戏界面按0键查看世界地图";
			ScriptRunner.setScreen((new StringBuffer("/")).append(GameScreen.gameEngine.labels[2].value).toString());
			GameScreen.gameEngine.loadScript(archive, "/0.s");
		}

		// Allocated only on the first run. visibleBoxItems and visibleGridItems are replaced again
		// when their pages open; dataG keeps its six entries.
		if (firstRun) {
			firstRun = false;
			visibleBoxItems = new byte[3];
			visibleGridItems = new byte[9];
			dataG = new byte[6];
		}

	}

	/**
	 * Every scene change restarts frameTick, which drives the loading bar, animations and the
	 * regeneration timer.
	 */
	public static void setSceneId(int sceneId) {
		scene = sceneId;
		frameTick = 0;
	}

	private static void setStage(int stage) {
		menuStage = stage;
		frameTick = 0;
	}

	private static void setEquipState(int phase) {
		equipState = phase;
		frameTick = 0;
	}

	private static void resetTimer(int timer) {
		frameTick = 0;
	}

	private static void setTalentState(int subStage) {
		talentState = subStage;
		frameTick = 0;
	}

	private static void setForgeState(int flag) {
		forgeState = flag;
		frameTick = 0;
	}

	public static void setMode(int mode) {
		menuState = mode;
		frameTick = 0;
	}

	/**
	 * Needs archive open on /l. The count is the first two bytes of /hello as a big-endian value,
	 * e.g. bytes 1 and 2 give 258, and it sizes both arrays before /world is split into them.
	 */
	private static void loadSpriteTables() {
		if (archive != null) {
			spriteData = archive.getEntry("/hello");
			count = (short) ((spriteData[0] & 255) << 8 | spriteData[1] & 255);
			spriteNames = new String[count];
			values = new String[count];
			String body = archive.getString("/world");
			int index = 0;
			int start = 0;

			// Entries are separated by '|' and alternate between a label and its value.
			for(int pos = 0; pos < body.length(); ++pos) {
				// Only text that ends in a '|' is stored, so anything after the last separator is
				// dropped. Even positions fill spriteNames and odd positions fill values, so
				// "a|1|b|2|" gives spriteNames {a, b} and values {1, 2}. The body must hold at most
				// 2 * count separators.
				if (body.charAt(pos) == '|') {
					if (index % 2 == 0) {
						spriteNames[index / 2] = new String(body.substring(start, pos));
					} else {
						values[index / 2] = new String(body.substring(start, pos));
					}

					++index;
					start = pos + 1;
				}
			}

		}
	}

	/**
	 * Ten 15 x 5 segments 20 pixels apart at y 290 are all drawn light, then segments 0 to lit are
	 * drawn dark over them, e.g. at frameTick 3 segments 0 to 3 are dark.
	 */
	private void drawLoadingBar(Graphics graphics) {
		GameScreen.fillBackground(graphics, 0);
		graphics.setClip(103, 131, 33, 58);
		// The bar has 10 segments. The lit count is frameTick + 1, capped at 10. loadingDone is set
		// once frameTick passes 9.
		int lit = frameTick > 9 ? 9 : frameTick;
		if (frameTick > 9) {
			loadingDone = true;
		}

		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(13553358);

		for(int j = 0; j < 10; ++j) {
			graphics.fillRect(20 + j * 20, 290, 15, 5);
		}

		graphics.setColor(2434341);

		for(int k = 0; k <= lit; ++k) {
			graphics.fillRect(20 + k * 20, 290, 15, 5);
		}

	}

	/**
	 * Drawing order decides overlap: the map buffer first, then the progress-0 marker, sprites by
	 * their bottom edge, decor, message, minimap, HUD and hint panel on top.
	 */
	private void drawMapScene(Graphics graphics) {
		this.scrollMapBuffer();
		drawMapBuffer(graphics);
		paintMarker(graphics);
		paintSprites(graphics);
		paintDecor(graphics);
		drawMessage(graphics);
		paintMinimap(graphics);
		paintHud(graphics);
		paintHint(graphics);
	}

	/**
	 * Text x positions subtract multiples of one CJK character width from 120 to centre each line,
	 * e.g. 4 widths for a seven-character line.
	 */
	private static void drawEnding(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		int charWidth = graphics.getFont().charWidth('啊');
		// The ending text is chosen only when all four storyFlags entries equal 1.
		if (GameScreen.gameEngine.storyFlags[0] == 1 && GameScreen.gameEngine.storyFlags[1] == 1 && GameScreen.gameEngine.storyFlags[2] == 1 && GameScreen.gameEngine.storyFlags[3] == 1) {
			graphics.drawString("完成帝国霸业！", 120 - 4 * charWidth, 125, 0);
			graphics.drawString("游戏结束！", 120 - charWidth * 2, 150, 0);
		} else {
			graphics.drawString("饮恨……", 95, 150, 0);
		}

		graphics.drawString("按确定或5键回主菜单", 120 - 5 * charWidth, 185, 0);
	}

	/**
	 * The option bar (stage 350) is drawn over the live map; every other stage draws its own
	 * backdrop over the whole screen.
	 */
	private void drawPauseMenu(Graphics graphics) {
		if (menuStage == 350) {
			this.scrollMapBuffer();
			drawMapBuffer(graphics);
			paintMarker(graphics);
			paintSprites(graphics);
			paintDecor(graphics);
			paintMenuPanel(graphics);
			paintMinimap(graphics);
			paintHint(graphics);
		} else {
			paintMenuPanel(graphics);
		}

	}

	/**
	 * Draws the map, then the system menu panel centred with the size that handleMapKey or
	 * hideNotify computed.
	 */
	private void drawSystemMenu(Graphics graphics) {
		this.drawMapScene(graphics);
		int x = (240 - panelWidth) / 2;
		int y = (320 - panelHeight) / 2;
		this.drawSystemMenuOptions(graphics, x, y);
	}

	private void drawDialog(Graphics graphics) {
		this.drawMapScene(graphics);
		if (GameScreen.gameEngine.scrollText != null) {
			GameScreen.gameEngine.scrollText.draw(graphics);
		}

	}

	/**
	 * Collects the visible sprites with their bottom edges (offsetY + yDim), sorts them ascending,
	 * and paints them in that order so a sprite lower on screen covers one above it. Each paint
	 * call gets the camera offset.
	 */
	private void paintSprites(Graphics graphics) {
		int[] order = new int[GameScreen.gameEngine.spriteCount];
		int[] bottoms = new int[GameScreen.gameEngine.spriteCount];
		int count = 0;

		int i;
		for(i = 0; i < bottoms.length; ++i) {
			if (isVisible(GameScreen.gameEngine.sprites[i])) {
				bottoms[count] = GameScreen.gameEngine.sprites[i].offsetY + GameScreen.gameEngine.sprites[i].yDim;
				order[count] = i;
				++count;
			}
		}

		for(i = 0; i < count; ++i) {
			for(int j = i + 1; j < count; ++j) {
				if (bottoms[i] > bottoms[j]) {
					int tmp = bottoms[i];
					bottoms[i] = bottoms[j];
					bottoms[j] = tmp;
					tmp = order[i];
					order[i] = order[j];
					order[j] = tmp;
				}
			}
		}

		for(i = 0; i < count; ++i) {
			GameScreen.gameEngine.sprites[order[i]].paint(graphics, GameScreen.gameEngine.offsetX, GameScreen.gameEngine.offsetY);
		}

	}

    // scrolls the cached map buffer when the camera has moved to another tile
    private void scrollMapBuffer() {
        // A redrawMap request is served by a full rebuild instead of a scroll. Afterwards the
        // buffer origin matches the camera again.
        if (redrawMap) {
            redrawMapBuffer();
            redrawMap = false;
            return;
        }

        // current map tile coordinates (top-left)
        int col = -gameEngine.offsetX >> 4;
        int row = -gameEngine.offsetY >> 4;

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
            mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());

            // Only one axis changed, so a straight scroll is chosen by its direction; each shifts
            // the buffer by one tile.
            if (prevCol == col || prevRow == row) {

                if (prevCol < col && prevRow == row) {
                    scrollMapRight(row, col, slotsY, gridBot, gridRight, tilesPerRow);
                    return;
                }

                if (prevCol > col && prevRow == row) {
                    scrollMapLeft(row, col, slotsY, gridBot, tilesPerRow);
                    return;
                }

                if (prevCol == col && prevRow < row) {
                    scrollMapDown(row, col, slotsX, gridBot, tilesPerRow);
                    return;
                }

                if (prevCol == col && prevRow > row) {
                    scrollMapUp(row, col, slotsX, tilesPerRow);
                    return;
                }

            } else {

                // black fill for uncovered cells during a diagonal scroll
                mapGraphics.setColor(0);
                rowGraphics.setColor(0);

                // Both axes changed; each diagonal routine shifts by one tile on each axis and
                // draws the new edge row and column.
                if (prevCol > col && prevRow > row) {
                    scrollMapUpLeft(row, col, slotsX, slotsY, gridBot, tilesPerRow);
                    return;
                }

                if (prevCol < col && prevRow > row) {
                    scrollMapUpRight(row, col, slotsX, slotsY, gridBot, gridRight, tilesPerRow);
                    return;
                }

                if (prevCol > col && prevRow < row) {
                    scrollMapDownLeft(row, col, slotsX, slotsY, gridBot, gridRight, tilesPerRow);
                    return;
                }

                if (prevCol < col && prevRow < row) {
                    scrollMapDownRight(row, col, slotsX, slotsY, gridBot, gridRight, tilesPerRow);
                }
            }
        }

    }

    /**
     * (-offsetX >> 4 << 4) + offsetX is minus the pixel part inside the current tile, e.g. offsetX
     * -40 gives 32 - 40 = -8, so the buffer's first column starts 8 pixels off screen.
     */
    private static void drawMapBuffer(Graphics g) {
        int ox = (-gameEngine.offsetX >> 4 << 4) + gameEngine.offsetX;
        int oy = (-gameEngine.offsetY >> 4 << 4) + gameEngine.offsetY;

        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        // The black fill shows wherever the buffer holds no tiles, such as beyond the map edges.
        g.fillRect(0, 0, 240, 320);

        g.drawImage(mapBuffer, ox, oy, 0);
    }

    /**
     * The message is drawn with a one-pixel outline in colour 0 and clipped to the top 80 pixels.
     */
    private static void drawMessage(Graphics g) {
        if (message != null) {
            g.setFont(GameConstants.defaultFont);
            g.setClip(0, 0, 240, 80);
            drawOutlinedText(g, message, 4, 30, 0, 20651);
        }
    }

    /**
     * Draws the page for menuStage, then lets drawDetailWindow add the window or notice for that
     * page's sub-state on top.
     */
    private void paintMenuPanel(Graphics g) {
        g.setFont(GameConstants.defaultFont);

        // Hex cases are stage numbers too: 0x15E is 350 (option bar), 0x15F 351 (status), 0x161
        // 353 (inventory) and 0x164 356 (mission text).
        switch (menuStage) {
            case 0x15E:
                paintSlotPanel(g);
                break;
            case 0x15F:
                paintStatus(g);
                break;
            case 图片索引_动作神兽魄:
                paintEquipment(g);
                break;
            case 0x161:
                paintInventory(g);
                break;
            case 图片索引_缩魂过程:
                paintSkillTree(g);
                break;
            case 图片索引_神器:
                paintForge(g);
                break;
            case 0x164:
                drawDetailLines(g);
                break;
        }

        // The window is centred with an arithmetic shift, e.g. panelWidth 124 gives x (240 - 124)
        // >> 1 = 58.
        drawDetailWindow(g, detailLines,
                240 - panelWidth >> 1, 320 - panelHeight >> 1,
                panelWidth, panelHeight);
    }

    /**
     * Each strip holds one cell per option side by side; the draw x subtracts i cell widths so
     * cell i lands inside clip i, e.g. for option 2 the button clip starts at 129 and the image at
     * 129 - 50 = 79.
     */
    private void paintSlotPanel(Graphics g) {

        int[][] boxes = new int[][]{
                // unused, image x, clip width, clip height
                // left bar
                {0, 0, 120, 81},
                // right bar
                {0, 120, 120, 33}};

        // left bar area
        g.setClip(0, 320 - boxes[0][3], boxes[0][2], boxes[0][3]);
        g.drawImage(sideBarImage, boxes[0][1], 320 - boxes[0][3], 0);
        // right bar area
        g.setClip(120, 320 - boxes[1][3], boxes[1][2], boxes[1][3]);
        // Bottom-aligned, so the clip exposes the last 33 rows of sideBarImage, while the left area
        // shows its first 81 rows.
        g.drawImage(sideBarImage, boxes[1][1], 320 - sideBarImage.getHeight(), 0);

        // bottom buttons
        for (int i = 0; i < 5; i++) {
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
        g.drawImage(activeButtonImage, 64 + optionIndex * 32 - optionIndex * 27, 273, 0);
        // active bar
        g.setClip(66 + optionIndex * 32, 302, 23, 11);
        g.drawImage(activeBarImage, 66 + optionIndex * 32 - optionIndex * 23, 302, 0);
    }

    /**
     * HUD along the top: portrait, rank digits at x 30, hp and mp bars, and four quick slots
     * ending at x 203.
     */
    private void paintHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (hudLeftIcon != null) {
            g.drawImage(hudLeftIcon, 2, 0, 0);
        }

        // Glyphs are 7 pixels wide here, so a rank of 12 draws '1' at x 30 and '2' at x 37.
        drawDigitString(g, "" + player.rank, digitImage, 30, 0, 7);

        // HP bar
        if (player.hp > 0) {
            // The clip width scales hp to 33 pixels, e.g. hp 50 of 100 shows 50 * 33 / 100 = 16
            // pixels.
            g.setClip(2 + hudLeftIcon.getWidth(), 7, player.hp * 33 / player.maxHp, 5);
        } else {
            g.setClip(2 + hudLeftIcon.getWidth(), 7, 0, 5);
        }
        g.drawImage(barFillImage, 2 + hudLeftIcon.getWidth(), 7, 0);

        // MP bar
        if (player.maxMp > 0) {
            g.setClip(2 + hudLeftIcon.getWidth(), 12, player.mp * 33 / player.maxMp, 5);
        }
        g.drawImage(barFillImage, 2 + hudLeftIcon.getWidth(), 7, 0);

        // slots: the icon sheet holds 18x18 icons, four per row
        for (int i = 0; i < quickSlots.length; i++) {
            if (quickSlots[i] > 0) {
                // Each slot's clip sits one slot width further left per step below slot 4, and the
                // sheet is shifted so icon quickSlots[i] - 1 falls in it, e.g. value 6 is column
                // 1, row 1.
                g.setClip(206 - boxImages[1].getWidth() * (4 - i),
                        26 - boxImages[1].getHeight() + 3, 18, 18);
                g.drawImage(skillIcons, 206 - boxImages[1].getWidth() * (4 - i)
                                - 18 * ((quickSlots[i] - 1) % 4),
                        -294 + (320 - boxImages[1].getHeight() + 3)
                                - 18 * ((quickSlots[i] - 1) / 4),
                        0);
            }
        }

        g.setClip(0, 0, 240, 320);
        for (int idx = 0; idx < 4; idx++) {
            if (activeSlot == idx) {
                // Each frame ends at (203 - w * idx, 26). The active slot cycles frames 1..7 with
                // frameTick; boxImages[0] is not used here.
                g.drawImage(boxImages[(frameTick % 7) + 1],
                        203 - boxImages[1].getWidth() * idx, 26, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                g.drawImage(boxImages[1],
                        203 - boxImages[1].getWidth() * idx, 26, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * On progress 0 only, draws decor image 3 at map position (118, 307), moved with the camera.
     */
    private static void paintMarker(Graphics g) {
        if (gameEngine.labels[2].value != 0) {
            return;
        }

        g.setClip(0, 0, 240, 320);
        g.drawImage(decorImages[3], gameEngine.offsetX + 0x76, gameEngine.offsetY + 0x133, 0);
    }

    /**
     * On progress 0 only, draws seventeen decor images at fixed map positions moved with the
     * camera; offsets and map must keep the same length.
     */
    private static void paintDecor(Graphics g) {
        if (gameEngine.labels[2].value != 0) {
            return;
        }

        g.setClip(0, 0, 240, 320);

        int[][] offsets = new int[][]{{0x3A, 0x3C}, {0x0D, 0x4A},
                {0x8D, 0x1A}, {0xEA, 0x51}, {0x15A, 0x91}, {0x6A, 0x111},
                {0xF0, 0x173}, {0x130, 0x153}, {0x170, 0x133}, {0xD4, 0x8D},
                {0x104, 0x9D}, {0x23, 0x6A}, {0x13, 0xD9}, {0x14F, 0xB3},
                {0xE0, 0x101}, {0x130, 0xE1}, {0x190, 0xE1}};
        // decorImages index for each position; index 3 does not appear, since paintMarker draws
        // it.
        int[] map = new int[]{0, 1, 1, 2, 2, 2, 4, 4, 4, 5, 5, 6, 6, 7, 8, 8, 8};

        for (int i = 0; i < map.length; i++) {
            g.drawImage(decorImages[map[i]], gameEngine.offsetX + offsets[i][0],
                    gameEngine.offsetY + offsets[i][1], 0);
        }
    }

    /**
     * A 3-pixel cross on a 25 x 25 area inside the minimap marks the player's share of the map,
     * e.g. offsetX 480 on a 960-pixel-wide map gives mx 12.
     */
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
        int mx = mw * player.offsetX / (gameEngine.mapColumns * gameEngine.tileWidth);
        int my = mh * player.offsetY / (gameEngine.mapRows * gameEngine.tileHeight);

        // The marker area starts 5 pixels in from the minimap's left edge and 8 pixels down.
        int cx = (240 - minimapImage.getWidth()) + 5 + mx;
        int cy = 8 + my;

        g.drawLine(cx - 1, cy, cx + 1, cy);
        g.drawLine(cx, cy - 1, cx, cy + 1);
    }

    /**
     * The panel advances inside the draw call, so it only moves on frames whose scene calls
     * paintHint.
     */
    private static void paintHint(Graphics g) {
        if (hintPanel != null) {
            hintPanel.update();
            hintPanel.draw(g);
        }
    }

    /**
     * Full rebuild: clears the buffer, draws both layers for every cell of the view that lies
     * inside the map, and records the camera's top-left tile as the buffer origin. Cells outside
     * the map stay black.
     */
    private void redrawMapBuffer() {
        // clear back buffer
        mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
        mapGraphics.setColor(0);
        mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());


        // visible tile range
        int startCol = -gameEngine.offsetX >> 4;
        int startRow = -gameEngine.offsetY >> 4;

        int endCol = startCol + gameEngine.visibleCols + 1;
        int endRow = startRow + gameEngine.visibleRows + 1;

        // tileset width in cells
        int tileW = gameEngine.tileset.getWidth() >> 4;

        // redraw every visible cell
        for (int row = startRow; row < endRow; row++) {
            // Buffer rows and columns are placed 16 pixels apart by the shift, whatever tileWidth
            // and tileHeight hold.
            int py = row - startRow << 4;

            // skip rows outside map
            if (row < 0 || row >= gameEngine.mapRows) {
                continue;
            }

            for (int col = startCol; col < endCol; col++) {

                // skip columns outside map
                if (col < 0 || col >= gameEngine.mapColumns) {
                    continue;
                }

                int px = col - startCol << 4;

                // map view rendering mode
                if (renderMode == 0) {

                    // Mode 0 clips to the cell and draws the whole tileset shifted so the wanted
                    // cell falls inside the clip.
                    mapGraphics.setClip(px, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    // Layer bytes are read unsigned, so ids run 0 to 255 with 0 meaning no tile.
                    // Id t is tileset cell t - 1 counted row by row, e.g. id 12 on an 8-cell-wide
                    // tileset is column 3, row 1.
                    int tile1 = unsignedByte(gameEngine.baseLayer[row][col]);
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

                    int tile2 = unsignedByte(gameEngine.topLayer[row][col]);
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
                    // Mode 1 passes the cell's row-major index so drawBaseTile and drawTopTile can
                    // look up a per-cell transform.
                    int cellIndex = row
                            * gameEngine.mapColumns
                            + col;
                    int tile1 = unsignedByte(gameEngine.baseLayer[row][col]);
                    drawBaseTile(mapGraphics, px, py, gameEngine.tileset,
                            ((tile1 - 1) % tileW << 4),
                            ((tile1 - 1) / tileW << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile1,
                            cellIndex);

                    int tile2 = unsignedByte(gameEngine.topLayer[row][col]);
                    drawTopTile(mapGraphics, px, py, gameEngine.tileset,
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
     * Shifts the buffer down one tile and redraws the exposed top row. topRow receives the
     * current top row, leftCol the left column, columnCount the column count (visibleCols + 1) and
     * tilesetColumns the tileset width in cells.
     */
    private void scrollMapUp(int topRow, int leftCol, int columnCount, int tilesetColumns) {
        // Bands are copied bottom-up, so each one moves down a tile before the band above is
        // written onto it. Going top-down would smear the top row over the whole buffer. Each band
        // passes through rowBuffer instead of being drawn from mapBuffer onto its own
        // surface.
        for (int row = gameEngine.visibleRows; row >= 0; row--) {
            // The strip is cleared before each copy so it holds only the band being moved.
            rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
            // Band row is read from y row * 16 and written one tile lower, e.g. row 3 moves from y
            // 48 to y 64.
            rowGraphics.drawImage(mapBuffer, 0, -(row << 4), 0);
            mapGraphics.drawImage(rowBuffer, 0, (row + 1) << 4, 0);
        }

        // draw the new top row the same way as the full update
        if (topRow >= 0 && topRow < gameEngine.mapRows) {
            for (int col = leftCol; col < leftCol + columnCount; col++) {
                if (col < 0 || col >= gameEngine.mapColumns) {
                    continue;
                }

                int px = col - leftCol << 4;
                // Mode 1 calls drawBaseTile and drawTopTile, which return at once for tile 0.
                if (renderMode == 1) {
                    // compute cellIndex and draw both layers as sprites
                    int cellIndex = cellIndex(topRow, col);
                    int tile1 = unsignedByte(gameEngine.baseLayer[topRow][col]);
                    drawBaseTile(mapGraphics, px, 0, gameEngine.tileset,
                            ((tile1 - 1) % tilesetColumns << 4),
                            ((tile1 - 1) / tilesetColumns << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile1,
                            cellIndex);
                    int tile2 = unsignedByte(gameEngine.topLayer[topRow][col]);
                    drawTopTile(mapGraphics, px, 0, gameEngine.tileset,
                            ((tile2 - 1) % tilesetColumns << 4),
                            ((tile2 - 1) / tilesetColumns << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile2,
                            cellIndex);
                } else if (renderMode == 0) {
                    // Mode 0 fills the cell with the current colour first, then draws each
                    // non-zero layer through the clip.
                    int t1 = unsignedByte(gameEngine.baseLayer[topRow][col]);
                    mapGraphics.setClip(px, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                    mapGraphics.fillRect(px, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (px - ((t1 - 1) % tilesetColumns << 4)), (-((t1 - 1) / tilesetColumns << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.topLayer[topRow][col]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (px - ((t2 - 1) % tilesetColumns << 4)), (-((t2 - 1) / tilesetColumns << 4)), 0);
                    }
                }
            }
        }

        // Only the row origin changes; bufferCol already matches the camera in a vertical scroll.
        gameEngine.bufferRow = topRow;
    }

    /**
     * Shifts content up one tile. bottomRow is the new bottom row, row + visibleRows, drawn at y
     * = (bottomRow - topRow) * 16; 20 visible rows put it at y 320.
     */
    private void scrollMapDown(int topRow, int leftCol, int columnCount, int bottomRow, int tilesetColumns) {
        // Runs top-down, the mirror of scrollMapUp: band y moves to y - 1 before band y + 1 lands
        // on it. Band visibleRows is left for the new bottom row.
        for (int y = 1; y <= gameEngine.visibleRows; y++) {
            // Band y is read at y * tileHeight and written one tile higher, e.g. band 1 goes from
            // y 16 to y 0 with 16-pixel tiles.
            rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
            rowGraphics.drawImage(mapBuffer, 0, -y * gameEngine.tileHeight, 0);
            mapGraphics.drawImage(rowBuffer, 0, (y - 1) * gameEngine.tileHeight, 0);
        }

        // draw the new bottom row the same way as the full update
        if (bottomRow >= 0 && bottomRow < gameEngine.mapRows) {
            for (int col = leftCol; col < leftCol + columnCount; col++) {
                if (col < 0 || col >= gameEngine.mapColumns) {
                    continue;
                }

                int px = col - leftCol << 4;
                // py is (bottomRow - topRow) * 16, which is visibleRows * 16, the last band of the
                // buffer.
                int py = bottomRow - topRow << 4;

                if (renderMode == 1) {
                    int cellIndex = cellIndex(bottomRow, col);
                    int tile1 = unsignedByte(gameEngine.baseLayer[bottomRow][col]);
                    drawBaseTile(mapGraphics, px, py, gameEngine.tileset,
                            (((tile1 - 1) % tilesetColumns << 4)), 
                            (((tile1 - 1) / tilesetColumns << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile1, cellIndex);
                    int tile2 = unsignedByte(gameEngine.topLayer[bottomRow][col]);
                    drawTopTile(mapGraphics, px, py, gameEngine.tileset,
                            (((tile2 - 1) % tilesetColumns << 4)), 
                            (((tile2 - 1) / tilesetColumns << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile2, cellIndex);
                } else if (renderMode == 0) {
                    mapGraphics.setClip(px, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    mapGraphics.fillRect(px, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    int t1 = unsignedByte(gameEngine.baseLayer[bottomRow][col]);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (px - ((t1 - 1) % tilesetColumns << 4)), (py - ((t1 - 1) / tilesetColumns << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.topLayer[bottomRow][col]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (px - ((t2 - 1) % tilesetColumns << 4)), (py - ((t2 - 1) / tilesetColumns << 4)), 0);
                    }
                }
            }
        }

        gameEngine.bufferRow = topRow;
    }

    /**
     * The camera moved left one tile. Each band is redrawn tileWidth to the right and the new left
     * column goes at x 0. topRow receives the top row, rowCount the row count (visibleRows +
     * 1) and tilesetColumns the tileset width in cells.
     */
    private void scrollMapLeft(int topRow, int leftCol, int rowCount, int bottomRow, int tilesetColumns) {
        // Bands go bottom-up; each is written at the same y but tileWidth to the right, so the
        // rightmost column drops off the buffer.
        for (int y = gameEngine.visibleRows; y >= 0; y--) {
            rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
            rowGraphics.drawImage(mapBuffer, 0, -(y << 4), 0);
            mapGraphics.drawImage(rowBuffer, gameEngine.tileWidth, y << 4, 0);
        }

        // draw the new leftmost column the same way as the full update
        if (leftCol >= 0 && leftCol < gameEngine.mapColumns) {
            for (int row = topRow; row < topRow + rowCount; row++) {
                if (row < 0 || row >= gameEngine.mapRows) {
                    continue;
                }

                int py = row - topRow << 4;
                if (renderMode == 1) {
                    int cellIndex = cellIndex(row, leftCol);
                    int tile1 = unsignedByte(gameEngine.baseLayer[row][leftCol]);
                    drawBaseTile(mapGraphics, 0, py, gameEngine.tileset,
                            (((tile1 - 1) % tilesetColumns << 4)), 
                            (((tile1 - 1) / tilesetColumns << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile1, cellIndex);
                    int tile2 = unsignedByte(gameEngine.topLayer[row][leftCol]);
                    drawTopTile(mapGraphics, 0, py, gameEngine.tileset,
                            (((tile2 - 1) % tilesetColumns << 4)), 
                            (((tile2 - 1) / tilesetColumns << 4))
                            , gameEngine.tileWidth, gameEngine.tileHeight, tile2, cellIndex);
                } else if (renderMode == 0) {
                    mapGraphics.setClip(0, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    mapGraphics.fillRect(0, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    int t1 = unsignedByte(gameEngine.baseLayer[row][leftCol]);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset,
                                (-((t1 - 1) % tilesetColumns << 4)), (py - ((t1 - 1) / tilesetColumns << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.topLayer[row][leftCol]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset, 
                                (-((t2 - 1) % tilesetColumns << 4)), (py - ((t2 - 1) / tilesetColumns << 4)), 0);
                    }
                }
            }
        }

        // Only bufferCol changes in a horizontal scroll.
        gameEngine.bufferCol = leftCol;
    }

    /**
     * The camera moved right one tile. Each band is read tileWidth further right and drawn at x 0,
     * moving content one tile left. rightCol receives the new right-edge column, leftCol +
     * visibleCols, which is drawn at x = visibleCols * 16.
     */
    private void scrollMapRight(int topRow, int leftCol, int rowCount, int bottomRow, int rightCol, int tilesetColumns) {
        for (int y = gameEngine.visibleRows; y >= 0; y--) {
            int p = y * gameEngine.tileWidth;
            rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
            // Reading at -tileWidth leaves out the leftmost column; the strip is written back at x
            // 0 of the same band.
            rowGraphics.drawImage(mapBuffer, -gameEngine.tileWidth, -p, 0);
            mapGraphics.drawImage(rowBuffer, 0, p, 0);
        }

        // draw the new rightmost column the same way as the full update
        if (rightCol >= 0 && rightCol < gameEngine.mapColumns) {
            for (int row = topRow; row < topRow + rowCount; row++) {
                if (row < 0 || row >= gameEngine.mapRows) {
                    continue;
                }

                // px = (rightCol - leftCol) * 16, the last column of the buffer.
                int px = rightCol - leftCol << 4;
                int py = row - topRow << 4;
                if (renderMode == 1) {
                    int cellIndex = cellIndex(row, rightCol);
                    int tile1 = unsignedByte(gameEngine.baseLayer[row][rightCol]);
                    drawBaseTile(mapGraphics, px, py, gameEngine.tileset,
                            ((tile1 - 1) % tilesetColumns << 4),
                            ((tile1 - 1) / tilesetColumns << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile1,
                            cellIndex);
                    int tile2 = unsignedByte(gameEngine.topLayer[row][rightCol]);
                    drawTopTile(mapGraphics, px, py, gameEngine.tileset,
                            ((tile2 - 1) % tilesetColumns << 4),
                            ((tile2 - 1) / tilesetColumns << 4),
                            gameEngine.tileWidth,
                            gameEngine.tileHeight,
                            tile2,
                            cellIndex);
                } else if (renderMode == 0) {
                    mapGraphics.setClip(px, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    mapGraphics.fillRect(px, py, gameEngine.tileWidth, gameEngine.tileHeight);
                    int t1 = unsignedByte(gameEngine.baseLayer[row][rightCol]);
                    if (t1 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset,
                                (px - ((t1 - 1) % tilesetColumns << 4)), (py - ((t1 - 1) / tilesetColumns << 4)), 0);
                    }
                    int t2 = unsignedByte(gameEngine.topLayer[row][rightCol]);
                    if (t2 != 0) {
                        mapGraphics.drawImage(gameEngine.tileset,
                                (px - ((t2 - 1) % tilesetColumns << 4)), (py - ((t2 - 1) / tilesetColumns << 4)), 0);
                    }
                }
            }
        }

        gameEngine.bufferCol = leftCol;
    }

   // Shifts the map buffer by one tile and redraws the newly exposed row and column of tiles.
   private void scrollMapUpLeft(int topRow, int leftCol, int columnCount, int rowCount, int bottomRow, int tilesetColumns) {
      int index;
      // Rows are copied bottom row first because each row lands one row lower; going top-down
      // would overwrite a row before it was copied. Each row passes through the cleared
      // rowBuffer and is drawn back one tile right and one row down.
      for(index = gameEngine.visibleRows - 1; index >= 0; --index) {
         // The loop starts at visibleRows - 1, so the band at visibleRows is overwritten by the
         // one above it rather than moved.
         rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
         rowGraphics.drawImage(mapBuffer, 0, -index * gameEngine.tileHeight, 0);
         mapGraphics.drawImage(rowBuffer, gameEngine.tileWidth, (index + 1) * gameEngine.tileHeight, 0);
      }

      // New left edge: every in-map row from topRow, drawn at x 0.
      if(leftCol >= 0 && leftCol < gameEngine.mapColumns) {
         for(index = topRow; index < topRow + rowCount; ++index) {
            if(index >= 0 && index < gameEngine.mapRows) {
               // The first layer index runs down the buffer and the second runs across: index -
               // topRow becomes the y offset here, while later loops use index - leftCol as x.
               // Cells step by 16 pixels (<< 4) whatever tileWidth and tileHeight hold, so the
               // third cell from topRow sits at y = 32.
               int offset = index - topRow << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, leftCol);
                  tile = unsignedByte(gameEngine.baseLayer[index][leftCol]);
                  this.drawBaseTile(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][leftCol]);
                  this.drawTopTile(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][leftCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][leftCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      // New top edge, drawn at y 0 from the second column onward.
      if(topRow >= 0 && topRow < gameEngine.mapRows) {
         // Starts at leftCol + 1 because the cell at (topRow, leftCol) was already drawn by the
         // loop above.
         for(index = leftCol + 1; index < leftCol + columnCount; ++index) {
            if(index >= 0 && index < gameEngine.mapColumns) {
               int offset = index - leftCol << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(topRow, index);
                  tile = unsignedByte(gameEngine.baseLayer[topRow][index]);
                  this.drawBaseTile(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[topRow][index]);
                  this.drawTopTile(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[topRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[topRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      // Both origins move, matching the camera's new top-left tile.
      gameEngine.bufferRow = topRow;
      gameEngine.bufferCol = leftCol;
   }

   private void scrollMapUpRight(int topRow, int leftCol, int columnCount, int rowCount, int bottomRow, int rightCol, int tilesetColumns) {
      int index;
      // Same bottom-first row copy as scrollMapUpLeft, but the source is read one tile to the
      // right, so the content moves one tile left and one row down.
      for(index = gameEngine.visibleRows - 1; index >= 0; --index) {
         rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
         rowGraphics.drawImage(mapBuffer, -gameEngine.tileWidth, -index * gameEngine.tileHeight, 0);
         mapGraphics.drawImage(rowBuffer, 0, (index + 1) * gameEngine.tileHeight, 0);
      }

      // New right edge at x (rightCol - leftCol) * 16, from the second row down.
      if(rightCol >= 0 && rightCol < gameEngine.mapColumns) {
         // Starts at topRow + 1: the top cell of this edge lies in the row the next loop draws at y
         // = 0, whenever rightCol is within leftCol to leftCol + columnCount - 1.
         for(index = topRow + 1; index < topRow + rowCount; ++index) {
            if(index >= 0 && index < gameEngine.mapRows) {
               int offsetX = rightCol - leftCol << 4;
               int offsetY = index - topRow << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, rightCol);
                  tile = unsignedByte(gameEngine.baseLayer[index][rightCol]);
                  this.drawBaseTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][rightCol]);
                  this.drawTopTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][rightCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][rightCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      // New top edge across every column, including the corner at rightCol.
      if(topRow >= 0 && topRow < gameEngine.mapRows) {
         for(index = leftCol; index < leftCol + columnCount; ++index) {
            if(index >= 0 && index < gameEngine.mapColumns) {
               int offset = index - leftCol << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(topRow, index);
                  tile = unsignedByte(gameEngine.baseLayer[topRow][index]);
                  this.drawBaseTile(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[topRow][index]);
                  this.drawTopTile(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[topRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[topRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      gameEngine.bufferRow = topRow;
      gameEngine.bufferCol = leftCol;
   }

   private void scrollMapDownLeft(int topRow, int leftCol, int columnCount, int rowCount, int bottomRow, int rightCol, int tilesetColumns) {
      // The map image is drawn straight onto itself, one tile right and one tile up, with no
      // row-by-row pass through rowBuffer.
      mapGraphics.drawImage(mapBuffer, gameEngine.tileWidth, -gameEngine.tileHeight, 0);
      int index;
      // New left edge at x 0 for every in-map row.
      if(leftCol >= 0 && leftCol < gameEngine.mapColumns) {
         for(index = topRow; index < topRow + rowCount; ++index) {
            if(index >= 0 && index < gameEngine.mapRows) {
               int offset = index - topRow << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, leftCol);
                  tile = unsignedByte(gameEngine.baseLayer[index][leftCol]);
                  this.drawBaseTile(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][leftCol]);
                  this.drawTopTile(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][leftCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][leftCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      // New bottom edge at y (bottomRow - topRow) * 16.
      if(bottomRow >= 0 && bottomRow < gameEngine.mapRows) {
         // Starts at leftCol + 1 because the cell at x = 0 on this edge lies in the strip the loop
         // above already drew, whenever bottomRow is within topRow to topRow + rowCount - 1.
         for(index = leftCol + 1; index < leftCol + columnCount; ++index) {
            if(index >= 0 && index < gameEngine.mapColumns) {
               int offsetX = index - leftCol << 4;
               int offsetY = bottomRow - topRow << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(bottomRow, index);
                  tile = unsignedByte(gameEngine.baseLayer[bottomRow][index]);
                  this.drawBaseTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[bottomRow][index]);
                  this.drawTopTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[bottomRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[bottomRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      gameEngine.bufferRow = topRow;
      gameEngine.bufferCol = leftCol;
   }

   private void scrollMapDownRight(int topRow, int leftCol, int columnCount, int rowCount, int bottomRow, int rightCol, int tilesetColumns) {
      // The map image is drawn straight onto itself, one tile left and one tile up, with no
      // row-by-row pass through rowBuffer.
      mapGraphics.drawImage(mapBuffer, -gameEngine.tileWidth, -gameEngine.tileHeight, 0);
      int index;
      // New right edge for every in-map row, including the bottom-right corner.
      if(rightCol >= 0 && rightCol < gameEngine.mapColumns) {
         for(index = topRow; index < topRow + rowCount; ++index) {
            if(index >= 0 && index < gameEngine.mapRows) {
               int offsetX = rightCol - leftCol << 4;
               int offsetY = index - topRow << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, rightCol);
                  tile = unsignedByte(gameEngine.baseLayer[index][rightCol]);
                  this.drawBaseTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][rightCol]);
                  this.drawTopTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][rightCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][rightCol]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      if(bottomRow >= 0 && bottomRow < gameEngine.mapRows) {
         // Stops one short of leftCol + columnCount. The loop above already draws the column at
         // rightCol, which is that last cell when rightCol is leftCol + columnCount - 1.
         for(index = leftCol; index < leftCol + columnCount - 1; ++index) {
            if(index >= 0 && index < gameEngine.mapColumns) {
               int offsetX = index - leftCol << 4;
               int offsetY = bottomRow - topRow << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(bottomRow, index);
                  tile = unsignedByte(gameEngine.baseLayer[bottomRow][index]);
                  this.drawBaseTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[bottomRow][index]);
                  this.drawTopTile(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[bottomRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[bottomRow][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      gameEngine.bufferRow = topRow;
      gameEngine.bufferCol = leftCol;
   }

   // True when the sprite overlaps the 240x320 view at the current camera position.
   private static boolean isVisible(Sprite sprite) {
      // The test uses the absolute camera offsets, so with offsetX -100 a sprite is visible when
      // its span overlaps x 100 to 340 in map coordinates.
      if(sprite == null || sprite.removed) {
         return false;
      } else {
         return sprite.offsetX + sprite.xDim > Math.abs(gameEngine.offsetX) && sprite.offsetY + sprite.yDim > Math.abs(gameEngine.offsetY) && sprite.offsetX < Math.abs(gameEngine.offsetX) + 240 && sprite.offsetY < Math.abs(gameEngine.offsetY) + 320;
      }
   }

   public final void onAborted() {
      GameMIDlet.display.setCurrent(this);
   }

   /**
    * Drops the dialog, shows this screen again and performs the same reset as system menu option
    * 3.
    */
   public final void onActivated() {
      this.dialog = null;
      GameMIDlet.display.setCurrent(this);
      equippedItems = new byte[4];
      boxItems = new byte[36];
      allItems = new byte[36];
      visibleForgeItems = new byte[4];
      forgeItems = new byte[4];
      frameTick = 0;
      this.checkSaveData();
      continueGame = false;
      gameEngine.clearLabels();
      this.switchState(16);
      setSceneId(33);
   }

   /**
    * Advances one frame for the active scene. Only scene 32 runs input, player and sprite logic;
    * 31, 35 and 37 count frames, and 40 advances the story.
    */
   public final void updateGame() {
      switch(scene) {
      case 31:
         ++frameTick;
         // Scene 32 starts only once both loadingDone and scriptReady are set.
         if(loadingDone && scriptReady) {
            setSceneId(32);
         }
         break;
      case 32:
         ++frameTick;
         // Order matters: the latched key becomes flags before updatePlayer reads them, and the
         // other sprites move after the player.
         this.handleMapKey();
         this.updatePlayer();
         this.updateSprites();
         break;
      case 35:
         ++frameTick;
         break;
      case 37:
         ++frameTick;
         break;
      case 40:
         ++frameTick;
         // storyScreen must already be set before state 40 is entered.
         this.storyScreen.advance();
      }

   }

   private void handleMapKey() {
      // keyPending latches one pending keyCode. Every path below clears it, so each press is
      // handled once.
      if(this.keyPending) {
         // Each negative code is handled like the numeric key in its case.
         switch(this.keyCode) {
         case -7:
            // -7 sizes the system menu from the widest menuOptions entry plus 18 pixels and one
            // font height per row plus 20, then opens scene 36.
            panelWidth = GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[0]);

            for(int index = 0; index < GameConstants.menuOptions.length; ++index) {
               if(GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[index]) > panelWidth) {
                  panelWidth = GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[index]);
               }
            }

            panelWidth += 18;
            panelHeight = GameConstants.defaultFont.getHeight() * GameConstants.menuOptions.length + 20;
            this.systemMenuIndex = 0;
            setSceneId(36);
            break;
         case -6:
            // -6 loads the option bar images and opens the pause menu on option 0.
            loadSubImages();
            this.optionIndex = 0;
            setSceneId(35);
            setStage(350);
            break;
         case -5:
         case KEY_NUM5:
            // Some progress values check story triggers first. If one fires, the press is used up
            // without setting attackPending, so keyPending must be cleared before the early return.
            switch(gameEngine.labels[2].value) {
            case 0:
               // On progress 0, three fixed tiles can start a dialogue; the player must also face
               // state 6 on the first two and state 5 on the third, as checkStoryTrigger requires.
               if(this.checkStoryTrigger(6, 17, 10) || this.checkStoryTrigger(6, 22, 13) || this.checkStoryTrigger(5, 13, 16)) {
                  this.keyPending = false;
                  return;
               }
               break;
            case 1:
               if(this.checkStoryTrigger(5, 12, 7)) {
                  this.keyPending = false;
                  return;
               }
               break;
            case 5:
               if(this.checkStoryTrigger(5, 6, 10)) {
                  this.keyPending = false;
                  return;
               }
               break;
            default:
               break;
            }

            this.attackPending = true;
            break;
         case -4:
         case KEY_NUM6:
            // updatePlayer reads these flag pairs: key 2 leads to trigger 5, key 6 to trigger
            // 6, key 4 to trigger 7 and key 8 to trigger 8.
            this.keyUpFlag = true;
            this.keyRightFlag = true;
            break;
         case -3:
         case KEY_NUM4:
            this.keyDownFlag = true;
            this.keyLeftFlag = true;
            break;
         case -2:
         case KEY_NUM8:
            this.keyDownFlag = true;
            this.keyRightFlag = true;
            break;
         case -1:
         case KEY_NUM2:
            this.keyUpFlag = true;
            this.keyLeftFlag = true;
            break;
         case KEY_POUND:
            // Pound uses the quickBar entry at quickBarIndex.
            this.useQuickBarEntry();
            break;
         case KEY_STAR:
            // quickBarIndex cycles from 0 to 6. Steps 0 to 2 move activeSlot down, stopping at 0,
            // and steps 3 to 5 load quick slots 1 to 3. Step 6 sets activeSlot to 3, loads from 2,
            // then wraps to 0 and loads from 0.
            if(this.quickBarIndex < 3) {
               if(this.activeSlot > 0) {
                  --this.activeSlot;
               }
            } else if(this.quickBarIndex == 6) {
               this.activeSlot = 3;
               this.loadQuickSlots(this.quickBarIndex - 4);
            } else {
               this.loadQuickSlots(this.quickBarIndex - 2);
            }

            if(this.quickBarIndex < 6) {
               ++this.quickBarIndex;
            } else {
               this.quickBarIndex = 0;
               this.loadQuickSlots(0);
            }
            break;
         case KEY_NUM0:
            // Key 0 loads the world map images and opens scene 37.
            loadMapImages();
            setSceneId(37);
         }

         this.keyPending = false;
      }
   }

   private void updatePlayer() {
      // Only the first matching case runs each frame, in this priority: direction pairs,
      // skillPending, a pending attack, a combo above 7, then a return to idle once the player's
      // animation has finished.
      if(this.keyUpFlag && this.keyLeftFlag) {
         // Only diagonal states are used: up-left 5, up-right 6, down-left 7 and down-right 8,
         // matching the flag pairs.
         this.stepPlayer(5);
      } else if(this.keyUpFlag && this.keyRightFlag) {
         this.stepPlayer(6);
      } else if(this.keyDownFlag && this.keyLeftFlag) {
         this.stepPlayer(7);
      } else if(this.keyDownFlag && this.keyRightFlag) {
         this.stepPlayer(8);
      } else if(this.skillPending) {
         this.skillPending = false;
         // Each player.state from 5 to 8 owns a block of five animation indices: 7 starts at 0, 5
         // at 5, 8 at 10 and 6 at 15. Within a block this branch uses +4, the attack +2, the combo
         // +3 and idle +0. Any other state keeps its current animIndex.
         player.playAnimation(4);
         if(player.state == 5) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 9;
         } else if(player.state == 6) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 19;
         } else if(player.state == 7) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 4;
         } else if(player.state == 8) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 14;
         }

         player.finished = false;
      } else if(this.attackPending && player.animState != 2 && player.animState != 3) {
         player.playAnimation(2);
         if(player.state == 5) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 7;
         } else if(player.state == 6) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 17;
         } else if(player.state == 7) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 2;
         } else if(player.state == 8) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 12;
         }

         player.finished = false;
      } else if(comboCount > 7 && player.finished) {
         if(player.state == 5) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 8;
         } else if(player.state == 6) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 18;
         } else if(player.state == 7) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 3;
         } else if(player.state == 8) {
            player.frameIndex = 0;
            player.tickCounter = 0;
            player.animIndex = 13;
         }

         player.finished = false;
         // A combo above 7 plays its animation once, sets effectPlaying and restarts the count.
         effectPlaying = true;
         comboCount = 0;
      } else if(player.finished) {
         // Idle: the first index of the facing's block, with frames restarted and
         // playAnimation(0).
         switch(player.state) {
         case 5:
            player.animIndex = 5;
            break;
         case 6:
            player.animIndex = 15;
            break;
         case 7:
            player.animIndex = 0;
            break;
         case 8:
            player.animIndex = 10;
         }

         player.frameIndex = 0;
         player.tickCounter = 0;
         player.playAnimation(0);
         player.finished = false;
      }
   }

   /**
    * Each visible, not removed sprite of type 10 or more moves on even frames; every other visible
    * sprite, and those same sprites on odd frames, has its contact attack checked instead.
    */
   private void updateSprites() {
      int index;
      for(index = 0; index < gameEngine.spriteCount; ++index) {
         if(!gameEngine.sprites[index].removed && isVisible(gameEngine.sprites[index])) {
            if(gameEngine.sprites[index].type >= 10 && frameTick % 2 == 0) {
               this.updateEnemy(gameEngine.sprites[index]);
            } else {
               this.applyContactDamage(gameEngine.sprites[index]);
            }
         }
      }

      ++this.comboTimer;
      // The combo window grows with the combo, e.g. a count of 2 lapses once comboTimer exceeds
      // 111.
      if(this.comboTimer > (comboCount + 1) * 37) {
         this.comboTimer = 0;
         comboCount = 0;
      }

      // Slowly regenerates the player's two stats.
      if(frameTick % 101 == 0) {
         // One point of each per 101 frames counted from the last scene change, so the first frame
         // after a change regenerates too.
         if(player.hp < player.maxHp) {
            ++player.hp;
         }

         if(player.mp < player.maxMp) {
            ++player.mp;
         }
      }

      if(this.cooldown > 0) {
         --this.cooldown;
      }

   }

    // Moves the player one step; entering a town tile loads that town's scene if the story allows it.
    private void stepPlayer(int direction) {
      // The facing is set first, so canMove below tests the right direction.
      player.setState(direction);
      // Samples the tile under the hitbox centre, e.g. a centre at (40, 70) with 16-pixel tiles on
      // a 30-column map gives 4 * 30 + 2 = 122.
      int tileIndex = (player.offsetY + player.hitY + player.hitHeight / 2) / gameEngine.tileHeight * gameEngine.mapColumns + (player.offsetX + player.hitX + player.hitWidth / 2) / gameEngine.tileWidth;
      int townIndex;
      // lastTileIndex holds the last tile stepped on, so a scene loads only when a town tile is
      // entered, not on every frame spent standing on it.
      if ((townIndex = findTownIndex(tileIndex)) != -1 && tileIndex != lastTileIndex && ScriptRunner.status == 2) {
         int stage = gameEngine.labels[2].value;
         // A town loads only when the tile differs from lastTileIndex and ScriptRunner.status is
         // 2. On progress 3, towns above index 3 load freely and the rest only when
         // labels[0].value is 1; otherwise hint 6 shows.
         if (stage == 3) {
            if (townIndex > 3 || gameEngine.labels[0].value == 1) {
               enterTown(townIndex);
               return;
            }

            showHint(6);
         } else if (stage == 5) {
            // On progress 5, town 0 loads without a check, towns 6 and 12 need storyFlags 1 and 2
            // (hints 12 and 13 otherwise), and any other town is walked over.
            if (townIndex == 0) {
               enterTown(townIndex);
               return;
            }

            if (townIndex == 6) {
               if (gameEngine.storyFlags[1] == 1) {
                  enterTown(townIndex);
                  return;
               }

               showHint(12);
            } else if (townIndex == 12) {
               if (gameEngine.storyFlags[2] == 1) {
                  enterTown(townIndex);
                  return;
               }

               showHint(13);
            }
         } else {
            // Any other progress value loads the town directly.
            enterTown(townIndex);
            return;
         }
      }

      // lastTileIndex is only updated when no scene was loaded, because each enterTown branch
      // returns first.
      lastTileIndex = tileIndex;
      // Each direction in possibleStates is tried in turn and every one that canMove allows moves
      // the player one step; the saved facing is restored afterwards.
      byte savedState = player.state;
      int actionCount = player.possibleStates.length;

      for(int i = 0; i < actionCount; ++i) {
         player.setDirection(player.possibleStates[i]);
         if (canMove(player)) {
            movePlayer(player.possibleStates[i]);
         }
      }

      player.setState(savedState);
   }

   /**
    * Switches to the transition scene, clears the loading flags and loads the script named by
    * stringTable at the index findTownIndex returned.
    */
   private void enterTown(int sceneIndex) {
      setSceneId(39);
      resetFlags();
      gameEngine.loadScript(archive, new StringBuffer("/").append(gameEngine.stringTable[sceneIndex]).toString());
   }

   // Checks whether the sprite can take one step in its current direction without leaving the map,
   // entering a blocked tile or overlapping a nearby sprite.
   private boolean canMove(Sprite sprite) {
      // Tests one step ahead without moving. x moves by step * 2 and y by step, as in stepUnit and
      // clampScroll, e.g. step 2 in state 6 probes 4 pixels right and 2 up.
      this.collided = false;
      this.blockedByPlayer = false;
      int x1 = sprite.offsetX + sprite.hitX;
      int y1 = sprite.offsetY + sprite.hitY;
      int x2 = sprite.offsetX;
      int y2 = sprite.offsetY;
      // States 1 to 4 are straight moves and 5 to 8 diagonals.
      switch(sprite.state) {
      case 1:
         y1 -= sprite.step;
         y2 -= sprite.step;
         break;
      case 2:
         y1 += sprite.step;
         y2 += sprite.step;
         break;
      case 3:
         x1 -= sprite.step << 1;
         x2 -= sprite.step << 1;
         break;
      case 4:
         x1 += sprite.step << 1;
         x2 += sprite.step << 1;
         break;
      case 5:
         y1 -= sprite.step;
         y2 -= sprite.step;
         x1 -= sprite.step << 1;
         x2 -= sprite.step << 1;
         break;
      case 6:
         y1 -= sprite.step;
         y2 -= sprite.step;
         x1 += sprite.step << 1;
         x2 += sprite.step << 1;
         break;
      case 7:
         y1 += sprite.step;
         y2 += sprite.step;
         x1 -= sprite.step << 1;
         x2 -= sprite.step << 1;
         break;
      case 8:
         y1 += sprite.step;
         y2 += sprite.step;
         x1 += sprite.step << 1;
         x2 += sprite.step << 1;
      }

      // The whole sprite box must stay inside the map in pixels.
      if (x2 >= 0 && y2 >= 0 && x2 + sprite.xDim < gameEngine.mapColumns * gameEngine.tileWidth && y2 + sprite.yDim < gameEngine.mapRows * gameEngine.tileHeight) {
         // Nine probe points on the hitbox (corners, edge midpoints and centre) must be walkable;
         // the first miss sets collided and returns false.
         if (!isWalkable((x1 + sprite.hitWidth / 2) / gameEngine.tileWidth, y1 / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth / 2) / gameEngine.tileWidth, (y1 + sprite.hitHeight) / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable(x1 / gameEngine.tileWidth, (y1 + sprite.hitHeight / 2) / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth) / gameEngine.tileWidth, (y1 + sprite.hitHeight / 2) / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable(x1 / gameEngine.tileWidth, y1 / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable(x1 / gameEngine.tileWidth, (y1 + sprite.hitHeight) / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth) / gameEngine.tileWidth, y1 / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth) / gameEngine.tileWidth, (y1 + sprite.hitHeight) / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth / 2) / gameEngine.tileWidth, (y1 + sprite.hitHeight / 2) / gameEngine.tileHeight)) {
            this.collided = true;
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth / 2) / gameEngine.tileWidth, y1 / gameEngine.tileHeight)) {
            // The same nine points must also be allowed tiles for the current map; these failures
            // return without setting collided.
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth / 2) / gameEngine.tileWidth, (y1 + sprite.hitHeight) / gameEngine.tileHeight)) {
            return false;
         } else if (!canUseTile(x1 / gameEngine.tileWidth, (y1 + sprite.hitHeight / 2) / gameEngine.tileHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth) / gameEngine.tileWidth, (y1 + sprite.hitHeight / 2) / gameEngine.tileHeight)) {
            return false;
         } else if (!canUseTile(x1 / gameEngine.tileWidth, y1 / gameEngine.tileHeight)) {
            return false;
         } else if (!canUseTile(x1 / gameEngine.tileWidth, (y1 + sprite.hitHeight) / gameEngine.tileHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth) / gameEngine.tileWidth, y1 / gameEngine.tileHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth) / gameEngine.tileWidth, (y1 + sprite.hitHeight) / gameEngine.tileHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth / 2) / gameEngine.tileWidth, (y1 + sprite.hitHeight / 2) / gameEngine.tileHeight)) {
            return false;
         } else {
            int i = 0;

            // Only visible sprites are tested, skipping those with animState 6 and those of the
            // same serial. The 6-tile proximity filter uses the sprites' current offsets, not the
            // moved position.
            for(int clear = 1; i < gameEngine.spriteCount; ++i) {
               // Sprites with animState 6 do not block.
               if (isVisible(gameEngine.sprites[i]) && gameEngine.sprites[i].animState != 6) {
                  int tileDistanceX = Math.abs(gameEngine.sprites[i].offsetX - sprite.offsetX) / gameEngine.tileWidth;
                  int tileDistanceY = Math.abs(gameEngine.sprites[i].offsetY - sprite.offsetY) / gameEngine.tileHeight;
                  if (gameEngine.sprites[i].serial != sprite.serial && tileDistanceX < 6 && tileDistanceY < 6) {
                     // Five points of the moved hitbox, its corners and centre, are tested against
                     // the other sprite.
                     if (gameEngine.sprites[i].containsPoint(x1, y1) || gameEngine.sprites[i].containsPoint(x1 + sprite.hitWidth, y1) || gameEngine.sprites[i].containsPoint(x1, y1 + sprite.hitHeight) || gameEngine.sprites[i].containsPoint(x1 + sprite.hitWidth, y1 + sprite.hitHeight) || gameEngine.sprites[i].containsPoint(x1 + sprite.hitWidth / 2, y1 + sprite.hitHeight / 2)) {
                        clear = 0;
                     }

                     // Every branch here returns false; they differ only in whether
                     // blockedByPlayer is set first.
                     if (clear == 0) {
                        if (sprite.controlMode == 1 && gameEngine.sprites[i].hp > 0) {
                           return false;
                        }

                        if (sprite.controlMode != 1) {
                           // blockedByPlayer is set only when the blocker is sprite 0, the mover
                           // has hp > 0 and its controlMode is not 1.
                           if (i == 0 && sprite.hp > 0) {
                              this.blockedByPlayer = true;
                           }

                           return false;
                        }

                        return false;
                     }
                  }
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   // Scrolls the map when the player is past the screen centre, otherwise moves the player on screen.
   public static void movePlayer(int dir) {
      // When isOnSide holds and clampScroll could move the camera, player.move is called;
      // otherwise the player moves bounded by the 240 x 320 screen.
      if (isOnSide(dir) && clampScroll(dir, player.step)) {
         player.move(dir);
         return;
      }

      player.moveBounded(dir, 0, 0, 240, 320);
   }

   private static boolean isOnSide(int dir) {
      int centerX = player.velocityX + player.xDim / 2;
      int centerY = player.velocityY + player.yDim / 2;
      // dir 1 needs centre y at or below 160, 2 at or above, 3 needs centre x at or beyond 120 and
      // 4 at or before it; any other direction returns true.
      return dir == 1 ? centerY >= 160 : (dir == 2 ? centerY <= 160 : (dir == 3 ? centerX >= 120 : (dir == 4 ? centerX <= 120 : true)));
   }

   // Scrolls the map offset in the given direction while the map edge is not reached.
   private static boolean clampScroll(int dir, int step) {
      // Offsets are zero or negative; dir 1 and 3 lower them and 2 and 4 raise them. The dir 1
      // test reduces to offsetY > 320 - mapRows * tileHeight, e.g. a 40-row map of 16-pixel tiles
      // scrolls while offsetY is above -320.
      boolean result;
      switch(dir) {
      case 1:
         if (gameEngine.offsetY - step > 320 - gameEngine.mapRows * gameEngine.tileHeight - step) {
            gameEngine.offsetY -= step;
            result = true;
         } else {
            result = false;
         }
         break;
      case 2:
         if (gameEngine.offsetY < 0) {
            gameEngine.offsetY += step;
            result = true;
         } else {
            result = false;
         }
         break;
      case 3:
         // Horizontal scrolls move by step * 2, matching the movement in canMove.
         if (gameEngine.offsetX - (step << 1) > 240 - gameEngine.mapColumns * gameEngine.tileWidth - (step << 1)) {
            gameEngine.offsetX -= step << 1;
            result = true;
         } else {
            result = false;
         }
         break;
      case 4:
         if (gameEngine.offsetX < 0) {
            gameEngine.offsetX += step << 1;
            result = true;
         } else {
            result = false;
         }
         break;
      default:
         // Other directions report true without moving the camera, so movePlayer calls
         // player.move.
         result = true;
      }

      return result;
   }

   private static boolean isWalkable(int x, int y) {
      // Bytes are signed here, unlike in drawing: the base byte must be 1 to 127 and the top byte
      // 0 to 127.
      if (x >= 0 && x < gameEngine.mapColumns && y >= 0 && y < gameEngine.mapRows && gameEngine.baseLayer[y][x] > 0 && gameEngine.topLayer[y][x] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public static void showHint(int hintId) {
      // This local shadows the static message field, so showHint never changes what drawMessage
      // shows.
      String message = "";
      switch(hintId) {
      case 1:
         message = "没有库存了";
         break;
      case 2:
         message = "生命值已满";
         break;
      case 3:
         message = "法力值已满";
         break;
      case 4:
         message = "法力值不足";
         break;
      case 5:
         message = "恭喜吴双升级";
         break;
      case 6:
         message = "赶紧去平定成蟜叛乱";
         break;
      case 7:
         message = "成蟜叛乱已经平定，赶紧把这个好消息告诉老师。";
         break;
      case 8:
         message = "获得 100 金钱";
         break;
      case 9:
         message = "嫪毐叛乱已经平定，赶紧把这个好消息告诉老师。";
         break;
      case 10:
         message = "解救郑国已经完成。赶紧回去。";
         break;
      case 11:
         message = "开始霸鼎天下的统一征程";
         break;
      case 12:
         message = "需要平定嫪毐叛乱，才能解救郑国。";
         break;
      case 13:
         message = "需要解救郑国，才能开始统一征程。";
         break;
      case 14:
         message = "需要战败这里的将军";
         break;
      case 101:
         // The mission text for 101 appears only once the first stage-1 dialogue has set
         // missionFlags[0].
         if (missionFlags[0] != 1) {
            return;
         }

         missionTitle = "【当前任务】";
         missionName = "平定成蟜叛乱";
         missionText = "\n【任务资料】王弟赢成蟜在其门客的煽动下在旧都雍城起兵造反。要去雍城，先到咸阳北。\n游戏界面按0键查看世界地图";
         // Hints 101 to 104 also replace the mission page strings, and the hint shows the mission
         // name.
         message = missionName;
         break;
      case 102:
         missionTitle = "【当前任务】";
         missionName = "平定嫪毐叛乱";
         missionText = "\n【任务资料】嫪毐在听说秦王亲政的消息后在毐国起兵叛乱。要经过咸阳西南部的山阳郡。\n游戏界面按0键查看世界地图";
         message = missionName;
         break;
      case 103:
         missionTitle = "【当前任务】";
         missionName = "解救郑国";
         missionText = "\n【任务资料】郑国现在正在建造被后人称为“郑国渠”的水渠，先去咸阳狱。如果不在就去云阳狱。这两座监狱内部是联通的。\n游戏界面按0键查看世界地图";
         message = missionName;
         break;
      case 104:
         missionTitle = "【当前任务】";
         missionName = "霸鼎天下";
         missionText = "\n【任务资料】霸鼎天下的路线图已经确定，韩赵燕魏齐楚。您在重温成就秦帝国的梦想。\n游戏界面按0键查看世界地图";
         message = missionName;
         break;
      case 1000:
         // 1000 shows the player's text field.
         message = player.text;
      }

      // Every call replaces hintPanel with text wrapped at 190 pixels; an unknown id still builds
      // a panel from the empty string.
      hintPanel = new ScrollText(null, wrapText(message, 190), 0, -30, 10, 0, 0, 1, 30, 3);
   }

   private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int color) {
      // Four copies offset by one pixel in the outline colour, then the text in its own colour on
      // top.
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y, 0);
      graphics.drawString(text, x + 1, y, 0);
      graphics.drawString(text, x, y - 1, 0);
      graphics.drawString(text, x, y + 1, 0);
      graphics.setColor(color);
      graphics.drawString(text, x, y, 0);
   }

   // Draws digits from a strip image holding 0-9, '/' and '%' glyphs of equal width.
   private static void drawDigitString(Graphics graphics, String text, Image digits, int x, int y, int glyphWidth) {
      int height = digits.getHeight();

      for(int i = 0; i < text.length(); ++i) {
         // '/' (47) is glyph 10, '%' (37) glyph 11 and digits 0 to 9. The strip is shifted so
         // glyph g lands in the clip, e.g. '3' at i 1 with width 7 is drawn at x + (1 - 3) * 7 = x
         // - 14.
         int glyph = text.charAt(i) == 47 ? 10 : (text.charAt(i) == 37 ? 11 : text.charAt(i) - 48);
         graphics.setClip(x + i * glyphWidth, y, glyphWidth, height);
         graphics.drawImage(digits, x + (i - glyph) * glyphWidth, y, 0);
      }

   }

   private void drawTransition(Graphics graphics, int phase) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);

      // Draws a 15 x 20 grid of 16-pixel cells, each filled blockWidth by blockHeight from
      // (blockX, blockY) inside it.
      for(int col = 0; col < 15; ++col) {
         for(int row = 0; row < 20; ++row) {
            graphics.fillRect(this.blockX + col * 16, this.blockY + row * 16, this.blockWidth, this.blockHeight);
         }
      }

      if (phase == 0) {
         // Six steps per frame move the inset toward -1 and the size toward 16, so from 8 and 0
         // the size reaches 16 on the third frame.
         for(int i = 0; i < 6; ++i) {
            if (this.blockX >= 0) {
               --this.blockX;
            }

            if (this.blockWidth < 16) {
               ++this.blockWidth;
            }

            if (this.blockY >= 0) {
               --this.blockY;
            }

            if (this.blockHeight < 16) {
               ++this.blockHeight;
            }
         }
      } else {
         if (phase != 1) {
            return;
         }

         // Phase 1 reverses the change, shrinking the cells back to an 8-pixel inset and zero
         // size.
         for(int i = 0; i < 6; ++i) {
            if (this.blockX < 8) {
               ++this.blockX;
            }

            if (this.blockWidth > 0) {
               --this.blockWidth;
            }

            if (this.blockY < 8) {
               ++this.blockY;
            }

            if (this.blockHeight > 0) {
               --this.blockHeight;
            }
         }
      }

   }

   private static int normalizeDirection(int dir) {
      // -11 is handled as the -7 soft key; other codes pass through.
      if (dir == -11) {
         dir = -7;
      }

      return dir;
   }

   /**
    * Returns the first index whose id matches and has a scene name. The same index selects the
    * script name in enterTown.
    */
   private static int findTownIndex(int townId) {
      // stringOffsets is compared with the tile index from stepPlayer, row * mapColumns + column.
      int count = gameEngine.stringOffsets.length;

      for(int i = 0; i < count; ++i) {
         if (townId == gameEngine.stringOffsets[i] && gameEngine.stringTable[i] != null) {
            return i;
         }
      }

      return -1;
   }

   private static boolean checkStoryTrigger(int state, int targetX, int targetY) {
      // Uses the player's top-left tile, not the hitbox. Returns true when a dialogue script was
      // loaded and the key press is used up.
      int playerTileX = player.offsetX / gameEngine.tileWidth;
      int playerTileY = player.offsetY / gameEngine.tileHeight;
      if (playerTileX != targetX) {
         return false;
      } else if (playerTileY != targetY) {
         return false;
      } else if (player.state != state) {
         return false;
      } else {
         if (gameEngine.labels[2].value == 0) {
            // On progress 0 the branch is chosen by single coordinates: (22, 13) takes the else
            // branch, (17, 10) loads /dia5.s and (13, 16) goes on to the storyFlags checks.
            if (playerTileX != 22 && playerTileY != 13) {
               if (playerTileX == 17 || playerTileY == 10) {
                  gameEngine.loadScript(archive, "/dia5.s");
                  return true;
               }

               if (playerTileX == 13 || playerTileY == 16) {
                  // Once storyFlags 0 and 1 are both set, this trigger does nothing and the press
                  // becomes an attack.
                  if (gameEngine.storyFlags[0] == 1 && gameEngine.storyFlags[1] == 1) {
                     return false;
                  }

                  if (gameEngine.storyFlags[0] == 1) {
                     if (gameEngine.labels[0].value != 2) {
                        gameEngine.loadScript(archive, "/dia4.s");
                        // This path adds 100 gold on every visit that reaches it.
                        player.gold += 100;
                     } else {
                        gameEngine.loadScript(archive, "/dia3.s");
                     }

                     return true;
                  }

                  gameEngine.loadScript(archive, "/dia2.s");
                  return true;
               }
            } else {
               // labels[1].value picks /dia.s at 0 and /dia1.s at 1; other values return false.
               if (gameEngine.labels[1].value == 0) {
                  gameEngine.loadScript(archive, "/dia.s");
                  return true;
               }

               if (gameEngine.labels[1].value == 1) {
                  gameEngine.loadScript(archive, "/dia1.s");
                  return true;
               }
            }
         } else {
            // missionFlags marks each stage-1 dialogue already played. Later visits fall through to
            // repeat dialogues, checked from the latest progress first.
            if (gameEngine.labels[2].value == 1) {
               if (gameEngine.storyFlags[0] == 0 && missionFlags[0] == 0) {
                  missionFlags[0] = 1;
                  gameEngine.loadScript(archive, "/dia.s");
                  dialogState = 1;
                  return true;
               }

               if (gameEngine.storyFlags[1] == 0 && gameEngine.storyFlags[0] == 1 && missionFlags[1] == 0) {
                  missionFlags[1] = 1;
                  gameEngine.loadScript(archive, "/dia1.s");
                  return true;
               }

               if (gameEngine.storyFlags[0] == 1 && gameEngine.storyFlags[1] == 1 && gameEngine.storyFlags[2] == 0 && missionFlags[2] == 0) {
                  missionFlags[2] = 1;
                  gameEngine.loadScript(archive, "/dia2.s");
                  return true;
               }

               if (gameEngine.storyFlags[0] == 1 && gameEngine.storyFlags[1] == 1 && gameEngine.storyFlags[2] == 1 && gameEngine.storyFlags[3] == 0 && missionFlags[3] == 0) {
                  missionFlags[3] = 1;
                  gameEngine.loadScript(archive, "/dia3.s");
                  return true;
               }

               if (missionFlags[3] == 1) {
                  gameEngine.loadScript(archive, "/dia4.s");
                  return true;
               }

               if (missionFlags[2] == 1) {
                  gameEngine.loadScript(archive, "/dia5.s");
                  return true;
               }

               if (missionFlags[1] == 1) {
                  gameEngine.loadScript(archive, "/dia6.s");
                  return true;
               }

               gameEngine.loadScript(archive, "/dia7.s");
               return true;
            }

            if (gameEngine.labels[2].value == 5) {
               // On progress 5 the first visit with storyFlags 0 and 1 set plays /dia.s; later
               // visits with flag 2 set play /dia1.s. Both show hint 10 and play animation 2.
               if (gameEngine.storyFlags[0] == 1 && gameEngine.storyFlags[1] == 1 && gameEngine.storyFlags[2] == 0) {
                  gameEngine.loadScript(archive, "/dia.s");
                  // storyFlags[2] is set so the next visit takes the dia1 branch instead.
                  gameEngine.storyFlags[2] = 1;
                  showHint(10);
                  player.playAnimation(2);
                  if (player.state != 5) {
                     return false;
                  }
               } else {
                  if (gameEngine.storyFlags[0] != 1 || gameEngine.storyFlags[1] != 1 || gameEngine.storyFlags[2] != 1) {
                     return false;
                  }

                  gameEngine.loadScript(archive, "/dia1.s");
                  showHint(10);
                  player.playAnimation(2);
                  if (player.state != 5) {
                     return false;
                  }
               }

               player.frameIndex = 0;
               player.tickCounter = 0;
               player.animIndex = 7;
            }
         }

         // Progress-5 paths return false even after loading a script, so handleMapKey goes on to
         // set attackPending.
         return false;
      }
   }

    /**
     * Appends a newline so the last line is emitted, then adds character widths one by one and
     * breaks at a newline or once the width reaches maxWidth. The overflowing character starts the
     * next line, e.g. maxWidth 30 and 12-pixel characters turn "abc" into "ab" and "c".
     */
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        String padded = new StringBuffer(String.valueOf(text)).append('\n').toString();
        int lineStart = 0;
        int lineWidth = 0;

        for (int i = 0; i < padded.length(); i++) {
            lineWidth += GameConstants.defaultFont.charWidth(padded.charAt(i));
            if (lineWidth >= maxWidth || padded.charAt(i) == '\n') {
                lines.addElement(new String(padded.substring(lineStart, i)));
                lineStart = i;
                if (padded.charAt(i) == '\n') {
                    lineStart++;
                }
                // After a width break the breaking character is counted on the new line; after a
                // newline the count restarts at 0.
                lineWidth = lineStart == i ? GameConstants.defaultFont.charWidth(padded.charAt(i)) : 0;
            }
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Moves one enemy: it turns toward the player when near on one axis, steps if canMove allows,
     * and otherwise turns around on a tile collision or attacks when the player blocks the way.
     */
    private void updateEnemy(Sprite enemy) {
        if (enemy == null || player == null) {
            return;
        }

        if (enemy.removed || effectPlaying) {
            return;
        }

        try {
            // Distances are in whole tiles, so dx 0 means less than one tile apart in x.
            int dx = Math.abs(enemy.offsetX - player.offsetX) / gameEngine.tileWidth;
            int dy = Math.abs(enemy.offsetY - player.offsetY) / gameEngine.tileHeight;

            // Turn toward the player, alternating which axis is checked first every 10 ticks
            for (int attempt = 0; attempt < 2; attempt++) {
                if (enemy.animState == 2 || enemy.animState == 5) {
                    continue;
                }

                // For ten of every twenty frames the x test comes first: within two tiles on x the
                // enemy faces 7 or 6 by side, otherwise it tests y and faces 5 or 8.
                if (frameTick % 20 < 10) {
                    if (dx <= 2 && dx >= 0) {
                        if (enemy.offsetX > player.offsetX) {
                            enemy.setState(7);
                        } else if (enemy.offsetX < player.offsetX) {
                            enemy.setState(6);
                        }
                    } else if (dx == 0 && dy <= 2 && dy >= 0) {
                        if (enemy.offsetY > player.offsetY) {
                            enemy.setState(5);
                        } else if (enemy.offsetY < player.offsetY) {
                            enemy.setState(8);
                        }
                    }
                } else if (dy <= 2 && dy >= 0) {
                    if (enemy.offsetY > player.offsetY) {
                        enemy.setState(5);
                    } else if (enemy.offsetY < player.offsetY) {
                        enemy.setState(8);
                    }
                } else if (dy == 0 && dx <= 2 && dx >= 0) {
                    if (enemy.offsetX > player.offsetX) {
                        enemy.setState(7);
                    } else if (enemy.offsetX < player.offsetX) {
                        enemy.setState(6);
                    }
                }
            }

            if (canMove(enemy)) {
                stepUnit(enemy);
            } else {
                int nextDir = 5;
                // On a tile collision the enemy takes the opposite diagonal, 5 with 8 and 6 with
                // 7, and moves on a later update.
                if (collided) {
                    switch (enemy.state) {
                        case 5:
                            nextDir = 8;
                            break;
                        case 6:
                            nextDir = 7;
                            break;
                        case 7:
                            nextDir = 6;
                            break;
                        case 8:
                            nextDir = 5;
                            break;
                    }
                    enemy.setState(nextDir);
                    return;
                }

                // When the player blocks the step, the enemy plays animation 2 unless its
                // sparkTimer is still running, and hits the player only while flashActive is false
                // and cooldown is spent.
                if (blockedByPlayer && enemy.sparkTimer <= 0 && !effectPlaying) {
                    enemy.playAnimation(2);
                    if (!flashActive && cooldown <= 0) {
                        handlePlayerDeath(enemy);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePlayerDeath(Sprite killer) {
        SaveStore store;
        int getBlood;

        // While dialog is still null, each hit first builds a SaveStore; if it reports not
        // available, the dialog screen opens and this hit deals no damage. Once dialog is set,
        // hits go straight to the steps below.
        if (dialog == null && !(store = new SaveStore()).isAvailable()) {
            dialog = new ActivationScreen(GameMIDlet.display, this, this,
                    -6, -7, 240, 320,
                    "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u611f\u8c22\u60a8\u4f7f\u7528\u300a\u79e6\u5e1d\u56fd\u4e4b\u9738\u9f0e\u5929\u4e0b\u300b\u6b63\u7248\uff0c\u6e38\u620f\u8bd5\u73a9\u5df2\u7ed3\u675f\uff0c\u540e\u9762\u7684\u6e38\u620f\u66f4\u7cbe\u5f69\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d395\u5143\u5373\u53ef\u6c38\u4e45\u6fc0\u6d3b\uff0c\u662f\u5426\u6fc0\u6d3b\uff1f",
                    "http://gmp.i139.cn/bizcontrol/OrderSingleGame",
                    "202", "YOUR_CP_ID", "YOUR_CONTENT_ID", "1000",
                    false, false);
            dialogState = 0;
            System.out.println("end");
            return;
        }

        // Death is checked before the new damage is applied. A hit that drops hp below zero
        // therefore only ends the game on the following hit, and an hp of exactly zero never
        // triggers it.
        if (player.hp < 0) {
            player.hp = 0;
            openNotice(0);
            setSceneId(44444);
            return;
        }

        // The hit resets the combo and switches the player to the hurt frames for its facing: 21,
        // 23, 20 or 22 for states 5 to 8.
        player.sparkTimer = 7;
        comboCount = 0;

        switch (player.state) {
            case 5:
                player.animIndex = 21;
                break;
            case 6:
                player.animIndex = 23;
                break;
            case 7:
                player.animIndex = 20;
                break;
            case 8:
                player.animIndex = 22;
                break;
        }

        player.frameIndex = 0;
        player.tickCounter = 0;
        player.finished = false;

        // Damage is attack minus defence, with a random 10 to 19 when defence is not lower. For
        // example, attack 30 against defense 12 deals 18, while attack 10 against defense 15 deals
        // randomInt(10) + 10.
        int base = killer.attack - player.defense;
        getBlood = (base <= 0) ? (randomInt(10) + 10) : base;

        player.hp -= getBlood;
    }

    /**
     * Sizes a notice box to its message width plus 4 and one font height plus 8, then sets the
     * sub-state whose drawDetailWindow case shows it. Types not listed, such as -1, return without
     * changes.
     */
    private static void openNotice(int type) {
        int fontHeight = GameConstants.defaultFont.getHeight();

        switch (type) {
            default:
                return;

            case 0:
                frameTick = 0;
                // Type 0 uses wider margins, 44 and 48, and sets no sub-state.
                panelWidth = GameConstants.defaultFont.stringWidth("\u996e\u6068.....") + 44;
                panelHeight = fontHeight + 48;
                break;

            case 1:
                panelWidth = GameConstants.defaultFont.stringWidth("\u91d1\u94b1\u4e0d\u591f\uff01") + 4;
                panelHeight = fontHeight + 8;
                // Types 1 and 3 set menuState to 384 and 385 through setMode.
                setMode(384);
                break;

            case 2:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7b49\u7ea7\u4e0d\u591f\uff01") + 4;
                panelHeight = fontHeight + 8;
                setEquipState(3523);
                break;

            case 3:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7bb1\u5b50\u5df2\u6ee1\uff01") + 4;
                panelHeight = fontHeight + 8;
                setMode(385);
                break;

            case 7:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u5df2\u6ee1") + 4;
                panelHeight = fontHeight + 8;
                setForgeState(装备升级菜单_物品已满);
                break;

            case 8:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u4e0d\u8db3") + 4;
                panelHeight = fontHeight + 8;
                setForgeState(装备升级菜单_材料不足);
                break;

            case 9:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u65e0\u53d8\u5316") + 4;
                panelHeight = fontHeight + 8;
                setForgeState(装备升级菜单_物品无变化);
                break;

            case 10:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u5c5e\u6027\u589e\u52a0") + 4;
                panelHeight = fontHeight + 8;
                setForgeState(装备升级菜单_属性增加);
                break;

            case 11:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5929\u8d4b\u70b9\u6570\u4e0d\u8db3") + 4;
                panelHeight = fontHeight + 8;
                setTalentState(技能菜单_天赋有点数不足);
                break;

            case 12:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5df2\u7ecf\u5177\u6709\u6b64\u5929\u8d4b") + 4;
                panelHeight = fontHeight + 8;
                setTalentState(技能菜单_已经具有此天赋);
                break;

            case 13:
                panelWidth = GameConstants.defaultFont.stringWidth("\u672a\u5177\u6709\u524d\u4e00\u7b49\u7ea7\u5929\u8d4b") + 4;
                panelHeight = fontHeight + 8;
                setTalentState(技能菜单_未具有前一等级天赋);
                break;

            case 14:
                panelWidth = GameConstants.defaultFont.stringWidth("\u8d4b\u4e88\u6b64\u5929\u8d4b\u6210\u529f!") + 4;
                panelHeight = fontHeight + 8;
                setTalentState(技能菜单_天赋赋予成功);
                break;

            case 15:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5bfc\u5165\u5feb\u6377\u680f\u6210\u529f!") + 4;
                panelHeight = fontHeight + 8;
                setTalentState(技能菜单_导入快捷栏成功);
                break;

            case 16:
                panelWidth = GameConstants.defaultFont.stringWidth("\u8fd8\u672a\u5177\u6709\u6b64\u5929\u8d4b") + 4;
                panelHeight = fontHeight + 8;
                setTalentState(技能菜单_还未具有此天赋);
                break;

            case 17:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5b9d\u77f3\u4e0d\u80fd\u88c5\u5907") + 4;
                panelHeight = fontHeight + 8;
                setEquipState(3524);
                break;
        }
    }

    /**
     * A positive bound gives 0 to bound - 1 by clearing the sign bit before %, e.g. randomInt(10)
     * + 10 lies in 10 to 19. A negative bound uses the signed value, so the result lies within
     * ±(|bound| - 1); a bound of 0 throws ArithmeticException.
     */
    private static int randomInt(int bound) {
        int result = 0;
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        if (bound > 0) {
            result = random.nextInt() >>> 1;
        } else {
            bound = -bound;
            result = random.nextInt();
        }
        return result % bound;
    }

    /**
     * Moves a unit one diagonal step, x by step * 2 and y by step, unless its animState stops it.
     * actionTimer counts each call that passes the first check, even when the second check then
     * stops the move.
     */
    private static void stepUnit(Sprite unit) {
        if (unit == null || unit.animState == 6 || unit.animState == 4
                || unit.animState == 1 || unit.animState == 3) {
            return;
        }

        unit.actionTimer++;

        if (!unit.visible || unit.animState == 2 || unit.animState == 5) {
            return;
        }

        switch (unit.state) {
            case 5:
                unit.offsetY -= unit.step;
                unit.offsetX -= unit.step * 2;
                break;

            case 6:
                unit.offsetX += unit.step * 2;
                unit.offsetY -= unit.step;
                break;

            case 7:
                unit.offsetX -= unit.step * 2;
                unit.offsetY += unit.step;
                break;

            case 8:
                unit.offsetY += unit.step;
                unit.offsetX += unit.step * 2;
                break;
        }
    }

    /**
     * Only a type-0 attacker in animState 2 deals damage here. Every visible target of type 0 or
     * 10 and above inside the strike area for the attacker's facing takes attack minus defence, or
     * 10 to 19; the first target hit ends the call.
     */
    private void applyContactDamage(Sprite attacker) {
        try {
            if (attacker == null || player == null) {
                return;
            }
            if ((attacker.type <= 0 || attacker.type >= 10) && !attacker.removed && !effectPlaying) {
                if (gameEngine == null) {
                    return;
                }

                int damage;
                boolean hitLanded = false;

                if (attacker.type == 0 && attacker.animState == 2) {
                    // A null entry ends the scan, so later sprites are not checked.
                    for (int i = 0; i < gameEngine.spriteCount; i++) {
                        if (gameEngine.sprites[i] == null) {
                            return;
                        }
                        if (gameEngine.sprites[i] != attacker
                                && gameEngine.sprites[i].animState != 6
                                && isVisible(gameEngine.sprites[i])) {

                            // Each facing has its own strike area: 5 probes 25 pixels left and 3
                            // up, 6 probes 10 pixels past the right edge, 7 probes 10 pixels left
                            // of the left edge and 8 probes just below the bottom edge, each with
                            // a rough alignment check.
                            switch (attacker.state) {
                                case 5:
                                    if (Math.abs((gameEngine.sprites[i].offsetX + gameEngine.sprites[i].hitX + gameEngine.sprites[i].hitWidth)
                                            - (attacker.offsetX + attacker.hitX)) < 10
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX - 25, attacker.offsetY - 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 25 + attacker.xDim, attacker.offsetY - 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 25 + (attacker.xDim / 2), attacker.offsetY - 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 25 + (attacker.xDim / 2), (attacker.offsetY + (attacker.yDim / 3)) - 3))
                                            && (gameEngine.sprites[i].type == 0 || gameEngine.sprites[i].type >= 10)) {

                                        // This is the same damage rule as handlePlayerDeath: attack
                                        // minus defense, or 10 to 19 when that is not positive.
                                        damage = attacker.attack - gameEngine.sprites[i].defense;
                                        if (damage <= 0) {
                                            damage = randomInt(10) + 10;
                                        }
                                        gameEngine.sprites[i].hp -= damage;
                                        hitLanded = true;
                                    }
                                    break;

                                case 6:
                                    // The alignment part reduces to the two hitbox tops being less
                                    // than 14 pixels apart.
                                    if (((attacker.hitY + attacker.offsetY) <= (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 14
                                            || (attacker.hitY + attacker.offsetY) > (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 14)
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.xDim + 10, attacker.offsetY)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.xDim + 10, attacker.offsetY + (attacker.yDim / 2))
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.xDim + 10, attacker.offsetY + attacker.yDim))
                                            && (gameEngine.sprites[i].type == 0 || gameEngine.sprites[i].type >= 10)) {

                                        damage = attacker.attack - gameEngine.sprites[i].defense;
                                        if (damage <= 0) {
                                            damage = randomInt(10) + 10;
                                        }
                                        gameEngine.sprites[i].hp -= damage;
                                        hitLanded = true;
                                    }
                                    break;

                                case 7:
                                    if (((attacker.hitY + attacker.offsetY) <= (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 14
                                            || (attacker.hitY + attacker.offsetY) > (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 14)
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX - 10, attacker.offsetY)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 10, attacker.offsetY + (attacker.yDim / 2))
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 10, attacker.offsetY + attacker.yDim))
                                            && (gameEngine.sprites[i].type == 0 || gameEngine.sprites[i].type >= 10)) {

                                        damage = attacker.attack - gameEngine.sprites[i].defense;
                                        if (damage <= 0) {
                                            damage = randomInt(10) + 10;
                                        }
                                        gameEngine.sprites[i].hp -= damage;
                                        hitLanded = true;
                                    }
                                    break;

                                case 8:
                                    if ((Math.abs((attacker.offsetX + attacker.hitX + attacker.hitWidth) - gameEngine.sprites[i].offsetX - gameEngine.sprites[i].hitX) < 8
                                            || Math.abs((attacker.offsetX + attacker.hitX) - gameEngine.sprites[i].offsetX - gameEngine.sprites[i].hitX) < 5)
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX, attacker.offsetY + attacker.yDim + 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.xDim, (attacker.offsetY + 3) + attacker.yDim)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + (attacker.xDim / 2), attacker.offsetY + attacker.yDim + 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + (attacker.xDim / 2), (attacker.offsetY + ((attacker.yDim * 2) / 3)) + 3))
                                            && (gameEngine.sprites[i].type == 0 || gameEngine.sprites[i].type >= 10)) {

                                        damage = attacker.attack - gameEngine.sprites[i].defense;
                                        if (damage <= 0) {
                                            damage = randomInt(10) + 10;
                                        }
                                        gameEngine.sprites[i].hp -= damage;
                                        hitLanded = true;
                                    }
                                    break;
                            }

                            if (hitLanded) {
                                int storedX;
                                int storedY;
                                int pushX;
                                int pushY;

                                // Knock the target back unless it sits at the map border
                                if (gameEngine.sprites[i].hp > 0 && gameEngine.sprites[i].offsetX > 0
                                        && (gameEngine.sprites[i].offsetX + gameEngine.sprites[i].xDim)
                                        < ((gameEngine.mapColumns * gameEngine.tileWidth) - gameEngine.tileWidth)
                                        && gameEngine.sprites[i].offsetY > 0
                                        && (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].yDim)
                                        < ((gameEngine.mapRows * gameEngine.tileHeight) - gameEngine.tileHeight)) {

                                    // Positions are saved so the push can be undone; the target
                                    // moves 2 pixels on the main axis and 1 on the other, by the
                                    // attacker's facing.
                                    storedX = gameEngine.sprites[i].offsetX;
                                    storedY = gameEngine.sprites[i].offsetY;
                                    pushX = attacker.offsetX;
                                    pushY = attacker.offsetY;

                                    switch (attacker.state) {
                                        case 1:
                                        case 5:
                                            gameEngine.sprites[i].offsetY -= 2;
                                            gameEngine.sprites[i].offsetX -= 1;
                                            break;

                                        case 2:
                                        case 8:
                                            gameEngine.sprites[i].offsetY += 2;
                                            gameEngine.sprites[i].offsetX += 1;
                                            break;

                                        case 3:
                                        case 7:
                                            gameEngine.sprites[i].offsetX -= 2;
                                            gameEngine.sprites[i].offsetY++;
                                            break;

                                        case 4:
                                        case 6:
                                            gameEngine.sprites[i].offsetX += 2;
                                            gameEngine.sprites[i].offsetY--;
                                            break;
                                    }

                                    // A push that canMove rejects from the new spot is undone; the
                                    // attacker is checked the same way and reset to its saved
                                    // position.
                                    if (!canMove(gameEngine.sprites[i])) {
                                        gameEngine.sprites[i].offsetX = storedX;
                                        gameEngine.sprites[i].offsetY = storedY;
                                    }
                                    if (!canMove(attacker)) {
                                        attacker.offsetX = pushX;
                                        attacker.offsetY = pushY;
                                    }
                                }

                                // Only a negative hp kills; the target is clamped to zero and
                                // plays animation 6. A target left at exactly zero is neither
                                // knocked back nor killed, only marked hurt.
                                if (gameEngine.sprites[i].hp < 0) {
                                    gameEngine.sprites[i].hp = 0;
                                    gameEngine.sprites[i].playAnimation(6);

                                    // The storyFlags entries act as one-shot flags. Each trigger
                                    // needs the earlier flag set and its own flag clear, then sets
                                    // its own, so it fires once.
                                    if (gameEngine.sprites[i].type == 12 && gameEngine.storyFlags[0] == 0
                                            && gameEngine.labels[2].value == 3) {
                                        gameEngine.storyFlags[0] = 1;
                                        showHint(7);
                                        return;
                                    }
                                    if (gameEngine.sprites[i].type == 13 && gameEngine.storyFlags[0] == 1
                                            && gameEngine.storyFlags[1] == 0 && gameEngine.labels[2].value == 7) {
                                        gameEngine.storyFlags[1] = 1;
                                        showHint(9);
                                        return;
                                    }
                                    if (gameEngine.sprites[i].type == 18 && gameEngine.storyFlags[2] == 1
                                            && gameEngine.storyFlags[3] == 0 && gameEngine.labels[2].value == 13) {
                                        gameEngine.storyFlags[3] = 1;
                                        setSceneId(44444);
                                        return;
                                    }
                                    // Any other type-18 kill calls openNotice(-1), which falls to
                                    // the default case and returns.
                                    if (gameEngine.sprites[i].type == 18) {
                                        openNotice(-1);
                                        return;
                                    }
                                    return;
                                }

                                gameEngine.sprites[i].sparkTimer = 7;
                                // Non-player targets have a one-in-ten chance to play animation 5.
                                if (gameEngine.sprites[i] != player && randomInt(10) == 7) {
                                    gameEngine.sprites[i].playAnimation(5);
                                }

                                comboCount++;
                                // comboTimer grows by 37 per consecutive hit, so the third hit
                                // gives 111. handlePlayerDeath resets comboCount to zero.
                                comboTimer = comboCount * 37;
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the corner image on first use and clips to the panel before drawing; the clip stays
     * set for the caller.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        if (panelCorner == null) {
            panelCorner = ImageCache.load("/list.png");
        }

        g.setClip(x, y, w, h);
        drawPanelBorder(g, panelCorner, x, y, w, h);
    }

    private static void drawPanelBorder(Graphics g, Image img, int x, int y, int w, int h) {
        g.setFont(GameConstants.defaultFont);

        // Four nested fills, inset 1, 2, 3 and 5 pixels per side, leave a layered frame around the
        // dark centre.
        g.setColor(0x416647);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);

        g.setColor(0x0F2911);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);

        g.setColor(0x194322);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);

        g.setColor(0x061206);
        g.fillRect(x + 5, y + 5, w - 10, h - 10);

        // The corner image is drawn once as is and three times transformed into the other corners
        g.drawImage(img, x, y, 0);
        // Each copy is anchored at its own corner, so it lands inside that corner of the panel.
        drawMirrored(g, img, x + w, y, Graphics.RIGHT | Graphics.TOP);
        drawRotated270(g, img, x, y + h, Graphics.LEFT | Graphics.BOTTOM);
        drawRotated180(g, img, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Transform 2 is the lcdui Sprite mirror constant; 5, 3 and 6 below are the 90, 180 and 270
     * degree rotations.
     */
    private static void drawMirrored(Graphics g, Image img, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                2, x, y, anchor);
    }

    private static void drawRotated90(Graphics g, Image img, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                5, x, y, anchor);
    }

    private static void drawRotated180(Graphics g, Image img, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                3, x, y, anchor);
    }

    private static void drawRotated270(Graphics g, Image img, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                6, x, y, anchor);
    }

    /**
     * Loads the five option-bar images through ImageCache; unloadSubImages clears the fields and
     * evicts the same paths.
     */
    private static void loadSubImages() {
        sideBarImage = ImageCache.load("/sub/sub0.png");
        buttonImage = ImageCache.load("/sub/sub1.png");
        activeButtonImage = ImageCache.load("/sub/sub2.png");
        barImage = ImageCache.load("/sub/sub3.png");
        activeBarImage = ImageCache.load("/sub/sub4.png");
    }

    private static void unloadSubImages() {
        sideBarImage = null;
        buttonImage = null;
        activeButtonImage = null;
        barImage = null;
        activeBarImage = null;

        ImageCache.evict("/sub/sub0.png");
        ImageCache.evict("/sub/sub1.png");
        ImageCache.evict("/sub/sub2.png");
        ImageCache.evict("/sub/sub3.png");
        ImageCache.evict("/sub/sub4.png");
    }

    /**
     * Each call allocates fresh arrays, replacing any previous roleImages and boxImages.
     */
    private static void loadEquipmentImages() {
        roleImages = new Image[2];
        roleImages[0] = ImageCache.load("/rs0.png");
        roleImages[1] = ImageCache.load("/rs1.png");

        equipIcons = ImageCache.load("/eq.png");
        boxIndexImage = ImageCache.load("/boxindex.png");
        scrollBarImages = new Image[2];
        scrollBarImages[0] = ImageCache.load("/boxprocess0.png");
        scrollBarImages[1] = ImageCache.load("/boxprocess1.png");
    }

    /**
     * Clears the equipment page fields and evicts their paths. boxIndexImage is shared, so each
     * page that needs it loads it again when opened.
     */
    private static void releaseEquipmentImages() {
        roleImages = null;
        equipIcons = null;
        boxIndexImage = null;
        scrollBarImages = null;
        ImageCache.evict("/rs0.png");
        ImageCache.evict("/rs1.png");
        ImageCache.evict("/eq.png");
        ImageCache.evict("/boxindex.png");
        ImageCache.evict("/boxprocess0.png");
        ImageCache.evict("/boxprocess1.png");
    }

    /**
     * Frees the talent page's mask and cursor marker.
     */
    private static void releaseMaskImages() {
        maskImage = null;
        boxIndexImage = null;
        ImageCache.evict("/mask.png");
        ImageCache.evict("/boxindex.png");
    }

    private static void loadArmImages() {
        armIcons = ImageCache.load("/arm.png");
        scrollBarImages = new Image[2];
        scrollBarImages[0] = ImageCache.load("/boxprocess0.png");
        scrollBarImages[1] = ImageCache.load("/boxprocess1.png");
        boxIndexImage = ImageCache.load("/boxindex.png");
    }

    /**
     * Frees the inventory art and scroll bar; releaseForgeImages calls it too.
     */
    private static void releaseArmImages() {
        armIcons = null;
        scrollBarImages = null;
        boxIndexImage = null;
        ImageCache.evict("/arm.png");
        ImageCache.evict("/boxprocess0.png");
        ImageCache.evict("/boxprocess1.png");
        ImageCache.evict("/boxindex.png");
    }

    /**
     * Starts with loadArmImages, which is why releaseForgeImages calls releaseArmImages.
     */
    private void loadForgeImages() {
        loadArmImages();
        moneyImage = ImageCache.load("/money.png");
        equipIcons = ImageCache.load("/eq.png");
        scrollBarImages = new Image[2];
        scrollBarImages[0] = ImageCache.load("/boxprocess0.png");
        scrollBarImages[1] = ImageCache.load("/boxprocess1.png");
        boxIndexImage = ImageCache.load("/boxindex.png");
        frames = new Image[3];
        frames[0] = ImageCache.load("/s0.png");
        frames[1] = ImageCache.load("/s1.png");
        frames[2] = ImageCache.load("/s2.png");
    }

    private void releaseForgeImages() {
        releaseArmImages();
        moneyImage = null;
        frames = null;
        equipIcons = null;
        scrollBarImages = null;
        boxIndexImage = null;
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
     * Loads /xy/xy0.png onward into a fresh array sized by decorCount.
     */
    private static void loadXyImages() {
        decorImages = new Image[decorCount];
        for (int i = 0; i < decorCount; i++) {
            decorImages[i] = ImageCache.load(new StringBuffer("/xy/xy").append(i).append(".png").toString());
        }
    }

    /**
     * Every menu page draws this same backdrop first.
     */
    private void paintBackdrop(Graphics g) {
        drawBackground(g);
    }

    /**
     * Status page: eight framed rows with labels and values drawn as digit glyphs at x 135, hp and
     * mp bars beside the portrait, and a name and rank title at the top right.
     */
    private void paintStatus(Graphics g) {
        g.setFont(GameConstants.defaultFont);
        // digitImage holds twelve equal glyphs, so its width / 12 is one glyph.
        int digitW = digitImage.getWidth() / 12;
        paintBackdrop(g);
        String[] rankTitles = {"公士", "上造", "簪褭", "不更", "大夫", "官大夫", "公大夫", "公乘", "五大夫", "左庶长", "右庶长", "左更", "中更", "右更", "少上造", "大良造", "驷车庶长", "大庶长", "关内侯", "彻侯"};
        String[] statLabels = {"金币", "薪俸", "经验", "生命", "魔法", "攻击", "防御", "天赋"};
        g.setColor(0xF0EFF0);
        for (int i = 0; i < statLabels.length; i++) {
            g.drawRect(20, 77 + 25 * i, 200, 25);
        }
        g.setColor(0xA5A2A5);
        for (int i = 0; i < statLabels.length; i++) {
            g.drawRect(22, 79 + 25 * i, 200, 25);
        }
        g.setColor(0x3BA2CC);
        for (int i = 0; i < statLabels.length; i++) {
            g.drawString(statLabels[i], 40, 78 + 25 * i, 0);
        }
        drawDigits(g, new StringBuffer().append(player.gold).toString(), digitImage, 135, 84, digitW);
        // The second row shows rank * 50, e.g. rank 4 shows 200.
        drawDigits(g, new StringBuffer().append(player.rank * 50).toString(), digitImage, 135, 109, digitW);
        drawDigits(g, new StringBuffer().append(player.dashTimer).toString(), digitImage, 135, 134, digitW);
        drawDigits(g, new StringBuffer().append(player.hp).append("/").append(player.maxHp).toString(), digitImage, 135, 159, digitW);
        drawDigits(g, new StringBuffer().append(player.mp).append("/").append(player.maxMp).toString(), digitImage, 135, 184, digitW);
        drawDigits(g, new StringBuffer().append(player.attack).toString(), digitImage, 135, 209, digitW);
        drawDigits(g, new StringBuffer().append(player.defense).toString(), digitImage, 135, 234, digitW);
        drawDigits(g, new StringBuffer().append(player.talentPoints).toString(), digitImage, 135, 259, digitW);
        // Both bars scale to 33 pixels as on the HUD, with maxHp and maxMp as divisors.
        g.setClip(20 + hudLeftIcon.getWidth(), 32, player.hp * 33 / player.maxHp, 5);
        g.drawImage(barFillImage, 20 + hudLeftIcon.getWidth(), 32, 0);
        g.setClip(20 + hudLeftIcon.getWidth(), 37, player.mp * 33 / player.maxMp, 5);
        g.drawImage(barFillImage, 20 + hudLeftIcon.getWidth(), 32, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(hudLeftIcon, 21, 20, 0);
        g.setColor(0xF0EFF0);
        g.drawRect(100, 20, 120, 25);
        g.drawRect(100, 45, 120, 25);
        g.setColor(0xA5A2A5);
        g.drawRect(102, 22, 120, 25);
        g.drawRect(102, 47, 120, 25);
        g.setColor(0xff0000);
        g.drawString("秦国吴双", 110, 22, 0);
        // Ranks outside 0 to 19 show the last of the twenty titles.
        if (player.rank >= 0 && player.rank <= 19) {
            g.drawString("赐爵" + rankTitles[player.rank], 110, 47, 0);
        } else {
            g.drawString("赐爵" + rankTitles[19], 110, 47, 0);
        }
    }

    // The digit strip holds 0-9, then '/' and '%'
    private static void drawDigits(Graphics g, String s, Image img, int baseX, int baseY, int w) {
        int h = img.getHeight();
        for (int i = 0; i < s.length(); i++) {
            int num = s.charAt(i) == '/' ? 10 : (s.charAt(i) == '%' ? 11 : s.charAt(i) - '0');
            g.setClip(baseX + i * w, baseY, w, h);
            g.drawImage(img, baseX + (i - num) * w, baseY, 0);
        }
    }

    /**
     * Equipment page: four equipped positions around the figure and a three-slot box row at y 145,
     * item icons centred in the frames, then the cursor frame and marker, the box scroll bar and
     * the slot name.
     */
    private void paintEquipment(Graphics g) {
        paintBackdrop(g);
        g.drawImage(roleImages[frameTick % 2], 120, 40, Graphics.HCENTER | Graphics.TOP);
        // Positions 0 to 3 are the equipped slots and 4 to 6 the visible box slots.
        int[] boxX = {108, 68, 108, 148, 77, 106, 135};
        int[] boxY = {25, 48, 107, 48, 145, 145, 145};
        int iconsPerRow = equipIcons.getWidth() / 18;
        for (int i = 0; i < boxX.length; i++) {
            int ox = boxX[i];
            int oy = boxY[i];
            boolean inBoxRow = (i >= 4);
            // Frames for unselected equipped slots are drawn here; while equipCursor is on the
            // equipped side the box row frames are redrawn with them.
            if (!inBoxRow && i != equipCursor) {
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
            if (inBoxRow && i != 4 + (bagIndex - bagScroll)) {
                g.setClip(ox, oy, boxImages[0].getWidth(), boxImages[0].getWidth());
                g.drawImage(boxImages[0], ox, oy, 0);
            }
            // Icon id comes from equippedItems for positions 0 to 3 and from visibleBoxItems for 4
            // to 6.
            if (i < 4 && equippedItems[i] >= 1 || i >= 4 && visibleBoxItems[i - 4] >= 1) {
                int itemId = (i < 4 && equippedItems[i] >= 1) ? equippedItems[i] : visibleBoxItems[i - 4];
                int bx = ox + (boxImages[0].getWidth() - 18) / 2;
                int by = oy + (boxImages[0].getHeight() - 18) / 2;
                g.setClip(bx, by, 18, 18);
                g.drawImage(equipIcons, bx - 18 * ((itemId - 1) % iconsPerRow), by - 18 * ((itemId - 1) / iconsPerRow), 0);
            }
        }
        for (int i = 0; i < boxX.length; i++) {
            int ox = boxX[i];
            int oy = boxY[i];
            if (equipCursor < 4 && i == equipCursor) {
                if (equippedItems[i] > 0) {
                    g.setClip(ox - 1, oy - 1, boxImages[1].getWidth(), boxImages[1].getHeight());
                    // A selected slot holding an item cycles frames 1 to 8 with frameTick, e.g.
                    // frameTick 10 shows frame (10 % 8) + 1 = 3.
                    g.drawImage(boxImages[(frameTick % (boxImages.length - 1)) + 1], ox - 1, oy - 1, 0);
                } else {
                    g.setClip(ox, oy, boxImages[0].getWidth(), boxImages[0].getHeight());
                    g.drawImage(boxImages[0], ox, oy, 0);
                }
            } else if (equipCursor >= 4 && i == 4 + (bagIndex - bagScroll)) {
                if (boxItems[bagIndex] > 0) {
                    g.setClip(ox - 1, oy - 1, boxImages[1].getWidth(), boxImages[1].getHeight());
                    g.drawImage(boxImages[(frameTick % (boxImages.length - 1)) + 1], ox - 1, oy - 1, 0);
                } else {
                    g.setClip(ox, oy, boxImages[0].getWidth(), boxImages[0].getHeight());
                    g.drawImage(boxImages[0], ox, oy, 0);
                }
            } else {
                continue;
            }
            g.setClip(ox + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, oy + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());
            g.drawImage(boxIndexImage, ox + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, oy + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(scrollBarImages[0], 120, 220, Graphics.HCENTER | Graphics.TOP);
        // The thumb moves one pixel per box index, starting 12 pixels right of the track's left
        // edge.
        g.drawImage(scrollBarImages[1], 12 + (240 - scrollBarImages[0].getWidth() >> 1) + bagIndex, 220, 0);
        g.setClip(104, 55, 50, 30);
        // slotNames is indexed by equipCursor, capped at its last entry.
        drawOutlinedText(g, GameConstants.slotNames[(equipCursor <= GameConstants.slotNames.length - 1 ? equipCursor : (GameConstants.slotNames.length - 1))], 104, 55, 0xD5780A, 0xFFFFFF);
    }

    /**
     * Precondition: start + visibleBoxItems.length <= boxItems.length. With three visible
     * slots and bagScroll capped at 33, boxItems needs 36 entries.
     */
    private static void loadBoxPage(int start) {
        for (int i = 0; i < visibleBoxItems.length; i++) {
            visibleBoxItems[i] = boxItems[start + i];
        }
    }

    /**
     * Precondition: start + visibleGridItems.length <= allItems.length. start is gridScroll*3.
     */
    private static void loadItemPage(int start) {
        for (int i = 0; i < visibleGridItems.length; i++) {
            visibleGridItems[i] = allItems[start + i];
        }
    }

    private void handleEquipmentKey() {
        // 装备窗口
        if (equipState == 3520) {
            // Navigation: -7 leaves, fire opens the detail window for a non-empty slot, right and
            // left step the cursor or box index, down moves toward the box row and up moves back.
            switch (keyCode) {
                case -7 -> {
                    releaseEquipmentImages();
                    setStage(350);
                }
                case -5 -> {
                    boolean flag = false;
                    // Item ids of 1 or more count as present.
                    if (equipCursor < 4 ? equippedItems[equipCursor] >= 1 : visibleBoxItems[bagIndex - bagScroll] >= 1) {
                        flag = true;
                    }
                    if (flag) {
                        buildDetailText(0);
                        setEquipState(二级窗口_神兽);
                    }
                }
                case -4 -> {
                    // Right on the equipped side moves up to 4, which enters the box row.
                    if (equipCursor < 4) {
                        if (equipCursor < 4) {
                            equipCursor++;
                        }
                    } else {
                        // Right in the box row advances bagIndex up to 35 and scrolls when it
                        // passes the third visible slot, e.g. bagIndex 3 with bagScroll 0 scrolls
                        // to 1 and reloads boxes 1 to 3.
                        bagIndex++;
                        if (bagIndex > 35) {
                            bagIndex = 35;
                        }
                        if (bagIndex - bagScroll > 2) {
                            bagScroll++;
                            if (bagScroll > 33) {
                                bagScroll = 33;
                            }
                            loadBoxPage(bagScroll);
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
                        // Left scrolls back when bagIndex goes before the first visible slot.
                        if (bagIndex < bagScroll) {
                            bagScroll--;
                            if (bagScroll < 0) {
                                bagScroll = 0;
                            }
                            loadBoxPage(bagScroll);
                        }
                    }
                }
                // Down only moves within the equipped side and from 3 into the box row.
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
                        // Up from the box row returns to equipped slot 3.
                        equipCursor = 3;
                    }
                }
                default -> {
                }
            }
        } else if (equipState == 二级窗口_神兽) {
            // Choice prompt: left/right picks, fire confirms
            switch (keyCode) {
                // -7 closes the detail window without resetting frameTick.
                case -7 -> equipState = 3520;
                case -6, -5 -> confirmChoice();
                case -4 -> choiceIndex = 1;
                case -3 -> choiceIndex = 0;
                default -> {
                }
            }
        }
    }

    /**
     * Inventory page: a 3 x 3 grid of visibleGridItems centred across the screen from y 120, icons
     * from armIcons, the cursor frame and marker, and an upright scroll bar.
     */
    private void paintInventory(Graphics g) {
        paintBackdrop(g);
        drawOutlinedText(g, GameConstants.menuLabels[3], (240 - GameConstants.defaultFont.stringWidth(GameConstants.menuLabels[3])) / 2, 10, 0xD5780A, 0xFFFFFF);
        int iconsPerRow = armIcons.getWidth() / 18;
        g.setClip(0, 0, 240, 320);
        int cellWidth = boxImages[0].getWidth() + 5;
        int cellHeight = boxImages[0].getHeight() + 5;
        int cx = (240 - cellWidth * 3) / 2;
        for (int i = 0; i < 9; i++) {
            int column = i % 3;
            int row = i / 3;
            int ox = cx + cellWidth * column;
            int oy = 120 + cellHeight * row;
            // The plain frame is skipped only for the selected cell when it holds an item, since
            // the animated frame covers it.
            if (((gridCursor - gridScroll * 3) != i) || (visibleGridItems[i] <= 0)) {
                g.setClip(ox, oy, cellWidth, cellHeight);
                g.drawImage(boxImages[0], ox, oy, 0);
            }
            if (visibleGridItems[i] > 0) {
                int bx = ox + (cellWidth - 18) / 2;
                int by = oy + (cellHeight - 18) / 2;
                g.setClip(bx, by, 18, 18);
                g.drawImage(armIcons, bx - 18 * ((visibleGridItems[i] - 1) % iconsPerRow), by - 18 * ((visibleGridItems[i] - 1) / iconsPerRow), 0);
            }
        }
        for (int i = 0; i < 9; i++) {
            int column = i % 3;
            int row = i / 3;
            int ox = cx + cellWidth * column;
            int oy = 120 + cellHeight * row;
            // The cursor is drawn only while screenState is 19.
            if (screenState == 19 && (gridCursor - gridScroll * 3) == i) {
                if (visibleGridItems[i] > 0) {
                    g.setClip(ox - 1, oy - 1, cellWidth, cellHeight);
                    g.drawImage(boxImages[(frameTick % (boxImages.length - 1)) + 1], ox - 1, oy - 1, 0);
                }
                g.setClip(ox + cellWidth / 2 + frameTick / 2 % 2, oy + cellHeight / 2 + frameTick / 2 % 2, cellWidth, cellHeight);
                g.drawImage(boxIndexImage, ox + cellWidth / 2 + frameTick / 2 % 2, oy + cellHeight / 2 + frameTick / 2 % 2, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        drawRotated90(g, scrollBarImages[0], 210, 123, Graphics.HCENTER | Graphics.TOP);
        // The thumb moves 4 pixels per scrolled row from y 136, starting 3 pixels higher once
        // gridScroll reaches 9.
        drawRotated180(g, scrollBarImages[1], 210, (gridScroll >= 9 ? 133 : 136) + 4 * gridScroll, Graphics.HCENTER | Graphics.TOP);
    }

    private void handleInventoryKey() {
        switch (keyCode) {
            case -7 -> {
                releaseArmImages();
                setStage(350);
            }
            case -5 -> buildDetailText(1);
            case -4 -> {
                // Left and right stay inside the cursor's row of three, e.g. from 4 right goes to
                // 5 and stops there.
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
                // Down moves one row and is undone past the last item; the grid scrolls when the
                // cursor goes below the third visible row.
                gridCursor += 3;
                if (gridCursor > allItems.length - 1) {
                    gridCursor -= 3;
                }
                if (gridCursor / 3 - gridScroll > 2) {
                    gridScroll++;
                    // With 36 items gridScroll is capped at (36 - 1) / 3 = 11.
                    if (gridScroll > (allItems.length - 1) / 3) {
                        gridScroll = (allItems.length - 1) / 3;
                    }
                    loadItemPage(gridScroll * 3);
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
                    loadItemPage(gridScroll * 3);
                }
            }
            default -> {
            }
        }
    }

    private void paintSkillTree(Graphics g) {
        paintBackdrop(g);
        // Entries 0-2 sit at x=-50, off the left edge, so indexes stay aligned with skillIcons and
        // talentFlags while only 3..15 are visible.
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
        int cellX = 0;
        int cellY = 0;
        g.setClip(0, 0, 240, 320);
        // Connector lines between the talent boxes, at fixed positions.
        g.setColor(0xD3D2D1);
        g.drawLine(58, 44, 58, 174);
        g.drawLine(91, 75, 91, 158);
        g.drawLine(123, 56, 123, 140);
        g.drawLine(59, 46, 112, 46);
        g.drawLine(59, 61, 79, 61);
        g.drawLine(92, 80, 112, 80);
        g.drawLine(59, 101, 79, 101);
        for (int i = 0; i < boxX.length; i++) {
            cellX = boxX[i];
            cellY = boxY[i];
            g.setClip(cellX, cellY, 24, 24);
            g.drawImage(boxImages[0], cellX, cellY, 0);
            g.setClip(cellX + 3, cellY + 3, 18, 18);
            // Talent i's icon is cell i of skillIcons, four per row.
            g.drawImage(skillIcons, cellX + 3 - 18 * ((i) % 4), cellY + 3 - 18 * ((i) / 4), 0);
            // Locked talents are covered by the mask.
            if (talentFlags[i] < 1) {
                g.drawImage(maskImage, cellX + 3, cellY + 3, 0);
            }
        }
        cellX = 0;
        cellY = 0;
        // The marker is drawn 12 pixels into the cursor's box; cellX and cellY start at 0 so the
        // sum is the box position plus 12.
        for (int i = 3; i < boxX.length; i++) {
            if (gridCursor == i) {
                cellX += boxX[i] + 12;
                cellY += boxY[i] + 12;
                g.setClip(cellX, cellY, boxIndexImage.getWidth() + frameTick / 2 % 2, boxIndexImage.getHeight() + frameTick / 2 % 2);
                g.drawImage(boxIndexImage, cellX + frameTick / 2 % 2, cellY + frameTick / 2 % 2, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        // The points line starts eight CJK character widths from the right edge and sits 6 pixels
        // above the bottom.
        g.drawString("可用天赋点数：" + player.talentPoints, 240 - 8 * GameConstants.defaultFont.charWidth('我'), 320 - GameConstants.defaultFont.getHeight() - 6, 0);
    }

    // Key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys.
    private void handleTalentKey() {
        int key = keyCode;
        // Navigation in 3540 follows the tree drawn by paintSkillTree: columns 3-5, 6-8 and 9-11
        // topped by 12, 13 and 14, with 15 above. Up climbs a column, then its top node, e.g. 5
        // goes to 12 and 12 to 15.
        switch(talentState) {
            case 3540: 
                switch(key) {
                    case -1: 
                        if (gridCursor < 5) {
                            gridCursor += 1;
                        }
                        else if (gridCursor == 5) {
                            gridCursor = 12;
                        }
                        else if (gridCursor < 8) {
                            gridCursor += 1;
                        }
                        else if (gridCursor == 8) {
                            gridCursor = 13;
                        }
                        else if (gridCursor < 11) {
                            gridCursor += 1;
                        }
                        else if (gridCursor == 11) {
                            gridCursor = 14;
                        }
                        else if (gridCursor <= 14) {
                            gridCursor = 15;
                        }
                        else if (gridCursor == 15) {
                            gridCursor = 3;
                        }
                        break;
                    // Down reverses it, e.g. 12 back to 5, and 3 wraps to 15.
                    case -2: 
                        if (gridCursor == 3) {
                            gridCursor = 15;
                        }
                        else if (gridCursor < 6) {
                            gridCursor -= 1;
                        }
                        else if (gridCursor == 6) {
                            gridCursor = 13;
                        }
                        else if (gridCursor < 9) {
                            gridCursor -= 1;
                        }
                        else if (gridCursor == 9) {
                            gridCursor = 14;
                        }
                        else if (gridCursor < 12) {
                            gridCursor -= 1;
                        }
                        else if (gridCursor == 12) {
                            gridCursor = 5;
                        }
                        else if (gridCursor == 13) {
                            gridCursor = 8;
                        }
                        else if (gridCursor == 14) {
                            gridCursor = 11;
                        }
                        else if (gridCursor == 15) {
                            gridCursor = 12;
                        }
                        break;
                    case -3: 
                        // Left steps a column left, with 3-5 wrapping to 9-11; among the top nodes
                        // 13 and 14 step left, 12 wraps to 14 and 15 goes to 14.
                        if(gridCursor == 3) gridCursor = 9;
                        else if(gridCursor == 4) gridCursor = 10;
                        else if(gridCursor == 5) gridCursor = 11;
                        else if(gridCursor < 12) gridCursor -= 3;
                        else if(gridCursor == 12) gridCursor = 14;
                        else if(gridCursor < 15) gridCursor -= 1;
                        else if(gridCursor == 15) gridCursor = 14;
                        break;
                    case -4: 
                        // Right steps a column right and wraps 9-11 to 3-5; 12 goes to 13, 13 to
                        // 14, 14 to 12 and 15 to 14.
                        if(gridCursor < 9) gridCursor += 3;
                        else if(gridCursor == 9) gridCursor = 3;
                        else if(gridCursor == 10) gridCursor = 4;
                        else if(gridCursor == 11) gridCursor = 5;
                        else if(gridCursor < 14) gridCursor += 1;
                        else if(gridCursor == 14) gridCursor = 12;
                        else if(gridCursor == 15) gridCursor = 14;
                        break;
                    case -6:
                    case -5: 
                        // Fire opens the detail window for the talent under the cursor.
                        buildDetailText(8);
                        setTalentState(技能菜单_天赋功能);
                        break;
                    case -7: 
                        // -7 frees the mask and marker images and returns to the option bar.
                        releaseMaskImages();
                        setStage(350);
                }
                break;
            case 技能菜单_天赋功能: 
                switch(key) {
                    case -3: 
                        // Left and right cycle choiceIndex through 0..2, wrapping at both ends.
                        if(choiceIndex == 0) choiceIndex = 2;
                        else choiceIndex -= 1;
                        break;
                    case -4: 
                        if(choiceIndex == 2) choiceIndex = 0;
                        else choiceIndex += 1;
                        break;
                    case -6:
                    case -5: 
                        confirmChoice();
                        break;
                    case -7: 
                        setTalentState(3540);
                }
                break;
            case 技能菜单_天赋有点数不足: 
            case 技能菜单_天赋赋予成功: 
            case 技能菜单_导入快捷栏成功: 
            case 技能菜单_已经具有此天赋: 
            case 技能菜单_未具有前一等级天赋: 
            case 技能菜单_还未具有此天赋: 
                // Notice boxes close only with -5.
                switch(key) {
                    case -5: 
                        setTalentState(3540);
                }
        }
    }

    /**
     * Forge page: gold count, the two-by-two forge column with action art below it, the six-slot
     * box column, the cursor marker for the active side and the box scroll bar.
     */
    private void paintForge(Graphics g2) {
        paintBackdrop(g2);
        int iconsPerRow = equipIcons.getWidth() / 18;
        g2.setClip(0, 0, 240, 60);
        drawOutlinedText(g2, GameConstants.menuLabels[2], (240 - GameConstants.defaultFont.stringWidth(GameConstants.menuLabels[2])) / 2, 10, 13989898, 0xffffff);

        g2.drawImage(moneyImage, 15, 40, 0);

        drawDigits(g2, "" + player.gold, digitImage, 15 + moneyImage.getWidth() + 5, 42, 7); 

        int slotWidth = boxImages[0].getWidth();
        int slotHeight = boxImages[0].getHeight();

        
        for (int i = 0; i < 4; i++) {
            int offsetX = 10 + (i % 2) * slotWidth;
            int offsetY = 60 + (i / 2) * slotHeight;
            g2.setClip(offsetX, offsetY, slotWidth, slotHeight);
            // Only positions 0 and 1 get a box frame; positions 2 and 3 lie under the frames image
            // drawn below.
            if(i < 2) g2.drawImage(boxImages[0], offsetX, offsetY, 0);
            int itemIndex = visibleForgeItems[i];
            if (itemIndex > 0) {
                int centerX = offsetX + (slotWidth - 18) / 2;
                int centerY = offsetY + (slotHeight - 18) / 2;
                g2.setClip(centerX, centerY, 18, 18);
                g2.drawImage(equipIcons, centerX - (itemIndex - 1) % iconsPerRow * 18, centerY - (itemIndex - 1) / iconsPerRow * 18, 0);
            }
        }

        if(panelSide == 0) {
            if(slotCursor == 2) {
                g2.setClip(0, 0, 240, 320);
                g2.drawImage(frames[1], 10, 60 + slotHeight, 0);
            } else if(slotCursor == 3) {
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
            // The left cursor slot is slotCursor minus two per slotScroll. frameTick/2%2 shifts
            // the marker by one pixel every two ticks so that it pulses.
            if(panelSide == 0 && slotCursor - slotScroll * 2 == i) {
                g2.setClip(offsetX + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());
                g2.drawImage(boxIndexImage, offsetX + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, 0);
            }
        }

        // The box column is two wide and three high from x 100.
        for (int i = 0; i < 6; i++) {
            int offsetX = 100 + (i % 2) * slotWidth;
            int offsetY = 60 + (i / 2) * slotHeight;
            g2.setClip(offsetX, offsetY, slotWidth, slotHeight);
            g2.drawImage(boxImages[0], offsetX, offsetY, 0);
            // visibleBoxItems holds the six entries currently visible in the scrolled list, and a
            // value of 0 or less means the slot is empty.
            int itemIndex = visibleBoxItems[i];
            if (itemIndex > 0) {
                int centerX = offsetX + (slotWidth - 18) / 2;
                int centerY = offsetY + (slotHeight - 18) / 2;
                g2.setClip(centerX, centerY, 18, 18);
                g2.drawImage(equipIcons, centerX - (visibleBoxItems[i] - 1) % iconsPerRow * 18, centerY - (visibleBoxItems[i] - 1) / iconsPerRow * 18, 0);
            }
        }
        
        for(int i = 0; i < 6; i++) {
            int offsetX = 100 + (i % 2) * slotWidth;
            int offsetY = 60 + (i / 2) * slotHeight;
            // listCursor is an absolute list index and listScroll is the first visible row, so the
            // on-screen slot is listCursor - listScroll*2, which falls in 0..5.
            if(panelSide == 1 && listCursor - listScroll * 2 == i) {
                g2.setClip(offsetX + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());
                g2.drawImage(boxIndexImage, offsetX + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, offsetY + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, 0);
            }
        }

        g2.setClip(0, 0, 240, 320);
        drawRotated90(g2, scrollBarImages[0], 220, 63, Graphics.HCENTER | Graphics.TOP);
        // The scroll marker moves down two pixels per scrolled row, plus an extra two once
        // listScroll reaches 15.
        drawRotated180(g2, scrollBarImages[1], 220, 76 + (listScroll >= 15 ? 2 : 0) + 2 * listScroll, Graphics.HCENTER | Graphics.TOP);
    }

    private void handleForgeKey() {
        if(forgeState == 3550) { 
            // cursor and scroll copy the active side's values; each branch writes them back to the
            // right side's fields.
            int cursor, startScroll, startCursor, scroll;
            if(panelSide == 0) {
                cursor = slotCursor;
                startScroll = slotScroll;
            } else {
                cursor = listCursor;
                startScroll = listScroll;
            }
            // startCursor and scroll keep the position from before this key. startCursor/2*2 is the
            // first index of that position's two-wide row.
            scroll = startScroll;
            startCursor = cursor;
            switch(keyCode) {
                case -1:
                    if(panelSide == 0) {
                        // Up in the forge column moves two slots, e.g. 3 to 1, and stays put from
                        // the first row.
                        cursor -= 2;
                        if(cursor < 0) cursor += 2;
                        slotCursor = cursor;
                        slotScroll = 0;
                    } else if(panelSide == 1) {
                        cursor -= 2;
                        if(cursor < 0) cursor += 2;
                        // Moving above the top visible row scrolls up by one row and reloads the
                        // visible slots starting at index scroll*2.
                        if(cursor / 2 < scroll) {
                            scroll--;
                            if(scroll < 0) scroll = 0;
                            loadBoxPage(scroll * 2);
                        }
                        listCursor = cursor;
                        listScroll = scroll;
                    }
                    break;
                case -2:
                    if(panelSide == 0) {
                        cursor += 2;
                        if(cursor > 3) cursor -= 2;
                        slotCursor = cursor;
                        slotScroll = 0;
                    } else {
                        if(panelSide == 1) {
                            cursor += 2;
                            // Down on the box side is undone past the last index and scrolls once
                            // the cursor is more than two rows below the top visible row; with 36
                            // items scroll stops at (36 - 1) / 2 - 2 = 15.
                            if(cursor > allItems.length - 1) cursor -= 2;
                            if(cursor / 2 - scroll > 2) {
                                scroll++;
                                if(scroll > (allItems.length - 1) / 2 - 2) scroll = (allItems.length - 1) / 2 - 2;
                                loadBoxPage(scroll * 2);
                            }
                            listCursor = cursor;
                            listScroll = scroll;
                        }
                    }
                    break;
                case -3: 
                    // Left moves within the two-wide row; leaving it on the box side jumps to the
                    // forge column's right slot in the matching visible row, capped at 3, while
                    // the forge side stays at the row start.
                    if(cursor >= startCursor / 2 * 2) cursor--;
                    if(panelSide == 1) {
                        if(cursor < startCursor / 2 * 2) {
                            listCursor = startCursor / 2 * 2;
                            listScroll = scroll;
                            slotCursor = slotScroll * 2 + (listCursor / 2 - listScroll) * 2 + 1;
                            if(slotCursor > 3) slotCursor = 3;
                            panelSide = 0;
                        } else {
                            listCursor = cursor;
                            listScroll = scroll;
                        }
                    } else {
                        if(cursor < startCursor / 2 * 2) cursor = startCursor / 2 * 2;
                        slotCursor = cursor;
                        slotScroll = scroll;
                    }
                    break;
                case -4:
                    // Right moves within the row; leaving it on the forge side jumps to the box
                    // column's left entry of the matching visible row, while the box side stays at
                    // the row end.
                    if(cursor < startCursor / 2 * 2 + 2) cursor++;
                    if(panelSide == 0) {
                        if(cursor >= startCursor / 2 * 2 + 2) {
                            slotCursor = startCursor / 2 * 2 + 1;
                            slotScroll = scroll;
                            listCursor = listScroll * 2 + (slotCursor / 2 - slotScroll) * 2;
                            panelSide = 1;
                        } else {
                            slotCursor = cursor;
                            slotScroll = scroll;
                        }
                    } else {
                        if(cursor >= startCursor / 2 * 2 + 2) {
                            cursor = startCursor / 2 * 2 + 1;
                        }
                        listCursor = cursor;
                        listScroll = scroll;
                    }
                    break;
                case -6:
                case -5:
                    if(panelSide == 0) {
                        // Fire on a held item opens its detail window; fire on slot 3 returns the
                        // held items to the box and on slot 2 merges them.
                        if(visibleForgeItems[startCursor - scroll * 2] > 0) {
                            buildDetailText(7);
                            setForgeState(装备升级菜单_脱掉装备);
                        }
                        if(slotCursor == 3) {
                            // Move the held items into the first free box slots
                            boolean moved = false;
                            // Each of the first two held items goes into the first box entry equal
                            // to 0, and its visibleForgeItems and forgeItems entries are both
                            // cleared. If no entry is free, the item stays held.
                            for(int i = 0; i < 2; i++) {
                                if(visibleForgeItems[i] > 0) {
                                    for(int k = 0; k < boxItems.length; k++) {
                                        if(boxItems[k] != 0) continue;
                                        boxItems[k] = visibleForgeItems[i];
                                        forgeItems[i] = 0;
                                        visibleForgeItems[i] = 0;
                                        moved = true;
                                        break;
                                    }
                                }
                                if(moved) {
                                    // The box window is reloaded so the forge page shows the
                                    // entries just filled.
                                    loadBoxPage(listScroll * 2);
                                }
                            }
                        } else if(slotCursor == 2) {
                            mergeSelectedItems();
                        }
                    } else if(panelSide == 1) {
                        if(visibleBoxItems[startCursor - scroll * 2] > 0) {
                            buildDetailText(6);
                            setForgeState(装备升级菜单_放入材料);
                        }
                    }
                    break;
                case -7: 
                	// Leaving frees the forge images and returns to the option bar.
                	releaseForgeImages();
                    setStage(350);
                default:
                    break;
            }
        }
        else { 
            // In the two detail views, left and right set choiceIndex to 0 or 1, and -7 returns to
            // navigation.
            if(forgeState == 装备升级菜单_放入材料 || forgeState == 装备升级菜单_脱掉装备) {
                switch(keyCode) {
                    case -6:
                    case -5: 
                        confirmChoice();
                        break;
                    case -7: 
                        setForgeState(3550);
                        break;
                    case -3: 
                        choiceIndex = 0;
                        break;
                    case -4: 
                        choiceIndex = 1;
                        break;
                }
            } else {
                // Notice boxes close with -5.
                switch(keyCode) {
                    case -5: 
                        setForgeState(3550);
                        break;
                }
            }
        }
    }

	/**
	 * Builds detailLines for the selected entry and sets quality and the window size. kind picks
	 * the source: 0 equipment page, 1 inventory, 6 forge box side, 7 forge column, 8 talents; 2 to
	 * 5 read other cursor pairs. For item kinds an empty entry gives idx -1 and returns after only
	 * the three resets above.
	 */
	private void buildDetailText(int kind) {
		frameTick = 0;
		choiceIndex = 0;
		textScroll = 0;
		int idx = 0;

		switch (kind) {
			case 0:
				// The first four positions read from equippedItems, and later ones read from
				// visibleBoxItems shifted back by bagScroll.
				idx = equipCursor < 4
						? equippedItems[equipCursor] - 1
						: visibleBoxItems[bagIndex - bagScroll] - 1;
				break;
			case 1:
				// Each step of gridScroll covers three entries, and subtracting them gives the
				// position inside visibleGridItems.
				idx = visibleGridItems[gridCursor - gridScroll * 3] - 1;
				break;
			case 2:
				// slotScroll steps two entries at a time here, as listScroll does below.
				idx = visibleGridItems[slotCursor - slotScroll * 2] - 1;
				break;
			case 3:
				idx = dataG[listCursor - listScroll * 2] - 1;
				break;
			case 4:
				idx = visibleBoxItems[slotCursor - slotScroll * 2] - 1;
				break;
			case 5:
				idx = dataG[listCursor - listScroll * 2] - 1;
				break;
			case 6:
				idx = visibleBoxItems[listCursor - listScroll * 2] - 1;
				break;
			case 7:
				idx = visibleForgeItems[slotCursor - slotScroll * 2] - 1;
				break;
			case 8:
				// Spell ids are not offset. gridCursor is used as is and must be 0..15 to fit
				// spellData.
				idx = gridCursor;
				break;
		}

		if (idx < 0) return;

		// Equipment text for kinds 0, 4 and 5; kind 4 halves the price by shift, e.g. 45 gives 22.
		if (kind == 0 || kind == 4 || kind == 5) {
			int basePrice = GameConstants.equipmentTable[idx][5];
			if (kind == 4) {
				basePrice = basePrice >> 1;
			}
			detailLines = wrapText(
					GameConstants.detailHeaders[0] + "："
							+ GameConstants.equipmentInfo[idx][2] + "\n"
							+ GameConstants.detailHeaders[1] + "："
							+ GameConstants.equipmentInfo[idx][3] + "\n"
							+ GameConstants.statNames[0] + "："
							+ "+" + GameConstants.equipmentTable[idx][1] + "\n"
							+ GameConstants.statNames[1] + "："
							+ "+" + GameConstants.equipmentTable[idx][2] + "\n"
							+ GameConstants.statNames[2] + "："
							+ "+" + GameConstants.equipmentTable[idx][3] + "\n"
							+ GameConstants.statNames[3] + "："
							+ GameConstants.equipmentTable[idx][4] + "\n"
							+ GameConstants.statNames[4] + "："
							+ "+" + GameConstants.equipmentTable[idx][6] + "\n"
							+ "价格" + "：" + (basePrice)
									+ "金币",
					100);
		}

		else if (kind >= 1 && kind <= 3) {
			// Consumable text. The resource line follows column 0: 0 adds column 1 to the first
			// resource, 1 adds column 4 to the second, and other values add no line. Kind 2 halves
			// the price.
			int basePrice = GameConstants.consumableTable[idx][5];
			if (kind == 2) {
				basePrice = basePrice / 2;
			}
			String resourceLine = "";
			if (GameConstants.consumableTable[idx][0] == 0) {
				resourceLine = GameConstants.resourceNames[0]
						+ "：" + "+" + GameConstants.consumableTable[idx][1] + "\n";
			} else if (GameConstants.consumableTable[idx][0] == 1) {
				resourceLine = GameConstants.resourceNames[1]
						+ "：" + "+" + GameConstants.consumableTable[idx][4] + "\n";
			}
			detailLines = wrapText(
					GameConstants.detailHeaders[0] + "："
							+ GameConstants.consumableInfo[idx][1] + "\n"
							+ GameConstants.detailHeaders[1] + "："
							+ GameConstants.consumableInfo[idx][2] + "\n"
							+ resourceLine
							+ "价格" + "：" + (basePrice)
									+ "金币",
					100);
		} else if (kind == 6 || kind == 7) {
			// Kinds 6 and 7 use the equipment layout at full price.
			int basePrice = GameConstants.equipmentTable[idx][5];
			detailLines = wrapText(
					GameConstants.detailHeaders[0] + "："
							+ GameConstants.equipmentInfo[idx][2] + "\n"
							+ GameConstants.detailHeaders[1] + "："
							+ GameConstants.equipmentInfo[idx][3] + "\n"
							+ GameConstants.statNames[0] + "："
							+ "+" + GameConstants.equipmentTable[idx][1] + "\n"
							+ GameConstants.statNames[1] + "："
							+ "+" + GameConstants.equipmentTable[idx][2] + "\n"
							+ GameConstants.statNames[2] + "："
							+ "+" + GameConstants.equipmentTable[idx][3] + "\n"
							+ GameConstants.statNames[3] + "："
							+ GameConstants.equipmentTable[idx][4] + "\n"
							+ GameConstants.statNames[4] + "："
							+ "+" + GameConstants.equipmentTable[idx][6] + "\n"
							+ "价格" + "：" + (basePrice)
									+ "金币",
					100);
		} else if (kind == 8) {
			// Talent text: spellData columns 2 and 3 give the type and description for talent idx,
			// and skillTable columns 1 to 4 the numbers.
			String[] names  = { "攻击力", "攻击范围", "消耗魔法", "需天赋点" };
			String[][] spellData = {
					{ "0", " ", "",          "" },
					{ "1", " ", "",          "" },
					{ "2", " ", "",          "" },
					{ "3", "冰冽晶", "冰系魔法 ", "引海底海眼中万年水冰晶攻击敌人，寒气逼人。" },
					{ "4", "圣天晶", "冰系魔法", "以九天之上寒气所化冰晶攻击敌人，威力无边." },
					{ "5", "玄武之冻息", "冰系魔法", "玄武本守护极北之地的守护神兽，引万年冻土之息攻击，万物冻结" },
					{ "6", "天雷鸣", "电系魔法", "天界神雷，发动时雷声如同怪兽哀鸣，威力巨大" },
					{ "7", "雷电怒涛", "电系魔法", "引数道神雷，连续攻击如惊海怒涛般汹涌而来." },
					{ "8", "白虎之怒吼", "电系魔法", "白虎本守护极西之地的守护神兽，引天地雷电之力攻击，万里焦土" },
					{ "9", "三昧火", "火系魔法", "火力纯正，能融化世间万物，威力惊人。" },
					{ "10", "红莲火", "火系魔法", "火耀星君手中法宝红莲发出，比三昧真火威力更胜一筹" },
					{ "11", "朱雀之羽焰", "火系魔法", "朱雀本守护极南之地的守护神兽，所发出的火元力更能毁天灭地，." },
					{ "12", "九天冰雷怒", "冰电系魔法", "同时释放玄武之冻息与白虎之怒吼，以冰电之元力攻击." },
					{ "13", "苍穹电火窟 ", "电火系魔法", "同时释放白虎之怒吼与朱雀之羽焰，以或火电之元力攻击." },
					{ "14", "四海冰火界 ", "冰火系魔法", "同时释放玄武之冻息与朱雀之羽焰，以冰火之元力攻击." },
					{ "15", "混沌万元灵", "终极魔法", "盘古开天后由混沌之气结合冰、火、电三种元力，威力能从创天地" } };
					detailLines = wrapText(
					GameConstants.detailHeaders[0] + "："
							+ spellData[idx][2] + "\n"
							+ GameConstants.detailHeaders[1] + "："
							+ spellData[idx][3] + "\n"
							+ names[0] + "："
							+ "+" + GameConstants.skillTable[idx][1] + "\n"
							+ names[1] + "："
							+ "+" + GameConstants.skillTable[idx][2] + "\n"
							+ names[2] + "："
							+ "+" + GameConstants.skillTable[idx][3] + "\n"
							+ names[3] + "："
							+ GameConstants.skillTable[idx][4] + "\n",
					100);
		}

		// This runs after every branch above. For index 7 it replaces whatever text was built,
		// except a talent's (kind 8).
		if (idx == 7 && kind != 8) {
			int basePrice = GameConstants.equipmentTable[idx][5];
			detailLines = wrapText(
					GameConstants.detailHeaders[0] + "：" + GameConstants.equipmentInfo[idx][2] + "\n"
					+ GameConstants.detailHeaders[1] + "：" + GameConstants.equipmentInfo[idx][3] + "\n"
					+ "价格" + "：" + basePrice + "金币",
					100);
		}
		// quality follows equipmentTable column 6 for idx whatever kind built the text; column 6
		// values other than 0 to 2 leave quality from the previous window.
		if ((GameConstants.equipmentTable[idx][6]) == 0)
		{
			quality=1;
		}
		else if ((GameConstants.equipmentTable[idx][6])==1)
		{
			quality=2;
		}
		 else if ((GameConstants.equipmentTable[idx][6])==2)
		{
			quality=3;
		}
		if (idx == 7 ) quality=4;
		// The window is 124 pixels wide and six font heights plus 34 tall, e.g. 130 with a
		// 16-pixel font.
		panelWidth = 124;
		panelHeight = GameConstants.defaultFont.getHeight() * 6 + 34;
	}

	/**
	 * Fills dataG from frameTable row grp starting at offset, storing value + 1 so 0 marks an
	 * empty entry, e.g. row 0 from offset 6 gives 10, 11, 14, 15, 0, 0.
	 */
	private static void fillPageBuffer(int offset) {
		int grp = 0;
		// Table row 1 is used once player.rank passes 5.
		if (player.rank > 5) grp= 1;
		for (int i = 0; i < dataG.length; ++i) {
			if (i + offset < frameTable[grp].length)
				dataG[i] = (byte) (frameTable[grp][i + offset] + 1);
			else
				dataG[i] = 0;
		}
	}

	/**
	 * Merges the two visibleForgeItems slots. It shows message 8 when nothing happens, 9 on failure
	 * and 10 on success.
	 */
	private void mergeSelectedItems() {
        int notice;
		int catalystSlot = 0;
		// Both held slots must be filled and exactly one must hold item 8, which is used up as the
		// material; otherwise notice 8 (an empty slot or no item 8) or 9 (both are 8).
		if (visibleForgeItems[0] == 0 || visibleForgeItems[1] == 0) {
			notice = 8;
		} else if (visibleForgeItems[0] == 8 || visibleForgeItems[1] == 8) {
			if (visibleForgeItems[0] == 8 && visibleForgeItems[1] == 8 ) {
				notice = 9;
			} else {
				// the slot holding item 8 is consumed to try to raise the other item's level
				for (int i = 0; i < 2; ++i) {
					if (visibleForgeItems[i] == 8) {
						catalystSlot = i;
						break;
					}
				}
				// Success odds depend on the other item's level in column 6: level 0 succeeds on
				// an even roll or on a second roll divisible by 3, level 1 on an even roll, level
				// 2 on a roll divisible by 3; higher levels are not upgraded.
				if ((GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]) == 0) {
					if (randomInt(10) % 2 == 0 || randomInt(10) % 3 == 0) {
						// A success raises stats by the item's kind (column 0) and adds one level,
						// e.g. kind 0 gains 3 in columns 1 and 3, 5 in column 4 and 10 in the
						// price column 5. equipmentTable is shared, so every copy of that id
						// changes.
						if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 0) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 10);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 1) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][2] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 10);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 2) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 20);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 3) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 20);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						}
						visibleForgeItems[catalystSlot] = 0;
						// forgeItems is cleared in step with visibleForgeItems for the same slot.
						forgeItems[catalystSlot] = 0;
						notice = 10;
					} else {
						// A failed level-0 attempt uses up the material without changing the
						// level.
						visibleForgeItems[catalystSlot] = 0;
						forgeItems[catalystSlot] = 0;
						notice = 9;
					}
				} else if ((GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]) == 1) {
					if (randomInt(10) % 2 == 0) {
						if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 0) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 10);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 1) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][2] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 10);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 2) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte)(GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 20);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 3) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte)(GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 20);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						}
						visibleForgeItems[catalystSlot] = 0;
						forgeItems[catalystSlot] = 0;
						notice = 10;
						// Returning here skips the level decrement and the second openNotice
						// below, which would otherwise undo the upgrade.
						openNotice(notice);
						return;
					} else {
						visibleForgeItems[catalystSlot] = 0;
					}
					// A failed level-1 or level-2 attempt uses up the material and lowers the item
					// one level.
					forgeItems[catalystSlot] = 0;
					GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6] - 1);
					notice = 9;
				} else if ((GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]) == 2) {
					if (randomInt(10) % 3 == 0) {
						if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 0) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 10);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 1) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][2] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte)(GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 10);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 2) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 20);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						} else if (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][0] == 3) {
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][1] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][3] += 3;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][4] += 5;
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][5] + 20);
							GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6]++;
						}
						visibleForgeItems[catalystSlot] = 0;
						forgeItems[catalystSlot] = 0;
						notice = 10;
						openNotice(notice);
						return;
					} else {
						visibleForgeItems[catalystSlot] = 0;
					}
					forgeItems[catalystSlot] = 0;
					GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6] = (byte) (GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6] - 1);
					notice = 9;
				} else {
					// Any other level uses up the material and lowers the level by one.
					visibleForgeItems[catalystSlot] = 0;
					forgeItems[catalystSlot] = 0;
					GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6] = (byte)(GameConstants.equipmentTable[visibleForgeItems[1 - catalystSlot] - 1][6] - 1);
					notice = 9;
				}
			}
		}
		else {
			notice = 8;
		}
		openNotice(notice);
	}

				/**
				 * Mission page: each detailLines entry on its own row, one font height plus 4
				 * pixels apart from y 10.
				 */
				private void drawDetailLines(Graphics g) {
					paintBackdrop(g);
					g.setColor(0x00D8D8D8);
					for (int i = 0; i < detailLines.length; ++i) {
						g.drawString(detailLines[i], 9, 10 + i * (GameConstants.defaultFont.getHeight() + 4), 0);
					}
				}

	
	
	// 绘制选项表
	private void drawSystemMenuOptions(Graphics graphics, int x, int y) {
		drawPanel(graphics, x, y, panelWidth, panelHeight);
		graphics.setClip(x, y, panelWidth, panelHeight);
		for (int i = 0; i < GameConstants.menuOptions.length; i++) {
			graphics.setColor(0xffffff);
			String string = GameConstants.menuOptions[i];
			// Row 1 appends toggleLabels[soundFlag], so soundFlag must be 0 or 1 here.
			if (i == 1)
				string = (new StringBuffer()).append(GameConstants.menuOptions[i])
						.append(GameConstants.toggleLabels[GameScreen.soundFlag]).toString();
			// Rows start 10 pixels below the panel top and are one font height apart. The row at
			// systemMenuIndex is drawn outlined.
			if (i == systemMenuIndex)
				drawOutlinedText(graphics, string, x + 9, y + 10
						+ i * GameConstants.defaultFont.getHeight(), 0x50ab, 0xffffff);
			else
				graphics.drawString(string, x + 9, y + 10
						+ i * GameConstants.defaultFont.getHeight(), 0);
		}

	}

	// 绘制剧情层
	private void drawStory(Graphics graphics) {
		if (storyScreen != null)
			storyScreen.paint(graphics);
	}

	
	// 重置标志
	private static void resetFlags() {
		loadingDone = false;
		scriptReady = false;
	}

	// 按分类与二级标志位绘制详情窗口或提示框
	private void drawDetailWindow(Graphics graphics, String[] strings, int x, int y, int width, int height) {
		// Only three pages have windows: equipment while equipState is its detail state, talents
		// by talentState and forge by forgeState. Notice states draw a frame and one centred line
		// at y + 8.
		switch (menuStage) {
			// 神兽
			case 图片索引_动作神兽魄:
				switch (equipState) {
					case 二级窗口_神兽: {
						drawPanel(graphics, x, y, width, height);
						drawScrollingText(graphics, strings, x, y, width);
						graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
						graphics.setColor(0xffff00);
						graphics.setColor(0xff);
						// The icon cell and the name row both come from the same id - 1 that
						// buildDetailText used.
						int iconsPerRow = equipIcons.getWidth() / 18;
						
						int iconIndex;
						if (equipCursor < 4) {
							iconIndex = equippedItems[equipCursor] - 1;
						} else {
							iconIndex = visibleBoxItems[bagIndex - bagScroll] - 1;
						}
						graphics.drawImage(equipIcons, x + 11 - iconIndex % iconsPerRow * 18, y -
										iconIndex / iconsPerRow * 18 + 7, 0);
						graphics.setClip(x, y, width, height);
						// quality from buildDetailText picks the name colour.
						if (quality == 1)
							graphics.setColor(0xffffff);
						else if (quality == 2)
							graphics.setColor(0xc000ff);
						else if (quality == 3)
							graphics.setColor(0xfffc00);
						else if (quality == 4)
							graphics.setColor(0xe3047d);
						
						// The name is centred on x 120 whatever the panel x is.
						graphics.drawString(GameConstants.equipmentInfo[iconIndex][1], 120, y + 4, Graphics.HCENTER | Graphics.TOP);
				
						String[] options = GameConstants.unequipLabels;
						if (equipCursor >= 4) {
							options = GameConstants.useLabels;
						}
						// 当前选项下列文字 以及绘制
						for (int i = 0; i < options.length; i++) {
							// Two buttons sit at the window edges: i 0 at x + 5 and i 1 at x +
							// width minus its text width; the selected one is red and shifts one
							// pixel every two frames.
							graphics.setColor(0xffff00);
							int shift = 0;
							if (choiceIndex == i) {
								graphics.setColor(0xff0000);
								shift = frameTick / 2 % 2;
							}
							// Item index 7 shows no buttons.
							if (iconIndex != 7)
								graphics.drawString(options[i], x + 5 + i
										* (width - GameConstants.defaultFont.stringWidth(options[i]) - 5) + shift,
										y + height - GameConstants.defaultFont.getHeight() - 4, 0);
						}
						break;
					}
					default:
						break;
				}
				break;

			//天赋功能
			case 图片索引_缩魂过程:
				switch (talentState) {
					case 技能菜单_天赋功能: {
						drawPanel(graphics, x, y, width, height);
						drawScrollingText(graphics, strings, x, y, width);
						graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
						graphics.setColor(0xffff00);
						graphics.setColor(0xff);
						

						// Same talent entries as buildDetailText's spellData; column 1 is the
						// title drawn here.
						String[][] 天赋列表 = {{"0", " ", "", ""}, {"1", " ", "", ""},
								{"2", " ", "", ""},{"3", "冰冽晶", "冰系魔法 ", "引海底海眼中万年水冰晶攻击敌人，寒气逼人。",},
								{"4", "圣天晶", "冰系魔法", "以九天之上寒气所化冰晶攻击敌人，威力无边.",},{"5", "玄武之冻息", "冰系魔法", "玄武本守护极北之地的守护神兽，引万年冻土之息攻击，万物冻结",},
								{"6", "天雷鸣", "电系魔法", "天界神雷，发动时雷声如同怪兽哀鸣，威力巨大",},{"7", "雷电怒涛", "电系魔法", "引数道神雷，连续攻击如惊海怒涛般汹涌而来.",},{"8", "白虎之怒吼", "电系魔法", "白虎本守护极西之地的守护神兽，引天地雷电之力攻击，万里焦土",},
								{"9", "三昧火", "火系魔法", "火力纯正，能融化世间万物，威力惊人。",},{"10", "红莲火", "火系魔法", "火耀星君手中法宝红莲发出，比三昧真火威力更胜一筹",},{"11", "朱雀之羽焰", "火系魔法", "朱雀本守护极南之地的守护神兽，所发出的火元力更能毁天灭地，.",},
								{"12", "九天冰雷怒", "冰电系魔法", "同时释放玄武之冻息与白虎之怒吼，以冰电之元力攻击.",},{"13", "苍穹电火窟 ", "电火系魔法", "同时释放白虎之怒吼与朱雀之羽焰，以或火电之元力攻击.",},{"14", "四海冰火界 ", "冰火系魔法", "同时释放玄武之冻息与朱雀之羽焰，以冰火之元力攻击.",},{"15", "混沌万元灵", "终极魔法", "盘古开天后由混沌之气结合冰、火、电三种元力，威力能从创天地",},
								};
										
						// The talent icon sheet is 4 cells wide. gridCursor must stay within 0..15,
						// the rows of the talent table.
						int talent = gridCursor;
						graphics.drawImage(skillIcons, x + 11 - talent % 4 * 18, y - talent / 4 * 18 + 7,
										0);
						graphics.setClip(x, y, width, height);
						graphics.setColor(0x28ed6);
						graphics.drawString(天赋列表[talent][1], 120, y + 4, Graphics.HCENTER | Graphics.TOP);
						
						String[] options = {"赋予", "使用", "取消"};
						for (int i = 0; i < options.length; i++) {
							graphics.setColor(0xff00);
							int shift = 0;
							if (choiceIndex == i) {
								graphics.setColor(0xff0000);
								shift = frameTick / 2 % 2;
							}	
									
							// Three buttons spaced by half the spare width, each offset by i *
							// (width - its text width - 5) / 2.
							graphics.drawString(options[i], x + 5 + i
									* (width - GameConstants.defaultFont.stringWidth(options[i]) - 5) / 2 + shift,
									y + height - GameConstants.defaultFont.getHeight() - 4, 0);
						}
						}
						break;
					case 技能菜单_天赋有点数不足:
						drawDialogFrame(graphics);
						graphics.drawString("天赋点数不足", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
						
					case 技能菜单_天赋赋予成功:
						drawDialogFrame(graphics);
						graphics.drawString("赋予此天赋成功!", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
						
					case 技能菜单_导入快捷栏成功:
						drawDialogFrame(graphics);
						graphics.drawString("导入快捷栏成功!", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
						
					case 技能菜单_已经具有此天赋:
						drawDialogFrame(graphics);
						graphics.drawString("已经具有此天赋", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
						
					case 技能菜单_未具有前一等级天赋:
						drawDialogFrame(graphics);
						graphics.drawString("未具有前一等级天赋", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
						
					case 技能菜单_还未具有此天赋:
						drawDialogFrame(graphics);
						graphics.drawString("还未具有此天赋", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;	
						
					default:
						break;
				}
				break;
	             
			//神器赋予升级
			case 图片索引_神器:
				switch (forgeState) {
					//材料不足
					case 装备升级菜单_材料不足:
						drawDialogFrame(graphics);
						graphics.drawString("物品不足", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
					// 放入材料	
					case 装备升级菜单_放入材料: {
						drawPanel(graphics, x, y, width, height);
						drawScrollingText(graphics, strings, x, y, width);
						graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
						graphics.setColor(0xffff00);
						graphics.setColor(0xff);
						int iconsPerRow = equipIcons.getWidth() / 18;
						// The icon id is read from visibleBoxItems at listCursor - listScroll*2.
						// The result must stay within the array.
						int iconIndex = visibleBoxItems[listCursor - listScroll * 2] - 1;
						graphics.drawImage(equipIcons, x + 11 - iconIndex % iconsPerRow * 18, y - iconIndex / iconsPerRow * 18 + 7,
										0);

						graphics.setClip(x, y, width, height);
						if (quality == 1)
							graphics.setColor(0xffffff);
						else if (quality == 2)
							graphics.setColor(0xc000ff);
						else if (quality == 3)
							graphics.setColor(0xfffc00);
						else if (quality == 4)
							graphics.setColor(0xe3047d);
						
						graphics.drawString(GameConstants.equipmentInfo[iconIndex][1], 120, y + 4, Graphics.HCENTER | Graphics.TOP);
						
						String[] options = GameConstants.importLabels;
						// 当前选项下列文字 以及绘制
						for (int i = 0; i < options.length; i++) {
							graphics.setColor(0xffff00);
							int shift = 0;
							if (choiceIndex == i) {
								graphics.setColor(0xff0000);
								shift = frameTick / 2 % 2;
							}
							graphics.drawString(options[i], x + 5 + i
									* (width - GameConstants.defaultFont.stringWidth(options[i]) - 5) + shift,
									y + height - GameConstants.defaultFont.getHeight() - 4, 0);
						}
					}
						break;
					
					// 脱掉装备
					case 装备升级菜单_脱掉装备:{
					drawPanel(graphics, x, y, width, height);
					drawScrollingText(graphics, strings, x, y, width);
					graphics.setClip(11 + x, 7 + y, 18, 18); // 裁剪窗口 放置文字和图片
					graphics.setColor(0xffff00);
					graphics.setColor(0xff);
					int iconsPerRow = armIcons.getWidth() / 18;
					// Same layout as the materials window, but it reads visibleForgeItems and the
					// armIcons icons.
					int iconIndex = visibleForgeItems[slotCursor - slotScroll * 2] - 1;
					graphics.drawImage(armIcons, x + 11 - iconIndex % iconsPerRow * 18, y - iconIndex / iconsPerRow * 18 + 7,
										0);

					graphics.setClip(x, y, width, height);
					if (quality == 1)
						graphics.setColor(0xffffff);
					else if (quality == 2)
						graphics.setColor(0xc000ff);
					else if (quality == 3)
						graphics.setColor(0xfffc00);
					else if (quality == 4)
						graphics.setColor(0xe3047d);
						
					graphics.drawString(GameConstants.equipmentInfo[iconIndex][1], 120, y + 4, Graphics.HCENTER | Graphics.TOP);
						
					String[] options = GameConstants.removeLabels;
						// 当前选项下列文字 以及绘制
					for (int i = 0; i < options.length; i++) {
						graphics.setColor(0xffff00);
						int shift = 0;
						if (choiceIndex == i) {
							graphics.setColor(0xff0000);
							shift = frameTick / 2 % 2;
						}
						graphics.drawString(options[i], x + 5 + i
								* (width - GameConstants.defaultFont.stringWidth(options[i]) - 5) + shift,
								y + height - GameConstants.defaultFont.getHeight() - 4, 0);
					}
				}
					break;
					
					case 装备升级菜单_物品已满:
						drawDialogFrame(graphics);
						graphics.drawString("物品已满", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
						
					case 装备升级菜单_物品无变化:
						drawDialogFrame(graphics);
						graphics.drawString("物品无变化", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;
						
					case 装备升级菜单_属性增加:
						drawDialogFrame(graphics);
						graphics.drawString("物品属性增加", 120, y + 8, Graphics.HCENTER | Graphics.TOP);
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	// 在详情窗口内向上滚动显示说明文字
	private void drawScrollingText(Graphics graphics, String[] strings, int x, int y, int width) {
		
		// Draws in a five-line window 26 pixels below the panel top. Lines start one window height
		// down and rise 4 pixels every other frame: short text stops when its first line reaches
		// the top, longer text when its last line reaches the bottom row, e.g. three 16-pixel
		// lines settle at textScroll -80.
		graphics.setColor(14211288);
		graphics.setClip(2 + x, 26 + y, width - 4, GameConstants.defaultFont.getHeight() * 5);
		if (frameTick % 2 == 0) {
			textScroll=textScroll - 4;
			if (detailLines.length * GameConstants.defaultFont.getHeight() <= GameConstants.defaultFont
					.getHeight() * 5) {
				if (textScroll < -GameConstants.defaultFont.getHeight() * 5)
				textScroll =textScroll -  -4;
			} else if (textScroll < -detailLines.length * GameConstants.defaultFont.getHeight())
			textScroll =textScroll -  -4;
		}
		for (int i = 0; i < strings.length; i++)
			graphics.drawString(strings[i], 5 + x, 26 + y + (5 * GameConstants.defaultFont.getHeight())
					+ textScroll + i * GameConstants.defaultFont.getHeight(), 0);
	}

	/**
	 * Dispatches the confirm action for the current screen category. Each branch reads static
	 * selection state (gridCursor, equipCursor, bagIndex, listCursor, slotCursor) that must already
	 * point at the chosen entry.
	 */
	private void confirmChoice()
	{
		switch (GameState.menuStage)
		{
		case 图片索引_缩魂过程:
			{
				// choiceIndex 0 unlocks the entry at gridCursor, 1 places an unlocked entry in
				// quickBar, and any other value switches to sub-stage 3540.
				if (GameState.choiceIndex == 0)
				{
					// Entries form groups 3-5, 6-8 and 9-11. The first entry of each group has no
					// prerequisite. Every later entry in a group needs the entry just before it
					// already set in talentFlags.
					if (gridCursor < 6)
					{
						if (gridCursor == 3)
						{
							if (talentFlags[gridCursor] == 1)
							{
								openNotice(12);
							}
							else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
							{
								// The flag is set before the cost is paid, and only after the
								// talentPoints check passed, so talentPoints never goes negative
								// here. For example, talentPoints 10 with a cost of 4 leaves 6.
								talentFlags[gridCursor] = 1;
								player.talentPoints -= GameConstants.skillTable[gridCursor][4];
								openNotice(14);
							}
							else
							{
								openNotice(11);
							}
						}
						else if (talentFlags[gridCursor] == 1)
						{
							openNotice(12);
						}
						else if (talentFlags[gridCursor - 1] == 0)
						{
							openNotice(13);
						}
						else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
						{
							talentFlags[gridCursor] = 1;
							player.talentPoints -= GameConstants.skillTable[gridCursor][4];
							openNotice(14);
						}
						else
						{
							openNotice(11);
						}
					}
					else if (gridCursor < 9)
					{
						if (gridCursor == 6)
						{
							if (talentFlags[gridCursor] == 1)
							{
								openNotice(12);
							}
							else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
							{
								talentFlags[gridCursor] = 1;
								player.talentPoints -= GameConstants.skillTable[gridCursor][4];
								openNotice(14);
							}
							else
							{
								openNotice(11);
							}
						}
						else if (talentFlags[gridCursor] == 1)
						{
							openNotice(12);
						}
						else if (talentFlags[gridCursor - 1] == 0)
						{
							openNotice(13);
						}
						else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
						{
							talentFlags[gridCursor] = 1;
							player.talentPoints -= GameConstants.skillTable[gridCursor][4];
							openNotice(14);
						}
						else
						{
							openNotice(11);
						}
					}
					else if (gridCursor < 12)
					{
						if (gridCursor == 9)
						{
							if (talentFlags[gridCursor] == 1)
							{
								openNotice(12);
							}
							else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
							{
								talentFlags[gridCursor] = 1;
								player.talentPoints -= GameConstants.skillTable[gridCursor][4];
								openNotice(14);
							}
							else
							{
								openNotice(11);
							}
						}
						else if (talentFlags[gridCursor] == 1)
						{
							openNotice(12);
						}
						else if (talentFlags[gridCursor - 1] == 0)
						{
							openNotice(13);
						}
						else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
						{
							talentFlags[gridCursor] = 1;
							player.talentPoints -= GameConstants.skillTable[gridCursor][4];
							openNotice(14);
						}
						else
						{
							openNotice(11);
						}
					}
					else if (gridCursor == 12)
					{
						// Top nodes need the tops of two columns (12: 5 and 8, 13: 11 and 8, 14:
						// 11 and 5), and 15 needs all three.
						if (talentFlags[gridCursor] == 1)
						{
							openNotice(12);
						}
						else if (talentFlags[5] == 0 || talentFlags[8] == 0)
						{
							openNotice(13);
						}
						else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
						{
							talentFlags[gridCursor] = 1;
							player.talentPoints -= GameConstants.skillTable[gridCursor][4];
							openNotice(14);
						}
						else
						{
							openNotice(11);
						}
					}
					else if (gridCursor == 13)
					{
						if (talentFlags[gridCursor] == 1)
						{
							openNotice(12);
						}
						else if (talentFlags[11] == 0 || talentFlags[8] == 0)
						{
							openNotice(13);
						}
						else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
						{
							talentFlags[gridCursor] = 1;
							player.talentPoints -= GameConstants.skillTable[gridCursor][4];
							openNotice(14);
						}
						else
						{
							openNotice(11);
						}
					}
					else if (gridCursor == 14)
					{
						if (talentFlags[gridCursor] == 1)
						{
							openNotice(12);
						}
						else if (talentFlags[11] == 0 || talentFlags[5] == 0)
						{
							openNotice(13);
						}
						else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
						{
							talentFlags[gridCursor] = 1;
							player.talentPoints -= GameConstants.skillTable[gridCursor][4];
							openNotice(14);
						}
						else
						{
							openNotice(11);
						}
					}
					else if (gridCursor == 15)
					{
						if (talentFlags[gridCursor] == 1)
						{
							openNotice(12);
						}
						else if (talentFlags[11] == 0 || talentFlags[8] == 0 || talentFlags[5] == 0)
						{
							openNotice(13);
						}
						else if (player.talentPoints >= GameConstants.skillTable[gridCursor][4])
						{
							talentFlags[gridCursor] = 1;
							player.talentPoints -= GameConstants.skillTable[gridCursor][4];
							openNotice(14);
						}
						else
						{
							openNotice(11);
						}
					}
				}
				else if (GameState.choiceIndex == 1)
				{
					// Only entries already unlocked in talentFlags can be placed.
					if (talentFlags[gridCursor] > 0)
					{
						int placed = 0;

						// Scans quickBar from index 3, after the three item actions, for the first
						// free entry.
						for (int j = 3; j < quickBar.length; j++)
						{
							if (quickBar[j] == 0)
							{
								// gridCursor + 1 is stored, so a stored value is never 0; the
								// cursor (gridCursor) stays on the talent.
								quickBar[j] = (byte)(gridCursor + 1);
								// quickSlots is refreshed from quickBar after every placement so
								// the copied arguments match the new slot.
								loadQuickSlots(0);
								quickBarIndex = 0;
								activeSlot = 3;
								placed = 1;

								break;
							}
						}

						// no free slot: overwrite the first skill slot
						if (placed == 0)
						{
							quickBar[3] = (byte)(gridCursor + 1);
							loadQuickSlots(0);
							quickBarIndex = 0;
							activeSlot = 3;
						}

						// Notice 15 confirms the placement; a locked talent gets notice 16
						// instead.
						openNotice(15);
					}
					else
					{
						openNotice(16);
					}
				}
				else
				{
					setTalentState(3540);
				}

				break;
			}
		// With choiceIndex 0, an equipCursor below 4 moves that equipped item back to the box.
		// Any other equipCursor equips the box item at the cursor, unless its stored value is 8.
		case 图片索引_动作神兽魄:
			{
				if (GameState.choiceIndex == 0)
				{
					boolean done = false;

					if (GameState.equipCursor < 4)
					{
						done = tryUnequip(GameState.equipCursor);
					}
					else if (visibleBoxItems[GameState.bagIndex - GameState.bagScroll] - 1 != 7)
					{
						done = tryEquip(GameState.bagIndex - GameState.bagScroll);
					}

					if (!done)
					{
						// The notice is chosen from the box cursor's item, also after an unequip
						// attempt: 17 for index 7 and 2 otherwise.
						openNotice(visibleBoxItems[GameState.bagIndex - GameState.bagScroll] - 1 == 7 ? 17 : 2);
					}
				}

				// equipState is set on every path, whether the action succeeded, failed or was
				// skipped.
				GameState.equipState = 3520;

				break;
			}
		case 图片索引_神器:
			{
				switch (GameState.forgeState)
				{
				// Moves the selected box item into the first zero entry of forgeItems. The last two
				// entries of forgeItems are never filled here. Message 7 is shown when no entry is
				// free.
				case 装备升级菜单_放入材料:
					{
						if (GameState.choiceIndex == 0)
						{
							int notice = 0;
							int moved = 0;

							for (int j1 = 0; j1 < forgeItems.length - 2; j1++)
							{
								if (forgeItems[j1] == 0)
								{
									// listCursor - listScroll * 2 turns the absolute index into an
									// offset within the current visibleBoxItems page.
									forgeItems[j1] = visibleBoxItems[listCursor - listScroll * 2];
									visibleBoxItems[listCursor - listScroll * 2] = 0;
									boxItems[listCursor] = 0;
									moved = 1;

									break;
								}
							}

							if (moved != 0)
							{
								// The forge view is reloaded from slotScroll * 2 so the new item
								// shows.
								loadForgePage(slotScroll * 2);
							}
							else
							{
								notice = 7;
							}

							if (notice == 7)
							{
								openNotice(7);
							}
							else
							{
								setForgeState(3550);
							}
						}
						else
						{
							setForgeState(3550);
						}

						break;
					}
				// Reverse move: the visibleForgeItems entry at slotCursor goes into the first empty
				// box level, and both views are then reloaded.
				case 装备升级菜单_脱掉装备:
					{
						if (GameState.choiceIndex == 0)
						{
							int notice = 0;
							int moved = 0;

							for (int l2 = 0; l2 < boxItems.length; l2++)
							{
								if (boxItems[l2] == 0)
								{
									// Moves visibleForgeItems[slotCursor] into the first zero box
									// entry; visibleForgeItems is refreshed from forgeItems right
									// after.
									boxItems[l2] = visibleForgeItems[slotCursor];
									forgeItems[slotCursor] = 0;
									loadForgePage(slotScroll * 2);
									moved = 1;

									break;
								}
							}

							if (moved != 0)
							{
								loadBoxPage(listScroll * 2);
							}
							else
							{
								notice = 7;
							}

							if (notice == 7)
							{
								openNotice(7);
							}
							else
							{
								setForgeState(3550);
							}
						}
						else
						{
							setForgeState(3550);
						}

						break;
					}
				}

				break;
			}
		}
	}

	/**
	 * Unequips the slot into the first empty box level. Returns false with nothing changed when the
	 * box is full.
	 */
	private boolean tryUnequip(int slot)
	{
		int moved = 0;

		for (int k = 0; k < boxItems.length; k++)
		{
			if (boxItems[k] == 0)
			{
				boxItems[k] = equippedItems[slot];
				moved = 1;

				break;
			}
		}

		if (moved != 0)
		{
			// The item's effect is removed while equippedItems[i] still holds it. Clearing it first
			// would make the row index -1.
			applyItemEffect(equippedItems[slot] - 1, -1);
			equippedItems[slot] = 0;
			loadBoxPage(bagScroll);

			return true;
		}

		return false;
	}

	/**
	 * Equips the item at visibleBoxItems[pageIndex]. equipmentTable column 0 gives the slot and
	 * column 6 the required level. Returns false, with nothing changed, when player.rank is too
	 * low.
	 */
	private boolean tryEquip(int pageIndex)
	{
		// slot is the item's equipmentTable column 0, so kinds 0 to 3 map to equippedItems 0 to 3;
		// column 6 is compared with player.rank.
		byte slot = GameConstants.equipmentTable[visibleBoxItems[pageIndex] - 1][0];

		if (player.rank >= GameConstants.equipmentTable[visibleBoxItems[pageIndex] - 1][6])
		{
			byte oldItem;

			if (equippedItems[slot] == 0)
			{
				equippedItems[slot] = visibleBoxItems[pageIndex];
				// boxItems[bagIndex] is cleared, or given the previous item, swapping the two.
				boxItems[bagIndex] = 0;
			}
			else
			{
				oldItem = equippedItems[slot];
				// The old item's effect is removed before the new one's is added.
				applyItemEffect(equippedItems[slot] - 1, -1);
				equippedItems[slot] = visibleBoxItems[pageIndex];
				boxItems[bagIndex] = oldItem;
			}

			applyItemEffect(equippedItems[slot] - 1, 1);

			// The slot 1 item is also passed to setAnimation.
			if (slot == 1)
			{
				player.setAnimation(equippedItems[slot]);
			}

			loadBoxPage(bagScroll);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * sign is +1 to apply an item and -1 to remove it. Kinds 0, 2 and 3 change maxHp, defense and
	 * baseTalentPoints from columns 1, 3 and 4. Kind 1 changes attack from column 2. Other kinds
	 * have no effect. For example, removing an item whose column 1 is 5 lowers maxHp by 5.
	 */
	private static void applyItemEffect(int row, int sign)
	{
		switch (GameConstants.equipmentTable[row][0])
		{
		case 0:
		case 2:
		case 3:
			player.maxHp += sign * GameConstants.equipmentTable[row][1];
			player.defense += sign * GameConstants.equipmentTable[row][3];
			player.baseTalentPoints += sign * GameConstants.equipmentTable[row][4];

			break;
		case 1:
			player.attack += sign * GameConstants.equipmentTable[row][2];

			break;
		}
	}

	/**
	 * Copies quickSlots.length bytes starting at quickBar[start]. quickBar must hold at least
	 * start + quickSlots.length bytes.
	 */
	private void loadQuickSlots(int start)
	{
		for (int j = 0; j < quickSlots.length; j++)
		{
			quickSlots[j] = quickBar[start + j];
		}
	}

	private static void drawDialogFrame(Graphics graphics)
	{
		graphics.setFont(GameConstants.defaultFont);

		// Centres a box 20 pixels wider and 10 taller than panelWidth x panelHeight, e.g.
		// panelWidth 80 gives x (240 - 80 - 20) >> 1 = 70, and leaves a clip starting 4 pixels in
		// for the caller's text.
		int x = 240 - GameState.panelWidth - 20 >> 1;
		int y = 320 - GameState.panelHeight - 10 >> 1;

		drawPanel(graphics, x, y, GameState.panelWidth + 20, GameState.panelHeight + 10);
		graphics.setColor(14211288);
		graphics.setClip(x + 4, y + 4, GameState.panelWidth + 20, GameState.panelHeight + 10);
	}

	/**
	 * Copies visibleForgeItems.length bytes starting at forgeItems[start]. forgeItems must hold at
	 * least start + visibleForgeItems.length bytes.
	 */
	private static void loadForgePage(int start)
	{
		for (int j = 0; j < visibleForgeItems.length; j++)
		{
			visibleForgeItems[j] = forgeItems[start + j];
		}
	}

	private static void drawWorldMap(Graphics graphics)
	{
		// positions holds the marker's top-left for each entry in names; the first three share one
		// spot.
		short[][] positions = {{74, 93}, {74, 93}, {74, 93}, {45,
				23
			}, {201, 18}, {128, 59}, {176, 25}, {132, 126}, {
				200, 170
			}, {15, 141}, {64, 180}, {124, 227}, {60, 233}, {
				171, 255
			}, {39, 295}};

		String[] names =
		{

			"\u674e\u65af\u5e9c", "\u79e6\u5de5\u5320\u94fa", "\u54b8\u9633", "\u96cd\u57ce", "\u54b8\u9633\u5317", "\u54b8\u9633\u72f1", "\u4e91\u9633\u72f1", "\u5c71\u9633\u90e1", "\u6bd0\u56fd",
			"\u97e9",

				"\u8d75",

				"\u71d5",

				"\u9b4f",

				"\u9f50",

				"\u695a"
		};

		int place = 0;

		// A message that matches no name falls back to index 0. The arrays names and positions must
		// stay the same length.
		for (int j = 0; j < names.length; j++)
		{
			// GameState.message must not be null here.
			if (GameState.message.equals(names[j]))
			{
				place = j;

				break;
			}
		}

		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(GameState.worldMapImage, 0, 0, 0);
		// animated 16x16 marker, three frames side by side
		graphics.setClip(positions[place][0], positions[place][1], 16, 16);
		// The marker shows frame frameTick / 2 % 3, e.g. frameTick 5 gives frame 2 by shifting the
		// image 32 pixels left.
		graphics.drawImage(GameState.mapPointImage, positions[place][0] - GameState.frameTick / 2 % 3 * 16, positions[place][1], 0);
	}

	private void onWorldMapKey(int key)
	{
		// Only -7 leaves, freeing the world map images.
		keyCode = normalizeDirection(key);

		switch (keyCode)
		{
		case -7:
			releaseMapImages();
			setSceneId(32);

			break;
		}
	}

	/**
	 * The value in the active quickBar slot selects the action. 1 uses the first allItems value
	 * from 1 to 3 while hp < maxHp. 2 uses the first value above 4 while mp < maxMp. 3 uses a
	 * value of 4. Values above 3 (skill id + 1) need and cost skillTable[id][3]. Values of 0 or
	 * less do nothing.
	 */
	private void useQuickBarEntry()
	{
		if (quickBar[quickBarIndex] == 1)
		{
			int used = 0;

			if (player.hp < player.maxHp)
			{
				int j = 0;

				while (j < allItems.length)
				{
					// The first allItems entry from 1 to 3 is used and removed, and the grid view
					// reloads from the top.
					if (allItems[j] > 0 && allItems[j] < 4)
					{
						used = 1;
						// Item values are 1-based, so value - 1 is the consumableTable row.
						executeItemAction(allItems[j] - 1);
						allItems[j] = 0;
						loadItemPage(0);

						break;
					}

					j++;
				}

				if (used == 0)
				{
					showHint(1);
				}
			}
			else
			{
				showHint(2);
			}
		}
		else if (quickBar[quickBarIndex] == 2)
		{
			int used = 0;

			if (player.mp < player.maxMp)
			{
				int l = 0;

				while (l < allItems.length)
				{
					// Values above 4 count as mp items; value 4 belongs to action 3.
					if (allItems[l] > 4)
					{
						used = 1;
						executeItemAction(allItems[l] - 1);
						allItems[l] = 0;
						loadItemPage(0);

						break;
					}

					l++;
				}

				if (used == 0)
				{
					showHint(1);
				}
			}
			else
			{
				showHint(3);
			}
		}
		else if (quickBar[quickBarIndex] == 3)
		{
			boolean used = false;

			for (int i1 = 0; i1 < allItems.length; i1++)
			{
				if (allItems[i1] == 4)
				{
					used = true;
					executeItemAction(allItems[i1] - 1);
					allItems[i1] = 0;
					loadItemPage(0);

					break;
				}
			}

			if (used)
			{
				;
			}
			else
			{
				showHint(1);
			}
		}
		else if (quickBar[quickBarIndex] <= 3)
		{
			;
		}
		else if (player.mp >= GameConstants.skillTable[quickBar[quickBarIndex] - 1][3])
		{
			// Talents are stored as index + 1, so value 6 reads skillTable row 5, whose column 3
			// is the mp cost.
			player.mp -= GameConstants.skillTable[quickBar[quickBarIndex] - 1][3];
			// The cast reloads its two images each time, before updatePlayer starts the cast
			// frames.
			loadSkillImages();
			skillPending = true;
		}
		else
		{
			showHint(4);
		}
	}

	private void loadSkillImages()
	{
		skillImages = new Image[2];

		for (int i = 0; i < skillImages.length; i++)
		{
			skillImages[i] = ImageCache.load(new StringBuffer("/pskill").append(i).append(".png").toString());
		}
	}

	/**
	 * Column 0 selects the kind. Kind 0 adds column 1 to hp, kind 1 adds column 4 to mp, and
	 * kind 3 resets flags and loads script "/1.s". Kind 2 and unknown kinds do nothing.
	 */
	private void executeItemAction(int row)
	{
		switch (GameConstants.consumableTable[row][0])
		{
		case 0:
			addHp(GameConstants.consumableTable[row][1]);

			break;
		case 1:
			addMp(GameConstants.consumableTable[row][4]);

			break;
		case 2:
		default:
			break;
		case 3:
			resetFlags();
			ScriptRunner.setScreen("/1");
			GameScreen.gameEngine.loadScript(archive, "/1.s");
			break;
		}
	}

	/**
	 * Caps hp at maxHp: hp 90, cap 100 and amount 20 give 100. A negative amount is not bounded
	 * below.
	 */
	private static void addHp(int amount)
	{
		player.hp += amount;

		if (player.hp >= player.maxHp)
		{
			player.hp = player.maxHp;
		}
	}

	/**
	 * Caps mp at maxMp. A negative amount is not bounded below.
	 */
	private static void addMp(int amount)
	{
		player.mp += amount;

		if (player.mp > player.maxMp)
		{
			player.mp = player.maxMp;
		}
	}

	/**
	 * tile of 0 draws nothing. cellIndex indexes the engine's transform table only when transforms
	 * are enabled; otherwise transform 0 (no transform) is used.
	 */
	private void drawBaseTile(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height, int tile, int cellIndex)
	{
		if (tile == 0)
		{
			return;
		}

		if (GameScreen.gameEngine.hasExtraTileData)
		{
			drawRegionClipped(graphics, x, y, image, srcX, srcY, width, height, GameScreen.gameEngine.extraTileData[cellIndex]);
		}
		else
		{
			drawRegionClipped(graphics, x, y, image, srcX, srcY, width, height, 0);
		}
	}

	/**
	 * Same as drawBaseTile but takes the transform from extraMetaData, for the top layer.
	 */
	private void drawTopTile(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height, int tile, int cellIndex)
	{
		if (tile == 0)
		{
			return;
		}

		if (GameScreen.gameEngine.hasExtraMetaData)
		{
			drawRegionClipped(graphics, x, y, image, srcX, srcY, width, height, GameScreen.gameEngine.extraMetaData[cellIndex]);
		}
		else
		{
			drawRegionClipped(graphics, x, y, image, srcX, srcY, width, height, 0);
		}
	}

	private static void drawRegionClipped(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height, int transform)
	{
		// Clips to the destination cell and copies the tile region with the given transform; any
		// exception from drawRegion, such as a region outside the tileset, is ignored and the cell
		// keeps what it had.
		graphics.setClip(x, y, width, height);

		try
		{
			graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0);
		}
		catch (Exception exception) {}
	}

	private static int cellIndex(int row, int col)
	{
		// Row-major, e.g. row 2, column 5 on a 30-column map gives 65.
		return row * GameScreen.gameEngine.mapColumns + col;
	}

	/**
	 * col is the column and row the row. The tile value minus 1 must be in getAllowedTileIds and
	 * the tile type must be in getAllowedTileTypes.
	 */
	private boolean canUseTile(int col, int row)
	{
		// Unlike isWalkable this subtracts 1 from the signed base byte, so a base byte of 1 is id
		// 0.
		int tileId = GameScreen.gameEngine.baseLayer[row][col] - 1;
		byte tileType = GameScreen.gameEngine.topLayer[row][col];
		int[] allowedIds = getAllowedTileIds();
		int[] allowedTypes = getAllowedTileTypes();
		boolean idAllowed = false;
		boolean typeAllowed = false;

		for (int l = 0; l < allowedIds.length; l++)
		{
			if (tileId == allowedIds[l])
			{
				idAllowed = true;

				break;
			}
		}

		for (int i1 = 0; i1 < allowedTypes.length; i1++)
		{
			if (tileType == allowedTypes[i1])
			{
				typeAllowed = true;

				break;
			}
		}

		return idAllowed && typeAllowed;
	}

	// tile ids accepted on the current map
	private static int[] getAllowedTileIds()
	{
		// The list depends on map progress (labels[2].value); values with no list get a single 0,
		// so only id 0 passes.
		int map = GameScreen.gameEngine.labels[2].value;
		int[] allowed = null;

		if (map == 0)
		{
			allowed = new int[8];
			allowed[6] = 6;
			allowed[0] = 0;
			allowed[1] = 1;
			allowed[2] = 2;
			allowed[3] = 3;
			allowed[4] = 4;
			allowed[5] = 5;
			allowed[7] = 7;
		}
		else if (map == 1)
		{
			allowed = new int[1];
			allowed[0] = 48;
		}
		else if ((map == 2) || (map == 3))
		{
			// Progress 2 and 3 share one list of 29 ids.
			allowed = new int[29];
			allowed[6] = 10;
			allowed[0] = 0;
			allowed[1] = 1;
			allowed[2] = 2;
			allowed[3] = 3;
			allowed[4] = 4;
			allowed[5] = 5;
			allowed[7] = 11;
			allowed[8] = 12;
			allowed[9] = 13;
			allowed[10] = 14;
			allowed[11] = 15;
			allowed[12] = 60;
			allowed[13] = 61;
			allowed[14] = 70;
			allowed[15] = 71;
			allowed[16] = 92;
			allowed[17] = 93;
			allowed[18] = 102;
			allowed[19] = 103;
			allowed[20] = 112;
			allowed[21] = 113;
			allowed[22] = 98;
			allowed[23] = 107;
			allowed[24] = 108;
			allowed[25] = 109;
			allowed[26] = 117;
			allowed[27] = 118;
			allowed[28] = 119;
		}
		else if ((map == 4) || (map == 5))
		{
			allowed = new int[11];
			allowed[0] = 33;
			allowed[1] = 34;
			allowed[2] = 35;
			allowed[3] = 54;
			allowed[4] = 55;
			allowed[5] = 56;
			allowed[6] = 62;
			allowed[7] = 63;
			allowed[8] = 64;
			allowed[9] = 70;
			allowed[10] = 71;
		}
		else if ((map >= 6) && (map <= 13))
		{
			allowed = new int[12];
			allowed[0] = 0;
			allowed[1] = 1;
			allowed[2] = 2;
			allowed[3] = 20;
			allowed[4] = 21;
			allowed[5] = 22;
			allowed[6] = 40;
			allowed[7] = 41;
			allowed[8] = 42;
			allowed[9] = 60;
			allowed[10] = 61;
			allowed[11] = 62;
		}

		if (allowed == null)
		{
			allowed = new int[1];
		}

		return allowed;
	}

	// tile types accepted on the current map
	private static int[] getAllowedTileTypes()
	{
		// Only progress 0 lists top-layer values; every other progress accepts only 0.
		int map = GameScreen.gameEngine.labels[2].value;
		int[] allowed = null;

		if (map == 0)
		{
			allowed = new int[7];
			allowed[0] = 0;
			allowed[1] = 67;
			allowed[2] = 68;
			allowed[3] = 76;
			allowed[4] = 77;
			allowed[5] = 78;
			allowed[6] = 88;
		}
		else if (map == 1)
		{
			allowed = new int[1];
		}

		if (allowed == null)
		{
			allowed = new int[1];
		}

		return allowed;
	}

	private static void clearToBlack(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
	}

	private void onOptionKey(int key)
	{
		keyCode = normalizeDirection(key);

		// Both handled menuStates return to the map on -7; other states ignore keys.
		switch (GameState.menuState)
		{
		case 380:
			switch (keyCode)
			{
			case -7:
				setSceneId(32);

				break;
			}

			break;
		case 381:

			switch (keyCode)
			{
			case -7:
				setSceneId(32);

				break;
			}

			break;
		}
	}

	private void onEndingKey(int key)
	{
		keyCode = normalizeDirection(key);

		// Accepts -5 or KEY_NUM5. The four story flags are cleared only when all of them are 1.
		if (keyCode == -5 || keyCode == KEY_NUM5)
		{
			if (GameScreen.gameEngine.storyFlags[0] == 1 && GameScreen.gameEngine.storyFlags[1] == 1 && GameScreen.gameEngine.storyFlags[2] == 1 && GameScreen.gameEngine.storyFlags[3] == 1)
			{
				GameScreen.gameEngine.storyFlags[0] = 0;
				GameScreen.gameEngine.storyFlags[1] = 0;
				GameScreen.gameEngine.storyFlags[2] = 0;
				GameScreen.gameEngine.storyFlags[3] = 0;
			}

			// Fire runs system menu option 3 through onSystemMenuKey, the same reset as choosing
			// it from the menu.
			systemMenuIndex = 3;
			onSystemMenuKey(-5);
		}
	}

	private static int unsignedByte(byte byte0)
	{
		// Maps a signed byte to 0 to 255, e.g. -1 to 255.
		return byte0 & 0xff;
	}

	private static void drawBackground(Graphics graphics)
	{
		// Page backdrop: black fill, a one-pixel frame inset by 1 and jiaoImage in all four
		// corners, mirrored or rotated as in drawPanelBorder.
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(15244571);
		graphics.drawRect(1, 1, 237, 317);
		graphics.drawImage(GameState.jiaoImage, 0, 0, 0);
		drawMirrored(graphics, GameState.jiaoImage, 240, 0, Graphics.RIGHT | Graphics.TOP);
		drawRotated270(graphics, GameState.jiaoImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
		drawRotated180(graphics, GameState.jiaoImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
	}

    private void saveGame()
    {
        try
        {
            // The old store is deleted first so the new state goes into a fresh store; a failed
            // delete is only printed.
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
            // Layout: four storyFlags bytes, four missionFlags bytes, progress labels 2 and 3,
            // twelve player ints, then length-prefixed arrays; loadGame reads in the same order.
            out.writeByte(GameScreen.gameEngine.storyFlags[0]);
            out.writeByte(GameScreen.gameEngine.storyFlags[1]);
            out.writeByte(GameScreen.gameEngine.storyFlags[2]);
            out.writeByte(GameScreen.gameEngine.storyFlags[3]);
            // writeByte keeps only the low 8 bits, so missionFlags outside -128..127 come back
            // changed after a load.
            out.writeByte(GameState.missionFlags[0]);
            out.writeByte(GameState.missionFlags[1]);
            out.writeByte(GameState.missionFlags[2]);
            out.writeByte(GameState.missionFlags[3]);
            out.writeInt(GameScreen.gameEngine.labels[2].value);
            out.writeInt(GameScreen.gameEngine.labels[3].value);
            out.writeInt(GameState.player.offsetX);
            out.writeInt(GameState.player.offsetY);
            out.writeInt(GameState.player.gold);
            out.writeInt(GameState.player.rank);
            out.writeInt(GameState.player.dashTimer);
            out.writeInt(GameState.player.hp);
            out.writeInt(GameState.player.maxHp);
            out.writeInt(GameState.player.mp);
            out.writeInt(GameState.player.maxMp);
            out.writeInt(GameState.player.attack);
            out.writeInt(GameState.player.defense);
            out.writeInt(GameState.player.talentPoints);
            out.writeInt(GameState.equippedItems.length);
            for (int i = 0; i < GameState.equippedItems.length; ++i)
            {
                out.writeByte(GameState.equippedItems[i]);
                // Each equipped and box entry is followed by its row's level (column 6); an empty
                // entry (0) writes row 0's level.
                out.writeByte(GameConstants.equipmentTable[equippedItems[i] <= 0 ? equippedItems[i] : equippedItems[i] - 1][6]);
            }
            out.writeInt(GameState.boxItems.length);
            for (int i = 0; i < GameState.boxItems.length; ++i)
            {
                out.writeByte(GameState.boxItems[i]);
                out.writeByte(GameConstants.equipmentTable[boxItems[i] <= 0 ? boxItems[i] : boxItems[i] - 1][6]);
            }
            out.writeInt(GameState.allItems.length);
            for (int i = 0; i < GameState.allItems.length; ++i)
            {
                // Consumables and talent flags are stored without levels.
                out.writeByte(GameState.allItems[i]);
            }
            out.writeInt(GameState.talentFlags.length);
            for (int i = 0; i < GameState.talentFlags.length; ++i)
            {
                out.writeByte(GameState.talentFlags[i]);
            }
            // The store is opened with create set to true, since the delete above removed it.
            this.recordStore = RecordStore.openRecordStore(GameScreen.recordStoreName, true);
            final byte[] data = bytes.toByteArray();
            // After the delete this is normally zero, so the record is added and its id is kept in
            // saveRecordId. setRecord runs only if the delete failed, and then it reuses the id
            // found by loadGame.
            if (this.recordStore.getNumRecords() == 0)
            {
                GameScreen.saveRecordId = this.recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                this.recordStore.setRecord(GameScreen.saveRecordId, data, 0, data.length);
            }
            this.recordStore.closeRecordStore();
            // Streams are closed after the record is written; if anything throws, the catch only
            // tries to close the store.
            out.close();
            bytes.close();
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

    private void loadGame()
    {
        // blank is the four-byte record added as the first record when the store has none.
        final byte[] blank = new byte[4];
        for (int i = 0; i < 4; ++i)
        {
            blank[i] = 0;
        }
        try
        {
            this.recordStore = RecordStore.openRecordStore(GameScreen.recordStoreName, true);
            // The record id is taken as one below the next id, the newest record, e.g. next id 2
            // gives 1.
            GameScreen.saveRecordId = this.recordStore.getNextRecordID();
            if (GameScreen.saveRecordId > 0)
            {
                --GameScreen.saveRecordId;
            }
            if (this.recordStore.getNumRecords() != 0)
            {
                final byte[] data = this.recordStore.getRecord(GameScreen.saveRecordId);
                final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                final DataInputStream in = new DataInputStream(bytes);
                // Fields are read in saveGame's order.
                GameScreen.gameEngine.storyFlags[0] = in.readByte();
                GameScreen.gameEngine.storyFlags[1] = in.readByte();
                GameScreen.gameEngine.storyFlags[2] = in.readByte();
                GameScreen.gameEngine.storyFlags[3] = in.readByte();
                GameState.missionFlags[0] = in.readByte();
                GameState.missionFlags[1] = in.readByte();
                GameState.missionFlags[2] = in.readByte();
                GameState.missionFlags[3] = in.readByte();
                GameScreen.gameEngine.labels[2].value = in.readInt();
                GameScreen.gameEngine.labels[3].value = in.readInt();
                GameState.player.offsetX = in.readInt();
                GameState.player.offsetY = in.readInt();
                GameState.player.gold = in.readInt();
                GameState.player.rank = in.readInt();
                GameState.player.dashTimer = in.readInt();
                GameState.player.hp = in.readInt();
                GameState.player.maxHp = in.readInt();
                GameState.player.mp = in.readInt();
                GameState.player.maxMp = in.readInt();
                GameState.player.attack = in.readInt();
                GameState.player.defense = in.readInt();
                GameState.player.talentPoints = in.readInt();
                // A load starts from the base stats, and each id's row is raised once, however
                // many of its pieces the bag and the box hold.
                final byte[][] base = GameConstants.initEquipmentTable();
                final boolean[] raised = new boolean[base.length];
                for (int i = 0; i < base.length; ++i)
                {
                    // Row lengths come from the base table.
                    System.arraycopy(base[i], 0, GameConstants.equipmentTable[i], 0, base[i].length);
                }
                final int bagCount = in.readInt();
                // The stored count is trusted. A count larger than equippedItems.length throws, and
                // the catch then leaves a partly loaded state.
                for (int j = 0; j < bagCount; ++j)
                {
                    GameState.equippedItems[j] = in.readByte();
                    GameConstants.equipmentTable[equippedItems[j] <= 0 ? equippedItems[j] : equippedItems[j] - 1][6] = in.readByte();
                    // re-apply the per-level bonuses of the stored piece, by its kind (column 0)
                    if (GameState.equippedItems[j] > 0 && !raised[equippedItems[j] - 1])
                    {
                        raised[equippedItems[j] - 1] = true;
                        // The bonuses are added onto the row's current values, so this assumes the
                        // table still holds base stats, as restored above; an id is raised once.
                        // Example: kind 0 at level 2 adds 6 to columns 1
                        // and 3, 10 to column 4 and 20 to column 5.
                        if (GameConstants.equipmentTable[equippedItems[j] - 1][0] == 0)
                        {
                            GameConstants.equipmentTable[equippedItems[j] - 1][1] += 3 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][3] += 3 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][4] += 5 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][5] += 10 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[equippedItems[j] - 1][0] == 1)
                        {
                            GameConstants.equipmentTable[equippedItems[j] - 1][2] += 5 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][5] += 10 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[equippedItems[j] - 1][0] == 2)
                        {
                            GameConstants.equipmentTable[equippedItems[j] - 1][1] += 5 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][3] += 5 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][4] += 5 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][5] += 20 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[equippedItems[j] - 1][0] == 3)
                        {
                            GameConstants.equipmentTable[equippedItems[j] - 1][1] += 3 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][3] += 3 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][4] += 5 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                            GameConstants.equipmentTable[equippedItems[j] - 1][5] += 20 * GameConstants.equipmentTable[equippedItems[j] - 1][6];
                        }
                    }
                }
                final int boxCount = in.readInt();
                // Same rules as the bag loop: the count must fit boxItems, and bonuses are added
                // once per id.
                for (int k = 0; k < boxCount; ++k)
                {
                    GameState.boxItems[k] = in.readByte();
                    GameConstants.equipmentTable[boxItems[k] <= 0 ? boxItems[k] : boxItems[k] - 1][6] = in.readByte();
                    if (GameState.boxItems[k] > 0 && !raised[boxItems[k] - 1])
                    {
                        raised[boxItems[k] - 1] = true;
                        if (GameConstants.equipmentTable[boxItems[k] - 1][0] == 0)
                        {
                            GameConstants.equipmentTable[boxItems[k] - 1][1] += 3 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][3] += 3 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][4] += 5 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][5] += 10 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[boxItems[k] - 1][0] == 1)
                        {
                            GameConstants.equipmentTable[boxItems[k] - 1][2] += 5 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][5] += 10 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[boxItems[k] - 1][0] == 2)
                        {
                            GameConstants.equipmentTable[boxItems[k] - 1][1] += 5 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][3] += 5 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][4] += 5 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][5] += 20 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                        }
                        else if (GameConstants.equipmentTable[boxItems[k] - 1][0] == 3)
                        {
                            GameConstants.equipmentTable[boxItems[k] - 1][1] += 3 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][3] += 3 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][4] += 5 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                            GameConstants.equipmentTable[boxItems[k] - 1][5] += 20 * GameConstants.equipmentTable[boxItems[k] - 1][6];
                        }
                    }
                }
                final int itemCount = in.readInt();
                // The two println calls only print section labels to the console.
                System.out.println("\u7269\u54c1\u5bb9\u5668\uff1a");
                for (int l = 0; l < itemCount; ++l)
                {
                    GameState.allItems[l] = in.readByte();
                }
                final int flagCount = in.readInt();
                System.out.println("\u5929\u8d4b\u6807\u5fd7\uff1a");
                for (int m = 0; m < flagCount; ++m)
                {
                    GameState.talentFlags[m] = in.readByte();
                }
                in.close();
                bytes.close();
            }
            else
            {
                // An empty store gets the blank record, and its id becomes saveRecordId.
                GameScreen.saveRecordId = this.recordStore.addRecord(blank, 0, blank.length);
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
        // Hiding during the map scene opens the system menu, sized the same way as on -7, so play
        // stays paused on return.
        if (GameState.scene == 32)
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
            this.systemMenuIndex = 0;
            setSceneId(36);
        }
        // Sound that was on is noted in pausedSoundFlag before it is stopped, so showNotify knows
        // to restart it.
        if (GameScreen.soundFlag == 1)
        {
            GameScreen.pausedSoundFlag = GameScreen.soundFlag;
            GameScreen.soundFlag = 0;
            GameScreen.stopAllAudio();
        }
    }

    @Override
    public final void showNotify()
    {
        super.showNotify();
        if (GameScreen.pausedSoundFlag == 1)
        {
            GameScreen.soundFlag = GameScreen.pausedSoundFlag;
            GameScreen.pausedSoundFlag = 0;
            // Restarts clip 0 only when hideNotify stopped the sound.
            GameScreen.playClip(0);
        }
    }
}
