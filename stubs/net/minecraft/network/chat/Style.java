// Stand-in for Minecraft: text style (colour, click event)
package net.minecraft.network.chat;

public record Style(Integer color, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int color) { return new Style(color & 0xFFFFFF, clickEvent); }

    public Style withClickEvent(ClickEvent event) { return new Style(color, event); }
}
