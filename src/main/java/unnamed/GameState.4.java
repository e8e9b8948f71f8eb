package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends GameScreen {
    /**
     * One flag per stage-1 dialogue, indices 0..3.
     */
    public static int[] cooldowns = new int[4];
    public static int mode;
    public static int selection;
    public static int tickCount;
    public static ScriptContext context;
    public static Sprite player;
    public static ScrollText effects;
    public static boolean active = false;
    /**
     * Index of the last tile the player stood on.
     */
    public static int counter = 0;
    public boolean collided;
    public int fadeLevel;
    public int cursorX;
    public int cursorY;
    public int cursorOffset;
    public int focusY;
    public static Image sharedImage;
    public static String missionTitle;
    public static String missionName;
    public static String missionText;
    public boolean blockedByObstacle;
    public static int dialogState;

    // Moves the player one step; entering a town tile loads that town's scene if the story allows it.
    private void checkTrigger(int direction) {
      player.setState(direction);
      // Row-major index of the tile under the hit box centre. With cells of 16x16 and mapCols 30,
      // a centre at (40, 50) gives row 3, col 2, so 3*30+2 = 92.
      int tileIndex = (player.offsetY + player.hitY + player.hitHeight / 2) / gameEngine.cellHeight * gameEngine.mapCols + (player.offsetX + player.hitX + player.hitWidth / 2) / gameEngine.cellWidth;
      int townIndex;
      // counter holds the last tile stepped on, so a scene loads only when a town tile is entered,
      // not on every frame spent standing on it.
      if ((townIndex = findTownIndex(tileIndex)) != -1 && tileIndex != counter && ScriptRunner.status == 2) {
         int stage = gameEngine.labels[2].value;
         if (stage == 3) {
            // Stage 3: towns above index 3 are open. Lower ones need labels[0] == 1, or hint 6 is
            // shown instead.
            if (townIndex > 3 || gameEngine.labels[0].value == 1) {
               loadScene(townIndex);
               return;
            }

            showHint(6);
         } else if (stage == 5) {
            if (townIndex == 0) {
               loadScene(townIndex);
               return;
            }

            if (townIndex == 6) {
               if (gameEngine.header[1] == 1) {
                  loadScene(townIndex);
                  return;
               }

               showHint(12);
            } else if (townIndex == 12) {
               if (gameEngine.header[2] == 1) {
                  loadScene(townIndex);
                  return;
               }

               showHint(13);
            }
         } else {
            loadScene(townIndex);
            return;
         }
      }

      // counter is only updated when no scene was loaded, because each loadScene branch returns
      // first.
      counter = tileIndex;
      // Each entry of actionData is tried as a direction and scrolled if passable. The state saved
      // here is put back afterwards, so what the loop leaves in it does not persist.
      byte savedState = player.state;
      int actionCount = player.actionData.length;

      for(int i = 0; i < actionCount; ++i) {
         player.setDirection(player.actionData[i]);
         if (canMove(player)) {
            scrollCamera(player.actionData[i]);
         }
      }

      player.setState(savedState);
   }

   private void loadScene(int sceneIndex) {
      setSceneId(39);
      resetFlags();
      // Script path is "/" followed by the town's name string.
      gameEngine.loadScript(context, new StringBuffer("/").append(gameEngine.strings[sceneIndex]).toString());
   }

   // Checks whether the sprite can take one step in its current direction without leaving the map,
   // entering a blocked tile or overlapping a nearby sprite.
   private boolean canMove(Sprite sprite) {
      this.collided = false;
      this.blockedByObstacle = false;
      int x1 = sprite.offsetX + sprite.hitX;
      int y1 = sprite.offsetY + sprite.hitY;
      int x2 = sprite.offsetX;
      int y2 = sprite.offsetY;
      // Horizontal moves use step << 1, twice the vertical step, and diagonals add both. With step
      // 2, up moves 2 px and left moves 4 px.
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

      // x2/y2 is the frame's top-left after the move. The whole frame must stay inside the map's
      // pixel area, and the right and bottom edges are exclusive.
      if (x2 >= 0 && y2 >= 0 && x2 + sprite.frameWidth < gameEngine.mapCols * gameEngine.cellWidth && y2 + sprite.frameHeight < gameEngine.mapRows * gameEngine.cellHeight) {
         // Nine probe points are checked: corners, edge midpoints and centre. Wall hits set
         // collided. A canUseTile refusal returns false without setting it.
         if (!isWalkable((x1 + sprite.hitWidth / 2) / gameEngine.cellWidth, y1 / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth / 2) / gameEngine.cellWidth, (y1 + sprite.hitHeight) / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable(x1 / gameEngine.cellWidth, (y1 + sprite.hitHeight / 2) / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth) / gameEngine.cellWidth, (y1 + sprite.hitHeight / 2) / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable(x1 / gameEngine.cellWidth, y1 / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable(x1 / gameEngine.cellWidth, (y1 + sprite.hitHeight) / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth) / gameEngine.cellWidth, y1 / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth) / gameEngine.cellWidth, (y1 + sprite.hitHeight) / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!isWalkable((x1 + sprite.hitWidth / 2) / gameEngine.cellWidth, (y1 + sprite.hitHeight / 2) / gameEngine.cellHeight)) {
            this.collided = true;
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth / 2) / gameEngine.cellWidth, y1 / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth / 2) / gameEngine.cellWidth, (y1 + sprite.hitHeight) / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile(x1 / gameEngine.cellWidth, (y1 + sprite.hitHeight / 2) / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth) / gameEngine.cellWidth, (y1 + sprite.hitHeight / 2) / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile(x1 / gameEngine.cellWidth, y1 / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile(x1 / gameEngine.cellWidth, (y1 + sprite.hitHeight) / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth) / gameEngine.cellWidth, y1 / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth) / gameEngine.cellWidth, (y1 + sprite.hitHeight) / gameEngine.cellHeight)) {
            return false;
         } else if (!canUseTile((x1 + sprite.hitWidth / 2) / gameEngine.cellWidth, (y1 + sprite.hitHeight / 2) / gameEngine.cellHeight)) {
            return false;
         } else {
            int i = 0;

            // Only visible sprites are tested, skipping those with animState 6 and those of the
            // same variant. The 6-tile proximity filter uses the sprites' current offsets, not the
            // moved position.
            for(int clear = 1; i < gameEngine.spriteCount; ++i) {
               if (isVisible(gameEngine.sprites[i]) && gameEngine.sprites[i].animState != 6) {
                  int tileDistanceX = Math.abs(gameEngine.sprites[i].offsetX - sprite.offsetX) / gameEngine.cellWidth;
                  int tileDistanceY = Math.abs(gameEngine.sprites[i].offsetY - sprite.offsetY) / gameEngine.cellHeight;
                  if (gameEngine.sprites[i].variant != sprite.variant && tileDistanceX < 6 && tileDistanceY < 6) {
                     if (gameEngine.sprites[i].containsPoint(x1, y1) || gameEngine.sprites[i].containsPoint(x1 + sprite.hitWidth, y1) || gameEngine.sprites[i].containsPoint(x1, y1 + sprite.hitHeight) || gameEngine.sprites[i].containsPoint(x1 + sprite.hitWidth, y1 + sprite.hitHeight) || gameEngine.sprites[i].containsPoint(x1 + sprite.hitWidth / 2, y1 + sprite.hitHeight / 2)) {
                        clear = 0;
                     }

                     if (clear == 0) {
                        if (sprite.attr1 == 1 && gameEngine.sprites[i].attr2 > 0) {
                           return false;
                        }

                        if (sprite.attr1 != 1) {
                           // blockedByObstacle is set only when the blocker is sprite 0, the mover
                           // has attr2 > 0 and its attr1 is not 1.
                           if (i == 0 && sprite.attr2 > 0) {
                              this.blockedByObstacle = true;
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
   public static void scrollCamera(int dir) {
      // The map scrolls only when the player is at or past the centre in that direction and
      // clampScroll still has room. Otherwise the sprite moves within the 240x320 screen.
      if (isOnSide(dir) && clampScroll(dir, player.step)) {
         player.stepInPlace(dir);
         return;
      }

      player.moveTo(dir, 0, 0, 240, 320);
   }

   private static boolean isOnSide(int dir) {
      int centerX = player.velocityY + player.frameWidth / 2;
      int centerY = player.velocityX + player.frameHeight / 2;
      // The screen centre is (120, 160). Any other direction, including diagonals, counts as
      // on-side.
      return dir == 1 ? centerY >= 160 : (dir == 2 ? centerY <= 160 : (dir == 3 ? centerX >= 120 : (dir == 4 ? centerX <= 120 : true)));
   }

   // Scrolls the map offset in the given direction while the map edge is not reached.
   private static boolean clampScroll(int dir, int step) {
      boolean result;
      switch(dir) {
      case 1:
         // This reduces to offsetY > 320 - mapRows*cellHeight, keeping offsetY between that
         // minimum and 0. With 40 rows of 16 px the map is 640 px high, so the minimum is -320.
         if (gameEngine.offsetY - step > 320 - gameEngine.mapRows * gameEngine.cellHeight - step) {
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
         // Same bound against the 240-px width. The step is doubled to match the horizontal speed
         // used in canMove.
         if (gameEngine.offsetX - (step << 1) > 240 - gameEngine.mapCols * gameEngine.cellWidth - (step << 1)) {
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
         result = true;
      }

      return result;
   }

   private static boolean isWalkable(int x, int y) {
      // A tile is walkable only if it lies inside the map, has a tile id above 0 and a
      // non-negative attribute, so off-map probes count as walls.
      if (x >= 0 && x < gameEngine.mapCols && y >= 0 && y < gameEngine.mapRows && gameEngine.tileIds[y][x] > 0 && gameEngine.tileAttrs[y][x] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public static void showHint(int hintId) {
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
         // cooldowns[0].
         if (cooldowns[0] != 1) {
            return;
         }

         missionTitle = "【当前任务】";
         missionName = "平定成蟜叛乱";
         missionText = "\n【任务资料】王弟赢成蟜在其门客的煽动下在旧都雍城起兵造反。要去雍城，先到咸阳北。\n游戏界面按0键查看世界地图";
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
         message = player.text;
      }

      // Each call replaces any hint still on screen. Unknown ids give an empty message. Text is
      // wrapped at 190.
      effects = new ScrollText(null, wrapText(message, 190), 0, -30, 10, 0, 0, 1, 30, 3);
   }

   /**
    * The outline is four 1-px offset copies, with the main colour drawn last on top.
    */
   private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int color) {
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
         // '/' (47) maps to glyph 10 and '%' (37) to glyph 11. Digits map to char - 48. Any other
         // character gives an index outside 0..11.
         int glyph = text.charAt(i) == 47 ? 10 : (text.charAt(i) == 37 ? 11 : text.charAt(i) - 48);
         graphics.setClip(x + i * glyphWidth, y, glyphWidth, height);
         // The strip is shifted left by glyph*glyphWidth so only the wanted glyph falls inside the
         // clip window. With glyphWidth 8, '3' at i = 1 and x = 0, the clip spans 8..16 and the
         // strip is drawn at -16, so strip pixels 24..32 (glyph 3) show. The clip is left set
         // after return.
         graphics.drawImage(digits, x + (i - glyph) * glyphWidth, y, 0);
      }

   }

   /**
    * A 15x20 grid of 16-px cells covers 240x320. Phase 0 grows each block by up to 6 px per call
    * toward a full 16x16 while its origin moves up-left. Phase 1 shrinks them back. Other phases
    * only draw.
    */
   private void drawTransition(Graphics graphics, int phase) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);

      for(int col = 0; col < 15; ++col) {
         for(int row = 0; row < 20; ++row) {
            graphics.fillRect(this.cursorX + col * 16, this.cursorY + row * 16, this.cursorOffset, this.focusY);
         }
      }

      if (phase == 0) {
         for(int i = 0; i < 6; ++i) {
            if (this.cursorX >= 0) {
               --this.cursorX;
            }

            if (this.cursorOffset < 16) {
               ++this.cursorOffset;
            }

            if (this.cursorY >= 0) {
               --this.cursorY;
            }

            if (this.focusY < 16) {
               ++this.focusY;
            }
         }
      } else {
         if (phase != 1) {
            return;
         }

         for(int i = 0; i < 6; ++i) {
            if (this.cursorX < 8) {
               ++this.cursorX;
            }

            if (this.cursorOffset > 0) {
               --this.cursorOffset;
            }

            if (this.cursorY < 8) {
               ++this.cursorY;
            }

            if (this.focusY > 0) {
               --this.focusY;
            }
         }
      }

   }

   private static int normalizeDirection(int dir) {
      // -11 is folded into -7, and every other value passes through.
      if (dir == -11) {
         dir = -7;
      }

      return dir;
   }

   /**
    * Returns the first index whose id matches and has a scene name. The same index selects the
    * script name in loadScene.
    */
   private static int findTownIndex(int townId) {
      int count = gameEngine.ids.length;

      for(int i = 0; i < count; ++i) {
         if (townId == gameEngine.ids[i] && gameEngine.strings[i] != null) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Fires only on the exact tile and facing state given. The dialogue chosen depends on the story
    * stage in labels[2].
    */
   private static boolean checkStoryTrigger(int state, int targetX, int targetY) {
      int playerTileX = player.offsetX / gameEngine.cellWidth;
      int playerTileY = player.offsetY / gameEngine.cellHeight;
      if (playerTileX != targetX) {
         return false;
      } else if (playerTileY != targetY) {
         return false;
      } else if (player.state != state) {
         return false;
      } else {
         if (gameEngine.labels[2].value == 0) {
            if (playerTileX != 22 && playerTileY != 13) {
               if (playerTileX == 17 || playerTileY == 10) {
                  gameEngine.loadScript(context, "/dia5.s");
                  return true;
               }

               if (playerTileX == 13 || playerTileY == 16) {
                  if (gameEngine.header[0] == 1 && gameEngine.header[1] == 1) {
                     return false;
                  }

                  if (gameEngine.header[0] == 1) {
                     if (gameEngine.labels[0].value != 2) {
                        gameEngine.loadScript(context, "/dia4.s");
                        player.timer += 100;
                     } else {
                        gameEngine.loadScript(context, "/dia3.s");
                     }

                     return true;
                  }

                  gameEngine.loadScript(context, "/dia2.s");
                  return true;
               }
            } else {
               if (gameEngine.labels[1].value == 0) {
                  gameEngine.loadScript(context, "/dia.s");
                  return true;
               }

               if (gameEngine.labels[1].value == 1) {
                  gameEngine.loadScript(context, "/dia1.s");
                  return true;
               }
            }
         } else {
            // cooldowns marks each stage-1 dialogue already played. Later visits fall through to
            // repeat dialogues, checked from the latest progress first.
            if (gameEngine.labels[2].value == 1) {
               if (gameEngine.header[0] == 0 && cooldowns[0] == 0) {
                  cooldowns[0] = 1;
                  gameEngine.loadScript(context, "/dia.s");
                  dialogState = 1;
                  return true;
               }

               if (gameEngine.header[1] == 0 && gameEngine.header[0] == 1 && cooldowns[1] == 0) {
                  cooldowns[1] = 1;
                  gameEngine.loadScript(context, "/dia1.s");
                  return true;
               }

               if (gameEngine.header[0] == 1 && gameEngine.header[1] == 1 && gameEngine.header[2] == 0 && cooldowns[2] == 0) {
                  cooldowns[2] = 1;
                  gameEngine.loadScript(context, "/dia2.s");
                  return true;
               }

               if (gameEngine.header[0] == 1 && gameEngine.header[1] == 1 && gameEngine.header[2] == 1 && gameEngine.header[3] == 0 && cooldowns[3] == 0) {
                  cooldowns[3] = 1;
                  gameEngine.loadScript(context, "/dia3.s");
                  return true;
               }

               if (cooldowns[3] == 1) {
                  gameEngine.loadScript(context, "/dia4.s");
                  return true;
               }

               if (cooldowns[2] == 1) {
                  gameEngine.loadScript(context, "/dia5.s");
                  return true;
               }

               if (cooldowns[1] == 1) {
                  gameEngine.loadScript(context, "/dia6.s");
                  return true;
               }

               gameEngine.loadScript(context, "/dia7.s");
               return true;
            }

            if (gameEngine.labels[2].value == 5) {
               if (gameEngine.header[0] == 1 && gameEngine.header[1] == 1 && gameEngine.header[2] == 0) {
                  gameEngine.loadScript(context, "/dia.s");
                  // header[2] is set so the next visit takes the dia1 branch instead.
                  gameEngine.header[2] = 1;
                  showHint(10);
                  player.playAnimation(2);
                  if (player.state != 5) {
                     return false;
                  }
               } else {
                  if (gameEngine.header[0] != 1 || gameEngine.header[1] != 1 || gameEngine.header[2] != 1) {
                     return false;
                  }

                  gameEngine.loadScript(context, "/dia1.s");
                  showHint(10);
                  player.playAnimation(2);
                  if (player.state != 5) {
                     return false;
                  }
               }

               // The animation is reset only when the player faces state 5. This stage returns
               // false even after a script was loaded.
               player.frameIndex = 0;
               player.tickCounter = 0;
               player.animIndex = 7;
            }
         }

         return false;
      }
   }

}
