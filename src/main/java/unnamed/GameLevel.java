package unnamed;

public final class GameLevel
{
    /**
     * Called by GameMain.finish() while the pause screen is active.
     */
    public final void onResume()
    {
        GameMain.getInstance().requestRedraw();
    }
}
