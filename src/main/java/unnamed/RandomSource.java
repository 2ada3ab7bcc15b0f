/*
 * Wraps java.util.Random; nextInt returns from 0 up to bound minus one.
 */
package unnamed;

import java.util.Random;

public final class RandomSource
{
    private Random random = new Random();

    public final int nextInt(int bound)
    {
        return random.nextInt(bound);
    }
}
