/*
 * Advances a sprite-sheet animation piece by elapsed time and draws its current frame through
 * SpriteSheet.drawPart. Each update adds GameScreen.deltaMs and takes at most one tick. Each tick
 * counts against the current part's duration before moving to the next frame. setAnimation
 * restarts every counter for a new piece.
 */
import javax.microedition.lcdui.Graphics;

public final class Animator
{
	/** Current animation piece */
	public int animIndex;
	/** Current animation frame */
	public int frameIndex;
	
	/** Current frame counter */
	public int frameTick;
	/** Tick duration in milliseconds */
	public int tickDelay;
	
	/**
	 * Set to 1 by the tick that passes the last frame; it stays set until the next update that
	 * reaches a tick.
	 */
	public int cycleEnded;
	public int elapsed;

		
	public Animator()
	{
		reset();
		tickDelay = 100;
	}
	
	/** Sets the number of ticks per second */
	public Animator(int ticksPerSecond)
	{
		reset();
		// 20 ticks a second give 50 ms; 0 divides by zero.
		tickDelay = 1000 / ticksPerSecond;
	}
		
	
	private void reset()
	{
		animIndex = 0;
		frameIndex = 0;
		frameTick = 0;
		cycleEnded = 0;
		elapsed = 0;
	}
	
	
	public final void setAnimation(int animIndex)
	{
		this.animIndex = animIndex;
		frameIndex = 0;
		frameTick = 0;
		cycleEnded = 0;
		elapsed = 0;
	}
	
	
	public final void update(SpriteSheet sprite, boolean looping)
	{
		elapsed += GameScreen.deltaMs;
		
		if (elapsed >= tickDelay)
		{
			elapsed -= tickDelay;
			
			// Only one tick is taken per call, and a surplus beyond one more delay is dropped:
			// delay 100 with 350 pending leaves 250, which resets to 0.
			if (elapsed > tickDelay)
			{
				elapsed = 0;
			}
		}
		else
		{
			return;
		}
		
		int animLen = sprite.getPieceFrameCount(animIndex);
		int frameLen = sprite.getPartDuration(animIndex, frameIndex);
		cycleEnded = 0;
		
		if (++frameTick >= frameLen)
		{
			frameTick = 0;
			
			if (++frameIndex >= animLen)
			{
				frameIndex = (looping) ? 0 : frameIndex - 1;
				cycleEnded = 1;
			}
		}
	}
	
	
	public final void draw(Graphics g, SpriteSheet sprite, int x, int y, int transform)
	{
		sprite.drawPart(g, animIndex, frameIndex, x, y, transform);
	}	
	
	
	public final boolean hasCycleEnded() 
	{ 
		return (cycleEnded != 0) ? true : false; 
	}
		
}
