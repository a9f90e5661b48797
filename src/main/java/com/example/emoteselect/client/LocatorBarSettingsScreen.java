/*
 * Settings page for the locator bar: a widget pill, a mode option whose label comes from the
 * current locator mode and which cycles that mode, and a live preview drawn below.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class LocatorBarSettingsScreen extends FeatureSettingsScreen {
    public LocatorBarSettingsScreen() {
        super(UiWidget.LOCATOR_BAR.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.LOCATOR_BAR);
        option("common.mode", () -> EmoteSelectPreferences.locatorBarMode().label(), EmoteSelectPreferences::cycleLocatorBarMode);
    }

    @Override
    protected int contentHeight() {
        // Reserves the bar's height plus 8 pixels for the preview drawn in extractContent.
        return LocatorBarRenderer.BAR_HEIGHT + 8;
    }

    @Override
    protected void extractContent(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        Minecraft client = Minecraft.getInstance();
        // The preview reads the player's heading and level, so it needs a world.
        if (client.player != null && client.level != null) {
            LocatorBarRenderer.renderPreview(graphics, client, x, y, 1.0F);
        }
    }
}
