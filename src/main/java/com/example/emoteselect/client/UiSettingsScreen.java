/*
 * Shows a searchable, paged list of UI widget cards, four per page, and routes a left click on a
 * card to that widget's settings screen, to a generic HUD settings screen, or to an on/off toggle
 * in EmoteSelectPreferences. Each frame and each click rebuilds the same Layout from the current
 * screen size, so drawn positions and hit areas always agree. The filtered widget list is cached
 * and keyed on the search text and a signature of all widget labels. The page position lives in a
 * static field, so it is shared by every instance of this screen and is re-clamped each frame.
 */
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
import org.lwjgl.glfw.GLFW;

public class UiSettingsScreen extends Screen {
    private static final int PANEL_WIDTH = 252;
    private static final int PANEL_HEIGHT = 196;
    private static final int CARD_WIDTH = 204;
    private static final int CARD_HEIGHT = 24;
    /**
     * Cards shown per page; the arrow buttons also move by this many entries, so offsets stay
     * multiples of it.
     */
    private static final int VISIBLE = 4;
    private static final int ARROW_SIZE = 18;
    /**
     * Static, so a newly opened screen starts on the page the last one was left on; render clamps
     * it before use.
     */
    private static int scrollOffset;

    private String search = "";
    private boolean searchFocused;
    /**
     * Both cache keys start null, so the first filteredWidgets call never matches and always
     * builds the list.
     */
    private String cachedSearch = null;
    private String cachedLabelSignature = null;
    private List<UiWidget> cachedWidgets = List.of();

    protected UiSettingsScreen() {
        super(Component.literal(ClientTranslations.get("mods.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        Layout layout = layout();
        // Drop shadow offset 5 px right and 6 px down, drawn first so the panel gradient covers
        // all but its edges.
        graphics.fill(layout.x() + 5, layout.y() + 6, layout.x() + PANEL_WIDTH + 5, layout.y() + PANEL_HEIGHT + 6, 0x99000000);
        graphics.fillGradient(layout.x(), layout.y(), layout.x() + PANEL_WIDTH, layout.y() + PANEL_HEIGHT, 0xF0070A12, 0xF0182034);
        graphics.outline(layout.x(), layout.y(), PANEL_WIDTH, PANEL_HEIGHT, 0xCC75C9FF);
        // Header band 45 px tall; the next fill draws a 2 px accent line over its bottom rows 43
        // and 44.
        graphics.fill(layout.x(), layout.y(), layout.x() + PANEL_WIDTH, layout.y() + 45, 0xEE1A2438);
        graphics.fill(layout.x(), layout.y() + 43, layout.x() + PANEL_WIDTH, layout.y() + 45, 0xFF65C7FF);
        graphics.fill(layout.x() + 12, layout.y() + 11, layout.x() + 17, layout.y() + 34, 0xFFFFD166);
        graphics.text(font, ClientTranslations.get("mods.title"), layout.x() + 24, layout.y() + 9, 0xFFFFFFFF);
        drawSearch(graphics, layout, mouseX, mouseY);

        List<UiWidget> widgets = filteredWidgets();
        // Clamping is needed because a new search can shrink the list; with offset 8 and a search
        // that leaves 3 matches, maxOffset is 0, so offset becomes 0.
        scrollOffset = Math.max(0, Math.min(maxOffset(widgets), scrollOffset));
        // Never negative: offset is at most maxOffset, which is 0 for an empty list and below size
        // otherwise; the last page may hold fewer than four cards.
        int visible = Math.min(VISIBLE, widgets.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            // Rows sit 30 px apart, leaving 6 px between 24 px cards; mouseClicked uses the same
            // spacing for hit testing.
            drawCard(graphics, layout.cardX(), layout.cardY() + i * 30, widgets.get(scrollOffset + i), mouseX, mouseY);
        }
        if (widgets.isEmpty()) {
            graphics.centeredText(font, ClientTranslations.get("common.nothing_found"), layout.x() + PANEL_WIDTH / 2, layout.cardY() + 45, 0xFF96A5C2);
        }
        // Each arrow is drawn inactive when it cannot move, at offset 0 for up and at maxOffset
        // for down.
        drawArrow(graphics, layout.arrowX(), layout.upY(), "^", scrollOffset > 0, mouseX, mouseY);
        drawArrow(graphics, layout.arrowX(), layout.downY(), "v", scrollOffset < maxOffset(widgets), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; other buttons go straight to the base class.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        Layout layout = layout();
        // Height 16 matches the box drawn in drawSearch.
        if (inside(event.x(), event.y(), layout.searchX(), layout.searchY(), layout.searchWidth(), 16)) {
            searchFocused = true;
            return true;
        }
        // Any other left click drops search focus, even one that hits nothing.
        searchFocused = false;
        // The list is fetched before the arrow checks because paging down needs maxOffset.
        List<UiWidget> widgets = filteredWidgets();
        if (inside(event.x(), event.y(), layout.arrowX(), layout.upY(), ARROW_SIZE, ARROW_SIZE)) {
            // Pages back by four and stops at 0; for example offset 4 becomes 0 and offset 0 stays
            // 0.
            scrollOffset = Math.max(0, scrollOffset - VISIBLE);
            return true;
        }
        if (inside(event.x(), event.y(), layout.arrowX(), layout.downY(), ARROW_SIZE, ARROW_SIZE)) {
            // With 10 widgets maxOffset is 8, so offset 4 becomes 8 and a further click keeps it
            // at 8.
            scrollOffset = Math.min(maxOffset(widgets), scrollOffset + VISIBLE);
            return true;
        }
        // Same row count and index math as render, so the card clicked is the card drawn there.
        int visible = Math.min(VISIBLE, widgets.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            int y = layout.cardY() + i * 30;
            if (inside(event.x(), event.y(), layout.cardX(), y, CARD_WIDTH, CARD_HEIGHT)) {
                UiWidget widget = widgets.get(scrollOffset + i);
                if (widget == UiWidget.LOCATOR_BAR) {
                    // Widgets with their own settings screen are matched by identity before the
                    // generic HUD check below, so their dedicated screen takes precedence.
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
                    // Unlike the other screens, this one receives this screen as a constructor
                    // argument.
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
                // LIGHTLEVEL is matched here before the HUD check, which would also return false
                // for it.
                if (widget == UiWidget.LIGHTLEVEL) {
                    // Clicking the card toggles it without opening a settings screen.
                    EmoteSelectPreferences.toggleUiWidget(widget.id());
                    return true;
                }
                // HUD-configurable widgets open the shared settings screen; all others are toggled
                // directly, and three resource-pack widgets and chat heads then sync their state.
                if (isHudConfigurable(widget)) {
                    Minecraft.getInstance().gui.setScreen(new HudWidgetSettingsScreen(widget));
                } else {
                    EmoteSelectPreferences.toggleUiWidget(widget.id());
                    if (widget == UiWidget.VISUAL_TOOL_DURABILITY || widget == UiWidget.RECOVERED_RESOURCEPACK || widget == UiWidget.KUPFERTOOL_OXIDIERUNG) VisualToolDurabilityPack.sync(Minecraft.getInstance());
                    else if (widget == UiWidget.CHAT_HEADS) ChatHeadsIntegration.sync();
                }
                // A click on any card is consumed, whichever branch ran.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (searchFocused) {
            // Backspace on an empty search falls through to the base class; each removal jumps
            // back to the first page.
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
                scrollOffset = 0;
                return true;
            }
            // With focus, Escape only drops focus and is consumed, so it does not reach
            // super.keyPressed, which would otherwise handle it.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_ENTER) {
                searchFocused = false;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (searchFocused && event.isAllowedChatCharacter()) {
            // Input stops at 24 characters, but further typed characters are still consumed so
            // they do not reach the base class.
            if (search.length() < 24) {
                search += event.codepointAsString();
                scrollOffset = 0;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind this screen in single player.
        return false;
    }

    private void drawCard(GuiGraphicsExtractor graphics, int x, int y, UiWidget widget, int mouseX, int mouseY) {
        // Read on every draw, so a toggle shows up on the next frame without caching.
        boolean enabled = EmoteSelectPreferences.isUiWidgetEnabled(widget.id());
        boolean hovered = inside(mouseX, mouseY, x, y, CARD_WIDTH, CARD_HEIGHT);
        // Green accent when the widget is on, blue when off; it colors the left stripe and the
        // badge outline.
        int accent = enabled ? 0xFF75F0A6 : 0xFF65C7FF;
        graphics.fill(x + 2, y + 3, x + CARD_WIDTH + 2, y + CARD_HEIGHT + 3, 0x66000000);
        graphics.fill(x, y, x + CARD_WIDTH, y + CARD_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, CARD_WIDTH, CARD_HEIGHT, hovered ? 0xFFE7F0FF : 0x884B5875);
        graphics.fill(x, y, x + 5, y + CARD_HEIGHT, accent);
        // HUD cards allow labels up to 130 px, ending at x+144, just left of their badge at x+146;
        // other cards cut labels at 95 px.
        graphics.text(font, trim(widget.label(), isHudConfigurable(widget) ? 130 : 95), x + 14, y + 8, 0xFFFFFFFF);

        // The multiplayer warning replaces the on/off badge while not connected to a multiplayer
        // server.
        if (requiresMultiplayer(widget) && !Minecraft.getInstance().isMultiplayerServer()) {
            String state = ClientTranslations.get("mods.multiplayer_only");
            // The badge spans CARD_WIDTH-92 to CARD_WIDTH-10, 82 px wide, so its text is centered
            // at CARD_WIDTH-51 and trimmed to 76 px.
            graphics.fill(x + CARD_WIDTH - 92, y + 5, x + CARD_WIDTH - 10, y + 19, 0xAA0A0D14);
            graphics.outline(x + CARD_WIDTH - 92, y + 5, 82, 14, 0xFFFF8A5C);
            graphics.centeredText(font, trim(state, 76), x + CARD_WIDTH - 51, y + 8, 0xFFFFD1C2);
        } else if (isHudConfigurable(widget)) {
            String state = ClientTranslations.get(enabled ? "common.on" : "common.off");
            graphics.fill(x + CARD_WIDTH - 58, y + 5, x + CARD_WIDTH - 10, y + 19, 0xAA0A0D14);
            graphics.outline(x + CARD_WIDTH - 58, y + 5, 48, 14, accent);
            // The trailing ">" appears only on HUD cards, which open a settings screen when
            // clicked.
            graphics.centeredText(font, state + " >", x + CARD_WIDTH - 34, y + 8, enabled ? 0xFFFFFFFF : 0xFF96A5C2);
        } else {
            // Toggle widgets show their live on/off state.
            String state = ClientTranslations.get(enabled ? "common.on" : "common.off");
            graphics.fill(x + CARD_WIDTH - 45, y + 5, x + CARD_WIDTH - 10, y + 19, 0xAA0A0D14);
            graphics.outline(x + CARD_WIDTH - 45, y + 5, 35, 14, accent);
            graphics.centeredText(font, state, x + CARD_WIDTH - 28, y + 8, enabled ? 0xFFFFFFFF : 0xFF96A5C2);
        }
    }

    private void drawSearch(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, layout.searchX(), layout.searchY(), layout.searchWidth(), 16);
        graphics.fill(layout.searchX(), layout.searchY(), layout.searchX() + layout.searchWidth(), layout.searchY() + 16, 0xAA0A0D14);
        graphics.outline(layout.searchX(), layout.searchY(), layout.searchWidth(), 16, searchFocused ? 0xFFFFFFFF : hovered ? 0xFF65C7FF : 0x774B5875);
        // When empty, the translated placeholder is shown in a dimmer color.
        String text = search.isEmpty() ? ClientTranslations.get("common.search") : search;
        graphics.text(font, trim(text, layout.searchWidth() - 10), layout.searchX() + 5, layout.searchY() + 4, search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
    }

    /**
     * True for any widget not named in this exclusion list, including any enum constant added
     * later.
     */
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
        // KEYSTROKES is excluded above but is added back here, so it counts as HUD-configurable
        // without a position button.
        return widget == UiWidget.KEYSTROKES || hasPositionButton(widget);
    }

    private boolean requiresMultiplayer(UiWidget widget) {
        // Only PLAYER_HEAD_LOCATORBAR gets the multiplayer-only badge.
        return widget == UiWidget.PLAYER_HEAD_LOCATORBAR;
    }

    private void drawArrow(GuiGraphicsExtractor graphics, int x, int y, String text, boolean active, int mouseX, int mouseY) {
        // Inactive arrows never show the hover color, even under the cursor.
        boolean hovered = active && inside(mouseX, mouseY, x, y, ARROW_SIZE, ARROW_SIZE);
        graphics.fill(x, y, x + ARROW_SIZE, y + ARROW_SIZE, active ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29);
        graphics.outline(x, y, ARROW_SIZE, ARROW_SIZE, active ? 0xFF65C7FF : 0x554B5875);
        graphics.centeredText(font, text, x + ARROW_SIZE / 2, y + 6, active ? 0xFFFFFFFF : 0xFF5C667A);
    }

    private List<UiWidget> filteredWidgets() {
        // Locale.ROOT keeps lowercasing independent of the user's locale; trimming means a query
        // of only spaces lists every widget.
        String needle = search.trim().toLowerCase(Locale.ROOT);
        // Built on every call, even on a cache hit, because labels can change without the search
        // changing.
        String labelSignature = labelSignature();
        // Reuse the last result unless the search text or the translated labels changed.
        if (needle.equals(cachedSearch) && labelSignature.equals(cachedLabelSignature)) return cachedWidgets;
        List<UiWidget> widgets = new ArrayList<>();
        for (UiWidget widget : UiWidget.values()) {
            // These six widgets are never listed, whatever the search.
            if (widget == UiWidget.VISUAL_TOOL_DURABILITY
                    || widget == UiWidget.RECOVERED_RESOURCEPACK
                    || widget == UiWidget.KUPFERTOOL_OXIDIERUNG
                    || widget == UiWidget.NO_FOG
                    || widget == UiWidget.MUSIC_NOW_PLAYING
                    || widget == UiWidget.RED_ENTITY_CROSSHAIR) continue;
            // The needle is lowercase and ids are compared unchanged, so an id matches only
            // through its lowercase characters; labels are lowercased first.
            if (needle.isEmpty() || widget.label().toLowerCase(Locale.ROOT).contains(needle) || widget.id().contains(needle)) widgets.add(widget);
        }
        cachedSearch = needle;
        cachedLabelSignature = labelSignature;
        // Stored as an unmodifiable copy, so repeated calls return the same list object until a
        // key changes.
        cachedWidgets = List.copyOf(widgets);
        return cachedWidgets;
    }

    /** Widget labels can change at runtime, so they are part of the filter cache key. */
    private String labelSignature() {
        StringBuilder builder = new StringBuilder();
        for (UiWidget widget : UiWidget.values()) {
            // One "id=label;" entry per widget in enum order, so any relabeling gives a different
            // signature.
            builder.append(widget.id()).append('=').append(widget.label()).append(';');
        }
        return builder.toString();
    }

    // Scrolling is page-wise, so the last offset is the start of the last page.
    private int maxOffset(List<UiWidget> widgets) {
        // Examples: 9 widgets give (8/4)*4 = 8, so pages start at 0, 4 and 8; 8 widgets give 4; 4
        // or fewer give 0.
        return widgets.size() <= VISIBLE ? 0 : ((widgets.size() - 1) / VISIBLE) * VISIBLE;
    }

    private String trim(String text, int maxWidth) {
        // Text that fits is returned as is; otherwise it is cut to maxWidth minus the width of
        // "..." and the ellipsis is added, keeping the result within maxWidth.
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private Layout layout() {
        // Centered horizontally; vertically centered, but never less than 8 px from the top on
        // short windows.
        int x = (width - PANEL_WIDTH) / 2;
        int y = Math.max(8, (height - PANEL_HEIGHT) / 2);
        // Cards start at x+16 and y+66, arrows sit 32 px from the panel's right edge at y+74 and
        // y+108, and the 120 px search box at x+112 ends at x+232, inside the 252 px panel.
        return new Layout(
                x,
                y,
                x + 16,
                y + 66,
                x + PANEL_WIDTH - 32,
                y + 74,
                y + 108,
                x + 112,
                y + 25,
                120
        );
    }

    /**
     * Right and bottom edges are exclusive, so a point on a shared border counts as inside only
     * one area; the double mouse coordinates are compared directly without rounding.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Absolute coordinates for one frame or click; it is rebuilt each time, so a window resize
     * takes effect at once.
     */
    private record Layout(int x, int y, int cardX, int cardY, int arrowX, int upY, int downY, int searchX, int searchY,
                          int searchWidth) {
    }
}
