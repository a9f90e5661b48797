/*
 * Lets the player pick a bot difficulty for a given game and opens the match screen. Battleships
 * goes to BattleshipsBotScreen, and every other game goes to BotBattleScreen with the game and
 * difficulty. The back arrow, Escape or E return to game selection. The nested BotDifficulty enum
 * maps each level to a translation key and supplies the label shown in match headers and passed to
 * stats recording.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class BotDifficultyScreen extends Screen {
    private static final int WIDTH = 236;
    private static final int HEIGHT = 150;

    /**
     * The game being set up; it is passed to the chosen match screen and decides which screen that
     * is.
     */
    private final FriendBattleManager.BattleGame game;

    public BotDifficultyScreen(FriendBattleManager.BattleGame game) {
        super(Component.literal(ClientTranslations.get("games.bot_difficulty")));
        this.game = game;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.text(font, "<", x + 10, y + 14, 0xff65c7ff);
        graphics.text(font, ClientTranslations.get("games.bot_difficulty"), x + 25, y + 13, 0xffffffff);
        drawButton(graphics, x + 18, y + 44, 200, ClientTranslations.get("games.easy"), mouseX, mouseY, 0xff75f0a6);
        drawButton(graphics, x + 18, y + 72, 200, ClientTranslations.get("games.medium"), mouseX, mouseY, 0xffffd166);
        drawButton(graphics, x + 18, y + 100, 200, ClientTranslations.get("games.hard"), mouseX, mouseY, 0xffff6868);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // Hit area of the "<" back arrow in the header.
        if (inside(event.x(), event.y(), x + 8, y + 8, 14, 18)) {
            Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
            return true;
        }
        if (inside(event.x(), event.y(), x + 18, y + 44, 200, 18)) {
            return start(BotDifficulty.EASY);
        }
        if (inside(event.x(), event.y(), x + 18, y + 72, 200, 18)) {
            return start(BotDifficulty.MEDIUM);
        }
        if (inside(event.x(), event.y(), x + 18, y + 100, 200, 18)) {
            return start(BotDifficulty.HARD);
        }
        // Left clicks that miss every button are still consumed.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
            Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Opens the match screen; Battleships has its own screen, the other games share
     * BotBattleScreen.
     */
    private boolean start(BotDifficulty difficulty) {
        if (game == FriendBattleManager.BattleGame.BATTLESHIPS) {
            Minecraft.getInstance().gui.setScreen(new BattleshipsBotScreen(difficulty));
        } else {
            Minecraft.getInstance().gui.setScreen(new BotBattleScreen(game, difficulty));
        }
        return true;
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xee263246 : 0xcc171c29);
        graphics.outline(x, y, width, 18, hovered ? 0xffffffff : accent);
        // Labels are drawn untrimmed here; the 200 pixel buttons leave room for them.
        graphics.centeredText(font, text, x + width / 2, y + 5, 0xffffffff);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Difficulty levels; BattleshipsBotScreen makes Medium and Hard follow up on hits, and Hard
     * also use a checkerboard search pattern.
     */
    public enum BotDifficulty {
        EASY("games.easy"),
        MEDIUM("games.medium"),
        HARD("games.hard");

        private final String translationKey;

        BotDifficulty(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * Translated on every call, so the text follows the current language.
         */
        public String label() {
            return ClientTranslations.get(translationKey);
        }
    }
}
