import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The right soft key ends the MIDlet, its loop and its sound. */
public class ExitTest {

    @Test
    public void rightSoftKeyEndsTheLoopAndTheSound() throws Exception {
        Emulator.start();
        Emulator.press(-7);
        Emulator.waitFor(() -> !Emulator.loopRunning());
        assertNull(SoundManager.currentPlayer);
    }
}
