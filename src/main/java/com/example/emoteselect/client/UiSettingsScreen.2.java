package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class UiSettingsScreen extends Screen {
   private static final int PANEL_WIDTH = 252;
   private static final int PANEL_HEIGHT = 196;
   private static final int CARD_WIDTH = 204;
   private static final int CARD_HEIGHT = 24;
   private static final int VISIBLE = 4;
   private static final int ARROW_SIZE = 18;
   private static int scrollOffset;
   private String search = "";
   private boolean searchFocused;
   private String cachedSearch = null;
   private String cachedLabelSignature = null;
   private List<UiWidget> cachedWidgets = List.of();

   protected UiSettingsScreen() {
      super(Component.literal(ClientTranslations.get("mods.title")));
   }

   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      this.extractTransparentBackground(graphics);
      Layout layout = this.layout();
      graphics.fill(layout.x() + 5, layout.y() + 6, layout.x() + 252 + 5, layout.y() + 196 + 6, -1728053248);
      graphics.fillGradient(layout.x(), layout.y(), layout.x() + 252, layout.y() + 196, -267974126, -266854348);
      graphics.outline(layout.x(), layout.y(), 252, 196, -864695809);
      graphics.fill(layout.x(), layout.y(), layout.x() + 252, layout.y() + 45, -300276680);
      graphics.fill(layout.x(), layout.y() + 43, layout.x() + 252, layout.y() + 45, -10106881);
      graphics.fill(layout.x() + 12, layout.y() + 11, layout.x() + 17, layout.y() + 34, -11930);
      graphics.text(this.font, ClientTranslations.get("mods.title"), layout.x() + 24, layout.y() + 9, -1);
      this.drawSearch(graphics, layout, mouseX, mouseY);
      List<UiWidget> widgets = this.filteredWidgets();
      scrollOffset = Math.max(0, Math.min(this.maxOffset(widgets), scrollOffset));
      int visible = Math.min(4, widgets.size() - scrollOffset);

      for (int i = 0; i < visible; i++) {
         this.drawCard(graphics, layout.cardX(), layout.cardY() + i * 30, widgets.get(scrollOffset + i), mouseX, mouseY);
      }

      if (widgets.isEmpty()) {
         graphics.centeredText(this.font, ClientTranslations.get("common.nothing_found"), layout.x() + 126, layout.cardY() + 45, -6904382);
      }

      this.drawArrow(graphics, layout.arrowX(), layout.upY(), "^", scrollOffset > 0, mouseX, mouseY);
      this.drawArrow(graphics, layout.arrowX(), layout.downY(), "v", scrollOffset < this.maxOffset(widgets), mouseX, mouseY);
   }

   public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
      if (event.button() != 0) {
         return super.mouseClicked(event, repeated);
      } else {
         Layout layout = this.layout();
         if (inside(event.x(), event.y(), layout.searchX(), layout.searchY(), layout.searchWidth(), 16)) {
            this.searchFocused = true;
            return true;
         } else {
            this.searchFocused = false;
            List<UiWidget> widgets = this.filteredWidgets();
            if (inside(event.x(), event.y(), layout.arrowX(), layout.upY(), 18, 18)) {
               scrollOffset = Math.max(0, scrollOffset - 4);
               return true;
            } else if (inside(event.x(), event.y(), layout.arrowX(), layout.downY(), 18, 18)) {
               scrollOffset = Math.min(this.maxOffset(widgets), scrollOffset + 4);
               return true;
            } else {
               int visible = Math.min(4, widgets.size() - scrollOffset);

               for (int i = 0; i < visible; i++) {
                  int y = layout.cardY() + i * 30;
                  if (inside(event.x(), event.y(), layout.cardX(), y, 204, 24)) {
                     UiWidget widget = widgets.get(scrollOffset + i);
                     if (widget == UiWidget.LOCATOR_BAR) {
                        Minecraft.getInstance().gui.setScreen(new LocatorBarSettingsScreen());
                        return true;
                     }

                     if (widget == UiWidget.CUSTOM_GLINT) {
                        Minecraft.getInstance().gui.setScreen(new CustomGlintScreen());
                        return true;
                     }

                     if (widget == UiWidget.BLOCK_OUTLINE) {
                        Minecraft.getInstance().gui.setScreen(new BlockOutlineSettingsScreen());
                        return true;
                     }

                     if (widget == UiWidget.XP_BAR) {
                        Minecraft.getInstance().gui.setScreen(new XpBarSettingsScreen());
                        return true;
                     }

                     if (widget == UiWidget.ARMOR_VISIBILITY) {
                        Minecraft.getInstance().gui.setScreen(new ArmorVisibilityScreen());
                        return true;
                     }

                     if (widget == UiWidget.TNT_OPTIMIZER) {
                        Minecraft.getInstance().gui.setScreen(new TntOptimizerSettingsScreen());
                        return true;
                     }

                     if (widget == UiWidget.COLOR_SATURATION) {
                        Minecraft.getInstance().gui.setScreen(new ColorSaturationSettingsScreen());
                        return true;
                     }

                     if (widget == UiWidget.HIT_COLOR) {
                        Minecraft.getInstance().gui.setScreen(new HitColorSettingsScreen());
                        return true;
                     }

                     if (widget == UiWidget.STATISTICS) {
                        Minecraft.getInstance().gui.setScreen(new ClientStatisticsScreen());
                        return true;
                     }

                     if (widget == UiWidget.TREE_MUSIC) {
                        Minecraft.getInstance().gui.setScreen(new TreeMusicScreen());
                        return true;
                     }

                     if (widget == UiWidget.TREE_AREAS) {
                        Minecraft.getInstance().gui.setScreen(new TreeAreasScreen());
                        return true;
                     }

                     if (widget == UiWidget.CUSTOM_DEATH_MESSAGE) {
                        Minecraft.getInstance().gui.setScreen(new CustomDeathMessageScreen(this));
                        return true;
                     }

                     if (widget == UiWidget.TREE_PROFILES) {
                        Minecraft.getInstance().gui.setScreen(new TreeProfilesScreen());
                        return true;
                     }

                     if (widget == UiWidget.BETTER_EMOTES) {
                        Minecraft.getInstance().gui.setScreen(new BetterEmotesScreen());
                        return true;
                     }

                     if (widget == UiWidget.LIGHTLEVEL) {
                        EmoteSelectPreferences.toggleUiWidget(widget.id());
                        return true;
                     }

                     if (this.isHudConfigurable(widget)) {
                        Minecraft.getInstance().gui.setScreen(new HudWidgetSettingsScreen(widget));
                     } else {
                        EmoteSelectPreferences.toggleUiWidget(widget.id());
                        if (widget == UiWidget.VISUAL_TOOL_DURABILITY || widget == UiWidget.RECOVERED_RESOURCEPACK || widget == UiWidget.KUPFERTOOL_OXIDIERUNG) {
                           VisualToolDurabilityPack.sync(Minecraft.getInstance());
                        } else if (widget == UiWidget.CHAT_HEADS) {
                           ChatHeadsIntegration.sync();
                        }
                     }

                     return true;
                  }
               }

               return super.mouseClicked(event, repeated);
            }
         }
      }
   }

   public boolean keyPressed(KeyEvent event) {
      if (this.searchFocused) {
         if (event.key() == 259 && !this.search.isEmpty()) {
            this.search = this.search.substring(0, this.search.length() - 1);
            scrollOffset = 0;
            return true;
         }

         if (event.key() == 256 || event.key() == 257) {
            this.searchFocused = false;
            return true;
         }
      }

      return super.keyPressed(event);
   }

   public boolean charTyped(CharacterEvent event) {
      if (this.searchFocused && event.isAllowedChatCharacter()) {
         if (this.search.length() < 24) {
            this.search = this.search + event.codepointAsString();
            scrollOffset = 0;
         }

         return true;
      } else {
         return super.charTyped(event);
      }
   }

   public boolean isPauseScreen() {
      return false;
   }

   private void drawCard(GuiGraphicsExtractor graphics, int x, int y, UiWidget widget, int mouseX, int mouseY) {
      boolean enabled = EmoteSelectPreferences.isUiWidgetEnabled(widget.id());
      boolean hovered = inside(mouseX, mouseY, x, y, 204, 24);
      int accent = enabled ? -9047898 : -10106881;
      graphics.fill(x + 2, y + 3, x + 204 + 2, y + 24 + 3, 1711276032);
      graphics.fill(x, y, x + 204, y + 24, hovered ? -299486650 : -585688023);
      graphics.outline(x, y, 204, 24, hovered ? -1576705 : -2008328075);
      graphics.fill(x, y, x + 5, y + 24, accent);
      graphics.text(this.font, this.trim(widget.label(), this.isHudConfigurable(widget) ? 130 : 95), x + 14, y + 8, -1);
      if (this.requiresMultiplayer(widget) && !Minecraft.getInstance().isMultiplayerServer()) {
         String state = ClientTranslations.get("mods.multiplayer_only");
         graphics.fill(x + 204 - 92, y + 5, x + 204 - 10, y + 19, -1442181868);
         graphics.outline(x + 204 - 92, y + 5, 82, 14, -30116);
         graphics.centeredText(this.font, this.trim(state, 76), x + 204 - 51, y + 8, -11838);
      } else if (this.isHudConfigurable(widget)) {
         String state = ClientTranslations.get(enabled ? "common.on" : "common.off");
         graphics.fill(x + 204 - 58, y + 5, x + 204 - 10, y + 19, -1442181868);
         graphics.outline(x + 204 - 58, y + 5, 48, 14, accent);
         graphics.centeredText(this.font, state + " >", x + 204 - 34, y + 8, enabled ? -1 : -6904382);
      } else {
         String state = ClientTranslations.get(enabled ? "common.on" : "common.off");
         graphics.fill(x + 204 - 45, y + 5, x + 204 - 10, y + 19, -1442181868);
         graphics.outline(x + 204 - 45, y + 5, 35, 14, accent);
         graphics.centeredText(this.font, state, x + 204 - 28, y + 8, enabled ? -1 : -6904382);
      }
   }

   private void drawSearch(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
      boolean hovered = inside(mouseX, mouseY, layout.searchX(), layout.searchY(), layout.searchWidth(), 16);
      graphics.fill(layout.searchX(), layout.searchY(), layout.searchX() + layout.searchWidth(), layout.searchY() + 16, -1442181868);
      graphics.outline(
         layout.searchX(),
         layout.searchY(),
         layout.searchWidth(),
         16,
         this.searchFocused ? -1 : (hovered ? -10106881 : 2001426549)
      );
      String text = this.search.isEmpty() ? ClientTranslations.get("common.search") : this.search;
      graphics.text(this.font, this.trim(text, layout.searchWidth() - 10), layout.searchX() + 5, layout.searchY() + 4, this.search.isEmpty() ? -9471085 : -1);
   }

   private boolean hasPositionButton(UiWidget widget) {
      return widget != UiWidget.DAMAGE_NUMBERS
         && widget != UiWidget.KEYSTROKES
         && widget != UiWidget.CHAT_HEADS
         && widget != UiWidget.VISUAL_TOOL_DURABILITY
         && widget != UiWidget.RECOVERED_RESOURCEPACK
         && widget != UiWidget.KUPFERTOOL_OXIDIERUNG
         && widget != UiWidget.PLAYER_HEAD_LOCATORBAR
         && widget != UiWidget.LOCATOR_BAR
         && widget != UiWidget.CUSTOM_GLINT
         && widget != UiWidget.BLOCK_OUTLINE
         && widget != UiWidget.XP_BAR
         && widget != UiWidget.ARMOR_VISIBILITY
         && widget != UiWidget.NO_FOG
         && widget != UiWidget.RED_ENTITY_CROSSHAIR
         && widget != UiWidget.TNT_OPTIMIZER
         && widget != UiWidget.COLOR_SATURATION
         && widget != UiWidget.HIT_COLOR
         && widget != UiWidget.STATISTICS
         && widget != UiWidget.TREE_AREAS
         && widget != UiWidget.CUSTOM_DEATH_MESSAGE
         && widget != UiWidget.TREE_PROFILES
         && widget != UiWidget.BETTER_EMOTES
         && widget != UiWidget.LIGHTLEVEL;
   }

   private boolean isHudConfigurable(UiWidget widget) {
      return widget == UiWidget.KEYSTROKES || this.hasPositionButton(widget);
   }

   private boolean requiresMultiplayer(UiWidget widget) {
      return widget == UiWidget.PLAYER_HEAD_LOCATORBAR;
   }

   private void drawArrow(GuiGraphicsExtractor graphics, int x, int y, String text, boolean active, int mouseX, int mouseY) {
      boolean hovered = active && inside(mouseX, mouseY, x, y, 18, 18);
      graphics.fill(x, y, x + 18, y + 18, active ? (hovered ? -299144193 : -870900695) : 1712790569);
      graphics.outline(x, y, 18, 18, active ? -10106881 : 1431001205);
      graphics.centeredText(this.font, text, x + 9, y + 6, active ? -1 : -10721670);
   }

   private List<UiWidget> filteredWidgets() {
      String needle = this.search.trim().toLowerCase(Locale.ROOT);
      String labelSignature = this.labelSignature();
      // Reuse the last result unless the search text or the translated labels changed.
      if (needle.equals(this.cachedSearch) && labelSignature.equals(this.cachedLabelSignature)) {
         return this.cachedWidgets;
      } else {
         List<UiWidget> widgets = new ArrayList<>();

         for (UiWidget widget : UiWidget.values()) {
            if (widget != UiWidget.VISUAL_TOOL_DURABILITY
               && widget != UiWidget.RECOVERED_RESOURCEPACK
               && widget != UiWidget.KUPFERTOOL_OXIDIERUNG
               && widget != UiWidget.NO_FOG
               && widget != UiWidget.MUSIC_NOW_PLAYING
               && (
                  needle.isEmpty()
                     || widget.label().toLowerCase(Locale.ROOT).contains(needle)
                     || widget.id().contains(needle)
               )) {
               widgets.add(widget);
            }
         }

         this.cachedSearch = needle;
         this.cachedLabelSignature = labelSignature;
         this.cachedWidgets = List.copyOf(widgets);
         return this.cachedWidgets;
      }
   }

   private String labelSignature() {
      StringBuilder builder = new StringBuilder();

      for (UiWidget widget : UiWidget.values()) {
         builder.append(widget.id()).append('=').append(widget.label()).append(';');
      }

      return builder.toString();
   }

   // Scrolling is page-wise, so the last offset is the start of the last page.
   private int maxOffset(List<UiWidget> widgets) {
      return widgets.size() <= 4 ? 0 : (widgets.size() - 1) / 4 * 4;
   }

   private String trim(String text, int maxWidth) {
      if (this.font.width(text) <= maxWidth) {
         return text;
      } else {
         return this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
      }
   }

   private Layout layout() {
      int x = (this.width - 252) / 2;
      int y = Math.max(8, (this.height - 196) / 2);
      return new Layout(x, y, x + 16, y + 66, x + 252 - 32, y + 74, y + 108, x + 112, y + 25, 120);
   }

   private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
      return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
   }
}
