/*
 * Runs the trial's end and its activation against a local BillingServer, whose port goes into a
 * generated JAD the game reads at start. The tests run in name order and share one game and one
 * server: a_ orders while the server refuses and leaves the game on the title (screenState 16),
 * then b_ switches the server to paid and enters the world again from there. Each test walks into
 * an enemy to open the activation screen, orders with -6 and goes back with -7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import billing.BillingServer;
import game.GameMIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The trial ends at the first enemy hit; activation orders through the billing stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest extends GameRun {

    private static BillingServer billing;

    @BeforeClass
    public static void startGameAgainstStandIn() throws Exception {
        billing = BillingServer.start(0);
        start("--propertiesjad", gatewayJad(billing.getPort()));
        // Answers the sound prompt with -7 so the tests begin on the title menu.
        toTitle(-7);
    }

    @AfterClass
    public static void stopStandIn() {
        billing.stop();
    }

    @Test
    public void a_refusedOrderCanBeRetriedAndBackGoesToTheTitle() throws Exception {
        enterWorld();
        walkIntoEnemy();
        final ActivationScreen screen = game.dialog;
        assertTrue(screen.title.indexOf("\u8bd5\u73a9\u5df2\u7ed3\u675f") > 0); // the trial text
        waitFor("activation screen shown", new Condition() {
            public boolean holds() { return GameMIDlet.display.getCurrent() == screen; }
        });
        screen.keyPressed(-6); // 激活
        waitFor("refusal", new Condition() {
            public boolean holds() { return "1874".equals(screen.responseCode); }
        });
        // Clears the first refusal's code, so the next wait can only pass on a new response to the
        // retry.
        screen.responseCode = null;
        screen.keyPressed(-6); // 重试
        waitFor("refusal again", new Condition() {
            public boolean holds() { return "1874".equals(screen.responseCode); }
        });
        screen.keyPressed(-7); // 返回
        waitFor("game shown again", new Condition() {
            public boolean holds() { return GameMIDlet.display.getCurrent() == game; }
        });
        // A refused order leaves no activation behind: the game returns to the title, drops its
        // dialog and keeps no save.
        assertEquals(16, GameScreen.screenState);
        assertNull(game.dialog);
        assertFalse(new SaveStore().isAvailable());
    }

    @Test
    public void b_paidOrderActivatesAndResumes() throws Exception {
        // The flag stays set for the rest of this JVM.
        BillingServer.setPaid(true);
        enterWorld();
        walkIntoEnemy();
        final ActivationScreen screen = game.dialog;
        screen.keyPressed(-6);
        waitFor("success", new Condition() {
            public boolean holds() { return "\u60a8\u5df2\u6210\u529f\u6fc0\u6d3b\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002".equals(screen.msg); }
        });
        Thread.sleep(500); // the task shows the screen again after the message
        screen.keyPressed(-7); // 返回: back to the game
        waitFor("game shown again", new Condition() {
            public boolean holds() { return GameMIDlet.display.getCurrent() == game; }
        });
        // 20 is the state the other tests treat as the running game; a save now exists.
        assertEquals(20, GameScreen.screenState);
        assertTrue(new SaveStore().isAvailable());
    }
}
