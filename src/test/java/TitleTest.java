/*
 * Checks the title screen of the running MIDlet: screen width, the first string-table entry, title
 * text wrapped to fit the screen, and the background colour. It also times key auto-repeat for
 * scrolling, and checks images loaded from whole packs and from cached strips along with how the
 * two frame-drawing calls leave the clip. pixel reads one ARGB value from an image so colours can
 * be compared exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The running MIDlet's start, title text, keys and pictures. */
public class TitleTest {

    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.start();
    }

    @Test
    public void startShowsTitleTextWrappedToTheScreen() throws Exception {
        assertEquals(176, GameCanvas2.WIDTH);
        assertEquals("HOSTGAME", GameCanvas2.stringTable[0]);
        assertEquals("Feed your friend!", GameCanvas2.wrappedLines.elementAt(0));
        assertTrue(GameCanvas2.wrappedLines.size() > 12);
        for (int i = 0; i < GameCanvas2.wrappedLines.size(); i++) {
            String line = (String) GameCanvas2.wrappedLines.elementAt(i);
            // Each wrapped line must be narrower than WIDTH - 8, which is under 168 pixels at a
            // width of 176.
            assertTrue(line, GameCanvas2.textFont.stringWidth(line) < GameCanvas2.WIDTH - 8);
        }
        Image screen = Image.createImage(GameCanvas2.WIDTH, GameCanvas2.HEIGHT);
        game.paint(screen.getGraphics());
        assertEquals(0xff203060, pixel(screen, 1, GameCanvas2.HEIGHT / 2));
    }

    @Test
    public void keysScrollWithAutoRepeat() throws Exception {
        Emulator.press(56);
        Emulator.waitFor(() -> GameCanvas2.wrappedLineIndex == 1);
        int pressed = GameCanvas2.frameCounter;
        Emulator.waitFor(() -> GameCanvas2.wrappedLineIndex == 2);
        // Frame counts are measured from the press: firstRepeat is the delay to the second step
        // and nextRepeat the gap after it, expected to be 5–7 and 2–4 frames.
        int firstRepeat = GameCanvas2.frameCounter - pressed;
        Emulator.waitFor(() -> GameCanvas2.wrappedLineIndex == 3);
        int nextRepeat = GameCanvas2.frameCounter - pressed - firstRepeat;
        Emulator.release(56);
        assertTrue("first repeat after " + firstRepeat, firstRepeat >= 5 && firstRepeat <= 7);
        assertTrue("next repeat after " + nextRepeat, nextRepeat >= 2 && nextRepeat <= 4);
        // Tapping key -1 moves the index back one step, from 3 to 2.
        Emulator.tap(-1);
        Emulator.waitFor(() -> GameCanvas2.wrappedLineIndex == 2);
    }

    @Test
    public void imagesComeFromPackSlicesAndWholePacks() throws Exception {
        Image whole = game.loadImage(30);
        assertEquals(176, whole.getWidth());
        Image strip = game.loadImage(52);
        assertEquals(176, strip.getHeight());
        // A second load of 52 returns the very same Image, so strips are cached.
        assertSame(strip, game.loadImage(52));
        Image screen = Image.createImage(40, 40);
        Graphics g = screen.getGraphics();
        GameCanvas2.drawTiledFrame(g, 4, 4, 1, 11, 0, 3, strip);
        // drawTiledFrame leaves the clip at the full 40 rows, whereas drawImageFrame leaves it 16
        // rows high.
        assertEquals(40, g.getClipHeight());
        GameCanvas2.drawImageFrame(g, 20, 4, 1, 11, 0, 3, strip);
        assertEquals(16, g.getClipHeight());
        // The frame drawn at y 4 ends at row 19; row 20 shows the white that a new mutable image
        // starts with.
        assertEquals(0xffe03030, pixel(screen, 4, 19));
        assertEquals(0xffffffff, pixel(screen, 4, 20));
        assertEquals(0xffe03030, pixel(screen, 35, 4));
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // With a scan length of 1 and a 1×1 area, getRGB writes just this pixel, alpha included,
        // into rgb[0].
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
