/*
 * Plays sound clips on a background thread. Callers register clips with addTask and request one
 * with switchTo, while the worker started by start waits on a shared lock for a request or a stop.
 * The flags pending and stopRequested, guarded by lock, hand requests to the worker.
 * requestedIndex holds the clip wanted, and currentIndex the clip last loaded.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue implements Runnable
{
    private Vector tasks;
    private int currentIndex  = -1;
    private int requestedIndex;
    private boolean running;
    private boolean stopRequested;
    private boolean pending;
    private Object lock;
    private boolean paused = false;

    public TaskQueue()
    {
        tasks = new Vector();
        stopRequested = false;
        running = false;
        lock = new Object();
    }

    public final void stopAll()
    {
        for (int i = 0; i < tasks.size(); i++)
        {
            SoundClip task = (SoundClip)tasks.elementAt(i);
            task.release();
        }

        currentIndex = -1;

        synchronized (lock)
        {
            stopRequested = true;
            lock.notify();
        }
    }

    public final void start()
    {
        if (running)
            return;

        Thread workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * Loads the clip at once and returns its position in the vector, which later calls use as its
     * id.
     */
    public final int addTask(String name, int value1, int value2, int volume)
    {
        SoundClip task = new SoundClip(name, value1, value2, volume);
        task.load();
        tasks.addElement(task);
        return tasks.size() - 1;
    }

    public final void switchTo(int index)
    {
        // The clip stopped is the one requested before this call.
        SoundClip task = (SoundClip)tasks.elementAt(requestedIndex);

        try
        {
            task.stop();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        requestedIndex = index;

        synchronized (lock)
        {
            // pending keeps a request made while the worker is not in wait(); it then plays the
            // latest one.
            pending = true;
            lock.notify();
        }
    }

    public final void run()
    {
        running = true;

        while (!stopRequested)
        {
            try
            {
                synchronized (lock)
                {
                    // The loop sends a wake-up that has no request or stop back to waiting.
                    while (!pending && !stopRequested)
                        lock.wait();

                    pending = false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (stopRequested)
                break;

            if (requestedIndex < 0 || requestedIndex >= tasks.size())
                continue;

            SoundClip task = (SoundClip)tasks.elementAt(requestedIndex);

            // A clip is loaded again only when the request differs from the last clip loaded.
            if (requestedIndex != currentIndex)
            {
                task.load();
                currentIndex = requestedIndex;
            }

            // While paused, the clip is still loaded but not played.
            if (paused)
                continue;

            task.play();
        }

        running = false;
    }

    public final void stopCurrent()
    {
        SoundClip task = (SoundClip)tasks.elementAt(requestedIndex);
        task.stop();
    }

    /**
     * Stops every clip but leaves paused unchanged, so the next request still plays.
     */
    public final void pauseAll()
    {
        for (int i = 0; i < tasks.size(); i++)
        {
            SoundClip task = (SoundClip)tasks.elementAt(i);
            task.stop();
        }
    }

    public final void suspend()
    {
        paused = true;
        stopCurrent();
    }

    public final void setPaused(boolean value)
    {
        paused = value;
    }

    public final SoundClip getTask(int index)
    {
        if (index >= 0 && index < tasks.size())
            return (SoundClip)tasks.elementAt(index);
        else
            return null;
    }
}
