/*
 * Provides the shared base for the game's full-screen canvases: it turns raw key events into
 * per-tick key flags with auto-repeat, loads string tables and images out of packed resource
 * files, draws single frames from sprite sheets and wraps text into screen-width lines. Every
 * field is static, so all subclass instances share one key table, one pack buffer and the same
 * caches. keyPressed and keyReleased only record events; updateAllKeyStates must run once per tick
 * to turn them into keyTriggered flags. Resources are located through spriteTable, read into
 * packBuffer by loadPackChunk, then sliced by readResource or decoded by loadImage; initialize
 * allocates packBuffer, so it must run before any pack read.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
   * Base canvas handling key input, resource packs, images and text wrapping
   */

abstract class GameCanvas2 extends FullCanvas{

    public static int WIDTH, HEIGHT;

    private static int translateX = 0;
    private static int translateY = 0;

    private static int sceneIndexHistory = 0;

    public static Random random = new Random();
    public static boolean soundEnabled = false;

    public static Vector wrappedLines;
    public static int wrappedLineIndex;

    public static Font textFont;

    public static int frameCounter;
    public static int keyNone = 0;
    public static int keyUp = 1;
    public static int keyDown = 2;
    public static int keyLeft = 3;
    public static int keyRight = 4;
    public static int keyFire = 5;

    // Variables to get the key pressed, Boolean array of key actions 
    public static boolean[] keyPressedState = new boolean[17];
    /**
     * Set for every slot by clearKeyStates on each press or release event; the next tick reads it
     * to drop keyActive, then clears it.
     */
    public static boolean[] keyJustPressed = new boolean[17];
    /**
     * True only on the tick that consumes a pending press for this slot.
     */
    public static boolean[] keyHeld = new boolean[17];
    /**
     * Stays true from the tick a press is consumed until the next key event of any kind, and
     * drives the auto-repeat count.
     */
    public static boolean[] keyActive = new boolean[17];
    public static boolean[] keyWasDown = new boolean[17];
    /**
     * The per-tick "act now" flag that game code reads: true on the press tick, again after 6 held
     * ticks, then every 3 ticks.
     */
    public static boolean[] keyTriggered = new boolean[17]; 
    public static boolean[] keyRepeating = new boolean[17]; 
    /**
     * Ticks counted since the last trigger while the slot is active; reset whenever it fires or
     * the slot goes inactive.
     */
    public static int[] keyHoldTicks = new int[17];

    /**
     * 0 to 9 for the digit key last pressed, -1 after any other key or any release.
     */
    public static int digitPressed; 
    public static int lastKeyCode = 0;

    public static String statusText = null;

    public static String[] stringTable = null;

    public static boolean anyKeyActive = false;
    public static boolean anyKeyHeld = false;
    public static boolean anyKeyTriggered = false;

    public static byte[] packBuffer;
    
    /**
     * Index of the pack whose bytes currently sit in packBuffer, or -1 when none is recorded.
     */
    public static int loadedPackIndex;

    private static RecordStore recordStore = null;
    
    public static String errorLog = null;
    
    /**
     * Maps an Integer pack index to a full copy of that pack's bytes; entries are added by
     * loadPackChunk and never removed in this class.
     */
    public static Hashtable packDataCache = new Hashtable();
    
    public static Hashtable spriteCache = new Hashtable();
    
    /**
     * Maps an Integer spriteTable entry index to its decoded Image, so each entry is decoded at
     * most once while it succeeds.
     */
    public static Hashtable imageCache = new Hashtable();
    
    /**
     * Set by keyPressed only for up or down reached through getGameAction, and cleared for any
     * other key reaching that path.
     */
    public static boolean dpadPressed = false;
    
    private static int stringTableIndex = 0;

    /**
     * Triples of (pack index, byte offset in the pack, byte length), entry n at positions 3n to
     * 3n+2; within a pack each offset is the previous offset plus its length, e.g. entry 0 is (0,
     * 0, 4780) and entry 1 starts at 4780.
     */
    public static final short spriteTable[] = {
         0, 0, 4780,
         0, 4780, 4159,
         0, 8939, 5030,
         0, 13969, 3209,
         1, 0, 1599,
         1, 1599, 1609,
         1, 3208, 1582,
         1, 4790, 1609,
         1, 6399, 140,
         2, 0, 1268,
         2, 1268, 928,
         2, 2196, 286,
         2, 2482, 297,
         2, 2779, 218,
         2, 2997, 178,
         2, 3175, 246,
         2, 3421, 286,
         2, 3707, 877,
         2, 4584, 805,
         3, 0, 1055,
         3, 1055, 1055,
         3, 2110, 1077,
         3, 3187, 1055,
         4, 0, 283,
         4, 283, 278,
         4, 561, 2939,
         4, 3500, 1080,
         4, 4580, 962,
         5, 0, 273,
         5, 273, 2491,
         6, 0, 10076,
         7, 0, 1377,
         7, 1377, 672,
         7, 2049, 882,
         7, 2931, 397,
         7, 3328, 295,
         7, 3623, 1104,
         7, 4727, 527,
         7, 5254, 1148,
         7, 6402, 584,
         7, 6986, 261,
         8, 0, 2522,
         8, 2522, 542,
         8, 3064, 588,
         8, 3652, 533,
         8, 4185, 264,
         8, 4449, 436,
         8, 4885, 536,
         8, 5421, 1499,
         8, 6920, 385,
         8, 7305, 259,
         9, 0, 1421,
         9, 1421, 1072,
         9, 2493, 968,
         9, 3461, 747,
         9, 4208, 1242,
         9, 5450, 812,
         9, 6262, 1036,
         9, 7298, 234,
         9, 7532, 262,
         9, 7794, 242,
         9, 8036, 235,
         9, 8271, 199,
         9, 8470, 386,
         9, 8856, 800,
         9, 9656, 2779,
         9, 12435, 450,
         9, 12885, 295,
         9, 13180, 364,
        10, 0, 308,
        10, 308, 354,
        10, 662, 308,
        10, 970, 834,
        10, 1804, 130,
        10, 1934, 114,
        10, 2048, 182,
        10, 2230, 130,
        10, 2360, 130,
        10, 2490, 100,
        10, 2590, 130,
        10, 2720, 100,
        10, 2820, 130,
        10, 2950, 130,
        10, 3080, 178,
        10, 3258, 182,
        10, 3440, 100,
        10, 3540, 202,
        10, 3742, 130,
        10, 3872, 164,
        10, 4036, 130,
        10, 4166, 162,
        10, 4328, 130,
        10, 4458, 130,
        10, 4588, 244,
        10, 4832, 178,
        10, 5010, 130,
        10, 5140, 130,
        10, 5270, 164,
        10, 5434, 130,
        10, 5564, 178,
        10, 5742, 114,
        10, 5856, 130,
        10, 5986, 130,
        10, 6116, 130,
        10, 6246, 202,
        10, 6448, 130,
        10, 6578, 244,
        10, 6822, 130,
        10, 6952, 354,
        11, 0, 902,
        11, 902, 2342,
        11, 3244, 1478,
        11, 4722, 870,
        11, 5592, 870,
        11, 6462, 1126,
        11, 7588, 1318,
        12, 0, 1158,
        12, 1158, 1158,
        12, 2316, 1254,
        12, 3570, 838,
        12, 4408, 1350,
        12, 5758, 1158,
        12, 6916, 774,
        13, 0, 1702,
        13, 1702, 966,
        13, 2668, 1286,
        13, 3954, 1094,
        13, 5048, 1030,
        13, 6078, 966,
        13, 7044, 1798,
        13, 8842, 1158,
        13, 10000, 902,
        13, 10902, 1190,
        13, 12092, 1478,
        14, 0, 1446,
        14, 1446, 1414,
        14, 2860, 1286,
        14, 4146, 1254,
        14, 5400, 2182,
        14, 7582, 2342,
        14, 9924, 2278,
        14, 12202, 2342,
        15, 0, 1798,
        15, 1798, 1862,
        15, 3660, 2534,
        15, 6194, 2278,
        16, 0, 2950,
        16, 2950, 3334,
        16, 6284, 3014,
        17, 0, 2438,
        17, 2438, 3814,
        17, 6252, 2310,
        17, 8562, 2502,
        18, 0, 5794,
        18, 5794, 7938,
        18, 13732, 4066,
        18, 17798, 7683,
        19, 0, 648,
        19, 648, 5182,
        19, 5830, 10691,
        19, 16521, 8101,
        19, 24622, 654,
        19, 25276, 577,
        20, 0, 1254,
        20, 1254, 1446,
        20, 2700, 1382,
        20, 4082, 1382,
        20, 5464, 870,
        20, 6334, 214,
        21, 0, 510,
        21, 510, 3063,
        21, 3573, 3665,
        21, 7238, 3275,
        21, 10513, 3572,
        21, 14085, 3409,
        21, 17494, 3323,
        21, 20817, 1008,
        21, 21825, 1338,
        21, 23163, 1160,
        21, 24323, 1210,
        21, 25533, 1202,
        21, 26735, 1148
    };
    
    /**
     * Byte size of each pack file by pack index; the last entry of each pack ends exactly here,
     * e.g. pack 0 ends at 13969 + 3209 = 17178, and the largest size sets the length of
     * packBuffer.
     */
    public static final short packSizes[] = {
        17178,
        6539,
        5389,
        4242,
        5542,
        2764,
        10076,
        7247,
        7564,
        13544,
        7306,
        8906,
        7690,
        13570,
        14544,
        8472,
        9298,
        11064,
        25481,
        25853,
        6548,
        27883
    };
    
    /**
     * Replaces the string table with entry 170 plus the index, e.g. index 1 reads entry 171, which
     * lies in pack 21.
     */
    public void setStringTableIndex(int xStringTableIndex) {
        stringTableIndex = xStringTableIndex;
        stringTable = null;
        stringTable = readStringTable(170 + stringTableIndex);
    }
    
    /**
     * packBuffer has to be allocated before readStringTable, because reading any entry loads its
     * whole pack into that buffer; with the default index 0 the table comes from entry 170, which
     * is (21, 510, 3063).
     */
    public void initialize() {
        digitPressed = -1;
        // Sized to the largest value in packSizes so any pack fits whole.
        packBuffer = new byte[27883];
        stringTable = readStringTable(170 + (5 * stringTableIndex));
        // Set after the table read; pack 21 is already in packDataCache by then, so the next load
        // of it copies from the cache rather than reading the file.
        loadedPackIndex = -1;
        flashLights();
    }

    /**
   * Update the input key events
   * @param key value of the key triggered
   */

    private void updateKeyState(int key) {
        // A pending event drops keyActive so repeat counting restarts; if the slot was also
        // pressed, the next block turns it back on.
        if (keyJustPressed[key]) {
            keyWasDown[key] = true;
            keyActive[key] = false;
        } else {
            keyWasDown[key] = false;
        }
        if (keyPressedState[key]) {
            keyHeld[key] = true;
            keyActive[key] = true;
            anyKeyActive = true;
        } else {
            keyHeld[key] = false;
        }
        // Trace of a held key: the press tick triggers and zeroes the count, ticks 1 to 5 count up
        // without firing, tick 6 fires and enters repeat mode, then every third tick (9, 12, ...)
        // fires until the next key event.
        if (keyActive[key]) {
            keyHoldTicks[key] += 1;
            anyKeyHeld = true;
            if (!keyRepeating[key]) {
                if (keyHoldTicks[key] >= 6) {
                    keyTriggered[key] = true;
                    keyHoldTicks[key] = 0;
                    keyRepeating[key] = true;
                } else {
                    keyTriggered[key] = false;
                }
            } else {
                if (keyHoldTicks[key] >= 3) {
                    keyTriggered[key] = true;
                    keyHoldTicks[key] = 0;
                } else {
                    keyTriggered[key] = false;
                }
            }
        } else {
            keyTriggered[key] = false;
            keyHoldTicks[key] = 0;
            keyRepeating[key] = false;
        }
        // The tick that consumes a press always triggers and leaves repeat mode, overriding
        // whatever the counting above produced.
        if (keyHeld[key]) {
            keyTriggered[key] = true;
            keyHoldTicks[key] = 0;
            keyRepeating[key] = false;
        }
        // Pending event flags are consumed here so each event is handled by exactly one tick.
        keyPressedState[key] = false;
        keyJustPressed[key] = false;
        if (keyTriggered[key]) {
            anyKeyTriggered = true;
        }
    }
    
    /**
     * Clears every flag and the counter for one slot, including a press not yet seen by a tick.
     */
    public void resetKeyState(int key) {
        keyPressedState[key] = false;
        keyJustPressed[key] = false;
        keyHeld[key] = false;
        keyActive[key] = false;
        keyWasDown[key] = false;
        keyTriggered[key] = false;
        keyRepeating[key] = false;
        keyHoldTicks[key] = 0;
    }
    
    /**
     * Clears all 17 slots, e.g. when a scene should ignore keys held over from the previous one.
     */
    public void resetAllKeyStates() {
        for (int i = 0; i < 17; i++) {
            resetKeyState(i);
        }
    }

    /**
     * Each call is one tick of the repeat timing. The any* flags are rebuilt from scratch, and the
     * lock keeps keyPressed and keyReleased from rewriting the arrays mid-pass.
     */
    protected void updateAllKeyStates() {
        anyKeyActive = false;
        anyKeyHeld = false;
        anyKeyTriggered = false;
        synchronized (this) {
            for (int i = 0; i < 17; i++) {
                updateKeyState(i);
            }
        }
    }

    /**
  * Receive input for key press events
  * @param keyCode value of the key triggered
  */
    public void keyPressed(int keyCode) {
        // Stays 0 if getGameAction throws; 0 matches none of the UP, DOWN, LEFT, RIGHT or FIRE
        // cases, so the key sets no slot.
        int gameKey = 0;
        synchronized (this) {
            // Clearing first means a new press cancels the previous key's active state, so only
            // one slot repeats at a time.
            clearKeyStates();
            lastKeyCode = keyCode;
            digitPressed = -1;
            // Relies on KEY_NUM0 to KEY_NUM9 being consecutive codes, e.g. KEY_NUM7 gives digit 7.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                digitPressed = keyCode - KEY_NUM0;
            }
            // Digit keys set their own slot (1 to 9 map to slots 7 to 15, 0 to slot 16), and 2, 4,
            // 6 and 8 also set the up, left, right and down slots.
            switch (keyCode) { 
                case -6:
                    keyPressedState[5] = true;
                    break;
                case -7:
                    keyPressedState[6] = true;
                    break;
                case -5:
                    keyPressedState[4] = true;
                    break;
                case KEY_NUM0:
                    keyPressedState[16] = true;
                    break;
                case KEY_NUM1:
                    // Digit 1 also sets slot 4, the same slot that FIRE and the -5 code set.
                    keyPressedState[7] = true;
                    keyPressedState[4] = true;
                    break;
                case KEY_NUM2:
                    keyPressedState[8] = true;
                    keyPressedState[0] = true;
                    break;
                case KEY_NUM3:
                    keyPressedState[9] = true;
                    break;
                case KEY_NUM4:
                    keyPressedState[10] = true;
                    keyPressedState[3] = true;
                    break;
                case KEY_NUM5:
                    keyPressedState[11] = true;
                    break;
                case KEY_NUM6:
                    keyPressedState[12] = true;
                    keyPressedState[1] = true;
                    break;
                case KEY_NUM7:
                    keyPressedState[13] = true;
                    break;
                case KEY_NUM8:
                    keyPressedState[14] = true;
                    keyPressedState[2] = true;
                    break;
                case KEY_NUM9:
                    keyPressedState[15] = true;
                    break;
                default:
                    dpadPressed = false;
                    // getGameAction can throw for a key code it does not recognise; the exception
                    // is ignored and the key is dropped.
                    try {
                        gameKey = getGameAction(keyCode);
                    } catch (Exception exception) {
                    }
                    // dpadPressed becomes true only for up and down reached this way.
                    switch (gameKey) {
                        case UP:
                            dpadPressed = true;
                            keyPressedState[0] = true;
                            break;
                        case DOWN:
                            dpadPressed = true;
                            keyPressedState[2] = true;
                            break;
                        case LEFT:
                            keyPressedState[3] = true;
                            break;
                        case RIGHT:
                            keyPressedState[1] = true;
                            break;
                        case FIRE:
                            keyPressedState[4] = true;
                            break;
                        default:
                            break;
                    } 
                    break;
            } 
        }
    }
    
    /**
     * Marks every slot as having a pending event and cancels any press not yet consumed, so the
     * next tick ends all repeats.
     */
    public static void clearKeyStates() {
        for (int i = 0; i < 17; i++) {
            keyPressedState[i] = false;
            keyJustPressed[i] = true;
        } 
    }
    
    /**
     * A release of any key ends every slot's activity on the next tick, since clearKeyStates marks
     * all slots.
     */
    public void keyReleased(int keyCode) {
        synchronized (this) {
            clearKeyStates();
            digitPressed = -1;
        }
    }
    
    /**
  * Read the string table resources and save them in an array
  * @param nFile identifier of the resource
  */

    public String[] readStringTable(int nFile) {
        // The entry is a big-endian int count followed by that many modified-UTF-8 strings, as
        // read by DataInputStream.
        String[] array = null;
        try {
            byte[] data = readResource(nFile);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            int words = dataStream.readInt();
            array = new String[words];
            for (int i = 0; i < words; i++) {
                String word = dataStream.readUTF();
                if (word != null) {
                    // Non-breaking spaces become plain spaces so wrapTextInto can break lines at
                    // them.
                    array[i] = word.replace('\u00a0', ' ');
                } else {
                    break;
                } 
            } 
            dataStream.close();
            byteStream.close();
        } catch (IOException iOException) {
            System.out.println("IO during ReadUTFStrings: " + iOException.toString());
        } catch (Exception exception) {
            System.out.println("Exception during ReadUTFStrings: " + exception.toString());
        } 
        // Null if reading failed before the count was read; if it failed later, the array is
        // returned with the unread slots left null.
        return array;
    }

    /**
  * Obtain the Image resource for a given identifier
  * @param nFile identifier of the Image resource
  */

        public Image loadImage(int nFile){
        Image image = null;
        // Looks up the entry's triple, e.g. entry 6 gives pack 1, offset 3208, length 1582.
        int file = spriteTable [nFile * 3];
        int start = spriteTable [nFile * 3 + 1];
        int length = spriteTable [nFile * 3 + 2];
        image = (Image) imageCache.get(new Integer(nFile));
            if (image == null) {
            try {
                // An entry that spans its whole pack, e.g. entry 30 (6, 0, 10076) with
                // packSizes[6] = 10076, is decoded straight from the file and leaves packBuffer
                // untouched.
                if (packSizes[file] == length) {
                    image = Image.createImage("/pak" + file + ".dat");
                }                 
                else {
                    loadPackChunk(nFile);
                    // Otherwise the pack is brought into packBuffer and only the entry's byte
                    // range is decoded.
                    image = Image.createImage(packBuffer, start, length);
                } 
            } 
            catch (IllegalArgumentException illegalArgumentException) {
                errorLog += "<E> nFile=" + nFile + "imageData is malformatted or otherwise cannot be decoded." + illegalArgumentException.toString();
                System.out.println("LoadImage : " + illegalArgumentException.toString());
            }
            catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                errorLog += "<E> nFile=" + nFile + "imageOffset and imageLength specify an invalid range." + arrayIndexOutOfBoundsException.toString();
                System.out.println("LoadImage : " + arrayIndexOutOfBoundsException.toString());
            }
            catch (Exception exception) {
                System.out.println("<E1115>" + nFile + ": " + exception.toString());
                errorLog += "<E1115>" + nFile + ": " + exception.toString();
                System.out.println("LoadImage : " + exception.toString());
            }
            // Only successful decodes are cached, so a failed entry is attempted again on every
            // call.
            if (image != null) {
                imageCache.put(new Integer(nFile), image);
            }
        }
        if (image == null) {
            System.out.println("Image not loaded : " + nFile);
        }
        return image;
    }

    /**
   * Read the resource in bytes
   * @param nfile identifier of the resource
   */
    public byte[] readResource(int nfile) {
        // Returns a new array holding just this entry's bytes, e.g. entry 170 yields 3063 bytes
        // copied from offset 510 of pack 21; the copy stays valid after packBuffer is refilled by
        // another pack.
        byte temp[] = new byte[spriteTable[nfile * 3 + 2]];
        loadPackChunk(nfile);
        System.arraycopy(packBuffer, spriteTable[nfile * 3 + 1], temp, 0, spriteTable[nfile * 3 + 2]);
        return temp;
    }
    
    /**
     * Treats resImg as a grid of xFrameCount by yFrameCount equal tiles and draws tile (frameX,
     * frameY) at the offset, e.g. a 64x32 sheet with 4x2 frames has 16x16 tiles and frame (2,1) is
     * drawn with the sheet placed at (xOffset-32, yOffset-16).
     */
    public static void drawTiledFrame(Graphics g, int xOffset, int yOffset, int xFrameCount, int yFrameCount, int frameX, int frameY, Image resImg) {
        int gcX = g.getClipX();
        int gcY = g.getClipY();
        int gcW = g.getClipWidth();
        int gcH = g.getClipHeight();
        int tileWidth = resImg.getWidth() / xFrameCount;
        int tileHeight = resImg.getHeight() / yFrameCount;
        int clipX = xOffset, clipW = tileWidth;
        int clipY = yOffset, clipH = tileHeight;
        // The tile rectangle is cut down to the current clip so drawing never spills outside it;
        // e.g. xOffset -5 with clip x 0 gives clip x 0 and width 11.
        if (clipX < gcX) {
            clipW -= gcX - clipX;
            clipX = gcX;
        }
        int delta = clipX + clipW - (gcX + gcW);
        if (delta > 0) {
            clipW -= delta;
        }
        if (clipY < gcY) {
            clipH -= gcY - clipY;
            clipY = gcY;
        }
        delta = clipY + clipH - (gcY + gcH);
        if (delta > 0) {
            clipH -= delta;
        }
        // If the tile lies wholly outside the clip nothing is drawn, and the caller's clip is
        // restored after drawing.
        if (clipW > 0 && clipH > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
            g.drawImage(resImg, xOffset - tileWidth * frameX, yOffset - tileHeight * frameY, Graphics.TOP | Graphics.LEFT);
            g.setClip(gcX, gcY, gcW, gcH);
        }
    }
    
    /**
     * Same frame selection as drawTiledFrame, but the clip is set to the tile rectangle without
     * intersecting the existing clip and is left that way, so later drawing on g stays confined to
     * the tile until the caller resets the clip.
     */
    public static void drawImageFrame(Graphics g, int xOffset, int yOffset, int xFrameCount, int yFrameCount, int frameX, int frameY, Image resImg) {
        int tileWidth = resImg.getWidth() / xFrameCount;
        int tileHeight = resImg.getHeight() / yFrameCount;
        g.setClip(xOffset, yOffset, tileWidth, tileHeight);
        g.drawImage(resImg, xOffset - tileWidth * frameX, yOffset - tileHeight * frameY, Graphics.TOP | Graphics.LEFT);
    }
    
    public static int stringWidth(Font font, String str) {
        return font.stringWidth(str);
    }
    
    /**
     * Sets light 0, the display backlight in the Nokia UI API, to level 100.
     */
    public void flashLights() {
        DeviceControl.setLights(0, 100);
    }
    
    /**
     * Makes the same backlight call as flashLights, for callers without an instance.
     */
    public static void flashLightsOnDisplay(Display display) {
        DeviceControl.setLights(0, 100);
    }
    
    /**
     * Brings the whole pack containing the given spriteTable entry into packBuffer; the first
     * request reads the pack file and stores a copy in packDataCache, later requests copy the
     * cached bytes back into packBuffer.
     */
    public void loadPackChunk(int nChunkIndex) {
        InputStream stream = null;
        short packIndex = spriteTable[nChunkIndex * 3];
        short packSize = packSizes[packIndex];
        byte[] temp = (byte[]) packDataCache.get(new Integer(packIndex));
        if (temp == null) {
            String packName = "/pak" + packIndex + ".dat";
            try {
                // The file is read only when packBuffer is not already recorded as holding this
                // pack; otherwise the bytes already in the buffer are the ones cached.
                if (loadedPackIndex != packIndex) {
                    loadedPackIndex = packIndex;
                    stream = getClass().getResourceAsStream(packName);
                    DataInputStream dataStream = new DataInputStream(stream);
                    try {
                        dataStream.readFully(packBuffer, 0, packSize);
                    } catch (Exception e) {
                        errorLog += "<E>readFully(); " + e.toString();
                    }
                    dataStream.close();
                } 
            } catch (Exception e) {
                errorLog += "<E>" + e.toString();
            }
            // The cached copy is exactly packSize bytes, the part of packBuffer that belongs to
            // this pack.
            try {
                temp = new byte[packSize];
                System.arraycopy(packBuffer, 0, temp, 0, packSize);
                packDataCache.put(new Integer(packIndex), temp);
            } catch (Exception e) {
                errorLog += "<<E>arraycopy1>" + e.toString();
            } 
        } else {
            try {
                // Restores the pack from the cache even if packBuffer already holds it, since
                // loadImage can decode other packs without updating loadedPackIndex.
                System.arraycopy(temp, 0, packBuffer, 0, packSize);
            } catch (Exception e) {
                errorLog += "<<E>arraycopy2>" + e.toString();
            }
        }
        // Recorded in every path so the next call can tell which pack packBuffer holds.
        loadedPackIndex = packIndex;
    }
    
    /**
     * Returns a value from 0 to max-1: a draw reduced modulo max+1 lands in 0..max, 0 is redrawn,
     * and 1 is subtracted; e.g. max 5 gives draws 1 to 5 and results 0 to 4.
     */
    public static int randomInt(int max){
        int iteration = 0, num = 0;
        while (num == 0 && iteration < 10) {
            num = random.nextInt();
            if (num < 0) {
                num = -num;
            }
            num %= (max + 1);
            iteration++;
            // The tenth attempt returns 0 whatever it drew, so after nine zero draws the result is
            // 0; with max 0 every draw is 0 and the result is always 0.
            if (iteration == 10) {
                return 0;
            }
        }
        return num - 1;
    }
    
    public static void seedRandom(long seed) {
        random.setSeed(seed);
    }
    
    /**
     * Shows the table with each string on its own line.
     */
    public void showStringTable(int nTable, int width) {
        showStringTableLines(nTable, width, true);
    }

    /**
     * Joins all strings of the table, optionally ending each with a newline, then wraps the result
     * into wrappedLines at the given pixel width.
     */
    public void showStringTableLines(int nTable, int width, boolean addLineBreaks) {
        String[] arrayTable = readStringTable(nTable);
        StringBuffer tableBuffer = new StringBuffer();
        for (int i = 0; i < arrayTable.length; i++) {
            if (addLineBreaks) {
                tableBuffer.append(arrayTable[i] + "\n");
                continue;
            } 
            tableBuffer.append(arrayTable[i]);
        } 
        wrapText(tableBuffer.toString(), width);
    }
    
    /**
     * Starts a fresh wrappedLines list with the read position at 0; textFont must already be set,
     * since a null font makes measuring throw and the list stays partly filled.
     */
    public static void wrapText(String str, int width) {
        wrappedLines = new Vector();
        wrappedLineIndex = 0;
        wrapTextInto(str, width, wrappedLines, textFont);
    }
    
    /**
     * Builds lines one character at a time and measures the buffer with the font after each added
     * character once it has at least 7; failures are logged to errorLog and the lines added so far
     * are kept.
     */
    public static void wrapTextInto(String str, int width, Vector vector, Font font) {
        StringBuffer buffer = new StringBuffer();
        int length = str.length();
        char[] chars = str.toCharArray();
        try {
            for (int j = 0; j < length; j++) {
                char c = chars[j];
                // Carriage returns are dropped so CR LF behaves like a single newline.
                if (c != '\r') {
                    if (c == '\n') {
                        if (buffer.length() > 0) {
                            vector.addElement(buffer.toString());
                            buffer = new StringBuffer();
                        } else {
                            // An empty line is stored as a single space, so blank lines still take
                            // a row.
                            vector.addElement(" ");
                        } 
                    } else {
                        int lineLength = buffer.length();
                        // Spaces at the start of a line are skipped, which also means a split can
                        // never find a space at index 0.
                        if (lineLength != 0 || c != ' ') {
                            buffer.append(c);
                            if (lineLength >= 6) {
                                String s = buffer.toString();
                                // A line reaching the width is split, not only one exceeding it;
                                // e.g. if "hello wor" reaches the width, "hello" is emitted and
                                // "wor" carries on.
                                if (stringWidth(font, s) >= width) {
                                    int space = s.lastIndexOf(' ');
                                    if (space > 0) {
                                        vector.addElement(s.substring(0, space));
                                        space++;
                                    } else {
                                        // With no space to break at, the whole buffer becomes one
                                        // line, so a long word is cut mid-word.
                                        space = buffer.length();
                                        vector.addElement(s);
                                    } 
                                    buffer.delete(0, space);
                                } 
                            } 
                        } 
                    } 
                } 
            } 
            if (buffer.length() > 0) {
                vector.addElement(buffer.toString());
            }
        } catch (Exception e) {
            errorLog += "<Exception: " + e.toString() + ">";
        } 
    }

    /**
     * Undoes every translation on g, returning its origin to the device's top-left corner.
     */
    public static void resetTranslation(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Graphics.translate adds to the existing translation, so call resetTranslation first when tx
     * and ty are meant as absolute coordinates.
     */
    public static void setTranslation(Graphics g, int tx, int ty) {
        translateX = tx;
        translateY = ty;
        g.translate(translateX, translateY);
    }
}
