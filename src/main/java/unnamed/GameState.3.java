package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state is static, so it is shared by every instance of this screen.
 */
public final class GameState extends GameScreen {
   public static int[] cooldowns = new int[4];
   public static int screenState2;
   public static int menuState;
   public static int endingFlag;
   public static int stageNumber;
   public static Sprite player;
   public boolean menuOpen;
   public int keyCode;
   public static String[] labels;
   public static String messageText = "";
   public static int frameTick;
   public static boolean messageShown = false;
   public int cooldown;
   public static byte ctrlFlag;
   public static Image mapImage;
   public static Graphics mapGraphics;
   public static Image bufferImage;
   public static Graphics bufferGraphics;
   public static int frameCount2;
   public static Image backgroundImage;
   public int optionIndex;
   public static byte[] bagItems;
   public static byte[] boxLevels;
   public static byte[] allItems;
   public static byte[] slotData;
   public static byte[] slotStates;
   public byte activeSlot;
   public byte animStep;
   public static boolean busyFlag;
   public boolean keyUpFlag;
   public boolean keyDownFlag;
   public boolean keyLeftFlag;
   public boolean downPressed;
   public boolean finished;
   public boolean bombPending;
   public static int comboCount;
   public int hitOffset;
   public static int panelWidth;
   public static int panelHeight;
   public int exitCode;
   public StoryScreen detailPanel;
   /**
    * 0 draws tiles by clip and tileset blit, and 1 through drawSpriteFrame and drawSpriteFrameAlt.
    * Any other value still shifts the map but draws no new tiles.
    */
   public static int renderMode;
   public static boolean endReached;
   public static boolean busy;
   public ActivationScreen dialog;

   // Shifts the map buffer by one tile and redraws the newly exposed row and column of tiles.
   private void drawScrollDown(int tileX, int tileY, int countY, int countX, int edgeX, int tilesetColumns) {
      int index;
      // Rows are copied bottom row first because each row lands one row lower; going top-down
      // would overwrite a row before it was copied. Each row passes through the cleared
      // bufferImage and is drawn back one tile right and one row down.
      for(index = gameEngine.bufferRows - 1; index >= 0; --index) {
         bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
         bufferGraphics.drawImage(mapImage, 0, -index * gameEngine.tileHeight, 0);
         mapGraphics.drawImage(bufferImage, gameEngine.tileWidth, (index + 1) * gameEngine.tileHeight, 0);
      }

      // Cells outside the map are skipped, so they keep whatever the shift left there.
      if(tileY >= 0 && tileY < gameEngine.mapHeight) {
         for(index = tileX; index < tileX + countX; ++index) {
            if(index >= 0 && index < gameEngine.mapWidth) {
               // The first layer index runs down the buffer and the second runs across: index -
               // tileX becomes the y offset here, while later loops use index - tileY as x. Cells
               // step by 16 pixels (<< 4) whatever tileWidth and tileHeight hold, so the third
               // cell from tileX sits at y = 32.
               int offset = index - tileX << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, tileY);
                  tile = unsignedByte(gameEngine.baseLayer[index][tileY]);
                  // Tile numbers are 1-based. Tile n comes from column (n-1) % tilesetColumns and
                  // row (n-1) / tilesetColumns of 16-pixel tileset cells. With 8 columns, tile 11
                  // is read from x = 32, y = 16.
                  this.drawSpriteFrame(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][tileY]);
                  this.drawSpriteFrameAlt(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  // Clip to this one cell and clear it with the current colour. The whole tileset
                  // is then drawn shifted so that only the wanted tile shows through the clip.
                  mapGraphics.setClip(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][tileY]);
                  // Tile 0 leaves the cleared cell blank. The top layer is drawn after the base
                  // layer, so it covers it where both are set.
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][tileY]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      if(tileX >= 0 && tileX < gameEngine.mapWidth) {
         // Starts at tileY + 1 because the cell at (tileX, tileY) was already drawn by the loop
         // above.
         for(index = tileY + 1; index < tileY + countY; ++index) {
            if(index >= 0 && index < gameEngine.mapHeight) {
               int offset = index - tileY << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(tileX, index);
                  tile = unsignedByte(gameEngine.baseLayer[tileX][index]);
                  this.drawSpriteFrame(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[tileX][index]);
                  this.drawSpriteFrameAlt(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[tileX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[tileX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      // Records the tile origin these edges were drawn for.
      gameEngine.lastTileX = tileX;
      gameEngine.lastTileY = tileY;
   }

   private void drawScrollRight(int tileX, int tileY, int countY, int countX, int edgeX, int edgeY, int tilesetColumns) {
      int index;
      // Same bottom-first row copy as drawScrollDown, but the source is read one tile to the
      // right, so the content moves one tile left and one row down.
      for(index = gameEngine.bufferRows - 1; index >= 0; --index) {
         bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
         bufferGraphics.drawImage(mapImage, -gameEngine.tileWidth, -index * gameEngine.tileHeight, 0);
         mapGraphics.drawImage(bufferImage, 0, (index + 1) * gameEngine.tileHeight, 0);
      }

      if(edgeY >= 0 && edgeY < gameEngine.mapHeight) {
         // Starts at tileX + 1: the top cell of this edge lies in the row the next loop draws at y
         // = 0, whenever edgeY is within tileY to tileY + countY - 1.
         for(index = tileX + 1; index < tileX + countX; ++index) {
            if(index >= 0 && index < gameEngine.mapWidth) {
               int offsetX = edgeY - tileY << 4;
               int offsetY = index - tileX << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, edgeY);
                  tile = unsignedByte(gameEngine.baseLayer[index][edgeY]);
                  this.drawSpriteFrame(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][edgeY]);
                  this.drawSpriteFrameAlt(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][edgeY]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][edgeY]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      if(tileX >= 0 && tileX < gameEngine.mapWidth) {
         for(index = tileY; index < tileY + countY; ++index) {
            if(index >= 0 && index < gameEngine.mapHeight) {
               int offset = index - tileY << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(tileX, index);
                  tile = unsignedByte(gameEngine.baseLayer[tileX][index]);
                  this.drawSpriteFrame(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[tileX][index]);
                  this.drawSpriteFrameAlt(mapGraphics, offset, 0, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offset, 0, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[tileX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[tileX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offset - ((tile - 1) % tilesetColumns << 4), -((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      gameEngine.lastTileX = tileX;
      gameEngine.lastTileY = tileY;
   }

   private void drawScrollUp(int tileX, int tileY, int countY, int countX, int edgeX, int edgeY, int tilesetColumns) {
      // The map image is drawn straight onto itself, one tile right and one tile up, with no
      // row-by-row pass through bufferImage.
      mapGraphics.drawImage(mapImage, gameEngine.tileWidth, -gameEngine.tileHeight, 0);
      int index;
      if(tileY >= 0 && tileY < gameEngine.mapHeight) {
         for(index = tileX; index < tileX + countX; ++index) {
            if(index >= 0 && index < gameEngine.mapWidth) {
               int offset = index - tileX << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, tileY);
                  tile = unsignedByte(gameEngine.baseLayer[index][tileY]);
                  this.drawSpriteFrame(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][tileY]);
                  this.drawSpriteFrameAlt(mapGraphics, 0, offset, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(0, offset, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][tileY]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][tileY]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, -((tile - 1) % tilesetColumns << 4), offset - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      if(edgeX >= 0 && edgeX < gameEngine.mapWidth) {
         // Starts at tileY + 1 because the cell at x = 0 on this edge lies in the strip the loop
         // above already drew, whenever edgeX is within tileX to tileX + countX - 1.
         for(index = tileY + 1; index < tileY + countY; ++index) {
            if(index >= 0 && index < gameEngine.mapHeight) {
               int offsetX = index - tileY << 4;
               int offsetY = edgeX - tileX << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(edgeX, index);
                  tile = unsignedByte(gameEngine.baseLayer[edgeX][index]);
                  this.drawSpriteFrame(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[edgeX][index]);
                  this.drawSpriteFrameAlt(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[edgeX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[edgeX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      gameEngine.lastTileX = tileX;
      gameEngine.lastTileY = tileY;
   }

   private void drawScrollLeft(int tileX, int tileY, int countY, int countX, int edgeX, int edgeY, int tilesetColumns) {
      // The map image is drawn straight onto itself, one tile left and one tile up, with no
      // row-by-row pass through bufferImage.
      mapGraphics.drawImage(mapImage, -gameEngine.tileWidth, -gameEngine.tileHeight, 0);
      int index;
      if(edgeY >= 0 && edgeY < gameEngine.mapHeight) {
         for(index = tileX; index < tileX + countX; ++index) {
            if(index >= 0 && index < gameEngine.mapWidth) {
               int offsetX = edgeY - tileY << 4;
               int offsetY = index - tileX << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(index, edgeY);
                  tile = unsignedByte(gameEngine.baseLayer[index][edgeY]);
                  this.drawSpriteFrame(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[index][edgeY]);
                  this.drawSpriteFrameAlt(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[index][edgeY]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[index][edgeY]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      if(edgeX >= 0 && edgeX < gameEngine.mapWidth) {
         // Stops one short of tileY + countY. The loop above already draws the column at edgeY,
         // which is that last cell when edgeY is tileY + countY - 1.
         for(index = tileY; index < tileY + countY - 1; ++index) {
            if(index >= 0 && index < gameEngine.mapHeight) {
               int offsetX = index - tileY << 4;
               int offsetY = edgeX - tileX << 4;
               int cell;
               int tile;
               if(renderMode == 1) {
                  cell = cellIndex(edgeX, index);
                  tile = unsignedByte(gameEngine.baseLayer[edgeX][index]);
                  this.drawSpriteFrame(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
                  tile = unsignedByte(gameEngine.topLayer[edgeX][index]);
                  this.drawSpriteFrameAlt(mapGraphics, offsetX, offsetY, gameEngine.tileset, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, gameEngine.tileWidth, gameEngine.tileHeight, tile, cell);
               } else if(renderMode == 0) {
                  mapGraphics.setClip(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  mapGraphics.fillRect(offsetX, offsetY, gameEngine.tileWidth, gameEngine.tileHeight);
                  tile = unsignedByte(gameEngine.baseLayer[edgeX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }

                  tile = unsignedByte(gameEngine.topLayer[edgeX][index]);
                  if(tile != 0) {
                     mapGraphics.drawImage(gameEngine.tileset, offsetX - ((tile - 1) % tilesetColumns << 4), offsetY - ((tile - 1) / tilesetColumns << 4), 0);
                  }
               }
            }
         }
      }

      gameEngine.lastTileX = tileX;
      gameEngine.lastTileY = tileY;
   }

   // True when the sprite overlaps the 240x320 view at the current camera position.
   private static boolean isVisible(Sprite sprite) {
      if(sprite == null || sprite.removed) {
         return false;
      } else {
         // Camera coordinates are compared by magnitude. With cameraX = -100, a sprite at offsetX
         // 90 that is 16 wide is visible, since 106 > 100. A sprite that only touches a view edge
         // counts as outside.
         return sprite.offsetX + sprite.frameWidth > Math.abs(gameEngine.cameraX) && sprite.offsetY + sprite.frameHeight > Math.abs(gameEngine.cameraY) && sprite.offsetX < Math.abs(gameEngine.cameraX) + 240 && sprite.offsetY < Math.abs(gameEngine.cameraY) + 320;
      }
   }

   public final void handleQuitKey() {
      GameMIDlet.display.setCurrent(this);
   }

   public final void handleAboutKey() {
      this.dialog = null;
      GameMIDlet.display.setCurrent(this);
      // Fresh zeroed arrays replace the previous session's before checkSaveData runs, so whatever
      // it does with these fields uses the new arrays.
      bagItems = new byte[4];
      boxLevels = new byte[36];
      allItems = new byte[36];
      slotData = new byte[4];
      slotStates = new byte[4];
      frameTick = 0;
      this.checkSaveData();
      musicEnabled = false;
      gameEngine.reset();
      this.switchState(16);
      setSceneId(33);
   }

   public final void updateGame() {
      // Every handled state advances frameTick, which paces enemy updates and regeneration. States
      // not listed leave it frozen.
      switch(screenState2) {
      case 31:
         ++frameTick;
         // Scene 32 starts only once both endReached and busy are set.
         if(endReached && busy) {
            setSceneId(32);
         }
         break;
      case 32:
         ++frameTick;
         this.resetFrameCount();
         this.updateSelection();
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
         // detailPanel must already be set before state 40 is entered.
         this.detailPanel.advance();
      }

   }

   private void resetFrameCount() {
      // menuOpen latches one pending keyCode. Every path below clears it, so each press is handled
      // once.
      if(this.menuOpen) {
         // Each negative code is handled like the numeric key in its case: 50, 52, 53, 54 and 56
         // are keys 2, 4, 5, 6 and 8. 35, 42 and 48 are the #, * and 0 keys.
         switch(this.keyCode) {
         case -7:
            // The panel is as wide as the widest menu option plus 18, and one font line per option
            // plus 20 high. A widest option of 60 and a font height of 12 with 4 options give 78
            // by 68. menuOptions must not be empty.
            panelWidth = GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[0]);

            for(int index = 0; index < GameConstants.menuOptions.length; ++index) {
               if(GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[index]) > panelWidth) {
                  panelWidth = GameConstants.defaultFont.stringWidth(GameConstants.menuOptions[index]);
               }
            }

            panelWidth += 18;
            panelHeight = GameConstants.defaultFont.getHeight() * GameConstants.menuOptions.length + 20;
            this.exitCode = 0;
            setSceneId(36);
            break;
         case -6:
            loadSubImages();
            this.optionIndex = 0;
            setSceneId(35);
            setStage(350);
            break;
         case -5:
         case 53:
            // Some progress values check story triggers first. If one fires, the press is used up
            // without setting bombPending, so menuOpen must be cleared before the early return.
            switch(gameEngine.progress[2].value) {
            case 0:
               if(this.checkStoryTrigger(6, 17, 10) || this.checkStoryTrigger(6, 22, 13) || this.checkStoryTrigger(5, 13, 16)) {
                  this.menuOpen = false;
                  return;
               }
               break;
            case 1:
               if(this.checkStoryTrigger(5, 12, 7)) {
                  this.menuOpen = false;
                  return;
               }
               break;
            case 5:
               if(this.checkStoryTrigger(5, 6, 10)) {
                  this.menuOpen = false;
                  return;
               }
               break;
            default:
               break;
            }

            this.bombPending = true;
            break;
         case -4:
         case 54:
            // updateSelection reads these flag pairs: key 2 leads to trigger 5, key 6 to trigger
            // 6, key 4 to trigger 7 and key 8 to trigger 8.
            this.keyUpFlag = true;
            this.downPressed = true;
            break;
         case -3:
         case 52:
            this.keyDownFlag = true;
            this.keyLeftFlag = true;
            break;
         case -2:
         case 56:
            this.keyDownFlag = true;
            this.downPressed = true;
            break;
         case -1:
         case 50:
            this.keyUpFlag = true;
            this.keyLeftFlag = true;
            break;
         case 35:
            this.handleCommandSelect();
            break;
         case 42:
            // animStep cycles from 0 to 6. Steps 0 to 2 move activeSlot down, stopping at 0, and
            // steps 3 to 5 load command args 1 to 3. Step 6 sets activeSlot to 3, loads args 2,
            // then wraps to 0 and loads args 0.
            if(this.animStep < 3) {
               if(this.activeSlot > 0) {
                  --this.activeSlot;
               }
            } else if(this.animStep == 6) {
               this.activeSlot = 3;
               this.loadCommandArgs(this.animStep - 4);
            } else {
               this.loadCommandArgs(this.animStep - 2);
            }

            if(this.animStep < 6) {
               ++this.animStep;
            } else {
               this.animStep = 0;
               this.loadCommandArgs(0);
            }
            break;
         case 48:
            loadMapImages();
            setSceneId(37);
         }

         this.menuOpen = false;
      }
   }

   private void updateSelection() {
      // Only the first matching case runs each frame, in this priority: direction pairs, finished,
      // a pending bomb, a combo above 7, then a return to idle once the player's animation has
      // finished.
      if(this.keyUpFlag && this.keyLeftFlag) {
         this.checkTrigger(5);
      } else if(this.keyUpFlag && this.downPressed) {
         this.checkTrigger(6);
      } else if(this.keyDownFlag && this.keyLeftFlag) {
         this.checkTrigger(7);
      } else if(this.keyDownFlag && this.downPressed) {
         this.checkTrigger(8);
      } else if(this.finished) {
         // Each player.state from 5 to 8 owns a block of five animation indices: 7 starts at 0, 5
         // at 5, 8 at 10 and 6 at 15. Within a block this branch uses +4, the bomb +2, the combo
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
      } else if(this.bombPending && player.animState != 2 && player.animState != 3) {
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
         // A combo above 7 plays its animation once, sets busyFlag and restarts the count.
         busyFlag = true;
         comboCount = 0;
      } else if(player.finished) {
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

   private void updateSprites() {
      int index;
      for(index = 0; index < gameEngine.spriteCount; ++index) {
         if(!gameEngine.sprites[index].removed && isVisible(gameEngine.sprites[index])) {
            // Sprites with kind 10 or more get updateEnemy on even ticks and contact damage on odd
            // ones. Lower kinds get contact damage every tick. Removed and off-screen sprites get
            // neither.
            if(gameEngine.sprites[index].kind >= 10 && frameTick % 2 == 0) {
               this.updateEnemy(gameEngine.sprites[index]);
            } else {
               this.applyContactDamage(gameEngine.sprites[index]);
            }
         }
      }

      ++this.hitOffset;
      // The combo window grows with the count: with comboCount 2 it resets after 111 ticks, and
      // both counters restart from 0.
      if(this.hitOffset > (comboCount + 1) * 37) {
         this.hitOffset = 0;
         comboCount = 0;
      }

      // Slowly regenerates the player's two stats.
      if(frameTick % 101 == 0) {
         if(player.health < player.maxHealth) {
            ++player.health;
         }

         if(player.energy < player.maxEnergy) {
            ++player.energy;
         }
      }

      // cooldown drops by one per tick and stops at 0.
      if(this.cooldown > 0) {
         --this.cooldown;
      }

   }
}
