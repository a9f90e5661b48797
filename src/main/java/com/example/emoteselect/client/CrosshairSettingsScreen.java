/*
 * Draws a centered crosshair settings panel and turns left clicks on its rows into preference
 * changes. Rendering and click handling each work out the same panel and row rectangles from the
 * current screen size, so both must change together when a row moves. Every value shown is read
 * from EmoteSelectPreferences on each frame, so a toggle appears on the next frame without any
 * local copy. The color row opens a ColorPickerScreen that comes back here, and the done row or
 * closing the screen returns to the parent.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class CrosshairSettingsScreen extends Screen {
  /**
   * Screen restored by the done row and by onClose.
   */
  private final Screen parent;

  public CrosshairSettingsScreen(Screen parent) {
    super(Component.literal(ClientTranslations.get("hub.crosshair.settings")));
    this.parent = parent;
  }

  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    this.extractTransparentBackground(graphics);
    MenuTheme theme = EmoteSelectPreferences.menuTheme();
    // Panel width is capped at 250 and otherwise leaves an 18 pixel margin on each side; for a 200
    // wide screen width is 164 and x is 18.
    int width = Math.min(250, this.width - 36);
    int height = 240;
    int x = (this.width - width) / 2;
    int y = (this.height - height) / 2;
    // The shadow is drawn first, offset 5 right and 6 down, so the panel painted next covers all
    // but its lower right edge.
    graphics.fill(x + 5, y + 6, x + width + 5, y + height + 6, 0x99000000);
    graphics.fillGradient(x, y, x + width, y + height, theme.panelTop(), theme.panelBottom());
    graphics.outline(x, y, width, height, theme.accent());
    // The header band is 42 tall, and its bottom two rows are repainted in the accent color as a
    // divider.
    graphics.fill(x, y, x + width, y + 42, 0x991A2438);
    graphics.fill(x, y + 40, x + width, y + 42, theme.accent());
    graphics.centeredText(this.font, ClientTranslations.get("hub.crosshair.settings"), x + width / 2, y + 15, 0xFFFFFFFF);

    graphics.fill(x + 22, y + 54, x + width - 22, y + 94, 0xAA0A0D14);
    graphics.outline(x + 22, y + 54, width - 44, 40, 0x884B5875);
    // The preview is centered in the 40 pixel box drawn above, whose vertical middle is y + 74.
    TreeCrosshairRenderer.renderPreview(graphics, x + width / 2, y + 74, 3);

    this.button(graphics, x + 22, y + 102, width - 44,
        ClientTranslations.get("hub.crosshair.enabled", onOff(EmoteSelectPreferences.treeCrosshairEnabled())),
        EmoteSelectPreferences.treeCrosshairEnabled(), mouseX, mouseY, theme);
    // The rainbow row is only lit when rainbow is on and inverted is off, yet its label still
    // reports the rainbow value alone.
    this.button(graphics, x + 22, y + 124, width - 44,
        ClientTranslations.get("hub.crosshair.rainbow", onOff(EmoteSelectPreferences.treeCrosshairRainbow())),
        EmoteSelectPreferences.treeCrosshairRainbow() && !EmoteSelectPreferences.treeCrosshairInverted(), mouseX, mouseY, theme);
    this.button(graphics, x + 22, y + 146, width - 44,
        ClientTranslations.get("hub.crosshair.inverted", onOff(EmoteSelectPreferences.treeCrosshairInverted())),
        EmoteSelectPreferences.treeCrosshairInverted(), mouseX, mouseY, theme);
    this.button(graphics, x + 22, y + 168, width - 44,
        ClientTranslations.get("hub.crosshair.red_entity", onOff(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.RED_ENTITY_CROSSHAIR.id()))),
        EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.RED_ENTITY_CROSSHAIR.id()), mouseX, mouseY, theme);
    // The color and done rows pass false, so they only react to hover.
    this.button(graphics, x + 22, y + 190, width - 44,
        ClientTranslations.get("common.color"), false, mouseX, mouseY, theme);
    this.button(graphics, x + width / 2 - 50, y + 210, 100,
        ClientTranslations.get("common.done"), false, mouseX, mouseY, theme);
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    // Clicks with any button other than the left one go to the default handling.
    if (event.button() != 0) return super.mouseClicked(event, doubleClick);
    // These values must match extractRenderState or clicks will miss the drawn rows.
    int width = Math.min(250, this.width - 36);
    int height = 240;
    int x = (this.width - width) / 2;
    int y = (this.height - height) / 2;
    // Rows are 18 tall and start 22 apart; each hit returns at once, so one click triggers at most
    // one action.
    if (this.inside(event.x(), event.y(), x + 22, y + 102, width - 44, 18)) {
      EmoteSelectPreferences.toggleTreeCrosshairEnabled();
      return true;
    }
    if (this.inside(event.x(), event.y(), x + 22, y + 124, width - 44, 18)) {
      EmoteSelectPreferences.toggleTreeCrosshairRainbow();
      return true;
    }
    if (this.inside(event.x(), event.y(), x + 22, y + 146, width - 44, 18)) {
      EmoteSelectPreferences.toggleTreeCrosshairInverted();
      return true;
    }
    if (this.inside(event.x(), event.y(), x + 22, y + 168, width - 44, 18)) {
      EmoteSelectPreferences.toggleUiWidget(UiWidget.RED_ENTITY_CROSSHAIR.id());
      return true;
    }
    if (this.inside(event.x(), event.y(), x + 22, y + 190, width - 44, 18)) {
      // The picker starts from the stored color, saves through the setter and is given this screen
      // to return to.
      Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(
          this,
          ClientTranslations.get("hub.crosshair.color_title"),
          EmoteSelectPreferences.treeCrosshairColor(),
          EmoteSelectPreferences::setTreeCrosshairColor));
      return true;
    }
    // The done row is 100 wide and centered, so it starts 50 left of the panel's middle.
    if (this.inside(event.x(), event.y(), x + width / 2 - 50, y + 210, 100, 18)) {
      Minecraft.getInstance().gui.setScreen(this.parent);
      return true;
    }
    return super.mouseClicked(event, doubleClick);
  }

  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void onClose() {
    Minecraft.getInstance().gui.setScreen(this.parent);
  }

  private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label, boolean active,
      int mouseX, int mouseY, MenuTheme theme) {
    boolean hovered = this.inside(mouseX, mouseY, x, y, width, 18);
    // Active wins over hover for the fill, and an active row also gets a white outline instead of
    // the accent.
    graphics.fill(x, y, x + width, y + 18, active ? 0xEE2B6BFF : hovered ? 0xEE263246 : 0xCC171C29);
    graphics.outline(x, y, width, 18, active ? 0xFFFFFFFF : theme.accent());
    graphics.centeredText(this.font, label, x + width / 2, y + 5, 0xFFFFFFFF);
  }

  private String onOff(boolean value) {
    return ClientTranslations.get(value ? "common.on" : "common.off");
  }

  /**
   * Right and bottom edges are exclusive, so a row at x 22 with width 206 covers 22 up to but not
   * including 228.
   */
  private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
    return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
  }
}
