/*
 * Shows a settings panel for one HUD widget, made of a column of buttons whose labels reflect
 * current preferences and whose clicks toggle values or open other screens. Drawing and click
 * handling compute the same layout separately. The panel is centred horizontally and vertically,
 * but kept at least 8 px from the top. Buttons start 54 px below the panel top and are spaced 28
 * px apart, and the armor widget inserts two extra buttons, so any layout change must be made in
 * both methods. Escape or E returns to the UI settings screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class HudWidgetSettingsScreen extends Screen {
    private static final int WIDTH = 238;
    private static final int DEFAULT_HEIGHT = 202;
    /**
     * 56 px taller than the default panel, which is exactly the space for the two extra armor
     * buttons (2 × 28).
     */
    private static final int ARMOR_HEIGHT = 258;
    private static final int BUTTON_WIDTH = 190;
    private static final int BUTTON_HEIGHT = 22;

    private final UiWidget widget;

    protected HudWidgetSettingsScreen(UiWidget widget) {
        super(Component.literal(widget.label()));
        this.widget = widget;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (this.width - WIDTH) / 2;
        int panelHeight = panelHeight();
        // Keeps the panel at least 8 px from the top in short windows; the panel may then run past
        // the bottom edge.
        int y = Math.max(8, (this.height - panelHeight) / 2);
        // Drop shadow offset 5 px right and 6 px down from the panel.
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + panelHeight + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + panelHeight, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, panelHeight, theme.accent());
        // Header band 42 px tall, with a 2 px accent line along its bottom edge and a small yellow
        // bar at the left.
        graphics.fill(x, y, x + WIDTH, y + 42, 0xEE1A2438);
        graphics.fill(x, y + 40, x + WIDTH, y + 42, 0xFF65C7FF);
        graphics.fill(x + 12, y + 10, x + 17, y + 32, 0xFFFFD166);
        drawText(graphics, trim(widget.label(), 184), x + 26, y + 10, 0xFFFFFFFF);

        int buttonY = y + 54;
        drawButton(graphics, x + 24, buttonY, ClientTranslations.get("common.status", onOff(EmoteSelectPreferences.isUiWidgetEnabled(widget.id()))),
                mouseX, mouseY, theme);
        buttonY += 28;
        drawButton(graphics, x + 24, buttonY, ClientTranslations.get("common.color"), mouseX, mouseY, theme);
        buttonY += 28;
        drawButton(graphics, x + 24, buttonY, ClientTranslations.get("common.background",
                EmoteSelectPreferences.hudTransparent(widget.id())
                ? ClientTranslations.get("common.transparent") : ClientTranslations.get("common.solid")),
                mouseX, mouseY, theme);
        buttonY += 28;
        if (widget == UiWidget.ARMOR) {
            drawButton(graphics, x + 24, buttonY, ClientTranslations.get("armor_hud.slot_style",
                            onOff(EmoteSelectPreferences.armorHudSlots())),
                    mouseX, mouseY, theme);
            buttonY += 28;
            drawButton(graphics, x + 24, buttonY, ClientTranslations.get("armor_hud.layout",
                            ClientTranslations.get(EmoteSelectPreferences.armorHudVertical()
                                    ? "armor_hud.vertical" : "armor_hud.horizontal")),
                    mouseX, mouseY, theme);
            buttonY += 28;
        }
        drawButton(graphics, x + 24, buttonY, ClientTranslations.get("common.free_position"), mouseX, mouseY, theme);
        buttonY += 28;
        drawButton(graphics, x + 24, buttonY,
                ClientTranslations.get("common.default_position", standardPositionLabel()), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        // Must match the x + 24 and y values used in extractRenderState, or clicks land on the
        // wrong buttons.
        int x = (this.width - WIDTH) / 2 + 24;
        int y = Math.max(8, (this.height - panelHeight()) / 2);
        int buttonY = y + 54;
        if (inside(event.x(), event.y(), x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // For the timer, the status button stops a running timer (one whose end time is in the
            // future) and otherwise opens the duration picker; other widgets just toggle their
            // enabled flag.
            if (widget == UiWidget.TIMER) {
                if (EmoteSelectPreferences.timerEndMillis() > System.currentTimeMillis()) {
                    EmoteSelectPreferences.stopTimer();
                } else {
                    Minecraft.getInstance().gui.setScreen(new TimerDurationScreen());
                }
            } else {
                EmoteSelectPreferences.toggleUiWidget(widget.id());
            }
            return true;
        }
        buttonY += 28;
        if (inside(event.x(), event.y(), x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // Passes this screen as the parent, and a callback that stores the chosen color for
            // this widget.
            Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this,
                    ClientTranslations.get("common.color_title", widget.label()),
                    EmoteSelectPreferences.hudColor(widget.id()),
                    color -> EmoteSelectPreferences.setHudColor(widget.id(), color)));
            return true;
        }
        buttonY += 28;
        if (inside(event.x(), event.y(), x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.toggleHudTransparent(widget.id());
            return true;
        }
        buttonY += 28;
        if (widget == UiWidget.ARMOR) {
            if (inside(event.x(), event.y(), x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
                EmoteSelectPreferences.toggleArmorHudSlots();
                return true;
            }
            buttonY += 28;
            if (inside(event.x(), event.y(), x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
                EmoteSelectPreferences.toggleArmorHudVertical();
                return true;
            }
            buttonY += 28;
        }
        if (inside(event.x(), event.y(), x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            Minecraft.getInstance().gui.setScreen(new HudWidgetPositionScreen(widget));
            return true;
        }
        buttonY += 28;
        if (inside(event.x(), event.y(), x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // For keystrokes, this button resets the layout to 12, 82 at scale 1. Other widgets
            // advance to their next preset position, whose label standardPositionLabel shows.
            if (widget != UiWidget.KEYSTROKES) {
                EmoteSelectPreferences.cycleUiWidgetPosition(widget.id());
            } else {
                EmoteSelectPreferences.setKeystrokesLayout(12, 82, 1.0F);
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
            Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        // Shadow offset 2 px right and 3 px down, drawn before the button face so the face covers
        // most of it.
        graphics.fill(x + 2, y + 3, x + BUTTON_WIDTH + 2, y + BUTTON_HEIGHT + 3, 0x66000000);
        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? theme.text() : theme.accent());
        // Trims the label to 178 px, which leaves 6 px of padding on each side of the 190 px
        // button.
        graphics.centeredText(font, trim(label, BUTTON_WIDTH - 12), x + BUTTON_WIDTH / 2, y + 7, 0xFFFFFFFF);
    }

    private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        // Bold is imitated by drawing the text twice, 1 px apart horizontally.
        switch (EmoteSelectPreferences.menuFont()) {
            case SHADOW -> graphics.text(font, text, x, y, color, true);
            case BOLD -> {
                graphics.text(font, text, x, y, color);
                graphics.text(font, text, x + 1, y, color);
            }
            default -> graphics.text(font, text, x, y, color);
        }
    }

    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Cuts the text to maxWidth minus the width of "...", so the shortened text plus the
        // ellipsis still fits within maxWidth.
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private String standardPositionLabel() {
        // Keystrokes reset to fixed coordinates, so they always show the left-top label instead of
        // a stored preset.
        return widget == UiWidget.KEYSTROKES ? ClientTranslations.get("position.left_top") : EmoteSelectPreferences.uiWidgetPosition(widget.id()).label();
    }

    private int panelHeight() {
        return widget == UiWidget.ARMOR ? ARMOR_HEIGHT : DEFAULT_HEIGHT;
    }

    private static String onOff(boolean value) {
        return ClientTranslations.get(value ? "common.on" : "common.off");
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
