/*
 * Settings panel for the better-emotes widget: it turns the widget on or off, captures the input
 * that cancels an emote, resets that input, and goes back to the UI settings screen. While the
 * listening flag is set, the next mouse click or key press is stored as the binding instead of
 * being handled normally. Bindings are stored as "mouse:<button>" or "key:<code>" strings. Every
 * frame reads the preferences again, so labels always show the stored state.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class BetterEmotesScreen extends Screen {
    private static final int WIDTH = 250;
    private static final int HEIGHT = 132;

    /**
     * True between clicking the binding button and the next input; mouseClicked and keyPressed
     * check it before anything else.
     */
    private boolean listening;

    public BetterEmotesScreen() {
        super(Component.literal(ClientTranslations.get("better_emotes.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 38, theme.header());
        graphics.fill(x, y + 36, x + WIDTH, y + 38, theme.accent());
        graphics.text(font, ClientTranslations.get("better_emotes.title"), x + 16, y + 13, theme.text());

        // The enabled state is read twice, once for the on/off label and once for its accent
        // colour.
        button(graphics, x + WIDTH - 86, y + 10, 68, ClientTranslations.get(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BETTER_EMOTES.id()) ? "common.on" : "common.off"), mouseX, mouseY, EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BETTER_EMOTES.id()) ? 0xff75f0a6 : theme.accent());

        graphics.text(font, ClientTranslations.get("better_emotes.cancel_key"), x + 18, y + 52, 0xff9aa8c7);
        // While capturing, the button shows a prompt instead of the current binding label.
        String label = listening ? ClientTranslations.get("better_emotes.listening") : EmoteSelectPreferences.cancelEmoteInputLabel();
        button(graphics, x + 18, y + 68, WIDTH - 36, label, mouseX, mouseY, listening ? theme.warmAccent() : theme.accent());
        button(graphics, x + 18, y + 98, 104, ClientTranslations.get("common.reset"), mouseX, mouseY, 0xffffd166);
        button(graphics, x + 128, y + 98, 104, ClientTranslations.get("common.back"), mouseX, mouseY, theme.accent());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button is captured here before the hit tests, so a click on another button
        // while listening only sets the binding.
        if (listening) {
            EmoteSelectPreferences.setCancelEmoteInput("mouse:" + event.button());
            listening = false;
            return true;
        }
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // These hit areas must match the rectangles drawn in extractRenderState.
        if (inside(event.x(), event.y(), x + WIDTH - 86, y + 10, 68, 18)) {
            EmoteSelectPreferences.toggleUiWidget(UiWidget.BETTER_EMOTES.id());
        } else if (inside(event.x(), event.y(), x + 18, y + 68, WIDTH - 36, 18)) {
            listening = true;
        } else if (inside(event.x(), event.y(), x + 18, y + 98, 104, 18)) {
            // Reset stores mouse button 0 as the cancel input.
            EmoteSelectPreferences.setCancelEmoteInput("mouse:0");
        } else if (inside(event.x(), event.y(), x + 128, y + 98, 104, 18)) {
            Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
        } else {
            return super.mouseClicked(event, doubleClick);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (listening) {
            // Escape cancels the capture and leaves the binding unchanged, so Escape itself cannot
            // be bound here.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                listening = false;
            } else {
                // The GLFW key code is stored as-is in the binding string.
                EmoteSelectPreferences.setCancelEmoteInput("key:" + event.key());
                listening = false;
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Closing returns to the UI settings screen instead of dismissing every menu.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xee263246 : 0xcc171c29);
        graphics.outline(x, y, width, 18, hovered ? 0xffffffff : accent);
        graphics.centeredText(font, trim(text, width - 8), x + width / 2, y + 5, 0xffffffff);
    }

    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Clamps to zero so a very narrow button still yields just "..." instead of a negative
        // width.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("...")) ) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
