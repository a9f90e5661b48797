/*
 * Draws a fixed 400×304 music panel and handles its input. The panel has a column of views (all,
 * favorites, then one per custom playlist id), a header for the selected view, up to eight track
 * rows and a footer of volume and option toggles. Drawing and clicking each recompute the centred
 * origin and test the same rectangles, so offsets in mouseClicked and clickRow must match those in
 * extractRenderState and drawRow. Only the view id, scroll offset and rename text live here;
 * playlists, favorites and settings are read from EmoteSelectPreferences on every frame and click,
 * and playback goes through TreeMusicManager.
 */
package com.example.emoteselect.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import org.lwjgl.glfw.GLFW;

public final class TreeMusicScreen extends Screen {
    private static final int WIDTH = 400;
    private static final int HEIGHT = 304;
    /**
     * Number of track rows visible at once; scroll is clamped so a full page of this many rows
     * shows whenever enough rows exist.
     */
    private static final int ROWS = 8;
    private static final String ALL = "all";
    private static final String FAVORITES = "favorites";

    /**
     * Fetched once when the screen is built; rows() filters this list again on every frame and
     * click.
     */
    private final List<TreeMusicManager.Track> tracks = TreeMusicManager.tracks();
    /**
     * Holds ALL, FAVORITES or a custom playlist id; playlist() returns non-null only when it
     * matches a playlist id.
     */
    private String view = ALL;
    private int scroll;
    /**
     * While true, keys and typed characters edit nameInput instead of reaching the Screen
     * defaults.
     */
    private boolean renaming;
    private String nameInput = "";

    public TreeMusicScreen() {
        super(Component.literal(ClientTranslations.get("music.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        // Centred vertically but never above 8: a 280-pixel-high window gives (280 - 304) / 2 =
        // -12, so y becomes 8.
        int y = Math.max(8, (height - HEIGHT) / 2);
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 40, theme.header());
        graphics.fill(x, y + 38, x + WIDTH, y + 40, theme.accent());
        graphics.text(font, ClientTranslations.get("music.title"), x + 18, y + 15, theme.text());
        // Drawn in a muted colour when no further playlist can be created; the click handler copes
        // with createMusicPlaylist returning null.
        button(graphics, x + WIDTH - 194, y + 11, 86, ClientTranslations.get("music.new_playlist"), false, mouseX, mouseY,
                EmoteSelectPreferences.canCreateMusicPlaylist() ? theme.warmAccent() : 0xFF4B5875);
        button(graphics, x + WIDTH - 104, y + 11, 86, ClientTranslations.get("music.open_folder"), false, mouseX, mouseY, theme.accent());

        List<String> views = views();
        for (int i = 0; i < views.size(); i++) {
            // Views sit 20 pixels apart from y + 48, the same spacing mouseClicked tests; the
            // current view is drawn as active.
            button(graphics, x + 12, y + 48 + i * 20, 112, viewName(views.get(i)), views.get(i).equals(view), mouseX, mouseY, theme.accent());
        }

        EmoteSelectPreferences.MusicPlaylistData playlist = playlist();
        if (renaming) {
            graphics.fill(x + 132, y + 48, x + 266, y + 66, 0xAA0A0D14);
            graphics.outline(x + 132, y + 48, 134, 18, theme.warmAccent());
            // The trailing underscore acts as a cursor, and the text is cut to fit 124 pixels of
            // the 134-pixel field.
            graphics.text(font, font.plainSubstrByWidth(nameInput + "_", 124), x + 137, y + 53, 0xFFFFFFFF);
        } else {
            graphics.text(font, trim(viewName(view), 134), x + 134, y + 53, 0xFFFFD166);
        }
        // Favorite and delete buttons exist only for custom playlists, matching the playlist !=
        // null guards in mouseClicked.
        if (playlist != null) {
            button(graphics, x + 270, y + 48, 18, EmoteSelectPreferences.isFavoriteMusicPlaylist(playlist.id) ? "\u2605" : "\u2606", false, mouseX, mouseY, 0xFFFFD166);
            button(graphics, x + 290, y + 48, 18, "x", false, mouseX, mouseY, 0xFFFF6868);
        }
        button(graphics, x + 350, y + 48, 18, "^", false, mouseX, mouseY, theme.accent());
        button(graphics, x + 370, y + 48, 18, "v", false, mouseX, mouseY, theme.accent());

        List<Row> rows = rows();
        // Clamped every frame so the last page is full: with 11 rows the largest scroll is 3, and
        // with fewer than ROWS rows the outer max makes it 0. This also pulls scroll back after
        // rows disappear.
        scroll = Math.max(0, Math.min(scroll, rows.size() - ROWS));
        for (int i = 0; i < Math.min(ROWS, rows.size() - scroll); i++) {
            drawRow(graphics, rows.get(scroll + i), x, y + 70 + i * 22, mouseX, mouseY, theme);
        }
        if (rows.isEmpty()) {
            graphics.centeredText(font, ClientTranslations.get("music.empty"), x + 260, y + 140, 0xFF96A5C2);
        }

        // Stored as a fraction and shown as a whole percentage, e.g. 0.35 becomes 35.
        int volume = Math.round(EmoteSelectPreferences.treeMusicVolume() * 100.0F);
        button(graphics, x + 12, y + 256, 18, "-", false, mouseX, mouseY, theme.accent());
        graphics.centeredText(font, ClientTranslations.get("music.volume", volume + "%"), x + 71, y + 261, 0xFFFFFFFF);
        button(graphics, x + 112, y + 256, 18, "+", false, mouseX, mouseY, theme.accent());
        button(graphics, x + 136, y + 256, 100, ClientTranslations.get("music.position"), false, mouseX, mouseY, theme.accent());
        if (TreeMusicManager.current() != null) {
            graphics.text(font, trim("\u266A " + TreeMusicManager.nowPlaying(), 144), x + 244, y + 261, 0xFFFFD166);
        }
        toggle(graphics, x + 12, y + 278, "music.popup", EmoteSelectPreferences.treeMusicNowPlayingPopup(), mouseX, mouseY, theme);
        toggle(graphics, x + 108, y + 278, "music.nametag", EmoteSelectPreferences.treeMusicNametag(), mouseX, mouseY, theme);
        toggle(graphics, x + 204, y + 278, "music.artist", EmoteSelectPreferences.treeMusicShowArtist(), mouseX, mouseY, theme);
        toggle(graphics, x + 300, y + 278, "music.hear_others", EmoteSelectPreferences.treeMusicHearOthers(), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled; other buttons go straight to Screen.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        int x = (width - WIDTH) / 2;
        int y = Math.max(8, (height - HEIGHT) / 2);
        double mx = event.x();
        double my = event.y();
        EmoteSelectPreferences.MusicPlaylistData playlist = playlist();
        boolean wasRenaming = renaming;
        // Every left click ends rename mode first. wasRenaming lets a click back on the name field
        // keep the typed text instead of reloading the saved name; any other click drops
        // unconfirmed text.
        renaming = false;
        if (inside(mx, my, x + WIDTH - 194, y + 11, 86, 18)) {
            EmoteSelectPreferences.MusicPlaylistData created = EmoteSelectPreferences.createMusicPlaylist();
            if (created != null) select(created.id);
            return true;
        }
        if (inside(mx, my, x + WIDTH - 104, y + 11, 86, 18)) {
            try {
                // Creates the music folder when missing so openPath has a directory to open; an
                // IOException is ignored and the click still counts as handled.
                Path folder = Files.createDirectories(TreeUserStorage.music(""));
                Util.getPlatform().openPath(folder);
            } catch (IOException ignored) {
            }
            return true;
        }
        List<String> views = views();
        for (int i = 0; i < views.size(); i++) {
            if (inside(mx, my, x + 12, y + 48 + i * 20, 112, 18)) {
                select(views.get(i));
                return true;
            }
        }
        // Built only after the header and view buttons had their chance, for the scroll-down limit
        // and the row hit tests.
        List<Row> rows = rows();
        if (playlist != null && inside(mx, my, x + 132, y + 48, 134, 18)) {
            renaming = true;
            if (!wasRenaming) nameInput = playlist.name;
        } else if (playlist != null && inside(mx, my, x + 270, y + 48, 18, 18)) {
            EmoteSelectPreferences.toggleFavoriteMusicPlaylist(playlist.id);
        } else if (playlist != null && inside(mx, my, x + 290, y + 48, 18, 18)) {
            EmoteSelectPreferences.deleteMusicPlaylist(playlist.id);
            // Switches back to ALL so view never names the deleted playlist.
            select(ALL);
        } else if (inside(mx, my, x + 350, y + 48, 18, 18)) {
            scroll = Math.max(0, scroll - 1);
        } else if (inside(mx, my, x + 370, y + 48, 18, 18)) {
            // Uses the same bound as the frame clamp: never past rows.size() - ROWS, and 0 when
            // every row fits.
            scroll = Math.min(Math.max(0, rows.size() - ROWS), scroll + 1);
        } else if (inside(mx, my, x + 12, y + 256, 18, 18)) {
            // Each click moves the volume by 0.05, i.e. five points of the percentage shown in the
            // footer.
            EmoteSelectPreferences.setTreeMusicVolume(EmoteSelectPreferences.treeMusicVolume() - 0.05F);
        } else if (inside(mx, my, x + 112, y + 256, 18, 18)) {
            EmoteSelectPreferences.setTreeMusicVolume(EmoteSelectPreferences.treeMusicVolume() + 0.05F);
        } else if (inside(mx, my, x + 136, y + 256, 100, 18)) {
            Minecraft.getInstance().gui.setScreen(new HudWidgetPositionScreen(UiWidget.MUSIC_NOW_PLAYING));
        } else if (inside(mx, my, x + 12, y + 278, 92, 18)) {
            EmoteSelectPreferences.toggleTreeMusicNowPlayingPopup();
        } else if (inside(mx, my, x + 108, y + 278, 92, 18)) {
            EmoteSelectPreferences.toggleTreeMusicNametag();
        } else if (inside(mx, my, x + 204, y + 278, 92, 18)) {
            EmoteSelectPreferences.toggleTreeMusicShowArtist();
        } else if (inside(mx, my, x + 300, y + 278, 92, 18)) {
            EmoteSelectPreferences.toggleTreeMusicHearOthers();
        } else {
            // Rows are tested only after no fixed control matched, with the same scroll and
            // 22-pixel spacing as drawing; a click that misses every row goes to Screen.
            for (int i = 0; i < Math.min(ROWS, rows.size() - scroll); i++) {
                if (clickRow(rows, rows.get(scroll + i), playlist, x, y + 70 + i * 22, mx, my)) return true;
            }
            return super.mouseClicked(event, doubleClick);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While renaming, every key is consumed, so Escape cancels the rename instead of closing
        // the screen.
        if (renaming) {
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !nameInput.isEmpty()) {
                nameInput = nameInput.substring(0, nameInput.length() - 1);
            } else if (event.key() == GLFW.GLFW_KEY_ENTER) {
                // view is a playlist id here because renaming starts only on a playlist header,
                // and select() clears it on any view change.
                EmoteSelectPreferences.renameMusicPlaylist(view, nameInput);
                renaming = false;
            } else if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                renaming = false;
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (renaming && event.isAllowedChatCharacter()) {
            // Names are capped at 28 characters; further allowed characters are swallowed without
            // being added.
            if (nameInput.length() < 28) {
                nameInput += event.codepointAsString();
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Closing returns to UiSettingsScreen rather than to the game.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Tests one row's buttons at the offsets drawRow uses and returns false when none was hit, so
     * the caller moves on to the next visible row.
     */
    private boolean clickRow(List<Row> rows, Row row, EmoteSelectPreferences.MusicPlaylistData playlist, int x, int y, double mx, double my) {
        String id = row.track().id();
        if (inside(mx, my, x + 132, y, 18, 18)) {
            if (row.track().equals(TreeMusicManager.current())) {
                TreeMusicManager.stop();
            } else {
                // The queue holds only rows of the same kind: in a playlist view, playing a member
                // queues the ordered members, while playing a non-member queues the other
                // non-members.
                TreeMusicManager.play(row.track(), rows.stream().filter(other -> other.member() == row.member()).map(Row::track).toList());
            }
        } else if (inside(mx, my, x + 310, y, 18, 18)) {
            EmoteSelectPreferences.toggleFavoriteMusicTrack(id);
        } else if (playlist != null && !row.member() && inside(mx, my, x + 370, y, 18, 18)) {
            EmoteSelectPreferences.addTrackToMusicPlaylist(playlist.id, id);
        } else if (playlist != null && row.member() && inside(mx, my, x + 370, y, 18, 18)) {
            EmoteSelectPreferences.removeTrackFromMusicPlaylist(playlist.id, id);
        } else if (playlist != null && row.member() && inside(mx, my, x + 330, y, 18, 18)) {
            // Target index is the current position minus one: with trackIds [a, b, c], moving c up
            // passes 1, while moving a up passes -1 unchanged.
            EmoteSelectPreferences.moveTrackInMusicPlaylist(playlist.id, id, Arrays.asList(playlist.trackIds).indexOf(id) - 1);
        } else if (playlist != null && row.member() && inside(mx, my, x + 350, y, 18, 18)) {
            EmoteSelectPreferences.moveTrackInMusicPlaylist(playlist.id, id, Arrays.asList(playlist.trackIds).indexOf(id) + 1);
        } else {
            return false;
        }
        return true;
    }

    private void drawRow(GuiGraphicsExtractor graphics, Row row, int x, int y, int mouseX, int mouseY, MenuTheme theme) {
        boolean playing = row.track().equals(TreeMusicManager.current());
        graphics.fill(x + 132, y, x + 388, y + 18, inside(mouseX, mouseY, x + 132, y, 256, 18) ? 0xEE263246 : 0xDD171C29);
        button(graphics, x + 132, y, 18, playing ? "\u25A0" : "\u25B6", playing, mouseX, mouseY, 0xFF75F0A6);
        // Non-member rows are dimmed in playlist views; in ALL and FAVORITES every row is white.
        graphics.text(font, trim(row.track().displayName(), 152), x + 154, y + 5, row.member() || playlist() == null ? 0xFFFFFFFF : 0xFF9AA8C7);
        button(graphics, x + 310, y, 18, EmoteSelectPreferences.isFavoriteMusicTrack(row.track().id()) ? "\u2605" : "\u2606", false, mouseX, mouseY, 0xFFFFD166);
        // Move and add/remove buttons are drawn only in playlist views, as clickRow guards them
        // with playlist != null.
        if (playlist() == null) return;
        if (row.member()) {
            button(graphics, x + 330, y, 18, "^", false, mouseX, mouseY, theme.accent());
            button(graphics, x + 350, y, 18, "v", false, mouseX, mouseY, theme.accent());
        }
        button(graphics, x + 370, y, 18, row.member() ? "-" : "+", false, mouseX, mouseY, row.member() ? 0xFFFF6868 : 0xFF75F0A6);
    }

    private void toggle(GuiGraphicsExtractor graphics, int x, int y, String key, boolean value, int mouseX, int mouseY, MenuTheme theme) {
        // The translation key receives the localised on or off word as its argument, and an
        // enabled toggle is drawn as active.
        button(graphics, x, y, 92, ClientTranslations.get(key, ClientTranslations.get(value ? "common.on" : "common.off")), value, mouseX, mouseY, theme.accent());
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label, boolean active, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        // Active takes precedence over hover for the fill; either one turns the outline white.
        graphics.fill(x, y, x + width, y + 18, active ? 0xEE2B6BFF : hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, active || hovered ? 0xFFFFFFFF : accent);
        graphics.centeredText(font, trim(label, width - 4), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private void select(String next) {
        view = next;
        // Scroll restarts at the top for the new view, and any rename in progress is dropped.
        scroll = 0;
        renaming = false;
    }

    private List<String> views() {
        // ALL and FAVORITES always come first, followed by custom playlists in the order
        // customMusicPlaylists returns them.
        List<String> views = new ArrayList<>(List.of(ALL, FAVORITES));
        EmoteSelectPreferences.customMusicPlaylists().forEach(playlist -> views.add(playlist.id));
        return views;
    }

    private String viewName(String id) {
        if (ALL.equals(id)) return ClientTranslations.get("music.all");
        if (FAVORITES.equals(id)) return ClientTranslations.get("music.favorites");
        for (EmoteSelectPreferences.MusicPlaylistData playlist : EmoteSelectPreferences.customMusicPlaylists()) {
            if (playlist.id.equals(id)) return (EmoteSelectPreferences.isFavoriteMusicPlaylist(id) ? "\u2605 " : "") + playlist.name;
        }
        // An id that matches no view gives an empty label.
        return "";
    }

    private EmoteSelectPreferences.MusicPlaylistData playlist() {
        return EmoteSelectPreferences.customMusicPlaylists().stream().filter(playlist -> playlist.id.equals(view)).findFirst().orElse(null);
    }

    // A playlist shows its tracks in order, then every other track with a "+" button
    private List<Row> rows() {
        EmoteSelectPreferences.MusicPlaylistData playlist = playlist();
        List<Row> rows = new ArrayList<>();
        if (playlist != null) {
            // Members follow the order of trackIds; an id with no matching track is skipped, and a
            // repeated id adds its track twice.
            for (String id : playlist.trackIds) {
                tracks.stream().filter(track -> track.id().equals(id)).findFirst().ifPresent(track -> rows.add(new Row(track, true)));
            }
        }
        for (TreeMusicManager.Track track : tracks) {
            boolean member = playlist != null && Arrays.asList(playlist.trackIds).contains(track.id());
            // Non-members: in FAVORITES only favorite tracks; in ALL and playlist views every
            // track not already listed as a member.
            if (!member && (!FAVORITES.equals(view) || EmoteSelectPreferences.isFavoriteMusicTrack(track.id()))) {
                rows.add(new Row(track, false));
            }
        }
        return rows;
    }

    private String trim(String value, int width) {
        String safe = value == null ? "" : value;
        if (font.width(safe) <= width) return safe;
        // Keeps a prefix that leaves room for "...": for a 20-pixel limit, if "..." measured 9
        // pixels, 11 pixels of text would remain.
        return font.plainSubstrByWidth(safe, Math.max(0, width - font.width("..."))) + "...";
    }

    private static boolean inside(double x, double y, int left, int top, int width, int height) {
        // Right and bottom edges are excluded, so the 18-wide buttons at x + 350 and x + 370 never
        // both match one point.
        return x >= left && y >= top && x < left + width && y < top + height;
    }

    /**
     * member is true for rows taken from the selected playlist's trackIds.
     */
    private record Row(TreeMusicManager.Track track, boolean member) {
    }
}
