/*
 * Base for small two-option dialogs: a panel with a "<" back arrow, the title and two choice
 * buttons whose labels and accents come from the subclass. Clicking a choice calls choose with 0
 * or 1 and then returns to the parent. Clicking the arrow returns without choosing. Subclasses
 * implement label, accent and choose, each of which receives only 0 or 1.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

// Two buttons: a choice, then back to the parent.
abstract class PetChoiceScreen extends Screen {
    private static final int WIDTH = 236;
    private static final int HEIGHT = 122;

    private final Screen parent;

    PetChoiceScreen(Screen parent, String titleKey) {
        super(Component.literal(ClientTranslations.get(titleKey)));
        this.parent = parent;
    }

    // Choice 0 is the upper button, 1 the lower one.
    abstract String label(int choice);

    /**
     * Colour used for the button outline when not hovered and for the small square marker.
     */
    abstract int accent(int choice, MenuTheme theme);

    /**
     * Runs before onClose, so its effects are in place when the parent screen appears.
     */
    abstract void choose(int choice);

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.text(font, "<", x + 10, y + 14, theme.accent());
        graphics.text(font, getTitle().getString(), x + 25, y + 13, theme.text());
        // Choice i is drawn at y + 44 + i × 28, giving 44 and 72, the two rows mouseClicked tests.
        for (int choice = 0; choice < 2; choice++) {
            drawButton(graphics, x + 18, y + 44 + choice * 28, label(choice), mouseX, mouseY, accent(choice, theme));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // A 14x18 hit area around the "<" drawn at x + 10.
        if (inside(event.x(), event.y(), x + 8, y + 8, 14, 18)) {
            onClose();
        } else if (inside(event.x(), event.y(), x + 18, y + 44, 200, 18)) {
            choose(0);
            // Every choice closes the dialog right after choose.
            onClose();
        } else if (inside(event.x(), event.y(), x + 18, y + 72, 200, 18)) {
            choose(1);
            onClose();
        } else {
            return super.mouseClicked(event, doubleClick);
        }
        return true;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, 200, 18);
        graphics.fill(x, y, x + 200, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, 200, 18, hovered ? 0xFFFFFFFF : accent);
        // 8x8 swatch in the accent colour at the button's left end.
        graphics.fill(x + 6, y + 5, x + 14, y + 13, accent);
        graphics.centeredText(font, text, x + 100, y + 5, 0xFFFFFFFF);
    }

    /**
     * Half-open box: the right and bottom edges are outside.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
