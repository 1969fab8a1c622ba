/*
 * Stand-in for the Nokia UI API, which no package registry serves: only the members the game calls.
 * getDirectGraphics wraps a MIDP Graphics in a DirectGraphics that draws through it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new DirectGraphics(g);
    }
}
