/*
 * Checks the data readers on their own: ResourceArchive lookups and UTF-8 text, ScriptRunner
 * loading, stepping, conditions and labels, and the scene reader, with private methods reached by
 * reflection. All tests share one runner, so helpers reset it first: clearLabels empties the
 * labels, run writes lines into its buffers and sets status 1, and readScene rewinds readPtr.
 * Condition results are read back from labels: the block sets map to 1 only when it runs, and the
 * line after the block must always set d to 6.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules the world's data rests on: the archive reader, script lines and conditions, and the
 * scene reader. No MIDlet is needed: these classes read the shipped archives on their own.
 */
public class ScriptRulesTest {

    /**
     * Status and label count are static fields, so each test resets what it later reads.
     */
    private final ScriptRunner engine = ScriptRunner.getInstance();

    @Test
    public void archiveLookupIgnoresTheFirstCharacterAndTextDropsTheBom() {
        ResourceArchive stage0 = new ResourceArchive("/0");
        assertTrue(stage0.getString("/0.s").startsWith("2李斯府\r\n3/m0,/t0.png"));
        // The first character is ignored and blanks are trimmed, so " x0.s " finds the entry for
        // "/0.s", while "0.s" misses.
        assertEquals(stage0.getString("/0.s"), stage0.getString(" x0.s "));
        assertNull(stage0.getEntry("0.s"));
        assertNull(stage0.getEntry("/nothing.s"));
        // Text is the entry's characters after the BOM, no more; a scene is the plain bytes.
        assertTrue(stage0.getString("/dia.s").endsWith("H\r\n"));
        assertEquals("?a,0\r\n?b,0\r\n?map,0\r\n?d,0\r\n", new ResourceArchive("/p").getString("/var.s"));
        // 5 + 2 * 900 + 1 + 7 * 8 = 1862 bytes: 900 cells per layer of the 30x30 map, and the
        // seven strings the scene test reads.
        assertEquals(5 + 2 * 900 + 1 + 7 * 8, stage0.getEntry("/m0").length);
        // The return scroll asks /1 for "/1.s", the stage 1 entry script.
        assertTrue(new ResourceArchive("/1").getString("/1.s").startsWith(":map=1\r\n2咸阳\r\n"));
    }

    @Test
    public void archiveReaderTakesShortReadsAndTwoByteCharacters() throws Exception {
        // A stream that hands over at most 64 bytes per read, as a resource stream may.
        final java.io.InputStream whole = ResourceArchive.class.getResourceAsStream("/0");
        // Caps every bulk read at 64 bytes, so readFrom must keep reading until each field is
        // complete; its text must equal the normal load.
        java.io.InputStream trickle = new java.io.InputStream() {
            public int read() throws java.io.IOException { return whole.read(); }
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return whole.read(b, off, Math.min(len, 64));
            }
        };
        ResourceArchive archive = new ResourceArchive("/none");
        Method readFrom = ResourceArchive.class.getDeclaredMethod("readFrom", java.io.InputStream.class);
        readFrom.setAccessible(true);
        readFrom.invoke(archive, trickle);
        assertEquals(new ResourceArchive("/0").getString("/dia.s"), archive.getString("/dia.s"));

        // A BOM, the two-byte é, the three-byte 中 and the one-byte a: decodeUtf8 must drop the BOM
        // and join each multi-byte sequence into one char.
        byte[] text = "\uFEFFé中a".getBytes("UTF-8");
        Method decode = ResourceArchive.class.getDeclaredMethod("decodeUtf8", byte[].class, int.class, int.class);
        decode.setAccessible(true);
        assertEquals("é中a", decode.invoke(null, text, Integer.valueOf(0), Integer.valueOf(text.length)));
    }

    @Test
    public void scriptLinesAreTrimmedAndTheScriptRunsOneLinePerStep() {
        // Status 1 marks a running script, and the six loaded lines are trimmed.
        engine.loadScript(new ResourceArchive("/0"), "/dia2.s");
        assertEquals(1, ScriptRunner.status);
        assertEquals(6, engine.lineCount);
        assertEquals("9管家,老爷在东边的院子里等你。,1", engine.lines[0]);
        assertEquals("<", engine.lines[4]);
        // A missing script leaves one line, "null", that does nothing.
        engine.loadScript(new ResourceArchive("/0"), "/dia9.s");
        assertEquals(1, engine.lineCount);
        // Two steps pass the single line and end the script with status 2.
        engine.step();
        engine.step();
        assertEquals(2, ScriptRunner.status);
    }

    @Test
    public void conditionsCompareLabelsWithNumbersAndLabels() {
        // Each check runs against a=0, b=2, map=0, d=5. d>b compares two labels (5 > 2), and a>0
        // || d=5 holds through its second half.
        assertTrue(holds("a=0"));
        assertFalse(holds("b<1"));
        assertTrue(holds("d]5"));
        assertFalse(holds("d[4"));
        assertFalse(holds("b!2"));
        assertTrue(holds("d>b"));
        assertTrue(holds("B=2"));
        assertTrue(holds("zz<0"));
        assertTrue(holds("a<1 && b]2"));
        assertFalse(holds("a>0 && d=5"));
        assertTrue(holds("a>0 || d=5"));
        // With fewer than four labels only those there are read.
        engine.clearLabels();
        // Only label a is defined, yet the condition is read and the assignment sets a to 1.
        run(new String[] {"?a,0", ";a=0", ":a=1", "<"});
        while (ScriptRunner.status == 1) {
            engine.step();
        }
        assertEquals(1, engine.labels[0].value);
    }

    @Test
    public void batchModeDefinesLabelsSkipsFalseBlocksAndRunsALoadedScript() {
        // executeAll runs the whole buffer in batch mode. ;a=1 is false for a=0, so map stays 0,
        // while the true block ;a=0 sets d to 6; afterwards the buffer is empty with status 2.
        engine.clearLabels();
        engine.batchMode = true;
        run(new String[] {"?a,0", "?b,2", "?map,0", "?d,5", ";a=1", ":map=7", "<", ";a=0", ":d=6", "<"});
        engine.executeAll();
        engine.batchMode = false;
        assertEquals(0, engine.labels[2].value);
        assertEquals(6, engine.labels[3].value);
        assertEquals(4, ScriptRunner.labelCount);
        assertEquals(2, ScriptRunner.status);
        assertEquals(0, engine.lineCount);
        // A loaded script runs from its first line; a line with no name loads nothing.
        engine.clearLabels();
        // Line "1" names nothing and loads nothing. "1/var.s" loads var.s from archive /p, whose
        // four ? lines define labels starting with a.
        GameState.archive = new ResourceArchive("/p");
        run(new String[] {"1", "1/var.s"});
        engine.batchMode = true;
        engine.executeAll();
        engine.batchMode = false;
        assertEquals(4, ScriptRunner.labelCount);
        assertEquals("a", engine.labels[0].text);
        assertEquals(0, engine.lineCount);
    }

    @Test
    public void sceneReaderTakesTheLayersTheOptionalTransformsAndTheTriggers() throws Exception {
        // /m0 is 30x30 with 16-pixel tiles. String offsets are cell indexes row * 30 + column, so
        // the first is 10 * 30 + 28 = 328.
        readScene(new ResourceArchive("/0").getEntry("/m0"));
        assertEquals(30, engine.mapColumns);
        assertEquals(30, engine.mapRows);
        assertEquals(16, engine.tileWidth);
        assertEquals(1, engine.baseLayer[13][22]);
        assertEquals(2, engine.baseLayer[10][28]);
        assertEquals(3, engine.topLayer[9][28]);
        assertEquals(0, engine.topLayer[10][28]);
        assertEquals(7, engine.stringTable.length);
        assertEquals(10 * 30 + 28, engine.stringOffsets[0]);
        assertEquals("go1.s", engine.stringTable[6]);
        assertEquals(16 * 30 + 28, engine.stringOffsets[6]);

        // Format 3, 2x1: ground, its transforms, overlay, its transforms, one trigger.
        byte[] v3 = {3, 2, 1, 16, 16, 5, (byte) 200, 1, 2, 7, 0, 3, 4, 1, 0, 1, 3, 'a', '.', 's', 99};
        readScene(v3);
        assertTrue(engine.hasExtraTileData && engine.hasExtraMetaData);
        assertEquals(5, engine.baseLayer[0][0]);
        // Layer cells are signed bytes, so 200 is masked with 0xFF before the comparison.
        assertEquals(200, engine.baseLayer[0][1] & 0xFF);
        assertArrayEquals(new byte[] {1, 2}, engine.extraTileData);
        assertEquals(7, engine.topLayer[0][0]);
        assertArrayEquals(new byte[] {3, 4}, engine.extraMetaData);
        assertEquals(1, engine.stringOffsets[0]);
        assertEquals("a.s", engine.stringTable[0]);
        // Back to format 0: no extra layers.
        readScene(new byte[] {0, 1, 1, 16, 16, 1, 0, 0});
        assertFalse(engine.hasExtraTileData || engine.hasExtraMetaData);
        assertEquals(0, engine.stringTable.length);
    }

    /** Runs ";cond" between four labels a=0, b=2, map=0, d=5; true when the block ran. */
    private boolean holds(String cond) {
        engine.clearLabels();
        run(new String[] {"?a,0", "?b,2", "?map,0", "?d,5", ";" + cond, ":map=1", "<", ":d=6"});
        while (ScriptRunner.status == 1) {
            engine.step();
        }
        // d must end at 6 whatever the condition, which proves that execution resumed after the
        // block's "<".
        assertEquals("the line after the block", 6, engine.labels[3].value);
        return engine.labels[2].value == 1;
    }

    private void run(String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            engine.lines[i] = lines[i];
        }
        engine.lineCount = lines.length;
        engine.lineIndex = 0;
        ScriptRunner.status = 1;
    }

    private void readScene(byte[] data) throws Exception {
        // readSceneV2 reads from the runner's shared readPtr, so the pointer is rewound before
        // each scene.
        engine.readPtr = 0;
        Method m = ScriptRunner.class.getDeclaredMethod("readSceneV2", byte[].class);
        m.setAccessible(true);
        m.invoke(engine, data);
    }
}
