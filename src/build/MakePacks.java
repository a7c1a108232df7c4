// Writes the placeholder packs pak0.dat..pak21.dat into the folder named by the argument. Every
// resource sits at its GameCanvas2.spriteTable offset and length, and each pack is exactly its
// packSizes length: images (ids 0..108) are flat single-colour PNGs padded with an ancillary
// chunk, sounds (ids 109..168) silent MIDI (format 1 in SoundManager.loadSounds) or AMR clips
// (format 3), string tables (ids 170..181) readStringTable's format. The build runs it after
// compiling the game, which it reads the tables from.
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MakePacks {

    // id, width, height and colour of the images the game draws, sized for the frames it cuts;
    // any other image is 8 x 8 grey.
    static final int[][] IMAGES = {
        {30, 176, 220, 0x203060},  // title background, a whole pack
        {31, 32, 16, 0x30a030},    // ground tiles of worlds 0..3
        {36, 32, 16, 0xc0a050},
        {41, 32, 16, 0xe0e0f0},
        {46, 32, 16, 0x806040},
        {51, 24, 192, 0xffd040},   // player, 8 frames
        {52, 16, 176, 0xe03030},   // fruit, 11 frames
        {53, 12, 132, 0x40e040},   // worms and fruit chunks, 11 frames
        {54, 48, 48, 0xff6060},    // giant fruits of worlds 0..3
        {55, 48, 48, 0xffa030},
        {56, 48, 48, 0x60a0ff},
        {57, 48, 48, 0xa060ff},
        {58, 10, 40, 0xffffff},    // particles, 4 frames; also the hawk
        {59, 88, 120, 0xffff80},   // sparkle, 3 frames
        {60, 96, 24, 0x909090},    // smoke, 4 frames
        {61, 6, 6, 0xff8000},      // particle
        {64, 40, 40, 0xc000c0},    // burst
        {65, 28, 308, 0x8040c0},   // the cherry, 11 frames
    };

    // The string tables GameCanvas shows: 170, the screen's words; 171, the title's long text.
    static final String[][] TEXT = {
        {"HOSTGAME", "5: start", "Paused - press a key", "Sound on", "Sound off", "Volume "},
        {"Feed your friend!",
         "Walk with 4 and 6 (or left and right). 5 or 1 jumps; hold it to flap and keep tossed fruit up in the air.",
         "Walk into the three fruits to toss them. Each fruit you toss follows you.",
         "Once all three have landed, you feed them, and then your friend.",
         "Then a giant fruit drops in. Your friend collects it, bursts it and flies off to the next world.",
         "There are four worlds.",
         "2 and 8 scroll this text.",
         "Left soft key: sound on or off.",
         "3 and 9: volume up and down.",
         "Right soft key: exit.",
         "After a pause, any key goes on."},
    };

    public static void main(String[] args) throws IOException {
        short[] table = GameCanvas2.spriteTable;
        byte[][] packs = new byte[GameCanvas2.packSizes.length][];
        for (int n = 0; n < packs.length; n++) {
            packs[n] = new byte[GameCanvas2.packSizes[n]];
        }
        for (int id = 0; id * 3 < table.length; id++) {
            int length = table[id * 3 + 2];
            byte[] data = id <= 108 ? image(id, length) : id <= 168 ? sound(id, length) : id >= 170 ? strings(id) : new byte[0];
            if (data.length > length) {
                throw new IOException("resource " + id + " needs " + data.length + " bytes, has " + length);
            }
            System.arraycopy(data, 0, packs[table[id * 3]], table[id * 3 + 1], data.length);
        }
        for (int n = 0; n < packs.length; n++) {
            FileOutputStream out = new FileOutputStream(args[0] + "/pak" + n + ".dat");
            out.write(packs[n]);
            out.close();
        }
    }

    static byte[] image(int id, int length) throws IOException {
        int[] spec = {id, 8, 8, 0x808080};
        for (int[] row : IMAGES) {
            if (row[0] == id) {
                spec = row;
            }
        }
        int width = spec[1], height = spec[2];
        byte[] raw = new byte[height * (1 + 3 * width)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * width);
            // Each row starts with filter byte 0, then red, green, blue per pixel.
            raw[i] = x == 0 ? 0 : (byte) (spec[3] >> (8 * (2 - (x - 1) % 3)));
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] idat = new byte[deflater.deflate(buffer)];
        System.arraycopy(buffer, 0, idat, 0, idat.length);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, truecolour, no interlace
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", idat);
        int pad = length - png.size() - 24;
        if (pad < 0) {
            throw new IOException("image " + id + " does not fit in " + length + " bytes");
        }
        chunk(png, "paDd", new byte[pad]);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    static byte[] sound(int id, int length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if ((id >= 153 && id <= 162) || id == 168) {
            // One track of one second (192 ticks at 96 a beat and 120 beats a minute) with no
            // notes; a text event holds the padding.
            int text = length - 32;
            out.writeBytes("MThd");
            out.writeInt(6);
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(96);
            out.writeBytes("MTrk");
            out.writeInt(length - 22);
            out.write(new byte[] {0, (byte) 0xff, 0x01, (byte) (0x80 | (text >> 7)), (byte) (text & 0x7f)});
            out.write(new byte[text]);
            out.write(new byte[] {(byte) 0x81, 0x40, (byte) 0xff, 0x2f, 0});
        } else {
            // AMR-NB header, then NO_DATA frames of one byte (20 ms of silence each).
            out.writeBytes("#!AMR\n");
            for (int i = 6; i < length; i++) {
                out.write(0x7c);
            }
        }
        return bytes.toByteArray();
    }

    static byte[] strings(int id) throws IOException {
        String[] text = id - 170 < TEXT.length ? TEXT[id - 170] : new String[0];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(text.length);
        for (String s : text) {
            out.writeUTF(s);
        }
        return bytes.toByteArray();
    }
}
