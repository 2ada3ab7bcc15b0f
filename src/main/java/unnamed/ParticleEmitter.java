/*
 * Manages a fixed pool of 32 particles driven by per-type parameters copied from ParticleTypes.
 * Call init to set the sprite and direction, then start to load a type and arm the emitter. After
 * that, emitAt, restart or setTarget spawn bursts, while update and paint run each frame.
 * Positions and velocities are fixed-point and are converted with FixedPoint.toInt for drawing.
 * The emitter turns itself off once its live count reaches zero, except types 5 to 8 when looping
 * is set. Particles of types 7 and 8 are drawn as offsets from a target entity.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleEmitter
{
    /**
     * Frame offsets for type 0, indexed by age scaled to 0..15. The frame counts down from 7 to 0
     * over the first half of the life and back up to 7 over the second half.
     */
    public static final int[] frameTable = { 7, 6, 5, 4, 3, 2, 1, 0, 0, 1, 2, 3, 4, 5, 6, 7 };

    public boolean looping;
    /**
     * Number of particles still to emit; looping emitters never decrease it.
     */
    public int remainingSpawns;
    public int baseFrame;
    public Particle[] particles;
    public int direction;
    public int type;
    public SpriteSheet sprite;
    public int originX;
    public int originY;
    /**
     * Expected number of live particles, loaded from the type table. It drops by one when a
     * particle dies or is recycled, and reaching zero ends the effect.
     */
    public int aliveCount;
    public int lifeFrames;
    public int burstSize;
    public int gravity;
    public int spread;
    /**
     * Fixed-point factor that scales both velocity components every frame.
     */
    public int accel;
    /**
     * Bit mask applied to random numbers to bound initial speed; spread does the same for position
     * jitter.
     */
    public int speedMask;
    public boolean active;
    /**
     * Entity whose position offsets particles of types 7 and 8 when they are painted.
     */
    private Entity target;

    public ParticleEmitter()
    {
        particles = new Particle[32];

        for (int i = 0; i < 32; i++)
            particles[i] = new Particle();

        sprite = null;
    }

    public final void init(SpriteSheet sprite, int direction)
    {
        this.sprite = sprite;
        this.direction = direction;
        reset();
    }

    private void configure(int t)
    {
        type = t;
        lifeFrames = ParticleTypes.types[t].lifeFrames;
        remainingSpawns = ParticleTypes.types[t].remainingSpawns;
        aliveCount = ParticleTypes.types[t].aliveCount;
        burstSize = ParticleTypes.types[t].burstSize;
        gravity = ParticleTypes.types[t].gravity;
        spread = ParticleTypes.types[t].spread;
        accel = ParticleTypes.types[t].accel;
        baseFrame = ParticleTypes.types[t].baseFrame;
        speedMask = ParticleTypes.types[t].speedMask;
        looping = ParticleTypes.types[t].looping;
    }

    /**
     * Resets the emitter and loads the type's parameters. Types 0 and 1 also set the origin by
     * moving config.origin by the offset and rotating it by direction; other types keep the
     * earlier originX and originY.
     */
    public final void start(int type, SpawnInfo config)
    {
        PointTransform transform = new PointTransform();
        reset();
        configure(type);

        switch (type)
        {
            case 0:
            case 1:
                {
                    transform.setSource(config.origin);
                    transform.translate(config.offsetX, config.offsetY);
                    transform.rotate(direction);
                    originX = transform.result.x;
                    originY = transform.result.y;
                    break;
                }
        }

        active = true;
    }

    public final void reset()
    {
        for (int i = 0; i < 32; i++)
            particles[i].alive = false;

        active = false;
    }

    public final void restart()
    {
        emitAt(originX, originY);
    }

    /**
     * Does nothing before start. Types 2, 6 and 9 burst at the target's current position. Every
     * other type bursts at (0, 0) and stores the target, so paint can add its position for types 7
     * and 8.
     */
    public final void setTarget(Entity target)
    {
        if (!active)
            return;

        switch (type)
        {
            case 2:
            case 6:
            case 9:
                emitAt(target.body.position.x, target.body.position.y);
                break;

            default:
                emitAt(0, 0);
                this.target = target;
                break;
        }
    }

    /**
     * Each call spawns burstSize particles. Non-looping emitters subtract before spawning and stop
     * only once the count is at or below 0, e.g. 10 with burstSize 4 gives 6, 2, -2: three bursts,
     * 12 particles.
     */
    public final void emitAt(int cx, int cy)
    {
        if (!active)
            return;

        if (remainingSpawns <= 0)
            return;

        if (!looping)
            remainingSpawns -= burstSize;

        for (int i = 0; i < burstSize; i++)
            spawnOne(cx, cy);
    }

    /**
     * Every branch ages each live particle and kills it at lifeFrames. Survivors move by their
     * velocity, the velocity is scaled by accel, and gravity is added. The branches differ in how
     * the frame is chosen and, for types 5 to 8, in the direction of gravity and in deactivation.
     */
    public final void update()
    {
        if (!active)
            return;

        int i;
        Particle p;

        switch (type)
        {
            case 0:
                for (i = 0; i < 32; i++)
                {
                    p = particles[i];

                    if (p.alive)
                    {
                        p.age++;

                        if (p.age >= lifeFrames)
                        {
                            p.alive = false;
                            aliveCount--;

                            if (aliveCount <= 0)
                                active = false;

                            continue;
                        }

                        p.x = p.x + p.vx;
                        p.y = p.y + p.vy;
                        p.vx = FixedPoint.mul(p.vx, accel);
                        p.vy = FixedPoint.mul(p.vy, accel);
                        p.y = p.y + gravity;
                        // Age is below lifeFrames here, so the index stays in 0..15. With
                        // lifeFrames 20 and age 5 the index is 4, which gives frame offset 3.
                        p.frame = baseFrame + frameTable[p.age * 16 / lifeFrames];
                    }
                }

                return;

            case 1:
                for (i = 0; i < 32; i++)
                {
                    p = particles[i];

                    if (p.alive)
                    {
                        p.age++;

                        if (p.age >= lifeFrames)
                        {
                            p.alive = false;
                            aliveCount--;

                            if (aliveCount <= 0)
                                active = false;

                            continue;
                        }

                        p.x = p.x + p.vx;
                        p.y = p.y + p.vy;
                        p.vx = FixedPoint.mul(p.vx, accel);
                        p.vy = FixedPoint.mul(p.vy, accel);
                        p.y = p.y + gravity;
                        // The frame cycles through 8 offsets, advancing one per update.
                        p.frame = baseFrame + (p.age & 7);
                    }
                }

                return;

            case 2:
            case 3:
            case 4:
            case 9:
                for (i = 0; i < 32; i++)
                {
                    p = particles[i];

                    if (p.alive)
                    {
                        p.age++;

                        if (p.age >= lifeFrames)
                        {
                            p.alive = false;
                            aliveCount--;

                            if (aliveCount <= 0)
                                active = false;

                            continue;
                        }

                        p.x = p.x + p.vx;
                        p.y = p.y + p.vy;
                        p.vx = FixedPoint.mul(p.vx, accel);
                        p.vy = FixedPoint.mul(p.vy, accel);
                        p.y = p.y + gravity;
                        // The frame offset rises from 0 to 7 over the life; lifeFrames 16 at age
                        // 10 gives 5.
                        p.frame = baseFrame + (p.age * 8) / lifeFrames;
                    }
                }

                return;

            case 5:
            case 6:
            case 7:
            case 8:
                for (i = 0; i < 32; i++)
                {
                    p = particles[i];

                    if (p.alive)
                    {
                        p.age++;

                        if (p.age >= lifeFrames)
                        {
                            p.alive = false;
                            aliveCount--;

                            // A looping emitter stays active even after all its particles have
                            // died, so later bursts can refill it.
                            if (aliveCount <= 0 && !looping)
                                active = false;

                            continue;
                        }

                        p.x = p.x + p.vx;
                        p.y = p.y + p.vy;
                        p.vx = FixedPoint.mul(p.vx, accel);
                        p.vy = FixedPoint.mul(p.vy, accel);

                        // Direction 0 applies gravity vertically; any other direction applies it
                        // horizontally.
                        if (direction == 0)
                            p.y = p.y + gravity;
                        else
                            p.x = p.x + gravity;

                        p.frame = baseFrame + (p.age * 8) / lifeFrames;
                    }
                }

                return;

            default:
                return;
        }
    }

    /**
     * Types other than 7 and 8 are drawn at their own positions.
     */
    public final void paint(Graphics gfx)
    {
        if (!active)
            return;

        int i;
        Particle p;

        switch (type)
        {
            case 7:
            case 8:
                // These types are drawn relative to the target's position
                int baseX = FixedPoint.toInt(target.body.position.x);
                int baseY = FixedPoint.toInt(target.body.position.y);

                for (i = 0; i < 32; i++)
                {
                    p = particles[i];

                    if (p.alive)
                        GraphicsUtil.drawFrame(gfx, sprite, baseX + FixedPoint.toInt(p.x), baseY + FixedPoint.toInt(p.y), p.frame);
                }

                return;
        }

        for (i = 0; i < 32; i++)
        {
            p = particles[i];

            if (p.alive)
                GraphicsUtil.drawFrame(gfx, sprite, FixedPoint.toInt(p.x), FixedPoint.toInt(p.y), p.frame);
        }
    }

    /**
     * Fills the first free slot. If every slot is alive, deadIdx ends at the oldest particle with
     * age above 0, and that particle is reused unless the emitter loops. Reuse counts as a death,
     * so aliveCount goes down. A free slot found after older particles resets deadIdx, so nothing
     * is reused.
     */
    public final void spawnOne(int cx, int cy)
    {
        // When no slot is free, the oldest particle is reused
        int deadIdx  = -1;
        int maxAge = 0;

        for (int i = 0; i < 32; i++)
        {
            if (!particles[i].alive)
            {
                deadIdx = -1;
                initParticle(particles[i], cx, cy);
                break;
            }

            if (particles[i].age > maxAge)
            {
                maxAge = particles[i].age;
                deadIdx = i;
            }
        }

        if (deadIdx != -1 && !looping)
        {
            aliveCount--;
            initParticle(particles[deadIdx], cx, cy);
        }
    }

    /**
     * Places the particle at the burst point, then adds random velocity and position jitter that
     * depend on the type.
     */
    public final void initParticle(Particle p, int cx, int cy)
    {
        p.alive = true;
        p.age = 0;
        p.x = cx;
        p.y = cy;

        switch (type)
        {
            case 0:
                p.vx = 0;
                // Type 0 rises with a random masked speed and gets horizontal jitter around zero.
                // With spread 15, a value of 0..15 minus 7 gives -7..8.
                p.vy = -(GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & speedMask);
                p.x = p.x + ((GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & spread) - (spread >> 1));
                p.frame = 0;
                break;

            case 1:
                p.vx = 0;
                p.vy = GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & speedMask;
                int rnd = GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE);
                // Type 1 jitter subtracts a second masked value, taken from the same random number
                // shifted left by 12 bits.
                p.x = p.x + ((rnd & spread) - ((rnd << 12) & spread));
                // Type 1 starts an eighth of FixedPoint.toFixed(220) above the burst point and
                // falls at a positive random speed.
                p.y = p.y - (FixedPoint.toFixed(220) >> 3);
                p.frame = 0;
                break;

            case 2:
            case 3:
            case 4:
            case 9:
                // Subtracting half the mask centres velocity and offset, so both signs occur.
                p.vx = (GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & speedMask) - (speedMask >> 1);
                p.vy = (GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & speedMask) - (speedMask >> 1);
                p.x = p.x + ((GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & spread) - (spread >> 1));
                p.y = p.y + ((GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & spread) - (spread >> 1));
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                p.vx = (GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & speedMask) - (speedMask >> 1);
                p.vy = (GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & speedMask) - (speedMask >> 1);
                p.x = p.x + ((GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & spread) - (spread >> 1));
                p.y = p.y + ((GameMain.getInstance().randomSource.nextInt(Integer.MAX_VALUE) & spread) - (spread >> 1));
                p.frame = 0;
                break;
        }
    }
}
