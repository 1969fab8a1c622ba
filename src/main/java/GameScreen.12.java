/*
 * Holds the game canvas's shared static toolkit. A state stack notifies updateState whenever a
 * state is entered or left. Little-endian byte helpers serialise eight fixed-offset sections into
 * one 795-byte record in the "Catchphrase" record store. Text comes from "^"-separated string
 * tables addressed by combined ids and is drawn and measured through a single bound GameSprite
 * renderer. The rest covers wrapping, number formatting, a clip-rectangle stack and 16.16
 * fixed-point easing. Almost all state is static and shared: saveData caches the record between
 * writes, selectRenderer must bind activeRenderer before any text call, and resMain/resMainLen
 * carry the last resource read. The canvas instance itself only forwards platform callbacks
 * (visibility, keys, thread run) to game routines.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

    /** Fixed-point 16.16 representation of 1.0. */
    private static final int FIX_ONE = 65536;

    /** Easing mode: quadratic in (f * f). */
    static final int EASE_QUAD_IN = 1;

    /** Easing mode: quadratic out (1 - (1 - f) * (1 - f)). */
    static final int EASE_QUAD_OUT = 2;

    /** Easing mode: smooth in-out (2 * f * f below the midpoint, else 1 - 2 * (1 - f)^2). */
    static final int EASE_SMOOTH = 3;

    public static long gameTime;
    public static int selection = -1;
    public static GameSprite currentSprite;
    public static DataBuffer dataBuffer = new DataBuffer(10);
    public static int keyState;
    public static int keyPressedState;
    public static int keyReleasedState;
    public static int nextState = -1;
    public static int previousState = -1;
    public static int stateTimer;
    public static int frameCount;

    /** Player name, stored in save section 2. */
    public static String playerName;

    public static String[] menuItems;
    public static String[] menuHints;
    public static int menuIndex;
    public static int menuOffset;
    public static int menuCount;

    // Five entries each, stored in save section 7.
    public static short[] hintVelX;
    /**
     * Together with hintVelX, each entry is serialised in this field order as 2+1+4+4+2+2+2+8+4+4
     * = 33 bytes, so five entries take 165 bytes from offset 630 up to the record end at 795.
     */
    public static byte[] hintPlayerMode;
    public static int[] endHintCorner;
    public static int[] endHintGainZ;
    public static short[] hintAnimX;
    public static short[] hintAnimY;
    public static short[] hintAnimZ;
    public static long[] hintGainX;
    public static int[] hintGainY;
    public static int[] hintGainZ;

    public static GloftCP midlet;
    public static boolean exitRequested;
    public static Graphics graphics;
    public static String phaseLabel;
    public static boolean isTutorial;

    /** Renderers that {@link #selectRenderer} can bind. */
    public static GameSprite[] rendererPool;

    public static GameSprite logoSprite;
    public static GameSprite board;
    public static GameSprite dropRenderer;
    public static GameSprite descRenderer;
    public static GameSprite titleRenderer;
    public static GameSprite letterFont;
    public static GameSprite fondo;
    public static int boardWidth;
    public static int boardGridX;
    public static int maxBack;
    public static int menuBack;
    public static int checkpoint;
    public static Tile[][] boardTiles;

    /** Best cumulative score, stored in save section 3. */
    public static int bestScore;

    public static int roundCounter;

    /** Stored in save section 6. */
    public static int selectedCampaign;

    public static char[][] wrappedBuffer;
    public static Vector scratchList;
    public static char[] scratchBuffer;
    public static boolean menuFocused;

    /** Saved values, stored after {@link #hintWheelIds} in save section 5. */
    public static int[] replayData;

    /**
     * Five ids written as 16-bit little-endian values at record offsets 19 to 28; loading rebuilds
     * each as an unsigned value in 0..65535.
     */
    public static int[] hintWheelIds;
    public static int updateOverlay;

    /** Bytes of the last loaded resource and their count. */
    public static byte[] resMain;
    /**
     * Only the first resMainLen bytes of resMain are meaningful; loadStringTable scans up to this
     * count rather than the array length.
     */
    public static int resMainLen;

    public static InputStream musicStream;
    public static Player midiPlayer;
    public static byte[][] soundData;

    /** State stack; {@link #stackTop} is -1 when empty. */
    public static int[] stateStack;
    /**
     * Held as a byte, so the stack depth it can index is limited both by stateStack's length and
     * by the byte range.
     */
    public static byte stackTop;

    /** In-memory copy of the 795-byte save record. */
    public static byte[] saveData;

    /** Renderer currently bound for text drawing. */
    public static GameSprite activeRenderer;

    public static String[][] stringTables;
    public static byte[] defaultPalette;
    /**
     * Must be assigned before randomRange is called, since randomRange draws from it directly.
     */
    public static Random random;

    /** Clip rectangle stack, four ints per entry. */
    public static int clipDepth;
    /**
     * Holds x, y, width and height per saved clip, so its length divided by four is the deepest
     * nesting pushClip supports.
     */
    public static int[] clipStack;

    /** Switches to {@code state}, leaving the current one first. */
    private static void replaceState(int state) {
        // Sets the low ten bits of updateOverlay before the switch.
        updateOverlay |= 1023;
        // The old top is told it is leaving through updateState with 2, then the whole stack is
        // discarded so the new state becomes the only entry.
        if (stackTop >= 0) {
            updateState(stateStack[stackTop], 2);
        }
        stackTop = -1;
        pushState(state);
    }

    /**
     * Leaves the current state, returning to the previously pushed state.
     */
    private static void popState() {
        // Popping an empty stack does nothing. The state uncovered underneath is not passed to
        // updateState again; it simply becomes the top.
        if (stackTop >= 0) {
            updateState(stateStack[stackTop], 2);
            stackTop--;
        }
    }

    /** Enters a new state, keeping the current one on the stack. */
    private static void pushState(int state) {
        // No bounds check here: stateStack must have room for one more entry. The new state is
        // stored before updateState(state, 0) runs, so peekState already returns it during that
        // call.
        stackTop++;
        stateStack[stackTop] = state;
        updateState(state, 0);
    }

    /** Returns the current state without popping it. */
    private static int peekState() {
        // Only valid while stackTop >= 0; on an empty stack this indexes -1 and throws.
        return stateStack[stackTop];
    }

    private static byte readByte(byte[] buffer, int offset) {
        return buffer[offset];
    }

    private static short readShort(byte[] buffer, int offset) {
        // Little-endian: for bytes 0x34 then 0x12 the result is 0x1234. Masking with 0xff stops
        // negative bytes from sign-extending into the upper bits.
        int lo = buffer[offset] & 0xff;
        int hi = buffer[offset + 1] & 0xff;
        return (short) (lo | hi << 8);
    }

    private static int readInt(byte[] buffer, int offset) {
        int b0 = buffer[offset] & 0xff;
        int b1 = buffer[offset + 1] & 0xff;
        int b2 = buffer[offset + 2] & 0xff;
        int b3 = buffer[offset + 3] & 0xff;
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    private static long readLong(byte[] buffer, int offset) {
        // The low word is masked to 32 unsigned bits so a set sign bit in it does not fill the
        // high half. The high word keeps its sign, which becomes the long's sign after the shift.
        long lo = readInt(buffer, offset) & 0xffffffffL;
        long hi = readInt(buffer, offset + 4);
        return lo | hi << 32;
    }

    private static void writeByte(byte[] buffer, int offset, byte data) {
        buffer[offset] = data;
    }

    private static void writeShort(byte[] buffer, int offset, short data) {
        // Stores the low byte first, matching readShort, so a value written here reads back
        // unchanged.
        buffer[offset] = (byte) (data & 0xff);
        buffer[offset + 1] = (byte) ((data & 0xff00) >> 8);
    }

    private static void writeInt(byte[] buffer, int offset, int data) {
        buffer[offset] = (byte) (data & 0xff);
        buffer[offset + 1] = (byte) ((data & 0xff00) >> 8);
        buffer[offset + 2] = (byte) ((data & 0xff0000) >> 16);
        // The arithmetic shift can leave sign bits above bit 7, but the byte cast keeps only the
        // low eight, so the top byte is still correct.
        buffer[offset + 3] = (byte) ((data & 0xff000000) >> 24);
    }

    private static void writeLong(byte[] buffer, int offset, long data) {
        // Splits the long into low and high 32-bit halves, each written little-endian by writeInt,
        // matching readLong's layout.
        writeInt(buffer, offset, (int) (data & 0xffffffffL));
        writeInt(buffer, offset + 4, (int) ((data & 0xffffffff00000000L) >> 32));
    }

    private static boolean saveRecord(int section) {
        // Always writes through to the record store as well as the in-memory buffer.
        return writeRecordSection(section, true);
    }

    /**
     * Copies one section of the game state into the save buffer and, if
     * {@code autoSave} is set, rewrites the "Catchphrase" record store with it.
     *
     * <p>Record layout (795 bytes):
     * <pre>
     *   section 0:  byte isTutorial, byte menuFocused, byte musicOn, byte soundOn at offset 0;
     *   section 1:  byte getStage()          at offset 4;
     *   section 2:  byte nameLength + chars  at offset 5;
     *   section 3:  int bestScore            at offset 12;
     *   section 4:  byte getRound()          at offset 16;
     *   section 5:  short count + shorts[5] + shorts[count] at offset 17;
     *   section 6:  byte selectedCampaign    at offset 629;
     *   section 7:  five 33-byte entries     at offset 630.
     * </pre>
     *
     * @return {@code true} if the section was stored
     */
    private static boolean writeRecordSection(int section, boolean autoSave) {
        RecordStore store = null;
        try {
            // A record is reused only if the store holds exactly one record of exactly 795 bytes.
            // After the first successful read, saveData stays cached and is not re-read.
            if ((store = RecordStore.openRecordStore("Catchphrase", true)) != null && store.getNumRecords() == 1 && store.getRecordSize(1) == 795) {
                if (saveData == null) {
                    saveData = store.getRecord(1);
                }
            } else {
                // Any other store shape replaces saveData with a zeroed buffer, so sections
                // previously held only in memory are discarded before this section is copied in.
                saveData = new byte[795];
            }
            // The store must be closed here, because RMS refuses deleteRecordStore on a store that
            // is still open, and the later rewrite deletes it.
            store.closeRecordStore();

            byte[] data = null;
            int offset = 0;

            switch (section) {
                case 0:
                    offset = 0;
                    data = new byte[4];
                    data[0] = (byte) (isTutorial ? 1 : 0);
                    data[1] = (byte) (menuFocused ? 1 : 0);
                    data[2] = (byte) (musicOn() ? 1 : 0);
                    data[3] = (byte) (isSoundEnabled() ? 1 : 0);
                    break;

                case 1:
                    offset = 4;
                    data = new byte[1];
                    data[0] = (byte) getStage();
                    break;

                case 2: {
                    offset = 5;
                    data = new byte[7];
                    // The 7-byte slice holds one length byte plus at most 6 name bytes. A longer
                    // name makes the copy throw, and a null playerName throws too; both are caught
                    // below and return false without changing saveData.
                    byte[] nameBytes = playerName.getBytes();
                    data[0] = (byte) nameBytes.length;
                    System.arraycopy(nameBytes, 0, data, 1, nameBytes.length);
                    break;
                }

                case 3:
                    offset = 12;
                    data = new byte[4];
                    // Stored little-endian at offsets 12..15, which is the order loadRecordSection
                    // reassembles.
                    data[0] = (byte) (bestScore & 0xff);
                    data[1] = (byte) ((bestScore >> 8) & 0xff);
                    data[2] = (byte) ((bestScore >> 16) & 0xff);
                    data[3] = (byte) ((bestScore >> 24) & 0xff);
                    break;

                case 4:
                    offset = 16;
                    data = new byte[1];
                    data[0] = (byte) getRound();
                    break;

                case 5:
                    // 612 bytes from offset 17 end exactly at 629, where section 6 starts. That is
                    // 2 count bytes, 10 bytes of wheel ids, and 600 bytes for up to 300 replay
                    // values, each truncated to 16 bits.
                    data = new byte[612];
                    offset = 17;
                    if (replayData != null) {
                        data[0] = (byte) (replayData.length & 0xff);
                        data[1] = (byte) ((replayData.length & 0xff00) >> 8);

                        for (int j = 0; j < 5; j++) {
                            data[2 + (j * 2) + 0] = (byte) (hintWheelIds[j] & 0xff);
                            data[2 + (j * 2) + 1] = (byte) ((hintWheelIds[j] & 0xff00) >> 8);
                        }

                        int j = 0;
                        // Replay values start 12 bytes into the slice, so they land at record
                        // offset 29 onward, where loading reads them.
                        for (int i = 0; i < (replayData.length * 2); i += 2) {
                            data[12 + i] = (byte) (replayData[i / 2] & 0xff);
                            data[12 + i + 1] = (byte) ((replayData[i / 2] & 0xff00) >> 8);
                        }
                    } else {
                        // With no replay data, the count is 0 and the rest of the fresh slice
                        // stays zero, which clears any earlier replay bytes in saveData.
                        data[0] = 0;
                    }
                    break;

                case 6:
                    offset = 629;
                    data = new byte[1];
                    data[0] = (byte) selectedCampaign;
                    break;

                case 7: {
                    offset = 630;
                    // 165 bytes is five 33-byte entries; the running index i advances by each
                    // field's width so the layout matches the fixed offsets read in
                    // loadRecordSection.
                    data = new byte[165];
                    int i = 0;
                    for (int j = 0; j < 5; j++) {
                        i += 0;
                        writeShort(data, i, hintVelX[j]);
                        i += 2;
                        writeByte(data, i, hintPlayerMode[j]);
                        i++;
                        writeInt(data, i, endHintCorner[j]);
                        i += 4;
                        writeInt(data, i, endHintGainZ[j]);
                        i += 4;
                        writeShort(data, i, hintAnimX[j]);
                        i += 2;
                        writeShort(data, i, hintAnimY[j]);
                        i += 2;
                        writeShort(data, i, hintAnimZ[j]);
                        i += 2;
                        writeLong(data, i, hintGainX[j]);
                        i += 8;
                        writeInt(data, i, hintGainY[j]);
                        i += 4;
                        writeInt(data, i, hintGainZ[j]);
                        i += 4;
                    }
                    break;
                }

                default:
                    break;
            }

            // Unknown section numbers leave data null and report failure without touching the
            // store.
            if (data == null) {
                return false;
            }

            System.arraycopy(data, 0, saveData, offset, data.length);

            if (autoSave) {
                // Deleting and recreating the store guarantees it holds exactly one 795-byte
                // record, the shape both load and write check for next time.
                RecordStore.deleteRecordStore("Catchphrase");
                (store = RecordStore.openRecordStore("Catchphrase", true))
                        .addRecord(saveData, 0, saveData.length);
                store.closeRecordStore();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads one section of the "Catchphrase" record.
     *
     * @return {@code true} if the record was read correctly
     */
    private static boolean loadRecordSection(int section) {
        try {
            RecordStore store = null;

            // On first run, opening with create=true yields an empty store, so getNumRecords is 0
            // and loading fails without touching any game field.
            if ((store = RecordStore.openRecordStore("Catchphrase", true)) == null
                    || store.getNumRecords() != 1 || store.getRecordSize(1) != 795) {
                store.closeRecordStore();
                return false;
            }

            // The record is read fresh on every call and is independent of the saveData cache used
            // by writes.
            byte[] buf = store.getRecord(1);
            store.closeRecordStore();

            int offset = 0;

            switch (section) {
                case 0:
                    // Flags are true only for a stored value of exactly 1.
                    isTutorial = (buf[0] == 1);
                    menuFocused = (buf[1] == 1);
                    setMusicEnabled(buf[2] == 1);
                    return true;

                case 1:
                    setStage(buf[4]);
                    return true;

                case 2: {
                    byte len;
                    // A zero length means no saved name and falls back to "NAME". Otherwise each
                    // byte is widened straight to a char, one char per byte.
                    if ((len = buf[5]) == 0) {
                        playerName = "NAME";
                    } else {
                        char[] itChars = new char[len];
                        for (int i = 0; i < len; i++) {
                            itChars[i] = (char) buf[5 + i + 1];
                        }
                        playerName = String.valueOf(itChars);
                    }
                    return true;
                }

                case 3:
                    bestScore = (buf[12] & 0xff)
                            | ((buf[13] & 0xff) << 8)
                            | ((buf[14] & 0xff) << 16)
                            | ((buf[15] & 0xff) << 24);
                    return true;

                case 4:
                    setRound(buf[16]);
                    return true;

                case 5: {
                    // The count is read unsigned from offsets 17..18. When it is 0, hintWheelIds
                    // and replayData keep their current values.
                    int size = (buf[17] & 0xff) | ((buf[18] & 0xff) << 8);

                    if (size > 0) {
                        for (int j = 0; j < 5; j++) {
                            hintWheelIds[j] = buf[19 + (j * 2)] & 0xff;
                            hintWheelIds[j] |= (buf[19 + (j * 2) + 1] & 0xff) << 8;
                        }

                        int j = 0;
                        replayData = new int[size];
                        for (int i = 0; i < (size * 2); i += 2) {
                            replayData[i / 2] = buf[29 + i] & 0xff;
                            replayData[i / 2] |= (buf[29 + i + 1] & 0xff) << 8;
                        }
                    }
                    return true;
                }

                case 6:
                    // Read as a signed byte, so stored values above 127 come back negative.
                    selectedCampaign = buf[629];
                    return true;

                case 7: {
                    offset = 630;
                    // Each entry's fields sit at fixed offsets 0, 2, 3, 7, 11, 13, 15, 17, 25 and
                    // 29 within its 33 bytes, mirroring the write order.
                    for (int i = 0; i < 5; i++) {
                        hintVelX[i] = readShort(buf, offset + 0);
                        hintPlayerMode[i] = readByte(buf, offset + 2);
                        endHintCorner[i] = readInt(buf, offset + 3);
                        endHintGainZ[i] = readInt(buf, offset + 7);
                        hintAnimX[i] = readShort(buf, offset + 11);
                        hintAnimY[i] = readShort(buf, offset + 13);
                        hintAnimZ[i] = readShort(buf, offset + 15);
                        hintGainX[i] = readLong(buf, offset + 17);
                        hintGainY[i] = readInt(buf, offset + 25);
                        hintGainZ[i] = readInt(buf, offset + 29);
                        offset += 33;
                    }
                    return true;
                }

                default:
                    // Unknown sections report success even though nothing is loaded, unlike
                    // writeRecordSection, which returns false.
                    return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads a text resource as a "^"-separated string table; text after the
     * last separator is ignored.
     *
     * @param resourceId resource to read
     * @param tableRole  slot in the string tables to fill
     */
    private static void loadStringTable(int resourceId, int tableRole) {
        readResource(resourceId);
        StringBuffer line = new StringBuffer();
        Vector entries = new Vector();

        for (int i = 0; i < resMainLen; i++) {
            int c;
            // Each byte is taken unsigned and used directly as a char, so the table is read one
            // byte per character. Consecutive '^' separators produce empty entries.
            if ((c = resMain[i] & 0xff) == '^') {
                entries.addElement(line.toString());
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }

        // The table slot is replaced, so any earlier table in this role is dropped.
        stringTables[tableRole] = new String[entries.size()];
        entries.copyInto(stringTables[tableRole]);
    }

    private static void unloadStringTable(int tableRole) {
        stringTables[tableRole] = null;
        // The slot is cleared before runGarbageCollection runs, so the old strings are no longer
        // referenced from here.
        runGarbageCollection();
    }

    /**
     * Returns a string from the loaded tables.
     *
     * @param combinedId {@code (tableRole << 16) | line}
     */
    private static String getString(int combinedId) {
        // The high 16 bits choose the table and the low 16 bits the line: (2 << 16) | 5 = 131077
        // returns table 2, entry 5.
        return stringTables[combinedId >> 16][combinedId & 65535];
    }

    /**
     * Binds a renderer and resets its state.
     *
     * @param rendererIdx renderer pool index
     */
    private static void selectRenderer(int rendererIdx) {
        // Binding also resets line spacing to 1, the palette to defaultPalette and the style to 0,
        // so settings made on this renderer earlier do not carry over.
        activeRenderer = rendererPool[rendererIdx];
        activeRenderer.lineSpacing = 1;
        activeRenderer.palette = defaultPalette;
        setRendererStyle(0);
    }

    /**
     * Changes the bound renderer's text style.
     */
    public static void setRendererStyle(int style) {
        // Requires a renderer to have been bound with selectRenderer first.
        activeRenderer.setStyle(style);
    }

    /**
     * Draws a string with the bound renderer; null/empty strings are skipped.
     *
     * @param x      anchor X
     * @param y      anchor Y
     * @param anchor anchor flags passed to the renderer
     */
    public static void drawString(javax.microedition.lcdui.Graphics g, String str, int x, int y, int anchor) {
        if (str != null && !str.equals("")) {
            GameSprite renderer;
            // With no renderer bound, the call draws nothing instead of failing.
            if ((renderer = activeRenderer) != null) {
                renderer.drawText(g, str, x, y, anchor);
            }
        }
    }

    /**
     * Draws a slice of a string array with the bound renderer.
     *
     * @param from index of the first string to draw
     * @param num  number of strings to draw from {@code from}
     */
    private static void drawStringLines(javax.microedition.lcdui.Graphics g, String[] lines, int x, int y, int anchor, int from, int num) {
        // Stops early at the end of the array, so a num that runs past it is harmless. Each line
        // moves y down by the current line height plus spacing.
        for (int i = from; i < from + num && i < lines.length; i++) {
            drawString(g, lines[i], x, y, anchor);
            y += getLineHeight() + getLineSpacing();
        }
    }

    private static void drawAllStringLines(javax.microedition.lcdui.Graphics g, String[] lines, int x, int y, int anchor) {
        drawStringLines(g, lines, x, y, anchor, 0, lines.length);
    }

    /** Draws a string resolved from combined id {@code id}. */
    private static void drawStringById(javax.microedition.lcdui.Graphics g, int id, int x, int y, int anchor) {
        drawString(g, getString(id), x, y, anchor);
    }

    /**
     * Queries value 0 of the bound renderer.
     *
     * @return the value, 0 on error
     */
    private static int getRendererValue() {
        GameSprite renderer = activeRenderer;
        try {
            // Any failure, including having no renderer bound, yields 0.
            return renderer.getValue(0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Returns the bound renderer's line height. */
    private static int getLineHeight() {
        GameSprite renderer;
        // Throws if no renderer is bound, since activeRenderer is dereferenced directly.
        return (renderer = activeRenderer).getHeight();
    }

    /** Returns the text line spacing of the bound renderer. */
    private static int getLineSpacing() {
        GameSprite renderer;
        return (renderer = activeRenderer).lineSpacing;
    }

    /**
     * Measures a string's width in pixels using the bound renderer.
     *
     * @param text string to measure
     * @return the string's width in pixels, 0 for empty input
     */
    private static int measureStringWidth(String text) {
        if (text != null && !text.equals("")) {
            GameSprite renderer;
            (renderer = activeRenderer).measureBytes(text.getBytes());
            return GameSprite.lastWidth;
        }
        return 0;
    }

    private static byte[] createByteTable() {
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            // Identity table: entry i holds i, so indices 128..255 hold the negative byte values
            // -128..-1.
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    /**
     * Word-wraps text to the given pixel width.
     *
     * @param width word-wrap width in pixels
     * @return the wrapped lines, one per element
     */
    private static String[] wrapText(String text, int width) {
        Vector wrapped = new Vector();
        int lastBreak = 0;
        int wordStart = 0;

        // The loop runs one step past the end and treats that position as '\n', so the final
        // segment is always flushed and empty text yields one empty line.
        for (int i = 0; i <= text.length(); i++) {
            char ch = '\n';
            if (i < text.length()) {
                ch = text.charAt(i);
            }

            if (ch == ' ') {
                // Width is checked only at spaces, against the segment from lastBreak to just
                // before this space. Earlier checks showed the segment up to the previous word
                // fit.
                if (measureStringWidth(text.substring(lastBreak, i)) > width) {
                    if (wordStart <= lastBreak) {
                        // the word alone does not fit: hard break
                        wrapped.addElement(text.substring(lastBreak, i));
                        lastBreak = i + 1;
                    } else {
                        // wordStart - 1 is the space before the word that overflowed, so that word
                        // moves to the next line.
                        wrapped.addElement(text.substring(lastBreak, wordStart - 1));
                        lastBreak = wordStart;
                    }
                }
            } else if (ch == '\n') {
                // At a line end, an overflowing segment with more than one word is split into
                // everything before the last word and the last word alone. For "aa bb cc", with
                // room for "aa bb" but not all three, this emits "aa bb" and "cc".
                if (measureStringWidth(text.substring(lastBreak, i)) > width && wordStart > lastBreak) {
                    wrapped.addElement(text.substring(lastBreak, wordStart - 1));
                    wrapped.addElement(text.substring(wordStart, i));
                } else {
                    wrapped.addElement(text.substring(lastBreak, i));
                }
                lastBreak = i + 1;
            } else {
                continue;
            }

            // Reached only for spaces and line ends; ordinary characters skip this via continue,
            // so wordStart always points just past the last separator.
            wordStart = i + 1;
        }

        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    /**
     * Replaces the first occurrence of {@code match} in {@code str} with
     * {@code replace}.
     *
     * @return the resulting string (unchanged if no match)
     */
    private static String replaceFirst(String str, String match, String replace) {
        int idx;
        String result = str;
        // Only the first match is replaced, for example ("a %s b", "%s", "x") gives "a x b". An
        // empty match is found at index 0, so replace is prepended.
        if ((idx = str.indexOf(match)) != -1) {
            result = new StringBuffer()
                    .append(str.substring(0, idx))
                    .append(replace)
                    .append(str.substring(idx + match.length(), str.length()))
                    .toString();
        }

        return result;
    }

    /**
     * Formats milliseconds as "M:SS".
     *
     * @param ms time in milliseconds
     * @return the formatted time string
     */
    private static String formatTime(long ms) {
        long mins = ms / 60000L;
        // The variable is reused to hold seconds: 75000 ms gives 1 minute, then (75000 - 60000) /
        // 1000 = 15, so the result is "1:15"; 65000 gives "1:05".
        mins = (ms - (mins * 60000L)) / 1000L;
        return new StringBuffer()
                .append("")
                .append(ms / 60000L)
                .append(mins < 10L ? ":0" : ":")
                .append(mins)
                .toString();
    }

    /**
     * Pads a number with '0' so it spans {@code len} digits.
     *
     * @param val number to pad
     * @param len minimum digit count
     * @return the padded number as a string
     */
    private static String padNumber(int val, int len) {
        String result;
        // Prepends one '0' per pass until the length reaches len, for example 7 with len 3 becomes
        // "007". Numbers already long enough are returned unchanged.
        for (StringBuffer buf = new StringBuffer().append("").append(val); (result = buf.toString()).length() < len; buf = new StringBuffer()
                .append("0")
                .append(result)) {
        }
        return result;
    }

    /**
     * Formats an integer with thousands separators; values up to 999 are
     * returned as they are.
     *
     * @param val number to format
     * @param str thousands separator
     * @return the formatted number
     */
    private static String formatThousands(int val, String str) {
        String result = "";
        int ite = 0;

        if (val > 999) {
            // Digits are peeled off lowest first, and a separator goes in after every third digit
            // while digits remain: 1234567 with "," becomes "1,234,567", and 1000 becomes "1,000".
            while (val > 0) {
                result = new StringBuffer().append(val % 10).append(result).toString();
                val /= 10;

                ++ite;
                if (ite % 3 == 0 && val > 0) {
                    result = new StringBuffer().append(str).append(result).toString();
                }
            }
        } else {
            result = new StringBuffer().append("").append(val).toString();
        }

        return result;
    }

    /** Pushes the current clip rectangle onto the clip stack. */
    private static void pushClip(javax.microedition.lcdui.Graphics g) {
        // Each push stores four ints. Pushes and pops must pair, because popClip blindly steps
        // back four slots.
        clipStack[clipDepth++] = g.getClipX();
        clipStack[clipDepth++] = g.getClipY();
        clipStack[clipDepth++] = g.getClipWidth();
        clipStack[clipDepth++] = g.getClipHeight();
    }

    /**
     * Pops a clip rectangle.
     *
     * @param g renderer to set the clip on, or null to pop without applying
     */
    private static void popClip(javax.microedition.lcdui.Graphics g) {
        // The entry is discarded even when g is null, which lets a caller unwind the stack without
        // changing any clip.
        clipDepth -= 4;
        int h = clipStack[clipDepth + 3];
        int w = clipStack[clipDepth + 2];
        int y = clipStack[clipDepth + 1];
        int x = clipStack[clipDepth + 0];

        if (g != null) {
            g.setClip(x, y, w, h);
        }
    }

    public static int randomRange(int min, int max) {
        // unsigned 32-bit mapped into [min, max]
        return (int) (min + (random.nextInt() + 2147483648L) * (max - min) / 4294967295L);
    }

    /** Returns the app's MIDlet-Version property trimmed, or "" if absent. */
    private static String getAppVersion() {
        String appVersion;
        // getAppProperty returns null when the descriptor lacks the key, which is turned into an
        // empty string here.
        if ((appVersion = ((MIDlet) midlet).getAppProperty("MIDlet-Version")) != null) {
            return appVersion.trim();
        }
        return "";
    }

    /** Fills the 208x208 area with {@code color}. */
    private static void fillBackground(javax.microedition.lcdui.Graphics g, int color) {
        g.setColor(color);
        // The area is always 208 by 208 pixels from the origin, whatever the actual canvas size.
        g.fillRect(0, 0, 208, 208);
    }

    /**
     * Maps an elapsed-time ratio through a 16.16 fixed-point easing curve.
     *
     * @param delta     numerator (0..{@code length})
     * @param length    denominator
     * @param linear    output value at ratio 0
     * @param quadratic output value at ratio 1
     * @param mode      {@link #EASE_QUAD_IN}, {@link #EASE_QUAD_OUT} or {@link #EASE_SMOOTH};
     *                  any other mode is linear
     * @return the eased value
     */
    private static int easeValue(int delta, int length, int linear, int quadratic, int mode) {
        long fp;
        // 16.16 fixed-point ratio
        int frac = (int) ((((long) delta) << 16) / length);

        // Ratios outside 0..1 are clamped to the start or end value before any curve is applied.
        if (frac < 0) {
            return linear;
        }
        if (frac > FIX_ONE) {
            return quadratic;
        }

        switch (mode) {
            case EASE_QUAD_IN:
                // For frac 16384 (0.25): 16384 * 16384 >> 16 = 4096, which is 0.0625.
                frac = (int) ((((long) frac) * ((long) frac)) >> 16);
                break;
            case EASE_QUAD_OUT:
                // For frac 16384: 65536 - (49152 * 49152 >> 16) = 65536 - 36864 = 28672, which is
                // 0.4375.
                fp = FIX_ONE - (((FIX_ONE - (long) frac) * (FIX_ONE - (long) frac)) >> 16);
                frac = (int) fp;
                break;
            case EASE_SMOOTH:
                if (frac < FIX_ONE >> 1) {
                    // Shifting by 15 instead of 16 doubles the square, so frac 16384 gives 8192
                    // (0.125). The upper half mirrors this so both halves meet at 0.5.
                    fp = ((((long) frac) * ((long) frac)) >> 15);
                } else {
                    fp = FIX_ONE - ((((FIX_ONE - (long) frac) * (FIX_ONE - (long) frac)) >> 16) << 1);
                }
                frac = (int) fp;
                break;
        }

        // Interpolates in 16.16 fixed point: with start 0, end 100 and frac 4096, (100 << 16) *
        // 4096 >> 32 = 6, from 6.25 truncated. Modes that are not matched keep frac unchanged,
        // giving linear interpolation.
        return linear + (int) ((((long) (quadratic - linear)) << 16) * frac >> 32);
    }

    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them for getKeyStates.
        super(false);
        setCanvas(this);
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        // Called by the platform when the canvas leaves the screen, for example during an incoming
        // call.
        pauseGame();
    }

    public final void showNotify() {
        resumeGame();
    }

    public final void keyPressed(int keyCode) {
        handleKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        handleKeyReleased(keyCode);
    }

    /**
     * Auto-repeat events are ignored, so a held key reaches the game only as one press and one
     * release.
     */
    public final void keyRepeated(int keyCode) {}

    public final void run() {
        // Entered when a Thread started on this canvas begins, so gameLoop runs on that thread
        // rather than the UI event thread.
        gameLoop();
    }

    private Graphics getCanvasGraphics() {
        // GameCanvas returns the graphics of its off-screen buffer, which becomes visible only
        // after a flush.
        return getGraphics();
    }

    /**
     * Commands are accepted but never acted on.
     */
    public final void commandAction(Command command, Displayable displayable) {}
}
