/*
 * Runs a full-screen canvas whose background thread calls updateScreen, gameEngine.step and
 * repaint once per frame, paced by frameDelay. A single screenState value selects what each frame
 * draws, how it advances and where key presses go. Timed screens run 10, 11, 12, 15, then the
 * sound prompt (14), then the title menu (16), which leads to help, about, the two channel
 * dialogs, the quit dialog or gameplay (20). Gameplay is left to subclasses through the abstract
 * draw, update, key and onLeaveGame hooks. start must be called once to set up audio, launch the
 * thread and enter the first state.
 */
package unnamed;

import com.samsung.util.AudioClip;

import game.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameScreen extends Canvas implements GameConstants, Runnable {
   /**
    * run keeps looping only while this is true.
    */
   public static boolean running;
   /**
    * Target milliseconds per frame. It is 20 during the intro screens and 80 from the title menu
    * onward.
    */
   public static int frameDelay;
   /**
    * Current screen code. It is read by paintState, updateScreen and keyPressed, and written only
    * at the end of switchState.
    */
   public static int screenState;
   /**
    * 1 means sound on and 0 means off. restartMusic plays nothing unless it is 1.
    */
   public static byte soundFlag;
   public static AudioClip[] audioClips;
   /**
    * Frames since the last switchState. Each timed intro screen advances when this reaches 100,
    * which is about two seconds at a frameDelay of 20.
    */
   public int frameCount;
   /**
    * Raw code of the latest key press. The private handlers read it through normalizeKey, not as a
    * parameter.
    */
   public int lastKey;
   public static ScriptRunner gameEngine = ScriptRunner.getInstance();
   public Thread gameThread;
   public boolean hasSaveData;
   public static String recordStoreName = "QINDIGUO";
   public RecordStore recordStore;
   public static int saveRecordId = 0;
   public static boolean continueGame = false;
   public static byte pausedSoundFlag;
   public Image splashImage;
   public Image publisherImage;
   public Image cpLogoImage;
   public Image gameLogoImage;
   public Image titleLogoImage;
   public Image titleMenuImage;
   public Image arrowImage;
   public String[] helpLines = null;
   public String[] aboutLines = null;
   /**
    * Selected title-menu row, 0 to 6. The channel screen also reads it to choose its text: 5 when
    * reached from the menu, 6 when reached from the quit dialog.
    */
   public int menuIndex;

   /**
    * The screen state is switched last, so the thread's first frames may run with whatever state
    * was set before. frameDelay must be set before the loop reads it.
    */
   public final void start() {
      this.setFullScreenMode(true);
      running = true;
      frameDelay = 20;
      loadAudio();
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.switchState(10);
   }

   /**
    * Builds a new array, so earlier clips are dropped. If the load fails the slot stays null and
    * playClip calls this again.
    */
   private static void loadAudio() {
      audioClips = new AudioClip[1];

      try {
         audioClips[0] = new AudioClip(1, "/music/0.mid");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Synchronized like switchState, so a frame is never painted while a transition is loading or
    * releasing images.
    */
   public synchronized void paint(Graphics graphics) {
      this.paintState(graphics);
   }

   public static void fillBackground(Graphics graphics, int color) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(color);
      graphics.fillRect(0, 0, 240, 320);
   }

   public static void clearScreen(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 240, 320);
   }

   /**
    * States that are not listed, such as 21, 24, 25 and 30, draw nothing. States 15 and 16 paint
    * over the previous frame without clearing it first.
    */
   public final void paintState(Graphics graphics) {
      switch(screenState) {
      case 10:
         clearScreen(graphics);
         this.drawIntroLogo(graphics);
         break;
      case 11:
      case 12:
         clearScreen(graphics);
         this.drawPublisherLogo(graphics);
         break;
      case 14:
         clearScreen(graphics);
         this.drawSoundConfirm(graphics);
         break;
      case 15:
         this.drawGameLogo(graphics);
         break;
      case 16:
         this.drawTitleMenu(graphics);
         break;
      case 20:
         this.drawGame(graphics);
         break;
      case 22:
         this.drawHelpScreen(graphics);
         break;
      case 23:
         this.drawAboutScreen(graphics);
         break;
      case 33333:
         this.drawChannelScreen(graphics);
         break;
      case 33334:
         drawQuitDialog(graphics);
      }

   }

   /**
    * The option labels sit at the bottom-left and bottom-right corners to match the left and right
    * soft keys that handleQuitKey checks.
    */
   private static void drawQuitDialog(Graphics graphics) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(defaultFont);
      graphics.drawString("是否退出？", 120, 130, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("是", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
      graphics.drawString("否", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
   }

   private void drawAboutScreen(Graphics graphics) {
      fillBackground(graphics, 0);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(defaultFont);
      // The title is centred as four wide glyphs. For example, a charWidth of 16 gives (240 - 64)
      // / 2 = 88.
      int charWidth = defaultFont.charWidth('我');
      int lineHeight = defaultFont.getHeight();
      graphics.drawString("游戏关于", (240 - charWidth * 4) / 2, 10, 0);

      // aboutLines is filled by switchState(23) before screenState becomes 23, so it is set by the
      // time this runs.
      for(int i = 0; i < this.aboutLines.length; ++i) {
         graphics.drawString(this.aboutLines[i], 8, 35 + i * lineHeight, 0);
      }

   }

   private void drawHelpScreen(Graphics graphics) {
      fillBackground(graphics, 0);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(defaultFont);
      int charWidth = defaultFont.charWidth('我');
      int lineHeight = defaultFont.getHeight();
      graphics.drawString("游戏帮助", (240 - charWidth * 4) / 2, 10, 0);

      for(int i = 0; i < this.helpLines.length; ++i) {
         graphics.drawString(this.helpLines[i], 8, 35 + i * lineHeight, 0);
      }

   }

   /**
    * With any menuIndex other than 5 or 6, only the black background is drawn.
    */
   private void drawChannelScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(defaultFont);
      if (this.menuIndex == 5) {
         graphics.drawString("你确定要访问", 120, 100, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("游戏频道", 120, 130, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("并退出游戏吗？", 120, 160, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("确定", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
         graphics.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
      } else if (this.menuIndex == 6) {
         graphics.drawString("更多精彩游戏", 120, 100, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("尽在游戏频道", 120, 130, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("wap.games.example", 120, 160, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("确定", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
         graphics.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
      }

   }

   public abstract void drawGame(Graphics graphics);

   private void drawTitleMenu(Graphics graphics) {
      graphics.drawImage(this.titleLogoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      // The two arrows move 0 to 6 pixels with frameCount % 7. The left arrow is drawn mirrored at
      // x 84 to 90, and the right one at x 143 to 149.
      drawImageRegion(graphics, this.arrowImage, 90 - this.frameCount % 7, 212, 0);
      graphics.drawImage(this.arrowImage, 150 + this.frameCount % 7 - 7, 212, 0);
      // The clip shows one 11-pixel row of the menu strip, and the strip is shifted up 11 pixels
      // per index. For example, menuIndex 3 puts the strip's top at y 177, so its row 3 appears at
      // y 210.
      graphics.setClip(76, 210, 88, 11);
      graphics.drawImage(this.titleMenuImage, 120, 210 - 11 * this.menuIndex, Graphics.HCENTER | Graphics.TOP);
   }

   private void drawGameLogo(Graphics graphics) {
      // Centres the image on the 240 by 320 screen, as the other logo drawers do.
      graphics.drawImage(this.gameLogoImage, (240 - this.gameLogoImage.getWidth()) / 2, (320 - this.gameLogoImage.getHeight()) / 2, 0);
   }

   private void drawSoundConfirm(Graphics graphics) {
      fillBackground(graphics, 0);
      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.drawString("是否开启声音？", 120, 150, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
      graphics.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
   }

   private void drawPublisherLogo(Graphics graphics) {
      switch(screenState) {
      case 11:
         graphics.drawImage(this.publisherImage, (240 - this.publisherImage.getWidth()) / 2, (320 - this.publisherImage.getHeight()) / 2, 0);
         break;
      case 12:
         graphics.drawImage(cpLogoImage, (240 - cpLogoImage.getWidth()) / 2, (320 - cpLogoImage.getHeight()) / 2, 0);
      }

   }

   private void drawIntroLogo(Graphics graphics) {
      graphics.drawImage(this.splashImage, (240 - this.splashImage.getWidth()) / 2, (320 - this.splashImage.getHeight()) / 2, 0);
   }

   /**
    * Only taps in the bottom quarter (y > 240) count: the left half acts as key -6 and the right
    * half as -7. Taps at exactly x = 120 are ignored.
    */
   public void pointerPressed(int x, int y) {
      if (x < 120 && y > 240) {
         this.keyPressed(-6);
      } else if (x > 120 && y > 240) {
         this.keyPressed(-7);
      }

   }

   public void pointerReleased(int x, int y) {
      if (x < 120 && y > 240) {
         this.keyReleased(-6);
      } else if (x > 120 && y > 240) {
         this.keyReleased(-7);
      }

   }

   /**
    * Releases are passed on only during gameplay (state 20).
    */
   public void keyReleased(int keyCode) {
      super.keyReleased(keyCode);
      switch(screenState) {
      case 20:
         this.onActionReleased();
      default:
      }
   }

   public abstract void onActionReleased();

   /**
    * lastKey is stored before dispatch because every handler reads it. The timed screens and
    * states 21, 24, 25 and 30 ignore keys, so the intro cannot be skipped.
    */
   public void keyPressed(int keyCode) {
      this.lastKey = keyCode;
      switch(screenState) {
      case 10:
      case 11:
      case 12:
      case 15:
      case 21:
      case 24:
      case 25:
      case 30:
         break;
      case 14:
         this.handleSoundKey();
         break;
      case 16:
         this.handleMenuKey();
         break;
      case 20:
         this.onActionPressed(keyCode);
         break;
      case 22:
         this.handleHelpKey();
         break;
      case 23:
         this.handleAboutKey();
         break;
      case 33333:
         this.handleChannelKey();
         break;
      case 33334:
         this.handleQuitKey();
      }

   }

   /**
    * Key -6 moves on to the channel screen, which shows its menuIndex 6 text because the quit
    * dialog is entered from row 6. Key -7 goes back to the title menu.
    */
   private void handleQuitKey() {
      if (normalizeKey(this.lastKey) == -6) {
         this.switchState(33333);
      } else if (normalizeKey(this.lastKey) == -7) {
         this.switchState(16);
      }

   }

   private void handleAboutKey() {
      if (normalizeKey(this.lastKey) == -7) {
         this.switchState(16);
      }

   }

   private void handleHelpKey() {
      if (normalizeKey(this.lastKey) == -7) {
         this.switchState(16);
      }

   }

   public abstract void onActionPressed(int keyCode);

   /**
    * Moving wraps around 0 to 6, and row 1 is stepped over when hasSaveData is false. For example,
    * stepping back from row 2 without a save gives 1, then 0. Stepping back from 0 gives 6.
    */
   private void handleMenuKey() {
      if (normalizeKey(this.lastKey) == -3) {
         --this.menuIndex;
         if (this.menuIndex < 0) {
            this.menuIndex = 6;
         }

         // skip the "continue" entry when there is no saved game
         if (this.menuIndex == 1 && !this.hasSaveData) {
            --this.menuIndex;
         }
      } else if (normalizeKey(this.lastKey) == -4) {
         ++this.menuIndex;
         if (this.menuIndex > 6) {
            this.menuIndex = 0;
         }

         if (this.menuIndex == 1 && !this.hasSaveData) {
            ++this.menuIndex;
         }
      } else if (normalizeKey(this.lastKey) == -6 || normalizeKey(this.lastKey) == -5) {
         switch(this.menuIndex) {
         case 0:
            // continueGame is false for a new game and true only when continuing.
            // onLeaveGame and startGame read it to tell the two apart.
            continueGame = false;
            this.switchState(20);
            break;
         case 1:
            if (this.hasSaveData) {
               continueGame = true;
               this.switchState(20);
            }
            break;
         case 2:
            // Flips between 0 and 1. When turned on, the background track restarts at once.
            soundFlag = (byte)(1 - soundFlag);
            if (soundFlag == 0) {
               stopAllAudio();
               break;
            } else {
               if (soundFlag != 1) {
                  break;
               }

               restartMusic(0);
               break;
            }
         case 3:
            this.switchState(22);
            break;
         case 4:
            this.switchState(23);
            break;
         case 5:
            this.switchState(33333);
            break;
         case 6:
            this.switchState(33334);
         }
      }

   }

   /**
    * On key -6 it passes a fixed address to the MIDlet's platformRequest and then quits, whether
    * or not that request throws. On key -7 it returns to the menu when entered from row 5 and
    * quits when entered from row 6.
    */
   private void handleChannelKey() {
      String url;
      if (normalizeKey(this.lastKey) == -6) {
         url = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
         try {
            GameMIDlet.instance.platformRequest(url);
         } catch (Exception e) {
            e.printStackTrace();
         }

         GameMIDlet.quitApp();
      } else if (normalizeKey(this.lastKey) == -7) {
         if (this.menuIndex == 5) {
            this.switchState(16);
         } else if (this.menuIndex == 6) {
            GameMIDlet.quitApp();
         }
      }

   }

   /**
    * Key -6 or -5 turns sound on and starts the music, key -7 turns it off, and any other key is
    * ignored. The save check runs before the menu opens, so the menu already knows whether to
    * offer row 1.
    */
   private void handleSoundKey() {
      if (normalizeKey(this.lastKey) != -6 && normalizeKey(this.lastKey) != -5) {
         if (normalizeKey(this.lastKey) != -7) {
            return;
         }

         soundFlag = 0;
      } else {
         soundFlag = 1;
         restartMusic(0);
      }

      this.checkSaveData();
      this.switchState(16);
   }

   /**
    * Images for the target state are loaded and the previous screen's images are released before
    * screenState changes. Paint therefore never sees the new state without its images.
    */
   public final synchronized void switchState(int state) {
      switch(state) {
      case 10:
         this.splashImage = ImageCache.load("/yd.png");
         break;
      case 11:
         this.splashImage = null;
         ImageCache.evict("/yd.png");
         this.publisherImage = ImageCache.load("/sp.png");
         break;
      case 12:
         this.publisherImage = null;
         ImageCache.evict("/sp.png");
         cpLogoImage = ImageCache.load("/cplogo.png");
         break;
      case 14:
         this.gameLogoImage = null;
         ImageCache.evict("/logo");
         break;
      case 15:
         cpLogoImage = null;
         ImageCache.evict("/cplogo.png");
         this.gameLogoImage = ImageCache.load("/logo.png");
         break;
      case 16:
         frameDelay = 80;
         this.titleLogoImage = ImageCache.load("/logo.png");
         this.titleMenuImage = ImageCache.load("/titlemenu.png");
         this.arrowImage = ImageCache.load("/arrowhead.png");
         this.menuIndex = 0;
         break;
      case 20:
         // Leaving the menu frees its three images before onLeaveGame, which can read continueGame
         // to tell a new game from a continued one.
         this.titleLogoImage = null;
         this.titleMenuImage = null;
         this.arrowImage = null;
         ImageCache.evict("/logo.png");
         ImageCache.evict("/titlemenu.png");
         ImageCache.evict("/arrowhead.png");
         this.onLeaveGame();
         break;
      case 22:
         // The lines are wrapped to 220 pixels, which leaves room for the 8-pixel left margin used
         // when drawing.
         this.helpLines = wrapText("按键说明:\n左软键:确定或调用相关菜单\n右软键:取消或调用系统菜单\n确定键和5键:确定或攻击或与NPC对话\n方向键和2/4/6/8键:主角行走\n0键:调用游戏地图\n*键:选择当前快捷方式\n#键:使用当前快捷功能\n", 220);
         break;
      case 23:
         this.aboutLines = wrapText("代理发行商：\n星河出版工作室\n开发商：\n晨光游戏工作室\n版本：V1.0.0\n客服电话：000-0000000\n邮箱：support@mail.example\n", 220);
      }

      // The counter is reset before the state is published, so the new state's 100-frame timers
      // start from zero.
      this.resetFrameCount();
      screenState = state;
   }

   public abstract void onLeaveGame();

   /**
    * Each pass sleeps only for the rest of its time slot. For example, with frameDelay 80 and a
    * frame that took 30 ms, it sleeps 50 ms; a frame that takes 80 ms or more does not sleep.
    */
   public void run() {
      while(running) {
         long frameStart = System.currentTimeMillis();
         ++this.frameCount;
         this.updateScreen();
         gameEngine.step();
         this.repaint();
         long now;
         if ((now = System.currentTimeMillis()) - frameStart < frameDelay) {
            try {
               Thread.sleep(frameDelay - (now - frameStart));
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

   }

   /**
    * The timed intro states form the chain 10 → 11 → 12 → 15 → 14, each step after 100 frames.
    * State 14 then waits for a key.
    */
   private void updateScreen() {
      switch(screenState) {
      case 10:
         if (this.frameCount == 100) {
            this.switchState(11);
         }
         break;
      case 11:
         if (this.frameCount == 100) {
            this.switchState(12);
         }
         break;
      case 12:
         if (this.frameCount == 100) {
            this.switchState(15);
         }
         break;
      case 14:
      case 16:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 30:
      case 33333:
      case 33334:
         break;
      case 15:
         if (this.frameCount == 100) {
            this.switchState(14);
         }
         break;
      case 20:
         this.updateGame();
      }

   }

   public abstract void updateGame();

   private void resetFrameCount() {
      this.frameCount = 0;
   }

   /**
    * Soft keys pass through unchanged. Number keys 5, 6, 4, 8 and 2 are folded into the codes -5,
    * -4, -3, -2 and -1, so handlers only compare these codes.
    */
   public static int normalizeKey(int keyCode) {
      byte key = 0;
      switch(keyCode) {
      case -7:
         key = -7;
         break;
      case -6:
         key = -6;
         break;
      case -5:
      case KEY_NUM5:
         key = -5;
         break;
      case -4:
      case KEY_NUM6:
         key = -4;
         break;
      case -3:
      case KEY_NUM4:
         key = -3;
         break;
      case -2:
      case KEY_NUM8:
         key = -2;
         break;
      case -1:
      case KEY_NUM2:
         key = -1;
         break;
      default:
         key = -1;
      }

      return key;
   }

   /**
    * Draws the whole image with transform 2, which is Sprite.TRANS_MIRROR, giving a left-right
    * flipped copy.
    */
   public static void drawImageRegion(Graphics graphics, Image image, int x, int y, int anchor) {
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, anchor);
   }

   /**
    * Does nothing while sound is off, and only track 0 is handled. Stopping first keeps two clips
    * from playing at once.
    */
   public static void restartMusic(int track) {
      if (soundFlag == 1) {
         switch(track) {
         case 0:
            stopAllAudio();
            playClip(0);
         }

      }
   }

   /**
    * A null slot triggers a full reload of the clip array before play is tried. A failure is only
    * printed.
    */
   public static void playClip(int index) {
      if (audioClips[index] == null) {
         loadAudio();
      }

      try {
         audioClips[index].play(-1, 5);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Each stop has its own try, so one failing clip does not keep the others from being stopped.
    */
   public static void stopAllAudio() {
      if (audioClips == null) {
         return;
      }

      for(int i = 0; i < audioClips.length; ++i) {
         try {
            audioClips[i].stop();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Builds lines from defaultFont character widths. For example, with 12-pixel glyphs and
    * maxWidth 220, the 19th character reaches 228, so the first line holds 18 characters and the
    * new line starts at width 12.
    */
   public static String[] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int lineWidth = 0;
      Vector lines = new Vector();
      // The extra newline makes sure the last line is always emitted. Text that already ends in a
      // newline therefore yields a final empty string.
      text = String.valueOf(text) + '\n';

      for(int i = 0; i < text.length(); ++i) {
         lineWidth += defaultFont.charWidth(text.charAt(i));
         // A line is cut when its width reaches maxWidth. In that case the character that
         // overflowed starts the next line and counts there. A newline ends
         // the line and is dropped.
         if (lineWidth >= maxWidth || text.charAt(i) == '\n') {
            lines.addElement(new String(text.substring(lineStart, i)));
            lineStart = i;
            if (text.charAt(i) == '\n') {
               lineStart = i + 1;
            }

            // After a width cut, lineStart equals i, so the width starts at that character. After
            // a newline, lineStart is i + 1, so it starts at 0.
            lineWidth = lineStart == i ? defaultFont.charWidth(text.charAt(i)) : 0;
         }
      }

      String[] result = new String[lines.size()];

      for(int i = 0; i < lines.size(); ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      return result;
   }

   /**
    * Opening with create set to true makes a missing store an empty one, so hasSaveData becomes
    * false. Any exception leaves hasSaveData as it was.
    */
   public final void checkSaveData() {
      try {
         RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
         this.hasSaveData = store.getNumRecords() > 0;
         store.closeRecordStore();
      } catch (Exception e) {
      }

   }
}
