/*
 * Edits one death-message template (id "default") in a single-line text field inside the shared
 * settings panel. The text is loaded from preferences when the screen is built and edited in
 * memory by clicks, typed characters and Backspace. save writes it back when the field loses
 * focus, on Escape or Enter, or when the screen closes. The reset button clears the stored
 * template and empties the field.
 */
package com.example.emoteselect.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

public final class CustomDeathMessageScreen extends FeatureSettingsScreen {
    private static final String TEMPLATE_ID = "default";

    /**
     * Working copy of the template; it can differ from the stored value until save runs.
     */
    private String text = EmoteSelectPreferences.customDeathMessageTemplate(TEMPLATE_ID);
    /**
     * Set only by a left click inside the field box; any other click, Escape or Enter clears it.
     */
    private boolean focused;

    public CustomDeathMessageScreen(Screen parent) {
        super(UiWidget.CUSTOM_DEATH_MESSAGE.label(), () -> parent);
        widgetPill(UiWidget.CUSTOM_DEATH_MESSAGE);
        resetButton(() -> {
            EmoteSelectPreferences.resetCustomDeathMessageTemplate(TEMPLATE_ID);
            // Empties the field as well, so it no longer shows the template that was just reset.
            text = "";
        });
    }

    @Override
    protected int contentHeight() {
        // Room for the 12 px label line plus the 16 px field that starts at y + 12, with a little
        // space below.
        return 36;
    }

    @Override
    protected void extractContent(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        graphics.text(font, ClientTranslations.get("death_message.template"), x, y, 0xFF9AA8C7);
        // Same box as the hit test in mouseClicked: contentLeft()/contentTop() equal the x and y
        // passed here, and the field starts 12 px lower.
        boolean hovered = inside(mouseX, mouseY, x, y + 12, ROW_WIDTH, 16);
        graphics.fill(x, y + 12, x + ROW_WIDTH, y + 28, 0xAA0A0D14);
        graphics.outline(x, y + 12, ROW_WIDTH, 16, focused ? 0xFFFFFFFF : hovered ? 0xFF65C7FF : 0x774B5875);
        String shown = text;
        // Drops characters from the front until the text fits inside the box with 5 px padding
        // each side, so the end where typing happens stays visible. An empty string has width 0
        // and ends the loop at once.
        while (font.width(shown) > ROW_WIDTH - 10) {
            shown = shown.substring(1);
        }
        graphics.text(font, shown, x + 5, y + 16, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean wasFocused = focused;
        // Any click recomputes focus, so a right click or a click anywhere outside the field
        // unfocuses it.
        focused = event.button() == 0 && inside(event.x(), event.y(), contentLeft(), contentTop() + 12, ROW_WIDTH, 16);
        // Leaving the field by clicking elsewhere commits the edit.
        if (wasFocused && !focused) {
            save();
        }
        // The click is consumed only when it focused the field; otherwise the pill, rows, Reset
        // and Back are handled by the superclass.
        return focused || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (focused) {
            // Removes the last UTF-16 char; on empty text Backspace falls through to the default
            // handling.
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !text.isEmpty()) {
                text = text.substring(0, text.length() - 1);
                return true;
            }
            // While focused, the first Escape only leaves the field and saves; only a later Escape
            // reaches Screen's default handling.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_ENTER) {
                focused = false;
                save();
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // While focused, every allowed character is consumed even when it is not appended, so
        // nothing else reacts to it.
        if (focused && event.isAllowedChatCharacter()) {
            // The limit counts UTF-16 chars and is checked before appending.
            if (text.length() < 160) {
                text += event.codepointAsString();
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Saves before the superclass switches to the back screen.
        save();
        super.onClose();
    }

    private void save() {
        // Writes only when the text differs, then re-reads the stored value so the field shows
        // exactly what preferences hold after the write.
        if (!text.equals(EmoteSelectPreferences.customDeathMessageTemplate(TEMPLATE_ID))) {
            EmoteSelectPreferences.setCustomDeathMessageTemplate(TEMPLATE_ID, text);
            text = EmoteSelectPreferences.customDeathMessageTemplate(TEMPLATE_ID);
        }
    }
}
