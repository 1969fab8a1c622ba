import javax.microedition.lcdui.Graphics;

/**
 * One grid key showing a number or a symbol in one of three colour schemes, 0 to 2.
 */
public final class SoftKey
{
	
	//////////////////////////////////
	// FIELDS
	//////////////////////////////////
	public int value;
	public boolean enabled;
	public char symbol;
	
	
	public static SoftKey focused;
	public static boolean blinking = false;
	
	
	//////////////////////////////////
	// METHODS
	//////////////////////////////////
	public final void reset()
	{
		value = GameScreen.randomRange(0, GameScreen.gridSize);
		enabled = true;
		symbol = 0;
	}
		
	
	public final void draw(Graphics graphics, int x, int y, boolean displayText, int width, int height, int scheme)
	{
		int[][] colourSchemes = {
			{
				0xFF2900C6, // background normal
				0xFF8C41FF, // background focused
				0xFFE08080, // background star / question mark
				
			},	
			{
				0xFF2900C6, // background normal
				0xFF00A0E0, // background focused
				0xFFE08080, // background star / question mark
				
			},
			
			{
				0xFF2800C2, // background normal
				0xFF8B41FF, // background focused
				0xFF8B41FF, // background star / question mark
			
			},
		};
	
		
		//States:
		//0 = normal
		//1 = focused 
		//2 = star
		//3 = ?
		int state = 0;	
		if (focused == this) state = 1;
		// Blinking shows the normal colour for four of every eight blink phases, but the symbol
		// check below still overrides it.
		if (blinking && (GameScreen.animTick & 7) < 4) state = 0;
		
		if (enabled)
		{	
			//check symbol to use
			if (symbol == (char)255)
			{
				state = 2;
			}
			else if (symbol == (char)254)
			{
				state = 3;
			}
		
			//draw selection
			int[] colours = colourSchemes[scheme];
			int ci = (state == 0) ? 0 :
					 (state == 1) ? 1 : 2;
					 
			graphics.setColor(colours[ci]);		
			// The fill is inset by one pixel so the border drawn last stays visible.
			graphics.fillRect(x+1, y+1, width-1, height-1);
			
			String keyText;
			
			
			if (state == 3)  //question mark
			{
				keyText = GameScreen.getString(85);
				// Anchor 3 centres the text both ways.
				GameScreen.drawString(graphics, keyText, x + (width>>1), y + (height>>1), 3);					
			}
			else if (state == 2)  //star
			{
				keyText = "*";
				GameScreen.drawString(graphics, keyText, x + (width>>1), y + (height>>1), 3);	
			}
		
			if (scheme == 2)
			{
				final int padding = 5;
				// The offsets are 5 across and 2 down, since padding / 2 is 2.
				GameScreen.boardTileSprite.drawFrameCells(0, x+padding, y+padding / 2, 0);
			}
			
			
			//draw value
			if (displayText)
			{
				// A non-zero symbol replaces the number.
				if (symbol != 0)  //symbol exists
				{
					if (symbol != (char)254 && symbol != (char)255)  //star and question mark are drawn above
					{
						keyText = "" + symbol;
						GameScreen.drawString(graphics, keyText, x + (width>>1), y + (height>>1), 3);	
					}
				}
				else
				{
					keyText = "" + value;
					GameScreen.drawString(graphics, keyText, x + (width>>1), y + (height>>1), 3);	
				}
			}		
		}
		
		//draw border
		graphics.setColor(0xFFE0E0E0);
		// Disabled keys draw only this border.
		graphics.drawRect(x, y, width, height);
	}
	

	public final boolean hasValue()
	{
		// True only for enabled keys whose symbol is below 254, so star and question-mark keys
		// hold no value.
		return (enabled && symbol < (char)254) ? true : false;
	}
	
	
}
