/*
 * Holds one game actor: a stat record decoded from GameState.spriteData, images picked by type, a
 * position offset and the counters that drive drawing. The constructor reads the record, loads
 * images, sizes one frame and calls reset, in that order. Callers then set facing with setState or
 * setDirection, position with move or moveBounded, and animation with playAnimation or
 * setAnimation. paint, called once per frame, both draws and advances the animation counters, so
 * every timing here counts paint calls. Type 0 draws from an AnimationFrames table, other types
 * from sheets clipped to one cell, and shared GameState fields supply the NPC image arrays, the
 * flash and effect flags and the overlay images.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    // Size of the struct with information about the sprites 
    private static final int NUM_FIELDS = 14;

    /**
     * Stored from the constructor argument; nothing in this class reads it.
     */
    public int serial;
    // path of the sprite's image, without extension
    public String imagePath;
    /**
     * Selects the data record, the image set and the paint routine: 0 uses the AnimationFrames
     * path, 1–6 a single sheet, 10–18 two sheets shared through GameState; any other value leaves
     * images null, and the constructor then throws while sizing the frame.
     */
    public int type;
    public int rank;
    /**
     * hp, mp and talentPoints each start equal to their max or base partner read from the record;
     * this class only sets them.
     */
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int talentPoints;
    public int baseTalentPoints;
    /**
     * Counts paints of enemy animation state 6; at 68 it resets and the sprite is marked removed.
     */
    public int dashTimer;
    // rows and columns of the sprite sheet
    public int frameRows;
    public int frameColumns;
    // the sprite's step when moving
    public int step;
    public int attack;
    public int defense;
    // the region where a point hits the sprite
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
    // the player's gold, also used as a timer by the enemies
    public int gold;
    /**
     * Set to 1 only for type 0 here; other types keep 0.
     */
    public int controlMode;
    // the sprite's position in the game engine
    public int offsetX, offsetY;
    // the accumulated movement inside the bounds
    public int velocityX, velocityY;
    // the size of one frame in pixels
    public int xDim, yDim;
    // state that the sprite is going to be
    public byte state;
    /**
     * Set true by reset; paint does not consult it, and only removed stops drawing.
     */
    public boolean visible;
    /**
     * Counts main-character paints while GameState.effectPlaying is set; the 12th such paint ends
     * the effect.
     */
    public int effectX;
    /**
     * Counts down once per effect paint while positive; |flashIndex - 7| picks the 25-pixel column
     * of GameState.effectImage.
     */
    public int flashIndex;
    public String text;
    // the actions allowed in the current state
    public byte[] possibleStates;
    public Image[] images;
    /**
     * Chosen by playAnimation; for enemies 0 loops the first sheet, 1 shows dust, 2 the second
     * sheet, 3 sparkle, 4 puff, 5 smoke and 6 the dash image. Types 1–6 own a single image and
     * must stay at 0.
     */
    public byte animState;
    /**
     * Read cursor into GameState.spriteData; each readShort advances it by two bytes.
     */
    public int dataIndex;
    /**
     * Once true, paint returns at once; it is set when the dash animation ends.
     */
    public boolean removed;
    /**
     * For type 0 the frame within animIndex's sequence; for enemies a paint counter in states 0
     * and 2.
     */
    public int frameIndex;
    /**
     * Paints spent on the current frame for type 0; paints spent in enemy state 5.
     */
    public int tickCounter;
    /**
     * Row of animation.frameCoords and frameSizes used by type 0; setState sets it from the facing
     * (5→6, 6→16, 7→1, 8→11).
     */
    public int animIndex;
    public AnimationFrames animation;
    // the image of the player's animation
    public Image sprite;
    /**
     * Remaining paints of the hit flash, decremented before each test: while still above 3 the
     * flash is drawn at the sprite, and for the final four paints it is shifted left by half its
     * width.
     */
    public int sparkTimer;
    /**
     * Set when a type 0 sequence wraps back to its first frame; nothing here clears it.
     */
    public boolean finished;
    public int actionTimer;
    /**
     * Column counter for types 1–5 and a per-paint counter for enemies; playAnimation compares it
     * with tickDelay to refuse early state changes.
     */
    public int auxTime;
    /**
     * Paces auxTime for types 1–5; for enemies it is the value auxTime must exceed before
     * playAnimation accepts a new state.
     */
    public int tickDelay;

    /**
     * Reads an unsigned big-endian 16-bit value (0–65535) and moves dataIndex past it; masking
     * with 0xFF stops byte sign extension, so bytes 0x01 0xF4 give 500.
     */
    private int readShort() {
        return (GameState.spriteData[dataIndex++] & 0x000000FF) << 8 | GameState.spriteData[dataIndex++] & 0x000000FF;
    }
    
    // the sprite's constructor reads the sprite's data record and loads its images
    public Sprite(int type_, int serial_) {

        type = type_;
        serial = serial_;
        animState = 0;
        text = "";
        // setState and setDirection fill these two slots, so the array must exist before reset
        // calls setState(5) at the end of construction.
        possibleStates = new byte[2];

        // Only type 0 starts with 100 gold; enemies start at 0 and later use the field as a paint
        // counter.
        if (this.type == 0) {
            gold = 100;
        }
        // offset of this sprite's record in the data table
        dataIndex = 2 + type_ * NUM_FIELDS * 2;
        // the first value is skipped
        readShort();
        // Records follow a two-byte header and hold 14 shorts (28 bytes) each, so type 10 starts
        // at byte 282; the skipped short plus the 13 reads here consume exactly one record.
        rank = readShort();
        hp = maxHp = readShort();
        mp = maxMp = readShort();
        talentPoints = baseTalentPoints = readShort();
        frameRows = readShort();
        frameColumns = readShort();
        step = readShort();
        attack = readShort();
        defense = readShort();
        // the region where the sprite can be hit
        hitX = readShort();
        hitY = readShort();
        hitWidth = readShort();
        hitHeight = readShort();
        // spriteNames is indexed by type, so it needs an entry for every type used.
        imagePath = "/" + GameState.spriteNames[this.type];
        removed = false;

        // imagePath must be set before this call because types 1–6 build their file name from it;
        // loadImages also overwrites step and the frame size for type 0 and finishes with reset.
        loadImages();
    }

    /**
     * Fills images, or animation and sprite for type 0, then derives one frame's size from the
     * first sheet and resets position and facing.
     */
    private void loadImages() {
        // Every shared NPC array is cleared first, so the null checks below always pass and each
        // new enemy loads its pair of sheets again; the shared array then holds the newest copies,
        // while earlier sprites keep their own references in images.
        GameState.npc0Images = null;
        GameState.npc1Images = null;
        GameState.npc2Images = null;
        GameState.npc3Images = null;
        GameState.npc4Images = null;
        GameState.npc5Images = null;
        GameState.npc6Images = null;
        GameState.npc7Images = null;
        GameState.npc8Images = null;
        switch (type) {
            case 0:
                // Type 0 uses an AnimationFrames table plus one sheet instead of images; the step
                // from the record is replaced by 2, and the 25x38 size set here is replaced by
                // 17x38 after the switch.
                animation = new AnimationFrames();
                animation.load(new DataInputStream(getClass().getResourceAsStream("/music/11.wav")));
                sprite = ImageCache.load("/0.11.png");
                controlMode = 1;
                step = 2;
                animIndex = 0;
                tickCounter = 0;
                frameIndex = 0;
                xDim = 25;
                yDim = 38;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Types 1–6 load one sheet at imagePath plus .png; if the resource is missing,
                // ImageCache.load returns null and the frame sizing below throws.
                images = new Image[1];
                images[0] = ImageCache.load(imagePath + ".png");
                break;
            case 10:
                // Types 10–18 take two sheets, npcN_0.png and npcN_1.png with N = type - 10,
                // copied by reference from the matching GameState array.
                images = new Image[2];
                if (GameState.npc0Images == null) {
                    GameState.npc0Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc0Images[i] = ImageCache.load("/npc0_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc0Images[i];
                }
                break;
            case 11:
                images = new Image[2];
                if (GameState.npc1Images == null) {
                    GameState.npc1Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc1Images[i] = ImageCache.load("/npc1_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc1Images[i];
                }
                break;
            case 12:
                images = new Image[2];
                if (GameState.npc2Images == null) {
                    GameState.npc2Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc2Images[i] = ImageCache.load("/npc2_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc2Images[i];
                }
                break;
            case 13:
                images = new Image[2];
                if (GameState.npc3Images == null) {
                    GameState.npc3Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc3Images[i] = ImageCache.load("/npc3_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc3Images[i];
                }
                break;
            case 14:
                images = new Image[2];
                if (GameState.npc4Images == null) {
                    GameState.npc4Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc4Images[i] = ImageCache.load("/npc4_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc4Images[i];
                }
                break;
            case 15:
                images = new Image[2];
                if (GameState.npc5Images == null) {
                    GameState.npc5Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc5Images[i] = ImageCache.load("/npc5_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc5Images[i];
                }
                break;
            case 16:
                images = new Image[2];
                if (GameState.npc6Images == null) {
                    GameState.npc6Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc6Images[i] = ImageCache.load("/npc6_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc6Images[i];
                }
                break;
            case 17:
                images = new Image[2];
                if (GameState.npc7Images == null) {
                    GameState.npc7Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc7Images[i] = ImageCache.load("/npc7_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc7Images[i];
                }
                break;
            case 18:
                images = new Image[2];
                if (GameState.npc8Images == null) {
                    GameState.npc8Images = new Image[2];
                    for (int i = 0; i < images.length; i++) {
                        GameState.npc8Images[i] = ImageCache.load("/npc8_" + i + ".png");
                    }
                }
                for (int i = 0; i < images.length; i++) {
                    images[i] = GameState.npc8Images[i];
                }
                break;
        }

        // the player has a fixed frame size, the others take it from their sprite sheet
        if (type == 0) {
            xDim = 17;
            yDim = 38;
        } else {
            // Frame size is the sheet size divided by the record's columns and rows, e.g. a 64x96
            // sheet with 2 columns and 4 rows gives 32x24; a zero count in the record throws
            // ArithmeticException.
            xDim = images[0].getWidth() / frameColumns;
            yDim = images[0].getHeight() / frameRows;
        }

        // reset ends with setState(5), so every new sprite faces state 5 with animIndex 6.
        reset();
    }

    // resets the sprite's initial position and and make it visible
    public final void reset() {

        // Offsets and velocities are zeroed together, so moveBounded's limits are measured from
        // this point.
        offsetY = 0;
        offsetX = 0;
        velocityY = 0;
        velocityX = 0;
        animState = 0;
        // make the sprite update to the wait state
        setState(5);
        visible = true;
    }

    // draws the sprite at the given offset and advances its animation
    public final void paint(Graphics g, int x_, int y_) {

        // A removed sprite is skipped entirely, so none of its counters advance either.
        if (removed) {
            return;
        }

        // Screen position is the caller's origin plus the sprite's own offset.
        int _x = x_ + offsetX;
        int _y = y_ + offsetY;

        if (type < 10) {
            switch (type) {
                case 0:
                    paintPrincipalCharacter(g, x_, y_);
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                    // The clip shows one cell while the whole sheet is shifted to column auxTime %
                    // frameColumns and row (state - 5) % frameRows, e.g. with 2 columns, auxTime 3
                    // and state 7 the sheet moves left by xDim and up by 2 * yDim;
                    // images[animState] requires animState 0, the only slot these types have.
                    g.setClip(_x, _y, xDim, yDim);
                    g.drawImage(images[animState], (_x) - (auxTime % frameColumns) * xDim, (_y) - ((state - 5) % frameRows) * yDim, 0);
                    // tickDelay resets once it passes 8, so these types reach the next column
                    // every 9 paints; type 5 below does so every 3.
                    tickDelay++;
                    if (tickDelay > 8) {
                        tickDelay = 0;
                        auxTime++;
                    }
                    break;

                case 5:
                    g.setClip(_x, _y, xDim, yDim);
                    g.drawImage(images[animState], (_x) - (auxTime % frameColumns) * xDim, (_y) - ((state - 5) % frameRows) * yDim, 0);
                    tickDelay++;
                    if (tickDelay > 2) {
                        tickDelay = 0;
                        auxTime++;
                    }
                    break;

                case 6:
                    g.setClip(_x, _y, xDim, yDim);
                    // Type 6 draws its sheet unshifted at the sprite's position, clipped to one
                    // frame.
                    g.drawImage(images[0], _x, _y, 0);
                    break;
            }
        } else if (type >= 10) {
            // Types 7–9 match neither branch, so nothing is drawn for them here.
            paintEnemy(g, x_, y_);
        }
    }

    private void paintPrincipalCharacter(Graphics g, int x_, int y_) {
        int _x = x_ + offsetX;
        int _y = y_ + offsetY;
        // This fixed 28x28 clip covers the flash and frame draws; the effect branch below replaces
        // it.
        g.setClip(_x, _y, 28, 28);

        // if there is one flashing then draw the flashing
        if (sparkTimer > 0) {
            // flashActive is raised on every flashing paint and dropped once the decremented count
            // is 3 or less, e.g. from 6 the paints leaving 5 and 4 keep it and the one leaving 3
            // clears it.
            GameState.flashActive = true;
            sparkTimer--;
            if (sparkTimer > 3) {
                g.drawImage(GameState.flashImage, _x, _y, 0);
            } else {
                g.drawImage(GameState.flashImage, _x - GameState.flashImage.getWidth() / 2, _y, 0);
                GameState.flashActive = false;
            }
        }

        // The frame entry is frameCoords[animIndex][frameIndex * 2]; entries come in pairs whose
        // second value is that frame's duration, read below.
        animation.draw(g, sprite, _x, _y + yDim, animation.frameCoords[animIndex][frameIndex * 2], 1);

        // While the flash is on, the frame is drawn a second time on paints that leave an even
        // count.
        if (GameState.flashActive && sparkTimer % 2 == 0) {
            animation.draw(g, sprite, _x, _y + yDim, animation.frameCoords[animIndex][frameIndex * 2], 1);
        }

        // Frames advance only while no effect plays, so an effect holds the current frame.
        if (!GameState.effectPlaying) {
            // wait the frame's duration, then advance to the next frame and loop if necessary
            if (tickCounter < animation.frameCoords[animIndex][frameIndex * 2 + 1]) {
                tickCounter++;
                return;
            }
            // Reaching the duration moves on, e.g. a duration of 3 keeps a frame for 4 paints:
            // three paints raise tickCounter from 0 to 3 and return, and the fourth advances.
            tickCounter = 0;
            frameIndex++;
            // frameSizes[animIndex] bounds frameIndex; wrapping also raises finished.
            if (frameIndex >= animation.frameSizes[animIndex]) {
                frameIndex = 0;
                finished = true;
            }
        } else {
            // Each facing state 5–8 sets a 126x122 clip offset toward its own side, and the 12th
            // effect paint clears GameState.effectPlaying, zeroes effectX and sets
            // GameState.effectOffset to -8; in states 1–4 effectX never advances, so the effect
            // does not end here.
            switch (state) {
                case 5:
                    g.setClip(_x + 28 - 63, 6 + _y - 61, 126, 122);
                    effectX++;
                    if (effectX >= 12) {
                        GameState.effectPlaying = false;
                        effectX = 0;
                        GameState.effectOffset = -8;
                    }
                    break;

                case 6:
                    g.setClip(_x - 23 - 63, 6 + _y - 61, 126, 122);
                    effectX++;
                    if (effectX >= 12) {
                        GameState.effectPlaying = false;
                        effectX = 0;
                        GameState.effectOffset = -8;
                    }
                    break;

                case 7:
                    g.setClip(_x + 28 - 63, _y - 61, 126, 122);
                    effectX++;
                    if (effectX >= 12) {
                        GameState.effectPlaying = false;
                        effectX = 0;
                        GameState.effectOffset = -8;
                    }
                    break;

                case 8:
                    g.setClip(_x - 20 - 63, _y - 61, 126, 122);
                    effectX++;
                    if (effectX >= 12) {
                        GameState.effectPlaying = false;
                        effectX = 0;
                        GameState.effectOffset = -8;
                    }
                    break;
            }

            // Each positive flashIndex draws one 25x37 cell of effectImage at column |flashIndex -
            // 7|, e.g. 10 shows column 3, with an offset that differs per facing; states 1–4 draw
            // nothing but still count down.
            if (flashIndex > 0) {
                if (state == 5) {
                    g.setClip(_x + 2, 31 + _y - yDim, 25, 37);
                    g.drawImage(GameState.effectImage, _x + 2 - Math.abs(flashIndex - 7) * 25, _y + 31 - yDim, 0);
                } else if (state == 7) {
                    g.setClip(_x + 5, 26 + _y - yDim, 25, 37);
                    g.drawImage(GameState.effectImage, _x + 5 - Math.abs(flashIndex - 7) * 25, _y + 26 - yDim, 0);
                } else if (state == 8) {
                    g.setClip(_x - 15, 23 + _y - yDim, 25, 37);
                    g.drawImage(GameState.effectImage, _x - 15 - Math.abs(flashIndex - 7) * 25, _y + 23 - yDim, 0);
                } else if (state == 6) {
                    g.setClip(_x - 11, 34 + _y - yDim, 25, 37);
                    g.drawImage(GameState.effectImage, _x - 11 - Math.abs(flashIndex - 7) * 25, _y + 34 - yDim, 0);
                }
                // At 1 the index is zeroed before the decrement, so it ends at -1; the > 0 check
                // above stops drawing either way.
                if (flashIndex == 1) {
                    flashIndex = 0;
                }

                flashIndex--;
            }
        }
    }

    private void paintEnemy(Graphics g, int x_, int y_) {

        // translate to the screen and make the clipping
        int _x = x_ + offsetX;
        int _y = y_ + offsetY;

        // Enemies clip to the one-frame size that playAnimation last computed.
        g.setClip(_x, _y, xDim, yDim);

        //Check if the sprite has been hit
        if (sparkTimer > 0) {
            // Same flash timing as the main character, but GameState.flashActive is left
            // untouched.
            sparkTimer--;
            if (sparkTimer > 3) {
                g.drawImage(GameState.flashImage, _x, _y, 0);
            } else {
                g.drawImage(GameState.flashImage, _x - GameState.flashImage.getWidth() / 2, _y, 0);
            }
        }

        //Paint the animation frame
        auxTime++;
        // auxTime rises on every enemy paint, which is what lets playAnimation accept a change. In
        // state 0 frameIndex runs 1–12 and shows columns 0,0,1,1,1,0,0,0,2,2,2,0 of the first
        // sheet, a 12-paint loop.
        if (animState == 0) {
            frameIndex++;
            if (frameIndex < 3) {
                g.drawImage(images[animState], (_x), (_y) - ((state - 5) % frameRows) * yDim, 0);
            } else if (frameIndex < 6) {
                g.drawImage(images[animState], (_x) - xDim, (_y) - ((state - 5) % frameRows) * yDim, 0);
            } else if (frameIndex < 9) {
                g.drawImage(images[animState], (_x), (_y) - ((state - 5) % frameRows) * yDim, 0);
            } else if (frameIndex < 12) {
                g.drawImage(images[animState], (_x) - 2 * xDim, (_y) - ((state - 5) % frameRows) * yDim, 0);
            } else {
                g.drawImage(images[animState], (_x), (_y) - ((state - 5) % frameRows) * yDim, 0);
                frameIndex = 0;
            }
        } else if (animState == 2) {
            // State 2 shows the second sheet: column 0 for paints 1–5, column 1 for paints 6–12,
            // then asks for state 0; if playAnimation refuses, frameIndex still restarts and state
            // 2 repeats.
            frameIndex++;
            if (frameIndex < 6) {
                g.drawImage(images[1], (_x), (_y) - ((state - 5) % frameRows) * yDim, 0);
            } else if (frameIndex < 12) {
                g.drawImage(images[1], (_x) - xDim, (_y) - ((state - 5) % frameRows) * yDim, 0);
            } else {
                g.drawImage(images[1], (_x) - xDim, (_y) - ((state - 5) % frameRows) * yDim, 0);
                playAnimation(0);
                frameIndex = 0;
            }
        } else if (animState == 5) {
            // For 39 paints state 5 draws the first frame with a three-column smoke overlay at
            // column tickCounter % 3, then widens the clip to a fixed 176x208 rectangle; the 40th
            // paint returns to state 0.
            tickCounter++;
            if (tickCounter < 40) {
                g.drawImage(images[0], (_x), (_y) - ((state - 5) % frameRows) * yDim, 0);
                g.setClip(_x - 2, _y - 2, GameState.smokeImage.getWidth() / 3, GameState.smokeImage.getHeight());
                g.drawImage(GameState.smokeImage, (_x) - (tickCounter % 3) * GameState.smokeImage.getWidth() / 3 - 2, (_y) - 2, 0);
                g.setClip(0, 0, 176, 208);
            } else {
                g.drawImage(images[0], (_x), (_y) - ((state - 5) % frameRows) * yDim, 0);
                playAnimation(0);
                tickCounter = 0;
            }
        }
        else if (animState == 4) {
            // gold is used as a frame counter here; the puff and sparkle are drawn only on even
            // counts and end at 10.
            gold++;
            if (gold >= 10) {
                playAnimation(0);
                gold = 0;
            } else if (gold % 2 == 0) {
                g.setClip(_x, _y, GameState.puffImage.getWidth(), GameState.puffImage.getHeight());
                g.drawImage(GameState.puffImage, _x, _y, 0);
            }
        } else if (animState == 1) {
            // State 1 shows the dust image while gold is 1–19 and returns to state 0 on the 20th
            // paint, resetting gold.
            gold++;
            if (gold < 20) {
                g.setClip(_x, _y, GameState.dustImage.getWidth(), GameState.dustImage.getHeight());
                g.drawImage(GameState.dustImage, _x, _y, 0);
            } else {
                playAnimation(0);
                gold = 0;
            }
        } else if (animState == 3) {
            // Like state 4 with the sparkle image: drawn at gold 2, 4, 6 and 8, and ended on the
            // 10th paint.
            gold++;
            if (gold >= 10) {
                playAnimation(0);
                gold = 0;
            } else if (gold % 2 == 0) {
                g.setClip(_x, _y, GameState.sparkleImage.getWidth(), GameState.sparkleImage.getHeight());
                g.drawImage(GameState.sparkleImage, _x, _y, 0);
            }
        } else if (animState == 6) {
            // State 6 steps through the six dash columns: column 0 for counts 1–4, 1 for 5–7, 2
            // for 8–11, 3 for 12–13, 4 for 14–15 and 5 for 16–57, then blinks at 60, 63 and 66;
            // count 68 removes the sprite.
            dashTimer++;
            if (dashTimer < 5) {
                g.drawImage(GameState.dashImage, _x, _y, 0);
            } else if (dashTimer < 8) {
                g.drawImage(GameState.dashImage, _x - GameState.dashImage.getWidth() / 6, _y, 0);
            } else if (dashTimer < 12) {
                g.drawImage(GameState.dashImage, _x - 2 * GameState.dashImage.getWidth() / 6, _y, 0);
            } else if (dashTimer < 14) {
                g.drawImage(GameState.dashImage, _x - 3 * GameState.dashImage.getWidth() / 6, _y, 0);
            } else if (dashTimer < 16) {
                g.drawImage(GameState.dashImage, _x - 4 * GameState.dashImage.getWidth() / 6, _y, 0);
            } else if (dashTimer < 58) {
                g.drawImage(GameState.dashImage, _x - 5 * GameState.dashImage.getWidth() / 6, _y, 0);
            } else if (dashTimer < 68) {
                if (dashTimer % 3 == 0) {
                    g.drawImage(GameState.dashImage, _x - 5 * GameState.dashImage.getWidth() / 6, _y, 0);
                }
            } else {
                dashTimer = 0;
                removed = true;
            }
        }
    }

    // this method sets the animation to the given value to draw the image specified
    // by the animation
    public final void setAnimation(int animState_) {
        // Only 4, 5 and 6 swap the animation table and sheet; any other value keeps them but still
        // resets the counters below.
        switch (animState_) {
            case 4:
                // Load attack animation
                animation = new AnimationFrames();
                animation.load(new DataInputStream(this.getClass().getResourceAsStream("/music/11.wav")));
                sprite = ImageCache.load("/0.11.png");
                break;
            case 5:
                // Load attack2 animation
                animation = new AnimationFrames();
                animation.load(new DataInputStream(this.getClass().getResourceAsStream("/music/12.wav")));
                sprite = ImageCache.load("/0.22.png");
                break;

            case 6:
                // Load attack3 animation
                animation = new AnimationFrames();
                animation.load(new DataInputStream(this.getClass().getResourceAsStream("/music/13.wav")));
                sprite = ImageCache.load("/0.33.png");
                break;
        }

        // Set the dimensions of one of its frames
        step = 2;
        animIndex = 0;
        tickCounter = 0;
        frameIndex = 0;
        xDim = 17;
        yDim = 38;
    }

    // converts a direction name into its state, -1 if it is unknown
    public static int directionFromName(String s) {
        // Matching ignores case, so "U_R" gives 6; a null name throws NullPointerException.
        String lower = s.toLowerCase();
        if (lower.compareTo("u_l") == 0) {
            return 5;
        }
        if (lower.compareTo("u_r") == 0) {
            return 6;
        }
        if (lower.compareTo("d_l") == 0) {
            return 7;
        }
        if (lower.compareTo("d_r") == 0) {
            return 8;
        }
        return -1;
    }

    // this is to move a sprite given it's direction
    public final void move(int direction) {
        // Directions 1 and 2 change y by step, while 3 and 4 change x by twice step, e.g. step 2
        // moves 4 pixels sideways; other values do nothing.
        switch (direction) {
            case 1:
                offsetY += step;
                break;
            case 2:
                offsetY -= step;
                break;
            case 3:
                offsetX += 2 * step;
                break;
            case 4:
                offsetX -= 2 * step;
                break;
        }
    }

    // takes care of the direction that has to take the sprite with the out
    // of bounds
    public final void moveBounded(int direction, int minX, int minY, int maxX, int maxY) {
        // Limits are checked before adding, so the total can overshoot by one step: with maxY 10
        // and step 4, velocityY goes 0, 4, 8, 12 and then stops. Only moves made through this
        // method are counted, so direct move calls shift the sprite without using up the limit.
        switch (direction) {
            case 1:
                if (velocityY < maxY) {
                    velocityY += step;
                } else {
                    return;
                }
                break;
            case 2:
                if (velocityY > minY) {
                    velocityY -= step;
                } else {
                    return;
                }
                break;
            case 3:
                if (velocityX < maxX) {
                    velocityX += step * 2;
                } else {
                    return;
                }
                break;
            case 4:
                if (velocityX > minX) {
                    velocityX -= step * 2;
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        // The accepted step is applied to offsetX or offsetY as well.
        move(direction);
    }

    // sets the sprite's action to the given value
    public final void setState(int state) {
        // The parameter shadows the field, hence this.state. States 5–8 also set the two allowed
        // actions and animIndex, 1–4 leave both as they were, and other values change nothing.
        switch (state) {
            case 1:
                this.state = 1;
                break;
            case 2:
                this.state = 2;
                break;
            case 3:
                this.state = 3;
                break;
            case 4:
                this.state = 4;
                break;
            case 5:
                this.state = 5;
                possibleStates[0] = 2;
                possibleStates[1] = 4;
                animIndex = 6;
                break;
            case 6:
                this.state = 6;
                possibleStates[0] = 2;
                possibleStates[1] = 3;
                animIndex = 16;
                break;
            case 7:
                this.state = 7;
                possibleStates[0] = 1;
                possibleStates[1] = 4;
                animIndex = 1;
                break;
            case 8:
                this.state = 8;
                possibleStates[0] = 1;
                possibleStates[1] = 3;
                animIndex = 11;
                break;
        }
    }

    // check if one point is inside the sprite's frame
    public final boolean inBounds(int x, int y) {
        // Edges are inclusive, so the box is xDim + 1 wide: with offsetX 10 and xDim 17, x from 10
        // to 27 is inside. The point is compared in offset space, without the origin that paint
        // adds.
        if (x >= this.offsetX && y >= this.offsetY && x <= this.offsetX + xDim && y <= this.offsetY + yDim) {
            return true;
        } else {
            return false;
        }
    }

    // check if one point is inside the region defined for the sprite's bounds
    public final boolean containsPoint(int x, int y) {
        // Same inclusive test against the record's hit box, placed hitX/hitY from the offset, e.g.
        // offsetX 10, hitX 4 and hitWidth 8 accept x from 14 to 22.
        if (x >= this.offsetX + hitX && y >= this.offsetY + hitY && x <= this.offsetX + hitX + hitWidth && y <= this.offsetY + hitY + hitHeight) {
            return true;
        } else {
            return false;
        }
    }

    // takes care of the animation frames, all the animations are implemented
    // with sprite sheets 
    public final void playAnimation(int animState_) {
        // For every type but 0 the request is dropped unless auxTime has passed tickDelay. State 0
        // zeroes both, so an enemy that has just returned to 0 ignores requests until it has been
        // painted once.
        if (auxTime <= tickDelay && type != 0) {
            return;
        }
        animState = (byte) animState_;
        switch (animState) {
            case 0:
                tickDelay = 0;
                auxTime = 0;
                actionTimer = 0;
                frameColumns = 2;
                break;
            case 2:
                // For enemies, state 2 sets tickDelay to 2, so later requests are refused while
                // auxTime is 2 or less.
                if (type >= 10) {
                    actionTimer = 0;
                    frameColumns = 2;
                    tickDelay = frameColumns;
                }
                break;
        }

        // it is cutting the animation frames from the sprite sheet
        if (type != 0) {
            if (animState == 2) {
                xDim = images[1].getWidth() >> 1;
                yDim = images[1].getHeight() >> 2;
            } else if (animState == 6) {
                xDim = GameState.dashImage.getWidth() / 6;
                yDim = GameState.dashImage.getHeight();
            } else {
                xDim = images[0].getWidth() / 3;
                yDim = images[0].getHeight() >> 2;
            }
        }
    }

    // turns the sprite to the opposite of the given direction
    public final void setDirection(int direction) {
        // Each direction maps to the opposite state, but for 5–8 possibleStates is then set back
        // to the given direction's pair: setDirection(5) calls setState(8), which sets animIndex
        // 11, and leaves possibleStates {2, 4}.
        switch (direction) {
            case 1:
                setState(2);
                break;
            case 2:
                setState(1);
                break;
            case 3:
                setState(4);
                break;
            case 4:
                setState(3);
                break;
            case 5:
                setState(8);
                possibleStates[0] = 2;
                possibleStates[1] = 4;
                break;
            case 6:
                setState(7);
                possibleStates[0] = 2;
                possibleStates[1] = 3;
                break;
            case 7:
                setState(6);
                possibleStates[0] = 1;
                possibleStates[1] = 4;
                break;
            case 8:
                setState(5);
                possibleStates[0] = 1;
                possibleStates[1] = 3;
                break;
        }
    }

}
