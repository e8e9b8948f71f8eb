package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends GameScreen {
	public static int[] cooldowns = new int[4];
	public static int screenState2;
	public static int menuStage;
	public static int stagePhase;
	public static int magicIndex;
	public static int endingFlag;
	public static int menuState;
	public static ResourceArchive context;
	public static Sprite player;
	public static ScrollText effects;
	public boolean menuOpen;
	public int keyCode;
	public static byte[] helloData;
	public static String[] labels;
	public static String[] values;
	public static short count;
	public static String text = "";
	public static int frameTick;
	public static boolean paused = false;
	public static int counter = 0;
	public boolean collided;
	public int cooldown;
	public int cursorX;
	public int cursorY;
	public int cursorOffset;
	public int focusY;
	public static byte ctrlFlag;
	public static Image backgroundImage;
	public static Graphics mapGraphics;
	public static Image frameImageA;
	public static Graphics bufferGraphics;
	public static int bufferState;
	public static Image iconImage;
	public static Image buttonImage;
	public static Image buttonImage2;
	public static Image barImage;
	public static Image frameImage;
	public static Image[] armFrames;
	public static Image cursorImage;
	public static Image boxIndexImage;
	public static Image[] boxImages;
	public static Image armSheet;
	public static Image hintImage;
	public static Image sideImage;
	public static Image[] frames;
	public int optionIndex;
	public static int itemKind;
	public static int cursorPos;
	public static int itemOffset;
	public static byte[] bagItems;
	public static byte[] dataA;
	public static byte[] boxLevels;
	public static int counterA;
	public static int counterB;
	public static byte[] dataC;
	public static byte[] allItems;
	public static byte[] dataE;
	public static byte panelSide;
	public static int colIndex;
	public static int colSize;
	public static int altIndex;
	public static int altSize;
	public static byte[] bufferD;
	public static byte[] dataG;
	public static byte[] bufferE;
	public boolean firstRun;
	public static final byte[][] frameTable;
	public static String[] detailLines;
	public static String missionTitle;
	public static String missionName;
	public static String missionText;
	public byte[] byteA;
	public byte[] byteB;
	public byte activeSlot;
	public byte animStep;
	public static Image titleBar;
	public static Image hudLeftIcon;
	public static Image iconB;
	public static Image digitImage;
	public static Image barFillImage;
	public static Image iconD;
	public static Image[] slotFrames;
	public static Image loadingBar;
	public static Image[] menuIcons;
	public static Image[] soldierIcons;
	public static Image[] cityIcons;
	public static Image[] rangeIcons;
	public static Image[] gateIcons;
	public static Image[] bridgeIcons;
	public static Image[] waveIcons;
	public static Image[] flagIcons;
	public static Image[] shipIcons;
	public static Image elevatorImage;
	public static Image hintBox;
	public static Image cornerImage;
	public static Image borderImage;
	public static Image[] decorImages;
	public static int stepTotal;
	public Image[] imageRow;
	public static boolean soundEnabled;
	public static Image common10Image;
	public static Image common9Image;
	public static Image common4Image;
	public static Image common6Image;
	public static Image common5Image;
	public static boolean busyFlag;
	public static Image jiaoImage;
	public boolean keyUpFlag;
	public boolean keyDownFlag;
	public boolean keyLeftFlag;
	public boolean downPressed;
	public boolean finished;
	public boolean bombPending;
	public boolean blockedByObstacle;
	public static int comboCount = 0;
	public int hitOffset;
	public byte quality;
	public static int panelWidth;
	public static int panelHeight;
	public static int helpVisible;
	public int lineTotal;
	public int exitCode;
	public static Random random;
	public StoryScreen detailPanel;
	public static int renderMode = 1;
	public static boolean endReached = false;
	public static boolean busy = false;
	public ActivationScreen dialog;
	public static int dialogState = 0;

	static {
		frameTable = new byte[][] {
			{ 0, 1, 2, 5, 7, 8, 9, 10, 13, 14 },
			{ 2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16 }
		};
		byte[] sequence = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
		stepTotal = 9;
	}

	public GameState() {
		this.handleHelpKey();
	}

	private void handleHelpKey() {
		firstRun = true;
	}

	public final void drawGame(Graphics graphics)
	{
		// Picks what to draw from screenState2. Values with no case draw nothing.
		switch (this.screenState2) {
		case 32:
			this.drawAboutScreen(graphics);
			break;
		case 34:
			this.drawGameLogo(graphics);
			break;
		case 37:
			this.drawMapMarker(graphics);
			break;
		case 31:
			this.drawQuitDialog(graphics);
			break;
		case 40:
			this.drawDetail(graphics);
			break;
		case 35:
			this.drawChannelScreen(graphics);
			break;
		case 36:
			this.drawTitleMenu(graphics);
			break;
		case 44444:
			drawHelpScreen(graphics);
			break;
		case 38:
			clearScreen2(graphics);
			break;
		case 39:
			this.drawTransition(graphics, 0);
		}

	}

	public final void onActionPressed(int key) {
		// Scenes 31, 39 and 40, and any value with no case, ignore key presses.
		switch (this.screenState2) {
		case 32:
			this.onKeyDownA(key);
			break;
		case 37:
			this.onKeyAction(key);
			break;
		case 31:
			break;
		case 44444:
			this.handleExitKey(key);
			break;
		case 34:
			routeKeyToEngine(key);
			break;
		case 35:
			this.onKeyDownB(key);
			break;
		case 36:
			this.onKeyDownC(key);
			break;
		case 38:
			this.handleMenuKey(key);
			break;
		case 40:
			break;
		case 39:
			break;
		}

	}

	private static void routeKeyToEngine(int key) {
		// Keys are dropped while the engine has no panel.
		if (GameScreen.gameEngine.panel != null) {
			GameScreen.gameEngine.panel.keyPressed(key);
		}

	}

	private void onKeyDownA(int key) {
		this.menuOpen = true;
		this.keyCode = normalizeDirection(key);
	}

	/**
	 * Releasing a key clears every held-key flag together.
	 */
	public final void onActionReleased() {
		this.menuOpen = false;
		this.bombPending = false;
		this.downPressed = false;
		this.keyLeftFlag = false;
		this.keyDownFlag = false;
		this.keyUpFlag = false;
	}

	/**
	 * menuOpen is true only while one key is handled for the current menu stage.
	 */
	private void onKeyDownB(int key) {
		this.menuOpen = true;
		this.keyCode = normalizeDirection(key);
		switch (menuStage) {
		case 350:
			this.handlePauseMenuKey();
			break;
		case 351:
			// Back (-7) returns to the pause menu stage 350.
			if (this.keyCode == -7) {
				this.setStage(350);
			}
			break;
		case 352:
			this.handleMainKey();
			break;
		case 353:
			this.handleInventoryKey();
			break;
		case 354:
			this.handleKey();
			break;
		case 355:
			this.handleSelectionKey();
			break;
		case 356:
			if (this.keyCode == -7) {
				this.setStage(350);
			}
		}

		this.menuOpen = false;
	}

	private void onKeyDownC(int key) {
		this.keyCode = normalizeDirection(key);
		switch (this.keyCode) {
		case -7:
			this.exitCode = 0;
			this.setSceneId(32);
			break;
		case -2:
			++this.exitCode;
			// The index wraps within menuOptions in both directions.
			if (this.exitCode > GameConstants.menuOptions.length - 1) {
				this.exitCode = 0;
			}
			break;
		case -1:
			--this.exitCode;
			if (this.exitCode < 0) {
				this.exitCode = GameConstants.menuOptions.length - 1;
			}
			break;
		case -6:
		case -5:
		case 53:
			switch (this.exitCode) {
			case 0:
				this.exitCode = 0;
				this.setSceneId(32);
				break;
			case 1:
				// 1 - x flips soundFlag between 0 and 1. Music stops at 0 and restarts at 1.
				GameScreen.soundFlag = (byte) (1 - GameScreen.soundFlag);
				if (GameScreen.soundFlag == 0) {
					GameScreen.stopAllAudio();
				} else if (GameScreen.soundFlag == 1) {
					GameScreen.restartMusic(0);
				}
				break;
			case 2:
				saveGame();
				this.exitCode = 0;
				this.setSceneId(32);
				break;
			case 3:
				// Starting over clears the bag and box buffers before checkSaveData runs and the
				// engine labels are cleared.
				bagItems = new byte[4];
				boxLevels = new byte[36];
				allItems = new byte[36];
				bufferD = new byte[4];
				bufferE = new byte[4];
				frameTick = 0;
				this.checkSaveData();
				GameScreen.musicEnabled = false;
				GameScreen.gameEngine.clearLabels();
				this.switchState(16);
				this.setSceneId(33);
			}
		}

	}

	private void handlePauseMenuKey() {
		switch (this.keyCode) {
		case -7:
			unloadSubImages();
			this.setSceneId(32);
			break;
		case -4:
		case 54:
			// The five pause options wrap, so moving on from 4 returns to 0.
			this.optionIndex = (this.optionIndex + 1) % 5;
			break;
		case -3:
		case 52:
			// Adding 5 before the modulo keeps the index from going negative, since Java's % keeps
			// the sign. For example, (0 - 1 + 5) % 5 = 4.
			this.optionIndex = (this.optionIndex - 1 + 5) % 5;
			break;
		case -6:
		case -5:
		case 53:
			switch (this.optionIndex) {
			case 0:
				this.setStage(351);
				break;
			case 1:
				itemKind = 0;
				copyRowToY(0);
				loadBoxImages();
				// ScrollText is built without keeping a reference.
				new ScrollText(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
				this.setStage(352);
				this.setPhase(3520);
				break;
			case 2:
				counterB = 0;
				counterA = 0;
				dataC = new byte[9];
				copyRowToAc(0);
				loadArmImages();
				this.setStage(353);
				this.resetTimer(3530);
				break;
			case 3:
				colSize = 0;
				colIndex = 0;
				altSize = 0;
				altIndex = 0;
				dataA = new byte[6];
				copyRowToY(0);
				fillPageBuffer(0);
				loadMainImages();
				new ScrollText(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
				this.setStage(355);
				this.setFlag(3550);
				break;
			case 4:
				// The mission comes from the highest cooldowns index that equals 1, checked from 3
				// down to 0. If none equals 1, the strings from the previous call stay in place.
				if (cooldowns[3] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u9738\u9f0e\u5929\u4e0b";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u9738\u9f0e\u5929\u4e0b\u7684\u8def\u7ebf\u56fe\u5df2\u7ecf\u786e\u5b9a\uff0c\u97e9\u8d75\u71d5\u9b4f\u9f50\u695a\u3002\u60a8\u5728\u91cd\u6e29\u6210\u5c31\u79e6\u5e1d\u56fd\u7684\u68a6\u60f3\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				} else if (cooldowns[2] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u89e3\u6551\u90d1\u56fd";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u90d1\u56fd\u73b0\u5728\u6b63\u5728\u5efa\u9020\u88ab\u540e\u4eba\u79f0\u4e3a\u201c\u90d1\u56fd\u6e20\u201d\u7684\u6c34\u6e20\uff0c\u5148\u53bb\u54b8\u9633\u72f1\u3002\u5982\u679c\u4e0d\u5728\u5c31\u53bb\u4e91\u9633\u72f1\u3002\u8fd9\u4e24\u5ea7\u76d1\u72f1\u5185\u90e8\u662f\u8054\u901a\u7684\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				} else if (cooldowns[1] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u5e73\u5b9a\u5aea\u6bd0\u53db\u4e71";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u5aea\u6bd0\u5728\u542c\u8bf4\u79e6\u738b\u4eb2\u653f\u7684\u6d88\u606f\u540e\u5728\u6bd0\u56fd\u8d77\u5175\u53db\u4e71\u3002\u8981\u7ecf\u8fc7\u54b8\u9633\u897f\u5357\u90e8\u7684\u5c71\u9633\u90e1\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				} else if (cooldowns[0] == 1) {
					missionTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
					missionName = "\u5e73\u5b9a\u6210\u87dc\u53db\u4e71";
					missionText = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u738b\u5f1f\u8d62\u6210\u87dc\u5728\u5176\u95e8\u5ba2\u7684\u717d\u52a8\u4e0b\u5728\u65e7\u90fd\u96cd\u57ce\u8d77\u5175\u9020\u53cd\u3002\u8981\u53bb\u96cd\u57ce\uff0c\u5148\u5230\u54b8\u9633\u5317\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
				}
				String text = (new StringBuffer(String.valueOf(missionTitle))).append(missionName).append(missionText).toString();
				// The combined mission text is wrapped to 220 pixels before the detail stage shows
				// it.
				detailLines = wrapText(text, 220);
				new ScrollText(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
				this.setStage(356);
			}

		}

	}

	public final void onLeaveGame() {
		if (GameScreen.musicEnabled) {
			this.loadAudio();
		} else {
			this.detailPanel = new StoryScreen(this);
			this.setSceneId(40);
		}

	}

	public final void loadAudio() {
		bagItems = new byte[4];
		boxLevels = new byte[36];
		allItems = new byte[36];
		bufferD = new byte[4];
		bufferE = new byte[4];
		dataE = new byte[16];
		this.byteA = new byte[7];
		this.byteB = new byte[4];
		// The chained assignment gives both arrays 1, 2, 3 in slots 0 to 2. The remaining slots
		// stay 0.
		this.byteB[0] = this.byteA[0] = 1;
		this.byteB[1] = this.byteA[1] = 2;
		this.byteB[2] = this.byteA[2] = 3;
		this.cursorX = 8;
		this.cursorY = 8;
		this.cursorOffset = 0;
		this.focusY = 0;
		loadXyImages();

		common4Image = ImageCache.load("/common4.png");
		common5Image = ImageCache.load("/common5.png");
		common6Image = ImageCache.load("/common6.png");
		loadingBar = ImageCache.load("/common7.png");
		ImageCache.load("/common8.png");
		common9Image = ImageCache.load("/common9.png");
		common10Image = ImageCache.load("/common10.png");
		hudLeftIcon = ImageCache.load("/common11.png");
		barFillImage = ImageCache.load("/common12.png");
		titleBar = ImageCache.load("/common13.png");
		iconB = ImageCache.load("/common14.png");
		iconD = ImageCache.load("/common15.png");
		digitImage = ImageCache.load("/number.png");
		slotFrames = new Image[9];

		for(int i = 0; i < slotFrames.length; ++i) {
			slotFrames[i] = ImageCache.load((new StringBuffer("/box")).append(i).append(".png").toString());
		}

		elevatorImage = ImageCache.load("/elev.png");
		jiaoImage = ImageCache.load("/jiao.png");
		resetFlags();

		this.activeSlot = 3;

		// handleChannelKey reads from the static context, so /l must be assigned before the call.
		// It is released before /p replaces it.
		context = new ResourceArchive("/l");
		handleChannelKey();
		context.release();
		context = new ResourceArchive("/p");
		// batchMode stays on only while /var.s runs through executeAll.
		GameScreen.gameEngine.batchMode = true;
		GameScreen.gameEngine.loadScript(context, "/var.s");
		GameScreen.gameEngine.executeAll();
		GameScreen.gameEngine.batchMode = false;
		// The player is created and added to the engine's sprite list only once. Later calls reuse
		// it, so spriteCount is not raised again.
		if (player == null) {
			player = new Sprite(0, 0);
			player.attr1 = 1;
			GameScreen.gameEngine.sprites[GameScreen.gameEngine.spriteCount++] = player;
			player.reset();
			player.animIndex = 0;
		}

		player.attr2 = player.attr3;
		player.attr4 = player.attr5;
		player.attr6 = player.attr7;

		// When musicEnabled is false, fixed starting values are set and /start.s runs. Otherwise
		// the saved state is loaded, and labels[2].second becomes the screen path before /0.s
		// runs.
		if(!GameScreen.musicEnabled) {
			boxLevels[0] = 5;
			boxLevels[1] = 1;
			boxLevels[2] = 2;
			boxLevels[3] = 8;
			boxLevels[4] = 8;
			boxLevels[5] = 9;
			bagItems[1] = 4;
			player.setAnimation(bagItems[1]);
			missionTitle = "";
			missionName = "";
			missionText = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。\n游戏界面按0键查看世界地图";
			GameScreen.gameEngine.loadScript(context, "/start.s");
		} else {
			this.loadGame();
			player.setAnimation(bagItems[1]);
			missionTitle = "";
			missionName = "";
			missionText = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。\n游戏界面按0键查看世界地图";
			ScriptRunner.setScreen((new StringBuffer("/")).append(GameScreen.gameEngine.labels[2].second).toString());
			GameScreen.gameEngine.loadScript(context, "/0.s");
		}

		// firstRun is set by the constructor, so these buffers are allocated once per instance and
		// survive later calls.
		if (firstRun) {
			firstRun = false;
			dataA = new byte[3];
			dataC = new byte[9];
			dataG = new byte[6];
		}

	}

	/**
	 * Each of these setters resets frameTick, so timed drawing restarts whenever the scene, stage
	 * or phase changes.
	 */
	public static void setSceneId(int sceneId) {
		screenState2 = sceneId;
		frameTick = 0;
	}

	private static void setStage(int stage) {
		menuStage = stage;
		frameTick = 0;
	}

	private static void setPhase(int phase) {
		stagePhase = phase;
		frameTick = 0;
	}

	private static void resetTimer(int timer) {
		frameTick = 0;
	}

	private static void setSubStage(int subStage) {
		magicIndex = subStage;
		frameTick = 0;
	}

	private static void setFlag(int flag) {
		endingFlag = flag;
		frameTick = 0;
	}

	public static void setMode(int mode) {
		menuState = mode;
		frameTick = 0;
	}

	private static void handleChannelKey() {
		if (context != null) {
			helloData = context.getEntry("/hello");
			// The entry count is a big-endian 16-bit value from the first two bytes of /hello. For
			// example, bytes 0x01 and 0x02 give 258. Because the result is cast to short, counts
			// above 32767 become negative.
			count = (short) ((helloData[0] & 255) << 8 | helloData[1] & 255);
			labels = new String[count];
			values = new String[count];
			String body = context.getString("/world");
			int index = 0;
			int start = 0;

			// Entries are separated by '|' and alternate between a label and its value.
			for(int pos = 0; pos < body.length(); ++pos) {
				// Only text that ends in a '|' is stored, so anything after the last separator is
				// dropped. Even positions fill labels and odd positions fill values, so "a|1|b|2|"
				// gives labels {a, b} and values {1, 2}. The body must hold at most 2 * count
				// separators.
				if (body.charAt(pos) == '|') {
					if (index % 2 == 0) {
						labels[index / 2] = new String(body.substring(start, pos));
					} else {
						values[index / 2] = new String(body.substring(start, pos));
					}

					++index;
					start = pos + 1;
				}
			}

		}
	}

	private void drawQuitDialog(Graphics graphics) {
		GameScreen.fillBackground(graphics, 0);
		graphics.setClip(103, 131, 33, 58);
		// The bar has 10 segments. The lit count is frameTick + 1, capped at 10. endReached is set
		// once frameTick passes 9.
		int i = frameTick > 9 ? 9 : frameTick;
		if (frameTick > 9) {
			endReached = true;
		}

		graphics.setClip(0, 0, 240, 320);
		int var5 = 13553358;
		int var6 = 2434341;
		graphics.setColor(var5);

		// Segments start at x = 20 and are 20 pixels apart, so the last one covers x 200 to 215.
		for(int j = 0; j < 10; ++j) {
			graphics.fillRect(20 + j * 20, 290, 15, 5);
		}

		graphics.setColor(var6);

		for(int k = 0; k <= i; ++k) {
			graphics.fillRect(20 + k * 20, 290, 15, 5);
		}

	}

	private void drawAboutScreen(Graphics graphics) {
		this.handleSoundKey();
		drawPublisherLogo(graphics);
		paintMarker(graphics);
		drawSoundConfirm(graphics);
		paintDecor(graphics);
		drawIntroLogo(graphics);
		paintMinimap(graphics);
		paintHud(graphics);
		paintEffects(graphics);
	}

	private static void drawHelpScreen(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		// Offsets are multiples of one full-width character's width. Each line is placed around x
		// = 120 by its character count.
		int i = graphics.getFont().charWidth('啊');
		// The ending text is chosen only when all four header entries equal 1.
		if (GameScreen.gameEngine.header[0] == 1 && GameScreen.gameEngine.header[1] == 1 && GameScreen.gameEngine.header[2] == 1 && GameScreen.gameEngine.header[3] == 1) {
			graphics.drawString("完成帝国霸业！", 120 - 4 * i, 125, 0);
			graphics.drawString("游戏结束！", 120 - i * 2, 150, 0);
		} else {
			graphics.drawString("饮恨……", 95, 150, 0);
		}

		graphics.drawString("按确定或5键回主菜单", 120 - 5 * i, 185, 0);
	}

	private void drawChannelScreen(Graphics graphics) {
		// Stage 350 draws the full scene under the overlay. Other stages draw only the overlay.
		if (menuStage == 350) {
			this.handleSoundKey();
			drawPublisherLogo(graphics);
			paintMarker(graphics);
			drawSoundConfirm(graphics);
			paintDecor(graphics);
			paintOverlay2(graphics);
			paintMinimap(graphics);
			paintEffects(graphics);
		} else {
			paintOverlay2(graphics);
		}

	}

	private void drawTitleMenu(Graphics graphics) {
		this.drawAboutScreen(graphics);
		// Centers the panel on the 240x320 screen. For example, a 200-wide panel starts at x = 20.
		int x = (240 - panelWidth) / 2;
		int y = (320 - panelHeight) / 2;
		this.drawLines(graphics, x, y);
	}

	private void drawGameLogo(Graphics graphics) {
		this.drawAboutScreen(graphics);
		if (GameScreen.gameEngine.panel != null) {
			GameScreen.gameEngine.panel.paint(graphics);
		}

	}

	private void drawSoundConfirm(Graphics graphics) {
		int[] array = new int[GameScreen.gameEngine.spriteCount];
		int[] key = new int[GameScreen.gameEngine.spriteCount];
		int count = 0;

		int i;
		for(i = 0; i < key.length; ++i) {
			// Only visible sprites are collected, so count can be smaller than spriteCount. The
			// unused tail of both arrays is never read.
			if (isVisible(GameScreen.gameEngine.sprites[i])) {
				key[count] = GameScreen.gameEngine.sprites[i].offsetY + GameScreen.gameEngine.sprites[i].frameHeight;
				array[count] = i;
				++count;
			}
		}

		// Sorts the visible sprites by bottom edge (offsetY + frameHeight), lowest value first.
		// Sprites lower on screen are then painted later and cover the ones above them.
		for(i = 0; i < count; ++i) {
			for(int j = i + 1; j < count; ++j) {
				if (key[i] > key[j]) {
					int tmp = key[i];
					key[i] = key[j];
					key[j] = tmp;
					tmp = array[i];
					array[i] = array[j];
					array[j] = tmp;
				}
			}
		}

		for(i = 0; i < count; ++i) {
			GameScreen.gameEngine.sprites[array[i]].paint(graphics, GameScreen.gameEngine.offsetX, GameScreen.gameEngine.offsetY);
		}

	}
}
