/*
 * Exercises ParticleEmitter against a shared 48-frame sprite sheet whose frame k is filled with a
 * colour derived from k, so a painted pixel shows which frame was drawn. Each test builds its own
 * emitter with init and picks a particle type with start. It then drives the emitter through
 * restart, spawnOne, update, setTarget and paint, reading the 32-slot particles array and public
 * fields directly. The helpers count live slots by scanning them, and repaint on white to check
 * that each live particle's frame colour lands at its position, shifted by a target's coordinates
 * when one is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParticleEmitterTest
{
    /**
     * Built once before any test and shared by all of them; the frames sit side by side in one 96
     * by 2 image.
     */
    private static SpriteSheet sheet;

    /**
     * A sheet of 48 frames, 2 x 2 pixels each, frame k in colour 0x100000 + k.
     */
    @BeforeClass
    public static void makeSheet()
    {
        Emulator.start();
        Image image = Image.createImage(96, 2);
        Graphics g = image.getGraphics();

        // Frame k covers columns 2k and 2k+1; for example, frame 3 fills columns 6 and 7 with
        // 0x100003, and the 96-pixel width holds exactly 48 such frames.
        for (int k = 0; k < 48; k++)
        {
            g.setColor(0x100000 + k);
            g.fillRect(k * 2, 0, 2, 2);
        }

        // The tests rely on the frames being numbered left to right, as they were filled, since
        // assertDrawn maps a pixel's colour straight back to a frame number.
        sheet = new SpriteSheet(image, 2, 2);
    }

    /**
     * A spawn at (10, 20) with a horizontal offset of 5; the first test expects an unturned
     * emitter's origin to become (15, 20) and a turned one's (-20, 15).
     */
    private static SpawnInfo spawn()
    {
        SpawnInfo info = new SpawnInfo();
        info.origin.x = FixedPoint.toFixed(10);
        info.origin.y = FixedPoint.toFixed(20);
        info.offsetX = FixedPoint.toFixed(5);
        return info;
    }

    private static int alive(ParticleEmitter emitter)
    {
        int count = 0;

        // Scans every slot rather than reading aliveCount, so the tests can compare the emitter's
        // own counter with what is really live.
        for (int i = 0; i < 32; i++)
            if (emitter.particles[i].alive)
                count++;

        return count;
    }

    /**
     * Paints on white and checks each live particle's frame at its place, offset by x, y.
     */
    private static void assertDrawn(ParticleEmitter emitter, int x, int y)
    {
        // The white fill means any pixel the emitter leaves unpainted reads 0xFFFFFF, which no
        // frame colour equals.
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 220);
        emitter.paint(g);
        int[] pixel = new int[1];

        for (int i = 0; i < 32; i++)
        {
            Particle p = emitter.particles[i];

            if (p.alive)
            {
                // Samples the pixel at the particle's integer position plus the offset; the mask
                // drops alpha before the colour is compared.
                image.getRGB(pixel, 0, 1, x + FixedPoint.toInt(p.x), y + FixedPoint.toInt(p.y), 1, 1);
                assertEquals(0x100000 + p.frame, pixel[0] & 0xFFFFFF);
            }
        }
    }

    @Test
    public void startEmitsAtTheTurnedOriginThenMovesAgesAndPaints()
    {
        ParticleEmitter turned = new ParticleEmitter();
        // A second init argument of 1 makes start turn the spawn, so the origin ends at (-20, 15)
        // instead of the (15, 20) seen below.
        turned.init(sheet, 1);
        turned.start(0, spawn());
        assertEquals(FixedPoint.toFixed(-20), turned.originX);
        assertEquals(FixedPoint.toFixed(15), turned.originY);

        ParticleEmitter emitter = new ParticleEmitter();
        emitter.init(sheet, 0);
        emitter.start(0, spawn());
        assertEquals(FixedPoint.toFixed(15), emitter.originX);
        assertEquals(FixedPoint.toFixed(20), emitter.originY);
        emitter.restart();
        // One restart is expected to fire one burst that fills exactly burstSize slots.
        assertEquals(emitter.burstSize, alive(emitter));

        for (int i = 0; i < 32; i++)
        {
            Particle p = emitter.particles[i];

            if (!p.alive)
                continue;

            assertTrue(Math.abs(p.x - emitter.originX) <= emitter.spread);
            // Snapshots the first live particle so that one update can be checked step by step: x
            // moves by the old vx, y moves by the old vy plus gravity, and vy is scaled by accel.
            int x = p.x, y = p.y, vx = p.vx, vy = p.vy;
            emitter.update();
            assertEquals(x + vx, p.x);
            assertEquals(y + vy + emitter.gravity, p.y);
            assertEquals(FixedPoint.mul(vy, emitter.accel), p.vy);
            // One tick of sixteen reads the frame table's second entry.
            assertEquals(emitter.baseFrame + 6, p.frame);
            break;
        }

        // No target is set, so particles are drawn at their own positions with no extra offset.
        assertDrawn(emitter, 0, 0);
    }

    @Test
    public void anEmitterEndsWhenAllItSpawnedHaveDiedUnlessItLoops()
    {
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.init(sheet, 0);
        emitter.start(0, spawn());

        // Three bursts are expected to leave exactly the type's aliveCount live, as given in the
        // ParticleTypes table.
        for (int i = 0; i < 3; i++)
            emitter.restart();

        assertEquals(ParticleTypes.types[0].aliveCount, alive(emitter));

        // Only lifeFrames - 1 updates run, so every particle is still alive and the emitter stays
        // active.
        for (int i = 1; i < emitter.lifeFrames; i++)
            emitter.update();

        assertTrue(emitter.active);
        // The lifeFrames-th update kills every particle, and with none left a non-looping emitter
        // turns inactive.
        emitter.update();
        assertEquals(0, alive(emitter));
        assertFalse(emitter.active);

        // Type 5 loops: once all its particles have died it stays active, and a further restart
        // fills a fresh burst.
        emitter.start(5, spawn());
        emitter.restart();

        for (int i = 0; i < emitter.lifeFrames; i++)
            emitter.update();

        assertEquals(0, alive(emitter));
        assertTrue(emitter.active);
        emitter.restart();
        assertEquals(emitter.burstSize, alive(emitter));
    }

    @Test
    public void aFullPoolRecyclesItsOldestParticleUnlessItLoops()
    {
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.init(sheet, 0);
        int[] types = { 2, 5 };

        for (int t = 0; t < types.length; t++)
        {
            emitter.start(types[t], spawn());

            // Thirty-two spawns fill every slot of the pool.
            for (int i = 0; i < 32; i++)
                emitter.spawnOne(0, 0);

            // Slots 5 and 9 get the same greater age, so the test also shows that only the lower
            // slot, 5, is picked for reuse.
            emitter.particles[5].age = 9;
            emitter.particles[9].age = 9;
            int count = emitter.aliveCount;
            emitter.spawnOne(FixedPoint.toFixed(100), 0);
            // A non-looping emitter reuses slot 5, resetting its age to 0, and its aliveCount
            // drops by one; a looping one leaves both the pool and the counter untouched.
            assertEquals(emitter.looping ? 9 : 0, emitter.particles[5].age);
            assertEquals(9, emitter.particles[9].age);
            assertEquals(emitter.looping ? count : count - 1, emitter.aliveCount);
        }
    }

    @Test
    public void targetsTakeBurstsAndCarryTheParticlesOfTypesSevenAndEight()
    {
        Entity target = new Entity();
        target.body.position.x = FixedPoint.toFixed(50);
        target.body.position.y = FixedPoint.toFixed(60);
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.init(sheet, 0);

        // For type 2, setTarget alone fires a burst, placed within spread of the target's x.
        emitter.start(2, spawn());
        emitter.setTarget(target);
        assertEquals(emitter.burstSize, alive(emitter));
        assertTrue(Math.abs(emitter.particles[0].x - target.body.position.x) <= emitter.spread);

        // Types 7 and 8 keep positions relative to the target, so after an update assertDrawn adds
        // the target's (50, 60) to each particle's position.
        emitter.start(7, spawn());
        emitter.setTarget(target);
        emitter.update();
        assertEquals(emitter.burstSize, alive(emitter));
        assertDrawn(emitter, 50, 60);
    }
}
