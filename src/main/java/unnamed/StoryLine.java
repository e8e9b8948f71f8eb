/*
 * Holds one line of text together with an integer value.
 */
package unnamed;

public final class StoryLine {
    public String text;
    public int value;
}
