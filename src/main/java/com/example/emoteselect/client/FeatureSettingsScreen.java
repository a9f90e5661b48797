/*
 * Provides the shared layout and input handling for settings screens built from a declared list of
 * rows. Subclass constructors call pill/widgetPill, resetButton, option/toggle/color and slider,
 * which only record suppliers and callbacks. extractRenderState and mouseClicked walk the same
 * list with the same geometry, so what is drawn and what is hit line up. Values are read through
 * their suppliers every frame, so a row shows preference changes at once. A slider is held in a
 * field from press to release while dragged, and closing switches to the screen produced by the
 * back supplier.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

// Panel of the small feature settings screens: header with an on/off pill, optional content, option and slider rows,
// Reset/Back at the bottom. Subclasses add their rows in the constructor.
abstract class FeatureSettingsScreen extends Screen {
    static final int WIDTH = 250;
    /**
     * Rows are inset 18 px on each side: 250 - 36 = 214.
     */
    static final int ROW_WIDTH = WIDTH - 36;
    /**
     * An 18 px row plus a 4 px gap.
     */
    private static final int ROW_PITCH = 22;

    private final String titleText;
    /**
     * Evaluated only on close, so a fresh parent can be built at that moment.
     */
    private final Supplier<Screen> back;
    /**
     * Insertion order is top-to-bottom order on screen.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Null means no pill is drawn or clickable; pillAction is set together with it.
     */
    private BooleanSupplier pillState;
    private Runnable pillAction;
    /**
     * Null hides the Reset button and makes its area ignore clicks.
     */
    private Runnable reset;
    /**
     * Slider under the current left press; set in mouseClicked and cleared on any release.
     */
    private Slider dragging;

    protected FeatureSettingsScreen(String title, Supplier<Screen> back) {
        super(Component.literal(title));
        this.titleText = title;
        this.back = back;
    }

    /**
     * Render and click code test for Option and cast every other Row to Slider, so a new kind of
     * row needs both branches extended.
     */
    private interface Row {
    }

    // Label on the left, current value on the right.
    private record Option(Supplier<String> label, Supplier<String> value, Runnable action) implements Row {
    }

    /**
     * format is a String.format pattern applied to the current float value with Locale.ROOT.
     */
    private record Slider(String labelKey, float min, float max, String format, Supplier<Float> get, Consumer<Float> set) implements Row {
    }

    protected void pill(BooleanSupplier state, Runnable toggle) {
        pillState = state;
        pillAction = toggle;
    }

    protected void widgetPill(UiWidget widget) {
        // The pill reads the widget's enabled flag on every frame and toggles it on click.
        pill(() -> EmoteSelectPreferences.isUiWidgetEnabled(widget.id()), () -> EmoteSelectPreferences.toggleUiWidget(widget.id()));
    }

    protected void resetButton(Runnable action) {
        reset = action;
    }

    protected void option(Supplier<String> label, Supplier<String> value, Runnable action) {
        rows.add(new Option(label, value, action));
    }

    protected void option(String labelKey, Supplier<String> value, Runnable action) {
        option(() -> ClientTranslations.get(labelKey), value, action);
    }

    protected void toggle(String labelKey, BooleanSupplier state, Runnable action) {
        // A toggle is an option whose value text is the on/off label for the current state.
        option(labelKey, () -> onOff(state.getAsBoolean()), action);
    }

    // The picker is titled after this screen.
    protected void color(IntSupplier color, IntConsumer setter) {
        // The value hides the alpha byte: 0xFF3366CC shows as "#3366CC". The picker gets this
        // screen as its parent and the current colour as its start value.
        option("common.color", () -> String.format(Locale.ROOT, "#%06X", color.getAsInt() & 0xFFFFFF),
                () -> Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this,
                        ClientTranslations.get("common.color_title", titleText), color.getAsInt(), setter)));
    }

    protected void slider(String labelKey, float min, float max, String format, Supplier<Float> get, Consumer<Float> set) {
        rows.add(new Slider(labelKey, min, max, format, get, set));
    }

    // Free area between the header and the rows, drawn by extractContent.
    protected int contentHeight() {
        return 0;
    }

    protected void extractContent(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
    }

    protected int contentLeft() {
        // Matches the x + 18 at which rows and content are drawn.
        return (this.width - WIDTH) / 2 + 18;
    }

    protected int contentTop() {
        // Matches the y + 50 at which content is drawn.
        return panelTop() + 50;
    }

    private int panelHeight() {
        // 50 px for the header and its gap, then content and rows, then 32 px for the bottom
        // buttons drawn 28 px above the bottom. With 36 px of content and no rows: 50 + 36 + 0 +
        // 32 = 118.
        return 50 + contentHeight() + rows.size() * ROW_PITCH + 32;
    }

    private int panelTop() {
        // Centred vertically, but the top never goes above 8 px, so in a short window the panel
        // can run past the bottom.
        return Math.max(8, (this.height - panelHeight()) / 2);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (this.width - WIDTH) / 2;
        int y = panelTop();
        int height = panelHeight();
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + height + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + height, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, height, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 38, theme.header());
        graphics.fill(x, y + 36, x + WIDTH, y + 38, theme.accent());
        // The title gets the full header width less margins, or 110 px less when the pill takes
        // the right side.
        graphics.text(font, trim(titleText, pillState == null ? WIDTH - 32 : WIDTH - 110), x + 16, y + 13, theme.text());
        if (pillState != null) {
            boolean on = pillState.getAsBoolean();
            // Pill rectangle: 68x18 at the header's right end, the same box mouseClicked tests
            // first.
            button(graphics, x + WIDTH - 86, y + 10, 68, onOff(on), mouseX, mouseY, on ? 0xFF75F0A6 : theme.accent());
        }
        // Content is drawn before the rows so rows start below contentHeight().
        extractContent(graphics, x + 18, y + 50, mouseX, mouseY);
        int rowY = y + 50 + contentHeight();
        for (Row row : rows) {
            if (row instanceof Option option) {
                drawOption(graphics, x + 18, rowY, option, mouseX, mouseY, theme);
            } else {
                drawSlider(graphics, x + 18, rowY, (Slider) row, mouseX, mouseY, theme);
            }
            rowY += ROW_PITCH;
        }
        if (reset != null) {
            // Reset takes the left half of the bottom row; Back is always drawn at the right.
            button(graphics, x + 18, y + height - 28, 104, ClientTranslations.get("common.reset"), mouseX, mouseY, 0xFFFFD166);
        }
        button(graphics, x + 128, y + height - 28, 104, ClientTranslations.get("common.back"), mouseX, mouseY, theme.accent());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (this.width - WIDTH) / 2;
        int y = panelTop();
        // The pill is tested before rows and buttons.
        if (pillState != null && inside(event.x(), event.y(), x + WIDTH - 86, y + 10, 68, 18)) {
            pillAction.run();
            return true;
        }
        int rowY = y + 50 + contentHeight();
        for (Row row : rows) {
            // Only the 18 px of each row is clickable; the 4 px gap below it is not.
            if (inside(event.x(), event.y(), x + 18, rowY, ROW_WIDTH, 18)) {
                if (row instanceof Option option) {
                    option.action().run();
                } else {
                    dragging = (Slider) row;
                    // A press on a slider both starts the drag and moves the value to the pointer
                    // at once.
                    slide(event.x());
                }
                return true;
            }
            rowY += ROW_PITCH;
        }
        // Same y as the buttons drawn in extractRenderState.
        int buttonY = y + panelHeight() - 28;
        if (reset != null && inside(event.x(), event.y(), x + 18, buttonY, 104, 18)) {
            reset.run();
            return true;
        }
        if (inside(event.x(), event.y(), x + 128, buttonY, 104, 18)) {
            onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging != null) {
            slide(event.x());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends a drag, even one that did not start on a slider.
        dragging = null;
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Builds or fetches the back screen only now and switches to it.
        Minecraft.getInstance().gui.setScreen(back.get());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void slide(double mouseX) {
        // Maps the pointer across the row to 0..1, clamped at both ends. With min 0.25, max 4 and
        // the pointer at mid-row: 0.25 + 0.5 × 3.75 = 2.125.
        float progress = (float) Math.max(0.0, Math.min(1.0, (mouseX - contentLeft()) / ROW_WIDTH));
        dragging.set().accept(dragging.min() + progress * (dragging.max() - dragging.min()));
    }

    private void drawOption(GuiGraphicsExtractor graphics, int x, int y, Option option, int mouseX, int mouseY, MenuTheme theme) {
        String value = option.value().get();
        button(graphics, x, y, ROW_WIDTH, "", mouseX, mouseY, theme.accent());
        // The label is trimmed to leave room for the right-aligned value plus 24 px of padding.
        graphics.text(font, trim(option.label().get(), ROW_WIDTH - font.width(value) - 24), x + 8, y + 5, 0xFFFFFFFF);
        graphics.text(font, value, x + ROW_WIDTH - 8 - font.width(value), y + 5, 0xFFFFD166);
    }

    private void drawSlider(GuiGraphicsExtractor graphics, int x, int y, Slider slider, int mouseX, int mouseY, MenuTheme theme) {
        float value = slider.get().get();
        // Position of the current value in the range, clamped so an out-of-range value pins the
        // knob to an end.
        float progress = Math.max(0.0F, Math.min(1.0F, (value - slider.min()) / (slider.max() - slider.min())));
        int knob = x + Math.round(progress * ROW_WIDTH);
        boolean hovered = inside(mouseX, mouseY, x, y, ROW_WIDTH, 18);
        graphics.fill(x, y, x + ROW_WIDTH, y + 18, 0xCC171C29);
        // The filled part keeps the accent's RGB but uses a fixed alpha.
        graphics.fill(x, y, knob, y + 18, (theme.accent() & 0xFFFFFF) | 0x55000000);
        // Stays highlighted while dragged even after the pointer leaves the row.
        graphics.outline(x, y, ROW_WIDTH, 18, hovered || dragging == slider ? 0xFFFFFFFF : theme.accent());
        graphics.fill(knob - 2, y, knob + 2, y + 18, 0xFFFFD166);
        String text = String.format(Locale.ROOT, slider.format(), value);
        graphics.text(font, ClientTranslations.get(slider.labelKey()), x + 8, y + 5, 0xFFFFFFFF);
        graphics.text(font, text, x + ROW_WIDTH - 8 - font.width(text), y + 5, 0xFFFFFFFF);
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : accent);
        graphics.centeredText(font, trim(text, width - 8), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    protected String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Keeps the longest prefix that fits together with "..."; the width is clamped at 0 when
        // maxWidth is smaller than the ellipsis.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    static String onOff(boolean value) {
        return ClientTranslations.get(value ? "common.on" : "common.off");
    }

    static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open box: the right and bottom edges are outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
