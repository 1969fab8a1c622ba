/*
 * Holds the shared static state of a GameCanvas-based game screen, along with helpers that draw
 * bars, gradients and dividers, deal cards, load phrase sprites and string tables, read packed
 * resources and play MIDI music. Cards come from one of two sources: random draws inside a
 * difficulty band, or a prebuilt deck split into five chunks. Both sources use the usedBits bit
 * set to avoid repeats. All resources are read through one forward-only stream, so
 * loadResourceIndex must run before any seekResource call, and every read advances resourcePos so
 * that later seeks can skip ahead instead of reopening. Music tracks are read once into musicData
 * and then played from memory through an MMAPI Player.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Every field and helper is static, so all code shares one copy of the game state, and instance
 * points at the running screen.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

	public static long frameTime;
	public static int flagsA = -1;
	public static int flagsC;
	public static int flagsB = -1;
	public static int frameTime2;
	public static int frameCounter;
	public static String statusText;
	public static int[] scoreTable;
	public static int[] levelTable;
	public static GameScreen instance;
	public static long startTime;
	public static Graphics screenGraphics;
	public static String messageText;
	public static Sprite[] rendererPool;
	public static Sprite backSprite2;
	public static Sprite arrowImage;
	public static Sprite cursorSprite;
	public static Sprite bonusSprite;
	public static Sprite fontBold;
	public static Sprite boardSprite2;
	public static Sprite finalSprite;
	public static int cellHeight;
	public static int cellSize;
	public static int bestRound;
	public static int animTimer;
	public static int animFrame;
	public static int cellWidth;
	public static String[] labels;
	public static int choicePending;
	public static int tickCounter;
	public static int roundWinnings;
	public static int currentStage;
	public static int bonusPoints;
	public static int dirtyFlag;
	public static int boardWidth;
	public static int bestScore;
	public static int attempts;
	public static int scoreLimit;
	public static int boardHeight;
	public static char[] charBuffer;
	public static int screenMode;
	public static Sprite phraseSprite;
	public static Animator gameBoard;
	public static int[] cardTypes;
	public static short[] cardRanks;
	public static short[] cardSuits;
	public static short[] cardGroups;
	public static int currentType;
	public static int boardOffset;
	public static int awardTotal;
	public static short[] cardCosts;
	public static int currentGroup;
	// bit set of cards already dealt
	public static int[] usedBits;
	/**
	 * Two thresholds per deck chunk, applied to a 0 to 100 roll: a roll above the sum of both
	 * gives level 2, a roll above the first gives level 1, and anything else gives level 0.
	 */
	public static int[][] bandRanges;
	public static final int[] iconIdsA;
	public static final int[] iconIdsB;
	public static int cursorIndex;
	/**
	 * The prebuilt deck: deckChunk card indices per chunk, five chunks laid end to end.
	 */
	public static int[] highScoreRanks;
	/**
	 * One pair of bounds per level, giving the range of card indices that randomRange draws from.
	 */
	public static int[][] difficultyBounds;
	public static int difficultyLevel;
	public static int deckChunk;
	public static int deckOffset;
	public static boolean deckRandom;
	/**
	 * The cursor saved for each chunk, so that setDifficulty can resume a chunk where it was left.
	 */
	public static int[] deckPositions;
	public static int lastCardGroup;
	public static int fallbackHint;
	public static int fallbackBase;
	public static int dirtyFlags2;

	////////resource management
	public static int[][] resourceIndex;
	public static byte[] resourceBytes;
	public static int resourceLength;
	public static InputStream resourceStream;
	public static int resourceGroup;
	public static int resourcePos;
	/**
	 * Added to the entry number when a packed id has bit 28 set.
	 */
	public static int resourceBase;

	////music
	public static boolean musicEnabled;
	public static boolean soundEnabled;
	public static Player musicPlayer;
	public static byte[][] musicData;
	public static int[] randomPool;

	/**
	 * Fills the whole box with fillColorArg, then draws the clamped progress part as a colour ramp
	 * from colorStart to colorEnd. For example, progress 50 of 100 on a width of 208 gives fillW
	 * 104. When startRevearse is set, the filled part is anchored to the right or bottom edge.
	 */
	private static void drawProgressBar(Graphics g, final int left, final int top, final int barWidth, final int barHeight, final int colorStart, final int colorEnd, final int fillColorArg, final int progress, final int maxProgress, final boolean startRevearse, final boolean vertical) { 
		final int progT=Math.max(0,Math.min(progress,maxProgress));

		g.setColor(fillColorArg);
		g.fillRect(left, top, barWidth, barHeight);

		int fillX=left,fillY=top,fillW=barWidth,fillH=barHeight;
		if(vertical) {
			fillH=progT*barHeight/maxProgress;
			if(startRevearse) fillY=top+barHeight-fillH;
		}else {
			fillW=progT*barWidth/maxProgress;
			if(startRevearse) fillX=left+barWidth-fillW;
		}

		if(progT==0) return ;

		final int r0=(colorStart&0xff0000)>>16,g0=(colorStart&0xff00)>>8,b0=colorStart&0xff;
		final int r1=(colorEnd&0xff0000)>>16,g1=(colorEnd&0xff00)>>8,b1=colorEnd&0xff;
		final int deltar=r1-r0,deltag=g1-g0,deltab=b1-b0;

		if(!vertical) {
			for(int pos=0;pos<fillW;pos++) {
				// Each column's colour is interpolated by pos/fillW, so the last column stops one
				// step short of colorEnd.
				g.setColor(r0+(deltar)*(pos)/fillW,g0+(deltag)*(pos)/fillW,b0+(deltab)*(pos)/fillW);
				g.drawLine(fillX+pos,fillY,fillX+pos,fillY+fillH-1);
			}
		}else {
			for(int pos=0;pos<fillH;pos++) {
				g.setColor(r0+(deltar)*(pos)/fillH,g0+(deltag)*(pos)/fillH,b0+(deltab)*(pos)/fillH);
				g.drawLine(fillX,fillY+pos,fillX+fillW-1,fillY+pos);
			}
		}
	}

	/**
	 * Draws a 208x11 bar at y 166, or at y 195 in screenMode 6, with a divider one pixel above it
	 * and one below, and optionally draws string 38 centred at x 104.
	 */
	private static void drawTitleBar(final int percent, final boolean drawText) {
		if( percent==-1 ) return;

		final Graphics g=screenGraphics;
		if( percent<0 ) return;

		int yA=166;
		if( screenMode==6) yA+=29;
		drawDivider(g, 0, 208, yA-1);
		drawDivider(g, 0, 208, yA+11);
		drawProgressBar(g,0,yA,208,11,8412903,12763647,0,percent,100,false,false);
		if( drawText && rendererPool[0]!= null) {
			setRendererStyle(0);
			selectRenderer(0);
			drawStringById(g,38,104,yA+1,65);
		}
	}

	/**
	 * sourceX and sourceY act as width and height. The fill is skipped when the rectangle lies
	 * wholly left of x 0 or starts past x 207. The caller's colour is restored afterwards, and the
	 * mask drops any alpha bits from fillColor.
	 */
	private static void fillClippedRect(final Graphics g, final int fillColor, final int fillX, final int fillY, final int sourceX, final int sourceY) {
		if( fillX+sourceX<0 || fillX>207 ) return ;

		final int mathcolor=g.getColor();
		g.setColor(fillColor&0xffffff);
		g.fillRect(fillX, fillY, sourceX, sourceY);
		g.setColor(mathcolor);
	}

	private static void drawDivider(final Graphics g, final int x, final int x2, final int y) {
		g.setColor(382968);
		g.drawLine(x, y, x2, y);
	}

	// paints the rows from top to bottom, going from leftColor to rightColor across the screen
	private static void drawHorizontalGradient(final Graphics g, final int top, final int bottom, final int leftColor, final int rightColor ) {
		// channels kept in 16.16 fixed point
		final int leftr=(leftColor&0xff0000);
		final int leftv=((leftColor&0x00ff00)<<8);
		final int leftb=((leftColor&0x0000ff)<<16);
		final int rightr=(rightColor&0xff0000);
		final int rightv=((rightColor&0x00ff00)<<8);
		final int rightb=((rightColor&0x0000ff)<<16);
		// The step is doubled because each loop pass paints a 2-pixel column. For red going from 0
		// to 0xff, 0xff0000/208<<1 gives 160688, so the last column reaches only about 252.
		final int incR=(rightr-leftr)/208<<1;
		final int incV=(rightv-leftv)/208<<1;
		final int incB=(rightb-leftb)/208<<1;
		int r=leftr,gr=leftv,b=leftb;
		for(int x=0;x<208;x+=2){
			g.setColor(r>>16<<16|gr>>16<<8|b>>16);
			// top and bottom are inclusive, which is why the height is bottom-top+1.
			g.fillRect(x, top, 2, bottom-top+1);
			r+=incR;
			gr+=incV;
			b+=incB;
		}
	}

	// paints the area from top to bottom, going from startColor to endColor
	private static void drawVerticalGradient(final Graphics g, final int x0,final int y0, final int sourceW, final int sourceH, final int startColor, final int endColor) {
		if( sourceW <=0 )return ;
		if( sourceH <=0 )return ;
		// channels kept in 16.16 fixed point
		final int r1=(startColor&0xff0000),g1=(startColor&0xff00)<<8,b1=(startColor&0xff)<<16;
		final int r2=(endColor&0xff0000),g2=(endColor&0xff00)<<8,b2=(endColor&0xff)<<16;
		final int deltar=r2-r1,deltag=g2-g1,deltab=b2-b1;
		// The step is doubled because each pass paints a 2-pixel band.
		final int incR=deltar/sourceH<<1,incG=deltag/sourceH<<1,incB=deltab/sourceH<<1;
		int r=r1,gr=g1,b=b1;
		for(int yL=0; yL<sourceH;yL+= 2){
			g.setColor(r>>16<<16|gr>>16<<8|b>>16);
			g.fillRect(x0, y0+yL,sourceW,2);
			r+=incR;
			gr+=incG;
			b+=incB;
		}
	}

	private static void drawHeader(final Graphics g) {
		setRendererStyle(0);
		selectRenderer(0);
		drawStringById(g, 81, 104, 207, 33);
	}

	/**
	 * In random mode this only resets the cursor and the used bits. Otherwise it builds
	 * highScoreRanks: chunk iter is filled with deckChunk distinct card indices, each drawn from
	 * the level chosen by that chunk's bandRanges. Because usedBits is cleared only once at the
	 * start, no card appears twice anywhere in the deck.
	 */
	private static void initDeck( final boolean doMagicLevel) {
		cursorIndex=0;
		deckRandom=doMagicLevel;
		clearUsedBits();
		if (deckRandom) return ;

		deckChunk = awardTotal/ 5;
		deckOffset = 0;

		for (int i = 0; i < 5;++i)
			deckPositions[i] = 0;

		// deckChunk is awardTotal/5 with the remainder dropped, so awardTotal 23 yields five
		// chunks of 4.
		highScoreRanks = new int[deckChunk*5];

		for (int iter = 0; iter< 5; ++iter) {
			// The last group is reset for each chunk, so the first card of a chunk is never
			// counted as a repeat.
			lastCardGroup = -1;

			for (int i = 0; i<deckChunk; ++i) {
				int repeats=0;
				int jINT;
				short aGroup;
				while (true) {
					final int x = randomRange(0, 100);
					final int diffLevel= (x > bandRanges[iter][0] + bandRanges[iter][1]) ? 2 : (x > bandRanges[iter][0] ? 1 : 0);
					jINT = randomRange(difficultyBounds[diffLevel][0], difficultyBounds[diffLevel][1]);
					if (isUsed(jINT)) continue;
					if ((aGroup = cardGroups[jINT]) != 0 && aGroup == lastCardGroup) repeats++;
					// Group 0 is never counted. The draw ends only while repeats is still zero or
					// once it passes 10; repeats is not reset between draws of the same card.
					if (repeats == 0 || repeats > 10) break;  //10 limit
				}

				lastCardGroup = aGroup;
				setUsed(jINT, true);
				highScoreRanks[iter*deckChunk+ i] =jINT;
			}
		}
	}

	/**
	 * In magic mode f is mapped to a level: 2 or less gives 0, 3 to 8 gives 1, and higher gives 2.
	 * Otherwise f selects a deck chunk. The deck is built on first use, which also zeroes every
	 * saved cursor; after that, the chunk's saved cursor is restored.
	 */
	private static void setDifficulty(final int f, final boolean magicLevel) {
		if( magicLevel ){
			difficultyLevel = (f<= 2) ? 0 : ( (f<= 8) ? 1 : 2);
			return ;
		}
		difficultyLevel = f;
		deckChunk = awardTotal/ 5;
		deckOffset = deckChunk*f;

		if( highScoreRanks==null) {
			initDeck(false);
			return ;
		}
		cursorIndex= deckPositions[f];
	}

	//poor man's shuffle: bubble-sorts the chunk by random keys
	private static void shuffleDeckChunk( final int level) {
		final int off = level*deckChunk;
		int[] tmp=new int[deckChunk];
		for( int i=0;i<deckChunk;i++) tmp[i]= randomRange(0, 10000);
		boolean bubbling;
		do {
			bubbling=false;
			for( int j=0;j<deckChunk-1;j++) {
				if( tmp[j] > tmp[j+1] ) {
					// The XOR swap is sound here because j and j+1 are always distinct slots.
					highScoreRanks[off+j]^=highScoreRanks[off+j+1];
					highScoreRanks[off+j+1]^=highScoreRanks[off+j];
					highScoreRanks[off+j]^=highScoreRanks[off+j+1];

					tmp[j]^=tmp[j+1];
					tmp[j+1]^=tmp[j];
					tmp[j]^=tmp[j+1];
					bubbling =true;
					break;
				}
			}
		} while( bubbling);

		System.gc();
	}

	/**
	 * Resets only the first ten words, that is, indices 0 to 319.
	 */
	private static void clearUsedBits() {
		for (int i = 0; i <10; ++i) usedBits[i] = 0;
	}

	private static void setUsed( final int index, final boolean estado) {
		// Word and bit come from division and remainder by 32; index 70, for example, gives word 2
		// and bit 6.
		final int palabra = index/ 32, bit = index % 32;
		if (estado)
			usedBits[palabra] = usedBits[palabra] | (1 << bit);
		else
			usedBits[palabra] = usedBits[palabra] & ~(1 << bit);
	}

	private static boolean isUsed(final int index) {
		final int palabra = index/ 32, bit = index % 32;
		return (usedBits[palabra] & (1 << bit)) != 0;
	}

	//when the chunk has been dealt completely it gets shuffled again
	private static int nextCard( ) {
		if( deckRandom) {
			int repeats = 0;
			int jINT;
			short aGroup;
			while (true) {
				jINT = randomRange(difficultyBounds[difficultyLevel][0], difficultyBounds[difficultyLevel][1]);
				if (isUsed(jINT)) continue;
				if ((aGroup = cardGroups[jINT]) != 0 && aGroup == lastCardGroup) repeats++;
				if (repeats == 0 || repeats > 10) break;  //10 limit
			}

			lastCardGroup = aGroup;
			setUsed(jINT, true);

			final int first = difficultyBounds[difficultyLevel][0], last = difficultyBounds[difficultyLevel][1];
			int aSizeUsed = 0;
			for (int index = first; index <= last;++index)
				if (isUsed( index)) ++aSizeUsed;

			// The count covers last-first+1 indices, so all bits are cleared once at most one
			// index in the range is still unused. The clear covers every word, not just this
			// range.
			if (aSizeUsed >= last - first) {
				clearUsedBits();
			}
			return jINT;
		} else {
			// deckOffset was set by setDifficulty to deckChunk*difficultyLevel, so the chunk being
			// reshuffled below is the same chunk this reads from.
			final int jINT = highScoreRanks[deckOffset + cursorIndex];
			++cursorIndex;
			if ( cursorIndex == deckChunk) {
				shuffleDeckChunk( difficultyLevel);
				cursorIndex = 0;
			}
			deckPositions[difficultyLevel] = cursorIndex;
			return jINT;
		}
	}

	/**
	 * Frees the previous sprite and cache before loading, and reads the card's fields as unsigned
	 * 16-bit values. Each known type splits its ranks across two sprite files, and ranks past the
	 * split are rebased: type 393216 with rank 40 becomes frame 2 of the second file. Any other
	 * type leaves phraseSprite null and passes the raw rank to gameBoard.
	 */
	private static int selectPhrase( final int cardIndex ) {
		clearImageCache();
		releasePhraseSprite();
		runGarbageCollection();

		final int cevado = cardSuits[cardIndex]&65535;
		int trigo = cardRanks[cardIndex]&65535;
		final int tumba= cardCosts[cardIndex]&65535;
		final int typex= cardTypes[cardIndex];
		phraseSprite=null;

		switch(typex) {
		case 393216:
			if( trigo < 38 ){
				phraseSprite=loadResource("/phrases00a.bsprite",57996);
			}else {
				trigo-=38;
				phraseSprite=loadResource("/phrases00b.bsprite",42566);
			}
			break;
		case 393217:
			if( trigo < 42 ){
				phraseSprite=loadResource("/phrases01a.bsprite",78950);
			}else {
				trigo-=42;
				phraseSprite=loadResource("/phrases01b.bsprite",70057);
			}
			break;
		case 393218:
			if( trigo < 55 ){
				phraseSprite=loadResource("/phrases02a.bsprite",78645);
			}else {
				trigo-=55;
				phraseSprite=loadResource("/phrases02b.bsprite",74959);
			}
			break;
		default:
			break;
		}
		currentType=typex;
		boardOffset=cevado;

		gameBoard.setFrame(trigo);

		// The tens of the cost pick a group, and its string tables 3+group and 33+group are
		// swapped in only when the group changes. The units pick an entry within the group. For
		// example, cost 47 gives group 4, tables 7 and 37, fallbackHint 7<<16|7 and fallbackBase
		// 37<<16|28.
		final int capal=(tumba/10);
		if( capal!=currentGroup ) {
			if( currentGroup != -1 ) {
				unloadStringTable(3+currentGroup);
				unloadStringTable(33+currentGroup);
			}
			currentGroup= capal;
			final int oso=iconIdsA[ capal], oso2 = iconIdsB[ capal];
			loadStringTable( oso, 3+currentGroup);
			loadStringTable( oso2, 33+currentGroup );
		}
		fallbackHint= (capal+3)<<16 | (tumba%10);
		fallbackBase= (capal+33)<<16 | (tumba%10)*4;
		runGarbageCollection();

		return fallbackHint;
	}

	private static String currentPhraseText(){
		return getString(fallbackHint);
	}

	/**
	 * Undoes selectPhrase. Setting currentGroup back to -1 forces the next selectPhrase to load
	 * its string tables again.
	 */
	private static void resetPhrase(){
		if( currentType != -1 ) {
			phraseSprite=null;
			currentType=-1;
		}
		if( currentGroup != -1 ) {
			unloadStringTable(3+currentGroup);
			unloadStringTable(33+currentGroup);
			currentGroup=-1;
		}
		runGarbageCollection();
	}

	private static void releasePhraseSprite() {
		// Drops only the image data; the sprite object itself is kept.
		if( phraseSprite!=null)
			phraseSprite.images=null;
	}

	private static int difficultyOf( final int cp) {
		// Each range here is half-open: cp must satisfy first <= cp < last.
		for( int i=0;i<difficultyBounds.length; i++) if( cp >= difficultyBounds[i][0] && cp< difficultyBounds[i][1] ) return i;
		throw new RuntimeException( "Could not determine CP difficulty");
	}

	private static int phraseLengthClass( final String s){
		// For example, a 12-character string gives 1, a 20-character string gives 2, and a
		// 5-character string gives 0.
		return s.length()>16?2:(s.length()>9?1:0);
	}

	private static void setFlag( int flag ) { dirtyFlags2|=flag ;}

	private static void clearFlag( int flag ) { dirtyFlags2&=~flag ;}

	private static boolean canUseResources(){
		return true;
	}

	// index file: per group, an (offset, length) pair for each resource
	private static void loadResourceIndex() {
		try {
			final InputStream readerz="".getClass().getResourceAsStream("/i");
			resourceIndex = new int[readInt(readerz)][];
			int gt, gl, g, akk, ak;
			for ( gt = resourceIndex.length, g = 0; g < gt; ++g) {
				gl = readInt(readerz);
				resourceIndex[g] = new int[gl*2];
				for (akk = resourceIndex[g].length, ak = 0; ak< akk; ak+=2) {
					resourceIndex[g][ak] = readInt(readerz);
					resourceIndex[g][ak+1] = readInt(readerz);
				}
			}
			readerz.close();
		} catch (final IOException e) {
		}
	}

	// group in the high bits, resource in the low 16; bit 28 makes the resource relative to resourceBase
	private static int seekResource( int packedLevels) {
		int rslt;
		rslt=0;
		try {
			boolean relative=false;
			if( (packedLevels & (1<<28)) !=0) {
				packedLevels&= ( (1<<28)-1);
				relative=true;
			}
			final int grp = packedLevels >> 16;
			int loc = packedLevels &65535;
			if( relative)
				loc+=resourceBase;

			if( grp != resourceGroup ) {
				closeResource();
				openResource(grp);
			}
			final int offs = resourceIndex[grp][ loc <<1];
			rslt=resourceIndex[grp][ (loc<<1)+1];
			if (offs < resourcePos) {
				closeResource();
				openResource(grp);
			}
			if (resourceStream == null) {
				closeResource();
				openResource(grp);
			}
			resourceStream.skip(offs - resourcePos);
			resourcePos = offs;
		} catch (final IOException e) {
		}
		return rslt;
	}

	private static void readResource(int packedLevels) {
		try {
			int len;
			// The buffer length is the entry length returned by the seek, and resourcePos moves
			// past the bytes read so that the next seek skips from the right place.
			resourceBytes = new byte[(len=seekResource(packedLevels))];
			resourceStream.read(resourceBytes, 0, len);
			resourceLength=len;
			resourcePos+=len;
		} catch (final IOException e) { }
	}

	private static void closeResource() {
		try {
			// The position and group are reset only when a stream was actually open.
			if (resourceStream != null) {resourceStream.close();resourceStream = null; runGarbageCollection();resourcePos=0; resourceGroup = -1;}
		} catch (final IOException e) {
		}
	}

	/**
	 * Resources are named "/" plus the group number. resourcePos is not reset here; it relies on
	 * closeResource having been called first, which every caller does.
	 */
	private static void openResource ( final int number) {
		resourceStream = "".getClass().getResourceAsStream("/"+String.valueOf(number));
		resourceGroup = number;
	}

	private static int readInt ( final InputStream reader) throws IOException {
		// Four bytes, most significant first.
		return (reader.read() <<24) | (reader.read() << 16) | (reader.read() << 8) | reader.read();
	}

	private static void releaseMusicBuffer() {
		// Only the shared reference is dropped; a loaded track keeps its own reference in
		// musicData.
		resourceBytes=null;
		closeResource();
		runGarbageCollection();
	}

	private static int readIntAt ( final int at) {
		// Reads a big-endian int from resourceBytes starting at offset at.
		return ((resourceBytes[0+at+3]&255) | (resourceBytes[0+at+2]&255) << 8) | (resourceBytes[0+at+1]&255) << 16 | (resourceBytes[0+at]&255) << 24;
	}

	private static void loadMusicTable() {
		musicData=new byte[16][];

		loadMusicTrack(0,11);
		loadMusicTrack(1,12);
		loadMusicTrack(2,5);
		loadMusicTrack(3,0);
		loadMusicTrack(4,2);
		loadMusicTrack(5,3);
		loadMusicTrack(6,4);
		loadMusicTrack(7,7);
		loadMusicTrack(8,9);
		loadMusicTrack(9,8);
		loadMusicTrack(10,10);
		loadMusicTrack(11,18);
		loadMusicTrack(12,1);
		loadMusicTrack(13,13);
		loadMusicTrack(14,6);
		loadMusicTrack(15,16);
	}

	/**
	 * charge is a packed id with group 0, so track 0 comes from entry 11 of group 0. The stream is
	 * closed after each track, so every load reopens and skips from the start of the file.
	 */
	private static void loadMusicTrack( final int id, final int charge) {
		readResource(charge);
		musicData[id]=resourceBytes;
		releaseMusicBuffer();
	}

	private static boolean isMusicEnabled() {
		return musicEnabled;
	}

	private static void setMusicEnabled( final boolean enabled) {
		// Playback is stopped before the flag is cleared, so nothing keeps playing once music is
		// disabled.
		if( !enabled ) silenceMusic();
		musicEnabled=enabled;
	}

	/**
	 * Does nothing when music is disabled. Otherwise it stops any current player first, so only
	 * one plays at a time, and a missing track leaves silence. A looped track gets a loop count of
	 * 30, and any failure is swallowed.
	 */
	private static void playMusic( final int number, final boolean looped) {
		if( !musicEnabled ) return ;
		stopMusic();
		if( musicData[number] == null ) return;

		final InputStream is = new ByteArrayInputStream(musicData[number]);
		try {
			musicPlayer = Manager.createPlayer(is, "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();
			if (looped) musicPlayer.setLoopCount(30);
			musicPlayer.start();
		} catch( final Exception e ) {
			return;
		} finally {
			try {is.close();} catch (final Exception ex) {}
		}
	}

	/**
	 * The player is stopped, deallocated and closed, with errors ignored, and then the reference
	 * is dropped.
	 */
	private static void stopMusic() {
		if( musicPlayer != null ) {
			try {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
			} catch( final Exception ex ) {
			}

			musicPlayer = null;
			runGarbageCollection();
		}
	}

	private static void pauseMusic() {
		// Only stops the player and keeps it, so a later start can resume it.
		if (musicPlayer != null)
			try {
				musicPlayer.stop();
			} catch( final Exception ex ) {
			}
	}

	private static void silenceMusic() {
		stopMusic();
	}

	private static boolean isSoundEnabled() {
		return soundEnabled;
	}

	private static int randomPoolPick() {
		int result=randomRange(0, randomPool.length);
		result= randomPool[result];
		return result;
	}

	// state holds animation, frame, tick and a "finished" flag
	private static void advanceAnimation( Sprite cell, byte[] state, boolean looped){
		int groupIndex=state[0] &255;
		int frameIndex=state[1] &255;
		int frameTick=state[2] &255;

		frameTick++;
		int gTot= cell.getFrameCount( groupIndex );
		int IMGTot= cell.getFrameDuration(groupIndex,frameIndex);
		state[3]=0;
		if( frameTick>=IMGTot) {
			frameTick=0;
			frameIndex++;
			if( frameIndex>=gTot) {
				if( looped) frameIndex=0;
				else frameIndex--;

				state[3]=1;
			}
		}
		state[0]=(byte)groupIndex;
		state[1]=(byte)frameIndex;
		state[2]=(byte)frameTick;
	}

	private static void drawAnimation( final Graphics cgb, Sprite anim, final byte[] state, final int x, final int y, final int anchor) {
		// The group and frame come from the first two state bytes, read as unsigned values.
		anim.drawFrame( cgb, state[0]&255, state[1]&255, x ,y , anchor) ;
	}
}
