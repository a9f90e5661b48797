/*
 * Draws a now-playing box with the current track name. render draws it in the HUD only while a
 * track is active and the popup preference is on, taking position and scale from the
 * MUSIC_NOW_PLAYING HUD preferences. renderAt draws the box at a given spot and scale, for both
 * the HUD and previews.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class TreeMusicNowPlayingHudRenderer {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 30;

    private TreeMusicNowPlayingHudRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.treeMusicNowPlayingPopup() || TreeMusicManager.current() == null) {
            return;
        }
        String id = UiWidget.MUSIC_NOW_PLAYING.id();
        float scale = EmoteSelectPreferences.hudScale(id);
        // The default passed to hudX puts the scaled box 6 pixels in from the right edge; hudY
        // gets 6 from the top.
        int x = EmoteSelectPreferences.hudX(id, graphics.guiWidth() - Math.round(WIDTH * scale) - 6);
        int y = EmoteSelectPreferences.hudY(id, 6);
        renderAt(graphics, client, x, y, scale, false);
    }

    public static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale, boolean preview) {
        String track = TreeMusicManager.nowPlaying();
        // A preview with no track shows sample text instead of an empty line.
        if (track.isEmpty() && preview) {
            track = "Artist - Song";
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.fill(2, 2, WIDTH + 2, HEIGHT + 2, 0x66000000);
        graphics.fillGradient(0, 0, WIDTH, HEIGHT, 0xEE070A12, 0xEE182034);
        graphics.outline(0, 0, WIDTH, HEIGHT, 0xFF65C7FF);
        graphics.text(client.font, "\u266A " + ClientTranslations.get("music.now_playing"), 6, 5, 0xFF9AA8C7);
        // Cuts the name to the 148 pixels inside the padding, with no ellipsis.
        graphics.text(client.font, client.font.plainSubstrByWidth(track, WIDTH - 12), 6, 17, 0xFFFFD166);
        graphics.pose().popMatrix();
    }

    public static int width(float scale) {
        return Math.round(WIDTH * scale);
    }

    public static int height(float scale) {
        // Scaled box size: scale 0.75 gives 120 by round(22.5) = 23.
        return Math.round(HEIGHT * scale);
    }
}
