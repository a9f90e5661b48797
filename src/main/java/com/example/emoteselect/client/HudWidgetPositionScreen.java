/*
 * Lets the player move and resize one HUD widget over a view of the other enabled HUD elements,
 * then stores the result. The constructor loads the stored scale and position. Dragging inside the
 * outlined sample moves it, scrolling changes its scale, and both keep the sample clamped to the
 * screen. Keystrokes use their own layout preferences, while every other widget uses the per-id
 * hud layout calls. E, Escape or onClose save and return to the widget's settings screen, while
 * the corner X button saves and returns to the general UI settings screen instead.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class HudWidgetPositionScreen extends Screen {
    private final UiWidget widget;
    private int x;
    private int y;
    private float scale;
    private boolean dragging;
    private double dragOffsetX;
    private double dragOffsetY;
    /**
     * Set only by the X-button path before it saves, so a later onClose call skips saving a second
     * time and does not switch to the widget settings screen.
     */
    private boolean closing;

    protected HudWidgetPositionScreen(UiWidget widget) {
        super(Component.literal(ClientTranslations.get("position.edit_title", widget.label())));
        this.widget = widget;
        this.scale = widget == UiWidget.KEYSTROKES ? EmoteSelectPreferences.keystrokesScale()
                : EmoteSelectPreferences.hudScale(widget.id());
        this.x = initialX();
        this.y = initialY();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        renderOtherHuds(graphics, client);
        renderSample(graphics, client);
        int w = sampleWidth(client);
        int h = sampleHeight(client);
        // The outline sits 4 px outside the sample on every side, matching the 4 px margin that
        // inside(x, y) accepts for starting a drag.
        graphics.outline(x - 4, y - 4, w + 8, h + 8, 0xFFFFFFFF);
        drawClose(graphics, mouseX, mouseY, client);
        String hint = ClientTranslations.get("position.hint");
        int boxWidth = client.font.width(hint) + 12;
        // Centres the hint box horizontally and places it 26 px above the bottom edge with a
        // height of 16 px.
        int bx = (graphics.guiWidth() - boxWidth) / 2;
        int by = graphics.guiHeight() - 26;
        graphics.fill(bx, by, bx + boxWidth, by + 16, 0xCC080C14);
        graphics.outline(bx, by, boxWidth, 16, 0xAA65C7FF);
        graphics.text(client.font, hint, bx + 6, by + 5, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The close button is tested before the sample, so a click on it never starts a drag even
        // when the sample overlaps the top-right corner.
        if (event.button() == 0 && inside(event.x(), event.y(), closeX(), closeY(), 18, 18)) {
            saveAndCloseToMods();
            return true;
        }
        if (event.button() == 0 && inside(event.x(), event.y())) {
            dragging = true;
            // Remembers where inside the sample the cursor grabbed it, so the sample does not jump
            // to put its corner under the cursor; e.g. a click at (50, 30) with x=40, y=20 stores
            // an offset of (10, 10).
            dragOffsetX = event.x() - x;
            dragOffsetY = event.y() - y;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging) {
            // Keeps the whole sample width on screen; if the sample is wider than the screen,
            // clamp pins x to 0.
            x = clamp((int) Math.round(event.x() - dragOffsetX), 0, width - sampleWidth(Minecraft.getInstance()));
            y = clamp((int) Math.round(event.y() - dragOffsetY), 0, height - sampleHeight(Minecraft.getInstance()));
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends a drag, not only the left button.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll notch changes the scale by 0.1, limited to 0.6 to 2.4; e.g. 2.35 plus one
        // notch gives 2.45, which becomes 2.4. The position is then re-clamped because a larger
        // sample may now cross the right or bottom edge.
        scale = Math.max(0.6F, Math.min(2.4F, scale + (float) scrollY * 0.1F));
        x = clamp(x, 0, width - sampleWidth(Minecraft.getInstance()));
        y = clamp(y, 0, height - sampleHeight(Minecraft.getInstance()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_E || event.key() == GLFW.GLFW_KEY_ESCAPE) {
            saveAndClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Closing through the framework still saves, unless the X button already saved and
        // switched screens.
        if (!closing) {
            saveAndClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void renderSample(GuiGraphicsExtractor graphics, Minecraft client) {
        if (widget == UiWidget.KEYSTROKES) {
            KeystrokesRenderer.renderAt(graphics, client, x, y, scale, true);
        } else if (widget == UiWidget.MUSIC_NOW_PLAYING) {
            TreeMusicNowPlayingHudRenderer.renderAt(graphics, client, x, y, scale, true);
        } else if (widget == UiWidget.ARMOR) {
            ArmorHudRenderer.renderAt(graphics, client, x, y, scale);
        } else {
            UiOverlayRenderer.renderTextBox(graphics, client, widget, sampleText(client), x, y, scale);
        }
    }

    private void renderOtherHuds(GuiGraphicsExtractor graphics, Minecraft client) {
        // Without a player and a level, no other HUD is drawn behind the sample.
        if (client.player == null || client.level == null) {
            return;
        }
        int index = 0;
        for (UiWidget other : UiWidget.values()) {
            // Skips the widget being edited, disabled widgets and those isSpecial lists. Potions
            // and the timer are drawn by their own calls below. index counts only the text widgets
            // that are actually drawn.
            if (other == widget || !EmoteSelectPreferences.isUiWidgetEnabled(other.id()) || isSpecial(other)) {
                continue;
            }
            UiOverlayRenderer.renderTextWidget(graphics, client, other,
                    EmoteSelectPreferences.uiWidgetPosition(other.id()), index++, UiOverlayRenderer.line(client, other));
        }
        if (widget != UiWidget.KEYSTROKES && EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.KEYSTROKES.id())) {
            KeystrokesRenderer.render(graphics, client);
        }
        if (widget != UiWidget.POTIONS) {
            UiOverlayRenderer.renderPotionsForPositioning(graphics, client);
        }
        if (widget != UiWidget.TIMER) {
            ModTimerRenderer.render(graphics, client);
        }
    }

    private static boolean isSpecial(UiWidget widget) {
        return widget == UiWidget.POTIONS
                || widget == UiWidget.TIMER
                || widget == UiWidget.DAMAGE_NUMBERS
                || widget == UiWidget.CHAT_HEADS
                || widget == UiWidget.VISUAL_TOOL_DURABILITY
                || widget == UiWidget.RECOVERED_RESOURCEPACK
                || widget == UiWidget.KUPFERTOOL_OXIDIERUNG
                || widget == UiWidget.PLAYER_HEAD_LOCATORBAR
                || widget == UiWidget.MUSIC_NOW_PLAYING;
    }

    private void drawClose(GuiGraphicsExtractor graphics, int mouseX, int mouseY, Minecraft client) {
        boolean hovered = inside(mouseX, mouseY, closeX(), closeY(), 18, 18);
        graphics.fill(closeX(), closeY(), closeX() + 18, closeY() + 18, hovered ? 0xEEAA3333 : 0xDD111722);
        graphics.outline(closeX(), closeY(), 18, 18, hovered ? 0xFFFFFFFF : 0xFFFF6868);
        graphics.centeredText(client.font, "X", closeX() + 9, closeY() + 5, 0xFFFFFFFF);
    }

    private String sampleText(Minecraft client) {
        // Potions and timer always get fixed sample strings, and other widgets fall back to their
        // label outside a world, so the sample has text to size and draw.
        if (client.player == null || client.level == null || widget == UiWidget.POTIONS || widget == UiWidget.TIMER) {
            return switch (widget) {
                case POTIONS -> "Potion Timer";
                case TIMER -> "Timer: 5:00";
                default -> widget.label();
            };
        }
        return UiOverlayRenderer.line(client, widget);
    }

    private int sampleWidth(Minecraft client) {
        if (widget == UiWidget.KEYSTROKES) {
            return KeystrokesRenderer.width(scale);
        }
        if (widget == UiWidget.MUSIC_NOW_PLAYING) {
            return TreeMusicNowPlayingHudRenderer.width(scale);
        }
        if (widget == UiWidget.ARMOR) {
            return ArmorHudRenderer.width(scale);
        }
        // Text box width is the text width plus 8 px padding, multiplied by the scale and rounded;
        // e.g. 50 px of text at scale 1.5 gives 87.
        return Math.round((client.font.width(sampleText(client)) + 8) * scale);
    }

    private int sampleHeight(Minecraft client) {
        if (widget == UiWidget.KEYSTROKES) {
            return KeystrokesRenderer.height(scale);
        }
        if (widget == UiWidget.MUSIC_NOW_PLAYING) {
            return TreeMusicNowPlayingHudRenderer.height(scale);
        }
        if (widget == UiWidget.ARMOR) {
            return ArmorHudRenderer.height(scale);
        }
        // Text boxes are 13 px tall at scale 1; e.g. scale 1.5 gives 19.5, which rounds to 20.
        return Math.round(13.0F * scale);
    }

    private int initialX() {
        if (widget == UiWidget.KEYSTROKES) {
            return EmoteSelectPreferences.keystrokesX();
        }
        return EmoteSelectPreferences.hudX(widget.id(), 8);
    }

    private int initialY() {
        if (widget == UiWidget.KEYSTROKES) {
            return EmoteSelectPreferences.keystrokesY();
        }
        return EmoteSelectPreferences.hudY(widget.id(), 8);
    }

    /**
     * Saves the current position and scale, then reopens the settings screen for the same widget.
     */
    private void saveAndClose() {
        if (widget == UiWidget.KEYSTROKES) {
            EmoteSelectPreferences.setKeystrokesLayout(x, y, scale);
        } else {
            EmoteSelectPreferences.setHudLayout(widget.id(), x, y, scale);
        }
        Minecraft.getInstance().gui.setScreen(new HudWidgetSettingsScreen(widget));
    }

    private void saveAndCloseToMods() {
        closing = true;
        if (widget == UiWidget.KEYSTROKES) {
            EmoteSelectPreferences.setKeystrokesLayout(x, y, scale);
        } else {
            EmoteSelectPreferences.setHudLayout(widget.id(), x, y, scale);
        }
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x - 4
                && mouseY >= y - 4
                && mouseX < x + sampleWidth(Minecraft.getInstance()) + 4
                && mouseY < y + sampleHeight(Minecraft.getInstance()) + 4;
    }

    private static int clamp(int value, int min, int max) {
        // Math.max(min, max) lifts the upper bound to at least min, so a sample larger than the
        // screen yields min instead of a negative position; e.g. clamp(30, 0, -20) returns 0.
        return Math.max(min, Math.min(Math.max(min, max), value));
    }

    private int closeX() {
        // The close button is an 18 px square placed 8 px from the right edge and 8 px from the
        // top.
        return width - 26;
    }

    private int closeY() {
        return 8;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: the right and bottom edges are outside the rectangle.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
