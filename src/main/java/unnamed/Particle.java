package unnamed;

/**
 * Position and velocity in FixedPoint.
 */
public final class Particle
{
    public boolean alive;
    public int age;
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int frame;
}
