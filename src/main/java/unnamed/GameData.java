package unnamed;

/**
 * The name GameState's item-detail code reads the shared tables and font by; they are the
 * constants of GameConstants.
 */
public interface GameData extends GameConstants {
}
