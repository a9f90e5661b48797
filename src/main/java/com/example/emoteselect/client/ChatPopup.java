/*
 * show overwrites the title, the message and the expiry time held in static fields. render then
 * draws a shadowed, outlined box in the top right until that time passes. Each line is cut to 180
 * pixels with "..." appended.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

// A short notice in the top right corner of the HUD; a new one replaces the current one.
public final class ChatPopup {
    // Wall-clock time, because the HUD is not drawn while a screen is open.
    private static final long SHOW_MILLIS = 5000L;
    private static final int MAX_TEXT_WIDTH = 180;
    private static String title = "";
    private static String message = "";
    private static long hideAtMillis;

    private ChatPopup() {
    }

    /**
     * When message is empty but screenshotName is not, the body becomes the translated
     * "chat.screenshot" text with the name filled in. Both strings must be non-null, because
     * isEmpty is called on them.
     */
    public static void show(String title, String message, String screenshotName) {
        ChatPopup.title = title;
        ChatPopup.message = message.isEmpty() && !screenshotName.isEmpty()
                ? ClientTranslations.get("chat.screenshot", screenshotName) : message;
        hideAtMillis = System.currentTimeMillis() + SHOW_MILLIS;
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (System.currentTimeMillis() >= hideAtMillis) {
            return;
        }
        Font font = client.font;
        String top = trim(font, title);
        String body = trim(font, message);
        // Adds 20 px of padding: the text starts 10 px in from the left edge, which leaves 10 px
        // on the right.
        int width = Math.max(font.width(top), font.width(body)) + 20;
        // A height of 22 px fits only the title; 34 px adds room for the body line at y + 20.
        int height = body.isEmpty() ? 22 : 34;
        int x = graphics.guiWidth() - width - 6;
        int y = 6;
        graphics.fill(x + 3, y + 4, x + width + 3, y + height + 4, 0x88000000);
        graphics.fillGradient(x, y, x + width, y + height, 0xEE070A12, 0xEE182034);
        graphics.outline(x, y, width, height, 0xFF65C7FF);
        graphics.text(font, top, x + 10, y + 7, 0xFFFFD166);
        if (!body.isEmpty()) {
            graphics.text(font, body, x + 10, y + 20, 0xFFFFFFFF);
        }
    }

    /**
     * Shortens the text so that the cut text plus the dots fits within 180 px.
     */
    private static String trim(Font font, String text) {
        if (font.width(text) <= MAX_TEXT_WIDTH) {
            return text;
        }
        return font.plainSubstrByWidth(text, MAX_TEXT_WIDTH - font.width("...")) + "...";
    }
}
