// Stand-in for Minecraft: the GUI font, measured with a Java2D font
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);
    private static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT);
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : METRICS.stringWidth(text); }

    /** The longest prefix of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** Host side: the Java2D font and its ascent, for drawing. */
    public java.awt.Font awtFont() { return AWT; }

    public int ascent() { return METRICS.getAscent() - 1; }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
