/*
 * Checks music and sound controls through key taps on the running MIDlet: title music giving way
 * to looped world music, the left soft key toggling sound, volume keys, and pause and resume. The
 * emulator is started once for the class, so the first test taps past the title only if object 1
 * of type 0 does not yet exist. Several tests use playing(), which counts as playing only a
 * non-null current player in the STARTED state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Music, sound keys, pause and resume on the running MIDlet. */
public class SoundTest {

    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.start();
    }

    static boolean playing() {
        Player player = SoundManager.currentPlayer;
        return player != null && player.getState() == Player.STARTED;
    }

    @Test
    public void titleMusicThenWorldMusicLoopsAfterEndOfMedia() throws Exception {
        // All 60 sounds are expected to be loaded once start-up is done.
        assertEquals(60, SoundManager.loadedCount);
        if (GameCanvas.findObject(1, 0) == null) {
            assertEquals(15, SoundManager.getCurrentSoundId());
            assertSame(SoundManager.cachedPlayers[3], SoundManager.currentPlayer);
            Emulator.tap(53);
        }
        Emulator.waitFor(() -> SoundManager.getCurrentSoundId() == 0 && playing());
        assertTrue(SoundManager.getLooping());
        Player first = SoundManager.currentPlayer;
        // Looping works by starting a new player once the first reaches its end; the old one is
        // left CLOSED.
        Emulator.waitFor(() -> SoundManager.currentPlayer != first && playing());
        assertEquals(Player.CLOSED, first.getState());
    }

    @Test
    public void leftSoftKeyTurnsSoundOffAndOn() throws Exception {
        // Recorded so the test can check that turning sound back on resumes the same music.
        int music = SoundManager.getCurrentSoundId();
        Emulator.tap(-6);
        // The status text is polled because the tap's effect does not show at once.
        Emulator.waitFor(() -> "Sound off".equals(GameCanvas2.statusText));
        assertFalse(SoundManager.getSoundEnabled());
        assertNull(SoundManager.currentPlayer);
        Emulator.tap(-6);
        Emulator.waitFor(() -> "Sound on".equals(GameCanvas2.statusText));
        assertEquals(music, SoundManager.getCurrentSoundId());
        assertTrue(playing());
    }

    @Test
    public void threeAndNineSetTheVolume() throws Exception {
        SoundManager.setVolume(4);
        Emulator.tap(51);
        Emulator.waitFor(() -> "Volume 5".equals(GameCanvas2.statusText));
        Emulator.tap(51);
        Emulator.tap(57);
        Emulator.waitFor(() -> "Volume 4".equals(GameCanvas2.statusText));
        assertEquals(4, SoundManager.getVolume());
    }

    @Test
    public void pauseHoldsTheGameAndItsMusicUntilAKey() throws Exception {
        // pauseApp drops the current player. startApp alone neither restarts the music nor redraws
        // the scene: the middle-left pixel paints opaque black and currentPlayer stays null.
        HostGame.instance.pauseApp();
        assertNull(SoundManager.currentPlayer);
        HostGame.instance.startApp();
        Image screen = Image.createImage(GameCanvas2.WIDTH, GameCanvas2.HEIGHT);
        game.paint(screen.getGraphics());
        assertEquals(0xff000000, TitleTest.pixel(screen, 0, GameCanvas2.HEIGHT / 2));
        assertNull(SoundManager.currentPlayer);
        // The key that ends the pause is used only to resume, so it must not scroll the text;
        // wrappedLineIndex must stay unchanged.
        int line = GameCanvas2.wrappedLineIndex;
        Emulator.tap(56);
        Emulator.waitFor(SoundTest::playing);
        assertEquals(line, GameCanvas2.wrappedLineIndex);
        game.paint(screen.getGraphics());
        assertNotEquals(0xff000000, TitleTest.pixel(screen, 0, GameCanvas2.HEIGHT / 2));
    }
}
