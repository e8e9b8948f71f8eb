package unnamed;

import game.GameMIDlet;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, menu and screen state, counters and random are static, so all instances share them. Only
 * the collision flags, cooldown, hitOffset, cursor fields and dialog belong to one instance.
 */
public final class GameState extends GameScreen {

    public static String[] labels;

    public static Sprite player;
    public static Image iconImage;
    public static Image buttonImage;
    public static Image buttonImage2;
    public static Image barImage;
    public static Image frameImage;
    public static Image[] armFrames;
    public static Image cursorImage;
    public static Image boxIndexImage;
    public static Image[] boxImages;
    public static Image hintBox;

    public static int menuState;
    public static int screenState;
    public static int frameCount;

    public static int[] cooldowns = new int[4];

    public static boolean soundEnabled;
    public static int endingFlag;

    public boolean collided;
    public int cooldown;

    public static boolean busyFlag;

    public boolean blockedByObstacle;

    public static int comboCount;
    public int hitOffset;

    public static String message = "";
    public static int frameTick;
    public static boolean paused = false;
    public static int counter = 0;
    public static int panelWidth;
    public static int panelHeight;
    public int cursorX;
    public int cursorY;
    public int cursorOffset;

    public static Random random;

    public ActivationScreen dialog;
    public static int dialogState;

    /**
     * Breaks text into lines when the running defaultFont width reaches maxWidth. A trailing
     * newline is appended so the last line is always emitted. Null text becomes "null", and empty
     * text yields one empty line. A newline ends a line and is dropped, while a width break
     * carries the breaking character to the next line.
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
                lineWidth = 0;
            }
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    private void updateEnemy(Sprite enemy) {
        if (enemy == null || player == null) {
            return;
        }

        if (enemy.removed || busyFlag) {
            return;
        }

        try {
            // Distances are whole cells rounded down, so dx <= 2 covers any pixel gap below three
            // cell widths.
            int dx = Math.abs(enemy.offsetX - player.offsetX) / gameEngine.cellWidth;
            int dy = Math.abs(enemy.offsetY - player.offsetY) / gameEngine.cellHeight;

            // Turn toward the player, alternating which axis is checked first every 10 ticks
            for (int attempt = 0; attempt < 2; attempt++) {
                if (enemy.animState == 2 || enemy.animState == 5) {
                    continue;
                }

                // States 6 and 7 face along x, with 7 toward smaller offsetX. States 5 and 8 face
                // along y, with 5 toward smaller offsetY. An enemy in animState 2 or 5 keeps its
                // current facing.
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
                // When collided, the enemy turns to the opposite facing and ends its tick. A state
                // outside 5 to 8 turns to 5.
                int nextDir = 5;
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

                // Otherwise the enemy attacks the obstacle with animation 2. The player takes
                // damage only when soundEnabled is false and this instance's cooldown has run out.
                if (blockedByObstacle && enemy.hurtTimer <= 0 && !busyFlag) {
                    enemy.playAnimation(2);
                    if (!soundEnabled && cooldown <= 0) {
                        handlePlayerDeath(enemy);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends this enemy's update for the tick and is only printed.
            e.printStackTrace();
        }
    }

    private void handlePlayerDeath(Sprite killer) {
        SaveStore store;
        int getBlood;

        // The activation dialog is built only once, when no dialog exists yet and the save store
        // reports itself unavailable. In that case this hit deals no damage and the method
        // returns. The store is only created while dialog is null.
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

        // Death is checked before the new damage is applied. A hit that drops attr2 below zero
        // therefore only ends the game on the following hit, and an attr2 of exactly zero never
        // triggers it.
        if (player.attr2 < 0) {
            player.attr2 = 0;
            showMessage(0);
            setSceneId(44444);
            return;
        }

        player.hurtTimer = 7;
        comboCount = 0;

        // The hurt animation is chosen from the facing state; a state outside 5 to 8 keeps the
        // current animIndex. Resetting frame, tick and finished below restarts it from its first
        // frame.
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
        // example, attr8 30 against attr9 12 deals 18, while attr8 10 against attr9 15 deals
        // randomInt(10) + 10.
        int base = killer.attr8 - player.attr9;
        getBlood = (base <= 0) ? (randomInt(10) + 10) : base;

        player.attr2 -= getBlood;
    }

    /**
     * Panel size is the message width plus padding. Type 0 uses wider padding and restarts
     * frameTick. Unlisted types, including 4 to 6 and negatives, return without changing the panel
     * or any mode.
     */
    private static void showMessage(int type) {
        int fontHeight = GameConstants.defaultFont.getHeight();

        switch (type) {
            default:
                return;

            case 0:
                frameTick = 0;
                panelWidth = GameConstants.defaultFont.stringWidth("\u996e\u6068.....") + 44;
                panelHeight = fontHeight + 48;
                break;

            case 1:
                panelWidth = GameConstants.defaultFont.stringWidth("\u91d1\u94b1\u4e0d\u591f\uff01") + 4;
                panelHeight = fontHeight + 8;
                setMode(384);
                break;

            case 2:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7b49\u7ea7\u4e0d\u591f\uff01") + 4;
                panelHeight = fontHeight + 8;
                setPhase(3523);
                break;

            case 3:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7bb1\u5b50\u5df2\u6ee1\uff01") + 4;
                panelHeight = fontHeight + 8;
                setMode(385);
                break;

            case 7:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u5df2\u6ee1") + 4;
                panelHeight = fontHeight + 8;
                setFlag(3554);
                break;

            case 8:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u4e0d\u8db3") + 4;
                panelHeight = fontHeight + 8;
                setFlag(3551);
                break;

            case 9:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u65e0\u53d8\u5316") + 4;
                panelHeight = fontHeight + 8;
                setFlag(3555);
                break;

            case 10:
                panelWidth = GameConstants.defaultFont.stringWidth("\u7269\u54c1\u5c5e\u6027\u589e\u52a0") + 4;
                panelHeight = fontHeight + 8;
                setFlag(3556);
                break;

            case 11:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5929\u8d4b\u70b9\u6570\u4e0d\u8db3") + 4;
                panelHeight = fontHeight + 8;
                setSubStage(3542);
                break;

            case 12:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5df2\u7ecf\u5177\u6709\u6b64\u5929\u8d4b") + 4;
                panelHeight = fontHeight + 8;
                setSubStage(3545);
                break;

            case 13:
                panelWidth = GameConstants.defaultFont.stringWidth("\u672a\u5177\u6709\u524d\u4e00\u7b49\u7ea7\u5929\u8d4b") + 4;
                panelHeight = fontHeight + 8;
                setSubStage(3546);
                break;

            case 14:
                panelWidth = GameConstants.defaultFont.stringWidth("\u8d4b\u4e88\u6b64\u5929\u8d4b\u6210\u529f!") + 4;
                panelHeight = fontHeight + 8;
                setSubStage(3543);
                break;

            case 15:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5bfc\u5165\u5feb\u6377\u680f\u6210\u529f!") + 4;
                panelHeight = fontHeight + 8;
                setSubStage(3544);
                break;

            case 16:
                panelWidth = GameConstants.defaultFont.stringWidth("\u8fd8\u672a\u5177\u6709\u6b64\u5929\u8d4b") + 4;
                panelHeight = fontHeight + 8;
                setSubStage(3547);
                break;

            case 17:
                panelWidth = GameConstants.defaultFont.stringWidth("\u5b9d\u77f3\u4e0d\u80fd\u88c5\u5907") + 4;
                panelHeight = fontHeight + 8;
                setPhase(3524);
                break;
        }
    }

    private static int randomInt(int bound) {
        int result = 0;
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        // A positive bound clears the sign bit, giving 0 to bound-1; randomInt(10) gives 0..9. A
        // negative bound keeps the sign, so randomInt(-10) gives -9..9. A bound of zero throws
        // ArithmeticException from the modulo.
        if (bound > 0) {
            result = random.nextInt() >>> 1;
        } else {
            bound = -bound;
            result = random.nextInt();
        }
        return result % bound;
    }

    private static void stepUnit(Sprite unit) {
        // Units in these animation states are frozen and their counter does not advance. Below,
        // hidden units and animStates 2 and 5 still count ticks but do not move.
        if (unit == null || unit.animState == 6 || unit.animState == 4
                || unit.animState == 1 || unit.animState == 3) {
            return;
        }

        unit.counter++;

        if (!unit.visible || unit.animState == 2 || unit.animState == 5) {
            return;
        }

        // Units move on a 2:1 diagonal, shifting x by twice step and y by step each tick. With
        // step 2, state 6 moves x by +4 and y by -2. States 5 and 8 are opposites, as are 6 and 7.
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

    private void applyContactDamage(Sprite attacker) {
        try {
            if (attacker == null || player == null) {
                return;
            }
            // Only attackers of kind 0 or below, or 10 and above, that are not removed take part.
            // Of those, only kind 0 in animState 2 can actually hit.
            if ((attacker.kind <= 0 || attacker.kind >= 10) && !attacker.removed && !busyFlag) {
                if (gameEngine == null) {
                    return;
                }

                int damage;
                boolean hitLanded = false;

                if (attacker.kind == 0 && attacker.animState == 2) {
                    // A null slot ends the whole scan, so live sprites must sit packed at the
                    // front of the array. A target must differ from the attacker, not be in
                    // animState 6, be visible, and have kind 0 or at least 10.
                    for (int i = 0; i < gameEngine.spriteCount; i++) {
                        if (gameEngine.sprites[i] == null) {
                            return;
                        }
                        if (gameEngine.sprites[i] != attacker
                                && gameEngine.sprites[i].animState != 6
                                && isVisible(gameEngine.sprites[i])) {

                            // Each facing probes points just outside the attacker's frame on that
                            // side and adds an alignment tolerance on the other axis. Facing 5
                            // probes 25 px left and 3 px up, 6 probes 10 px past the right edge, 7
                            // probes 10 px left of offsetX, and 8 probes 3 px below the bottom.
                            switch (attacker.state) {
                                case 5:
                                    if (Math.abs((gameEngine.sprites[i].offsetX + gameEngine.sprites[i].hitX + gameEngine.sprites[i].hitWidth)
                                            - (attacker.offsetX + attacker.hitX)) < 10
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX - 25, attacker.offsetY - 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 25 + attacker.frameWidth, attacker.offsetY - 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 25 + (attacker.frameWidth / 2), attacker.offsetY - 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 25 + (attacker.frameWidth / 2), (attacker.offsetY + (attacker.frameHeight / 3)) - 3))
                                            && (gameEngine.sprites[i].kind == 0 || gameEngine.sprites[i].kind >= 10)) {

                                        // This is the same damage rule as handlePlayerDeath: attr8
                                        // minus attr9, or 10 to 19 when that is not positive. It
                                        // reads random directly, so random must already have been
                                        // created by an earlier randomInt call.
                                        damage = attacker.attr8 - gameEngine.sprites[i].attr9;
                                        if (damage <= 0) {
                                            damage = ((random.nextInt() >>> 1) % 10) + 10;
                                        }
                                        gameEngine.sprites[i].attr2 -= damage;
                                        hitLanded = true;
                                    }
                                    break;

                                case 6:
                                    if (((attacker.hitY + attacker.offsetY) <= (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 14
                                            || (attacker.hitY + attacker.offsetY) > (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 14)
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.frameWidth + 10, attacker.offsetY)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.frameWidth + 10, attacker.offsetY + (attacker.frameHeight / 2))
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.frameWidth + 10, attacker.offsetY + attacker.frameHeight))
                                            && (gameEngine.sprites[i].kind == 0 || gameEngine.sprites[i].kind >= 10)) {

                                        damage = attacker.attr8 - gameEngine.sprites[i].attr9;
                                        if (damage <= 0) {
                                            damage = ((random.nextInt() >>> 1) % 10) + 10;
                                        }
                                        gameEngine.sprites[i].attr2 -= damage;
                                        hitLanded = true;
                                    }
                                    break;

                                case 7:
                                    if (((attacker.hitY + attacker.offsetY) < (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 14
                                            || (attacker.hitY + attacker.offsetY) > (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].hitY)
                                            && Math.abs((attacker.hitY + attacker.offsetY) - gameEngine.sprites[i].offsetY - gameEngine.sprites[i].hitY) < 7)
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX - 10, attacker.offsetY)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 10, attacker.offsetY + (attacker.frameHeight / 2))
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX - 10, attacker.offsetY + attacker.frameHeight))
                                            && (gameEngine.sprites[i].kind == 0 || gameEngine.sprites[i].kind >= 10)) {

                                        damage = attacker.attr8 - gameEngine.sprites[i].attr9;
                                        if (damage <= 0) {
                                            damage = ((random.nextInt() >>> 1) % 10) + 10;
                                        }
                                        gameEngine.sprites[i].attr2 -= damage;
                                        hitLanded = true;
                                    }
                                    break;

                                case 8:
                                    if ((Math.abs((attacker.offsetX + attacker.hitX + attacker.hitWidth) - gameEngine.sprites[i].offsetX - gameEngine.sprites[i].hitX) < 8
                                            || Math.abs((attacker.offsetX + attacker.hitX) - gameEngine.sprites[i].offsetX - gameEngine.sprites[i].hitX) < 5)
                                            && (gameEngine.sprites[i].inBounds(attacker.offsetX, attacker.offsetY + attacker.frameHeight + 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + attacker.frameWidth, (attacker.offsetY + 3) + attacker.frameHeight)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + (attacker.frameWidth / 2), attacker.offsetY + attacker.frameHeight + 3)
                                            || gameEngine.sprites[i].inBounds(attacker.offsetX + (attacker.frameWidth / 2), (attacker.offsetY + ((attacker.frameHeight * 2) / 3)) + 3))
                                            && (gameEngine.sprites[i].kind == 0 || gameEngine.sprites[i].kind >= 10)) {

                                        damage = attacker.attr8 - gameEngine.sprites[i].attr9;
                                        if (damage <= 0) {
                                            damage = ((random.nextInt() >>> 1) % 10) + 10;
                                        }
                                        gameEngine.sprites[i].attr2 -= damage;
                                        hitLanded = true;
                                    }
                                    break;
                            }

                            // Every path after a hit returns, so at most one target is damaged per
                            // call.
                            if (hitLanded) {
                                int storedX;
                                int storedY;
                                int pushX;
                                int pushY;

                                // Knock the target back unless it sits at the map border
                                if (gameEngine.sprites[i].attr2 > 0 && gameEngine.sprites[i].offsetX > 0
                                        && (gameEngine.sprites[i].offsetX + gameEngine.sprites[i].frameWidth)
                                        < ((gameEngine.mapCols * gameEngine.cellWidth) - gameEngine.cellWidth)
                                        && gameEngine.sprites[i].offsetY > 0
                                        && (gameEngine.sprites[i].offsetY + gameEngine.sprites[i].frameHeight)
                                        < ((gameEngine.mapRows * gameEngine.cellHeight) - gameEngine.cellHeight)) {

                                    // A push is undone if canMove rejects the target's new spot.
                                    // The attacker's position is saved as well and restored on the
                                    // same test. The push is 2 px on one axis and 1 px on the
                                    // other, away from the attacker's facing.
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

                                    if (!canMove(gameEngine.sprites[i])) {
                                        gameEngine.sprites[i].offsetX = storedX;
                                        gameEngine.sprites[i].offsetY = storedY;
                                    }
                                    if (!canMove(attacker)) {
                                        attacker.offsetX = pushX;
                                        attacker.offsetY = pushY;
                                    }
                                }

                                // Only a negative attr2 kills; the target is clamped to zero and
                                // plays animation 6. A target left at exactly zero is neither
                                // knocked back nor killed, only marked hurt.
                                if (gameEngine.sprites[i].attr2 < 0) {
                                    gameEngine.sprites[i].attr2 = 0;
                                    gameEngine.sprites[i].playAnimation(6);

                                    // The header entries act as one-shot flags. Each trigger needs
                                    // the earlier flag set and its own flag clear, then sets its
                                    // own, so it fires once.
                                    if (gameEngine.sprites[i].kind == 12 && gameEngine.header[0] == 0
                                            && gameEngine.labels[2].statusValue == 3) {
                                        gameEngine.header[0] = 1;
                                        showHint(7);
                                        return;
                                    }
                                    if (gameEngine.sprites[i].kind == 13 && gameEngine.header[0] == 1
                                            && gameEngine.header[1] == 0 && gameEngine.labels[2].statusValue == 7) {
                                        gameEngine.header[1] = 1;
                                        showHint(9);
                                        return;
                                    }
                                    if (gameEngine.sprites[i].kind == 18 && gameEngine.header[2] == 1
                                            && gameEngine.header[3] == 0 && gameEngine.labels[2].statusValue == 13) {
                                        gameEngine.header[3] = 1;
                                        setSceneId(44444);
                                        return;
                                    }
                                    if (gameEngine.sprites[i].kind == 18) {
                                        showMessage(-1);
                                        return;
                                    }
                                    return;
                                }

                                gameEngine.sprites[i].hurtTimer = 7;
                                // Sprites other than the player play animation 5 on a 1-in-10
                                // roll.
                                if (gameEngine.sprites[i] != player && randomInt(10) == 7) {
                                    gameEngine.sprites[i].playAnimation(5);
                                }

                                comboCount++;
                                // hitOffset grows by 37 per consecutive hit, so the third hit
                                // gives 111. handlePlayerDeath resets comboCount to zero.
                                hitOffset = comboCount * 37;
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

    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        if (hintBox == null) {
            hintBox = ImageCache.load("/list.png");
        }

        // The clip is set to the panel and not restored, so later drawing stays confined to it
        // until the caller resets it.
        g.setClip(x, y, w, h);
        drawPanelBorder(g, hintBox, x, y, w, h);
    }

    private static void drawPanelBorder(Graphics g, Image img, int x, int y, int w, int h) {
        g.setFont(GameConstants.defaultFont);

        // Four nested fills inset by 1, 2, 3 and 5 px leave a layered border, and the last fill
        // covers the interior.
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
        // The anchors are MIDP Graphics constants: 24 is RIGHT|TOP, 36 is LEFT|BOTTOM and 40 is
        // RIGHT|BOTTOM, so each copy lands inside its corner of the panel.
        drawMirrored(g, img, x + w, y, 24);
        drawRotated270(g, img, x, y + h, 36);
        drawRotated180(g, img, x + w, y + h, 40);
    }

    /**
     * The transform values are the MIDP Sprite constants: 2 is TRANS_MIRROR, 3 is TRANS_ROT180, 5
     * is TRANS_ROT90 and 6 is TRANS_ROT270.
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

    private static void loadSubImages() {
        iconImage = ImageCache.load("/sub/sub0.png");
        buttonImage = ImageCache.load("/sub/sub1.png");
        buttonImage2 = ImageCache.load("/sub/sub2.png");
        barImage = ImageCache.load("/sub/sub3.png");
        frameImage = ImageCache.load("/sub/sub4.png");
    }

    /**
     * The fields are cleared and the same five paths evicted so the images can be collected. These
     * paths must stay in step with loadSubImages.
     */
    private static void unloadSubImages() {
        iconImage = null;
        buttonImage = null;
        buttonImage2 = null;
        barImage = null;
        frameImage = null;

        ImageCache.evict("/sub/sub0.png");
        ImageCache.evict("/sub/sub1.png");
        ImageCache.evict("/sub/sub2.png");
        ImageCache.evict("/sub/sub3.png");
        ImageCache.evict("/sub/sub4.png");
    }

    /**
     * Each call allocates fresh arrays, replacing any previous armFrames and boxImages.
     */
    private static void loadBoxImages() {
        armFrames = new Image[2];
        armFrames[0] = ImageCache.load("/rs0.png");
        armFrames[1] = ImageCache.load("/rs1.png");

        cursorImage = ImageCache.load("/eq.png");
        boxIndexImage = ImageCache.load("/boxindex.png");
        boxImages = new Image[2];
        boxImages[0] = ImageCache.load("/boxprocess0.png");
        boxImages[1] = ImageCache.load("/boxprocess1.png");
    }

}
