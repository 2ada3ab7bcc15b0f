package unnamed;

/**
 * The screen the game starts on.
 */
public final class MenuScreen extends BaseScreen
{
    /**
     * The left soft key (23) opens help, which nothing else reaches.
     */
    public final boolean onKey(int keyCode)
    {
        if (keyCode != 23)
            return false;

        GameMain.getInstance().levelManager.setActive(GameMain.getInstance().helpLevelId);
        return true;
    }
}
