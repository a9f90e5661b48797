/*
 * Lists the saved tree profiles from TreeProfileManager as cards, three per page, with a search
 * box that filters by name and buttons to scroll, create, apply, favorite, copy, delete, recolor,
 * change the icon or rename. Drawing and click handling each work out the same centered panel
 * origin and the same filtered list. Because of that, the hit rectangles in mouseClicked must
 * match the coordinates drawn in extractRenderState and drawProfile. The search text and its focus
 * flag are shared by the click, key and character handlers, and any change to the text puts the
 * list back at the top.
 */
package com.example.emoteselect.client;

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

public final class TreeProfilesScreen extends Screen {
    private static final int WIDTH = 340;
    private static final int HEIGHT = 244;
    /**
     * Cards are placed 48 pixels apart, so this height leaves a 6-pixel gap between them.
     */
    private static final int CARD_HEIGHT = 42;

    /**
     * Holds at most 24 characters because charTyped refuses to add more.
     */
    private String search = "";
    private boolean searchFocused;
    /**
     * Index of the first visible profile in the filtered list. It is clamped each frame, so it may
     * go out of range between frames.
     */
    private int scroll;

    public TreeProfilesScreen() {
        super(Component.literal(ClientTranslations.get("profiles.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        // Stops the panel from rising above 8 pixels on short windows; a height of 200 gives (200
        // - 244) / 2 = -22, which becomes 8.
        int y = Math.max(8, (height - HEIGHT) / 2);
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 48, theme.header());
        graphics.fill(x, y + 46, x + WIDTH, y + 48, theme.accent());

        graphics.text(font, ClientTranslations.get("profiles.title"), x + 18, y + 11, theme.text());
        button(graphics, x + WIDTH - 104, y + 11, 86, ClientTranslations.get("profiles.new"), mouseX, mouseY, theme.warmAccent());
        graphics.text(font, ClientTranslations.get("profiles.current", TreeProfileManager.currentProfileName()), x + 18, y + 31, 0xFF9AA8C7);
        drawSearch(graphics, x + 18, y + 58, mouseX, mouseY);

        List<TreeProfileManager.TreeProfile> visible = filtered();
        // The clamp is done here because profiles can be deleted or the filter narrowed after
        // scroll was set. With 5 matches maxScroll is 2, so the last page shows matches 2 to 4.
        int maxScroll = Math.max(0, visible.size() - 3);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // Draws up to three cards, at y + 84, y + 132 and y + 180; fewer are drawn when fewer
        // matches remain after scroll.
        for (int i = 0; i < Math.min(3, visible.size() - scroll); i++) {
            drawProfile(graphics, visible.get(scroll + i), x + 18, y + 84 + i * 48, mouseX, mouseY);
        }
        if (visible.isEmpty()) {
            graphics.centeredText(font, ClientTranslations.get("profiles.empty"), x + WIDTH / 2, y + 132, 0xFF96A5C2);
        }
        button(graphics, x + WIDTH - 42, y + 80, 24, "^", mouseX, mouseY, theme.accent());
        button(graphics, x + WIDTH - 42, y + 188, 24, "v", mouseX, mouseY, theme.accent());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; every other button goes straight to the base
        // screen.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        int x = (width - WIDTH) / 2;
        int y = Math.max(8, (height - HEIGHT) / 2);
        // The 86 by 18 box matches the "new" button drawn in extractRenderState. The default name
        // takes the profile count plus one, so with 3 profiles it is numbered 4.
        if (inside(event.x(), event.y(), x + WIDTH - 104, y + 11, 86, 18)) {
            TreeProfileManager.createFromCurrent(ClientTranslations.get("profiles.default_name", TreeProfileManager.profiles().size() + 1));
            return true;
        }
        if (inside(event.x(), event.y(), x + 18, y + 58, 216, 18)) {
            searchFocused = true;
            return true;
        }
        // Any left click outside the search box removes its focus before the other checks run.
        searchFocused = false;
        // Filtered again so that the card indices line up with the cards drawn in the last frame.
        List<TreeProfileManager.TreeProfile> visible = filtered();
        if (inside(event.x(), event.y(), x + WIDTH - 42, y + 80, 24, 18)) {
            scroll = Math.max(0, scroll - 1);
            return true;
        }
        if (inside(event.x(), event.y(), x + WIDTH - 42, y + 188, 24, 18)) {
            // Uses the same upper bound as the clamp in extractRenderState; with 5 matches and
            // scroll 2 it stays at min(2, 3) = 2.
            scroll = Math.min(Math.max(0, visible.size() - 3), scroll + 1);
            return true;
        }
        // The order of checks matters. The icon box and the name strip lie inside the 204 by 42
        // card area, so they must be tested before it, or the click would cycle the color instead.
        for (int i = 0; i < Math.min(3, visible.size() - scroll); i++) {
            TreeProfileManager.TreeProfile profile = visible.get(scroll + i);
            int cardX = x + 18;
            int cardY = y + 84 + i * 48;
            if (inside(event.x(), event.y(), cardX + 212, cardY + 6, 46, 14)) {
                TreeProfileManager.apply(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 262, cardY + 6, 28, 14)) {
                TreeProfileManager.toggleFavorite(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 212, cardY + 23, 46, 14)) {
                TreeProfileManager.duplicate(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 262, cardY + 23, 28, 14)) {
                TreeProfileManager.delete(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 8, cardY + 8, 26, 26)) {
                TreeProfileManager.cycleIcon(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 38, cardY + 4, 152, 16)) {
                // Renaming only toggles a trailing asterisk through nextName; there is no text
                // entry.
                TreeProfileManager.rename(profile.id(), nextName(profile.name()));
                return true;
            }
            if (inside(event.x(), event.y(), cardX, cardY, 204, 42)) {
                TreeProfileManager.cycleColor(profile.id());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape while the search box has focus only removes the focus, because it returns before
        // the base screen can close.
        if (searchFocused) {
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
                scroll = 0;
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_ENTER) {
                searchFocused = false;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The cap counts UTF-16 chars, so a supplementary code point uses two of the 24. A
        // character typed into a full box is still consumed and dropped.
        if (searchFocused && event.isAllowedChatCharacter()) {
            if (search.length() < 24) {
                search += event.codepointAsString();
                scroll = 0;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Closing goes back to UiSettingsScreen rather than to the game.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Draws one 292-wide card. It has a shadow, a hover-dependent fill and outline, a 5-pixel
     * accent strip, an icon box, a name prefixed with a star when the profile is a favorite, a
     * summary, a created line and four buttons. Their offsets must stay in step with the checks in
     * mouseClicked.
     */
    private void drawProfile(GuiGraphicsExtractor graphics, TreeProfileManager.TreeProfile profile, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 292, CARD_HEIGHT);
        graphics.fill(x + 3, y + 4, x + 295, y + CARD_HEIGHT + 4, 0x66000000);
        graphics.fill(x, y, x + 292, y + CARD_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, 292, CARD_HEIGHT, hovered ? 0xFFFFFFFF : 0x884B5875);
        graphics.fill(x, y, x + 5, y + CARD_HEIGHT, profile.accent());
        graphics.fill(x + 8, y + 8, x + 34, y + 34, 0xAA0A0D14);
        graphics.outline(x + 8, y + 8, 26, 26, profile.accent());
        graphics.centeredText(font, profile.icon(), x + 21, y + 17, 0xFFFFFFFF);
        graphics.text(font, trim((profile.favorite() ? "\u2605 " : "") + profile.name(), 146), x + 42, y + 6, 0xFFFFFFFF);
        graphics.text(font, trim(profile.summary(), 158), x + 42, y + 20, 0xFF9AA8C7);
        graphics.text(font, trim(profile.created(), 86), x + 112, y + 32, 0xFF6F7B93);
        button(graphics, x + 212, y + 6, 46, ClientTranslations.get("profiles.apply"), mouseX, mouseY, 0xFF75F0A6);
        button(graphics, x + 262, y + 6, 28, profile.favorite() ? "\u2605" : "\u2606", mouseX, mouseY, 0xFFFFD166);
        button(graphics, x + 212, y + 23, 46, ClientTranslations.get("profiles.copy"), mouseX, mouseY, 0xFF65C7FF);
        button(graphics, x + 262, y + 23, 28, ClientTranslations.get("profiles.delete_short"), mouseX, mouseY, 0xFFFF6868);
    }

    private void drawSearch(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 216, 18);
        graphics.fill(x, y, x + 216, y + 18, 0xAA0A0D14);
        // Focus takes priority over hover: white when focused, blue when hovered, dim otherwise.
        graphics.outline(x, y, 216, 18, searchFocused ? 0xFFFFFFFF : hovered ? 0xFF65C7FF : 0x774B5875);
        // A placeholder label is shown in a muted color while the query is empty.
        String text = search.isEmpty() ? ClientTranslations.get("common.search") : search;
        graphics.text(font, trim(text, 204), x + 6, y + 5, search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : accent);
        graphics.centeredText(font, trim(label, width - 6), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private List<TreeProfileManager.TreeProfile> filtered() {
        // Trims and lowercases with Locale.ROOT so the match does not depend on the system
        // locale's case rules; " Mine " matches a profile named "Minecraft".
        String query = search.trim().toLowerCase(Locale.ROOT);
        return TreeProfileManager.profiles().stream()
                .filter(profile -> query.isEmpty() || profile.name().toLowerCase(Locale.ROOT).contains(query))
                .toList();
    }

    /**
     * Null or blank gives the default name numbered 1, "Alpha*" becomes "Alpha", and "Alpha"
     * becomes "Alpha*".
     */
    private String nextName(String current) {
        if (current == null || current.isBlank()) return ClientTranslations.get("profiles.default_name", 1);
        if (current.endsWith("*")) return current.substring(0, current.length() - 1);
        return current + "*";
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it keeps the longest prefix that leaves
     * room for "..." inside the width, and null becomes an empty string.
     */
    private String trim(String value, int width) {
        String safe = value == null ? "" : value;
        if (font.width(safe) <= width) return safe;
        return font.plainSubstrByWidth(safe, Math.max(0, width - font.width("..."))) + "...";
    }

    /**
     * Left and top edges count as inside, right and bottom do not, so two boxes that share an edge
     * never both match.
     */
    private static boolean inside(double x, double y, int left, int top, int width, int height) {
        return x >= left && y >= top && x < left + width && y < top + height;
    }
}
