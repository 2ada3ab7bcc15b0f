/*
 * Central game object. The constructor builds every subsystem and registers six screens with the
 * level manager. After that, the host calls onInput to update and paint to draw. The Level state
 * decides whether updates happen: only state 2 lets onInput update, and lock, finish and endFrame
 * set it to 1, 2 and 3. Unless alwaysDraw is set, updates and painting alternate through
 * drawPending, which a dirty update sets and paint clears. The static instance lets other classes
 * reach the shared subsystems.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameMain
{
    public static boolean initialized = true;
    public static GameMain instance;

    public TaskQueue taskQueue;
    public SoundEffects soundEffects;
    public ObjectPool[] pools;
    public RandomSource randomSource;
    public SpriteBank spriteBank;
    public Effects effectsHolder;
    public InputHandler inputHandler;
    private Level levelHolder;
    public LevelManager levelManager;
    private int resumeLevelId;
    private int startLevelId;
    public MenuState menuState;
    private boolean resuming;
    private boolean redrawRequested;
    private boolean drawPending;
    private boolean alwaysDraw;
    public ScoreTable scores;
    public BoardState boardState;
    public DisplayInfo screen;
    public SaveStore saveStore;
    public KeyMapper keyMapper;
    public TimerData timerData;
    public ResourceLoader resourceLoader;
    public GameLogic gameLogic;
    public int currentMode;
    public int nextMode;
    public boolean transitioning;
    public boolean keyLocked;
    public int delayTimer;
    public boolean frameEnded;
    public boolean gameOver;
    private boolean needsClear;
    public boolean noSaveData;
    public int menuLevelId;
    public int gameLevelId;
    public int endLevelId;
    public int optionsLevelId;
    public int helpLevelId;
    public MenuScreen menuScreen;
    private GameScreen gameScreen;
    private PauseScreen pauseScreen;
    private OptionsScreen optionsScreen;
    private AboutScreen aboutScreen;
    private HelpScreen helpScreen;
    public GameLevel gameLevel;

    public GameMain()
    {
        // This must come first, because constructors run below, such as SoundEffects', call
        // getInstance().taskQueue.
        instance = this;
        alwaysDraw = false;
        drawPending = false;
        resuming = false;
        redrawRequested = false;
        needsClear = false;
        delayTimer = 0;
        noSaveData = false;
        keyLocked = false;
        frameEnded = false;
        gameOver = false;
        menuState = null;
        scores = new ScoreTable();
        levelManager = new LevelManager();
        levelHolder = new Level();
        randomSource = new RandomSource();
        pools = new ObjectPool[4];

        for (int i = 0; i < 4; i++)
            pools[i] = new ObjectPool();

        System.gc();
        // The queue must exist, with its worker thread running, before SoundEffects is built,
        // because that constructor registers its clips here.
        taskQueue = new TaskQueue();
        taskQueue.start();
        boardState = new BoardState();
        spriteBank = new SpriteBank();
        effectsHolder = new Effects();
        inputHandler = new InputHandler();
        soundEffects = new SoundEffects();
        screen = new DisplayInfo();
        screen.init();
        saveStore = new SaveStore();
        keyMapper = new KeyMapper();
        timerData = new TimerData();
        resourceLoader = new ResourceLoader();
        saveStore.load();
        noSaveData = !saveStore.hasData();
        gameLogic = new GameLogic();
        currentMode = 0;
        nextMode = 1;
        transitioning = false;
        menuScreen = new MenuScreen();
        gameScreen = new GameScreen();
        pauseScreen = new PauseScreen();
        optionsScreen = new OptionsScreen();
        aboutScreen = new AboutScreen();
        helpScreen = new HelpScreen();
        gameLevel = new GameLevel();
        // The value -1 means no screen has been chosen yet; endFrame passes these ids to
        // setActive.
        resumeLevelId = -1;
        startLevelId = -1;
        // Each field gets the id returned on its own line; the about screen's id is not kept.
        menuLevelId = levelManager.addScreen(menuScreen);
        gameLevelId = levelManager.addScreen(gameScreen);
        endLevelId = levelManager.addScreen(pauseScreen);
        optionsLevelId = levelManager.addScreen(optionsScreen);
        levelManager.addScreen(aboutScreen);
        helpLevelId = levelManager.addScreen(helpScreen);
        levelManager.setActive(menuLevelId);
        initialized = true;
    }

    public static final GameMain getInstance()
    {
        return instance;
    }

    /**
     * This acts only while the game screen is active. It clears the countdown and, if the clip
     * registered under soundIds[3] exists and is no longer playing, flags the music as finished.
     */
    public final void onLevelEnd()
    {
        if (levelManager.activeId != gameLevelId)
            return;

        delayTimer = 0;
        SoundClip task = getInstance().taskQueue.getTask(soundEffects.soundIds[3]);

        if (task != null && !task.isPlaying())
            gameLogic.musicFinished = true;
    }

    public final void resetCombo()
    {
        delayTimer = 0;
        getInstance().soundEffects.stop(3);
    }

    /**
     * This counts delayTimer down by the elapsed milliseconds, and zero means idle. For example,
     * 100 with steps of 30 goes to 70, 40 and 10, then to -20, which is clamped to 0 and calls
     * onLevelEnd once.
     */
    public final void tick(int deltaMs)
    {
        if (delayTimer == 0)
            return;

        delayTimer -= deltaMs;

        if (delayTimer > 0)
            return;

        delayTimer = 0;
        onLevelEnd();
    }

    /**
     * Returns true only when an update ran. The first call creates the menu state and initialises
     * the key mapper. An update needs focus, Level state 2, and no paint still owed for the last
     * dirty update, unless alwaysDraw is set.
     */
    public final boolean onInput(int deltaMs, Canvas canvas, boolean focused)
    {
        boolean handled = false;

        if (menuState == null)
        {
            menuState = new MenuState();
            keyMapper.init();
        }

        if (levelHolder.level != 1)
            if (focused)
                if (levelHolder.level == 2)
                    if (!drawPending || alwaysDraw)
                    {
                        levelManager.update(deltaMs);
                        tick(deltaMs);

                        // A dirty update blocks further updates until paint has drawn it.
                        if (levelManager.dirty)
                            drawPending = true;

                        handled = true;
                    }

        return handled;
    }

    /**
     * Level 1 stops onInput from updating, and the next paint clears the screen first.
     */
    public final void lock()
    {
        levelHolder.setLevel(1);
        resuming = false;
        needsClear = true;
    }

    /**
     * This returns to the updating state 2 and marks the game over. If the screen held in
     * endLevelId is active, gameLevel.onResume runs.
     */
    public final void finish()
    {
        resuming = false;
        levelHolder.setLevel(2);
        gameOver = true;
        needsClear = true;

        if (levelManager.activeId == endLevelId)
            gameLevel.onResume();
    }

    /**
     * Activates resumeLevelId when resuming and startLevelId otherwise, but only if that screen is
     * not already active. When not resuming, Level becomes 3, which stops onInput updates.
     */
    public final void endFrame()
    {
        if (resuming)
        {
            if (levelManager.activeId != resumeLevelId)
                levelManager.setActive(resumeLevelId);
        }
        else
        {
            if (levelManager.activeId != startLevelId)
                levelManager.setActive(startLevelId);
        }

        frameEnded = true;

        if (!resuming)
            levelHolder.setLevel(3);

        resuming = false;
        redrawRequested = false;
    }

    public final void requestRedraw()
    {
        redrawRequested = true;
    }

    /**
     * Reads and clears the request in one step, so each request is reported only once.
     */
    public final boolean consumeRedraw()
    {
        boolean pending = redrawRequested;

        if (pending)
            redrawRequested = false;

        return pending;
    }

    public final void paint(Graphics g)
    {
        if (drawPending || alwaysDraw)
        {
            // The clear requested by lock or finish happens once, before the screens paint.
            if (needsClear)
            {
                needsClear = false;
                GraphicsUtil.clear(g);
            }

            levelManager.paint(g);
            drawPending = false;
        }
    }

    public final boolean isKeyPressed(int key)
    {
        return levelManager.isKeyPressed(key);
    }

    public final boolean isKeyHeld(int key)
    {
        return levelManager.isKeyHeld(key);
    }
}
