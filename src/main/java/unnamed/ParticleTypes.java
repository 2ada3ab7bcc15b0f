package unnamed;

/**
 * The ten types ParticleEmitter switches on; each uses eight sprite frames from baseFrame.
 */
public final class ParticleTypes
{
    public static final ParticleType[] types =
    {
        // life, spawns, per burst, gravity, spread, accel, base frame, speed mask, looping
        new ParticleType(16, 8, 4, 0, 0xFFFFF, 0xF000, 0, 0x1FFFF, false),          // 0 rising puffs
        new ParticleType(24, 16, 4, 0x2000, 0x3FFFFF, 0x10000, 8, 0x1FFFF, false),  // 1 falling from above
        new ParticleType(12, 12, 12, 0x4000, 0x3FFFF, 0xE000, 16, 0x7FFFF, false),  // 2 burst
        new ParticleType(10, 6, 6, 0x8000, 0x1FFFF, 0xE000, 24, 0x3FFFF, false),    // 3 small burst
        new ParticleType(8, 4, 4, 0, 0x7FFFF, 0xC000, 24, 0x1FFFF, false),          // 4 dust
        new ParticleType(16, 2, 2, 0x2000, 0x3FFFF, 0xF000, 32, 0x1FFFF, true),     // 5 trail
        new ParticleType(12, 4, 4, 0x4000, 0x3FFFF, 0xE000, 16, 0x3FFFF, true),     // 6 repeated burst
        new ParticleType(16, 2, 2, -0x2000, 0x3FFFF, 0xF000, 32, 0x1FFFF, true),    // 7 rising around the target
        new ParticleType(16, 2, 2, 0x2000, 0x7FFFF, 0xF000, 40, 0x1FFFF, true),     // 8 falling around the target
        new ParticleType(20, 32, 16, 0x6000, 0xFFFFF, 0xF000, 16, 0xFFFFF, false)   // 9 large burst
    };
}
