/*
 * Lists the stored tree areas in a panel of five scrolling rows, with a New button, Edit and
 * Delete buttons on each row, and up/down scroll buttons. Rendering and mouseClicked each
 * recompute the same panel origin and button rectangles, so a layout change must be made in both.
 * New starts a selection through TreeAreaManager, Edit opens TreeAreaEditorScreen on a Draft copy
 * of the area, and Delete passes the area to TreeAreaManager.
 */
package com.example.emoteselect.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TreeAreasScreen extends Screen {
    private static final int WIDTH = 340;
    private static final int HEIGHT = 232;
    private static final int ROWS = 5;
    private static final int ROW_HEIGHT = 32;

    /**
     * Index of the first shown area; clamped on each render and by the scroll buttons.
     */
    private int scroll;

    public TreeAreasScreen() {
        super(Component.literal(ClientTranslations.get("areas.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        // Centred horizontally; centred vertically but never closer than 8 pixels to the top.
        int y = Math.max(8, (height - HEIGHT) / 2);
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 40, theme.header());
        graphics.fill(x, y + 38, x + WIDTH, y + 40, theme.accent());
        graphics.text(font, ClientTranslations.get("areas.title"), x + 18, y + 15, theme.text());
        button(graphics, x + WIDTH - 104, y + 11, 86, ClientTranslations.get("areas.new"), mouseX, mouseY, theme.warmAccent());

        List<TreeArea> areas = TreeAreaStorage.areas();
        // Clamps scroll to 0..size-5: with 7 areas it ranges 0..2, and with 3 areas size-5 is
        // negative, so it stays 0.
        scroll = Math.max(0, Math.min(scroll, areas.size() - ROWS));
        // Draws min(5, size-scroll) rows, which is zero for an empty list.
        for (int i = 0; i < Math.min(ROWS, areas.size() - scroll); i++) {
            drawArea(graphics, areas.get(scroll + i), x + 18, y + 50 + i * ROW_HEIGHT, mouseX, mouseY);
        }
        if (areas.isEmpty()) {
            graphics.centeredText(font, ClientTranslations.get("areas.empty"), x + WIDTH / 2, y + 110, 0xFF96A5C2);
        }
        button(graphics, x + WIDTH - 42, y + 50, 24, "^", mouseX, mouseY, theme.accent());
        // The down button's top is 50+5*32-22 = 188 below the panel top, so its bottom at 206
        // lines up with the last row's bottom.
        button(graphics, x + WIDTH - 42, y + 50 + ROWS * ROW_HEIGHT - 22, 24, "v", mouseX, mouseY, theme.accent());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; any other button goes to the base screen.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        int x = (width - WIDTH) / 2;
        int y = Math.max(8, (height - HEIGHT) / 2);
        if (inside(event.x(), event.y(), x + WIDTH - 104, y + 11, 86, 18)) {
            TreeAreaManager.startNewSelection();
            return true;
        }
        List<TreeArea> areas = TreeAreaStorage.areas();
        if (inside(event.x(), event.y(), x + WIDTH - 42, y + 50, 24, 18)) {
            scroll = Math.max(0, scroll - 1);
            return true;
        }
        if (inside(event.x(), event.y(), x + WIDTH - 42, y + 50 + ROWS * ROW_HEIGHT - 22, 24, 18)) {
            // Same upper bound as the render clamp, so with five or fewer areas scroll stays 0.
            scroll = Math.min(Math.max(0, areas.size() - ROWS), scroll + 1);
            return true;
        }
        for (int i = 0; i < Math.min(ROWS, areas.size() - scroll); i++) {
            TreeArea area = areas.get(scroll + i);
            int rowY = y + 50 + i * ROW_HEIGHT;
            // drawArea places the row buttons at x+18 plus 180 and plus 230, which gives these
            // panel offsets of 198 and 248.
            if (inside(event.x(), event.y(), x + 198, rowY + 6, 46, 18)) {
                // The editor gets this screen, a new Draft holding every field of the area, and
                // the area itself.
                Minecraft.getInstance().gui.setScreen(new TreeAreaEditorScreen(this, new TreeArea.Draft(area.id(), area.scope(),
                        area.dimension(), area.name(), area.minX(), area.maxX(), area.minZ(), area.maxZ(), area.enterTitle(),
                        area.enterSubtitle(), area.enterTitleColor(), area.enterSubtitleColor(), area.style(), area.animation(),
                        area.soundId(), area.exitEnabled(), area.exitTitle(), area.exitSubtitle(), area.exitTitleColor(),
                        area.exitSubtitleColor()), area));
                return true;
            }
            if (inside(event.x(), event.y(), x + 248, rowY + 6, 28, 18)) {
                TreeAreaManager.delete(area);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // Closing opens a new UiSettingsScreen.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the list is open.
        return false;
    }

    private void drawArea(GuiGraphicsExtractor graphics, TreeArea area, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 270, ROW_HEIGHT - 4);
        graphics.fill(x, y, x + 270, y + ROW_HEIGHT - 4, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, 270, ROW_HEIGHT - 4, hovered ? 0xFFFFFFFF : 0x884B5875);
        graphics.fill(x, y, x + 4, y + ROW_HEIGHT - 4, area.enterTitleColor());
        graphics.text(font, trim(area.name(), 164), x + 10, y + 5, 0xFFFFFFFF);
        // Shows the dimension without a minecraft: prefix and the corners inclusively, because max
        // bounds are exclusive: minX 0 and maxX 10 print as 0 and 9.
        String bounds = area.dimension().replace("minecraft:", "") + "  " + area.minX() + ", " + area.minZ() + " \u2192 " + (area.maxX() - 1) + ", " + (area.maxZ() - 1);
        graphics.text(font, trim(bounds, 164), x + 10, y + 16, 0xFF9AA8C7);
        button(graphics, x + 180, y + 6, 46, ClientTranslations.get("areas.edit"), mouseX, mouseY, 0xFF65C7FF);
        button(graphics, x + 230, y + 6, 28, ClientTranslations.get("profiles.delete_short"), mouseX, mouseY, 0xFFFF6868);
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : accent);
        graphics.centeredText(font, trim(label, width - 6), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private String trim(String value, int width) {
        String safe = value == null ? "" : value;
        if (font.width(safe) <= width) return safe;
        // Cuts the text to the width minus the width of the three dots, then appends them; a null
        // value counts as empty.
        return font.plainSubstrByWidth(safe, Math.max(0, width - font.width("..."))) + "...";
    }

    private static boolean inside(double x, double y, int left, int top, int width, int height) {
        // Half-open test: a point at left+width is outside, matching the exclusive right edge of
        // fill.
        return x >= left && y >= top && x < left + width && y < top + height;
    }
}
