/*
 * Starts the game once and checks the loading and text helpers of GameCanvas2 through the running
 * canvas: the pack cache and buffer, resource slices, string tables, line wrapping and randomInt.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the start, text and pictures rest on: pack cache, string tables, wrapping, randomInt. */
public class GameCanvas2Test {

    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.start();
    }

    @Test
    public void packsAreCachedAndRestoredIntoTheBuffer() {
        game.loadPackChunk(170);
        byte[] cached = (byte[]) GameCanvas2.packDataCache.get(new Integer(21));
        // Resource 170 lives in pack 21, which is cached whole at 27883 bytes.
        assertEquals(27883, cached.length);
        cached[0] = 42;
        game.loadPackChunk(4);
        assertEquals(1, GameCanvas2.loadedPackIndex);
        game.loadPackChunk(181);
        // After pack 1 was loaded in between, the 42 written into the cached array shows that pack
        // 21 is restored from the cache and not read again.
        assertEquals(42, GameCanvas2.packBuffer[0]);
        byte[] slice = game.readResource(171);
        assertEquals(3665, slice.length);
        // Resource 171 is a 3665-byte slice taken from offset 3573 of the pack.
        assertEquals(GameCanvas2.packBuffer[3573 + 4], slice[4]);
    }

    @Test
    public void anImageThatFailsToDecodeIsNull() {
        // 153 is a sound id in MakePacks, so decoding it as an image fails.
        assertNull(game.loadImage(153));
    }

    @Test
    public void stringTablesReadCountThenStrings() {
        assertEquals("5: start", game.readStringTable(170)[1]);
        assertEquals(0, game.readStringTable(172).length);
        // 172 holds a count of 0, while 182 lies beyond the string tables and gives null.
        assertNull(game.readStringTable(182));
    }

    @Test
    public void wrapTextBreaksAtTheLastSpace() {
        Font font = GameCanvas2.textFont;
        assertArrayEquals(new Object[] {"aaaa bbbb", "cccc"}, wrap("aaaa bbbb cccc", font.stringWidth("aaaa bbbb") + 1));
        assertArrayEquals(new Object[] {"abcdef"}, wrap("abcdef", 1));
        // A word with no space is kept whole when it is short, but this longer one is split 7 and
        // 3 characters.
        assertArrayEquals(new Object[] {"abcdefg", "hij"}, wrap("abcdefghij", 1));
        assertArrayEquals(new Object[] {"a", " ", "b"}, wrap("  a\r\n\nb", 100));
    }

    static Object[] wrap(String text, int width) {
        Vector lines = new Vector();
        GameCanvas2.wrapTextInto(text, width, lines, GameCanvas2.textFont);
        return lines.toArray();
    }

    @Test
    public void randomIntStaysBelowItsBound() {
        // A fixed seed makes the 500 draws repeat, and they reach all five values 0..4.
        GameCanvas2.seedRandom(7);
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 500; i++) {
            seen[GameCanvas2.randomInt(5)] = true;
        }
        assertArrayEquals(new boolean[] {true, true, true, true, true}, seen);
        assertEquals(0, GameCanvas2.randomInt(0));
    }
}
