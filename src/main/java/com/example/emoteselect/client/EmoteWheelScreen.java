/*
 * Shows the favourite emotes as labelled slots on an ellipse around a centre mark in a fixed
 * 250x200 panel, and sends the one that is left-clicked. Both rendering and mouseClicked read
 * favoriteEmotes() fresh and place slots with the same slotX/slotY, so the drawn slots, the hover
 * highlight and the hit test agree. A click on a slot sends the emote through
 * EmoteSelectClient.sendFromMenu and closes the screen; the game is not paused while it is open.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class EmoteWheelScreen extends Screen {
    private static final int WIDTH = 250;
    private static final int HEIGHT = 200;
    private static final int SLOT_WIDTH = 72;
    private static final int SLOT_HEIGHT = 18;

    public EmoteWheelScreen() {
        super(Component.literal(ClientTranslations.get("emote_wheel.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        // Panel centred in the window; slotY recomputes the same top so slots stay inside it.
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 30, theme.header());
        graphics.fill(x, y + 28, x + WIDTH, y + 30, theme.accent());
        graphics.centeredText(font, ClientTranslations.get("emote_wheel.title"), x + WIDTH / 2, y + 11, theme.text());

        List<EmoteType> emotes = EmoteSelectPreferences.favoriteEmotes();
        // With no favourites only the message is drawn; in mouseClicked slotAt then gets count 0
        // and returns -1, so clicks go to the superclass.
        if (emotes.isEmpty()) {
            graphics.centeredText(font, ClientTranslations.get("emote_wheel.empty"), x + WIDTH / 2, y + 111, 0xFF9AA7BD);
            return;
        }
        // 6x6 mark at the wheel centre, 115 px below the panel top, the same centre slotY uses.
        graphics.fill(x + WIDTH / 2 - 3, y + 112, x + WIDTH / 2 + 3, y + 118, theme.warmAccent());
        // Computed once per frame; -1 means no slot is hovered.
        int hovered = slotAt(mouseX, mouseY, emotes.size());
        for (int i = 0; i < emotes.size(); i++) {
            int slotX = slotX(i, emotes.size());
            int slotY = slotY(i, emotes.size());
            graphics.fill(slotX, slotY, slotX + SLOT_WIDTH, slotY + SLOT_HEIGHT, i == hovered ? 0xEE263246 : 0xCC171C29);
            graphics.outline(slotX, slotY, SLOT_WIDTH, SLOT_HEIGHT, i == hovered ? 0xFFFFFFFF : theme.accent());
            String label = EmoteSelectScreen.emoteLabel(emotes.get(i));
            // Labels wider than the slot minus 8 px are cut so the text plus "..." fits.
            if (font.width(label) > SLOT_WIDTH - 8) {
                label = font.plainSubstrByWidth(label, SLOT_WIDTH - 8 - font.width("...")) + "...";
            }
            graphics.centeredText(font, label, slotX + SLOT_WIDTH / 2, slotY + 5, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        List<EmoteType> emotes = EmoteSelectPreferences.favoriteEmotes();
        int slot = slotAt(event.x(), event.y(), emotes.size());
        if (slot < 0) {
            return super.mouseClicked(event, doubleClick);
        }
        // Sends before closing; closing returns to the game rather than to a parent screen.
        EmoteSelectClient.sendFromMenu(emotes.get(slot));
        this.onClose();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Returns the first slot whose box contains the point, or -1 when none does or count is 0.
     */
    private int slotAt(double mouseX, double mouseY, int count) {
        for (int i = 0; i < count; i++) {
            if (inside(mouseX, mouseY, slotX(i, count), slotY(i, count), SLOT_WIDTH, SLOT_HEIGHT)) {
                return i;
            }
        }
        return -1;
    }

    // Slot i sits on an ellipse around the wheel centre, the first one at the top, going clockwise.
    private int slotX(int index, int count) {
        // Worked example with 4 slots: index 1 gives sin(π/2) = 1, so its centre is 80 px right of
        // the screen centre; index 2 gives sin(π) = 0, straight below. Half the slot width is
        // subtracted because the slot is drawn from its left edge.
        return width / 2 + (int) Math.round(80 * Math.sin(2 * Math.PI * index / count)) - SLOT_WIDTH / 2;
    }

    private int slotY(int index, int count) {
        // The cosine is subtracted so index 0 (cos 0 = 1) sits 62 px above the centre; with 4
        // slots index 2 gives cos π = -1, 62 px below.
        return (height - HEIGHT) / 2 + 115 - (int) Math.round(62 * Math.cos(2 * Math.PI * index / count)) - SLOT_HEIGHT / 2;
    }

    /**
     * Half-open box: the right and bottom edges are outside.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
