/*
 * Draws one skin card: a shadow, a background, a border, an optional favorite star, a skin preview
 * from SkinPreviewRenderer, and a footer with the name and either the active label or the model
 * label. The two shorter render overloads fill in a height of 128 and an action reserve of 0, then
 * hand off to the full overload. The class holds no state and gets the font from Minecraft on each
 * call.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class TreeSkinCardRenderer {
    public static final int CARD_HEIGHT = 128;
    /**
     * Lower bound applied to any height passed to render.
     */
    public static final int MIN_CARD_HEIGHT = 92;

    private TreeSkinCardRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, SkinCard card, int x, int y, int width, int mouseX, int mouseY,
            MenuTheme theme) {
        render(graphics, card, x, y, width, CARD_HEIGHT, mouseX, mouseY, theme);
    }

    public static void render(GuiGraphicsExtractor graphics, SkinCard card, int x, int y, int width, int cardHeight,
            int mouseX, int mouseY, MenuTheme theme) {
        render(graphics, card, x, y, width, cardHeight, 0, mouseX, mouseY, theme);
    }

    public static void render(GuiGraphicsExtractor graphics, SkinCard card, int x, int y, int width, int cardHeight,
            int actionReserve, int mouseX, int mouseY, MenuTheme theme) {
        // Heights below 92 are raised to 92 so that the footer and a minimum preview still fit.
        cardHeight = Math.max(MIN_CARD_HEIGHT, cardHeight);
        boolean hovered = inside(mouseX, mouseY, x, y, width, cardHeight);
        // Active green wins over hover white, which wins over the dim default.
        int border = card.active() ? 0xFF75F0A6 : hovered ? 0xFFFFFFFF : 0x884B5875;
        graphics.fill(x + 3, y + 4, x + width + 3, y + cardHeight + 4, 0x66000000);
        graphics.fill(x, y, x + width, y + cardHeight, hovered ? 0xEE263246 : 0xCC121A2A);
        graphics.outline(x, y, width, cardHeight, border);
        if (card.favorite()) graphics.centeredText(Minecraft.getInstance().font, "*", x + width - 11, y + 7, 0xFFFFD166);

        int metaHeight = 30;
        // The action reserve shrinks the preview to leave room below it, and negative reserves
        // count as 0. With a height of 128 and no reserve this gives 128 - 30 - 12 = 86; a reserve
        // of 50 gives 36, which is raised to 42.
        int previewHeight = Math.max(42, cardHeight - metaHeight - 12 - Math.max(0, actionReserve));
        SkinPreviewRenderer.render(graphics, card.texture(), card.slim(), x + 8, y + 6, width - 16, previewHeight, hovered);
        graphics.fill(x, y + cardHeight - metaHeight, x + width, y + cardHeight, 0xAA070B14);
        graphics.text(Minecraft.getInstance().font, trim(card.displayName(), width - 16), x + 8, y + cardHeight - 23, 0xFFFFFFFF);
        if (card.active()) {
            graphics.text(Minecraft.getInstance().font, ClientTranslations.get("hub.skins.active"), x + 8, y + cardHeight - 11, 0xFF75F0A6);
        } else {
            graphics.text(Minecraft.getInstance().font, card.modelLabel(), x + 8, y + cardHeight - 11, 0xFF9AA8C7);
        }
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /**
     * Removes one character at a time until the text plus "..." fits, but always keeps at least
     * one character. For very narrow widths the result, such as "A...", can still be wider than
     * the limit.
     */
    private static String trim(String value, int width) {
        if (value == null) return "";
        Font font = Minecraft.getInstance().font;
        if (font.width(value) <= width) return value;
        String copy = value;
        while (copy.length() > 1 && font.width(copy + "...") > width) copy = copy.substring(0, copy.length() - 1);
        return copy + "...";
    }

    public record SkinCard(String id, String displayName, Identifier texture, boolean slim, boolean favorite, boolean active) {
        String modelLabel() {
            return slim ? "Slim" : "Classic";
        }
    }
}
