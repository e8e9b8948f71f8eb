package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameRun {

    @Test
    public void newGameReachesTheMap() throws Exception {
        start();
        toTitle(-7);
        enterWorld();
        assertNotNull(GameState.player);
        assertEquals("李斯府", GameState.message.trim());
        assertTrue(GameScreen.gameEngine.spriteCount >= 3);
    }
}
