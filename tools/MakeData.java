/*
 * Turns the text sources in data/ into the game's binary files. sections splits each source at its
 * '@' lines, readStrings, readTables and readSprites turn each section into bytes, and put files
 * them by the section's address into the numbered groups or the named files. main then fills group
 * 0's music entries left empty with a silent MIDI file and writes every group as one file of
 * concatenated entries, plus an index of big-endian counts, offsets and lengths. Sprite sheets
 * inside use little-endian fields instead.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes the game's binary data in src/main/resources from the readable source in data/:
 * the index "/i", the group files "/0", "/1", ... and the named .bsprite files.
 * Run from the project root: java -Djava.awt.headless=true tools/MakeData.java
 */
public class MakeData
{
    /**
     * Group number to entry number to bytes; TreeMaps so lastKey gives the highest number, which
     * main uses to size the index.
     */
    static final Map<Integer, Map<Integer, byte[]>> groups = new TreeMap<>();
    /**
     * Named files keyed by name without the leading slash, written as they are next to the group
     * files.
     */
    static final Map<String, byte[]> named = new TreeMap<>();
    /**
     * Group 0 entries 0 to 18 always exist in the output: each one the data does not give becomes
     * a silent track.
     */
    static final int MUSIC_TRACKS = 19;

    public static void main(String[] args) throws Exception
    {
        // Reading runs before the music fill so that putIfAbsent keeps any track the data gives; a
        // later section with the same address replaces an earlier one.
        for (String f : new String[] { "strings.txt", "phrases.txt" }) readStrings(new File("data", f));
        readTables(new File("data", "tables.txt"));
        for (String f : new String[] { "sprites.txt", "sprites_phrases.txt" }) readSprites(new File("data", f));
        for (int track = 0; track < MUSIC_TRACKS; track++) entries(0).putIfAbsent(track, silentMidi());

        File out = new File("src/main/resources");
        out.mkdirs();
        // Numbers with no data still get an index record: with groups 0 and 3 the count is 4, and
        // groups 1 and 2 each write a count of 0 and no file, entries(g) adding an empty map for
        // them.
        int groupCount = groups.isEmpty() ? 0 : ((TreeMap<Integer, ?>) groups).lastKey() + 1;
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        writeInt(index, groupCount);
        for (int g = 0; g < groupCount; g++)
        {
            Map<Integer, byte[]> group = entries(g);
            int count = group.isEmpty() ? 0 : ((TreeMap<Integer, ?>) group).lastKey() + 1;
            writeInt(index, count);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int e = 0; e < count; e++)
            {
                // A gap in entry numbers becomes a zero-length entry, so an entry number stays its
                // position in the index.
                byte[] data = group.getOrDefault(e, new byte[0]);
                // The offset is the body size before this entry, so offsets count from the start
                // of the group's own file: entries of 5 and 3 bytes give (0, 5) and (5, 3).
                writeInt(index, body.size());
                writeInt(index, data.length);
                body.write(data);
            }
            if (count > 0) write(new File(out, String.valueOf(g)), body.toByteArray());
        }
        write(new File(out, "i"), index.toByteArray());
        for (Map.Entry<String, byte[]> e : named.entrySet()) write(new File(out, e.getKey()), e.getValue());
    }

    static Map<Integer, byte[]> entries(int group)
    {
        return groups.computeIfAbsent(group, g -> new TreeMap<>());
    }

    /** "@ group:entry" or "@ /name"; the rest of the line after '#' is a comment. */
    static void put(String address, byte[] data)
    {
        // The leading '@' and anything after '#' go; '@ 2:0x10 # note' becomes group 2 entry 16,
        // since Integer.decode also takes hex. A group address with no ':' throws.
        address = address.substring(1).split("#")[0].trim();
        if (address.startsWith("/")) named.put(address.substring(1), data);
        else
        {
            String[] ge = address.split(":");
            entries(Integer.decode(ge[0])).put(Integer.decode(ge[1]), data);
        }
    }

    /**
     * Splits a file into sections, each starting with its '@' address line; a missing file gives
     * none, so each data file is optional.
     */
    static List<List<String>> sections(File file) throws Exception
    {
        List<List<String>> result = new ArrayList<>();
        if (!file.exists()) return result;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            // An '@' counts only in the first column, while a comment line is found after leading
            // spaces are trimmed.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            if (line.startsWith("@")) result.add(new ArrayList<>());
            if (result.isEmpty()) throw new IllegalArgumentException(file + ": text before the first @ line: " + line);
            result.get(result.size() - 1).add(line);
        }
        return result;
    }

    /** Each line "n| text" is one string; every string ends with '^', as loadStringTable splits them. */
    static void readStrings(File file) throws Exception
    {
        for (List<String> section : sections(file))
        {
            StringBuilder table = new StringBuilder();
            for (int i = 1; i < section.size(); i++)
            {
                String line = section.get(i);
                int bar = line.indexOf('|');
                // Numbers must run 0, 1, 2 with no gap or repeat, so a string's number is its
                // position in the table; '0| HI' then '1| BYE' make 'HI^BYE^'.
                if (bar < 0 || Integer.parseInt(line.substring(0, bar).trim()) != i - 1)
                    throw new IllegalArgumentException(file + ": expected line " + (i - 1) + ": " + line);
                // A written backslash-n becomes a newline; each char then takes one byte in
                // ISO-8859-1.
                table.append(line.substring(bar + 1).replace("\\n", "\n")).append('^');
            }
            put(section.get(0), table.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** Lines "i8|i16|i32 v v ..." in big-endian order. */
    static void readTables(File file) throws Exception
    {
        for (List<String> section : sections(file))
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (String line : section.subList(1, section.size()))
            {
                String[] words = line.split("#")[0].trim().split("\\s+");
                // The type word's digits after its first letter give bits, so i16 writes two bytes
                // per value.
                int size = Integer.parseInt(words[0].substring(1)) / 8;
                for (int w = 1; w < words.length; w++)
                {
                    // Long.decode takes hex and signs, and only the low size bytes are written,
                    // high first: 'i16 0x1234 -1' gives 12 34 FF FF.
                    long v = Long.decode(words[w]);
                    for (int b = size - 1; b >= 0; b--) bytes.write((int) (v >> (8 * b)));
                }
            }
            put(section.get(0), bytes.toByteArray());
        }
    }

    static void readSprites(File file) throws Exception
    {
        for (List<String> section : sections(file))
        {
            Sheet sheet = new Sheet();
            for (String line : section.subList(1, section.size()))
            {
                // Each directive is the line's words after cutting its comment; an unknown first
                // word throws.
                String[] w = line.split("#")[0].trim().split("\\s+");
                switch (w[0])
                {
                    case "tables":
                        sheet.tables = Integer.parseInt(w[1]);
                        // Blank pictures still carry their colour tables (all transparent), as the code caches them.
                        if (sheet.tables > 0) sheet.colours = new short[sheet.tables][2];
                        break;
                    // A colour line makes a plain sheet with one table of a zero entry and the
                    // given colour.
                    case "colour": sheet.plain = true; sheet.colours = new short[][] { { 0, (short) (int) Integer.decode(w[1]) } }; break;
                    case "font":
                        int[] palette = new int[Math.max(0, w.length - 3)];
                        for (int i = 0; i < palette.length; i++) palette[i] = Integer.decode(w[3 + i]);
                        // A font line reads 'font styles [size [colours...]]', with size 10 when
                        // left out.
                        sheet.font(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 10, palette);
                        break;
                    case "glyph":
                        // A fourth word loses its first character and gives a repeat count, so
                        // 'x4' adds four blank glyphs of that size.
                        int repeat = w.length > 3 ? Integer.parseInt(w[3].substring(1)) : 1;
                        for (int r = 0; r < repeat; r++) sheet.glyph(Integer.parseInt(w[1]), Integer.parseInt(w[2]), null);
                        break;
                    case "frame":
                        List<int[]> cells = new ArrayList<>();
                        for (int i = 1; i < w.length; i++) cells.add(parse(w[i]));
                        sheet.frame(cells);
                        break;
                    case "anim":
                        List<int[]> parts = new ArrayList<>();
                        for (int i = 1; i < w.length; i++) parts.add(parse(w[i]));
                        sheet.anims.add(parts);
                        break;
                    default: throw new IllegalArgumentException(file + ": " + line);
                }
            }
            put(section.get(0), sheet.bytes());
        }
    }

    /** "a:b" or "a:b,c" or "a:b:c,d" into numbers. */
    static int[] parse(String word)
    {
        String[] p = word.split("[:,]");
        int[] v = new int[4];
        for (int i = 0; i < p.length; i++) v[i] = Integer.parseInt(p[i]);
        return v;
    }

    /** The layout SpriteSheet.load reads. */
    static final class Sheet
    {
        /**
         * Number of colour tables, set by a tables line or by font.
         */
        int tables;
        boolean plain;
        final List<int[]> glyphs = new ArrayList<>();
        final List<byte[]> pixels = new ArrayList<>();
        final List<int[]> cells = new ArrayList<>();
        final List<int[]> frames = new ArrayList<>();
        final List<List<int[]>> anims = new ArrayList<>();
        /**
         * Non-null makes bytes write the colour tables and pixel data after the animations.
         */
        short[][] colours;

        /**
         * Adds a glyph and returns its index; without pixels every byte is 0, and entry 0 of every
         * table built here is 0.
         */
        int glyph(int w, int h, byte[] px)
        {
            glyphs.add(new int[] { w, h });
            pixels.add(px != null ? px : new byte[w * h]);
            return glyphs.size() - 1;
        }

        /** cells: glyph, dx, dy */
        void frame(List<int[]> frameCells)
        {
            // A frame is its cell count and the index of its first cell, so each frame is a
            // contiguous run in the shared cell list.
            frames.add(new int[] { frameCells.size(), cells.size() });
            cells.addAll(frameCells);
        }

        /** Glyph 0 is the space, frame 0 holds a cell for every byte value; one colour table a style. */
        void font(int styles, int size, int[] palette)
        {
            // Each character is drawn white on a cleared 64 by 64 image at the ascent, and a pixel
            // with alpha above 127 becomes index 1, else 0.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            FontMetrics fm = g.getFontMetrics();
            int height = fm.getAscent() + fm.getDescent();
            int[] glyphOf = new int[256];
            glyph(fm.charWidth(' '), height, null);
            // Bytes 33 to 126 are their characters; 251 to 254 are the arrows up, down, left and right
            // that strings draw with the raw-cell escape 2.
            String arrows = "\u25b2\u25bc\u25c0\u25b6";
            for (int c = 33; c < 255; c++)
            {
                // Bytes 127 to 250 are skipped, so glyphs 1 to 94 are bytes 33 to 126 and 95 to 98
                // the arrows; every other byte keeps glyph 0, the space.
                if (c == 127) c = 251;
                char ch = c < 127 ? (char) c : arrows.charAt(c - 251);
                int w = fm.charWidth(ch);
                g.setComposite(java.awt.AlphaComposite.Clear);
                g.fillRect(0, 0, 64, 64);
                g.setComposite(java.awt.AlphaComposite.SrcOver);
                g.setColor(java.awt.Color.WHITE);
                g.drawString(String.valueOf(ch), 0, fm.getAscent());
                byte[] px = new byte[w * height];
                for (int y = 0; y < height; y++)
                    for (int x = 0; x < w; x++)
                        px[y * w + x] = (byte) ((img.getRGB(x, y) >>> 24) > 127 ? 1 : 0);
                glyphOf[c] = glyph(w, height, px);
            }
            g.dispose();
            List<int[]> charCells = new ArrayList<>();
            for (int c = 0; c < 256; c++) charCells.add(new int[] { glyphOf[c], c == 0 ? 1 : 0, 0, 0 });
            frame(charCells);
            // One colour table a style (16-bit 4444 ARGB), white, yellow, light blue and orange unless given.
            if (palette.length == 0) palette = new int[] { 0xFFFF, 0xFFF0, 0xF8DF, 0xFF80 };
            // There are never more tables than colours: three styles with the four defaults give
            // three tables.
            tables = Math.min(styles, palette.length);
            colours = new short[tables][];
            for (int t = 0; t < tables; t++) colours[t] = new short[] { 0, (short) palette[t] };
        }

        /**
         * Writes in order a header with the bitmap flag, glyph sizes, cells, frames, a zero block
         * of four bytes per frame, animation parts and animation headers, then for bitmaps the
         * colour tables and pixels. Counts and offsets are little-endian 16-bit and sizes single
         * bytes, so they keep only their low bits.
         */
        byte[] bytes()
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            boolean bitmap = colours != null;
            o.write(0);
            o.write(0);
            le(o, bitmap ? 0x1000000 : 0, 4);
            le(o, glyphs.size(), 2);
            for (int[] gl : glyphs) { o.write(gl[0]); o.write(gl[1]); }
            le(o, cells.size(), 2);
            for (int[] c : cells) { o.write(c[0]); o.write(c[1]); o.write(c[2]); o.write(c[3]); }
            le(o, frames.size(), 2);
            for (int[] f : frames) { o.write(f[0]); o.write(0); le(o, f[1], 2); }
            for (int i = 0; i < frames.size() * 4; i++) o.write(0);
            int partCount = 0;
            for (List<int[]> a : anims) partCount += a.size();
            le(o, partCount, 2);
            for (List<int[]> a : anims)
                for (int[] p : a)
                {
                    // frame index (high bits in the flags), ticks, dx, dy, flags
                    o.write(p[0] & 0xFF);
                    o.write(p[1]);
                    o.write(p[2]);
                    o.write(p[3]);
                    o.write((p[0] >> 2) & 0xC0);
                }
            le(o, anims.size(), 2);
            int start = 0;
            // Each animation header holds its part count and the index of its first part;
            // animations of 3 and 2 parts start at 0 and 3.
            for (List<int[]> a : anims) { o.write(a.size()); o.write(0); le(o, start, 2); start += a.size(); }
            if (bitmap)
            {
                // A sheet given one colour is an opaque plain picture: every pixel uses entry 1.
                if (plain) for (byte[] px : pixels) java.util.Arrays.fill(px, (byte) 1);
                le(o, 0x4444, 2);
                o.write(colours.length);
                // One table length is written for all tables, which holds as every path here gives
                // each table two entries.
                o.write(colours[0].length);
                for (short[] t : colours) for (short c : t) le(o, c, 2);
                le(o, 0x5602, 2);
                // Each glyph's pixels follow their 16-bit length, one colour index a byte.
                for (byte[] px : pixels) { le(o, px.length, 2); o.write(px, 0, px.length); }
            }
            return o.toByteArray();
        }
    }

    /** A one-bar MIDI file that plays nothing. */
    static byte[] silentMidi()
    {
        return new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 9, 0, (byte) 0x90, 60, 0, (byte) 0x83, 0, (byte) 0xFF, 0x2F, 0 };
    }

    /**
     * Little-endian, low byte first; ByteArrayOutputStream.write keeps only the low 8 bits, so 300
     * in two bytes is 2C 01.
     */
    static void le(ByteArrayOutputStream o, int v, int size)
    {
        for (int b = 0; b < size; b++) o.write(v >> (8 * b));
    }

    static void writeInt(ByteArrayOutputStream o, int v)
    {
        // Big-endian, as the index is written: 300 becomes 00 00 01 2C.
        for (int b = 3; b >= 0; b--) o.write(v >> (8 * b));
    }

    static void write(File f, byte[] data) throws Exception
    {
        // Replaces any file already there.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
    }
}
