/*
 * Plain holder of parsing fields with no logic; every field starts at its Java default.
 */
package unnamed;

public final class ParseState
{
    public int number;
    public String text;
    public boolean flag;
    public char charValue;
    public char[] charBuffer;
    public int[] intArray;
    public String[] textLines;

    public ParseState() { }
}
