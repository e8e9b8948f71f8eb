/*
 * Starts the game: the constructor stores itself, the Display and a GameState started immediately
 * in static fields, startApp shows that GameState, and quitApp shuts down through the static
 * instance, which it then clears, so a second call throws NullPointerException.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;

public class GameMIDlet extends MIDlet {

    public static Display display = null;
    public static GameState gameState = null;
    public static GameMIDlet instance = null;

    public GameMIDlet() {
        super();
        instance = this;

        display = Display.getDisplay(this);
        gameState = new GameState();
        gameState.start();
    }

    // A method that sets the display to the gamestate
    public void startApp() {
        display.setCurrent(gameState);
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    }
    public static void quitApp() {
        instance.destroyApp(false);
        instance.notifyDestroyed();
        instance = null;
    }
}
