/*
 * Shows the countdown to a timer end time stored in preferences as a HUD text box. The remaining
 * milliseconds get 999 added before dividing by 1000, which rounds up to whole seconds, so 1500 ms
 * left shows 0:02. Past the end time the value is clamped at zero.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ModTimerRenderer {
    private ModTimerRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        long endMillis = EmoteSelectPreferences.timerEndMillis();
        // An end time of zero or less means no timer is set.
        if (endMillis <= 0L || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TIMER.id())) {
            return;
        }
        // Same text box as the "Timer: 5:00" sample of HudWidgetPositionScreen; an expired timer stays at 0:00 until stopped.
        UiOverlayRenderer.renderTextWidget(graphics, client, UiWidget.TIMER,
                EmoteSelectPreferences.uiWidgetPosition(UiWidget.TIMER.id()), 0,
                "Timer: " + format(Math.max(0L, (endMillis - System.currentTimeMillis() + 999L) / 1000L)));
    }

    /**
     * Hours appear only from 3600 s: 3725 s gives 1:02:05, 125 s gives 2:05.
     */
    static String format(long seconds) {
        return seconds >= 3600L
                ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
                : String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }
}
