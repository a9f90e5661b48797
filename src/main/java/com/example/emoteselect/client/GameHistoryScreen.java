/*
 * Shows the most recent game results from TreeGameStats.history() in a centred panel, newest first
 * and at most seven rows, each coloured by its outcome. Clicking the "<" marker, or pressing
 * Escape or E, returns to the parent screen, and the game is not paused while the screen is open.
 */
package com.example.emoteselect.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class GameHistoryScreen extends Screen {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 220;

    private final Screen parent;

    public GameHistoryScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("games.history")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(graphics);
        // Centres the 300x220 panel; mouseClicked repeats this calculation so its hit box matches
        // what is drawn.
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();

        // A drop shadow offset 5 px right and 6 px down, then the themed panel, and a 42 px header
        // band whose bottom 2 px are redrawn in the accent colour.
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 42, 0xEE1A2438);
        graphics.fill(x, y + 40, x + WIDTH, y + 42, theme.accent());
        graphics.text(this.font, "<", x + 10, y + 12, 0xFF65C7FF);
        graphics.text(this.font, ClientTranslations.get("games.history"), x + 28, y + 11, 0xFFFFFFFF);

        List<TreeGameStats.Match> history = TreeGameStats.history();
        if (history.isEmpty()) {
            graphics.centeredText(this.font, ClientTranslations.get("games.history_empty"), x + WIDTH / 2, y + 112, 0xFF9AA8C7);
            return;
        }

        int row = 0;
        // Walks the list from its end, so the last entries appear first. Rows are 22 px apart
        // starting at y + 54, so the seventh row ends at y + 204, inside the 220 px panel.
        for (int i = history.size() - 1; i >= 0 && row < 7; i--, row++) {
            TreeGameStats.Match match = history.get(i);
            int rowY = y + 54 + row * 22;
            // Any result other than "win" or "loss" gets the yellow colour.
            int color = switch (match.result()) {
                case "win" -> 0xFF75F0A6;
                case "loss" -> 0xFFFF6868;
                default -> 0xFFFFD166;
            };
            graphics.fill(x + 18, rowY, x + WIDTH - 18, rowY + 18, 0xAA0A0D14);
            graphics.outline(x + 18, rowY, WIDTH - 36, 18, 0x554B5875);
            // The text is trimmed to WIDTH - 52 = 248 px, so it stays inside the row box, which is
            // inset 18 px and has 8 px of padding.
            graphics.text(this.font, trim(ClientTranslations.get("games.history_entry", gameLabel(match.gameId()), resultLabel(match.result()), match.opponent()), WIDTH - 52), x + 26, rowY + 5, color);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            int x = (this.width - WIDTH) / 2;
            int y = (this.height - HEIGHT) / 2;
            // An 18x24 area that covers the "<" drawn at (x + 10, y + 12).
            if (inside(event.x(), event.y(), x + 8, y + 8, 18, 24)) {
                Minecraft.getInstance().gui.setScreen(parent);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
            Minecraft.getInstance().gui.setScreen(parent);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private String gameLabel(String id) {
        return FriendBattleManager.BattleGame.byId(id).label();
    }

    private String resultLabel(String result) {
        // Builds a translation key from the stored result, for example "games.result.win".
        return ClientTranslations.get("games.result." + result);
    }

    private String trim(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        // Cuts the text short enough to leave room for "..." and then appends it, so the result
        // fits within maxWidth.
        return this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The left and top edges are inclusive and the right and bottom edges are exclusive.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
