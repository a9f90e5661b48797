/*
 * A form for editing a tree area draft. It has six text fields and four colour swatches, plus
 * buttons for style, animation and exit, setting the two corners, three previews, delete, back and
 * save. Every edit is written straight into the TreeArea.Draft it was given. The screen itself
 * keeps only which text field has focus and whether the last save failed. Layout is a grid of
 * 22-pixel rows from rowY, and mouseClicked repeats the drawing coordinates to hit-test each
 * control. Swatches open ColorPickerScreen, whose callback writes back into the draft. Previews
 * get a ScreenReturn pointing at this screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class TreeAreaEditorScreen extends Screen {
    private static final int WIDTH = 340;
    private static final int HEIGHT = 306;
    private static final int ROW = 22;
    // Text fields: name, enter title, enter subtitle, sound, exit title, exit subtitle, and the rows they sit in
    private static final String[] FIELD_KEYS = {"areas.name", "areas.enter_title", "areas.enter_subtitle", "areas.sound", "areas.exit_title", "areas.exit_subtitle"};
    /**
     * FIELD_ROWS[i] pairs with FIELD_KEYS[i] and with case i of text and setText. The skipped rows
     * 3 and 5 hold the style/animation and exit buttons.
     */
    private static final int[] FIELD_ROWS = {0, 1, 2, 4, 6, 7};

    private final Screen parent;
    /**
     * Edited in place, so changes already sit in the caller's draft when Back is used without
     * saving.
     */
    private final TreeArea.Draft draft;
    /**
     * Null for a new area. When non-null, it enables Delete and is passed to the corner
     * redefinition.
     */
    private final TreeArea original;
    /**
     * Index into FIELD_KEYS of the field that receives typing, or -1 when none has focus.
     */
    private int focused = -1;
    /**
     * Set by each Done click. While true, the error line stays under the buttons.
     */
    private boolean saveFailed;

    public TreeAreaEditorScreen(Screen parent, TreeArea.Draft draft, TreeArea original) {
        super(Component.literal(ClientTranslations.get("areas.editor_title")));
        this.parent = parent;
        this.draft = draft;
        this.original = original;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = Math.max(8, (height - HEIGHT) / 2);
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 40, theme.header());
        graphics.fill(x, y + 38, x + WIDTH, y + 40, theme.accent());
        graphics.text(font, ClientTranslations.get("areas.editor_title"), x + 18, y + 15, theme.text());
        // The bounds text is trimmed to 150 pixels and right-aligned against the header's right
        // margin.
        graphics.text(font, trim(bounds(), 150), x + WIDTH - 18 - font.width(trim(bounds(), 150)), y + 15, 0xFF9AA8C7);

        for (int i = 0; i < FIELD_KEYS.length; i++) {
            int rowY = rowY(y, FIELD_ROWS[i]);
            graphics.text(font, ClientTranslations.get(FIELD_KEYS[i]), x + 16, rowY + 5, 0xFFB8C7E6);
            boolean hovered = inside(mouseX, mouseY, x + 110, rowY, 196, 18);
            graphics.fill(x + 110, rowY, x + 306, rowY + 18, 0xAA0A0D14);
            // The outline colour gives focus priority over hover, and hover over the idle colour.
            graphics.outline(x + 110, rowY, 196, 18, focused == i ? theme.warmAccent() : hovered ? 0xFF65C7FF : 0x774B5875);
            String value = text(i) + (focused == i ? "_" : "");
            // Only the first 184 pixels of the value are drawn. Long text is clipped at its end
            // rather than scrolled, so the cursor underscore disappears once the text overflows.
            graphics.text(font, font.plainSubstrByWidth(value, 184), x + 116, rowY + 5, 0xFFFFFFFF);
        }
        // The swatches sit right of the four title and subtitle fields, in the rows colorRow
        // gives.
        for (int i = 0; i < 4; i++) {
            int rowY = rowY(y, colorRow(i));
            graphics.fill(x + 310, rowY, x + 328, rowY + 18, color(i));
            graphics.outline(x + 310, rowY, 18, 18, inside(mouseX, mouseY, x + 310, rowY, 18, 18) ? 0xFFFFFFFF : 0xFF4B5875);
        }
        // The play button beside the sound field in row 4; mouseClicked uses it to preview the
        // draft's sound.
        button(graphics, x + 310, rowY(y, 4), 18, "\u25B6", false, mouseX, mouseY, theme);
        button(graphics, x + 16, rowY(y, 3), 154, ClientTranslations.get("areas.style", draft.style.label()), false, mouseX, mouseY, theme);
        button(graphics, x + 174, rowY(y, 3), 154, ClientTranslations.get("areas.animation", draft.animation.label()), false, mouseX, mouseY, theme);
        // This button is drawn highlighted while the exit message is enabled.
        button(graphics, x + 16, rowY(y, 5), 154, ClientTranslations.get("areas.exit", ClientTranslations.get(draft.exitEnabled ? "common.on" : "common.off")),
                draft.exitEnabled, mouseX, mouseY, theme);
        button(graphics, x + 16, rowY(y, 8), 100, ClientTranslations.get("areas.position_1"), false, mouseX, mouseY, theme);
        button(graphics, x + 120, rowY(y, 8), 100, ClientTranslations.get("areas.position_2"), false, mouseX, mouseY, theme);
        button(graphics, x + 16, rowY(y, 9), 100, ClientTranslations.get("areas.preview_outline"), false, mouseX, mouseY, theme);
        button(graphics, x + 120, rowY(y, 9), 100, ClientTranslations.get("areas.preview_title"), false, mouseX, mouseY, theme);
        button(graphics, x + 224, rowY(y, 9), 100, ClientTranslations.get("areas.preview_exit"), false, mouseX, mouseY, theme);
        // Delete is drawn only for an existing area, and mouseClicked checks the same condition.
        if (original != null) {
            button(graphics, x + 16, rowY(y, 10), 100, ClientTranslations.get("areas.delete"), false, mouseX, mouseY, theme);
        }
        button(graphics, x + 120, rowY(y, 10), 100, ClientTranslations.get("common.back"), false, mouseX, mouseY, theme);
        button(graphics, x + 224, rowY(y, 10), 100, ClientTranslations.get("common.done"), true, mouseX, mouseY, theme);
        if (saveFailed) {
            graphics.centeredText(font, ClientTranslations.get("areas.save_error"), x + WIDTH / 2, rowY(y, 11) + 2, 0xFFFF6868);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        int x = (width - WIDTH) / 2;
        int y = Math.max(8, (height - HEIGHT) / 2);
        double mx = event.x();
        double my = event.y();
        // Any left click first clears focus, so clicking anywhere but a field ends editing.
        focused = -1;
        for (int i = 0; i < FIELD_KEYS.length; i++) {
            if (inside(mx, my, x + 110, rowY(y, FIELD_ROWS[i]), 196, 18)) {
                focused = i;
                return true;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (inside(mx, my, x + 310, rowY(y, colorRow(i)), 18, 18)) {
                int index = i;
                // The picker's label reuses FIELD_KEYS. Swatches 0 and 1 map to fields 1 and 2,
                // and swatches 2 and 3 map to fields 4 and 5, so swatch 2 is labelled with
                // areas.exit_title. index copies i because the lambda needs an effectively final
                // value.
                Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, ClientTranslations.get(FIELD_KEYS[index < 2 ? index + 1 : index + 2]),
                        color(index), color -> setColor(index, color)));
                return true;
            }
        }
        // One return handle, built before the checks, is shared by the three preview calls.
        TreeAreaManager.ScreenReturn back = new TreeAreaManager.ScreenReturn(this);
        if (inside(mx, my, x + 310, rowY(y, 4), 18, 18)) {
            TreeAreaManager.previewSound(draft);
        } else if (inside(mx, my, x + 16, rowY(y, 3), 154, 18)) {
            draft.style = draft.style.next();
        } else if (inside(mx, my, x + 174, rowY(y, 3), 154, 18)) {
            draft.animation = draft.animation.next();
        } else if (inside(mx, my, x + 16, rowY(y, 5), 154, 18)) {
            draft.exitEnabled = !draft.exitEnabled;
        } else if (inside(mx, my, x + 16, rowY(y, 8), 100, 18)) {
            // true redefines position 1 and false redefines position 2; the original is passed
            // along with the draft.
            TreeAreaManager.redefine(draft, original, true);
        } else if (inside(mx, my, x + 120, rowY(y, 8), 100, 18)) {
            TreeAreaManager.redefine(draft, original, false);
        } else if (inside(mx, my, x + 16, rowY(y, 9), 100, 18)) {
            TreeAreaManager.previewArea(draft, back);
        } else if (inside(mx, my, x + 120, rowY(y, 9), 100, 18)) {
            TreeAreaManager.previewTitle(draft, false, back);
        } else if (inside(mx, my, x + 224, rowY(y, 9), 100, 18)) {
            TreeAreaManager.previewTitle(draft, true, back);
        } else if (original != null && inside(mx, my, x + 16, rowY(y, 10), 100, 18)) {
            TreeAreaManager.delete(original);
            onClose();
        } else if (inside(mx, my, x + 120, rowY(y, 10), 100, 18)) {
            onClose();
        } else if (inside(mx, my, x + 224, rowY(y, 10), 100, 18)) {
            // saveFailed holds the inverted result of save. On failure the screen stays open and
            // shows the error line.
            saveFailed = !TreeAreaManager.save(draft);
            if (!saveFailed) onClose();
        } else {
            return super.mouseClicked(event, doubleClick);
        }
        // Every matched branch that did not return already reports the click as consumed.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While a field has focus every key is swallowed, so E won't close the screen during
        // typing.
        if (focused >= 0) {
            String value = text(focused);
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
                setText(focused, value.substring(0, value.length() - 1));
            } else if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_ENTER) {
                focused = -1;
            }
            return true;
        }
        // E closes only when no field has focus.
        if (event.key() == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (focused >= 0 && event.isAllowedChatCharacter()) {
            // The sound id field (index 3) may hold 64 characters and the others 32. Extra
            // characters are swallowed without being added.
            if (text(focused).length() < (focused == 3 ? 64 : 32)) {
                setText(focused, text(focused) + event.codepointAsString());
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private String bounds() {
        // Shows the min corner and the max corner minus 1 on X and Z. For example, minX 10 and
        // maxX 20 print as 10 and 19.
        return draft.minX + ", " + draft.minZ + " \u2192 " + (draft.maxX - 1) + ", " + (draft.maxZ - 1);
    }

    private String text(int field) {
        return switch (field) {
            case 0 -> draft.name;
            case 1 -> draft.enterTitle;
            case 2 -> draft.enterSubtitle;
            case 3 -> draft.soundId;
            case 4 -> draft.exitTitle;
            // Any index outside 0 to 4 maps to the exit subtitle, matching setText.
            default -> draft.exitSubtitle;
        };
    }

    private void setText(int field, String value) {
        switch (field) {
            case 0 -> draft.name = value;
            case 1 -> draft.enterTitle = value;
            case 2 -> draft.enterSubtitle = value;
            case 3 -> draft.soundId = value;
            case 4 -> draft.exitTitle = value;
            default -> draft.exitSubtitle = value;
        }
    }

    // Colours: enter title, enter subtitle, exit title, exit subtitle
    private static int colorRow(int index) {
        // Swatches 0 and 1 map to rows 1 and 2, and swatches 2 and 3 map to rows 6 and 7. These
        // are the rows of the fields they colour.
        return index < 2 ? index + 1 : index + 4;
    }

    private int color(int index) {
        return switch (index) {
            case 0 -> draft.enterTitleColor;
            case 1 -> draft.enterSubtitleColor;
            case 2 -> draft.exitTitleColor;
            default -> draft.exitSubtitleColor;
        };
    }

    private void setColor(int index, int color) {
        // Forces the top byte to full alpha, so the picked colour is always stored opaque.
        int argb = 0xFF000000 | color;
        switch (index) {
            case 0 -> draft.enterTitleColor = argb;
            case 1 -> draft.enterSubtitleColor = argb;
            case 2 -> draft.exitTitleColor = argb;
            default -> draft.exitSubtitleColor = argb;
        }
    }

    private static int rowY(int y, int row) {
        // Rows start 48 below the panel top and are 22 apart, so row 10 sits at y + 268 and the
        // error row 11 at y + 290.
        return y + 48 + row * ROW;
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label, boolean active, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        // A highlighted button keeps its fill colour even when hovered.
        graphics.fill(x, y, x + width, y + 18, active ? 0xEE2B6BFF : hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, active || hovered ? 0xFFFFFFFF : theme.accent());
        // Labels are trimmed to 6 pixels less than the button width.
        graphics.centeredText(font, trim(label, width - 6), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private String trim(String value, int width) {
        // A null label renders as empty text.
        String safe = value == null ? "" : value;
        if (font.width(safe) <= width) return safe;
        return font.plainSubstrByWidth(safe, Math.max(0, width - font.width("..."))) + "...";
    }

    private static boolean inside(double x, double y, int left, int top, int width, int height) {
        return x >= left && y >= top && x < left + width && y < top + height;
    }
}
