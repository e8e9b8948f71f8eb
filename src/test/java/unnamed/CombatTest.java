package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import billing.BillingServer;
import game.GameMIDlet;
import java.lang.reflect.Method;
import java.util.Arrays;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Combat on the map (scene 32), the quick slots, death and the endings. Every test first activates
 * the game at the enemy's first hit (the trial check stays in force), then works on the map it
 * finds or on a new game; the player walks to the enemy (type 10) where a test needs it.
 */
public class CombatTest extends GameRun {

    private static BillingServer billing;
    /**
     * Stays -1 until activated() records the HP at the moment the activation screen opened.
     */
    private static int hpWhenTrialEnded = -1;
    private static boolean pausedBehindActivation;

    // What a fight showed (see fight()).
    private static boolean sawAttack;
    private static boolean sawFlash;
    private static int maxCombo;
    private static boolean hpStepsOfEight;

    @BeforeClass
    public static void boot() throws Exception {
        billing = BillingServer.start(0);
        BillingServer.setPaid(true);
        start("--propertiesjad", gatewayJad(billing.getPort()));
        toTitle(-7);
        enterWorld();
    }

    @AfterClass
    public static void stopBilling() {
        billing.stop();
    }

    @Test
    public void firstEnemyHitEndsTheTrial() throws Exception {
        activated();
        // The hit that ended the trial dealt no damage and the game paused (in-game menu) behind
        // the activation screen; after activation the game runs on.
        assertEquals(GameState.player.maxHp, hpWhenTrialEnded);
        assertTrue(pausedBehindActivation);
        assertTrue(new SaveStore().isAvailable());
        assertSame(game, GameMIDlet.display.getCurrent());
        assertEquals(32, GameState.scene);
    }

    @Test
    public void aComboAboveSevenPlaysTheSpecialAttack() throws Exception {
        activated();
        quietMap();
        // The counters as the seventh, then the eighth hit in a row leaves them (applyContactDamage);
        // only a combo above 7 plays the special attack.
        game.comboTimer = 7 * 37;
        GameState.comboCount = 7;
        frames(10);
        assertFalse(GameState.effectPlaying);
        game.comboTimer = 8 * 37;
        GameState.comboCount = 8;
        waitFor("the special attack", new Condition() {
            // Index 3 in the player's group of five animations marks the special attack.
            public boolean holds() { return GameState.effectPlaying && GameState.player.animIndex % 5 == 3; }
        });
        // The special attack resets the combo count.
        assertEquals(0, GameState.comboCount);
        waitFor("the special attack to end", new Condition() {
            public boolean holds() { return !GameState.effectPlaying; }
        });
    }

    @Test
    public void enemyHitsBackUntilTheEndingAndFireReturnsToTitle() throws Exception {
        activated();
        liveEnemy();
        // The game's own pace, so each hit can be seen on its own.
        GameScreen.frameDelay = 80;
        try {
            final Sprite player = GameState.player;
            meetEnemy();
            player.hp = player.maxHp; // whatever hits came on the way, the next one is seen alone
            assertEquals("a full HP bar", pixel(GameState.barFillImage, 3, 1), hpBarPixel());
            waitFor("the enemy to hit", new Condition() {
                public boolean holds() { return player.hp < player.maxHp; }
            });
            // 8 - 5 = 3 damage per enemy hit.
            assertEquals("enemy attack 8 - player defence 5", player.maxHp - 3, player.hp);
            // Death order: the hit that takes HP below zero leaves the player standing, the next
            // one ends the game.
            player.hp = 4;
            waitFor("HP below zero", new Condition() {
                public boolean holds() { return player.hp < 0 || GameState.scene != 32; }
            });
            assertTrue(player.hp < 0);
            assertEquals(32, GameState.scene);
            // Below zero the HUD no longer shows the bar's fill colour at that point.
            assertTrue("no HP, no bar", pixel(GameState.barFillImage, 3, 1) != hpBarPixel());
            waitForScene(44444);
        } finally {
            GameScreen.frameDelay = 20;
        }
        String text = screenText();
        assertTrue(text, text.contains("饮恨……"));
        assertFalse(text, text.contains("完成帝国霸业！"));
        // Fire on the defeat ending goes to the title menu (16).
        press(53);
        assertEquals(16, GameScreen.screenState);
    }

    @Test
    public void damageIsTenToNineteenWhenDefenceIsNotBelowAttack() throws Exception {
        activated();
        liveEnemy();
        final Sprite player = GameState.player;
        final Sprite enemy = enemy();
        // Equal attack and defence on both sides select the 10 to 19 damage range.
        player.defense = enemy.attack;
        enemy.defense = player.attack;
        final int[] firstHit = new int[2];
        GameScreen.frameDelay = 80;
        try {
            meetEnemy();
            player.hp = player.maxHp;
            waitFor("the enemy to hit", new Condition() {
                // The condition stores the first nonzero loss as it checks it.
                public boolean holds() { return (firstHit[0] = player.maxHp - player.hp) != 0; }
            });
            fight(new Condition() {
                public boolean holds() { return (firstHit[1] = enemy.maxHp - enemy.hp) != 0; }
            });
        } finally {
            GameScreen.frameDelay = 20;
            // 5 is the defence the other tests assume (8 - 5 = 3).
            player.defense = 5;
        }
        assertTrue("enemy on player: " + firstHit[0], firstHit[0] >= 10 && firstHit[0] <= 19);
        assertTrue("player on enemy: " + firstHit[1], firstHit[1] >= 10 && firstHit[1] <= 19);
    }

    @Test
    public void bossKillWithAllStoryFlagsShowsTheVictoryEnding() throws Exception {
        activated();
        liveEnemy();
        byte[] flags = GameScreen.gameEngine.storyFlags;
        // The last boss (type 18) on stage 13 with the first three story flags set.
        GameScreen.gameEngine.labels[2].value = 13;
        flags[0] = flags[1] = flags[2] = 1;
        enemy().type = 18;
        fight(new Condition() {
            public boolean holds() { return GameState.scene == 44444; }
        });
        // Fire: the attack animation, attack 10 - defence 2 per hit, the flash, hits in a row.
        assertTrue("attack animation", sawAttack);
        assertTrue("player attack 10 - enemy defence 2 per hit", hpStepsOfEight);
        assertTrue("the enemy flashes when hit", sawFlash);
        assertTrue("hits in a row count as a combo", maxCombo >= 2);
        // The boss kill sets the fourth flag.
        assertArrayEquals(new byte[] {1, 1, 1, 1}, Arrays.copyOf(flags, 4));
        String text = screenText();
        assertTrue(text, text.contains("完成帝国霸业！") && text.contains("游戏结束！"));
        assertFalse(text, text.contains("饮恨"));
        press(-5);
        assertEquals(16, GameScreen.screenState);
        // Returning to the title clears all four flags.
        assertArrayEquals(new byte[4], Arrays.copyOf(flags, 4));
    }

    @Test
    public void starCyclesTheQuickSlotsAndHashUsesTheSelectedOne() throws Exception {
        activated();
        quietMap();
        // A new game starts on the first slot, whichever was selected before.
        selectQuickSlot(2);
        newGame();
        // The HUD shows quickSlots in its four boxes (quickSlots[i] in box 3 - i); activeSlot is
        // the highlighted box and quickBar[quickBarIndex] the selected function.
        assertEquals(3, game.activeSlot);
        assertEquals(0, game.quickBarIndex);
        for (int i = 1; i <= 7; i++) {
            tap(42);
            // Seven presses of * go through indices 1 to 6 and back to 0, while the highlighted
            // box stays 3.
            assertEquals(i % 7, game.quickBarIndex);
            assertEquals(game.quickBar[game.quickBarIndex], game.quickSlots[3 - game.activeSlot]);
        }
        assertEquals(3, game.activeSlot);
        // Slot 0 is the healing potions: 还魂丹 (item 2) gives 60 HP.
        GameState.allItems[5] = 2;
        GameState.player.hp = 30;
        tap(35);
        // 30 + 60 = 90.
        assertEquals(90, GameState.player.hp);
        assertEquals(0, GameState.allItems[5]);
    }

    @Test
    public void potionsHealUpToTheMaximumAndNeedStock() throws Exception {
        activated();
        quietMap();
        Sprite player = GameState.player;
        selectQuickSlot(0);
        GameState.allItems[0] = 1; // 补血丹, +30 HP
        GameState.allItems[1] = 1;
        player.hp = player.maxHp - 10;
        tap(35);
        // maxHp - 10 + 30 is capped at maxHp.
        assertEquals(player.maxHp, player.hp);
        assertEquals(0, GameState.allItems[0]);
        tap(35);
        assertEquals("生命值已满", hint());
        // A potion is not used when HP is full.
        assertEquals(1, GameState.allItems[1]);
        player.hp = 10;
        tap(35);
        tap(35);
        // 10 + 30 = 40; the second tap finds no stock.
        assertEquals(40, player.hp);
        assertEquals("没有库存了", hint());

        selectQuickSlot(1);
        GameState.allItems[3] = 7; // 补天丹, +60 MP
        player.mp = player.maxMp - 5;
        tap(35);
        assertEquals(player.maxMp, player.mp);
        assertEquals(0, GameState.allItems[3]);
        tap(35);
        assertEquals("法力值已满", hint());
    }

    @Test
    public void skillCostsItsManaAndTheCastEnds() throws Exception {
        activated();
        quietMap();
        Sprite player = GameState.player;
        // 圣天晶 (skill 4) in the first skill slot: the skill menu stores skill id + 1.
        game.quickBar[3] = 5;
        selectQuickSlot(3);
        // Column 3 of the skill table is the mana cost.
        int cost = GameConstants.skillTable[4][3];
        player.mp = cost - 1;
        tap(35);
        assertEquals("法力值不足", hint());
        // A refused cast keeps all the mana.
        assertEquals(cost - 1, player.mp);
        player.mp = cost + 5;
        // The game's own pace, so the one-frame cast can be seen.
        GameScreen.frameDelay = 80;
        try {
            tap(35);
            // (cost + 5) - cost = 5.
            assertEquals(5, player.mp);
            // The cast plays (animation 4) and ends; then fire attacks again.
            waitFor("the cast", new Condition() {
                public boolean holds() { return GameState.player.animState == 4; }
            });
            waitFor("the cast to end", new Condition() {
                public boolean holds() { return GameState.player.animState == 0; }
            });
            tap(-3); // away from the NPC, whom fire would talk to
            game.keyPressed(53);
            waitFor("an attack after the cast", new Condition() {
                public boolean holds() { return GameState.player.animState == 2; }
            });
        } finally {
            // Fire is released even when a wait fails, so the next test does not start with it
            // held.
            game.keyReleased(53);
            GameScreen.frameDelay = 20;
        }
    }

    @Test
    public void hpAndMpRegenerateOnePointEvery101Ticks() throws Exception {
        activated();
        quietMap();
        Sprite player = GameState.player;
        // Starting early in the beat keeps the writes below clear of the regeneration tick.
        waitForBeatStart();
        // The next multiple of 101: at tick 230, (2 + 1) * 101 = 303.
        final int next = (GameState.frameTick / 101 + 1) * 101;
        player.hp = 50;
        // One point short, so the first tick fills MP and the second must not go past maxMp.
        player.mp = player.maxMp - 1;
        waitFor("tick " + next, new Condition() {
            public boolean holds() { return GameState.frameTick > next; }
        });
        assertEquals(51, player.hp);
        assertEquals(player.maxMp, player.mp);
        waitFor("tick " + (next + 101), new Condition() {
            public boolean holds() { return GameState.frameTick > next + 101; }
        });
        assertEquals(52, player.hp);
        assertEquals("no more than the maximum", player.maxMp, player.mp);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Ends the trial the way a player does, by walking into the enemy until its first hit, then
     * activates through the billing stand-in (paid), backs out of the activation screen and
     * resumes the game from the in-game menu. Runs once per JVM (GameRun.activate() material).
     */
    private static void activated() throws Exception {
        // game.dialog stays set after a paid activation, so only the first test in this JVM walks
        // to the enemy and activates.
        if (game.dialog != null) {
            return;
        }
        GameScreen.frameDelay = 80;
        meetEnemy();
        waitFor("the activation screen", new Condition() {
            public boolean holds() { return game.dialog != null; }
        });
        hpWhenTrialEnded = GameState.player.hp;
        waitFor("the game to pause", new Condition() {
            public boolean holds() { return GameState.scene == 36; }
        });
        pausedBehindActivation = GameMIDlet.display.getCurrent() == game.dialog;
        GameScreen.frameDelay = 20;
        game.dialog.keyPressed(-6);
        waitFor("activation success", new Condition() {
            public boolean holds() { return game.dialog.msg != null && game.dialog.msg.startsWith("您已成功激活"); }
        });
        game.dialog.keyPressed(-7);
        waitFor("the game screen", new Condition() {
            public boolean holds() { return GameMIDlet.display.getCurrent() == game; }
        });
        press(-7); // 返回游戏
        waitForScene(32);
    }

    /**
     * Walks toward the enemy, a short step at a time, until the two stand side by side (the
     * player is blocked) or the game leaves the map.
     */
    private static void meetEnemy() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (GameState.scene == 32) {
            if (System.currentTimeMillis() > end) {
                fail("the player did not reach the enemy");
            }
            Sprite player = GameState.player;
            int dx = enemy().offsetX - player.offsetX;
            int dy = enemy().offsetY - player.offsetY;
            // The keys move diagonally, as in walkIntoEnemy: left is down-left, down is
            // down-right, up is up-left, right is up-right.
            int key = dy > 0 ? (dx < 0 ? -3 : -2) : (dx < 0 ? -1 : -4);
            int x = player.offsetX;
            int y = player.offsetY;
            game.keyPressed(key);
            frames(2);
            game.keyReleased(key);
            // Met means the step moved the player nowhere while the enemy was under 48 px away on
            // both axes.
            if (player.offsetX == x && player.offsetY == y && Math.abs(dx) < 48 && Math.abs(dy) < 48) {
                return;
            }
        }
    }

    /**
     * Holds fire in short bursts, stepping toward the enemy between them (a step closes the gap
     * a hit's knock-back opens), and turns another way after two bursts that did no damage.
     * Notes what the fight shows until done holds.
     */
    private static void fight(final Condition done) throws Exception {
        int[] faces = {-2, -3, -1, -4};
        int face = 0;
        int misses = 0;
        sawAttack = sawFlash = false;
        maxCombo = 0;
        hpStepsOfEight = true;
        meetEnemy();
        long end = System.currentTimeMillis() + 60000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("the fight did not end");
            }
            Sprite enemy = enemy();
            int before = enemy.hp;
            // A long fight must not end in the player's death (fire there would go on to the title).
            GameState.player.hp = GameState.player.maxHp;
            game.keyPressed(faces[face]);
            frames(1);
            game.keyReleased(faces[face]);
            if (done.holds()) {
                break; // fire now could act on the next screen
            }
            game.keyPressed(53);
            // About 30 samples 5 ms apart while fire is held.
            for (int i = 0; i < 30 && !done.holds(); i++) {
                Thread.sleep(5);
                Sprite p = GameState.player;
                sawAttack |= p.animState == 2 && p.animIndex % 5 == 2;
                sawFlash |= enemy.sparkTimer > 0;
                maxCombo = Math.max(maxCombo, GameState.comboCount);
                // Only hits that leave the enemy alive are checked; the killing hit may take less
                // than 8. With 10 - 2, HP falls by 8 at a time.
                if (enemy.hp > 0 && (enemy.maxHp - enemy.hp) % 8 != 0) {
                    hpStepsOfEight = false;
                }
            }
            game.keyReleased(53);
            // Only a running swing hits: let it end, so nothing happens during the next turn.
            waitFor("the swing to end", new Condition() {
                public boolean holds() { return GameState.player.animState != 2 || done.holds(); }
            });
            // Two bursts in a row with no damage turn the player to the next facing.
            misses = enemy.hp == before ? misses + 1 : 0;
            if (misses == 2) {
                face = (face + 1) % faces.length;
                misses = 0;
            }
        }
    }

    private static Sprite enemy() {
        for (int i = 0; i < GameScreen.gameEngine.spriteCount; i++) {
            // The first sprite of type 10 or more, in sprite order, not the nearest as in
            // walkIntoEnemy.
            if (GameScreen.gameEngine.sprites[i].type >= 10) {
                return GameScreen.gameEngine.sprites[i];
            }
        }
        fail("no enemy on the map");
        // Never reached: fail throws.
        return null;
    }

    /** A new game (from wherever the last test left off) when the enemy is gone or hurt. */
    private static void liveEnemy() throws Exception {
        // A new game unless the game is running on the map with the enemy present, not in
        // animation state 6 and unhurt.
        if (GameScreen.screenState != 20 || GameState.scene != 32 || enemy().removed
                || enemy().animState == 6 || enemy().hp < enemy().maxHp) {
            newGame();
        }
        GameState.player.hp = GameState.player.maxHp;
    }

    /** The map with no enemy in reach. */
    private static void quietMap() throws Exception {
        if (GameScreen.screenState != 20 || GameState.scene != 32
                || !enemy().removed && Math.abs(enemy().offsetX - GameState.player.offsetX) < 64) {
            newGame();
        }
    }

    private static void newGame() throws Exception {
        if (GameScreen.screenState == 20) {
            // On the ending scene (44444), -5 leaves for the title.
            if (GameState.scene == 44444) {
                press(-5);
            } else {
                if (GameState.scene == 32) {
                    // -7 on the map opens the in-game menu; -2 moves to entry 3, with up to 11
                    // tries.
                    tap(-7);
                }
                for (int i = 0; game.systemMenuIndex != 3; i++) {
                    if (i > 10) {
                        fail("no in-game menu: scene " + GameState.scene);
                    }
                    press(-2);
                }
                press(-5); // 回主菜单
            }
            waitForScreen(16);
        }
        enterWorld();
        assertNotNull(enemy());
    }

    /** Waits until the next regeneration tick (a multiple of 101) is well ahead. */
    private static void waitForBeatStart() throws Exception {
        waitFor("a tick early in the 101-tick beat", new Condition() {
            // Waits for a tick 1 to 59 past a multiple of 101.
            public boolean holds() { return GameState.frameTick % 101 > 0 && GameState.frameTick % 101 < 60; }
        });
    }

    /** Presses * until quickBar[slot] is the selected quick function. */
    private static void selectQuickSlot(int slot) throws Exception {
        for (int i = 0; game.quickBarIndex != slot; i++) {
            // Seven functions, so more than seven presses mean * does not move the selection.
            assertTrue("* moves the selection", i < 7);
            tap(42);
        }
    }

    /**
     * The colour the HUD alone shows where the HP bar's top rows cross the rank's last digit
     * (the digits start at x 30, 7 px apart; the bar at x 28, y 7).
     */
    private static int hpBarPixel() throws Exception {
        Image hud = Image.createImage(240, 320);
        Method m = GameState.class.getDeclaredMethod("paintHud", Graphics.class);
        m.setAccessible(true);
        m.invoke(game, hud.getGraphics());
        // The last digit's column plus one: rank 12 has two digits, giving 30 + 7 + 1 = 38. Row 8
        // lies in the bar's top rows.
        return pixel(hud, 30 + 7 * (String.valueOf(GameState.player.rank).length() - 1) + 1, 8);
    }

    /** The text the game draws for its current scene. */
    private static String screenText() {
        final StringBuffer text = new StringBuffer();
        // Only drawString records anything; the other calls do nothing.
        game.drawGame(new Graphics() {
            public void setClip(int x, int y, int w, int h) { }
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
            public Font getFont() { return Font.getDefaultFont(); }
            public void drawString(String s, int x, int y, int anchor) { text.append(s).append('\n'); }
        });
        return text.toString();
    }
}
