package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MIDI clip, the resource /name.mid, played through an MMAPI Player.
 */
public final class SoundClip
{
    private String name;
    private int volume;
    private Player player;

    /**
     * MMAPI has no use for value1 and value2; volume is the VolumeControl level, 0 to 100.
     */
    public SoundClip(String name, int value1, int value2, int volume)
    {
        this.name = name;
        this.volume = volume;
    }

    /**
     * Makes, realizes and prefetches the player the first time, and after release().
     */
    public final void load()
    {
        if (player != null)
            return;

        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
            VolumeControl control = (VolumeControl)player.getControl("VolumeControl");

            if (control != null)
                control.setLevel(volume);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void play()
    {
        try
        {
            player.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void stop()
    {
        try
        {
            player.stop();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void release()
    {
        if (player != null)
            player.close();

        player = null;
    }

    public final boolean isPlaying()
    {
        return player != null && player.getState() == Player.STARTED;
    }
}
