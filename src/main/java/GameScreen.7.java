/*
 * Draws one frame of the game screen into the back buffer: the board grids, the item sprites, the
 * name and money bars, the sliding score panels, the countdown or time bar, the bonus count-up
 * panel and the ranking list. All state is held in static fields that other code sets and these
 * routines read, and most drawing stays inside the board rectangle at (26,11), sized 156 by 80.
 * Routines that narrow the clip or translate the origin save it with pushClip first and restore it
 * with popClip afterwards. startBonus must run before updateBonus and drawBonus, because it sets
 * the target, the step and the opening animation state that they rely on.
 */
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    public static long frameTime;
    public static int lastKey;
    public static int selectedIndex = -1;
    public static int keyValue;
    public static int keyRepeat;
    public static int pointerSel = -1;
    public static int keyPressCount;
    public static int frameCounter;
    public static String playerName2;
    public static String message;
    public static String[] menuItems;
    public static int cursorX;
    public static int cursorY;
    public static int clickX;
    public static int clickY;
    public static Animator animSprite;
    public static int[] frameDelays;
    public static int animTick;
    public static Graphics screenGraphics;
    public static String currentText;
    public static Sprite headerBanner;
    public static Sprite backSprite2;
    public static Sprite arrowImage;
    public static Sprite cursorSprite;
    public static Sprite panelSprite;
    public static Sprite backgroundSprite;
    public static Sprite buttonImage;
    public static Sprite backSprite3;
    public static Sprite iconImage;
    public static Sprite markSprite;
    public static Sprite barSprite;
    public static Sprite turnSprite;
    public static Sprite itemSpriteA;
    public static Sprite arrowSprite;
    public static Sprite backSprite;
    public static Sprite sparkleSprite;
    public static int currentPhase;
    public static int menuIndex;
    public static int menuIndex2;
    public static int menuOffsetX;
    public static int menuWidth;
    public static int menuHeight;
    public static int mapOffsetY;
    public static int menuHeight2;
    public static int inputCode;
    public static Tile[][] leftBoard;
    public static Tile[][] nextGrid;
    public static int cursorTileX;
    public static int currentPlayer;
    public static boolean resultFlag;
    public static int rowCount;
    public static int columnIndex2;
    public static int cursorY3;
    public static Animator leftSprite;
    public static Animator downSprite;
    public static Animator loadingBar;
    public static Animator actionSprite;
    public static Animator moveSprite;
    public static Animator bonusAnimator;
    public static Animator sparkleAnimator;
    public static int cameraX;
    public static int gridWidth;
    public static int columnIndex;
    public static int progressMax;
    public static int progressMax2;
    public static int choicePending;
    public static int buttonRepeat;
    public static int bonusValue;
    /**
     * Holds six ints per item record: x at offset 0, y at 1, sprite index at 3, set index at 4 and
     * module index at 5. drawSprites reads 100 records, so it needs at least 600 entries.
     */
    public static int[] effectTable;
    public static Graphics backBuffer;
    /**
     * Index 0 is the first player's money and index 1 the second's.
     */
    public static int[] playerMoney;
    public static boolean wideLayout;
    public static int bonusTarget;
    /**
     * A value of 0 or below means no bonus is running, and updateBonus sets it to -1 when the
     * panel closes. While counting it is 1, and once the target is reached it is raised on every
     * finished animation cycle.
     */
    public static int bonusState;
    public static int bonusDisplayed;
    public static int bonusStep;
    public static boolean bonusSkipped;
    public static int campaignIndex;
    public static int[] campaignTable;
    public static int campaignEarned;
    public static Animator answerSprite;
    public static Animator resetSprite;
    public static String separator;
    public static int sparkleX;
    public static int sparkleY;
    /**
     * A frame-based timer that drives the score-panel timing: scores appear after 15, the covering
     * bars start after 50 and the prompt shows after 70.
     */
    public static int elapsed;
    public static int highlightIndex;
    public static int highlightRow;
    /**
     * Per-player score shown while it counts up; drawPlayerPanel moves it toward playerMoney and
     * never past it.
     */
    public static int[] displayedScores;
    public static char[] charBuffer;
    public static boolean gameOver;
    public static boolean exitFlag;
    public static Sprite phraseSprite;
    public static Animator gameBoard;
    public static int boardOffset;
    public static byte[][] musicData;

    /** Draw the animated action pointer, and any transient cursor overlays. */
    private static void drawPointer() {
  // While the move animation is active (state not -1), cursor frame 0 and the move animation are
  // drawn in place of the action pointer, and the method returns early.
  if(moveSprite.state != -1) 
  {
   cursorSprite.draw(backBuffer, 0, 26, 11, 0);
   moveSprite.update(cursorSprite, false);
   moveSprite.draw(backBuffer, cursorSprite, 26, 11, 0);
   return;
  }
  // Once the action pointer's animation finishes in state 5 it switches to 4, and state 3 switches
  // to 2; other states are left as they are.
  actionSprite.update(cursorSprite, true);
  actionSprite.draw(backBuffer, cursorSprite, 26, 11, 0);
  if(actionSprite.isFinished()) {
   if(actionSprite.state == 5)
    actionSprite.setState(4);
   else if(actionSprite.state == 3)
    actionSprite.setState(2);
  }
 }

    /** Draw the status value for the given kind below the board. */
    private static void drawStatusText(int kind) {
  // An empty string means nothing is drawn. Each case that appends a number makes it non-empty.
  // Kind 256 adds its number only when inputCode is not 257 and Tile.tileCache exists, and kind
  // 1024 only when inputCode is not 1034.
  String displayText = "";
  switch(kind) {
  case 768:
   displayText += 125;
   break;
  case 512:
   displayText += bonusValue;
   break;
  case 256:
   if(inputCode != 257 && Tile.tileCache != null)
    displayText += buttonRepeat;
   break;
  case 1024:
   if(inputCode != 1034)
    displayText += 100;
   break;
  case 2048:
   displayText += formatThousands(campaignEarned, ",");
   break;
  }
  if(displayText.compareTo("") != 0) {
   selectFont(3);
   // Wide layout draws the value at x 74; otherwise it uses x 50 and also switches to font style
   // 1.
   int textX = wideLayout ? 74 : 50;
   if(!wideLayout)
    setFontStyle(1);
   String prefix = getString(83) + displayText;
   drawString(backBuffer, prefix, textX, 113, 10);
  }
 }

    /** Draw the round/progress info text for the given mode. */
    private static void drawInfoText(int mode) {
  String infoText = "";
  // Nothing is drawn when canUseResources returns false.
  if(!canUseResources())
   return;
  int infoX = 125;
  // The counters are shown 1-based. For example, columnIndex 0 with gridWidth 9 puts 1 before the
  // slash and 10 after string 69.
  if(mode == 256)
   infoText = getString(60) + " " + (columnIndex + 1) + "/" + getString(69) + " " + (gridWidth + 1);
  else if(mode == 512)
   infoText = getString(58) + " " + getString(59);
  else if(mode == 768)
   infoText = getString(70) + " " + (columnIndex + 1) + "/" + getString(69) + " " + (choicePending + 1);
  else if(mode == 1024)
   infoText = getString(71) + " " + getString(55);
  else if(mode == 2048) {
   infoText = getString(72) + " " + (campaignIndex + 1) + "/" + getString(69) + " " + (gridWidth + 1);
   infoX = 126;
  }
  selectFont(0);
  setFontStyle(0);
  drawString(backBuffer, infoText, infoX, 111, 17);
 }

    /** Draw visible item sprites present on the board/background. */
    private static void drawSprites() {
  // Records whose x or y falls outside 0 to 208 are skipped, so they cost no drawing.
  for(int i = 0; i < 100; i++) {
   int idx = i * 6;
   int drawX = effectTable[idx + 0];
   int drawY = effectTable[idx + 1];
   if(drawX > 208)
    continue;
   if(drawX < 0)
    continue;
   if(drawY < 0)
    continue;
   if(drawY > 208)
    continue;
   int spriteIndex = effectTable[idx + 3];
   int setIndex = effectTable[idx + 4];
   int moduleIndex = effectTable[idx + 5];
   itemSpriteA.setFrame(setIndex);
   itemSpriteA.set(moduleIndex, spriteIndex, drawX, drawY, 0);
  }
  // The answer and reset animations are drawn after the items, so they lie on top of them.
  answerSprite.draw(backBuffer, arrowSprite, 0, 0, 0);
  resetSprite.draw(backBuffer, backSprite, 0, 0, 0);
 }

    /** Draw the bottom name/money bar for both players. */
    private static void drawNameBar() {
  // Clears the 20-pixel strip at the bottom (y 188 to 208) before the bar animation and the player
  // markers are drawn over it.
  backBuffer.setColor(0);
  backBuffer.fillRect(0, 208 - 20, 208, 20);
  loadingBar.update(buttonImage, false);
  loadingBar.draw(backBuffer, buttonImage, 0, 208 - 28, 0);
  // arrowImage is shared, so its frame has to be set before each marker is drawn: frame 1 for the
  // left player and frame 0 for the right.
  arrowImage.setFrame(1);
  leftSprite.draw(backBuffer, arrowImage, 52, 190, 0);
  arrowImage.setFrame(0);
  downSprite.draw(backBuffer, arrowImage, 156, 190, 0);
  selectFont(1);
  setFontStyle(0);
  // The name is clipped to a 69 by 12 box so long names are cut off. The clip is reset to the full
  // 208 by 208 before the money is drawn.
  backBuffer.setClip(26 - 8, 208 - 52, 69, 12);
  drawString(backBuffer, playerName2, 26 + 26, 208 - 50, 17);
  backBuffer.setClip(0, 0, 208, 208);
  drawString(backBuffer, getString(83) + playerMoney[0], 52, 173, 17);
  // Style 4 and the text in message stand for the second player, the same pairing drawPlayerPanel
  // uses for playerIndex 1.
  setFontStyle(4);
  backBuffer.setClip(122, 208 - 52, 69, 12);
  drawString(backBuffer, message, 156, 208 - 50, 17);
  backBuffer.setClip(0, 0, 208, 208);
  drawString(backBuffer, getString(83) + playerMoney[1], 156, 173, 17);
  setFontStyle(0);
 }

    /**
     * Draw one animated player name+money panel (used for top and bottom halves).
     */
    private static void drawPlayerPanel(int centerY, int playerIndex) {
  int clipX, clipN;
  int scoreInt;
  // The name box's x comes from calculateAnimation over elapsed with -71 and 8 as bounds, so the
  // box may start partly off the left edge.
  int nameLeft = calculateAnimation(elapsed, 5, -71, 8, 2);
  int nameTop = centerY - 5;
  panelSprite.draw(backBuffer, 19, nameLeft, nameTop, 0);
  backBuffer.setColor(0);
  backBuffer.fillRect(nameLeft, nameTop, 65, 11);
  // The clip's left edge is clamped to 0. If the box is fully off-screen the text is skipped. For
  // example, nameLeft -71 gives clipN -6 and width -6, so nothing is drawn; nameLeft -30 gives a
  // 35-pixel-wide clip.
  clipX = nameLeft;
  clipN = clipX + 65;
  if(clipX < 0)
   clipX = 0;
  if(clipN - clipX > 0) {
   Graphics tempGraphics = backBuffer;
   pushClip(tempGraphics);
   backBuffer.setClip(clipX, nameTop, clipN - clipX, 11);
   selectFont(1);
   int rendererStyle = playerIndex == 0 ? 0 : 4;
   setFontStyle(rendererStyle);
   String name = playerIndex == 0 ? playerName2 : message;
   drawString(backBuffer, name, nameLeft + 32, nameTop + 5, 3);
   tempGraphics = backBuffer;
   popClip(tempGraphics);
  }
  int scoreRight = calculateAnimation(elapsed, 5, 156, 91, 2);
  int scoreTop = centerY - 7;
  headerBanner.draw(backBuffer, 3, scoreRight, scoreTop, 0);
  selectFont(3);
  String scoreText = "000000";
  // isBehind is true for the player with less money, and on a tie it is true for player 1. For
  // example, with 500 against 300, only player 1's panel gets the covering bars.
  int leadingFlag = (playerMoney[0] >= playerMoney[1]) ? 1 : 0;
  int sideOne = (playerIndex == 1) ? 1 : 0;
  boolean isBehind = leadingFlag == sideOne;
  // Until elapsed passes 15 the score reads "000000". After that, the value before the increment
  // is drawn and then raised by a seventeenth of the money, clamped at the target. Money of 1700
  // climbs by 100 per frame.
  if(elapsed > 15) {
   scoreText = padNumber(displayedScores[playerIndex], 6);
   scoreInt = 0;
   displayedScores[playerIndex] += playerMoney[playerIndex] / 17;
   if(displayedScores[playerIndex] > playerMoney[playerIndex])
    displayedScores[playerIndex] = playerMoney[playerIndex];
  }
  int scoreX = scoreRight + 35;
  int scoreY = scoreTop + 7 + 1;
  drawString(backBuffer, scoreText, scoreX, scoreY, 3);
  // After elapsed 50 the losing player's half (y 0 or 40 in panel coordinates) is covered by black
  // bars that grow in from both sides. 78 is half the 156-pixel panel width.
  if(isBehind && elapsed > 50) {
   int banWidth = calculateAnimation(elapsed - 50, 5, 0, 78, 1);
   int banWidth2 = 156 - banWidth;
   int screenTop = playerIndex == 0 ? 0 : 40;
   backBuffer.setColor(0);
   backBuffer.fillRect(0, screenTop, banWidth + 3, 40);
   backBuffer.fillRect(banWidth2, screenTop, banWidth, 40);
   backBuffer.drawLine(banWidth + 2, screenTop, banWidth + 2, screenTop + 40);
   backBuffer.drawLine(banWidth2 - 2, screenTop, banWidth2 - 2, screenTop + 40);
  }
 }

    /** Draw the score panel with both players' names and money. */
    private static void drawBoardPanel() {
  Graphics tempGraphics;
  tempGraphics = backBuffer;
  // Translating to (26,11) lets drawPlayerPanel use coordinates relative to the panel. The
  // translation is undone before the clip is restored.
  pushClip(tempGraphics);
  backBuffer.setClip(26, 11, 156, 80);
  backBuffer.translate(26, 11);
  int pY2 = 40;
  int pH = 40;
  // The top band covers y 0 to 40 and the bottom band y 40 to 80 (pY2 + pH - 40 is 40).
  backBuffer.setColor(2102701);
  backBuffer.fillRect(0, 0, 156, pY2 + pH - 40);
  backBuffer.setColor(11343155);
  backBuffer.fillRect(0, pY2, 156, pH);
  backSprite3.draw(backBuffer, 5, 0, 0, 0);
  highlightIndex = -1;
  drawPlayerPanel(21, 0);
  drawPlayerPanel(60, 1);
  backBuffer.translate(-26, -11);
  tempGraphics = backBuffer;
  popClip(tempGraphics);
  // After elapsed 70, string 51 blinks: it is drawn while bit 2 of animTick is clear, giving four
  // ticks on and four off. It goes to screenGraphics, not the back buffer.
  if(elapsed > 70) {
   selectFont(1);
   if((animTick >> 2 & 0x1) == 0)
    drawString(screenGraphics, getString(51), 104, 180, 17);
  }
 }

    /** Fill the board area with a gradient. */
    private static void drawBoardFrame(Graphics g) {
  // Covers the same rectangle that fillBoard and drawOverlay use.
  drawVerticalGradient(g, 26, 11, 156, 80, 2102230, 2104404);
 }

    private static void drawLeftBoard() {
  selectFont(2);
  drawBoardAt(leftBoard, true, backSprite2, 0, 0, 0);
 }

    private static void drawRightBoard() {
  // Selects no font, so any text the tiles draw uses whichever font was selected last.
  drawBoardAt(nextGrid, false, backSprite2, 0, 0, 2);
 }

    private static void drawBoard(Tile[][] tiles, boolean flag, Sprite sprite) {
  selectFont(3);
  drawBoardAt(tiles, flag, sprite, 0, 1, 0);
 }

    /** Draw every tile of the grid, laid out by the sprite's cell size from the board origin. */
    private static void drawBoardAt(Tile[][] tiles, boolean flag, Sprite sprite, int offsetX, int offsetY, int mode) {
  // Tiles are indexed [column][row], and each column may have its own length. For example, with
  // 13-pixel cells, column 3 is drawn at x 26 + 39 + offsetX.
  for(int col = 0; col < tiles.length; col++) {
   for(int row = 0; row < tiles[col].length; row++) {
    int cellWidth = sprite.getWidth(0);
    int cellHeight = sprite.getHeight(0);
    tiles[col][row].draw(backBuffer, col * cellWidth + 26 + offsetX, row * cellHeight + 11 + offsetY, flag, sprite, mode);
   }
  }
 }

    private static void drawOverlay() {
  // Skipped after game over, on exit, or when there is no phrase sprite.
  if(gameOver || exitFlag || phraseSprite == null)
   return;
  Graphics tempGraphics;
  tempGraphics = backBuffer;
  pushClip(tempGraphics);
  // clipRect intersects with the saved clip, so the overlay can only narrow it. setColor ignores
  // the high byte, so the fill is black.
  backBuffer.clipRect(26, 11, 156, 80);
  backBuffer.setColor(0xff000000);
  backBuffer.fillRect(26, 11, 156, 80);
  gameBoard.update(phraseSprite, true);
  backBuffer.clipRect(26, 11, 156, 80);
  barSprite.draw(backBuffer, boardOffset, 26, 11, 0);
  gameBoard.draw(backBuffer, phraseSprite, 26, 11, 0);
  tempGraphics = backBuffer;
  popClip(tempGraphics);
 }

    private static void clearBottomBand() {
  backBuffer.setColor(0);
  // Clears the band from y 103 to y 138.
  backBuffer.fillRect(0, 208 - 105, 208, 35);
 }

    /**
     * Draw the countdown or the remaining-time bar below the board.
     */
    private static void drawProgressScreen() {
  // A high byte of 4 in inputCode (1024 to 1279) shows the countdown digit instead of the bar. For
  // example, progressMax 3500 shows "3".
  if((inputCode & 0xff00) == 1024) {
   clearBottomBand();
   backSprite3.draw(backBuffer, 4, 0, 112, 0);
   int[] nBounds = {0, 0, 0, 0};
   headerBanner.getBounds(nBounds, 2, 0, 0, 0);
   int[] pBounds = {0, 0, 0, 0};
   backSprite3.getBounds(pBounds, 2, 0, 0, 0);
   // The banner is centered horizontally on the 208-pixel width and vertically against the bounds
   // of backSprite3 frame 2.
   int nX = (208 - nBounds[2]) >> 1, nY = 112 + (pBounds[3] - nBounds[3]) / 0x2;
   headerBanner.draw(backBuffer, 2, nX, nY, 0);
   selectFont(4);
   drawString(backBuffer, "" + progressMax / 1000, nX + nBounds[2] / 0x2, nY + nBounds[3] / 0x2, 3);
  } else {
   selectFont(0);
   drawStringById(backBuffer, 15, 34, 123, 24);
   // The bar is proportional to the time left and needs progressMax2 to be non-zero. For example,
   // 15000 of 30000 gives 163 * 15000 / 30000 = 81 pixels.
   int progressWidth = (progressMax * 163) / progressMax2;
   // At or below 10000 the bar alternates between light gray and red, four frames of each.
   if(progressMax <= 10000 && (frameCounter & 7) >= 4)
    backBuffer.setColor(0xf0f0f0);
   else
    backBuffer.setColor(0xff0000);
   backBuffer.fillRect(34 + 7, 116 + 11, progressWidth, 3);
   // The rest of the track is filled black so a shrinking bar leaves no trail.
   backBuffer.setColor(0);
   backBuffer.fillRect(34 + 7 + progressWidth, 116 + 11, 163 - progressWidth, 3);
  }
 }

    /** Draw the translucent message panel near the bottom of the screen. */
    private static void drawMessagePanel() {
  int panelY = 136;
  // Input code 1028 moves the panel down 3 pixels.
  if(inputCode == 1028)
   panelY += 3;
  backgroundSprite.draw(backBuffer, 0, 0, 0, 0);
  fillAlphaRect(backBuffer, Integer.MIN_VALUE, 0, panelY, 208, 57);
  drawHorizontalLine(backBuffer, 0, 208, panelY);
  drawHorizontalLine(backBuffer, 0, 208, panelY + 57);
  drawMessageLines(backBuffer, 1, panelY + 8);
 }

    /** Start the bonus count-up for the first player, unless one is already running. */
    private static void startBonus(int amount) {
  // Starts only when no bonus is running and it is the first player's turn, and it changes only
  // the displayed amount, never playerMoney. The step is a twentieth of the amount, so 1000 counts
  // up by 50.
  if(bonusState <= 0 && currentPlayer == 0) {
   bonusState = 1;
   bonusDisplayed = playerMoney[currentPlayer];
   bonusTarget = bonusDisplayed + amount;
   bonusAnimator.setState(0);
   bonusStep = amount / 20;
   bonusSkipped = false;
  }
 }

    /** Advance the bonus panel animation; a key press skips the count-up. */
    private static void updateBonus() {
  // The panel stays frozen during game over or exit.
  if(gameOver || exitFlag)
   return;
  // When isKeyPressed(-1) returns true, the count-up is skipped.
  if(isKeyPressed(-1))
   bonusSkipped = true;
  bonusAnimator.update(panelSprite, false);
  if(bonusAnimator.isFinished()) {
   // State 0 opens the panel and then moves to counting, or straight to closing if skipped. State
   // 1 adds one step per finished cycle and clamps any overshoot to the target. Once the target is
   // reached, bonusState rises on each cycle until it passes 20 (20 cycles from 1), and then the
   // panel closes. State 2 marks the bonus idle with -1.
   switch(bonusAnimator.state) {
   case 0:
    if(bonusSkipped) {
     bonusAnimator.setState(2);
     break;
    }
    bonusAnimator.setState(1);
    break;
   case 1:
    if(bonusSkipped) {
     bonusDisplayed = bonusTarget;
     bonusState++;
     bonusAnimator.setState(2);
     break;
    }
    if(bonusDisplayed < bonusTarget) {
     bonusDisplayed += bonusStep;
     break;
    }
    bonusDisplayed = bonusTarget;
    bonusState++;
    if(bonusState > 20)
     bonusAnimator.setState(2);
    break;
   case 2:
    bonusState = -1;
    break;
   default:
    break;
   }
  }
  // The sparkle advances every frame whatever the panel state is.
  sparkleAnimator.update(sparkleSprite, false);
 }

    /** Draw the bonus panel, its amount and the sparkle around it. */
    private static void drawBonus() {
  int headerHeight = panelSprite.getHeight(1);
  int rowHeight = panelSprite.getHeight(0);
  int frame = panelSprite.getAnimFrame(bonusAnimator.state, bonusAnimator.frame);
  int panelX = panelSprite.getOffsetX(frame, 0);
  int panelY = panelSprite.getOffsetY(frame, 0) + headerHeight;
  int panelHeight = 0;
  // The panel has no height while opening, grows by one row per frame while counting, and shrinks
  // while closing. For example, an 8-pixel row at counting frame 2 gives 24 pixels.
  switch(bonusAnimator.state) {
  case 0:
   panelHeight = 0;
   break;
  case 1:
   panelHeight = (bonusAnimator.frame + 1) * rowHeight;
   break;
  case 2:
   panelHeight = (panelSprite.getFrameCount(bonusAnimator.state) - bonusAnimator.frame) * rowHeight;
   break;
  default:
   break;
  }
  // The text baseline is taken from the first animation frame, so the amount does not move as the
  // panel frame changes.
  int firstFrame = panelSprite.getAnimFrame(0, 0);
  int textBaseY = panelSprite.getOffsetY(firstFrame, 0) + headerHeight;
  backBuffer.setColor(2102230);
  backBuffer.fillRect(panelX, panelY, 115, panelHeight);
  bonusAnimator.draw(backBuffer, panelSprite, 0, 0, 0);
  pushClip(backBuffer);
  backBuffer.setClip(panelX, panelY, 115, panelHeight);
  selectFont(2);
  String amountText = padNumber(bonusDisplayed, 6);
  int textWidth = stringWidth("000000");
  int textHeight = fontHeight();
  // Widths are measured on "000000" so the six-digit padded amount always fits the same box.
  int textX = panelX + (115 - textWidth + stringWidth("0")) / 2;
  int textY = textBaseY - (textHeight >> 1) - 4;
  int boxX = textX - 2;
  int boxY = textY - 2;
  int boxWidth = textWidth + 4;
  int boxHeight = textHeight + 4;
  backBuffer.setColor(0);
  backBuffer.fillRect(boxX, boxY, boxWidth, boxHeight);
  // the final amount blinks until the panel closes
  if(bonusDisplayed != bonusTarget || (frameCounter >> 1) % 2 == 0 || bonusAnimator.state == 2)
   drawString(backBuffer, amountText, textX + textWidth, textY, 24);
  selectFont(2);
  drawString(backBuffer, getString(83), textX - 8, textY + 2, 24);
  popClip(backBuffer);
  // Each time the sparkle's animation finishes or is at frame 0, it jumps to a random point inside
  // the amount box.
  if(sparkleAnimator.isFinished() || sparkleAnimator.frame == 0) {
   sparkleX = randomBetween(boxX, boxX + boxWidth);
   sparkleY = randomBetween(boxY, boxY + boxHeight);
   sparkleAnimator.frame = 0;
  }
  sparkleAnimator.draw(backBuffer, sparkleSprite, sparkleX, sparkleY, 0);
 }

    private static void fillBoard(int color) {
  backBuffer.setColor(color);
  backBuffer.fillRect(26, 11, 156, 80);
 }

    private static String formatWithSeparator(int value) {
  return formatThousands(value, separator);
 }

    /** Draw the marker for the player whose turn it is. */
    private static void drawTurnIndicator(Graphics g) {
  // Frame 1 marks the first player, frame 3 the second, and frame 2 anything else.
  int frame = 2;
  if(currentPlayer == 0)
   frame = 1;
  else if(currentPlayer == 1)
   frame = 3;
  (backSprite3 == null ? backSprite3 : turnSprite).draw(g, frame, 0, 123, 0);
 }

    private static void drawResultMessage() {
  // The result text appears only once the move animation is active and has reached frame 4. String
  // 48 is used when resultFlag is set, and 49 otherwise.
  if(moveSprite.state != -1 && moveSprite.frame >= 4) {
   drawBoardFrame(backBuffer);
   String[] lines = {getString(resultFlag ? 48 : 49)};
   selectFont(2);
   drawCenteredText(104, -1000, lines);
  }
 }

    private static void drawRankingList() {
  Graphics tempGraphics = backBuffer;
  tempGraphics.setClip(26, 11, 156 - 2, 80);
  tempGraphics.setColor(2327031);
  tempGraphics.fillRect(26, 11, 156 - 1, 80);
  int rankHeight = markSprite.getHeight(0);
  selectFont(0);
  for(int i = 0; i < 8; i++) {
   // Rows are drawn bottom-up. With 8-pixel marks, rank 1 is at y 73 and rank 8 at y 17.
   int ranksY = 1 + (9 - i) * rankHeight;
   // Each rank takes five ints in campaignTable, and its score is at offset 3.
   int rankScore = campaignTable[i * 5 + 3];
   int rankStyle;
   int rankIndex;
   // Ranks above highlightRow use mark frame 0 and style 0, and ranks below use frame 1 and style
   // 2. The highlighted rank alternates between frames 2 and 3 every two ticks.
   if(i > highlightRow) {
    rankIndex = 0;
    rankStyle = 0;
   } else if(i < highlightRow) {
    rankIndex = 1;
    rankStyle = 2;
   } else {
    rankIndex = 2 + (animTick / 2 % 2);
    rankStyle = 1;
   }
   markSprite.setFrame(rankIndex);
   setFontStyle(rankStyle);
   markSprite.draw(backBuffer, i, 102 - 26, ranksY, 0);
   drawString(backBuffer, " " + (i + 1), 102 - 16, ranksY + (rankHeight >> 1), 0x3);
   int scoreY2 = ranksY + (rankHeight >> 1);
   drawString(backBuffer, getString(83) + rankScore, 106, scoreY2, 0x6);
  }
  // Restores the full clip that was narrowed at the top of the method.
  backBuffer.setClip(0, 0, 208, 208);
  mapOffsetY++;
 }


}
