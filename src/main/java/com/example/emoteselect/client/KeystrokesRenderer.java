/*
 * Draws a grid of WASD, mouse-button and jump keys whose cells turn white while their key mappings
 * are held. render checks the KEYSTROKES widget flag and reads position and scale from
 * EmoteSelectPreferences. renderAt then lays out the cells in unscaled units under a
 * translate-and-scale transform, and width and height apply the same constants to report the
 * scaled box.
 */
package com.example.emoteselect.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class KeystrokesRenderer {
    /**
     * Unscaled layout: BASE_WIDTH is 3*20+2*2 = 64, each mouse cell is (64-2)/2 = 31 wide so LMB,
     * gap and RMB fill exactly 64, and BASE_HEIGHT is three 22-pixel rows plus the 10-pixel jump
     * bar, 76.
     */
    private static final int KEY = 20;
    private static final int GAP = 2;
    private static final int BASE_WIDTH = 3 * KEY + 2 * GAP;
    private static final int MOUSE_WIDTH = (BASE_WIDTH - GAP) / 2;
    private static final int JUMP_HEIGHT = 10;
    private static final int BASE_HEIGHT = 3 * (KEY + GAP) + JUMP_HEIGHT;

    private KeystrokesRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.KEYSTROKES.id())) {
            return;
        }
        renderAt(graphics, client, EmoteSelectPreferences.keystrokesX(), EmoteSelectPreferences.keystrokesY(),
                EmoteSelectPreferences.keystrokesScale(), false);
    }

    public static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale, boolean preview) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        key(graphics, client, client.options.keyUp, "W", KEY + GAP, 0, KEY, KEY);
        key(graphics, client, client.options.keyLeft, "A", 0, KEY + GAP, KEY, KEY);
        key(graphics, client, client.options.keyDown, "S", KEY + GAP, KEY + GAP, KEY, KEY);
        key(graphics, client, client.options.keyRight, "D", 2 * (KEY + GAP), KEY + GAP, KEY, KEY);
        key(graphics, client, client.options.keyAttack, "LMB", 0, 2 * (KEY + GAP), MOUSE_WIDTH, KEY);
        key(graphics, client, client.options.keyUse, "RMB", MOUSE_WIDTH + GAP, 2 * (KEY + GAP), MOUSE_WIDTH, KEY);
        key(graphics, client, client.options.keyJump, "", 0, 3 * (KEY + GAP), BASE_WIDTH, JUMP_HEIGHT);
        graphics.pose().popMatrix();
    }

    public static int width(float scale) {
        // At scale 1.5 this gives round(96.0) = 96, and height gives round(114.0) = 114.
        return Math.round(BASE_WIDTH * scale);
    }

    public static int height(float scale) {
        return Math.round(BASE_HEIGHT * scale);
    }

    private static void key(GuiGraphicsExtractor graphics, Minecraft client, KeyMapping mapping, String label,
            int x, int y, int width, int height) {
        boolean down = mapping.isDown();
        int color = EmoteSelectPreferences.hudColor(UiWidget.KEYSTROKES.id());
        // A held key fills white and gets a black label; otherwise the widget's transparency
        // preference picks the translucent or the near-opaque background.
        int background = EmoteSelectPreferences.hudTransparent(UiWidget.KEYSTROKES.id()) ? 0x66000000 : 0xDD05070D;
        graphics.fill(x, y, x + width, y + height, down ? 0xCCFFFFFF : background);
        graphics.outline(x, y, width, height, 0xFF4B5875);
        // The jump cell has no label, so it gets a 24-pixel line across its middle; text cells put
        // the label (20-8)/2 = 6 pixels down.
        if (label.isEmpty()) {
            graphics.fill(x + width / 2 - 12, y + height / 2, x + width / 2 + 12, y + height / 2 + 1, down ? 0xFF000000 : color);
        } else {
            graphics.centeredText(client.font, label, x + width / 2, y + (height - 8) / 2, down ? 0xFF000000 : color);
        }
    }
}
