/*
 * Shows an action panel for one named player, offering a coordinates request, a challenge to one
 * of four games, and adding or removing them as a friend. The panel has a fixed size centered on
 * the screen, and drawing and click handling compute the same row positions from PANEL_WIDTH and
 * PANEL_HEIGHT. The coordinates and friend rows switch to the EmoteSelectScreen friends category
 * afterwards, while the game rows leave this screen in place. Escape or E also go back to the
 * friends list.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class FriendActionScreen extends Screen {
  private static final int PANEL_WIDTH = 230;
  private static final int PANEL_HEIGHT = 220;
  /**
   * The name is the screen title, the heading text and the argument for every action.
   */
  private final String friend;

  protected FriendActionScreen(String friend) {
    super(Component.literal(friend));
    this.friend = friend;
  }

  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    this.extractTransparentBackground(graphics);
    int x = (this.width - PANEL_WIDTH) / 2;
    int y = (this.height - PANEL_HEIGHT) / 2;
    graphics.fill(x + 4, y + 5, x + PANEL_WIDTH + 4, y + PANEL_HEIGHT + 5, 0x88000000);
    graphics.fillGradient(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xF0070A12, 0xF0182034);
    graphics.outline(x, y, PANEL_WIDTH, PANEL_HEIGHT, 0xFF65C7FF);
    graphics.text(this.font, this.friend, x + 16, y + 16, 0xFFFFFFFF);
    graphics.text(this.font, ClientTranslations.get("friends.actions"), x + 16, y + 31, 0xFF9AA8C7);

    // Friend status is read on each frame, so the last row's label and color follow any change.
    boolean isFriend = EmoteSelectPreferences.isFriend(this.friend);
    // Rows start 56 below the panel top and mostly step by 28; the last row at 194 ends at 212,
    // inside the 220 tall panel.
    this.drawButton(graphics, x + 16, y + 56, 198, ClientTranslations.get("friends.request_coordinates"), 0xFF65C7FF, mouseX, mouseY);
    this.drawButton(graphics, x + 16, y + 84, 198, ClientTranslations.get("friends.tictactoe"), 0xFFFFD166, mouseX, mouseY);
    this.drawButton(graphics, x + 16, y + 112, 198, ClientTranslations.get("friends.rps"), 0xFFFFD166, mouseX, mouseY);
    this.drawButton(graphics, x + 16, y + 140, 198, ClientTranslations.get("games.connect_four"), 0xFFFFD166, mouseX, mouseY);
    this.drawButton(graphics, x + 16, y + 168, 198, ClientTranslations.get("games.battleships"), 0xFFFFD166, mouseX, mouseY);
    this.drawButton(graphics, x + 16, y + 194, 198,
        ClientTranslations.get(isFriend ? "friends.remove" : "friends.add"),
        isFriend ? 0xFFFF6868 : 0xFF75F0A6,
        mouseX,
        mouseY);
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    if (event.button() == 0) {
      // The 16 pixel inset is already added here, so the row tests use x directly.
      int x = (this.width - PANEL_WIDTH) / 2 + 16;
      int y = (this.height - PANEL_HEIGHT) / 2;
      // Each hit returns at once, so one click triggers at most one action.
      if (this.inside(event.x(), event.y(), x, y + 56, 198, 18)) {
        EmoteSelectClient.requestLocation(this.friend);
        Minecraft.getInstance().gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
        return true;
      }
      if (this.inside(event.x(), event.y(), x, y + 84, 198, 18)) {
        // Game challenges do not change the screen from here.
        EmoteSelectClient.challengeBattle(this.friend, FriendBattleManager.BattleGame.TIC_TAC_TOE);
        return true;
      }
      if (this.inside(event.x(), event.y(), x, y + 112, 198, 18)) {
        EmoteSelectClient.challengeBattle(this.friend, FriendBattleManager.BattleGame.ROCK_PAPER_SCISSORS);
        return true;
      }
      if (this.inside(event.x(), event.y(), x, y + 140, 198, 18)) {
        EmoteSelectClient.challengeBattle(this.friend, FriendBattleManager.BattleGame.CONNECT_FOUR);
        return true;
      }
      if (this.inside(event.x(), event.y(), x, y + 168, 198, 18)) {
        EmoteSelectClient.challengeBattle(this.friend, FriendBattleManager.BattleGame.BATTLESHIPS);
        return true;
      }
      if (this.inside(event.x(), event.y(), x, y + 194, 198, 18)) {
        // Friend status is checked again at click time instead of relying on the value used when
        // drawing.
        if (EmoteSelectPreferences.isFriend(this.friend)) {
          EmoteSelectPreferences.removeFriend(this.friend);
        } else {
          // A player not yet a friend gets a request sent rather than being added directly.
          EmoteSelectClient.sendFriendRequest(this.friend);
        }
        Minecraft.getInstance().gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
        return true;
      }
    }
    return super.mouseClicked(event, doubleClick);
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    // Escape is handled here before the default, so it returns to the friends list instead of
    // closing; E does the same.
    if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
      Minecraft.getInstance().gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
      return true;
    }
    return super.keyPressed(event);
  }

  public boolean isPauseScreen() {
    return false;
  }

  private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int accent, int mouseX, int mouseY) {
    boolean hovered = this.inside(mouseX, mouseY, x, y, width, 18);
    // Only hover changes the look: a darker fill and a white outline in place of the row's accent.
    graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
    graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : accent);
    graphics.centeredText(this.font, text, x + width / 2, y + 5, 0xFFFFFFFF);
  }

  private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
    // Right and bottom edges are exclusive, so a row at x with width 198 stops just before x +
    // 198.
    return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
  }
}
