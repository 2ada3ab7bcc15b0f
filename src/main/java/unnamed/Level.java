/*
 * Holds one state value; setLevel ignores any number outside 0 to 3.
 */
package unnamed;

public final class Level
{
    public int level;

    public Level()
    {
        setLevel(0);
    }

    public final void setLevel(int level)
    {
        if (level >= 0 && level <= 3)
            this.level = level;
    }
}
