/*
 * Draws a flat front view of a player skin, with each body part copied from its region of a 64x64
 * texture and scaled into a GUI box. Hovering shifts the background color and lifts the figure 2
 * pixels. A null texture draws a gray placeholder block instead.
 */
package com.example.emoteselect.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class SkinPreviewRenderer {
    private SkinPreviewRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Identifier texture, boolean slim, int x, int y, int w, int h, boolean hovered) {
        int bg = hovered ? 0xFF101827 : 0xFF0A1020;
        graphics.fill(x, y, x + w, y + h, bg);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0x332B6BFF);

        if (texture == null) {
            graphics.fill(x + w / 2 - 11, y + h / 2 - 24, x + w / 2 + 11, y + h / 2 + 24, 0xFF263246);
            return;
        }

        // The 18 by 36 divisors leave a margin around the 16 by 32 unit figure; a 90 by 144 box
        // gives min(5, 4) = 4. The floor of 2 can make the figure overflow very small boxes.
        int scale = Math.max(2, Math.min(w / 18, h / 36));
        int armW = slim ? 3 : 4;
        // Arms are 4 units wide for classic skins and 3 for slim, so the figure is 16 or 14 units
        // wide.
        int modelW = (armW + 8 + armW) * scale;
        int modelH = 32 * scale;
        int ox = x + (w - modelW) / 2;
        int oy = y + (h - modelH) / 2 + (hovered ? -2 : 0);

        int headX = ox + armW * scale;
        int headY = oy;
        int bodyX = headX;
        int bodyY = headY + 8 * scale;
        int leftArmX = bodyX + 8 * scale;
        int rightArmX = ox;
        int legY = bodyY + 12 * scale;

        // Each part is drawn twice, base layer first and then its overlay region, so the overlay
        // covers it. The head comes last so it sits on top.
        part(graphics, texture, bodyX, bodyY, 8, 12, scale, 20, 20);
        part(graphics, texture, bodyX, bodyY, 8, 12, scale, 20, 36);
        part(graphics, texture, leftArmX, bodyY, armW, 12, scale, 36, 52);
        part(graphics, texture, leftArmX, bodyY, armW, 12, scale, 52, 52);
        part(graphics, texture, rightArmX, bodyY, armW, 12, scale, 44, 20);
        part(graphics, texture, rightArmX, bodyY, armW, 12, scale, 44, 36);
        part(graphics, texture, bodyX, legY, 4, 12, scale, 4, 20);
        part(graphics, texture, bodyX, legY, 4, 12, scale, 4, 36);
        part(graphics, texture, bodyX + 4 * scale, legY, 4, 12, scale, 20, 52);
        part(graphics, texture, bodyX + 4 * scale, legY, 4, 12, scale, 4, 52);
        part(graphics, texture, headX, headY, 8, 8, scale, 8, 8);
        part(graphics, texture, headX, headY, 8, 8, scale, 40, 8);
    }

    /**
     * Stretches a partW by partH texel region at (u, v) of the 64x64 texture to partW*scale by
     * partH*scale screen pixels.
     */
    private static void part(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int partW, int partH, int scale, int u, int v) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, partW * scale, partH * scale, partW, partH, 64, 64);
    }
}
