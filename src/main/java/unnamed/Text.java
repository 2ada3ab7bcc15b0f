/*
 * The help file path and the interface words, with constants that index those words.
 */
package unnamed;

public final class Text
{
    /**
     * The help resource HelpScreen shows.
     */
    public static String helpPath = "/help.txt";

    /**
     * Each index is its word's slot in strings, e.g. strings[pageIndex] is "Page".
     */
    public static final int backIndex = 0;
    public static final int pageIndex = 1;
    public static final int ofIndex = 2;
    public static final String[] strings = { "Back", "Page", "of" };
}
