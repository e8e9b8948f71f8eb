package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map rules under the world: the map buffer's scroll routines, walkability, triggers, sprite
 * lines and where a swing hits. The game is started and its loop stopped, so the test alone drives
 * the engine's map state.
 */
public class MapRulesTest extends GameRun {

    static ScriptRunner e;

    @BeforeClass
    public static void stopTheLoop() throws Exception {
        start();
        // Clearing the flag ends the game loop, and join waits for its thread to exit, so no frame
        // touches the map state while a test changes it.
        GameScreen.running = false;
        game.gameThread.join();
        e = GameScreen.gameEngine;
    }

    /** A map of cols x rows cells: ground 1-8 at random, overlay 0 or 1-8 on one cell in five. */
    private static void map(int cols, int rows, long seed) {
        Random r = new Random(seed);
        e.mapColumns = cols;
        e.mapRows = rows;
        // Tiles are 16 px, and the view is 15 x 20 tiles.
        e.tileWidth = e.tileHeight = 16;
        e.visibleCols = 15;
        e.visibleRows = 20;
        e.baseLayer = new byte[rows][cols];
        e.topLayer = new byte[rows][cols];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                e.baseLayer[y][x] = (byte) (1 + r.nextInt(8));
                e.topLayer[y][x] = (byte) (r.nextInt(5) == 0 ? 1 + r.nextInt(8) : 0);
            }
        }
        e.tileset = patternTiles();
        // The buffer is one tile wider and taller than the view, 16 x 21 tiles or 256 x 336 px;
        // the row buffer is one tile row of the same width.
        GameState.mapBuffer = Image.createImage(16 << 4, 21 << 4);
        GameState.rowBuffer = Image.createImage(16 << 4, 16);
        GameState.mapGraphics = GameState.mapBuffer.getGraphics();
        GameState.rowGraphics = GameState.rowBuffer.getGraphics();
    }

    /** Moves the camera and lets the game bring its buffer up to date, as a paint does. */
    private static void camera(int x, int y) throws Exception {
        e.offsetX = x;
        e.offsetY = y;
        // scrollMapBuffer is private, so it is reached by reflection; it works from the offsets
        // set just above.
        Method m = GameState.class.getDeclaredMethod("scrollMapBuffer");
        m.setAccessible(true);
        m.invoke(game);
    }

    @Test
    public void walkabilityFollowsTheStageLists() throws Exception {
        labels(0);
        map(30, 30, 0);
        e.baseLayer[0][0] = 1;
        e.topLayer[0][0] = 0;
        assertTrue(walkable(0, 0));
        // -1 and 30 lie just outside the 30 x 30 map.
        assertFalse(walkable(-1, 0));
        assertFalse(walkable(0, 30));
        e.baseLayer[0][0] = 0;
        assertFalse(walkable(0, 0));
        // 130 and 200 do not fit a signed byte and are stored as -126 and -56, so these cases
        // check cells holding negative values.
        e.baseLayer[0][0] = (byte) 130;
        assertFalse(walkable(0, 0));
        e.baseLayer[0][0] = 1;
        e.topLayer[0][0] = (byte) 200;
        assertFalse(walkable(0, 0));
        // stage: a walkable ground, a ground that is not; an overlay that is, one that is not
        int[][] stages = {{0, 8, 9, 67, 3}, {1, 49, 1, 0, 67}, {3, 61, 7, 0, 67}, {5, 34, 1, 0, 67},
            {13, 21, 4, 0, 67}, {14, 1, 2, 0, 67}};
        for (int i = 0; i < stages.length; i++) {
            labels(stages[i][0]);
            String stage = "stage " + stages[i][0];
            assertTrue(stage, usable(stages[i][1], stages[i][3]));
            assertFalse(stage, usable(stages[i][2], stages[i][3]));
            assertFalse(stage, usable(stages[i][1], stages[i][4]));
        }
    }

    @Test
    public void aTriggerCellRunsItsScriptOnceAndOnlyWhenTheStageAllows() throws Exception {
        player();
        GameState.archive = new ResourceArchive("/0");
        map(30, 30, 1);
        // Every cell is walkable ground, so only the trigger decides whether a step fires.
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 30; x++) {
                e.baseLayer[y][x] = 1;
                e.topLayer[y][x] = 0;
            }
        }
        // Trigger offsets are row * 30 + col, so 100 + i puts trigger i at cell (10 + i, 3): cell
        // (13,3) is 103, and town n sits at column 10 + n.
        e.stringTable = new String[13];
        e.stringOffsets = new int[13];
        for (int i = 0; i < 13; i++) {
            e.stringTable[i] = "go1.s";
            e.stringOffsets[i] = 100 + i;
        }
        labels(0);
        // Cell (13,3) = 103: the script runs only once a running one has ended ...
        assertFalse(step(13, 3, 1));
        // ... and not again on the cell last stepped on, but after a step elsewhere.
        assertFalse(step(13, 3, 2));
        // Cell (3,0) is offset 3, which has no trigger, so stepping there only changes the last
        // cell stepped on.
        assertFalse(step(3, 0, 2));
        assertTrue(step(13, 3, 2));
        assertEquals(39, GameState.scene);
        assertEquals(":map=2", e.lines[0]);
        // Stage 3: towns 0-3 wait for labels[0] = 1 and show hint 6.
        labels(3);
        assertFalse(fires(10));
        assertEquals("赶紧去平定成蟜叛乱", hint());
        assertTrue(fires(14));
        e.labels[0].value = 1;
        assertTrue(fires(10));
        // Stage 5: town 0 always, 6 after storyFlags[1] (else hint 12), 12 after storyFlags[2]
        // (else hint 13), no other.
        labels(5);
        assertTrue(fires(10));
        assertFalse(fires(16));
        assertEquals("需要平定嫪毐叛乱，才能解救郑国。", hint());
        e.storyFlags[1] = 1;
        assertTrue(fires(16));
        e.storyFlags[1] = 0;
        assertFalse(fires(22));
        assertEquals("需要解救郑国，才能开始统一征程。", hint());
        assertFalse(fires(15));
    }

    /** Steps on cell (3,0), then on cell (col,3), the trigger of town col - 10. */
    private static boolean fires(int col) throws Exception {
        step(3, 0, 2);
        return step(col, 3, 2);
    }

    /**
     * Puts the player's hit box centre in cell (col,row) with the script status given and lets
     * stepPlayer run; true when a trigger script was loaded.
     */
    private static boolean step(int col, int row, int status) throws Exception {
        Sprite p = GameState.player;
        // Puts the hit box centre 4 px into the cell; for col 13 that is 13 * 16 + 4 = 212 px.
        p.offsetX = col * 16 + 4 - p.hitX - p.hitWidth / 2;
        p.offsetY = row * 16 + 4 - p.hitY - p.hitHeight / 2;
        ScriptRunner.status = status;
        // Cleared so that a line count above zero can only come from a script loaded by this step.
        e.lineCount = 0;
        e.lines[0] = "";
        // Scene 32 again on every step, so a scene set by an earlier trigger does not carry into
        // this one.
        GameState.setSceneId(32);
        Method m = GameState.class.getDeclaredMethod("stepPlayer", int.class);
        m.setAccessible(true);
        m.invoke(game, Integer.valueOf(6));
        return e.lineCount > 0;
    }

    private static void labels(int stage) {
        // Four fresh labels on every call, so values set by an earlier case are dropped; labels[2]
        // carries the stage.
        e.labels = new StoryLine[4];
        for (int i = 0; i < 4; i++) {
            e.labels[i] = new StoryLine();
            e.labels[i].text = "l" + i;
        }
        e.labels[2].value = stage;
    }

    private static boolean walkable(int x, int y) throws Exception {
        Method m = GameState.class.getDeclaredMethod("isWalkable", int.class, int.class);
        m.setAccessible(true);
        return ((Boolean) m.invoke(null, Integer.valueOf(x), Integer.valueOf(y))).booleanValue();
    }

    private static boolean usable(int ground, int overlay) throws Exception {
        e.baseLayer[0][0] = (byte) ground;
        e.topLayer[0][0] = (byte) overlay;
        Method m = GameState.class.getDeclaredMethod("canUseTile", int.class, int.class);
        m.setAccessible(true);
        return ((Boolean) m.invoke(game, Integer.valueOf(0), Integer.valueOf(0))).booleanValue();
    }

    private static void invoke(String name) throws Exception {
        Method m = GameState.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(null);
    }

    @Test
    public void scrollingByOneTileInEachOfTheEightDirectionsKeepsTheBufferRight() throws Exception {
        // Camera offsets fall as the view moves right or down: -16 in x is one tile to the right.
        int[][] moves = {{-16, 0}, {16, 0}, {0, -16}, {0, 16}, {-16, -16}, {16, -16}, {-16, 16}, {16, 16}};
        String[] names = {"right", "left", "down", "up", "right+down", "left+down", "right+up", "left+up"};
        for (int size = 0; size < 2; size++) {
            // a square map and a wide one
            map(size == 0 ? 30 : 40, 30, size);
            // Forces a full redraw first; the one-tile moves that follow then go through the
            // scroll routines.
            GameState.redrawMap = true;
            camera(-100, -70);
            checkBuffer("full redraw");
            for (int m = 0; m < moves.length; m++) {
                for (int step = 0; step < 3; step++) {
                    camera(e.offsetX + moves[m][0], e.offsetY + moves[m][1]);
                    checkBuffer(names[m] + " " + step + " on " + e.mapColumns + "x" + e.mapRows);
                }
            }
        }
        // A full redraw after a one-tile shift clears all of the buffer: the column past the 40
        // columns' right edge is black, not left from the view before.
        GameState.redrawMap = true;
        // At x offset -400 the view shows columns 25 to 39 (40 * 16 - 240 = 400), so buffer column
        // 15 lies past the map; its centre is at 15 * 16 + 8 = 248 px.
        camera(-100, -70);
        camera(-116, -70);
        GameState.redrawMap = true;
        camera(-400, -70);
        checkBuffer("full redraw at the right edge");
        // Rows 0 to 20 inclusive cover all 21 tile rows of the buffer.
        for (int r = 0; r <= e.visibleRows; r++) {
            assertEquals("past the edge, row " + r, 0, pixel(GameState.mapBuffer, 15 * 16 + 8, r * 16 + 8));
        }
    }

    /** Makes the player and the sprites' data, as a new game does. */
    private static Sprite player() throws Exception {
        GameState.archive = new ResourceArchive("/l");
        invoke("loadSpriteTables");
        GameState.player = new Sprite(0, 0);
        e.sprites[0] = GameState.player;
        e.spriteCount = 1;
        return GameState.player;
    }

    @Test
    public void aSpriteLineTakesItsPlaceInCellsOfTheScenesSize() throws Exception {
        player();
        map(30, 30, 4);
        // Tiles are 8 px high but 16 px wide, so the line's x of 2 lands at 32 px and its y of 27
        // at 27 * 8 = 216 px.
        e.tileHeight = 8;
        e.lines[0] = "4 10,d_l,2,27";
        e.lineCount = 1;
        e.lineIndex = 0;
        // Status 1, so that step runs the line.
        ScriptRunner.status = 1;
        e.step();
        assertEquals(2, e.spriteCount);
        assertEquals(2 * 16, e.sprites[1].offsetX);
        assertEquals(27 * 8, e.sprites[1].offsetY);
    }

    @Test
    public void aSwingDownLeftHitsATargetLevelWithItOrALittleAboveIt() throws Exception {
        Sprite p = player();
        map(30, 30, 5);
        e.offsetX = e.offsetY = 0;
        Sprite enemy = new Sprite(10, 1);
        e.sprites[1] = enemy;
        e.spriteCount = 2;
        p.offsetX = 120;
        p.offsetY = 120;
        p.state = 7;
        p.animState = 2;
        // Defence not below attack: each hit rolls 10 to 19, the first one of the run too.
        enemy.defense = p.attack;
        Method m = GameState.class.getDeclaredMethod("applyContactDamage", Sprite.class);
        m.setAccessible(true);
        int[] above = {0, 10};
        for (int i = 0; i < above.length; i++) {
            // Centres the enemy 10 px left of the player's position, with the tops of both hit
            // boxes level, then raises it by 0 or 10 px.
            enemy.offsetX = p.offsetX - 10 - enemy.xDim / 2;
            enemy.offsetY = p.offsetY + p.hitY - enemy.hitY - above[i];
            // Full hp before each hit, so the loss measures that hit alone.
            enemy.hp = enemy.maxHp;
            m.invoke(game, p);
            int damage = enemy.maxHp - enemy.hp;
            assertTrue(above[i] + " px above: " + damage, damage >= 10 && damage <= 19);
        }
    }
}
