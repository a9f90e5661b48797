/*
 * Lets the player paint a square on/off pixel grid for the tree crosshair, with a live preview
 * under the grid. A left click on the grid starts a stroke, and dragging continues it in pen or
 * eraser mode. The edits go into the pixels array, which is passed to setTreeCrosshairPixels only
 * by Done. X and onClose return to the parent without saving. The panel, grid and button
 * rectangles are recomputed in render and in each input handler from the same formulas, so any
 * layout change must be made in every place.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class CrosshairDrawingScreen extends Screen {
    private final Screen parent;
    /**
     * Read once when the screen opens; the grid index is y * size + x.
     */
    private final int size = EmoteSelectPreferences.treeCrosshairCanvasSize();
    private boolean[] pixels = EmoteSelectPreferences.treeCrosshairPixels();
    private boolean eraser;
    private boolean drawing;

    public CrosshairDrawingScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("hub.crosshair.draw")));
        this.parent = parent;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        this.extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int width = Math.min(330, this.width - 36);
        int height = Math.min(286, this.height - 28);
        int left = (this.width - width) / 2;
        int top = Math.max(8, (this.height - height) / 2);
        g.fill(left + 5, top + 6, left + width + 5, top + height + 6, 0x99000000);
        g.fillGradient(left, top, left + width, top + height, theme.panelTop(), theme.panelBottom());
        g.outline(left, top, width, height, theme.accent());
        g.fill(left, top, left + width, top + 42, 0x991A2438);
        g.fill(left, top + 40, left + width, top + 42, theme.accent());
        g.text(this.font, ClientTranslations.get("hub.crosshair.draw"), left + 16, top + 15, 0xFFFFFFFF);
        button(g, left + width - 58, top + 12, 42, "X", false, mx, my, theme);

        // Cell size scales with the panel height, clamped to 8–14 px. For example, a height of 286
        // and a size of 11 give (286 - 118) / 11 = 15, clamped to 14, for a 154 px canvas.
        int cell = Math.max(8, Math.min(14, (height - 118) / this.size));
        int canvas = cell * this.size;
        int gridX = left + (width - canvas) / 2;
        int gridY = top + 54;
        g.fill(gridX - 4, gridY - 4, gridX + canvas + 4, gridY + canvas + 4, 0xAA0A0D14);
        for (int y = 0; y < this.size; y++) {
            for (int x = 0; x < this.size; x++) {
                int px = gridX + x * cell;
                int py = gridY + y * cell;
                // The middle row and column get a faint tint as aiming guides.
                boolean center = y == this.size / 2 || x == this.size / 2;
                g.fill(px, py, px + cell - 1, py + cell - 1,
                        this.pixels[y * this.size + x] ? TreeCrosshairRenderer.animatedColor() : center ? 0x333D5A7A : 0x22182034);
                g.outline(px, py, cell, cell, 0x223B4660);
            }
        }

        int previewY = gridY + canvas + 13;
        g.fill(left + 18, previewY, left + width - 18, previewY + 34, 0x880A0D14);
        TreeCrosshairRenderer.renderPreview(g, left + width / 2, previewY + 17, this.pixels, 3);

        // Control buttons sit 48 px above the bottom of the panel. Their x offsets and widths must
        // match the hit tests in mouseClicked.
        int controlsY = top + height - 48;
        button(g, left + 18, controlsY, 66, ClientTranslations.get("hub.crosshair.pen"), !this.eraser, mx, my, theme);
        button(g, left + 90, controlsY, 66, ClientTranslations.get("hub.crosshair.eraser"), this.eraser, mx, my, theme);
        button(g, left + 162, controlsY, 66, ClientTranslations.get("hub.crosshair.clear"), false, mx, my, theme);
        button(g, left + width - 86, controlsY, 68, ClientTranslations.get("common.done"), false, mx, my, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button paints or presses buttons; other buttons go to the default
        // handling.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int width = Math.min(330, this.width - 36);
        int height = Math.min(286, this.height - 28);
        int left = (this.width - width) / 2;
        int top = Math.max(8, (this.height - height) / 2);
        if (inside(event.x(), event.y(), left + width - 58, top + 12, 42, 18)) {
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        // Tested before the control buttons, so a press inside the grid always starts a stroke.
        if (applyPixel(event.x(), event.y(), left, top, height)) {
            this.drawing = true;
            return true;
        }

        int controlsY = top + height - 48;
        if (inside(event.x(), event.y(), left + 18, controlsY, 66, 18)) {
            this.eraser = false;
            return true;
        }
        if (inside(event.x(), event.y(), left + 90, controlsY, 66, 18)) {
            this.eraser = true;
            return true;
        }
        if (inside(event.x(), event.y(), left + 162, controlsY, 66, 18)) {
            // Clears only the working grid; nothing is saved until Done.
            this.pixels = new boolean[this.size * this.size];
            return true;
        }
        if (inside(event.x(), event.y(), left + width - 86, controlsY, 68, 18)) {
            EmoteSelectPreferences.setTreeCrosshairPixels(this.pixels);
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        int width = Math.min(330, this.width - 36);
        int height = Math.min(286, this.height - 28);
        int left = (this.width - width) / 2;
        int top = Math.max(8, (this.height - height) / 2);
        // Paints only while a stroke that began on the grid is active. Drags that started
        // elsewhere fall through to the default handler.
        return this.drawing && applyPixel(event.x(), event.y(), left, top, height) || super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        this.drawing = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the editor instead of pausing it.
        return false;
    }

    @Override
    public void onClose() {
        // Leaves without calling setTreeCrosshairPixels, so unsaved edits are discarded.
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    private boolean applyPixel(double mx, double my, int left, int top, int height) {
        int cell = Math.max(8, Math.min(14, (height - 118) / this.size));
        int canvas = cell * this.size;
        // Repeats the panel width from render, since only the height is passed in.
        int gridX = left + (Math.min(330, this.width - 36) - canvas) / 2;
        int gridY = top + 54;
        if (!inside(mx, my, gridX, gridY, canvas, canvas)) {
            return false;
        }
        // Converts the pointer offset to a cell. For example, an offset of 30 px with 14 px cells
        // gives column 2.
        int x = (int) ((mx - gridX) / cell);
        int y = (int) ((my - gridY) / cell);
        // Guards the index against fractional positions at the grid edge. Any point inside the
        // grid still reports true, so the click or drag counts as handled.
        if (y >= 0 && y < this.size && x >= 0 && x < this.size) {
            this.pixels[y * this.size + x] = !this.eraser;
        }
        return true;
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int width, String label, boolean active, int mx, int my, MenuTheme theme) {
        boolean hover = inside(mx, my, x, y, width, 18);
        // Active takes precedence over hover in the fill colour; all buttons are 18 px tall.
        g.fill(x, y, x + width, y + 18, active ? 0xEE2B6BFF : hover ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, width, 18, active ? 0xFFFFFFFF : theme.accent());
        g.centeredText(this.font, label, x + width / 2, y + 5, 0xFFFFFFFF);
    }

    /**
     * Half-open rectangle: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mx, double my, int x, int y, int width, int height) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }
}
