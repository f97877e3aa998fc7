/*
 * Plays sounds held in up to 12 numbered slots, each filled by load with either a Nokia Sound
 * (.ott files) or a realized MMAPI Player (.wav, .amr, .mid) and returned to the caller as its
 * slot index. play stops whatever slot is current and starts the requested one; with priority
 * checking on, a still-running sound in a higher slot is not interrupted. The slot arrays, the
 * slot count and the current slot are static, shared by the singleton and the static methods. Only
 * the constructor allocates the arrays, so getInstance must run before load.
 */
package app.figure;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
	private static SoundManager instance;
    /**
     * When false, play returns before stopping or starting anything.
     */
    private boolean enabled = true;
    /**
     * Percentage from 0 to 100, passed as is to a VolumeControl and scaled to 0..255 for Nokia
     * gain.
     */
    public static int volume = 40;

    private static Player[] players;
    private static Sound[] sounds;
    // per slot: 1 = Nokia Sound, 2 = MMAPI Player
    private static int[] types;
    /**
     * Index of the last slot handed out by load; it starts at -1 so the first load yields slot 0,
     * and stopAll stops slots 0 through this value.
     */
    private static int count;
    /**
     * Slot that was last started and not yet stopped, or -1.
     */
    private static int current = -1;

    private SoundManager()
    {
        players = new Player[12];
        sounds = new Sound[12];
        types = new int[12];
        count = -1;
    }

    public static SoundManager getInstance()
    {
        if (instance == null)
        {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Priority is the slot index. For example, if slot 5 is still playing, play(3, false, true)
     * returns at once, while play(7, false, true) stops slot 5 and starts slot 7.
     */
    public final void play(int i, boolean loop, boolean checkPriority)
    {
        if (i >= 12 || i == -1)
		{
			return;
		}
        
        if (!enabled)
		{
			return;
		}
        
        if (checkPriority)
        {
        	refreshPlaying();
            if(current > i)   return;
        }
        // Runs before the type check, so asking for an empty slot (type 0) still silences the
        // current sound and then plays nothing.
        stop(current);

        switch (types[i])
        {
            case 1:
                current = i;
                // With volume 40 the gain is 40 * 255 / 100 = 102.
                sounds[i].setGain(volume * 255 / 100);
                // In the Nokia API a loop count of 0 repeats forever and 1 plays once.
                sounds[i].play(loop ? 0 : 1);
                return;

            case 2:
                VolumeControl volumeControl = (VolumeControl) players[i].getControl("VolumeControl");
                // getControl returns null when the player offers no volume control; the player
                // then keeps its default level.
                if (volumeControl != null)
                {
                    volumeControl.setLevel(volume);
                }
                boolean started = false;
                // Makes up to five start attempts, and current changes only once a start succeeds.
                for (int j = 0; !started && j < 5; j++)
                {
                    try
                    {
                        players[i].start();
                        current = i;
                        started = true;
                    }
                    catch (MediaException mediaException)
                    {
                        mediaException.printStackTrace();
                    }
                }
                return;
        }
    }

    /**
     * Clears current whichever slot is stopped, so stopAll always leaves current at -1.
     */
    private static void stop(int i)
    {
        if (i >= 12 || i == -1)
    	{
    		return;
    	}
    	
        switch (types[i])
        {
            case 1:
                sounds[i].stop();
                break;

            case 2:
            	boolean stopped = false;
                // Repeats until the player's stop returns without throwing.
                while (!stopped)
                {
                    try
                    {
                        players[i].stop();
                        stopped = true;
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                break;
        }
        current = -1;
    }

    /**
     * count is raised before any check, so each call takes a slot index even when it returns -1.
     * The extension is the text from the last dot, lowercased; ".mid" maps to "audio/midi" and
     * ".wav" to "audio/wav".
     */
    public static int load(String s)
    {
        count++;
        if (s == null)
		{
			return -1;
		}
        
        if (count >= 12)
		{
			return -1;
		}
        
        String extension;
        if ((extension = s.substring(s.lastIndexOf('.')).toLowerCase()).equals(".wav") || extension.equals(".amr") || extension.equals(".mid"))
        {
            byte data[];
            if ((data = ResourceLoader.getInstance().readBytes(s)) == null)
			{
				return -1;
			}
            
            try
            {
            	String mimeType;
                if (extension.equals(".mid"))
                {
                	mimeType = "audio/midi";
                }
                else
                {
                	mimeType = "audio/" + extension.substring(1);
                }
                ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
                Player player;
                (player = Manager.createPlayer(dataStream, mimeType)).realize();
                players[count] = player;
                types[count] = 2;
                
                return count;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // A media file whose player could not be created falls through to here and, not being
        // ".ott", ends at return -1.
        byte toneData[];
        if (extension.equals(".ott"))
        {
            if ((toneData = ResourceLoader.getInstance().readBytes(s)) == null)
			{
				return -1;
			}
            
            Sound sound = new Sound(toneData, 1);
            sounds[count] = sound;
            types[count] = 1;
            return count;
        }
        return -1;
    }

    /**
     * Drops current back to -1 once its sound or player is no longer playing, so finished sounds
     * do not block lower slots.
     */
    private static int refreshPlaying()
    {
        if (current != -1)
        {
        	switch (types[current])
            {
                case 1:
	                if (sounds[current].getState() != Sound.SOUND_PLAYING)
	                {
	                	current = -1;
	                }
	                break;

                case 2:
	                if (players[current].getState() != Player.STARTED)
	                {
	                	current = -1;
	                }
	                break;
            }
        }
        return current;
    }

    public final void stopAll()
    {
        for (int i = 0; i <= count; i++)
		{
			stop(i);
		}
    }

}
