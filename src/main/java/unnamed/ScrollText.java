/*
 * Holds a block of text lines and either pages them in a bottom dialog box (type 0) or slides a
 * panel (type 3) in and back out. update moves posY by velocity and then changes velocity by
 * acceleration each frame; state says which way it is moving. State 0 means stopped at limitY,
 * state 2 means static, and finished ends all work. Line paging is kept in the shared
 * GameState.menuCount, which the constructor sets to the line count, handleKey lowers and draw
 * reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollText {
   public int posX;
   public int posY;
   public int limitY;
   public int direction;
   public int velocity;
   public int bounceSpeed;
   public int acceleration;
   public int height;
   public String[] lines;
   public boolean finished;
   public int type;
   public int state;
   public int targetState;
   public int frameCount;
   /**
    * Counts frames a type 3 panel has spent at or past limitY; after 15 frames it starts sliding
    * back out.
    */
   public int holdCounter;
   public Image cornerImage;

   /**
    * A negative velocity starts an upward slide with acceleration -3. A positive one starts a
    * downward slide with acceleration 25 in state 1. A nonzero direction then overrides either
    * choice with static state 2.
    */
   public ScrollText(Image[] images, String[] lines, int posX, int posY, int unused, int limitY, int direction, int velocity, int height, int type) {
      this.lines = lines;
      this.posX = posX;
      this.posY = posY;
      this.limitY = limitY;
      this.direction = direction;
      this.velocity = velocity;
      this.height = height;
      this.type = type;
      if (this.lines != null) {
         GameState.menuCount = (byte)this.lines.length;
      }

      this.state = -1;
      this.targetState = -1;
      this.finished = false;
      if (this.velocity < 0) {
         this.acceleration = -3;
      } else if (this.velocity > 0) {
         this.acceleration = 25;
         this.state = 1;
         this.targetState = 1;
      }

      if (type == 3) {
         this.acceleration = 1;
         if (GameState.menuCount > 1) {
            // A type 3 panel with more than one line is sized to 15 pixels plus one font height
            // per line.
            this.height = 15 + GameState.menuCount * GameConstants.defaultFont.getHeight();
         }
      }

      if (this.direction < 0) {
         this.bounceSpeed = -20;
         this.state = 2;
         this.targetState = 2;
      } else if (this.direction > 0) {
         this.bounceSpeed = 20;
         this.state = 2;
         this.targetState = 2;
      }

   }

   public final void update() {
      if (this.finished) {
         return;
      }

      switch(this.state) {
      case -2:
      case 2:
         return;
      case -1:
      case 1:
         if (this.type != 3) {
            this.posY += this.velocity;
            this.velocity += this.acceleration;
            // Each slide stops at limitY in state 0 when moving toward its target. When moving the
            // other way, it finishes once it passes fully off the screen edge.
            if (this.targetState == -1) {
               if (this.state == this.targetState) {
                  if (this.posY < this.limitY) {
                     this.posY = this.limitY;
                     this.state = 0;
                  }
               } else if (this.posY > 320 + this.height) {
                  this.posY = 320 + this.height;
                  this.finished = true;
               }
            } else if (this.state == this.targetState) {
               if (this.posY > this.limitY) {
                  this.posY = this.limitY;
                  this.state = 0;
               }
            } else if (this.posY < -this.height) {
               this.posY = -this.height;
               this.finished = true;
            }
         } else if (this.state == -1) {
            this.posY += this.velocity;
            this.velocity += this.acceleration;
            if (this.posY < -this.height) {
               this.posY = -this.height;
               this.finished = true;
            }
         } else if (this.state == this.targetState) {
            if (this.posY >= this.limitY) {
               // hold at the target position, then scroll back out
               ++this.holdCounter;
               if (this.holdCounter >= 15) {
                  // Reversing state, acceleration and bounceSpeed after the hold turns the panel's
                  // slide in into a slide out. For example, acceleration 1 becomes -1 and velocity
                  // restarts at 0.
                  this.state = -this.targetState;
                  this.velocity = 0;
                  this.direction = 0;
                  this.acceleration = -this.acceleration;
                  this.bounceSpeed = -this.bounceSpeed;
               }
            } else {
               this.posY += this.velocity;
               this.velocity += this.acceleration;
            }
         }
      default:
      }
   }

   /**
    * Only type 0 reacts, and only to the fire code -5. Each press moves to the next line. The
    * press on the last line sets ScriptRunner.status to 1 and, when dialogState is 1, sets
    * dialogState from SaveStore availability.
    */
   public final void handleKey(int keyCode) {
      if (this.finished) {
         return;
      }

      if (this.type == 0 && GameScreen.normalizeKey(keyCode) == -5) {
         if (GameState.menuCount > 1) {
            --GameState.menuCount;
         } else {
            GameState.menuCount = 1;
            ScriptRunner.status = 1;
            if (GameState.dialogState == 1) {
               SaveStore saveStore = new SaveStore();
               if (!saveStore.isAvailable()) {
                  GameState.dialogState = 10;
                  System.out.println("sending");
               } else {
                  GameState.dialogState = 0;
               }
            }
         }
      }

   }

   public final void draw(Graphics graphics) {
      if (this.finished) {
         return;
      }

      graphics.setClip(0, 0, 240, 320);
      switch(this.type) {
      case 0:
         graphics.drawImage(GameState.dialogBox, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
         graphics.drawImage(this.cornerImage, 240 - this.cornerImage.getWidth() - 4, 320 - this.cornerImage.getHeight() - 2, 0);
         ++this.frameCount;
         graphics.setColor(16777215);
         // frameCount counts draws, so the white disc over the corner image appears only on draws
         // 2 and 4.
         if (this.frameCount < 5 && this.frameCount % 2 == 0) {
            graphics.fillArc(240 - this.cornerImage.getWidth() - 4, 320 - this.cornerImage.getHeight() - 2, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 0, 360);
         }

         graphics.drawString(this.lines[this.lines.length - GameState.menuCount], 6, 320 - GameConstants.defaultFont.getHeight() - 2, 0);
      case 1:
      case 2:
      default:
         break;
      case 3:
         // The background panel is drawn only in scene 32, and the text always starts at x = 3
         // whatever posX is.
         if (GameState.scene == 32) {
            GameState.drawPanel(graphics, this.posX - 20, this.posY - 5, 200, this.height);
         }

         graphics.setColor(16777215);

         for(int i = 0; i < this.lines.length; ++i) {
            graphics.drawString(this.lines[i], 3, this.posY + i * GameConstants.defaultFont.getHeight(), 0);
         }
      }

   }
}
