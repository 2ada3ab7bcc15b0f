package unnamed;

/**
 * One entry of ParticleTypes. gravity and accel are FixedPoint values; spread and speedMask are
 * masks of FixedPoint values, for position offsets and velocities.
 */
public final class ParticleType
{
    public int lifeFrames;
    public int remainingSpawns;
    /**
     * The particles the type spawns in all: remainingSpawns rounded up to whole bursts.
     */
    public int aliveCount;
    /**
     * Particles per burst.
     */
    public int burstSize;
    public int gravity;
    public int spread;
    public int accel;
    public int baseFrame;
    public int speedMask;
    public boolean looping;

    public ParticleType(int lifeFrames, int remainingSpawns, int burstSize, int gravity, int spread, int accel, int baseFrame, int speedMask, boolean looping)
    {
        this.lifeFrames = lifeFrames;
        this.remainingSpawns = remainingSpawns;
        this.aliveCount = (remainingSpawns + burstSize - 1) / burstSize * burstSize;
        this.burstSize = burstSize;
        this.gravity = gravity;
        this.spread = spread;
        this.accel = accel;
        this.baseFrame = baseFrame;
        this.speedMask = speedMask;
        this.looping = looping;
    }
}
