package com.example.emoteselect.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

// Full-screen layer over the world while "color_saturation" is on. It can only lower contrast (towards grey)
// and brightness (towards black); hue, saturation and values above 1 are left as they are.
public final class VisualPostOverlayRenderer {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("emoteselect", "visual_post_overlay");

    private VisualPostOverlayRenderer() {
    }

    public static void register() {
        HudElementRegistry.addLast(ID, (graphics, deltaTracker) -> render(graphics));
    }

    private static void render(GuiGraphicsExtractor graphics) {
        if (Minecraft.getInstance().level == null || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.COLOR_SATURATION.id())) {
            return;
        }
        float contrast = EmoteSelectPreferences.colorSaturationContrast();
        float brightness = EmoteSelectPreferences.colorSaturationBrightness();
        if (contrast < 1.0F) {
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha(1.0F - contrast) | 0x808080);
        }
        if (brightness < 1.0F) {
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha(1.0F - brightness));
        }
    }

    private static int alpha(float amount) {
        return Math.round(amount * 255.0F) << 24;
    }
}
