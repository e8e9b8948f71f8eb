/*
 * Shows a full-screen prompt asking the player to activate the game, runs an ActivationTask, and
 * reports the outcome to a GameState callback. A background thread repaints about every 100 ms and
 * counts frames while an attempt is outstanding. Key presses and taps on the bottom corners go
 * through handleKey, which moves a state value through prompt (0), connecting (1), message (2) and
 * failure (3). Other code moves the screen on through the public setState, waiting and
 * responseCode members. finishActivation and abort both stop the loop and hand control back
 * through onActivated or onAborted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ActivationScreen extends Canvas implements Runnable {
   private Thread thread;
   public ActivationTask activationTask = null;
   public GameState callback;
   public Display display;
   /**
    * Key codes that act as the left and right soft keys; handleKey compares incoming codes against
    * them, and pointerPressed maps corner taps onto them.
    */
   public int leftKey;
   public int rightKey;
   public int width;
   public int height;
   public String title;
   /**
    * When true, the two soft keys trade roles: labels are drawn in opposite corners and the right
    * key starts activation.
    */
   public boolean keysSwapped = false;
   public boolean stopped = false;
   public Font font;
   public TextWrapper textPainter = new TextWrapper();
   /**
    * Position of the right-hand soft-key label, also the vertical position of both labels; set
    * once in the constructor.
    */
   public int labelX;
   public int labelY;
   public String msg;
   // Progress indicator: 0 moves right, 1 moves left
   private static byte progressDirection = 0;
   /**
    * Static, so the bar's position and direction carry over between instances; it advances one
    * pixel per paint.
    */
   private static int progressPos = 0;
   /**
    * Screen state: 0 prompt, 1 connecting, 2 message in msg, 3 failure built from responseCode;
    * paint, run and handleKey all switch on it.
    */
   private int state;
   private String activateText = "激活";
   private String backText = "返回";
   private String retryText = "重试";
   /**
    * Passed unchanged to every new ActivationTask, both on the first attempt and on each retry.
    */
   private String CmdHeader;
   private String CmdCompanyName;
   private String CmdServiceName;
   private String CmdServiceCode;
   private String CmdDaysValid;
   private boolean waitResult;
   /**
    * Frames counted while waiting in state 1; cleared on retry so each attempt gets its own
    * timeout window.
    */
   private int timeoutCounter = 0;
   /**
    * True while an attempt is outstanding; run only counts toward the timeout while it is set.
    */
   public boolean waiting = false;
   public String errorMessage;
   /**
    * Code shown in the failure text; buildErrorMessage maps known codes to messages, and the
    * timeout stores a full sentence here, which falls to the default message.
    */
   public String responseCode;

   public ActivationScreen(
      Display display,
      Displayable previousScreen,
      GameState callback,
      int leftKey,
      int rightKey,
      int width,
      int height,
      String title,
      String cmdHeader,
      String cmdCompanyName,
      String cmdServiceName,
      String cmdServiceCode,
      String cmdDaysValid,
      boolean swapKeys,
      boolean waitResult
   ) {
      this.stopped = false;
      this.font = Font.getDefaultFont();
      this.display = display;
      this.callback = callback;
      this.leftKey = leftKey;
      this.rightKey = rightKey;
      this.width = width;
      this.height = height;
      this.title = title;
      this.keysSwapped = swapKeys;
      // The width of a two-character label and the font height place the soft keys in the bottom
      // corners, the right label ending at the right edge.
      this.labelX = this.width - this.font.stringWidth("确定");
      this.labelY = this.height - this.font.getHeight();
      this.state = 0;
      this.CmdHeader = cmdHeader;
      this.CmdCompanyName = cmdCompanyName;
      this.CmdServiceName = cmdServiceName;
      this.CmdServiceCode = cmdServiceCode;
      this.CmdDaysValid = cmdDaysValid;
      this.waitResult = waitResult;
      // Going full screen, becoming current and starting the thread all happen here, so
      // constructing the object shows it at once; width and height come from the arguments, not
      // from the canvas.
      this.setFullScreenMode(true);
      this.display.setCurrent(this);
      this.startThread();
   }

   private void startThread() {
      this.thread = new Thread(this);
      this.thread.start();
   }

   @Override
   public final void paint(Graphics g) {
      this.clearScreen(g);
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      // Text is wrapped to the screen width from the top-left corner (anchor 20 is TOP|LEFT);
      // state 1 draws no soft keys and handleKey ignores keys there.
      switch (this.state) {
         case 0:
            this.textPainter.drawWrappedText(g, this.title, 0, 0, this.width, 20);
            this.drawSoftKeys(g, this.activateText, this.backText);
            return;
         case 1:
            this.textPainter.drawWrappedText(g, "游戏激活联网中，请稍候...", 0, 0, this.width, 20);
            // Each paint moves the bar one step, so its speed follows the repaint rate of the run
            // loop.
            this.drawProgressBar(g, 16777215);
            return;
         case 2:
            this.textPainter.drawWrappedText(g, this.msg, 0, 0, this.width, 20);
            this.drawSoftKeys(g, null, this.backText);
            return;
         case 3:
            this.drawActivationFailed(g);
         default:
      }
   }

   @Override
   public final void run() {
      long frameStart = 0L;

      try {
         // The loop ends when stop() sets stopped or when any exception is thrown; the sleep pads
         // each pass to 100 ms, so 800 frames is at least 80 seconds.
         while (!this.stopped) {
            frameStart = System.currentTimeMillis();
            switch (this.state) {
               case 1:
                  // Count frames while waiting for the server; give up after 800
                  if (this.waiting) {
                     if (this.timeoutCounter++ < 800) {
                        break;
                     }

                     // On timeout the attempt is abandoned and the failure screen shows the
                     // timeout sentence in place of a code.
                     this.waiting = false;
                     this.timeoutCounter = 0;
                     this.responseCode = "网络超时，请尝试重新连接";
                     this.setState(3, "");
                  }
            }

            // serviceRepaints waits for the pending paint, so the progress bar advances once per
            // loop pass.
            this.repaint();
            this.serviceRepaints();
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - frameStart) < 100L) {
               Thread.sleep(100L - elapsed);
            }
         }
      } catch (Exception e) {
      }
   }

   private void stop() {
      this.stopped = true;
   }

   @Override
   public final void keyReleased(int keyCode) {
   }

   @Override
   public final void keyPressed(int keyCode) {
      this.handleKey(keyCode);
   }

   private void drawProgressBar(Graphics g, int color) {
      g.setColor(color);
      // The frame is a font height plus 4 tall, two font heights plus 10 px above the bottom; the
      // block is a font-height square 2 px inside it. With width 240, height 320 and font height
      // 16, the frame is at y 278, 236 wide and 20 tall, and the block moves between x 3 and 221
      // at y 280.
      g.drawRect(2, this.height - 2 * this.font.getHeight() - 10, this.width - 4, this.font.getHeight() + 4);
      if (progressDirection == 0) {
         // The block bounces: it clamps at the far end and turns back, and clamps again at 2.
         if (++progressPos > this.width - this.font.getHeight() - 4) {
            progressDirection = 1;
            progressPos = this.width - this.font.getHeight() - 4;
         }
      } else if (--progressPos < 2) {
         progressPos = 2;
         progressDirection = 0;
      }

      g.setColor(color);
      g.fillRect(1 + progressPos, this.height - 2 * this.font.getHeight() - 8, this.font.getHeight(), this.font.getHeight());
   }

   private String buildErrorMessage() {
      // responseCode must be set before state 3 is painted. Known codes get a specific message;
      // any other value, including the timeout sentence, gets the general network hint. The code
      // is appended in parentheses, so "102" gives that code's message followed by "(102)".
      if (this.responseCode.equals("100")) {
         this.errorMessage = "您的手机号码不存在。";
      } else if (this.responseCode.equals("101")) {
         this.errorMessage = "您的手机号码错误。";
      } else if (this.responseCode.equals("102")) {
         this.errorMessage = "您的手机号码停机。";
      } else if (this.responseCode.equals("103")) {
         this.errorMessage = "您的手机号码欠费。";
      } else if (this.responseCode.equals("1874")) {
         this.errorMessage = "对不起，您的电话卡不支持此项业务。";
      } else if (this.responseCode.equals("1323")) {
         this.errorMessage = "您没有订制该项业务，请重新下载。";
      } else if (this.responseCode.equals("9602")) {
         this.errorMessage = "请您使用CMWAP方式连接网络";
      } else {
         this.errorMessage = "请检查网络设置后重新激活";
      }

      return new StringBuffer(String.valueOf(this.errorMessage)).append("(").append(this.responseCode).append(")").toString();
   }

   private void clearScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
   }

   private void drawActivationFailed(Graphics g) {
      // The heading ends in a newline, so the message and its code start on a line of their own.
      String text = new StringBuffer("激活失败!\n").append(this.buildErrorMessage()).toString();
      this.textPainter.drawWrappedText(g, text, 0, 0, this.width, 20);
      this.drawSoftKeys(g, this.retryText, this.backText);
   }

   private void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
      // Null labels become empty strings, so a missing label draws nothing in that corner.
      if (leftLabel == null) {
         leftLabel = "";
      }

      if (rightLabel == null) {
         rightLabel = "";
      }

      // Swapped mode draws the right label in the left corner, matching handleKey, where the roles
      // trade.
      if (this.keysSwapped) {
         g.drawString(rightLabel, 0, this.labelY, 20);
         g.drawString(leftLabel, this.labelX, this.labelY, 20);
      } else {
         g.drawString(leftLabel, 0, this.labelY, 20);
         g.drawString(rightLabel, this.labelX, this.labelY, 20);
      }
   }

   @Override
   public final void pointerPressed(int x, int y) {
      // Only taps in the bottom strip, one font height tall, count: the left region, as wide as a
      // two-character label, acts as leftKey, and the right region acts as rightKey.
      if (x > 0 && x < this.font.stringWidth("确定") && y < this.height && y > this.height - this.font.getHeight()) {
         this.handleKey(this.leftKey);
      }

      if (x > this.width - this.font.stringWidth("确定") && x < this.width && y < this.height && y > this.height - this.font.getHeight()) {
         this.handleKey(this.rightKey);
      }
   }

   private void handleKey(int keyCode) {
      // Swapped: the left key leaves through finishActivation in states 0 and 3 and aborts in
      // state 2, while the right key starts or retries. The unswapped branch mirrors this.
      if (this.keysSwapped) {
         switch (this.state) {
            case 0:
               if (keyCode == this.leftKey) {
                  this.finishActivation();
               }

               if (keyCode == this.rightKey) {
                  // A fresh ActivationTask is built for every attempt; start2 gets the display and
                  // this screen.
                  this.activationTask = new ActivationTask(
                     this.CmdHeader, this.CmdCompanyName, this.CmdServiceName, this.CmdServiceCode, this.CmdDaysValid
                  );
                  this.activationTask.start2(this.display, this);
                  this.waiting = true;
                  this.state = 1;
               }
               break;
            case 1:
            default:
               break;
            case 2:
               if (keyCode == this.leftKey) {
                  this.abort();
               }
               break;
            case 3:
               if (keyCode == this.leftKey) {
                  this.finishActivation();
               }

               if (keyCode == this.rightKey) {
                  // Retry clears the frame counter so a new timeout window starts.
                  this.waiting = true;
                  this.timeoutCounter = 0;
                  this.activationTask = new ActivationTask(
                     this.CmdHeader, this.CmdCompanyName, this.CmdServiceName, this.CmdServiceCode, this.CmdDaysValid
                  );
                  this.activationTask.start2(this.display, this);
                  this.state = 1;
               }
         }
      } else {
         switch (this.state) {
            case 0:
               if (keyCode == this.leftKey) {
                  this.activationTask = new ActivationTask(
                     this.CmdHeader, this.CmdCompanyName, this.CmdServiceName, this.CmdServiceCode, this.CmdDaysValid
                  );
                  this.activationTask.start2(this.display, this);
                  this.waiting = true;
                  this.state = 1;
               }

               if (keyCode == this.rightKey) {
                  this.finishActivation();
               }
               break;
            case 1:
            default:
               break;
            case 2:
               if (keyCode == this.rightKey) {
                  this.abort();
               }
               break;
            case 3:
               if (keyCode == this.leftKey) {
                  this.timeoutCounter = 0;
                  this.activationTask = new ActivationTask(
                     this.CmdHeader, this.CmdCompanyName, this.CmdServiceName, this.CmdServiceCode, this.CmdDaysValid
                  );
                  this.activationTask.start2(this.display, this);
                  this.state = 1;
               }

               if (keyCode == this.rightKey) {
                  this.finishActivation();
               }
         }
      }
   }

   /**
    * Public hook that changes the state and the text drawn in state 2; run also calls it on
    * timeout, and the change shows on the next repaint.
    */
   public final void setState(int state, String msg) {
      this.state = state;
      this.msg = msg;
   }

   private void finishActivation() {
      // Stopping first ends the run loop after its current pass; any task is closed and dropped
      // before the callback is told.
      this.stop();
      if (this.activationTask != null) {
         this.activationTask.closeConnection();
         this.activationTask = null;
      }

      this.callback.onActivated();
   }

   private void abort() {
      // Unlike finishActivation, the task is dropped without closeConnection.
      this.stop();
      this.activationTask = null;
      this.callback.onAborted();
   }
}
