/*
 * Loads 60 audio clips into memory and plays one at a time through the shared currentPlayer. Ids
 * listed in soundIds get a Player built once at load and reused; every other id gets a fresh
 * Player from its bytes on each play. playSoundLooped is the entry point: stopSound either
 * restarts the current sound in place or releases it, then playCachedSound picks the cached or
 * fresh path and records lastSoundId. Looping relies on loopOnEnd together with playerUpdate,
 * which this object registers only on fresh looping players. All state is static, and allocate
 * must run before loadSounds or any playback, as the constructor ensures.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

class SoundManager implements PlayerListener
{
    public static int loadedCount = 0;
    public static boolean startPending = false;
    /**
     * Set on every play request, even when sound is disabled, so it reports what was asked for
     * rather than what is heard.
     */
    public static int currentSoundId;
    public static boolean looping = false;
    /**
     * Ids whose players are kept in cachedPlayers at the same index, e.g. id 14 lives in slot 2.
     */
    public static final int soundIds[] =
    {
        12, 13, 14, 15
    };
    private static int volume = 4; // (5=max; 0=off);
    private static boolean soundEnabled = true;
    /**
     * Indexed directly by sound id; allocate gives it 60 slots, so ids 0-59 fit.
     */
    public static AudioFile clips[] = null;
    public static Player cachedPlayers[] = null;
    public static Player currentPlayer = null;
    /**
     * Written by playCachedSound after every attempt, even a failed one; stopSound compares
     * requests against it to decide whether to replay in place.
     */
    public static int lastSoundId = -1;
    public static int queuedId = -1;
    /**
     * Read by playerUpdate when a player reaches its end: true restarts the sound, false releases
     * the player.
     */
    public static boolean loopOnEnd = false;

    /**
     * Linear search returning the first matching position; with soundIds this maps an id to its
     * cached slot, e.g. 13 gives 1 and 20 gives -1.
     */
    public static int indexOf(int searchFor, int arrayToSearch[])
    {
        for (int i = 0; i < arrayToSearch.length; i++)
        {
            if (searchFor == arrayToSearch[i])
            {
                return i;
            }
        }
        return -1; // Return this if index isn't found.
    }

    public static int getVolume()
    {
        return volume;
    }

    /**
     * Maps the 0-5 scale onto VolumeControl's 0-100 level as 100 * level / 5, e.g. 4 gives 80 and
     * 3 gives 60. A null player is skipped, and failures are only printed.
     */
    public static void applyVolume(Player targetPlayer, int volumeLevel)
    {
        // must be between 0 - 5
        try
        {
            if (targetPlayer != null)
            {
                VolumeControl vc = (VolumeControl) ((Controllable) targetPlayer).getControl("VolumeControl");
                if (vc != null)
                {
                    vc.setLevel((100 * volumeLevel) / 5);
                }
                else
                {
                    System.out.println("No volume control!");
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception setting volume for sound!");
            System.out.println(e.toString());
        }
    }

    /**
     * Values outside 1-5 are ignored without notice, so 0 or 6 leaves the current volume
     * unchanged.
     */
    public static void setVolume(int newVolume)
    {
        if ((newVolume > 0) && (newVolume <= 5))
        {
            volume = newVolume;
        }
    }

    public static boolean getSoundEnabled()
    {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean enable)
    {
        soundEnabled = enable;
    }

    public static void toggleSoundEnabled()
    {
        soundEnabled = !soundEnabled;
    }

    /**
     * Only looping fresh players register this listener, so END_OF_MEDIA either restarts the loop
     * or releases the player. A player that closed itself at its end, as MicroEmulator's do, is
     * asked for again, which builds a new one from its clip.
     */
    public void playerUpdate(Player player, String event, Object eventData)
    {
        if (event == PlayerListener.END_OF_MEDIA)
        {
            if (loopOnEnd && player.getState() == Player.CLOSED)
            {
                // Passing true keeps looping set, and stopSound then sees a closed player, so
                // playback continues on a player built fresh from the clip.
                playSoundLooped(lastSoundId, true);
            }
            else if (loopOnEnd)
            {
                restartCurrentPlayer();
            }
            else
            {
                clearCurrentPlayer();
            }
        }
    }

    /**
     * Must run before createSound, which writes into both arrays.
     */
    public void allocate()
    {
        cachedPlayers = new Player[soundIds.length];
        clips = new AudioFile[60];
    }

    /** See that the sound player is cleared up before playing the new sound */
    private void clearCurrentPlayer()
    {
        if (currentPlayer != null)
        {
            // Cached players are only rewound, because cachedPlayers still holds them for reuse;
            // any other player is closed and dropped.
            if (indexOf(lastSoundId, soundIds) != -1)
            {
                try
                {
                    // A MediaException, such as a player refusing to seek, is ignored; other
                    // failures go to the error log.
                    currentPlayer.setMediaTime(0);
                }
                catch (MediaException e)
                {
                }
                catch (Exception e)
                {
                    GameCanvas.errorLog += "<E>ClearUpCurrentPlayer->setMediaTime(0) : " + e.toString() + ", ";
                }
            }
            else
            {
                currentPlayer.close();
                currentPlayer = null;
                try
                {
                    // Collects the closed player's memory and waits briefly before a new player is
                    // created.
                    Runtime.getRuntime().gc();
                    Thread.sleep(50);
                }
                catch (Exception e)
                {
                    GameCanvas.errorLog += "<E>sleep: " + e.toString() + ", ";
                }
            }
        }
    }

    /**
     * Builds, realizes, prefetches and starts a fresh player from the clip bytes. Each failing
     * step is logged and the next step still runs. The volume is applied after start.
     * currentPlayer is set as a side effect and also returned.
     */
    private Player playFile(AudioFile clip, boolean loop)
    {
        try
        {
            try
            {
                currentPlayer =
                        Manager.createPlayer(new ByteArrayInputStream(clip.data), clip.mimeType());
                if (loop)
                {
                    // Only looping players get this object as listener, so playerUpdate is called
                    // only for them.
                    loopOnEnd = true;
                    currentPlayer.addPlayerListener(this);
                }
                else
                {
                    loopOnEnd = false;
                }
            }
            catch (Exception createPlayerError)
            {
                GameCanvas.errorLog += "<E_X>" + createPlayerError.toString();
            }

            try
            {
                currentPlayer.realize();
            }
            catch (MediaException realizeMediaError)
            {
                GameCanvas.errorLog +=
                        "<E>playFile()->realize(): " + realizeMediaError.toString();
            }
            catch (Exception realizeError)
            {
                GameCanvas.errorLog +=
                        "<E>playFile()->realize(): " + realizeError.toString();
            }

            try
            {
                currentPlayer.prefetch();
            }
            catch (MediaException prefetchMediaError)
            {
                GameCanvas.errorLog +=
                        "<E>playFile()->prefetch() failed in playFile(): " + prefetchMediaError.toString();
            }
            catch (Exception prefetchError)
            {
                GameCanvas.errorLog +=
                        "<E>playFile()->prefetch() failed in playFile(): " + prefetchError.toString();
            }

            try
            {
                currentPlayer.start();
            }
            catch (MediaException startMediaError)
            {
                GameCanvas.errorLog +=
                        "<E>playFile()->start(): " + startMediaError.toString();
            }
            catch (Exception startError)
            {
                GameCanvas.errorLog += "<E>playFile()->start(): " + startError.toString();
            }

            applyVolume(currentPlayer, volume);

            return currentPlayer;
        }
        catch (Exception e)
        {
            GameCanvas.errorLog +=
                    "playFile(" + clip + ", " + loop + "); Exception: " + e.toString();
            return null;
        }
    }

    private static void ignore(int readPos, int markPos)
    {
    }

    /**
     * Rewinds currentPlayer in place: stop, realize, seek to 0, reapply the volume, start. A
     * failure in any of the first three steps is logged and the next step still runs; only a
     * failing start returns false.
     */
    public static boolean restartCurrentPlayer()
    {
        try
        {
            currentPlayer.stop();
        }
        catch (Exception e)
        {
            System.out.println("pCurrentPlayer.stop() threw :" + e.toString());
        }

        try
        {
            currentPlayer.realize();
        }
        catch (Exception e)
        {
            System.out.println("realizing caused an exception");
            GameCanvas.errorLog += "pCurrentPlayer.realize(): " + e.toString();
        }

        try
        {
            currentPlayer.setMediaTime(0);
        }
        catch (Exception re)
        {
            GameCanvas.errorLog += "Error setting media time : " + re.toString();
        }

        try
        {
            applyVolume(currentPlayer, volume);
            currentPlayer.start();
            return true;
        }
        catch (Exception e2)
        {
            System.out.println("starting caused an exception");
            GameCanvas.errorLog += "pCurrentPlayer.start(): " + e2.toString();
            return false;
        }
    }

    /* Stops the current sound.
     * Returns true if the requested sound was already the last one and has been restarted, false otherwise */
    public boolean stopSound(int aSoundId)
    {
        // Cleared first so that an end-of-media event from the player being stopped releases it
        // instead of restarting it.
        loopOnEnd = false;
        try
        {
            if (currentPlayer != null)
            {

                // Asking for the sound that was played last replays it from the start instead of
                // building a new player, unless the player closed itself at its end. The true
                // result tells playSoundLooped to skip playback. The replay loops as requested.
                if ((lastSoundId != -1)
                        && (lastSoundId == aSoundId) && (currentPlayer.getState() != Player.CLOSED))
                {
                    // Carries over the looping flag of the new request, which playSoundLooped
                    // stored just before calling here.
                    loopOnEnd = looping;
                    return restartCurrentPlayer();
                }

                loopOnEnd = false;

                // Only a started player needs stopping before clearCurrentPlayer rewinds or closes
                // it.
                if (currentPlayer.getState() == Player.STARTED)
                {
                    currentPlayer.stop();
                }

                clearCurrentPlayer();

            }
        }
        catch (Exception e)
        {
            GameCanvas.errorLog += "Error stopping sound - " + e.toString();
        }
        // Reached after clearing, or when there was no player at all. A cached player stays
        // reachable through cachedPlayers after this reference is dropped.
        currentPlayer = null;
        return false;
    }

    public void playSound(int aSoundId)
    {
        playSoundLooped(aSoundId, false);
    }

    public void playSoundLooped(int aSoundId, boolean loopSound)
    {
        // Recorded before the enabled check, so getCurrentSoundId and getLooping report the
        // request even when nothing plays.
        currentSoundId = aSoundId;
        looping = loopSound;
        System.out.println("Play(" + aSoundId + ");");
        boolean specialSoundAlreadyPlaying = false;

        // Returns before stopSound, so a sound that is already playing keeps going while sound is
        // off.
        if (!soundEnabled || (volume == 0))
        {
            return;
        }

        loopOnEnd = loopSound;

        queuedId = -1;
        try
        {
            specialSoundAlreadyPlaying = stopSound(aSoundId);
        }
        catch (Exception e)
        {
            System.out.println("Exception in stopping sound");
        }

        // An id of -1 only stops the current sound, so playSound(-1) works as a stop.
        if (!specialSoundAlreadyPlaying && aSoundId != -1)
        {
            playCachedSound(aSoundId, loopSound);
        }
    }

    /**
     * Returns a fresh player from playFile for clips of format 1, 2 or 3, and null for an empty
     * slot, format 0 or any other format. An id outside 0-59 throws inside the try, which
     * overwrites the error log instead of appending to it, and the method returns null.
     */
    public Player getPlayer(int snd, boolean loop)
    {
        try
        {
            if (clips[snd] == null)
            {
                return null;
            }

            else
            if (clips[snd].format == 0)
            {
                // format 0 gets no player
                ignore(clips[snd].readPos, clips[snd].markPos);
            }

            else
            if ((clips[snd].format == 1) || (clips[snd].format == 2) || (clips[snd].format == 3))
            {
                return playFile(clips[snd], loop);
            }
        }
        catch (Exception e)
        {
            GameCanvas.errorLog = "playing sound e2 - " + e.toString();
        }

        return null;
    }

    /**
     * Cached ids reuse their player, which is rebuilt if it has closed, and then go through
     * realize, prefetch and start, with each failure logged. Other ids get a fresh player from
     * getPlayer. loopSound reaches only that fresh path, because cached players never receive the
     * listener.
     */
    public void playCachedSound(int aSoundFile, boolean loopSound)
    {
        startPending = false;
        try
        {
            int idIndex = indexOf(aSoundFile, soundIds);

            if (idIndex != -1)
            {
                if (cachedPlayers[idIndex] == null)
                {
                    GameCanvas.errorLog +=
                            "<E> apCachedPlayer[" + idIndex + "] == null, sound hasn't been cached properly!";
                }

                else if (cachedPlayers[idIndex].getState() == Player.CLOSED)
                {
                    // A cached player that closed itself at its end is built again.
                    cachedPlayers[idIndex] = Manager.createPlayer(new ByteArrayInputStream(clips[aSoundFile].data), clips[aSoundFile].mimeType());
                }

                // Making the cached player current means a later clearCurrentPlayer rewinds it
                // instead of closing it.
                currentPlayer = cachedPlayers[idIndex];

                try
                {
                    currentPlayer.realize();
                }
                catch (MediaException realizeMediaError)
                {
                    GameCanvas.errorLog +=
                            "<E>PlaySoundEffect(int, bo)->realize(): " + realizeMediaError.toString();
                }
                catch (Exception realizeError)
                {
                    GameCanvas.errorLog +=
                            "<E>PlaySoundEffect(int, bo)->realize(): " + realizeError.toString() + "(S" + currentPlayer.getState() + "), ";
                }

                try
                {
                    currentPlayer.prefetch();
                }
                catch (MediaException prefetchMediaError)
                {
                    GameCanvas.errorLog +=
                            "<E>PlaySoundEffect(int, bo)->prefetch(): " + prefetchMediaError.toString();
                }
                catch (Exception prefetchError)
                {
                    GameCanvas.errorLog +=
                            "<E>PlaySoundEffect(int, bo)->prefetch(): " + prefetchError.toString() + "(S" + currentPlayer.getState() + "), ";
                }

                try
                {
                    currentPlayer.start();
                }
                catch (MediaException startMediaError)
                {
                    GameCanvas.errorLog +=
                            "<E>PlaySoundEffect(int, bo)->start(): " + startMediaError.toString();
                }
                catch (Exception startError)
                {
                    GameCanvas.errorLog +=
                            "<E>PlaySoundEffect(int, bo)->start(): " + startError.toString() + "(S" + currentPlayer.getState() + "), ";
                }
                // Applied after start on this path as well, so each play uses the volume current
                // at that moment.
                applyVolume(currentPlayer, volume);
            }
            else
            {
                currentPlayer = getPlayer(aSoundFile, loopSound);
            }
        }
        catch (Exception e)
        {
            GameCanvas.errorLog +=
                    "PlaySoundEffect(" + aSoundFile + ", " + loopSound + ");" + e.toString();
        }
        // Set even when playback failed, so the next stopSound compares the new request against
        // this id.
        lastSoundId = aSoundFile;
    } // playCachedSound

    /**
     * An id of -1 or a null resource returns without counting. A load that throws is still
     * counted, so loadedCount tracks attempts that got past reading, not working clips.
     */
    public void createSound(int soundID, int format, int resource)
    {
        if (soundID == -1)
        {
            return;
        }

        try
        {
            // Reads the clip bytes through the game canvas; a null result means the resource could
            // not be read.
            byte[] temp = HostGame.gameScreen.readResource(resource);

            if (temp == null)
            {
                System.out.println("CreateSound(); LOAD FAILED!");
                return;
            }

            // The id is used directly as the array index, so it must be in 0-59.
            clips[soundID] = new AudioFile(format, temp);
            int cachedIndex = indexOf(soundID, soundIds);

            // For cached ids the player is created at load time, so playCachedSound only has to
            // realize and start it.
            if (cachedIndex != -1)
            {
                try
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(clips[soundID].data);
                    cachedPlayers[cachedIndex] = Manager.createPlayer(bais, clips[soundID].mimeType());
                }
                catch (Exception createPlayerError)
                {
                    GameCanvas.errorLog +=
                            "<E>CreateSound(" + soundID + ", " + format + ", " + resource + "); - " + createPlayerError.toString();
                }
            }
        }
        catch (Exception e)
        {
            GameCanvas.errorLog +=
                    "<E2>CreateSound(" + soundID + ", " + format + ", " + resource + "); - " + e.toString();
        }
        loadedCount++;
    }

    /**
     * Creates each id 0-59 exactly once. Format 1 covers ids 0-9 and 15 (11 clips). Format 3
     * covers ids 10-14, 16-28, 29-44, 45-55 and 56-59 (5 + 13 + 16 + 11 + 4 = 49). Together that
     * makes the 60 the final check expects.
     */
    public void loadSounds()
    {
        try
        {
            int format = 3;

            for (int i = 0; i < 4; i++)
            {
                // Ids 0-3 come from resources 153-156.
                createSound(0 + i, 1, 153 + i);
            }

            createSound(4, 1, 159);
            createSound(5, 1, 160);
            createSound(6, 1, 161);
            createSound(7, 1, 162);
            createSound(8, 1, 157);
            createSound(9, 1, 158);
            createSound(15, 1, 168);

            createSound(10, format, 163);
            createSound(11, format, 164);
            createSound(12, format, 165);
            createSound(13, format, 166);
            createSound(14, format, 167);

            for (int i = 0; i < 13; i++)
            {
                // Ids follow resources with a fixed offset, e.g. i = 12 gives id 28 from resource
                // 121.
                createSound(16 + i, format, 109 + i);
            }

            for (int i = 0; i < 16; i++)
            {
                createSound(29 + i, format, 122 + i);
            }

            for (int i = 0; i < 11; i++)
            {
                createSound(45 + i, format, 138 + i);
            }

            for (int i = 0; i < 4; i++)
            {
                createSound(56 + i, format, 149 + i);
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception loading sounds");
            System.out.println(e.toString());
        }

        // Each early return in createSound leaves the count one short, e.g. one unreadable
        // resource logs 59 / 60.
        if (loadedCount != 60)
        {
            GameCanvas.errorLog += "Not all sounds loaded: " + loadedCount + " / " + 60 + ", ";
        }
    }

    /**
     * Publishes itself as instance before loading, then allocates the arrays and reads every clip,
     * so all resource reading happens during construction.
     */
    public SoundManager()
    {
        instance = this;
        allocate();
        loadSounds();
    }
    public static SoundManager instance;

    public static int getCurrentSoundId()
    {
        return currentSoundId;
    }

    public static boolean getLooping()
    {
        return looping;
    }

}
