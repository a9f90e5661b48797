/*
 * Lets the player type a timer length, shown with a trailing cursor in a themed panel. On Done or
 * Enter, the text is parsed into seconds, saved in EmoteSelectPreferences, and the timer is
 * started. The text starts from the stored duration as formatted by ModTimerRenderer, changes only
 * through charTyped and Backspace, and is parsed only inside start. Closing goes to the timer
 * widget's settings screen rather than to a remembered parent.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// Picks the countdown length as [h:]m:ss (or plain seconds) and starts the timer.
public class TimerDurationScreen extends Screen {
    private static final int WIDTH = 238;
    private static final int HEIGHT = 154;
    private static final int BUTTON_WIDTH = 190;
    private static final int BUTTON_HEIGHT = 22;

    /**
     * The raw text being edited. It is not validated until start runs, so it may hold strings such
     * as "::" or "1:".
     */
    private String duration = ModTimerRenderer.format(EmoteSelectPreferences.timerDurationSeconds());

    TimerDurationScreen() {
        super(Component.literal(UiWidget.TIMER.label()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (this.width - WIDTH) / 2;
        int y = Math.max(8, (this.height - HEIGHT) / 2);
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 42, theme.header());
        graphics.fill(x, y + 40, x + WIDTH, y + 42, theme.accent());
        graphics.fill(x + 12, y + 10, x + 17, y + 32, 0xFFFFD166);
        graphics.text(font, UiWidget.TIMER.label(), x + 26, y + 10, theme.text());

        graphics.fill(x + 24, y + 54, x + 24 + BUTTON_WIDTH, y + 54 + BUTTON_HEIGHT, 0xAA0A0D14);
        graphics.outline(x + 24, y + 54, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFFFFFFFF);
        // The appended underscore acts as a text cursor; it is display only and never becomes part
        // of duration.
        graphics.centeredText(font, duration + "_", x + 24 + BUTTON_WIDTH / 2, y + 61, 0xFFFFFFFF);
        drawButton(graphics, x + 24, y + 82, ClientTranslations.get("common.done"), mouseX, mouseY, theme);
        drawButton(graphics, x + 24, y + 110, ClientTranslations.get("common.back"), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        // x already includes the 24-pixel inset used when drawing, so these hit boxes match the
        // Done and Back buttons.
        int x = (this.width - WIDTH) / 2 + 24;
        int y = Math.max(8, (this.height - HEIGHT) / 2);
        if (inside(event.x(), event.y(), x, y + 82, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            start();
            return true;
        }
        if (inside(event.x(), event.y(), x, y + 110, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Backspace on empty text falls through to the base handler.
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !duration.isEmpty()) {
            duration = duration.substring(0, duration.length() - 1);
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_ENTER) {
            start();
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String typed = event.codepointAsString();
        // Only digits and colons are accepted, and the length is capped at 8, which still fits
        // h:mm:ss such as "12:30:00".
        if (event.isAllowedChatCharacter() && typed.matches("[0-9:]") && duration.length() < 8) {
            duration += typed;
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Returns to the timer's settings screen, whichever screen opened this one.
        Minecraft.getInstance().gui.setScreen(new HudWidgetSettingsScreen(UiWidget.TIMER));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void start() {
        // The -1 limit keeps trailing empty parts, so "5:" splits into "5" and "" and is rejected
        // below.
        String[] parts = duration.split(":", -1);
        // More than three parts does nothing, and the screen stays open with the text unchanged.
        if (parts.length > 3) {
            return;
        }
        long seconds = 0L;
        for (String part : parts) {
            if (part.isEmpty()) {
                return;
            }
            // Each earlier part is multiplied by 60, so "1:02:03" gives (1*60+2)*60+3 = 3723.
            // Parts are not range-checked, so "90" means 90 seconds and "1:75" means 135.
            seconds = seconds * 60L + Long.parseLong(part);
        }
        // A total of zero changes nothing and keeps the screen open.
        if (seconds > 0L) {
            // The long is capped at Integer.MAX_VALUE before the int cast, so the stored value
            // cannot wrap.
            EmoteSelectPreferences.setTimerDurationSeconds((int) Math.min(Integer.MAX_VALUE, seconds));
            EmoteSelectPreferences.startTimer();
            onClose();
        }
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        // The shadow is offset 2 pixels right and 3 down from the button.
        graphics.fill(x + 2, y + 3, x + BUTTON_WIDTH + 2, y + BUTTON_HEIGHT + 3, 0x66000000);
        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? theme.text() : theme.accent());
        graphics.centeredText(font, label, x + BUTTON_WIDTH / 2, y + 7, 0xFFFFFFFF);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The left and top edges count as inside; the right and bottom edges do not.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
