package unnamed;

public final class GameLogic
{
    /**
     * Set by GameMain.onLevelEnd() once the menu clip has stopped.
     */
    public boolean musicFinished;
}
