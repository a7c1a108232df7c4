import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts HostGame in MicroEmulator's headless mode, as the phone would, once per test JVM, and
 * presses its keys through the emulator's display.
 */
class Emulator {

    static GameCanvas start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "HostGame"});
        waitFor(() -> GameCanvas2.frameCounter > 0);
        return HostGame.gameScreen;
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Whether a thread is in the game's frame loop. */
    static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement call : stack) {
                if (call.getMethodName().equals("runGameLoop")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses a key and releases it once the game has seen it. */
    static void tap(int keyCode) throws Exception {
        press(keyCode);
        int frame = GameCanvas2.frameCounter;
        waitFor(() -> GameCanvas2.frameCounter > frame + 1);
        release(keyCode);
    }

    /** Polls until the condition holds, failing after a minute. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }
}
