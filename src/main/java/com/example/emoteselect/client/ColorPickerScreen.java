/*
 * Lets the user edit a colour as three 0–255 channels, split from the initial value, using
 * click-and-drag sliders and a live swatch that shows the hex code. The channels array is the only
 * edited state; color() packs it into an opaque ARGB int for both the swatch and onColor. Clicking
 * a slider starts a drag on that channel, which lasts until the mouse is released. Done passes the
 * colour to onColor and reopens the parent screen. The 220×180 panel is re-centred from the screen
 * size on every draw and every click, so the offsets in extractRenderState and mouseClicked must
 * match.
 */
package com.example.emoteselect.client;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

// Red/green/blue sliders; Cancel and Escape drop the colour.
public class ColorPickerScreen extends Screen {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 180;
    private static final int[] CHANNEL_COLORS = {0xFFFF5555, 0xFF55FF55, 0xFF5555FF};
    private static final String[] CHANNEL_NAMES = {"R", "G", "B"};

    private final Screen parent;
    private final String title;
    private final IntConsumer onColor;
    private final int[] channels;
    /**
     * Index of the channel being dragged, or -1 when no channel is being dragged. A click on a
     * slider sets it, and any mouse release clears it.
     */
    private int dragging = -1;

    public ColorPickerScreen(Screen parent, String title, int initialColor, IntConsumer onColor) {
        super(Component.literal(title));
        this.parent = parent;
        this.title = title;
        this.onColor = onColor;
        // Keeps only the red, green and blue bytes. The alpha of initialColor is discarded, and
        // color() always restores it as 0xFF.
        this.channels = new int[] {initialColor >> 16 & 0xFF, initialColor >> 8 & 0xFF, initialColor & 0xFF};
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 42, theme.header());
        graphics.fill(x, y + 40, x + WIDTH, y + 42, theme.accent());
        graphics.centeredText(this.font, trim(this.title, WIDTH - 20), x + WIDTH / 2, y + 15, theme.text());

        int color = color();
        graphics.fill(x + 22, y + 52, x + WIDTH - 22, y + 76, color);
        graphics.outline(x + 22, y + 52, WIDTH - 44, 24, 0x884B5875);
        // Computes perceived brightness with weights 299/587/114. Pure yellow gives 225, which is
        // above 140, so the hex text is black; pure blue gives 29, so the text is white.
        boolean light = ((color >> 16 & 0xFF) * 299 + (color >> 8 & 0xFF) * 587 + (color & 0xFF) * 114) / 1000 > 140;
        graphics.centeredText(this.font, String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF), x + WIDTH / 2, y + 60,
                light ? 0xFF000000 : 0xFFFFFFFF);

        for (int i = 0; i < 3; i++) {
            int sliderY = y + 84 + i * 20;
            graphics.fill(x + 22, sliderY, x + WIDTH - 22, sliderY + 14, 0xAA0A0D14);
            // Scales the fill width to the 176 px track; a channel value of 128 gives round(128 ×
            // 176 / 255) = 88 px.
            graphics.fill(x + 22, sliderY, x + 22 + Math.round(channels[i] * (WIDTH - 44) / 255.0F), sliderY + 14, CHANNEL_COLORS[i]);
            graphics.outline(x + 22, sliderY, WIDTH - 44, 14, inside(mouseX, mouseY, x + 22, sliderY, WIDTH - 44, 14) ? theme.text() : theme.accent());
            graphics.centeredText(this.font, CHANNEL_NAMES[i] + " " + channels[i], x + WIDTH / 2, sliderY + 3, 0xFFFFFFFF);
        }
        this.button(graphics, x + 22, y + 150, 84, ClientTranslations.get("common.done"), mouseX, mouseY, theme);
        this.button(graphics, x + WIDTH - 106, y + 150, 84, ClientTranslations.get("common.cancel"), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        for (int i = 0; i < 3; i++) {
            // Uses the same geometry as the drawn tracks: rows 14 px high, starting 84 px below
            // the panel top and spaced 20 px apart.
            if (inside(event.x(), event.y(), x + 22, y + 84 + i * 20, WIDTH - 44, 14)) {
                dragging = i;
                setChannel(i, event.x(), x);
                return true;
            }
        }
        // Done is the left button, 84×18 px, placed 150 px below the panel top.
        if (inside(event.x(), event.y(), x + 22, y + 150, 84, 18)) {
            // The callback saves the preferences file, so it runs once, on Done.
            onColor.accept(color());
            this.onClose();
            return true;
        }
        if (inside(event.x(), event.y(), x + WIDTH - 106, y + 150, 84, 18)) {
            this.onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Without an active drag, the event goes to the base screen.
        if (dragging < 0) return super.mouseDragged(event, dragX, dragY);
        setChannel(dragging, event.x(), (this.width - WIDTH) / 2);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Clears the drag state on any release, so releasing the mouse away from the track also
        // ends the drag.
        dragging = -1;
        return super.mouseReleased(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Both Done and Cancel end here, so the parent screen is shown again instead of the GUI
        // closing.
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    private void setChannel(int channel, double mouseX, int panelX) {
        // Maps the pointer to 0..1 across the track. The track's last pixel is 175 px from its
        // start, so that pixel reaches 1.0. A pointer 87.5 px in gives 0.5, and round(127.5) sets
        // the channel to 128. Pointers left or right of the track clamp to 0 or 255.
        double part = (mouseX - (panelX + 22)) / (WIDTH - 45);
        channels[channel] = (int) Math.round(Math.max(0.0, Math.min(1.0, part)) * 255.0);
    }

    private int color() {
        // Each channel is between 0 and 255, so the shifted values never overlap.
        return 0xFF000000 | channels[0] << 16 | channels[1] << 8 | channels[2];
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hovered ? theme.text() : theme.accent());
        graphics.centeredText(this.font, label, x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private String trim(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        return this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
    }

    /**
     * Uses a half-open rectangle: the left and top edges count as inside, the right and bottom
     * edges do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
