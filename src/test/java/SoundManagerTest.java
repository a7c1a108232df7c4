/*
 * Checks SoundManager's player rules on the game's own static instance, with the emulator already
 * started and the title showing. Sound 15 is served from slot 3 of cachedPlayers, while sound 4
 * gets a player outside the cache and keeps it while it plays. Players that close at their end are
 * rebuilt on the next request, and a repeated looped request keeps the player it already has.
 * Volume changes outside one to five are ignored, and AudioFile maps format codes to MIME types.
 * The tests share this static state, so each one stops or waits out the sounds it starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** SoundManager's rules, on the game's own SoundManager while the title shows. */
public class SoundManagerTest {

    /**
     * Read after Emulator.start so it is the instance the running game uses, not a new one.
     */
    static SoundManager sound;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        sound = SoundManager.instance;
    }

    @Test
    public void cachedIdsReuseTheirPlayerAndOthersGetFreshOnes() throws Exception {
        sound.playSound(15);
        assertSame(SoundManager.cachedPlayers[3], SoundManager.currentPlayer);
        sound.playSound(4);
        Player fresh = SoundManager.currentPlayer;
        // An indexOf of -1 means this player sits in no cache slot.
        assertEquals(-1, java.util.Arrays.asList(SoundManager.cachedPlayers).indexOf(fresh));
        sound.playSound(4);
        assertSame(fresh, SoundManager.currentPlayer);
        assertEquals(Player.STARTED, fresh.getState());
        // An id of -1 stops playback: currentPlayer becomes null and the player is closed, but
        // lastSoundId still holds 4.
        sound.playSound(-1);
        assertNull(SoundManager.currentPlayer);
        assertEquals(4, SoundManager.lastSoundId);
        assertEquals(Player.CLOSED, fresh.getState());
    }

    @Test
    public void playersClosedAtTheirEndAreBuiltAgain() throws Exception {
        sound.playSound(15);
        Player cached = SoundManager.currentPlayer;
        // Waits for the cached player to close at its end; the next request must then build a new
        // player and store it back in slot 3.
        Emulator.waitFor(() -> cached.getState() == Player.CLOSED);
        sound.playSound(15);
        assertNotSame(cached, SoundManager.currentPlayer);
        assertSame(SoundManager.cachedPlayers[3], SoundManager.currentPlayer);
        assertEquals(Player.STARTED, SoundManager.currentPlayer.getState());
        sound.playSound(4);
        Player fresh = SoundManager.currentPlayer;
        Emulator.waitFor(() -> fresh.getState() == Player.CLOSED);
        sound.playSound(4);
        assertNotSame(fresh, SoundManager.currentPlayer);
        assertEquals(Player.STARTED, SoundManager.currentPlayer.getState());
    }

    @Test
    public void aLoopAskedForAgainWhilePlayingKeepsLooping() throws Exception {
        sound.playSoundLooped(0, true);
        Player music = SoundManager.currentPlayer;
        sound.playSoundLooped(0, true);
        assertSame(music, SoundManager.currentPlayer);
        // A loop is kept by replacement: the first player closes at its end, and a different
        // player then reaches STARTED.
        Emulator.waitFor(() -> music.getState() == Player.CLOSED);
        Emulator.waitFor(() -> SoundManager.currentPlayer != null && SoundManager.currentPlayer != music
                && SoundManager.currentPlayer.getState() == Player.STARTED);
        sound.playSound(-1);
    }

    @Test
    public void volumeStaysWithinOneToFive() {
        SoundManager.setVolume(3);
        // Both 0 and 6 are rejected, so the volume stays at the 3 set just before.
        SoundManager.setVolume(0);
        SoundManager.setVolume(6);
        assertEquals(3, SoundManager.getVolume());
        SoundManager.setVolume(5);
        assertEquals(5, SoundManager.getVolume());
    }

    @Test
    public void unknownFormatHasNoMimeTypeAndIsLogged() {
        assertEquals("audio/amr", new AudioFile(3, new byte[0]).mimeType());
        // Format 4 has no MIME type: the call returns null and appends "Unknown file format 4 for
        // file." to GameCanvas2.errorLog.
        assertNull(new AudioFile(4, new byte[0]).mimeType());
        assertTrue(GameCanvas2.errorLog.endsWith("Unknown file format 4 for file."));
    }
}
