/*
 * Registers seven sound clips with the game's task queue at fixed soundIds slots and plays them by
 * slot. It must be built after GameMain's task queue exists.
 */
package unnamed;

public final class SoundEffects
{
    public int[] soundIds = new int[11];

    public SoundEffects()
    {
        soundIds[3]  = GameMain.getInstance().taskQueue.addTask("menu", 2, 0, 40);
        soundIds[4]  = GameMain.getInstance().taskQueue.addTask("getready", 2, 0, 40);
        soundIds[5]  = GameMain.getInstance().taskQueue.addTask("lose", 2, 0, 40);
        soundIds[6]  = GameMain.getInstance().taskQueue.addTask("champion", 2, 0, 40);
        soundIds[7]  = GameMain.getInstance().taskQueue.addTask("victory", 2, 0, 40);
        soundIds[8]  = GameMain.getInstance().taskQueue.addTask("fx07", 2, 0, 100);
        soundIds[10] = GameMain.getInstance().taskQueue.addTask("pickup", 2, 0, 60);
    }

    /**
     * Out-of-range slots are ignored; otherwise the worker thread is asked to play that slot's
     * clip.
     */
    public final void play(int index, boolean loop)
    {
        if (index < 0 || index >= 11)
            return;

        GameMain.getInstance().taskQueue.switchTo(soundIds[index]);
    }

    public final void stop(int index)
    {
        GameMain.getInstance().taskQueue.pauseAll();
    }
}
