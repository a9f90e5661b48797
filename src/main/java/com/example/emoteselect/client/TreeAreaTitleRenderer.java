/*
 * Shows one area title at a time as a HUD element added last to the registry. show replaces the
 * shared title and restarts its clock, so a newer title cuts off an older one. render draws the
 * title until 4500 ms have passed and then clears it, and FADE ramps opacity over the first and
 * last 600 ms.
 */
package com.example.emoteselect.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class TreeAreaTitleRenderer {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("emoteselect", "tree_area_title");
    // 90 ticks, the time TreeAreaManager waits before it reopens the editor after a preview
    private static final long DURATION_MILLIS = 4500L;
    private static final long FADE_MILLIS = 600L;
    /**
     * Shared between show and render; null means there is nothing to draw.
     */
    private static Title title;
    private static long shownAtMillis;

    private TreeAreaTitleRenderer() {
    }

    public static void register() {
        HudElementRegistry.addLast(ID, (graphics, deltaTracker) -> render(graphics));
    }

    /**
     * Takes the exit or enter text and colours from the area and keeps its style and animation; a
     * null area shows nothing.
     */
    public static void show(TreeArea area, boolean exit, TreeAreaManager.ScreenReturn returnScreen) {
        if (area == null) return;
        show(exit ? area.exitTitle() : area.enterTitle(), exit ? area.exitSubtitle() : area.enterSubtitle(),
                exit ? area.exitTitleColor() : area.enterTitleColor(), exit ? area.exitSubtitleColor() : area.enterSubtitleColor(),
                area.style(), area.animation());
    }

    /**
     * Null texts become empty strings, so render can measure them directly.
     */
    public static void show(String title, String subtitle, int titleColor, int subtitleColor, TreeArea.Style style, TreeArea.Animation animation) {
        TreeAreaTitleRenderer.title = new Title(title == null ? "" : title, subtitle == null ? "" : subtitle,
                titleColor, subtitleColor, style, animation);
        shownAtMillis = System.currentTimeMillis();
    }

    public static void showError() {
        show(ClientTranslations.get("areas.save_error"), "", 0xFFFF6868, 0xFFB8C7E6, TreeArea.Style.TREE, TreeArea.Animation.FADE);
    }

    private static void render(GuiGraphicsExtractor graphics) {
        long age = System.currentTimeMillis() - shownAtMillis;
        if (title == null || age >= DURATION_MILLIS) {
            title = null;
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Opacity is the time to the nearer end divided by 600 ms, capped at 1: age 300 gives 0.5,
        // age 2000 gives 1, age 4200 gives 300/600 = 0.5.
        float alpha = title.animation() == TreeArea.Animation.FADE
                ? Math.min(1.0F, Math.min(age, DURATION_MILLIS - age) / (float) FADE_MILLIS)
                : 1.0F;
        int center = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() / 4 - 22;
        // The title is drawn at double scale, so its width counts twice; the box is the wider of
        // title and subtitle plus 32.
        int titleWidth = client.font.width(title.title()) * 2;
        int width = Math.max(titleWidth, client.font.width(title.subtitle())) + 32;
        // PLAIN style skips the shadow, panel, outline and bottom rule and draws only the text.
        if (title.style() == TreeArea.Style.TREE) {
            graphics.fill(center - width / 2 + 3, y + 4, center + width / 2 + 3, y + 48, fade(0x88000000, alpha));
            graphics.fillGradient(center - width / 2, y, center + width / 2, y + 44, fade(0xEE070A12, alpha), fade(0xEE182034, alpha));
            graphics.outline(center - width / 2, y, width, 44, fade(title.titleColor(), alpha));
            graphics.fill(center - width / 2, y + 42, center + width / 2, y + 44, fade(title.titleColor(), alpha));
        }
        graphics.pose().pushMatrix();
        // After translating to the centre and doubling the scale, an x of minus half the unscaled
        // width centres the title.
        graphics.pose().translate(center, y + 7);
        graphics.pose().scale(2.0F, 2.0F);
        graphics.text(client.font, title.title(), -client.font.width(title.title()) / 2, 0, fade(title.titleColor(), alpha), true);
        graphics.pose().popMatrix();
        if (!title.subtitle().isEmpty()) {
            graphics.text(client.font, title.subtitle(), center - client.font.width(title.subtitle()) / 2, y + 29, fade(title.subtitleColor(), alpha), true);
        }
    }

    /**
     * Scales only the alpha byte and keeps the RGB: 0xEE (238) at alpha 0.5 becomes 119, and
     * results below 4 are raised to 4.
     */
    private static int fade(int color, float alpha) {
        int a = Math.round((color >>> 24) * alpha);
        return (Math.max(4, a) << 24) | (color & 0xFFFFFF);
    }

    private record Title(String title, String subtitle, int titleColor, int subtitleColor, TreeArea.Style style, TreeArea.Animation animation) {
    }
}
