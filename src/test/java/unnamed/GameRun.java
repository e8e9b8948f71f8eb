package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameMIDlet;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, as the README's test command does, and
 * drives it by keys on its canvas. Each test class runs in its own JVM (see pom.xml).
 */
public abstract class GameRun {

    protected static GameState game;

    /** Starts the game; extra arguments (e.g. --propertiesjad FILE) are handed to the host. */
    protected static void start(String... extra) throws Exception {
        // RMS in memory means every JVM starts without a save. 240 x 320 is the size hpBarPixel's
        // HUD image assumes.
        String[] base = {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "game.GameMIDlet"};
        String[] args = new String[base.length + extra.length];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(extra, 0, args, base.length, extra.length);
        org.microemu.app.Headless.main(args);
        assertNotNull("MIDlet created", GameMIDlet.instance);
        game = GameMIDlet.gameState;
    }

    protected interface Condition {
        boolean holds();
    }

    protected static void waitFor(String what, Condition c) throws Exception {
        // Every wait gives up after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    protected static void waitForScreen(final int state) throws Exception {
        waitFor("screenState " + state, new Condition() {
            public boolean holds() { return GameScreen.screenState == state; }
        });
    }

    protected static void waitForScene(final int scene) throws Exception {
        waitFor("scene " + scene, new Condition() {
            public boolean holds() { return GameState.scene == scene; }
        });
    }

    /** Lets the game loop run about n frames. */
    protected static void frames(int n) throws Exception {
        // For example, 10 frames at 20 ms sleep 250 ms, the extra 50 ms as slack.
        Thread.sleep((long) n * GameScreen.frameDelay + 50);
    }

    /** A key press and release as the window sends it; then a few frames for the game to act. */
    protected static void press(int key) throws Exception {
        game.keyPressed(key);
        game.keyReleased(key);
        // About three frames for the game to act.
        Thread.sleep(3 * GameScreen.frameDelay);
    }

    /**
     * A key on the map: the game takes map keys once per frame and a release drops a press not
     * yet taken, so the key is held until the game loop has taken it.
     */
    protected static void tap(int key) throws Exception {
        game.keyPressed(key);
        waitFor("the game to take key " + key, new Condition() {
            // keyPending clears once the game loop has taken the press; releasing sooner would
            // drop it.
            public boolean holds() { return !game.keyPending; }
        });
        game.keyReleased(key);
        frames(1);
    }

    /** Holds a key until the game shows the given scene. */
    protected static void holdUntilScene(int key, int scene) throws Exception {
        game.keyPressed(key);
        waitForScene(scene);
        game.keyReleased(key);
    }

    /** Holds a direction key until a gate's script takes the game off the map, then waits for the map. */
    protected static void throughGate(int key) throws Exception {
        game.keyPressed(key);
        waitFor("a gate", new Condition() { public boolean holds() { return GameState.scene != 32; } });
        game.keyReleased(key);
        waitForScene(32);
    }

    /** The hint's text, its wrapped lines joined: the same at any font. */
    protected static String hint() {
        assertNotNull(GameState.hintPanel);
        return String.join("", GameState.hintPanel.lines);
    }

    static final int[] COLOURS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF, 0x808080, 0xFFFFFF};

    /** A tileset of 8 cells, each its own colour. */
    protected static Image patternTiles() {
        Image tiles = Image.createImage(128, 16);
        Graphics g = tiles.getGraphics();
        for (int i = 0; i < 8; i++) {
            g.setColor(COLOURS[i]);
            g.fillRect(i * 16, 0, 16, 16);
        }
        // The returned image is an immutable copy of the painted one.
        return Image.createImage(tiles);
    }

    /** Each map cell in the map buffer shows the colour of its overlay, or else of its ground. */
    protected static void checkBuffer(String where) {
        ScriptRunner e = GameScreen.gameEngine;
        // Map cells are 16 px: an offset of -40 gives column 40 >> 4 = 2.
        assertEquals(where, -e.offsetX >> 4, e.bufferCol);
        assertEquals(where, -e.offsetY >> 4, e.bufferRow);
        // Up to and including visibleRows and visibleCols, for the cells only partly on screen.
        for (int r = 0; r <= e.visibleRows; r++) {
            for (int c = 0; c <= e.visibleCols; c++) {
                int row = e.bufferRow + r, col = e.bufferCol + c;
                if (row < e.mapRows && col < e.mapColumns) {
                    int id = e.topLayer[row][col] != 0 ? e.topLayer[row][col] : e.baseLayer[row][col];
                    // Tile id n is painted in COLOURS[n - 1] and checked at the cell's centre, 8
                    // px in.
                    assertEquals(where + ": cell " + col + "," + row, COLOURS[id - 1], pixel(GameState.mapBuffer, c * 16 + 8, r * 16 + 8));
                }
            }
        }
    }

    protected static int pixel(Image image, int px, int py) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, px, py, 1, 1);
        // The mask drops alpha, so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Runs the boot screens and answers the sound prompt: left soft key = yes. */
    protected static void toTitle(int soundKey) throws Exception {
        waitForScreen(14);
        press(soundKey);
        waitForScreen(16);
    }

    /** Moves the title menu's cursor to an entry. */
    protected static void select(int entry) throws Exception {
        // After the menu was entered the index starts at 0 again (switchState(16)).
        while (game.menuIndex != entry) {
            press(-4);
        }
    }

    /** From the title menu: 新游戏, the story, and on to the map (scene 32). */
    protected static void enterWorld() throws Exception {
        select(0);
        press(-5);
        waitForScene(40);
        // The story fades at the game's own pace; a shorter frame only makes the test quicker.
        GameScreen.frameDelay = 20;
        waitForScene(32);
    }

    /** Writes a JAD that points the game's Billing-Gateway property at a local port. */
    protected static String gatewayJad(int port) throws Exception {
        java.io.File jad = new java.io.File("target/gateway-" + port + ".jad");
        java.io.FileWriter out = new java.io.FileWriter(jad);
        out.write("Billing-Gateway: http://127.0.0.1:" + port + "/\n");
        out.close();
        return jad.getPath();
    }

    /** Walks the player toward the first enemy (sprite type 10 and up) until the activation screen opens. */
    protected static void walkIntoEnemy() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (game.dialog == null) {
            if (System.currentTimeMillis() > end) {
                fail("no enemy hit the player");
            }
            Sprite enemy = null;
            for (int i = 0; i < GameScreen.gameEngine.spriteCount; i++) {
                Sprite s = GameScreen.gameEngine.sprites[i];
                // The nearest enemy still present, by the sum of the x and y distances.
                if (s.type >= 10 && !s.removed && (enemy == null || distance(s) < distance(enemy))) {
                    enemy = s;
                }
            }
            int dx = enemy.offsetX - GameState.player.offsetX;
            int dy = enemy.offsetY - GameState.player.offsetY;
            // The four walking keys move diagonally: up = up-left, right = up-right, left =
            // down-left, down = down-right.
            int key = dy > 0 ? (dx < 0 ? -3 : -2) : (dx < 0 ? -1 : -4);
            game.keyPressed(key);
            // Held 60 ms, then released for 40 ms, per step.
            Thread.sleep(60);
            game.keyReleased(key);
            Thread.sleep(40);
        }
    }

    private static int distance(Sprite s) {
        return Math.abs(s.offsetX - GameState.player.offsetX) + Math.abs(s.offsetY - GameState.player.offsetY);
    }
}
