/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the members
 * the game calls. drawPixels turns 16-bit 4444 ARGB pixels into 32-bit ARGB, applies the flips and
 * draws them with the wrapped MIDP Graphics, alpha included.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics
{
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format)
    {
        if (format != TYPE_USHORT_4444_ARGB) throw new IllegalArgumentException("format " + format);
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++)
        {
            int srcRow = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
            for (int col = 0; col < width; col++)
            {
                int srcCol = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                int p = pixels[offset + srcRow * scanlength + srcCol] & 0xFFFF;
                int a = transparency ? (p >> 12) & 0xF : 0xF;
                int r = (p >> 8) & 0xF, gr = (p >> 4) & 0xF, b = p & 0xF;
                argb[row * width + col] = (a * 17) << 24 | (r * 17) << 16 | (gr * 17) << 8 | b * 17;
            }
        }
        // Only the part inside the clip is handed on, as a phone clips what it draws.
        int left = Math.max(x, graphics.getClipX()), top = Math.max(y, graphics.getClipY());
        int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
        int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
        if (left >= right || top >= bottom) return;
        graphics.drawRGB(argb, (top - y) * width + (left - x), width, left, top, right - left, bottom - top, true);
    }
}
