// Stand-in for Minecraft: styled text ready for drawing
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text, Style style) { return () -> text; }
}
