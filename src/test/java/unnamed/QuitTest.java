/*
 * Walks the title menu to its quit entry, confirms through screen states 33334 and 33333, and
 * checks that the last press clears GameMIDlet.instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import game.GameMIDlet;

import org.junit.Test;

public class QuitTest extends GameRun {

    @Test
    public void quitGoesThroughTheChannelNoticeAndEndsTheMidlet() throws Exception {
        start();
        toTitle(-7);
        press(-3); // wraps to entry 6, quit
        press(-5);
        assertEquals(33334, GameScreen.screenState);
        press(-6); // 是
        assertEquals(33333, GameScreen.screenState);
        game.keyPressed(-6); // opens the channel page and quits
        assertNull(GameMIDlet.instance);
    }
}
