package unnamed;

/**
 * One entry of ParticleTypes. gravity and accel are FixedPoint values; spread and frameSpeed are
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
    public int speedMin;
    public int gravity;
    public int spread;
    public int accel;
    public int baseFrame;
    public int frameSpeed;
    public boolean looping;

    public ParticleType(int lifeFrames, int remainingSpawns, int speedMin, int gravity, int spread, int accel, int baseFrame, int frameSpeed, boolean looping)
    {
        this.lifeFrames = lifeFrames;
        this.remainingSpawns = remainingSpawns;
        this.aliveCount = (remainingSpawns + speedMin - 1) / speedMin * speedMin;
        this.speedMin = speedMin;
        this.gravity = gravity;
        this.spread = spread;
        this.accel = accel;
        this.baseFrame = baseFrame;
        this.frameSpeed = frameSpeed;
        this.looping = looping;
    }
}
