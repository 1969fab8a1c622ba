/*
 * Parses a packed binary sprite sheet and draws from it. Glyphs are bitmaps, frames are lists of
 * cells placing glyphs or other frames at offsets, and pieces are sequences of parts that each
 * show one frame for a number of ticks. Each draw sets the static Graphics and DirectGraphics,
 * then descends piece, part, frame, cell and glyph, combining flip bits on the way. Glyph bytes
 * become 4444 ARGB pixels through the current colour table, taken from tableCache or rebuilt on
 * every draw. The same cell walk with renderMode 1 only widens the static bounds that getBounds
 * reads, and text is drawn from frame 0's cells.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet
{
	//render
	public static Graphics graphics;
	/**
	 * These are static, so all sheets share the target last set by setGraphics, and each public
	 * draw method sets it before drawing.
	 */
	public static DirectGraphics directGraphics;

    /**
     * Mode 0 paints pixels, while mode 1 makes drawGlyph only widen minX to maxY, which getBounds
     * resets beforehand.
     */
    public static int renderMode = 0;
    public static int minX, minY, maxX, maxY;

    //header
    public int flags;
    
    //glyphs
    public int glyphCount;
    /**
     * Source positions are read only when flag bit 2 is set.
     */
    public byte[] glyphSrcX;
    public byte[] glyphSrcY;
    public byte[] glyphWidths;
	public byte[] glyphHeights;
	
	//cells
	public byte[] frameCellCount;
	/**
	 * Index in the cell arrays of a frame's first cell; the frame owns frameCellCount consecutive
	 * cells from there.
	 */
	public short[] frameCellStart;
	public byte[] cellGlyph;
	public byte[] cellOffsetX;
	public byte[] cellOffsetY;
	public byte[] cellFlags;
	
	//pieces
	public byte[] partFrame;
	/**
	 * Number of Animator ticks a part stays shown, read unsigned.
	 */
	public byte[] partDuration;
	public byte[] partOffsetX;
	public byte[] partOffsetY;
	public byte[] partFlags;
	public byte[] pieceFrameCount;
	/**
	 * Index of a piece's first part; part i of the piece sits at pieceStart plus i.
	 */
	public short[] pieceStart;
	
	//colour tables
	public short[][] colourTables;
	public int tableCount;
	public int tableSize;
	/**
	 * Table that buildPixels reads; buildCache and drawBytes switch it and put it back.
	 */
	public int currentTable;
	public boolean hasAlpha;
	
	//raw pixel data
	public byte[] pixelData;
	public int[] pixelOffsets;
	public short pixelFormat;
	/**
	 * Indexed by table and then glyph, filled by buildCache and checked by drawGlyph before pixels
	 * are built.
	 */
	public short[][][] tableCache;
	
	//text 
	public static int startIndex = -1;
	/**
	 * With startIndex, this limits the bytes that measureText and drawBytes read; -1 means from
	 * the start or to the end.
	 */
	public static int endIndex = -1;
	public static int lineGap;
	public int savedTable;
	public static int maxLineWidth;
	public static int measuredHeight;
	/**
	 * Maps a byte value above 32 to the index of a cell in frame 0 whose glyph draws that
	 * character.
	 */
	public static byte[] glyphMap;
	/**
	 * Set by drawBytes on entry; when it is already true there, drawBytes keeps currentTable in
	 * savedTable.
	 */
	public boolean drawing;
	
	
	
	/** Loads a sprite sheet from encoded byte data */
	public final void load(byte[] rawData, int offset)
	{
		int o = offset;
		
		try
		{
			System.gc();
		
			//header
			o++;
			o++;
			// Multi-byte values are little-endian, low byte first; bit 0x1000000 of flags marks a
			// bitmap section.
			flags = (rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8) + ((rawData[o++] & 0xFF) << 16) + ((rawData[o++] & 0xFF) << 24);			
			
			//glyphs
			glyphCount = (rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8);
			
			if (glyphCount > 0)
			{
				if ((flags & 2) != 0 || (flags & 32) != 0)
				{
					glyphSrcX = new byte[glyphCount];
					glyphSrcY = new byte[glyphCount];
				}
				
				glyphWidths = new byte[glyphCount];
				glyphHeights = new byte[glyphCount];
				
				for (int i = 0; i < glyphCount; ++i)
				{
					if ((flags & 2) != 0)
					{
						glyphSrcX[i] = rawData[o++];
						glyphSrcY[i] = rawData[o++];
					}
					
					glyphWidths[i] = rawData[o++];
					glyphHeights[i] = rawData[o++];
				}
			}
			
			//cells
			int cellCount = (rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8);
			
			if (cellCount > 0)
			{
				cellGlyph = new byte[cellCount];
				cellOffsetX = new byte[cellCount];
				cellOffsetY = new byte[cellCount];
				cellFlags = new byte[cellCount];

				for (int i = 0; i < cellCount; ++i)
				{
					cellGlyph[i] = rawData[o++];
					cellOffsetX[i] = rawData[o++];
					cellOffsetY[i] = rawData[o++];
					cellFlags[i] = rawData[o++];
				}
			}
			
			//frames
			int frameCount = (rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8);
			
			if (frameCount > 0)
			{
				frameCellCount = new byte[frameCount];
				frameCellStart = new short[frameCount];

				for (int i = 0; i < frameCount; ++i)
				{
					frameCellCount[i] = rawData[o++];
					// Each frame record takes 4 bytes: cell count, one skipped byte and a 16-bit
					// first-cell index.
					o++;
					frameCellStart[i] = (short)((rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8));
				}
				
				// A further 4 bytes per frame follow the records and are passed over unread.
				o += frameCount << 2;
			}
			
			//parts
			int partCount = (rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8);
			
			if (partCount > 0)
			{
				partFrame = new byte[partCount];
				partDuration = new byte[partCount];
				partOffsetX = new byte[partCount];
				partOffsetY = new byte[partCount];
				partFlags = new byte[partCount];
				
				// Each part record takes 5 bytes: frame, duration, x and y offsets, and flags
				// whose top two bits extend the frame index and low four bits flip it.
				for (int i = 0; i < partCount; ++i)
				{
					partFrame[i] = rawData[o++];
					partDuration[i] = rawData[o++];
					partOffsetX[i] = rawData[o++];
					partOffsetY[i] = rawData[o++];
					partFlags[i] = rawData[o++];
				}
			}
			
			//pieces
			int pieceCount = (rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8);
			
			if (pieceCount > 0)
			{
				pieceFrameCount = new byte[pieceCount];
				pieceStart = new short[pieceCount];
			
				for (int i = 0; i < pieceCount; ++i)
				{
					pieceFrameCount[i] = rawData[o++];
					o++;
					pieceStart[i] = (short)((rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8));
				}
			}
			
			//bitmap
			if ((flags & 0x1000000) != 0)
			{
				//colour tables
				short tableType = (short)((rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8));
				tableCount = rawData[o++] & 0xFF;
				tableSize = rawData[o++] & 0xFF;			
				// One byte cannot hold 256, so a stored 0 means 256 entries.
				if (tableSize == 0) tableSize = 256;
				colourTables = new short[4][];
				
				for (int t = 0; t < tableCount; ++t)
				{
					colourTables[t] = new short[tableSize];
					
					// Entries are read only for table type 0x4444.
					if (tableType == 0x4444)
					{
						for (int i = 0; i < tableSize; ++i)
						{
							//load 16-bit colour
							int ct = ((rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8)) & 0xFFFF;
							
							// Any entry whose alpha nibble is below 0xF sets hasAlpha, which
							// drawGlyph passes to drawPixels.
							if ((ct & 0xF000) != 0xF000) hasAlpha = true;
							colourTables[t][i] = (short)ct;
						}
					}
				}
				
				pixelFormat = (short)((rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8));  //pixel data format
				
				if (glyphCount > 0)
				{
					pixelOffsets = new int[glyphCount];
					int totalBytes = 0;
					// The first pass walks the length prefixes without moving o, so pixelData is
					// allocated once at the total size: lengths 40 and 24 give offsets 0 and 40
					// and 64 bytes.
					int tempOffset = o;  //need to get total size of array
					
					for (int i = 0; i < glyphCount; ++i)
					{
						int dataLength = (rawData[tempOffset++] & 0xFF) + ((rawData[tempOffset++] & 0xFF) << 8);
						pixelOffsets[i] = totalBytes;
						tempOffset += dataLength;
						totalBytes += dataLength;
					}
					
					pixelData = new byte[totalBytes];
					
					// The second pass copies each block after its 2-byte length to its recorded
					// offset.
					for (int i = 0; i < glyphCount; ++i)
					{
						int dataLength = (rawData[o++] & 0xFF) + ((rawData[o++] & 0xFF) << 8);
						System.arraycopy(rawData, o, pixelData, pixelOffsets[i], dataLength);
						o += dataLength;
					}
				}
			}
						
			System.gc();
		}
		catch (Exception e)
		{
			//do nothing
		}
	}
	
	
		
	///////////////////////////////////
	// GENERAL ACCESSOR METHODS
	///////////////////////////////////
	public final int getPartDuration(int pieceIndex, int frameIndex) { return partDuration[pieceStart[pieceIndex] + frameIndex] & 0xFF; }
	/**
	 * Bytes are masked with 0xFF so counts and sizes read as 0 to 255.
	 */
	public final int getPieceFrameCount(int pieceIndex) { return this.pieceFrameCount[pieceIndex] & 0xFF; }
	public final int getGlyphWidth(int glyphIndex) { return glyphWidths[glyphIndex] & 0xFF; }
	public final int getGlyphHeight(int glyphIndex) { return glyphHeights[glyphIndex] & 0xFF; }
	public final int getCellGlyphWidth(int frameIndex, int cellIndex) { int glyph = cellGlyph[frameCellStart[frameIndex] + cellIndex] & 0xFF; return glyphWidths[glyph] & 0xFF; }
	public final int getCellGlyphHeight(int frameIndex, int cellIndex) { int glyph = cellGlyph[frameCellStart[frameIndex] + cellIndex] & 0xFF; return glyphHeights[glyph] & 0xFF; }
	/** The frame index that part frameIndex of a piece shows, as drawPartAt reads it. */
	public final int getAnimFrame(int pieceIndex, int frameIndex) { int partIndex = pieceStart[pieceIndex] + frameIndex; return partFrame[partIndex] & 0xFF | (partFlags[partIndex] & 0xC0) << 2; }
	/**
	 * These four share the static frameBox, so each call overwrites the previous result.
	 */
	public final int getFrameWidth(int frameIndex) { getBounds(frameBox, frameIndex, 0, 0, 0); return frameBox[2]; }
	public final int getFrameHeight(int frameIndex) { getBounds(frameBox, frameIndex, 0, 0, 0); return frameBox[3]; }
	public final int getOffsetX(int frameIndex, int transform) { getBounds(frameBox, frameIndex, 0, 0, transform); return frameBox[0]; }
	public final int getOffsetY(int frameIndex, int transform) { getBounds(frameBox, frameIndex, 0, 0, transform); return frameBox[1]; }
	
	private static final int[] frameBox = new int[4];
	
	/** Fills box with the left, top, width and height of a frame drawn at x, y, measured in render mode 1. */
	public final void getBounds(int[] box, int frameIndex, int x, int y, int transform)
	{
		// Starting at the extremes lets the first glyph set all four bounds.
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		// In mode 1 drawFrameCells only records glyph extents: one 10 by 8 glyph at cell offset 2,
		// 3 gives box 2, 3, 10, 8, and the mode goes back to 0 so later draws paint.
		renderMode = 1;
		drawFrameCells(frameIndex, x, y, transform);
		renderMode = 0;
		// A frame with no visible glyph measures 0 by 0 at x, y.
		if (maxX < minX) { minX = maxX = x; minY = maxY = y; }
		box[0] = minX;
		box[1] = minY;
		box[2] = maxX - minX;
		box[3] = maxY - minY;
	}
	
	/** Builds the pixels of glyphs firstGlyph to lastGlyph (-1 for the last one) in colour table table into tableCache. */
	public final void buildCache(int table, int firstGlyph, int lastGlyph, int unused)
	{
		// Nothing can be built after clearData has dropped the pixels, or for a table index that
		// was never loaded.
		if (table >= tableCount || pixelData == null) return;
		if (tableCache == null) tableCache = new short[colourTables.length][][];
		if (tableCache[table] == null) tableCache[table] = new short[glyphCount][];
		if (lastGlyph < 0) lastGlyph = glyphCount - 1;
		int saved = currentTable;
		// buildPixels reads currentTable, so it is switched for the build and restored afterwards.
		currentTable = table;
		for (int i = firstGlyph; i <= lastGlyph; ++i) tableCache[table][i] = buildPixels(i);
		currentTable = saved;
	}
	
	/** Drops the raw pixels once the wanted tables are cached. */
	public final void clearData() { pixelData = null; }
	
	private static void setGraphics(Graphics g)
	{
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(graphics);
	}
	
	public final void drawString(Graphics g, String string, int x, int y, int anchor) { setGraphics(g); drawText(string, x, y, anchor); }  
	public final void drawPart(Graphics g, int pieceIndex, int frameIndex, int x, int y, int transform) { setGraphics(g); drawPartAt(pieceIndex, frameIndex, x, y, transform); }
	public final void drawFrame(Graphics g, int frameIndex, int x, int y, int transform) { setGraphics(g); drawFrameCells(frameIndex, x, y, transform); }
	public final void drawGlyph(Graphics g, int glyphIndex, int x, int y, int transform) { setGraphics(g); drawGlyph(glyphIndex, x, y, transform); }


	
	///////////////////////////////////
	// RENDERING METHODS
	///////////////////////////////////	
	
	private void drawPartAt(int pieceIndex, int frameIndex, int x, int y, int transform)
	{
		int partIndex = pieceStart[pieceIndex] + frameIndex;
		// The top two flag bits become bits 8 and 9 of the frame index: partFrame 5 with flags
		// 0x40 gives 5 | 0x100 = 261.
		int frameAdjust = (partFlags[partIndex] & 0xC0) << 2;
		frameIndex = partFrame[partIndex] & 0xFF | frameAdjust;
		int tx = (transform & 1) != 0 ? x - partOffsetX[partIndex] : x + partOffsetX[partIndex];
		int ty = (transform & 2) != 0 ? y - partOffsetY[partIndex] : y + partOffsetY[partIndex];
		// XOR composes flips, so a part flipped horizontally inside a horizontally flipped piece
		// is drawn unflipped.
		transform ^= partFlags[partIndex] & 0xF;
		drawFrameCells(frameIndex, tx, ty, transform);
	}

	
	public final void drawFrameCells(int frameIndex, int x, int y, int transform)
	{
		int cellCount = frameCellCount[frameIndex] & 0xFF;

		for (int i = 0; i < cellCount; ++i)
		{
			drawCell(frameIndex, i, x, y, transform);
		}
	}
	
	
	private void drawCell(int frameIndex, int cellIndex, int x, int y, int transform)
	{
		int ci = frameCellStart[frameIndex] + cellIndex;
		int cellFlags = this.cellFlags[ci] & 0xFF;
		int frameGlyph = cellGlyph[ci] & 0xFF;
		int tx, ty;
		
		// Flag 16 marks a cell that nests another frame. Its glyph byte is then a frame index, and
		// its offset is mirrored as a point.
		if ((cellFlags & 16) != 0)
		{
			tx = (transform & 1) != 0 ? x - cellOffsetX[ci] : x + cellOffsetX[ci];
			ty = (transform & 2) != 0 ? y - cellOffsetY[ci] : y + cellOffsetY[ci];
		}
		else
		{
			// A flipped glyph also moves by its own size so that it mirrors about x: offset 3 and
			// width 10 at x 50 give 37, spanning 37 to 47 against 53 to 63 unflipped.
			tx = (transform & 1) != 0 ? x - ((cellOffsetX[ci] + (glyphWidths[frameGlyph] & 0xFF))) : x + cellOffsetX[ci];
			ty = (transform & 2) != 0 ? y - ((cellOffsetY[ci] + (glyphHeights[frameGlyph] & 0xFF))) : y + cellOffsetY[ci];
		}

		if ((cellFlags & 16) != 0)
		{
			// The nested frame's cells are walked with the combined flips, so bounds and drawing
			// both reach its glyphs.
			drawFrameCells(frameGlyph, tx, ty, transform ^ (cellFlags & 0xF));
		}
		else
		{
			drawGlyph(frameGlyph, tx, ty, transform ^ (cellFlags & 0xF));
		}
	}
	
	
	public final void drawGlyph(int glyphIndex, int x, int y, int transform)
	{	
		int w = glyphWidths[glyphIndex] & 0xFF;
		int h = glyphHeights[glyphIndex] & 0xFF;       

		// Empty glyphs neither paint nor count towards bounds.
		if (w <= 0 || h <= 0) return;

		//region calculation
		if (renderMode == 1)
		{
			if (x < minX) minX = x;
			if (y < minY) minY = y;
			if (x + w > maxX) maxX = x + w;
			if (y + h > maxY) maxY = y + h;
			return;
		}
		
		//get pixel data
		short[] data = null;
		
		//first check cached data
		if (tableCache != null && tableCache[currentTable] != null)
		{
			data = tableCache[currentTable][glyphIndex];
		}
		
		//if glyph not in cache
		if (data == null)
		{
			// Without a cached entry the pixels are rebuilt from pixelData on every draw. After
			// clearData an uncached glyph gets null here and is skipped.
			data = buildPixels(glyphIndex);
		}

		int offset = 0;
		int scanlength = w;		
		
		// Transform bit 1 maps to a horizontal flip and bit 2 to a vertical one; both together
		// flip both ways.
		int manipulation = ((transform & 1) != 0 ? DirectGraphics.FLIP_HORIZONTAL : 0) + 
						   ((transform & 2) != 0 ? DirectGraphics.FLIP_VERTICAL : 0);
		
		switch (renderMode)
		{
			case 0:
				if (data != null)
				{
					directGraphics.drawPixels(data, hasAlpha, offset, scanlength, x, y, w, h, manipulation, DirectGraphics.TYPE_USHORT_4444_ARGB);
				}
			break;			
			
			default:
			break;
		}
	}
	
	
	private short[] buildPixels(int glyphIndex)
	{
		if (pixelData == null || pixelOffsets == null) return null;
		
		int w = glyphWidths[glyphIndex] & 0xFF;
		int h = glyphHeights[glyphIndex] & 0xFF;
		
		//read in 8-bit indexed data
		byte[] buffer = pixelData;
		int offset = pixelOffsets[glyphIndex];
		short[] data = new short[w * h];
		short[] colorTable = colourTables[currentTable];
		if (colorTable == null) return null;
		
		int dataLength = data.length;
		int dataPos = 0;
		
		// Only format 0x5602 is decoded, with each byte indexing the current colour table to one
		// 4444 ARGB pixel.
		if (pixelFormat == 0x5602)  //8-bit
		{
			while (dataPos < dataLength)
			{
				data[dataPos++] = colorTable[buffer[offset++]&0xFF];
			}
		}

		return data;
	}

			
		
	///////////////////////////////////
	// TEXT METHODS
	///////////////////////////////////
	
	public static int getLineGap() { return lineGap; }
	public static void setLineGap(int lineGap) { SpriteSheet.lineGap = lineGap; }
	
	public final int getLineHeight() 
	{ 
		// Glyph 0's height is the line height, and its width is the space advance.
		return glyphHeights[0] & 0xFF; 
	}
	
	public final int getSpriteWidth(int spriteIndex) 
	{ 
		return glyphWidths[spriteIndex] & 0xFF; 
	}
	
	
	//needed for drawing and measuring
	public final void measureText(byte[] buffer)
	{
		//get max line width
		maxLineWidth = 0;		
		// Height starts at one line, so measuredHeight ends as the total height: two lines of height 8
		// with gap 2 give 18.
		measuredHeight = glyphHeights[0] & 0xFF;
		int cursorX = 0;
		
		// Text is walked one byte at a time, so multi-byte characters are read as separate bytes.
		int textPos = (startIndex >= 0) ? startIndex : 0;
		int textLen = (endIndex >= 0) ? endIndex : buffer.length;
		int charValue;
		
		for (int i = textPos; i < textLen; ++i)
		{
			charValue = buffer[i] & 0xFF;
			int advance = 0;
			
			//is custom char
			if (charValue > 32)
			{
				// The advance is the glyph width plus the cell's x offset, and cellOffsetX[0] is
				// added after every character as spacing.
				int charIndex = glyphMap[charValue] & 0xFF;
				int charGlyph = cellGlyph[charIndex] & 0xFF;
				advance = (glyphWidths[charGlyph] & 0xFF) + cellOffsetX[charIndex];
			}
			//is spacebar
			else if (charValue == 32)
			{
				advance = glyphWidths[0] & 0xFF;
			}
			//is newline
			else if (charValue == 10)
			{
				if (cursorX > maxLineWidth)
				{
					maxLineWidth = cursorX;
				}
				
				cursorX = 0;		
				measuredHeight += (lineGap + (glyphHeights[0] & 0xFF));
				continue;
			}
			//is colour-table change
			else if (charValue == 1)
			{
				// Control 1 carries one argument byte; measuring skips it because a colour change
				// takes no width.
				++i;
				continue;
			}
			//is raw glyph index
			else if (charValue == 2)
			{
				// Control 2 takes the next byte as a cell index directly, bypassing glyphMap.
				int charIndex = buffer[++i] & 0xFF;
				int charGlyph = cellGlyph[charIndex] & 0xFF;
				advance = (glyphWidths[charGlyph] & 0xFF) + cellOffsetX[charIndex];
			}
			//other control chars are skipped
			else
			{
				continue;
			}
			
			cursorX += (advance + cellOffsetX[0]);
		}
		
		if (cursorX > maxLineWidth)
		{
			maxLineWidth = cursorX;
		}
		
		//remove last kerning
		if (maxLineWidth > 0)
		{
			// Spacing follows every character, so the last one is taken off: two 6-wide glyphs
			// with spacing 1 measure 7 + 7 - 1 = 13.
			maxLineWidth -= cellOffsetX[0];
		}
	}
	
	
	private void drawText(String string, int x, int y, int anchor)
	{
		drawBytes(string.getBytes(), x, y, anchor);
	}	
	
	
	private void drawBytes(byte[] textBytes, int x, int y, int anchor)
	{
		int newline = lineGap + (glyphHeights[0] & 0xFF);
		int charValue;
		int f = 0;
		// drawCell adds each cell's y offset back, so a cell with the same offset as cell 0 lands
		// on y.
		y -= cellOffsetY[f];
		int cursorX = x;
		int cursorY = y;
		int charIndex;
		
		boolean nested = drawing;
		drawing = true;
		
		// Measuring is needed only to anchor at the right, bottom or centre; top-left text draws
		// from x, y directly.
		if ((anchor & (Graphics.BOTTOM + Graphics.RIGHT + Graphics.VCENTER + Graphics.HCENTER)) != 0)
		{
			measureText(textBytes);  //updates maxLineWidth and the static measuredHeight (text height)
			
			int textW = maxLineWidth;
			
			if ((anchor & Graphics.RIGHT) != 0)
			{
				x -= textW;
			}
			else if ((anchor & Graphics.HCENTER) != 0)
			{
				// Width 40 centred on x 100 starts at 80.
				x -= (textW >> 1);
			}
			if ((anchor & Graphics.BOTTOM) != 0)
			{
				y -= SpriteSheet.measuredHeight;
			}
			else if ((anchor & Graphics.VCENTER) != 0)
			{
				y -= (SpriteSheet.measuredHeight >> 1);
			}
		}
		
		//standard drawing
		cursorX = x;
		cursorY = y;
		
		// Kept only when drawing was already set; control 1 with argument 255 and the end of the
		// call return to this table.
		if (nested)
		{
			savedTable = currentTable;
		}
		
		//text range
		int textPos = (startIndex >= 0) ? startIndex : 0;
		int textLen = (endIndex >= 0) ? endIndex : textBytes.length;
		
		//for all bytes in text
		for (int i = textPos; i < textLen; ++i)
		{
			//get current byte
			charValue = textBytes[i] & 0xFF;
			int advance = 0;
			
			//is custom char
			if (charValue > 32)
			{
				charIndex = glyphMap[charValue] & 0xFF;
				int charGlyph = cellGlyph[charIndex] & 0xFF;
				drawCell(f, charIndex, cursorX, cursorY, 0);			
				advance = (glyphWidths[charGlyph] & 0xFF) + cellOffsetX[charIndex];
			}
			//is spacebar
			else if (charValue == 32)
			{
				advance = glyphWidths[f] & 0xFF;
			}
			//is newline
			else if (charValue == 10)
			{
				// Every line restarts at the anchored x, so centred text is placed by its widest
				// line, not line by line.
				cursorX = x;
				cursorY += newline;
				continue;
			}
			//is colour-table change
			else if (charValue == 1)
			{
				charValue = textBytes[++i] & 0xFF;
				
				// Argument 255 returns to savedTable; values at or above tableCount leave the
				// table unchanged.
				if (charValue == 255)
				{
					currentTable = savedTable;
				}
				else if (charValue < tableCount)
				{
					currentTable = charValue;
				}
				
				continue;
			}
			//is raw glyph index
			else if (charValue == 2)
			{
				charIndex = textBytes[++i] & 0xFF;
				int charGlyph = cellGlyph[charIndex] & 0xFF;
				drawCell(f, charIndex, cursorX, cursorY, 0);
				advance = (glyphWidths[charGlyph] & 0xFF) + cellOffsetX[charIndex];
			}
			//other control chars are skipped
			else
			{
				continue;
			}
			
			cursorX += (advance + cellOffsetX[f]);
		}
		
		if (nested)
		{
			currentTable = savedTable;
		}
	}
	
	public final void setCurrentTable(int tableIndex)
	{
		// Indices at or beyond tableCount are ignored, keeping the current table.
		if (tableIndex < tableCount)
		{
			currentTable = tableIndex;
		}
	}
	
}
