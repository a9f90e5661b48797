/*
 * Draws the in-game crosshair, either as the plain sprite or, when the tree crosshair preference
 * is on, as a custom shape built from filled rectangles. render reads size, gap, colour, opacity
 * and style from EmoteSelectPreferences on every call. It tries the user-painted pixel grid first
 * and falls back to a named preset shape drawn by drawShape. Every shape ends in drawRect, which
 * either fills with a colour or, in inverted mode, stretches a one-pixel white texture that
 * ensureInvertTexture registers on first use. The two static flags record the outcome of that
 * registration.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class TreeCrosshairRenderer {
    /**
     * ensureInvertTexture registers the one-pixel white texture under this identifier, and
     * drawInvertedRect blits it by the same identifier, so the two must stay matched.
     */
    private static final Identifier INVERT_PIXEL = Identifier.fromNamespaceAndPath("emoteselect", "tree_crosshair_invert_pixel");

    /**
     * Latched true once the texture is registered and uploaded; after that, ensureInvertTexture
     * returns at once.
     */
    private static boolean invertTextureRegistered;
    /**
     * Latched true after setup throws, so setup is not tried again and inverted rectangles fall
     * back to plain white fills.
     */
    private static boolean invertTextureFailed;

    private TreeCrosshairRenderer() {
    }

    /**
     * redEntityTarget forces solid opaque red and turns off both inversion and the outline.
     */
    public static void render(
        GuiGraphicsExtractor graphics,
        RenderPipeline pipeline,
        Identifier sprite,
        int x,
        int y,
        int width,
        int height,
        boolean redEntityTarget
    ) {
        // With the preference off, the given sprite is drawn unchanged, tinted opaque red when
        // redEntityTarget is set.
        if (!EmoteSelectPreferences.treeCrosshairEnabled()) {
            if (redEntityTarget) {
                graphics.blitSprite(pipeline, sprite, x, y, width, height, 0xFFFF0000);
            } else {
                graphics.blitSprite(pipeline, sprite, x, y, width, height);
            }
            return;
        }

        // The centre is the middle of the box the sprite would have filled; integer division
        // rounds down, so a 15-wide box at x 0 centres on 7.
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        float scale = EmoteSelectPreferences.treeCrosshairScale();
        // Each size preference is multiplied by scale and rounded; width, height and thickness
        // stay at least 1 and the gap at least 0, so a width of 5 at scale 1.5 gives round(7.5) =
        // 8.
        int lineWidth = Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairWidth() * scale));
        int lineHeight = Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairHeight() * scale));
        int thickness = Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairThickness() * scale));
        int gap = Math.max(0, Math.round(EmoteSelectPreferences.treeCrosshairGap() * scale));
        boolean inverted = EmoteSelectPreferences.treeCrosshairInverted();
        boolean renderInverted = inverted && !redEntityTarget;
        // Opacity is applied only to non-red colours; an opacity of 0.5 gives round(127.5) = 128,
        // which is alpha 0x80.
        int color = redEntityTarget ? 0xFFFF0000 : TreeCrosshairRenderer.animatedColor();
        if (!redEntityTarget) {
            color = withAlpha(color, Math.round(EmoteSelectPreferences.treeCrosshairOpacity() * 255.0F));
        }
        if (renderInverted) {
            color = withAlpha(0xFFFFFFFF, Math.round(EmoteSelectPreferences.treeCrosshairOpacity() * 255.0F));
        }

        // The painted grid is used only when it holds at least canvasSize squared cells and
        // drawPixels reports at least one set cell; an all-empty grid falls through to the preset
        // shape.
        boolean[] pixels = EmoteSelectPreferences.treeCrosshairPixels();
        if (pixels != null && pixels.length >= EmoteSelectPreferences.treeCrosshairCanvasSize() * EmoteSelectPreferences.treeCrosshairCanvasSize()
                && drawPixels(graphics, centerX, centerY, pixels, color, renderInverted)) {
            return;
        }

        // Outline alpha scales to 220 instead of 255, so even at full opacity the outline is drawn
        // at alpha 220.
        int outline = withAlpha(EmoteSelectPreferences.treeCrosshairOutlineColor(), Math.round(EmoteSelectPreferences.treeCrosshairOpacity() * 220.0F));
        // The outline is the same preset drawn first with a thicker stroke, so the main shape
        // drawn after it covers the middle of each outline stroke. Thickness 2 with an outline
        // setting of 1 gives a stroke of 3.
        if (!redEntityTarget && !renderInverted && EmoteSelectPreferences.treeCrosshairOutline()) {
            int outlineThickness = thickness + Math.max(1, EmoteSelectPreferences.treeCrosshairOutlineThickness());
            drawShape(graphics, centerX, centerY, lineWidth, lineHeight, outlineThickness, gap, outline, EmoteSelectPreferences.treeCrosshairPreset(), false);
        }

        drawShape(graphics, centerX, centerY, lineWidth, lineHeight, thickness, gap, color, EmoteSelectPreferences.treeCrosshairPreset(), renderInverted);
    }

    /**
     * Draws the saved grid at an explicit cell size, ignoring the scale preference, never
     * inverted. A grid that is too short draws nothing.
     */
    public static void renderPreview(GuiGraphicsExtractor graphics, int centerX, int centerY, int pixelSize) {
        drawPixels(graphics, centerX, centerY, EmoteSelectPreferences.treeCrosshairPixels(), TreeCrosshairRenderer.animatedColor(), Math.max(1, pixelSize));
    }

    /**
     * Same as the other preview, but for a grid passed in by the caller.
     */
    public static void renderPreview(GuiGraphicsExtractor graphics, int centerX, int centerY, boolean[] pixels, int pixelSize) {
        drawPixels(graphics, centerX, centerY, pixels, TreeCrosshairRenderer.animatedColor(), Math.max(1, pixelSize));
    }

    /**
     * Returns the configured colour with its own alpha. When rainbow is on, it returns an opaque
     * colour whose hue loops every 2400 ms at saturation 0.72 and full brightness; a clock
     * remainder of 600 ms gives hue 0.25.
     */
    public static int animatedColor() {
        int base = EmoteSelectPreferences.treeCrosshairColor();
        if (!EmoteSelectPreferences.treeCrosshairRainbow()) {
            return base;
        }
        float hue = (System.currentTimeMillis() % 2400L) / 2400.0F;
        int rgb = Color.HSBtoRGB(hue, 0.72F, 1.0F);
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /**
     * Unknown preset names take the default four-arm cross branch. preset must not be null, since
     * a switch on a null String throws NullPointerException.
     */
    private static void drawShape(GuiGraphicsExtractor graphics, int cx, int cy, int lineWidth, int lineHeight, int thickness, int gap, int color, String preset, boolean inverted) {
        switch (preset) {
            // DOT is a square of side 2 * thickness + 1 centred on the centre pixel; thickness 2
            // gives a 5x5 square starting at cx - 2.
            case "DOT" -> drawRect(graphics, cx - thickness, cy - thickness, thickness * 2 + 1, thickness * 2 + 1, color, inverted);
            // The ring radius is gap plus half the line width, never below 4; gap 2 and line width
            // 8 give 6.
            case "CIRCLE" -> drawCircle(graphics, cx, cy, Math.max(4, gap + lineWidth / 2), thickness, color, false, inverted);
            case "CIRCLE_DOT" -> {
                drawCircle(graphics, cx, cy, Math.max(4, gap + lineWidth / 2), thickness, color, false, inverted);
                drawRect(graphics, cx - thickness, cy - thickness, thickness * 2 + 1, thickness * 2 + 1, color, inverted);
            }
            case "T_SHAPE" -> {
                // T_SHAPE keeps only the upper vertical arm and adds a horizontal bar of the full
                // lineWidth whose top edge is the centre row.
                drawRect(graphics, cx - thickness / 2, cy - gap - lineHeight, thickness, lineHeight, color, inverted);
                drawRect(graphics, cx - lineWidth / 2, cy, lineWidth, thickness, color, inverted);
            }
            case "X_SHAPE" -> drawX(graphics, cx, cy, Math.max(lineWidth, lineHeight), thickness, color, inverted);
            default -> {
                // The cross leaves 2 * gap + 1 free rows and columns around the centre. With gap 2
                // and lineHeight 6, the top arm spans cy - 8 to cy - 3 and the bottom arm spans cy
                // + 3 to cy + 8.
                drawRect(graphics, cx - thickness / 2, cy - gap - lineHeight, thickness, lineHeight, color, inverted);
                drawRect(graphics, cx - thickness / 2, cy + gap + 1, thickness, lineHeight, color, inverted);
                drawRect(graphics, cx - gap - lineWidth, cy - thickness / 2, lineWidth, thickness, color, inverted);
                drawRect(graphics, cx + gap + 1, cy - thickness / 2, lineWidth, thickness, color, inverted);
            }
        }
    }

    private static boolean drawPixels(GuiGraphicsExtractor graphics, int cx, int cy, boolean[] pixels, int color) {
        return drawPixels(graphics, cx, cy, pixels, color, false);
    }

    /**
     * Cell size follows the scale preference at two screen pixels per cell at scale 1; scale 1.5
     * gives 3.
     */
    private static boolean drawPixels(GuiGraphicsExtractor graphics, int cx, int cy, boolean[] pixels, int color, boolean inverted) {
        return drawPixels(graphics, cx, cy, pixels, color, Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairScale() * 2.0F)), inverted);
    }

    private static boolean drawPixels(GuiGraphicsExtractor graphics, int cx, int cy, boolean[] pixels, int color, int pixelSize) {
        return drawPixels(graphics, cx, cy, pixels, color, pixelSize, false);
    }

    /**
     * Returns whether any cell was drawn, which render uses to decide on the preset fallback.
     * Cells are row-major, so cell (row, col) is pixels[row * size + col].
     */
    private static boolean drawPixels(GuiGraphicsExtractor graphics, int cx, int cy, boolean[] pixels, int color, int pixelSize, boolean inverted) {
        int size = EmoteSelectPreferences.treeCrosshairCanvasSize();
        if (pixels == null || pixels.length < size * size) {
            return false;
        }
        boolean any = false;
        // The grid is centred on the given point: a 16-cell canvas with 2-pixel cells starts at cx
        // - 16, and its last column covers cx + 14 to cx + 15.
        int startX = cx - (size * pixelSize) / 2;
        int startY = cy - (size * pixelSize) / 2;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (!pixels[row * size + col]) {
                    continue;
                }
                any = true;
                int x = startX + col * pixelSize;
                int y = startY + row * pixelSize;
                drawRect(graphics, x, y, pixelSize, pixelSize, color, inverted);
            }
        }
        return any;
    }

    private static void drawCircle(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int color, boolean fill, boolean inverted) {
        // The ring is approximated by stamping thickness-sized squares at evenly spaced angles.
        // There are at least 20 stamps, or six per unit of radius, so radius 6 gives 36.
        int steps = Math.max(20, radius * 6);
        for (int i = 0; i < steps; i++) {
            double angle = Math.PI * 2.0D * i / steps;
            int px = cx + Mth.floor(Math.cos(angle) * radius);
            int py = cy + Mth.floor(Math.sin(angle) * radius);
            drawRect(graphics, px - thickness / 2, py - thickness / 2, thickness, thickness, color, inverted);
        }
        if (fill) {
            drawRect(graphics, cx - thickness, cy - thickness, thickness * 2, thickness * 2, color, inverted);
        }
    }

    /**
     * Stamps squares along both diagonals from -radius to radius, giving 2 * radius + 1 per
     * diagonal; the centre square is drawn twice.
     */
    private static void drawX(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int color, boolean inverted) {
        for (int i = -radius; i <= radius; i++) {
            drawRect(graphics, cx + i - thickness / 2, cy + i - thickness / 2, thickness, thickness, color, inverted);
            drawRect(graphics, cx + i - thickness / 2, cy - i - thickness / 2, thickness, thickness, color, inverted);
        }
    }

    private static void drawRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        drawRect(graphics, x, y, width, height, color, false);
    }

    /**
     * Widths and heights below 1 are raised to 1, so no rectangle is empty. Inverted rectangles
     * ignore color.
     */
    private static void drawRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color, boolean inverted) {
        int safeWidth = Math.max(1, width);
        int safeHeight = Math.max(1, height);
        if (inverted) {
            drawInvertedRect(graphics, x, y, safeWidth, safeHeight);
        } else {
            graphics.fill(x, y, x + safeWidth, y + safeHeight, color);
        }
    }

    /**
     * If the texture cannot be set up, the rectangle is filled opaque white. Otherwise the 1x1
     * texture region is stretched over the whole rectangle through the CROSSHAIR pipeline.
     */
    private static void drawInvertedRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        if (!ensureInvertTexture()) {
            graphics.fill(x, y, x + width, y + height, 0xFFFFFFFF);
            return;
        }
        graphics.blit(RenderPipelines.CROSSHAIR, INVERT_PIXEL, x, y, 0.0F, 0.0F, width, height, 1, 1);
    }

    /**
     * Builds a 1x1 opaque white image, wraps it in a DynamicTexture, registers it under
     * INVERT_PIXEL and uploads it. Any Throwable, errors included, marks setup as failed for good
     * and is printed to standard error.
     */
    private static boolean ensureInvertTexture() {
        if (invertTextureRegistered) {
            return true;
        }
        if (invertTextureFailed) {
            return false;
        }

        try {
            NativeImage image = new NativeImage(1, 1, false);
            image.setPixelABGR(0, 0, 0xFFFFFFFF);
            DynamicTexture texture = new DynamicTexture(() -> "tree_crosshair_invert_pixel", image);
            Minecraft.getInstance().getTextureManager().register(INVERT_PIXEL, texture);
            texture.upload();
            invertTextureRegistered = true;
            return true;
        } catch (Throwable throwable) {
            invertTextureFailed = true;
            System.err.println("[TreeClient] Inverted crosshair texture setup failed; falling back to static crosshair: " + throwable);
            return false;
        }
    }

    /**
     * Keeps the low 24 colour bits and replaces the alpha byte with alpha clamped to 0..255, so
     * 300 becomes 255 and negative values become 0.
     */
    private static int withAlpha(int color, int alpha) {
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }
}
