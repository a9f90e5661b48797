/*
 * Shows three lines from the local player's custom statistics: deaths, player kills and distance
 * walked. Each line is formatted through ClientTranslations, and stat reads each value and rounds
 * it after dividing.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;

// Read-only; EmoteSelectClient keeps the statistics fresh with REQUEST_STATS.
public final class ClientStatisticsScreen extends FeatureSettingsScreen {
    public ClientStatisticsScreen() {
        super(UiWidget.STATISTICS.label(), UiSettingsScreen::new);
        widgetPill(UiWidget.STATISTICS);
    }

    @Override
    protected int contentHeight() {
        // Three text rows spaced 14 px apart, plus the height of the last line, fit within 40 px.
        return 40;
    }

    @Override
    protected void extractContent(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        graphics.text(font, ClientTranslations.get("hud.deaths", stat(Stats.DEATHS, 1)), x, y, 0xFFFFFFFF);
        graphics.text(font, ClientTranslations.get("hud.kills", stat(Stats.PLAYER_KILLS, 1)), x, y + 14, 0xFFFFFFFF);
        // Walking distance is stored in centimetres, so dividing by 100 gives metres; 12345
        // becomes 123.
        graphics.text(font, ClientTranslations.get("hud.distance", stat(Stats.WALK_ONE_CM, 100)), x, y + 28, 0xFFFFFFFF);
    }

    private static Object stat(Identifier id, int divisor) {
        Minecraft client = Minecraft.getInstance();
        // Returns "n/a" when there is no player. Math.round of a double yields a long.
        return client.player == null ? "n/a" : Math.round(client.player.getStats().getValue(Stats.CUSTOM.get(id)) / (double) divisor);
    }
}
