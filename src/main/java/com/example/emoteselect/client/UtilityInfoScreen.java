/*
 * Shows a centred 318 by 172 information panel for one feature, with a translated title, a
 * word-wrapped body, an on/off toggle and a back button. Rendering and click handling each
 * recompute the panel origin from the screen size. Both use the same button rectangles, so a
 * change to one layout must be copied to the other. The toggle flips the feature's preference, and
 * the back button or closing the screen opens a new UiSettingsScreen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class UtilityInfoScreen extends Screen {
   private static final int WIDTH = 318;
   private static final int HEIGHT = 172;
   private final String titleKey;
   private final String bodyKey;
   private final UiWidget widget;

   public UtilityInfoScreen(UiWidget widget, String titleKey, String bodyKey, String storage) {
      super(Component.literal(ClientTranslations.get(titleKey)));
      this.widget = widget;
      this.titleKey = titleKey;
      this.bodyKey = bodyKey;
   }

   /**
    * Draws a shadow offset by 5 and 6 pixels, then the gradient panel and a 40-pixel header band
    * whose bottom 2 pixels form an accent line. The toggle reads the preference again on every
    * frame, so its label and colour follow each click without extra state.
    */
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      this.extractTransparentBackground(graphics);
      MenuTheme theme = EmoteSelectPreferences.menuTheme();
      int x = (this.width - WIDTH) / 2;
      int y = (this.height - HEIGHT) / 2;
      graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
      graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
      graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
      graphics.fill(x, y, x + WIDTH, y + 40, theme.header());
      graphics.fill(x, y + 38, x + WIDTH, y + 40, theme.accent());
      graphics.text(this.font, ClientTranslations.get(this.titleKey), x + 18, y + 14, theme.text());
      this.button(
         graphics,
         x + WIDTH - 92,
         y + 11,
         74,
         ClientTranslations.get(EmoteSelectPreferences.isUiWidgetEnabled(this.widget.id()) ? "common.on" : "common.off"),
         mouseX,
         mouseY,
         EmoteSelectPreferences.isUiWidgetEnabled(this.widget.id()) ? 0xFF75F0A6 : theme.accent()
      );
      // The width 282 is the panel width 318 minus 18-pixel margins on both sides, and a colour of
      // -1 is opaque white.
      this.wrap(graphics, ClientTranslations.get(this.bodyKey), x + 18, y + 58, 282, -1);
      this.button(graphics, x + WIDTH - 112, y + 144, 94, ClientTranslations.get("common.back"), mouseX, mouseY, theme.accent());
   }

   /**
    * Only the left button is handled here, and the hit boxes repeat the 18-pixel-high rectangles
    * drawn by render, so the two places must stay aligned.
    */
   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      if (event.button() != 0) {
         return super.mouseClicked(event, doubleClick);
      } else {
         int x = (this.width - WIDTH) / 2;
         int y = (this.height - HEIGHT) / 2;
         if (inside(event.x(), event.y(), x + WIDTH - 92, y + 11, 74, 18)) {
            EmoteSelectPreferences.toggleUiWidget(this.widget.id());
            return true;
         } else if (inside(event.x(), event.y(), x + WIDTH - 112, y + 144, 94, 18)) {
            Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
            return true;
         } else {
            return super.mouseClicked(event, doubleClick);
         }
      }
   }

   /**
    * Escape or any other close returns to the settings screen instead of to the game.
    */
   public void onClose() {
      Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
   }

   public boolean isPauseScreen() {
      return false;
   }

   /**
    * Breaks the text greedily on single spaces, drawing each line as soon as the next word would
    * overflow it and moving down 13 pixels per line.
    */
   private void wrap(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color) {
      String[] words = text.split(" ");
      String line = "";
      int lineY = y;

      for (String word : words) {
         // Words wider than a whole line are broken into pieces on their own lines.
         while (this.font.width(word) > maxWidth) {
            int split = this.fitPrefixLength(word, maxWidth);
            String part = word.substring(0, split);
            if (!line.isEmpty()) {
               graphics.text(this.font, line, x, lineY, color);
               lineY += 13;
               line = "";
            }

            graphics.text(this.font, part, x, lineY, color);
            lineY += 13;
            word = word.substring(split);
         }

         String next = line.isEmpty() ? word : line + " " + word;
         // When the current line is empty the word is placed even if it is too wide, which cannot
         // loop because over-wide words were already split above.
         if (this.font.width(next) > maxWidth && !line.isEmpty()) {
            graphics.text(this.font, line, x, lineY, color);
            lineY += 13;
            line = word;
         } else {
            line = next;
         }
      }

      if (!line.isEmpty()) {
         graphics.text(this.font, line, x, lineY, color);
      }
   }

   /**
    * Starts from 1 and grows while a prefix one character longer still fits. A word therefore
    * always loses at least one character per pass, even if that character alone is wider than
    * maxWidth.
    */
   private int fitPrefixLength(String text, int maxWidth) {
      int split = 1;

      while (split < text.length() && this.font.width(text.substring(0, split + 1)) <= maxWidth) {
         split++;
      }

      return split;
   }

   private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
      boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
      graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
      graphics.outline(x, y, width, 18, hovered ? -1 : accent);
      graphics.centeredText(this.font, text, x + width / 2, y + 5, -1);
   }

   /**
    * The rectangle is half-open, so x 10 with width 74 covers 10 up to but not including 84.
    */
   private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
      return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
   }
}
