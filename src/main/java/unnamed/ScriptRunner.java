/*
 * Interprets small line-based scripts that drive scenes: loading maps and tilesets, placing
 * sprites and the player, showing messages and dialogs, and keeping named integer labels for
 * conditions. loadScript splits a script into up to 100 lines and sets the shared status to 1.
 * Then either step runs one line per call, or, in batchMode, executeAll runs them all and resets.
 * Each line's first character selects the command, and the rest is a comma-separated argument
 * list. Scene loading reads binary map data, then sets camera offsets and drawing buffers held in
 * GameState.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScriptRunner {
   /**
    * Shared run state: 1 means a script is ready, 2 finished or cleared, 3 waiting on an open
    * dialog; step and executeAll run only at 1.
    */
   public static int status = 0;
   public boolean batchMode = false;
   private static ScriptRunner instance = null;
   /**
    * Holds at most 100 non-blank lines of the loaded script; reset blanks every slot.
    */
   public String[] lines = new String[100];
   public int lineIndex = 0;
   public int lineCount = 0;
   private String currentLine = "";
   private int currentOpcode = 0;
   /**
    * Named integer variables set by '?' and ':' lines and read by conditions; at most 4 fit, and
    * labelCount is static while the array belongs to the instance.
    */
   public StoryLine[] labels;
   public static int labelCount = 0;
   /**
    * Camera offset in pixels, never above 0 after loadScene clamps it.
    */
   public int offsetX;
   public int offsetY;
   public int mapRows;
   public int mapColumns;
   public int tileWidth;
   public int tileHeight;
   public int visibleCols;
   public int visibleRows;
   public int bufferCol;
   public int bufferRow;
   /**
    * Read position in the scene bytes; loadScene zeroes it before each read.
    */
   public int readPtr;
   public Image tileset;
   /**
    * Tile grids; readSceneV1 indexes them [column][row], readSceneV2 [row][column].
    */
   public byte[][] baseLayer;
   public byte[][] topLayer;
   public String[] stringTable;
   public int[] stringOffsets;
   public int formatVersion;
   public boolean hasExtraTileData = false;
   public boolean hasExtraMetaData = false;
   public byte[] extraTileData;
   public byte[] extraMetaData;
   /**
    * Sprites fill the 60 slots in order from spriteCount; clearSprites keeps slot 0.
    */
   public Sprite[] sprites = new Sprite[60];
   public int spriteCount;
   public byte[] storyFlags = new byte[5];
   public ScrollText scrollText;
   /**
    * Selects which scene byte format loadScene reads: 1 or 2.
    */
   public static int version = 2;

   private ScriptRunner() {
   }

   public static ScriptRunner getInstance() {
      if (instance == null) {
         instance = new ScriptRunner();
      }

      return instance;
   }

   public final void step() {
      // Runs one line per call, only when status is 1 and batch mode is off; once lineIndex
      // reaches lineCount, status becomes 2.
      if (isReady() && !this.batchMode) {
         this.currentLine = "";
         this.currentOpcode = 0;
         if (this.lineIndex < this.lineCount) {
            this.currentLine = this.lines[this.lineIndex];
            this.currentOpcode = this.currentLine.charAt(0);
            // Opcode '1' loads a new script, which resets the line index itself
            if (this.currentOpcode == 49 && getArgument(this.currentLine, 1) != null) {
               this.executeCommand();
            } else {
               this.executeCommand();
               this.lineIndex++;
            }
         } else {
            status = 2;
         }
      }
   }

   public final void executeAll() {
      if (isReady() && this.batchMode) {
         this.currentLine = "";
         this.currentOpcode = 0;

         // lineIndex is a field, so skipBlock can move it; the loop's increment then steps past
         // the "<" line it stops on.
         for (this.lineIndex = 0; this.lineIndex < this.lineCount; this.lineIndex++) {
            this.currentLine = this.lines[this.lineIndex];
            this.currentOpcode = this.currentLine.charAt(0);
            this.executeCommand();
            // A loaded script runs from its first line, as in step mode.
            if (this.currentOpcode == 49 && getArgument(this.currentLine, 1) != null) {
               this.lineIndex = -1;
            }
         }

         // Afterwards the lines are cleared and status becomes 2, so a batch script runs once.
         this.reset();
      }
   }

   // The first character of a script line selects the command
   private void executeCommand() {
      // Opcodes are characters: '0' to '9' are 48 to 57, ':' 58, ';' 59, '?' 63, 'C' 67, 'H' 72,
      // 'I' 73; '6', '=', '>', '<' and any others do nothing.
      switch (this.currentOpcode) {
         case 48:
            setScreen(getArgument(this.currentLine, 1));
            break;
         case 49:
            // loadScript calls reset, which sets lineIndex to 0; step and executeAll rely on that
            // to start the new script from its top.
            String scriptName = getArgument(this.currentLine, 1);
            loadScript(GameState.archive, scriptName);
            break;
         case 50:
            showMessage(getArgument(this.currentLine, 1));
            break;
         case 51:
            String sceneName = getArgument(this.currentLine, 1);
            String imageName = getArgument(this.currentLine, 2);
            this.loadScene(sceneName, imageName);
            break;
         case 52:
            int spriteKind = getIntArgument(this.currentLine, 1);
            String directionName = getArgument(this.currentLine, 2);
            int cellX = getIntArgument(this.currentLine, 3);
            int cellY = getIntArgument(this.currentLine, 4);
            this.addSprite(spriteKind, directionName, cellX, cellY);
            break;
         case 53:
            String stateName = getArgument(this.currentLine, 1);
            GameState.player.setState(Sprite.directionFromName(stateName));
            break;
         case 54:
         case 61:
         case 62:
         default:
            break;
         case 55:
            setScriptReady();
            break;
         case 56:
            // Target position given in tiles, converted to pixels by placePlayer.
            int cols = getIntArgument(this.currentLine, 1);
            int rows = getIntArgument(this.currentLine, 2);
            this.placePlayer(cols, rows);
            break;
         case 57:
            // The first argument is read and not used; the text is the second and an image number
            // the third.
            getArgument(this.currentLine, 1);
            String dialogText = getArgument(this.currentLine, 2);
            int imageId = getIntArgument(this.currentLine, 3);
            this.openDialog(dialogText, imageId);
            break;
         case 58:
            this.assignVariable(this.currentLine);
            break;
         case 59:
            // Opens a conditional block closed by a "<" line; see skipBlock.
            this.skipBlock(this.currentLine);
            break;
         case 63:
            String labelName = getArgument(this.currentLine, 1);
            int labelValue = getIntArgument(this.currentLine, 2);
            this.addLabel(labelName, labelValue);
            break;
         case 67:
            int timerValue = getIntArgument(this.currentLine, 1);
            GameState.showHint(timerValue);
            break;
         case 72:
            GameState.setSceneId(32);
            break;
         case 73:
            selectOption(getIntArgument(this.currentLine, 1));
      }
   }

   private void placePlayer(int cols, int rows) {
      this.offsetY = 0;
      this.offsetX = 0;
      GameState.player.reset();

      // The player starts from his reset position and is moved by repeated movePlayer calls until
      // the distance covered reaches the target; horizontal passes count twice the player's step.
      // With tileWidth 16, 5 columns and step 4, 80 px takes 10 calls; 3 rows of 16 px take 12
      // calls.
      for (int moved = 0; moved < cols * this.tileWidth; moved += 2 * GameState.player.step) {
         GameState.movePlayer(3);
      }

      for (int moved = 0; moved < rows * this.tileHeight; moved += GameState.player.step) {
         GameState.movePlayer(1);
      }
   }

   private void addSprite(int kind, String directionName, int cellX, int cellY) {
      // Each sprite gets the next counter value as its id; its position is the cell times the tile
      // size, so cell (3,5) with 16-px tiles is (48,80).
      GameState.spriteCounter++;
      Sprite sprite = new Sprite(kind, GameState.spriteCounter);
      sprite.setState(Sprite.directionFromName(directionName));
      sprite.offsetX = cellX * this.tileWidth;
      sprite.offsetY = cellY * this.tileHeight;
      this.sprites[this.spriteCount++] = sprite;
   }

   private void loadScene(String sceneName, String resName) {
      this.offsetY = 0;
      this.offsetX = 0;
      // readPtr must be zero before readSceneV1 or readSceneV2, which read from it and advance it;
      // sprites are cleared and the tileset is loaded before the map data.
      this.readPtr = 0;
      GameState.redrawMap = true;
      this.clearSprites();
      this.loadTileset(resName);
      byte[] data = GameState.archive.getEntry(sceneName);
      switch (version) {
         case 1:
            this.readSceneV1(data);
            break;
         case 2:
            this.readSceneV2(data);
      }

      // The player keeps his place (a continued game has restored it), so the camera and his
      // screen position follow him inside the map; an 8 line afterwards places him anew.
      this.offsetX = Math.min(0, Math.max(240 - this.mapColumns * this.tileWidth, 120 - GameState.player.offsetX));
      this.offsetY = Math.min(0, Math.max(320 - this.mapRows * this.tileHeight, 160 - GameState.player.offsetY));
      // The player's screen position is his map position plus the camera offset. For a 480-px-wide
      // map with the player at x 400: 120 - 400 = -280, 240 - 480 = -240, so the offset is -240
      // and he is drawn at x 160.
      GameState.player.velocityX = GameState.player.offsetX + this.offsetX;
      GameState.player.velocityY = GameState.player.offsetY + this.offsetY;

      // Ceiling division: 240 px of 16-px tiles is 15 columns; with 18-px tiles, 13 remainder 6
      // gives 14.
      this.visibleCols = 240 % this.tileWidth == 0 ? 240 / this.tileWidth : 240 / this.tileWidth + 1;
      this.visibleRows = 320 % this.tileHeight == 0 ? 320 / this.tileHeight : 320 / this.tileHeight + 1;
      this.tileset.getWidth();
      this.tileset.getHeight();
      // The buffers are created only for the first scene, at (visible count + 1) × 16 px per side,
      // so 15 columns give 256 px; later scenes reuse them. The row buffer's height is the first
      // scene's tile height.
      if (GameState.mapBuffer == null) {
         GameState.mapBuffer = Image.createImage(this.visibleCols + 1 << 4, this.visibleRows + 1 << 4);
      }

      if (GameState.rowBuffer == null) {
         GameState.rowBuffer = Image.createImage(this.visibleCols + 1 << 4, this.tileHeight);
      }

      // Graphics for both buffers are fetched again on every load.
      GameState.mapGraphics = GameState.mapBuffer.getGraphics();
      GameState.rowGraphics = GameState.rowBuffer.getGraphics();
   }

   private void loadTileset(String name) {
      this.tileset = ImageCache.load(name);
   }

   public static void setScreen(String screenName) {
      // The current archive is released before the new one replaces it.
      GameState.archive.release();
      GameState.archive = new ResourceArchive(screenName);
   }

   private static void showMessage(String message) {
      GameState.message = message;
      GameState.setSceneId(31);
   }

   private void reset() {
      // Blanks all 100 slots and zeroes index and count; loadScript calls it so no line of the
      // previous script runs.
      for (int index = 0; index < 100; index++) {
         this.lines[index] = "";
      }

      this.lineIndex = 0;
      this.lineCount = 0;
      status = 2;
   }

   public final void loadScript(ResourceArchive resourceArchive, String scriptName) {
      // A null or blank name leaves the current script and status unchanged.
      if (scriptName != null && scriptName.trim().length() > 0) {
         // The appended '\r' ends the last line too.
         String text = new StringBuffer(String.valueOf(resourceArchive.getString(scriptName))).append('\r').toString();
         int lineStart = 0;
         this.reset();

         for (int pos = 0; pos < text.length(); pos++) {
            if (text.charAt(pos) == '\r') {
               String line = new String(text.substring(lineStart, pos).trim());
               // lineStart lands on the '\r' itself; trim drops it and any '\n', so "\r\n" endings
               // work. For "a\rb" the lines are "a", then "\rb", which trims to "b".
               lineStart = pos;
               // Blank lines are dropped, so lineCount counts non-blank lines only.
               if (line.trim().length() > 0) {
                  this.lines[this.lineCount] = line;
                  this.lineCount++;
               }
            }
         }

         status = 1;
      }
   }

   private static boolean isReady() {
      return status == 1;
   }

   private void addLabel(String name, int value) {
      // The array is created lazily with room for 4 labels; creating it resets the static count,
      // so after clearLabels the next '?' line starts a fresh list.
      if (this.labels == null) {
         this.labels = new StoryLine[4];
         labelCount = 0;
      }

      StoryLine label = new StoryLine();
      label.text = name;
      label.value = value;
      this.labels[labelCount] = label;
      labelCount++;
   }

   public final void clearLabels() {
      this.labels = null;
   }

   private int findLabelIndex(String name) {
      // Names compare without regard to case; only the labels added so far are read.
      for (int index = 0; index < labelCount; index++) {
         if (this.labels[index].text.toLowerCase().compareTo(name.toLowerCase()) == 0) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Returns -1 for an unknown name; evalComparison takes -1 on its right side to mean the text is
    * a number, not a label.
    */
   private int findLabelValue(String name) {
      for (int index = 0; index < labelCount; index++) {
         if (this.labels[index].text.toLowerCase().compareTo(name.toLowerCase()) == 0) {
            return this.labels[index].value;
         }
      }

      return -1;
   }

   private void assignVariable(String command) {
      if (command != null) {
         // Format is ":name=value": the name is the text before the first '=', the value the text
         // after it, so ":gold=5" sets gold to 5. The label must already exist from a '?' line.
         String body = command.substring(1, command.length());
         int labelIndex = this.findLabelIndex(splitField(body, 1, "="));
         int value = parseInt(body.substring(body.indexOf(61) + 1, body.length()));
         this.labels[labelIndex].value = value;
      }
   }

   // When the condition fails, skip lines up to the closing "<" marker
   private void skipBlock(String condition) {
      if (!this.evalCondition(getArgument(condition, 1))) {
         // Scanning starts at the ';' line itself and leaves lineIndex on the "<" line, which the
         // caller's increment steps past. When the condition holds, nothing is skipped and the "<"
         // line later runs as a command with no case. With no "<" line, lineIndex reaches
         // lineCount.
         for (int index = this.lineIndex; index < this.lineCount; index++) {
            if (this.lines[index].compareTo("<") == 0) {
               return;
            }

            this.lineIndex++;
         }
      }
   }

   private void openDialog(String text, int imageId) {
      this.scrollText = new ScrollText(
         null, GameState.wrapText(text, 195), -240, 320, 0, 320, 0, 0, 20, 0
      );
      if (imageId == 0) {
         this.scrollText.cornerImage = GameState.elevatorImage;
      } else {
         this.scrollText.cornerImage = ImageCache.load(new StringBuffer("/").append(imageId).append(".png").toString());
      }

      this.scrollText.frameCount = 0;
      GameState.setSceneId(34);
      // Status 3 pauses step and executeAll until status is 1 again.
      status = 3;
   }

   private static void setScriptReady() {
      GameState.scriptReady = true;
   }

   private void clearSprites() {
      // Slot 0 is kept, and the count restarts at 1.
      for (int index = 1; index < this.spriteCount; index++) {
         this.sprites[index] = null;
      }

      this.spriteCount = 1;
   }

   private static String getArgument(String command, int index) {
      String body;
      // Drops the opcode and trims; a line with nothing after the opcode gives null. A ',' is
      // appended so the last field also ends in a delimiter. For "42,up,3,5", field 1 is "2" and
      // field 2 is "up". Fields are not trimmed, so a space after a comma stays in the value.
      if ((body = new String(command.substring(1, command.length()).trim())).length() <= 0) {
         return null;
      } else {
         String fields = new StringBuffer(String.valueOf(body)).append(",").toString();
         return splitField(fields, index, ",");
      }
   }

   private int getIntArgument(String command, int index) {
      return parseInt(getArgument(command, index));
   }

   private static int parseInt(String value) {
      // Malformed, padded or missing arguments raise NumberFormatException.
      return Integer.valueOf(value);
   }

   private static String splitField(String text, int fieldIndex, String delimiter) {
      // Fields are 1-based: a field starts just after the (n-1)th delimiter and ends at the nth
      // delimiter or at the end of the text, so field 1 of "a=b" with "=" is "a".
      int start = findFieldStart(text, fieldIndex, delimiter);
      int end = findFieldEnd(text, fieldIndex, delimiter);
      return new String(text.substring(start, end));
   }

   private static int findFieldStart(String text, int fieldIndex, String delimiter) {
      if (fieldIndex == 1) {
         return 0;
      } else {
         int searchFrom = 0;
         int field = 1;

         do {
            int found;
            if ((found = text.indexOf(delimiter, searchFrom)) == -1) {
               return -1;
            }

            field++;
            searchFrom = found + delimiter.length();
         } while (field != fieldIndex);

         return searchFrom;
      }
   }

   private static int findFieldEnd(String text, int fieldIndex, String delimiter) {
      int field = 0;
      int searchFrom = 0;

      while (true) {
         int found;
         if ((found = text.indexOf(delimiter, searchFrom)) == -1) {
            return text.length();
         }

         if (++field == fieldIndex) {
            return found;
         }

         searchFrom = found + delimiter.length();
      }
   }

   private boolean evalCondition(String condition) {
      // "&&" is looked for before "||", and only the first one found splits the condition; each
      // side goes to evalComparison. The character before the operator is dropped as well, so it
      // is written after a space: "a=1 && b>2" gives "a=1" and "b>2".
      String[] operators = new String[]{"&&", "||"};
      int operatorPos = -1;
      int operator = -1;

      for (int index = 0; index < operators.length; index += 1) {
         if ((operatorPos = condition.indexOf(operators[index])) >= 0) {
            operator = index;
            break;
         }
      }

      if (operator >= 0) {
         String left = condition.substring(0, operatorPos - 1).trim();
         String right = condition.substring(operatorPos + 2, condition.length()).trim();
         if (operator == 0) {
            if (this.evalComparison(left) && this.evalComparison(right)) {
               return true;
            }

            return false;
         }

         if (operator == 1) {
            if (this.evalComparison(left) || this.evalComparison(right)) {
               return true;
            }

            return false;
         }
      }

      return this.evalComparison(condition);
   }

   // Operators: "<", "=", ">", "!" (not equal), "]" (greater or equal), "[" (less or equal)
   private boolean evalComparison(String expression) {
      // The operator is the first in this list order that appears anywhere, not the leftmost in
      // the text. The left side must be a label name (unknown gives -1); the right side is a
      // label's value if that name exists, else a number. With gold at 7, "gold]5" is 7 >= 5,
      // true.
      String[] operators = new String[]{"<", "=", ">", "!", "]", "["};
      int operator = 0;
      int operatorPos = -1;

      for (int index = 0; index < operators.length; index += 1) {
         if ((operatorPos = expression.indexOf(operators[index])) >= 0) {
            operator = index;
            break;
         }
      }

      int left = this.findLabelValue(expression.substring(0, operatorPos));
      String rightText = expression.substring(operatorPos + 1, expression.length());
      int right;
      if ((right = this.findLabelValue(rightText)) == -1) {
         right = parseInt(rightText);
      }

      switch (operator) {
         case 0:
            if (left < right) {
               return true;
            }

            return false;
         case 1:
            if (left == right) {
               return true;
            }

            return false;
         case 2:
            if (left > right) {
               return true;
            }

            return false;
         case 3:
            if (left != right) {
               return true;
            }

            return false;
         case 4:
            if (left >= right) {
               return true;
            }

            return false;
         case 5:
            if (left <= right) {
               return true;
            }

            return false;
         default:
            return true;
      }
   }

   private void updateFlags() {
      // formatVersion acts as two bits: 1 adds extra tile data, 2 extra meta data, 3 both, 0
      // neither; any other value leaves the flags from the previous scene.
      if (this.formatVersion == 0) {
         this.hasExtraTileData = false;
         this.hasExtraMetaData = false;
      } else if (this.formatVersion == 1) {
         this.hasExtraTileData = true;
         this.hasExtraMetaData = false;
      } else if (this.formatVersion == 2) {
         this.hasExtraTileData = false;
         this.hasExtraMetaData = true;
      } else {
         if (this.formatVersion != 3) {
            return;
         }

         this.hasExtraTileData = true;
         this.hasExtraMetaData = true;
      }
   }

   private void readSceneV1(byte[] data) {
      // Header bytes are signed, so sizes above 127 read as negative. Per cell, the base byte and
      // the top byte alternate, rows outermost.
      this.mapColumns = data[this.readPtr++];
      this.mapRows = data[this.readPtr++];
      this.tileWidth = data[this.readPtr++];
      this.tileHeight = data[this.readPtr++];
      this.baseLayer = new byte[this.mapColumns][this.mapRows];
      this.topLayer = new byte[this.mapColumns][this.mapRows];

      for (int row = 0; row < this.mapRows; row++) {
         for (int col = 0; col < this.mapColumns; col++) {
            this.baseLayer[col][row] = data[this.readPtr++];
            this.topLayer[col][row] = data[this.readPtr++];
         }
      }

      // String table: a count byte, then per entry a big-endian 16-bit offset, a length byte and
      // that many bytes; bytes 0x01, 0x2C give offset 300. Bytes decode with the platform default
      // encoding.
      byte stringCount = data[this.readPtr++];
      this.stringTable = new String[stringCount];
      this.stringOffsets = new int[stringCount];

      for (int index = 0; index < stringCount; index++) {
         int offset = (data[this.readPtr++] & 0xFF) << 8 | data[this.readPtr++] & 0xFF;
         byte length = data[this.readPtr++];
         this.stringOffsets[index] = offset;
         this.stringTable[index] = new String(data, this.readPtr, length);
         this.readPtr += length;
      }
   }

   // Format 2: tile grid, optional extra tile layer, meta grid, optional extra meta layer, string table
   private void readSceneV2(byte[] data) {
      // Unlike readSceneV1, this format starts with a format byte and stores each layer as a
      // complete grid.
      this.formatVersion = data[this.readPtr++];
      this.updateFlags();
      this.mapColumns = data[this.readPtr++];
      this.mapRows = data[this.readPtr++];
      this.tileWidth = data[this.readPtr++];
      this.tileHeight = data[this.readPtr++];
      this.baseLayer = new byte[this.mapRows][this.mapColumns];
      this.topLayer = new byte[this.mapRows][this.mapColumns];

      for (int row = 0; row < this.mapRows; row++) {
         for (int col = 0; col < this.mapColumns; col++) {
            this.baseLayer[row][col] = data[this.readPtr++];
         }
      }

      if (this.hasExtraTileData) {
         this.extraTileData = new byte[this.mapRows * this.mapColumns];
         // Each extra block is mapRows × mapColumns bytes, copied raw.
         System.arraycopy(data, this.readPtr, this.extraTileData, 0, this.extraTileData.length);
         this.readPtr += this.extraTileData.length;
      }

      for (int row = 0; row < this.mapRows; row++) {
         for (int col = 0; col < this.mapColumns; col++) {
            this.topLayer[row][col] = data[this.readPtr++];
         }
      }

      if (this.hasExtraMetaData) {
         this.extraMetaData = new byte[this.mapRows * this.mapColumns];
         System.arraycopy(data, this.readPtr, this.extraMetaData, 0, this.extraMetaData.length);
         this.readPtr += this.extraMetaData.length;
      }

      // Same string table layout as readSceneV1.
      byte stringCount = data[this.readPtr++];
      this.stringTable = new String[stringCount];
      this.stringOffsets = new int[stringCount];

      for (int index = 0; index < stringCount; index++) {
         int offset = (data[this.readPtr++] & 0xFF) << 8 | data[this.readPtr++] & 0xFF;
         byte length = data[this.readPtr++];
         this.stringOffsets[index] = offset;
         this.stringTable[index] = new String(data, this.readPtr, length);
         this.readPtr += length;
      }
   }

   private static void selectOption(int optionIndex) {
      // Scene 38 is selected for every index before any mode is chosen.
      GameState.setSceneId(38);
      int mode;
      if (optionIndex == 0) {
         mode = 380;
      } else {
         // Only options 0 and 1 set a mode; others just switch the screen.
         if (optionIndex != 1) {
            return;
         }

         mode = 381;
      }

      GameState.setMode(mode);
   }
}
