/*
 * Drives a level on the running MIDlet by key input alone. Every type.state pair of the listed
 * objects is recorded each time a wait condition is evaluated. The test then checks the full
 * sorted set and that worldIndex has moved on to 1.
 */
import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** A level played by pressing keys on the running MIDlet, through to the next world. */
public class LevelTest {

    @Test
    public void levelPassesThroughEveryTypeAndStateToTheNextWorld() throws Exception {
        GameCanvas game = Emulator.start();
        Emulator.tap(53);
        Emulator.waitFor(() -> GameCanvas.findObject(1, 0) != null);
        AnimObj player = GameCanvas.getObject(1);
        Set<String> seen = new TreeSet<>();
        Emulator.tap(-5);
        // sample comes first in each condition and always returns true, so it records states on
        // every evaluation without changing the outcome.
        Emulator.waitFor(() -> sample(seen) && player.state == 2 && game.jumpRequested);
        Emulator.waitFor(() -> sample(seen) && player.state == 0 && !game.jumpRequested);
        Emulator.press(54);
        Emulator.waitFor(() -> sample(seen) && GameCanvas.sprites[31 + 5 * 1] != null);
        // A TreeSet sorts the strings lexically, which is why the expected text runs in that
        // order, with "1.9" before "2.0".
        assertEquals("[0.0, 0.1, 0.2, 1.0, 1.1, 1.2, 1.9, 2.0, 2.1, 2.2, 2.3, 3.0, 3.1, 3.5, 3.6, 3.7, 3.8, 4.0, 5.0, 5.2, 6.0]",
                seen.toString());
        assertEquals(1, game.worldIndex);
    }

    // Notes the type and state of every object in the list.
    static boolean sample(Set<String> seen) {
        for (int i = 0; i < 9; i++) {
            try {
                // getObject throws ArrayIndexOutOfBoundsException for slots past the list's end;
                // those slots are skipped, so scanning nine slots also works when fewer objects
                // exist.
                AnimObj obj = GameCanvas.getObject(i);
                seen.add(obj.type + "." + obj.state);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
        return true;
    }
}
