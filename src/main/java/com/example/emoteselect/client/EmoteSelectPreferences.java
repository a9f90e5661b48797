/*
 * Keeps the client's preferences in static fields and persists them as one pretty-printed JSON
 * document per storage key, plus a separate global file that holds only the built-in resource pack
 * toggles. Most public methods call load() first; it reloads every per-player field whenever the
 * current player's UUID differs from the key loaded last, so switching players swaps the whole
 * state. Mutators change the fields and then call save(), which rewrites the complete file from
 * memory. Reading goes file → Gson Data → apply(), which validates, clamps and fills defaults;
 * writing goes fields → Data → file, and many getters clamp again on the way out.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.storage.LevelResource;

public final class EmoteSelectPreferences {
    /**
     * One cap shared by favorite emotes, favorite music playlists and the number of custom
     * playlists; favorite music tracks have no cap in this class.
     */
    public static final int MAX_FAVORITES = 8;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Raw emote ids, which can include cosmetics or ids without a matching EmoteType;
     * favoriteEmotes filters these out on read.
     */
    private static final Set<String> FAVORITES = new HashSet<>();
    private static final Set<String> FRIENDS = new HashSet<>();
    private static final Set<String> FAVORITE_FRIENDS = new HashSet<>();
    /**
     * Keyed by normalized player name (trimmed, lower-cased), like the other per-friend
     * collections; values are trimmed nicknames of at most 24 characters.
     */
    private static final Map<String, String> FRIEND_NICKNAMES = new HashMap<>();
    /**
     * cycleFriendPresence only produces ONLINE, AFK, BUSY or DND, but a value read from the file
     * is kept as stored unless it is null or blank.
     */
    private static String friendPresence = "ONLINE";
    /**
     * Epoch milliseconds of the last markSeen or addFriend per friend; lastSeen reports 0 for
     * names without an entry.
     */
    private static final Map<String, Long> LAST_SEEN = new HashMap<>();
    private static final Map<String, String> SHARED_LOCATIONS = new HashMap<>();
    /**
     * Opt-in widget ids that are switched on; default-on widgets are tracked the other way round
     * in DISABLED_DEFAULT_WIDGETS.
     */
    private static final Set<String> UI_WIDGETS = new HashSet<>();
    /**
     * Default-on widgets the user switched off, so a widget missing from this set counts as
     * enabled.
     */
    private static final Set<String> DISABLED_DEFAULT_WIDGETS = new HashSet<>();
    /**
     * Process-wide rather than per player: filled by loadGlobal from the global file, and clear()
     * leaves it alone, so it survives a change of storage key.
     */
    private static final Set<String> BUILTIN_RESOURCE_PACKS = new HashSet<>();
    /**
     * Widget id to UiPosition constant name; a name that isn't a constant reads back as LEFT_TOP.
     */
    private static final Map<String, String> UI_POSITIONS = new HashMap<>();
    /**
     * Free placement per widget; hudX and hudY return the caller's fallback for ids without an
     * entry.
     */
    private static final Map<String, HudLayout> HUD_LAYOUTS = new HashMap<>();
    /**
     * Palette index into HUD_COLOR_VALUES, reduced with floorMod on read so any stored int maps to
     * a valid entry.
     */
    private static final Map<String, Integer> HUD_COLORS = new HashMap<>();
    /**
     * Explicit colors per widget, with the top byte forced to 0xFF on set; when present, hudColor
     * returns it instead of the palette color.
     */
    private static final Map<String, Integer> HUD_CUSTOM_COLORS = new HashMap<>();
    private static final Map<String, String> CUSTOM_DEATH_MESSAGES = new HashMap<>();
    private static final Map<String, FogSetting> BETTER_FOG_SETTINGS = new HashMap<>();
    /**
     * Stored inverted: widgets listed here are opaque, and hudTransparent is true for every widget
     * not listed.
     */
    private static final Set<String> OPAQUE_HUDS = new HashSet<>();
    private static final Map<String, Boolean> VISUAL_EFFECTS = new HashMap<>();
    private static final Set<String> ENABLED_COSMETICS = new HashSet<>();
    private static final Set<String> FAVORITE_MUSIC_TRACKS = new HashSet<>();
    private static final Set<String> FAVORITE_MUSIC_PLAYLISTS = new HashSet<>();
    /**
     * Ordered list capped at MAX_FAVORITES; edits replace an entry with a new MusicPlaylistData
     * instance instead of changing its fields.
     */
    private static final List<MusicPlaylistData> CUSTOM_MUSIC_PLAYLISTS = new ArrayList<>();
    /**
     * Waypoints of all worlds in one list; waypoints() and removeNearbyDeathWaypoints filter by
     * the current world scope.
     */
    private static final List<Waypoint> WAYPOINTS = new ArrayList<>();
    private static boolean friendsOnlyEmotes;
    /**
     * Range 0 to 1; apply treats a negative stored value as missing and uses 0.7.
     */
    private static float treeMusicVolume = 0.7F;
    private static boolean treeMusicNowPlayingPopup = true;
    private static boolean treeMusicNametag = true;
    private static boolean treeMusicShowArtist = true;
    private static boolean treeMusicHearOthers;
    /**
     * Emote id or empty for none; kept even when it no longer resolves to a usable emote, in which
     * case afkEmote() returns null.
     */
    private static String afkEmote = "";
    private static String arrowTrailParticle = "";
    private static int timerDurationSeconds = 300;
    /**
     * Epoch milliseconds at which the running timer ends, 0 while no timer runs.
     */
    private static long timerEndMillis;
    /**
     * Stored by constant name, so a name from the file that is no longer a constant stays in the
     * field until the getter's valueOf falls back to DARK.
     */
    private static String menuTheme = MenuTheme.DARK.name();
    private static String menuFont = MenuFont.NORMAL.name();
    private static boolean visualsEnabled = true;
    private static String visualQuality = VisualQuality.MEDIUM.name();
    private static float particleScale = 1.0F;
    private static float arrowTrailScale = 1.0F;
    private static String locatorBarMode = "BOTH";
    private static float glintSpeed = 1.0F;
    private static int glintColor = 0xFFB04DFF;
    private static int blockOutlineColor = 0xFF55FFFF;
    private static boolean blockOutlineRainbow = true;
    private static float blockOutlineWidth = 2.0F;
    private static int xpBarColor = 0xFF55FF55;
    private static boolean xpBarRainbow;
    private static String tntOptimizerMode = TntOptimizerMode.OFF.name();
    private static boolean tntOptimizerDebug;
    private static float colorSaturationHue;
    private static float colorSaturationSaturation = 1.0F;
    private static float colorSaturationBrightness = 1.0F;
    private static float colorSaturationContrast = 1.0F;
    private static int hitColor = 0xFFFF3333;
    private static boolean hitColorArmor = true;
    private static boolean armorHudSlots;
    private static boolean armorHudVertical = true;
    private static boolean treeCrosshairEnabled;
    private static String treeCrosshairPreset = "CLASSIC";
    private static int treeCrosshairColor = 0xFF65C7FF;
    private static boolean treeCrosshairRainbow;
    private static boolean treeCrosshairInverted;
    private static boolean treeCrosshairOutline = true;
    private static int treeCrosshairOutlineColor = 0xFF05070D;
    private static int treeCrosshairWidth = 7;
    private static int treeCrosshairHeight = 7;
    private static int treeCrosshairThickness = 1;
    private static int treeCrosshairGap = 3;
    private static int treeCrosshairOutlineThickness = 1;
    private static float treeCrosshairOpacity = 1.0F;
    private static float treeCrosshairScale = 1.0F;
    /**
     * 15 × 15 grid in row-major order, index = row × 15 + column, starting as the default plus
     * pattern.
     */
    private static boolean[] treeCrosshairPixels = defaultCrosshairPixels();
    private static float armorVisibilityHead = 1.0F;
    private static float armorVisibilityChest = 1.0F;
    private static float armorVisibilityLegs = 1.0F;
    private static float armorVisibilityFeet = 1.0F;
    private static String nametagIcon = "none";
    private static String nametagIconPosition = "ABOVE";
    private static String nametagFrame = "none";
    private static float nametagScale = 1.0F;
    private static float nametagIconScale = 1.0F;
    private static boolean nametagDistanceFade = true;
    private static String turtlePetShoulder = "LEFT";
    /**
     * Always a mouse: or key: prefix followed by the button or key text; anything else is replaced
     * by mouse:0.
     */
    private static String cancelEmoteInput = "mouse:0";
    private static int keystrokesX = 12;
    private static int keystrokesY = 82;
    private static float keystrokesScale = 1.0F;
    /**
     * Together with loadedKey this records which storage key the fields currently hold; load()
     * returns at once while both match.
     */
    private static boolean loaded;
    private static String loadedKey = "";
    /**
     * Set before the global file is read, so loadGlobal runs its body at most once per process and
     * a nested call returns at once.
     */
    private static boolean globalLoaded;
    /**
     * Raised by apply when it had to correct stored data, telling load() to write the corrected
     * state back to disk.
     */
    private static boolean loadNeedsSave;

    private EmoteSelectPreferences() {
    }

    public static boolean isFavorite(EmoteType emote) {
        load();
        return FAVORITES.contains(emote.id());
    }

    /**
     * Walks EmoteType.values() in declaration order rather than insertion order, so the result is
     * stable across runs; cosmetics and ids without a matching EmoteType are dropped before the
     * limit of eight applies.
     */
    public static List<EmoteType> favoriteEmotes() {
        load();
        return Arrays.stream(EmoteType.values())
                .filter(emote -> FAVORITES.contains(emote.id()))
                .filter(emote -> !ClientEmoteState.isCosmetic(emote))
                .limit(MAX_FAVORITES)
                .toList();
    }

    /**
     * Counts raw stored ids, which can include cosmetics or unknown ids, so it can exceed
     * favoriteEmotes().size().
     */
    public static int favoriteCount() {
        load();
        return FAVORITES.size();
    }

    public static void toggleFavorite(EmoteType emote) {
        load();
        // remove returns true when the id was present, which makes the toggle an unfavorite;
        // otherwise it becomes an add that must respect the cap.
        if (!FAVORITES.remove(emote.id())) {
            // At the cap the method returns before save(), so neither memory nor the file changes.
            if (FAVORITES.size() >= MAX_FAVORITES) {
                return;
            }
            FAVORITES.add(emote.id());
        }
        save();
    }

    public static boolean isFriend(String name) {
        load();
        // Lookups normalize first, so " PlayerOne " and "playerone" hit the same entry.
        return FRIENDS.contains(normalize(name));
    }

    public static boolean isFavoriteFriend(String name) {
        load();
        return FAVORITE_FRIENDS.contains(normalize(name));
    }

    public static void toggleFavoriteFriend(String name) {
        load();
        String normalized = normalize(name);
        // normalize turns null and whitespace-only names into "", which is rejected before
        // anything is stored.
        if (normalized.isEmpty()) {
            return;
        }
        if (!FAVORITE_FRIENDS.remove(normalized)) {
            FAVORITE_FRIENDS.add(normalized);
        }
        save();
    }

    public static String friendNickname(String name) {
        load();
        return FRIEND_NICKNAMES.getOrDefault(normalize(name), "");
    }

    /**
     * With a nickname the result is "nickname (name)": nickname Builder and name PlayerOne give
     * "Builder (PlayerOne)"; without one it is the plain name, or "" for null.
     */
    public static String friendDisplayName(String name) {
        String nickname = friendNickname(name);
        if (nickname.isBlank()) {
            return name == null ? "" : name;
        }
        return nickname + " (" + (name == null ? "" : name) + ")";
    }

    public static void setFriendNickname(String name, String nickname) {
        load();
        String normalized = normalize(name);
        if (normalized.isEmpty()) {
            return;
        }
        // An empty or whitespace-only nickname removes the entry instead of storing a blank.
        String clean = nickname == null ? "" : nickname.trim();
        if (clean.isEmpty()) {
            FRIEND_NICKNAMES.remove(normalized);
        } else {
            // Nicknames are cut to 24 characters, so a 30-character entry keeps its first 24.
            FRIEND_NICKNAMES.put(normalized, clean.length() > 24 ? clean.substring(0, 24) : clean);
        }
        save();
    }

    public static String friendPresence() {
        load();
        // Maps null or blank to ONLINE; save() writes through this getter, so the file never holds
        // a blank presence.
        return friendPresence == null || friendPresence.isBlank() ? "ONLINE" : friendPresence;
    }

    public static void cycleFriendPresence() {
        load();
        // Cycles ONLINE → AFK → BUSY → DND → ONLINE; an unrecognised stored value goes to AFK
        // through the default branch.
        friendPresence = switch (friendPresence()) {
            case "AFK" -> "BUSY";
            case "BUSY" -> "DND";
            case "DND" -> "ONLINE";
            default -> "AFK";
        };
        save();
    }

    public static boolean isFavoriteMusicTrack(String trackId) {
        load();
        return FAVORITE_MUSIC_TRACKS.contains(trackId);
    }

    public static void toggleFavoriteMusicTrack(String trackId) {
        load();
        // Null or blank ids are skipped, but save() still runs; unlike playlists, favorite tracks
        // have no cap.
        if (trackId != null && !trackId.isBlank() && !FAVORITE_MUSIC_TRACKS.remove(trackId)) {
            FAVORITE_MUSIC_TRACKS.add(trackId);
        }
        save();
    }

    public static boolean isFavoriteMusicPlaylist(String playlistId) {
        load();
        return FAVORITE_MUSIC_PLAYLISTS.contains(playlistId);
    }

    public static void toggleFavoriteMusicPlaylist(String playlistId) {
        load();
        if (playlistId == null || playlistId.isBlank()) {
            return;
        }
        if (!FAVORITE_MUSIC_PLAYLISTS.remove(playlistId)) {
            // Favorite playlists share MAX_FAVORITES; at the cap the add is dropped without
            // saving.
            if (FAVORITE_MUSIC_PLAYLISTS.size() >= MAX_FAVORITES) {
                return;
            }
            FAVORITE_MUSIC_PLAYLISTS.add(playlistId);
        }
        save();
    }

    public static List<MusicPlaylistData> customMusicPlaylists() {
        load();
        // Unmodifiable snapshot of the list; the MusicPlaylistData elements are the same instances
        // held here.
        return List.copyOf(CUSTOM_MUSIC_PLAYLISTS);
    }

    public static boolean canCreateMusicPlaylist() {
        load();
        return CUSTOM_MUSIC_PLAYLISTS.size() < MAX_FAVORITES;
    }

    /**
     * Returns null at the cap, so callers must check the result; canCreateMusicPlaylist answers
     * the same question in advance.
     */
    public static MusicPlaylistData createMusicPlaylist() {
        load();
        if (CUSTOM_MUSIC_PLAYLISTS.size() >= MAX_FAVORITES) {
            return null;
        }
        // The random UUID suffix keeps ids distinct even after deletions; the default name uses
        // the current count plus one, so with two playlists the new one is numbered 3.
        MusicPlaylistData playlist = new MusicPlaylistData("custom_" + UUID.randomUUID(), defaultPlaylistName(), new String[0]);
        CUSTOM_MUSIC_PLAYLISTS.add(playlist);
        save();
        return playlist;
    }

    public static void renameMusicPlaylist(String playlistId, String name) {
        load();
        int index = customMusicPlaylistIndex(playlistId);
        if (index < 0) {
            return;
        }
        MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
        // Builds a new instance with the same id and tracks; a blank name falls back to the
        // numbered default through cleanPlaylistName.
        CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, cleanPlaylistName(name), current.trackIds));
        save();
    }

    public static void deleteMusicPlaylist(String playlistId) {
        load();
        if (playlistId == null || playlistId.isBlank()) {
            return;
        }
        CUSTOM_MUSIC_PLAYLISTS.removeIf(playlist -> playlistId.equals(playlist.id));
        // Also removes the id from favorites so no favorite refers to a deleted playlist.
        FAVORITE_MUSIC_PLAYLISTS.remove(playlistId);
        save();
    }

    public static void addTrackToMusicPlaylist(String playlistId, String trackId) {
        load();
        if (trackId == null || trackId.isBlank()) {
            return;
        }
        int index = customMusicPlaylistIndex(playlistId);
        if (index < 0) {
            return;
        }
        MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
        // Copies into an ArrayList because Arrays.asList is fixed-size; a track that is already
        // present is not added twice, and then nothing is saved.
        List<String> ids = new ArrayList<>(Arrays.asList(current.trackIds == null ? new String[0] : current.trackIds));
        if (!ids.contains(trackId)) {
            ids.add(trackId);
            CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, current.name, ids.toArray(String[]::new)));
            save();
        }
    }

    public static void removeTrackFromMusicPlaylist(String playlistId, String trackId) {
        load();
        int index = customMusicPlaylistIndex(playlistId);
        if (index < 0) {
            return;
        }
        MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
        List<String> ids = new ArrayList<>(Arrays.asList(current.trackIds == null ? new String[0] : current.trackIds));
        // Removes the first occurrence only; when the track isn't in the playlist nothing changes
        // and no save happens.
        if (ids.remove(trackId)) {
            CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, current.name, ids.toArray(String[]::new)));
            save();
        }
    }

    public static void moveTrackInMusicPlaylist(String playlistId, String trackId, int targetIndex) {
        load();
        int index = customMusicPlaylistIndex(playlistId);
        if (index < 0 || trackId == null || trackId.isBlank()) {
            return;
        }
        MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
        List<String> ids = new ArrayList<>(Arrays.asList(current.trackIds == null ? new String[0] : current.trackIds));
        // The track is removed before the target is clamped, so targetIndex is measured against
        // the list without it.
        if (!ids.remove(trackId)) {
            return;
        }
        // Clamps to 0..size after removal: for [a, b, c], moving a to 5 leaves [b, c], clamps 5 to
        // 2 and gives [b, c, a]; a negative target puts the track first.
        int safeTarget = Math.max(0, Math.min(targetIndex, ids.size()));
        ids.add(safeTarget, trackId);
        CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, current.name, ids.toArray(String[]::new)));
        save();
    }

    public static float treeMusicVolume() {
        load();
        // Clamped again on read, so the result stays in 0..1 whatever the field holds.
        return Math.max(0.0F, Math.min(1.0F, treeMusicVolume));
    }

    public static void setTreeMusicVolume(float volume) {
        load();
        treeMusicVolume = Math.max(0.0F, Math.min(1.0F, volume));
        save();
    }

    public static boolean treeMusicNowPlayingPopup() {
        load();
        return treeMusicNowPlayingPopup;
    }

    public static void toggleTreeMusicNowPlayingPopup() {
        load();
        treeMusicNowPlayingPopup = !treeMusicNowPlayingPopup;
        save();
    }

    public static boolean treeMusicNametag() {
        load();
        return treeMusicNametag;
    }

    public static void toggleTreeMusicNametag() {
        load();
        treeMusicNametag = !treeMusicNametag;
        save();
    }

    public static boolean treeMusicShowArtist() {
        load();
        return treeMusicShowArtist;
    }

    public static void toggleTreeMusicShowArtist() {
        load();
        treeMusicShowArtist = !treeMusicShowArtist;
        save();
    }

    public static boolean treeMusicHearOthers() {
        load();
        return treeMusicHearOthers;
    }

    public static void toggleTreeMusicHearOthers() {
        load();
        treeMusicHearOthers = !treeMusicHearOthers;
        save();
    }

    public static Set<String> friends() {
        load();
        // Returns a copy, so callers can change the result without touching the stored set.
        return new HashSet<>(FRIENDS);
    }

    public static String friendsCsv() {
        load();
        // Joined in HashSet iteration order, which is not sorted and not insertion order.
        return String.join(",", FRIENDS);
    }

    public static void addFriend(String name) {
        load();
        String normalized = normalize(name);
        if (!normalized.isEmpty()) {
            FRIENDS.add(normalized);
            // putIfAbsent keeps an existing timestamp, so adding a friend again does not reset
            // last-seen.
            LAST_SEEN.putIfAbsent(normalized, System.currentTimeMillis());
            save();
        }
    }

    /**
     * Clears the name from all five per-friend collections, unlike toggleFriend, which only
     * changes FRIENDS; save() runs even when nothing was removed.
     */
    public static void removeFriend(String name) {
        load();
        String normalized = normalize(name);
        FRIENDS.remove(normalized);
        FAVORITE_FRIENDS.remove(normalized);
        FRIEND_NICKNAMES.remove(normalized);
        LAST_SEEN.remove(normalized);
        SHARED_LOCATIONS.remove(normalized);
        save();
    }

    public static boolean friendsOnlyEmotes() {
        load();
        return friendsOnlyEmotes;
    }

    public static void toggleEmoteVisibility() {
        load();
        friendsOnlyEmotes = !friendsOnlyEmotes;
        save();
    }

    public static EmoteType afkEmote() {
        load();
        // Validates on every read: only an emote that exists, reports infinite() and is not a
        // cosmetic is returned, otherwise null.
        EmoteType emote = EmoteType.byId(afkEmote);
        return emote != null && emote.infinite() && !ClientEmoteState.isCosmetic(emote) ? emote : null;
    }

    public static boolean isAfkEmote(EmoteType emote) {
        load();
        // Compares the raw stored id, so it can be true for an emote that afkEmote() rejects.
        return emote != null && emote.id().equals(afkEmote);
    }

    public static void setAfkEmote(EmoteType emote) {
        load();
        // Null clears the setting by storing an empty id.
        afkEmote = emote == null ? "" : emote.id();
        save();
    }

    public static EmoteType arrowTrailParticle() {
        load();
        EmoteType emote = EmoteType.byId(arrowTrailParticle);
        // Only particle cosmetics qualify; a stored id of any other emote reads back as null.
        return emote != null && ClientEmoteState.isParticleCosmetic(emote) ? emote : null;
    }

    public static boolean isArrowTrailParticle(EmoteType emote) {
        load();
        return emote != null && emote.id().equals(arrowTrailParticle);
    }

    public static void setArrowTrailParticle(EmoteType emote) {
        load();
        arrowTrailParticle = emote == null ? "" : emote.id();
        save();
    }

    public static void setSharedLocation(String name, String location) {
        load();
        String normalized = normalize(name);
        // Membership in FRIENDS is not checked, so any non-blank name can carry a shared location.
        if (!normalized.isEmpty()) {
            SHARED_LOCATIONS.put(normalized, location);
            save();
        }
    }

    public static String sharedLocation(String name) {
        load();
        return SHARED_LOCATIONS.getOrDefault(normalize(name), "");
    }

    public static void markSeen(String name) {
        load();
        String normalized = normalize(name);
        // Only friends are tracked; other names return without any change.
        if (FRIENDS.contains(normalized)) {
            long now = System.currentTimeMillis();
            long previous = LAST_SEEN.getOrDefault(normalized, 0L);
            // Writes at most once per 60 000 ms per friend; a friend without an entry has previous
            // 0, so the first sighting is always recorded.
            if (now - previous > 60_000L) {
                LAST_SEEN.put(normalized, now);
                save();
            }
        }
    }

    public static long lastSeen(String name) {
        load();
        return LAST_SEEN.getOrDefault(normalize(name), 0L);
    }

    public static void toggleFriend(String name) {
        load();
        String normalized = normalize(name);
        if (normalized.isEmpty()) {
            return;
        }
        // Only membership flips; nickname, favorite flag, last-seen and shared location entries
        // stay in place.
        if (!FRIENDS.remove(normalized)) {
            FRIENDS.add(normalized);
        }
        save();
    }

    public static boolean isUiWidgetEnabled(String id) {
        // Built-in resource pack ids are answered from the global set before load(), so they never
        // trigger a per-player reload.
        if (isBuiltinResourcePackId(id)) {
            return isBuiltinResourcePackEnabled(id);
        }
        load();
        // Default-on widgets are stored inverted: enabled unless listed as disabled.
        if (isDefaultEnabledWidgetId(id)) {
            return !DISABLED_DEFAULT_WIDGETS.contains(id);
        }
        // All remaining widgets are opt-in and enabled only when listed.
        return UI_WIDGETS.contains(id);
    }

    public static String customDeathMessageTemplate(String id) {
        load();
        return CUSTOM_DEATH_MESSAGES.getOrDefault(id, "");
    }

    public static void setCustomDeathMessageTemplate(String id, String template) {
        load();
        if (id == null || id.isBlank()) {
            return;
        }
        // Templates are trimmed; an empty one removes the entry so the getter returns "" again.
        String clean = template == null ? "" : template.trim();
        if (clean.isEmpty()) {
            CUSTOM_DEATH_MESSAGES.remove(id);
        } else {
            // Templates longer than 160 characters are cut to their first 160.
            CUSTOM_DEATH_MESSAGES.put(id, clean.length() > 160 ? clean.substring(0, 160) : clean);
        }
        save();
    }

    public static void resetCustomDeathMessageTemplate(String id) {
        load();
        // Saves only when an entry was actually removed.
        if (CUSTOM_DEATH_MESSAGES.remove(id) != null) {
            save();
        }
    }

    public static void toggleUiWidget(String id) {
        if (isBuiltinResourcePackId(id)) {
            toggleBuiltinResourcePack(id);
            return;
        }
        load();
        if (isDefaultEnabledWidgetId(id)) {
            // Same inverted storage as in isUiWidgetEnabled: toggling a default-on widget flips
            // its presence in the disabled set.
            if (!DISABLED_DEFAULT_WIDGETS.remove(id)) {
                DISABLED_DEFAULT_WIDGETS.add(id);
            }
            save();
            return;
        }
        if (!UI_WIDGETS.remove(id)) {
            UI_WIDGETS.add(id);
        }
        save();
    }

    public static boolean isBuiltinResourcePackEnabled(String id) {
        loadGlobal();
        return BUILTIN_RESOURCE_PACKS.contains(id);
    }

    /**
     * Writes only the global file; the per-player file is not rewritten.
     */
    private static void toggleBuiltinResourcePack(String id) {
        loadGlobal();
        if (!BUILTIN_RESOURCE_PACKS.remove(id)) {
            BUILTIN_RESOURCE_PACKS.add(id);
        }
        saveGlobal();
    }

    public static UiPosition uiWidgetPosition(String id) {
        load();
        try {
            // Ids without an entry default to LEFT_TOP, and a stored name that is no UiPosition
            // constant reaches the same default through the catch.
            return UiPosition.valueOf(UI_POSITIONS.getOrDefault(id, UiPosition.LEFT_TOP.name()));
        } catch (IllegalArgumentException ignored) {
            return UiPosition.LEFT_TOP;
        }
    }

    public static void cycleUiWidgetPosition(String id) {
        load();
        // Reading through uiWidgetPosition first means an invalid stored name advances from
        // LEFT_TOP.
        UI_POSITIONS.put(id, uiWidgetPosition(id).next().name());
        // Dropping the free layout makes hasHudLayout false, so hudX and hudY return the caller's
        // fallback for the new position.
        HUD_LAYOUTS.remove(id);
        save();
    }

    public static boolean hasHudLayout(String id) {
        load();
        return HUD_LAYOUTS.containsKey(id);
    }

    public static int hudX(String id, int fallback) {
        load();
        HudLayout layout = HUD_LAYOUTS.get(id);
        // Layouts can come straight from the file, so x and y are clamped to non-negative on read
        // as well as on set.
        return layout == null ? fallback : Math.max(0, layout.x());
    }

    public static int hudY(String id, int fallback) {
        load();
        HudLayout layout = HUD_LAYOUTS.get(id);
        return layout == null ? fallback : Math.max(0, layout.y());
    }

    public static float hudScale(String id) {
        load();
        HudLayout layout = HUD_LAYOUTS.get(id);
        // Without a layout the scale is 1.0; stored scales are clamped to 0.6..2.4, so 3.0 reads
        // as 2.4.
        return layout == null ? 1.0F : Math.max(0.6F, Math.min(2.4F, layout.scale()));
    }

    public static void setHudLayout(String id, int x, int y, float scale) {
        load();
        HUD_LAYOUTS.put(id, new HudLayout(Math.max(0, x), Math.max(0, y), Math.max(0.6F, Math.min(2.4F, scale))));
        save();
    }

    public static void clearHudLayout(String id) {
        load();
        HUD_LAYOUTS.remove(id);
        save();
    }

    public static int hudColor(String id) {
        load();
        // A custom color wins; otherwise the palette index is reduced with floorMod, so 17 picks
        // entry 1 and -1 picks entry 15 of the 16.
        return HUD_CUSTOM_COLORS.getOrDefault(id, HUD_COLOR_VALUES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_VALUES.length)]);
    }

    public static String hudColorName(String id) {
        load();
        // Shows the palette name even when a custom color overrides the color value.
        return HUD_COLOR_NAMES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_NAMES.length)];
    }

    public static void cycleHudColor(String id) {
        load();
        // Wraps from the last of the 16 entries back to 0; a custom color for the same id keeps
        // taking precedence in hudColor.
        HUD_COLORS.put(id, Math.floorMod(HUD_COLORS.getOrDefault(id, 0) + 1, HUD_COLOR_VALUES.length));
        save();
    }

    public static void setHudColor(String id, int color) {
        load();
        // Forces the top byte to 0xFF, so 0x336699 is stored as 0xFF336699.
        HUD_CUSTOM_COLORS.put(id, color | 0xFF000000);
        save();
    }

    public static boolean hudTransparent(String id) {
        load();
        // Inverted storage: transparent unless listed in OPAQUE_HUDS.
        return !OPAQUE_HUDS.contains(id);
    }

    public static void toggleHudTransparent(String id) {
        load();
        if (!OPAQUE_HUDS.remove(id)) {
            OPAQUE_HUDS.add(id);
        }
        save();
    }

    public static int keystrokesX() {
        load();
        return keystrokesX;
    }

    public static int keystrokesY() {
        load();
        return keystrokesY;
    }

    public static float keystrokesScale() {
        load();
        // Clamped to 0.6..2.4 on read because apply only replaces non-positive scales.
        return Math.max(0.6F, Math.min(2.4F, keystrokesScale));
    }

    /**
     * Same bounds as HUD layouts: x and y at least 0, scale 0.6..2.4.
     */
    public static void setKeystrokesLayout(int x, int y, float scale) {
        load();
        keystrokesX = Math.max(0, x);
        keystrokesY = Math.max(0, y);
        keystrokesScale = Math.max(0.6F, Math.min(2.4F, scale));
        save();
    }

    public static int timerDurationSeconds() {
        load();
        // Zero or negative durations read back as the 300-second default.
        return timerDurationSeconds <= 0 ? 300 : timerDurationSeconds;
    }

    public static void cycleTimerDuration() {
        load();
        // Cycles 60 → 180 → 300 → 600 → 900 → 60; any other value, such as 120 set through
        // setTimerDurationSeconds, restarts at 60.
        timerDurationSeconds = switch (timerDurationSeconds()) {
            case 60 -> 180;
            case 180 -> 300;
            case 300 -> 600;
            case 600 -> 900;
            default -> 60;
        };
        save();
    }

    public static void setTimerDurationSeconds(int seconds) {
        load();
        // Range is 1 to 86399 seconds, one second short of a day.
        timerDurationSeconds = Math.max(1, Math.min(86399, seconds));
        save();
    }

    public static long timerEndMillis() {
        load();
        return timerEndMillis;
    }

    public static void startTimer() {
        load();
        // Multiplying by 1000L makes the sum long; a 300-second timer started at time t ends at t
        // + 300000.
        timerEndMillis = System.currentTimeMillis() + timerDurationSeconds() * 1000L;
        // Starting the timer also switches the TIMER widget on, and stopTimer switches it off
        // again.
        UI_WIDGETS.add(UiWidget.TIMER.id());
        save();
    }

    public static void stopTimer() {
        load();
        timerEndMillis = 0L;
        UI_WIDGETS.remove(UiWidget.TIMER.id());
        save();
    }

    public static List<Waypoint> waypoints() {
        load();
        String scope = waypointScope();
        // Returns only waypoints of the current world scope plus those with no scope, wrapped as
        // unmodifiable.
        return Collections.unmodifiableList(WAYPOINTS.stream()
                .filter(waypoint -> inScope(waypoint, scope))
                .toList());
    }

    // Waypoints saved before scopes existed belong to every world.
    private static boolean inScope(Waypoint waypoint, String scope) {
        return scope.equals(waypoint.scope()) || waypoint.scope() == null || waypoint.scope().isEmpty();
    }

    public static void addWaypoint(String name, int color, String dimension, int x, int y, int z, boolean death) {
        load();
        // A null or blank name becomes "Waypoint"; other names are trimmed.
        String cleanName = name == null || name.trim().isEmpty() ? "Waypoint" : name.trim();
        // The scope is fixed to the world active at the moment of adding; a null dimension is
        // stored as "".
        WAYPOINTS.add(new Waypoint(cleanName, color, dimension == null ? "" : dimension, x, y, z, death, waypointScope()));
        save();
    }

    public static void removeWaypoint(Waypoint waypoint) {
        load();
        // Record equality compares every component, so any waypoint with identical values matches,
        // and only the first equal entry is removed.
        if (WAYPOINTS.remove(waypoint)) {
            save();
        }
    }

    public static void removeNearbyDeathWaypoints(String dimension, double x, double y, double z) {
        load();
        String scope = waypointScope();
        // Removes death waypoints in the current scope and dimension whose block center is within
        // 10 blocks, comparing squared distance with 100: a waypoint at (0, 64, 0) and a position
        // (6.5, 64.5, 8.5) give dx = -6, dy = 0, dz = -8, so 36 + 64 = 100 and it is removed.
        boolean changed = WAYPOINTS.removeIf(waypoint -> waypoint.death()
                && inScope(waypoint, scope)
                && waypoint.dimension().equals(dimension)
                && distanceSqr(waypoint, x, y, z) <= 100.0);
        if (changed) {
            save();
        }
    }

    public static MenuTheme menuTheme() {
        load();
        try {
            // A stored name that is not a MenuTheme constant reads back as DARK.
            return MenuTheme.valueOf(menuTheme);
        } catch (IllegalArgumentException ignored) {
            return MenuTheme.DARK;
        }
    }

    public static void cycleMenuTheme() {
        load();
        // Advancing from the validated value means an invalid stored name becomes the successor of
        // DARK.
        menuTheme = menuTheme().next().name();
        save();
    }

    public static MenuFont menuFont() {
        load();
        try {
            return MenuFont.valueOf(menuFont);
        } catch (IllegalArgumentException ignored) {
            // A stored name that is not a MenuFont constant reads back as NORMAL.
            return MenuFont.NORMAL;
        }
    }

    public static void cycleMenuFont() {
        load();
        menuFont = menuFont().next().name();
        save();
    }

    public static Set<EmoteType> enabledCosmetics() {
        load();
        // Builds a fresh set each call, resolving ids and dropping unknown or non-cosmetic ones,
        // so leftovers in storage never reach callers.
        Set<EmoteType> result = new HashSet<>();
        for (String id : ENABLED_COSMETICS) {
            EmoteType emote = EmoteType.byId(id);
            if (emote != null && ClientEmoteState.isCosmetic(emote)) {
                result.add(emote);
            }
        }
        return result;
    }

    public static void setCosmeticEnabled(EmoteType emote, boolean enabled) {
        // Checked before load(), so non-cosmetics are rejected without touching storage.
        if (emote == null || !ClientEmoteState.isCosmetic(emote)) {
            return;
        }
        load();
        if (enabled) {
            // Only one nametag-style cosmetic may be active; this removes every nametag style,
            // including the one being enabled, which is added back below.
            if (ClientEmoteState.isNametagStyleCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    EmoteType current = EmoteType.byId(id);
                    return current != null && ClientEmoteState.isNametagStyleCosmetic(current);
                });
            }
            // Wings, duck pets and auras each form a one-at-a-time group: other members of the
            // same group are removed before the add, and one emote may belong to several groups.
            if (ClientEmoteState.isWingCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    EmoteType current = EmoteType.byId(id);
                    return current != null && current != emote && ClientEmoteState.isWingCosmetic(current);
                });
            }
            if (ClientEmoteState.isDuckPetCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    EmoteType current = EmoteType.byId(id);
                    return current != null && current != emote && ClientEmoteState.isDuckPetCosmetic(current);
                });
            }
            if (ClientEmoteState.isAuraCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    EmoteType current = EmoteType.byId(id);
                    return current != null && current != emote && ClientEmoteState.isAuraCosmetic(current);
                });
            }
            ENABLED_COSMETICS.add(emote.id());
        } else {
            // Disabling only removes this id; cosmetics removed earlier by group rules are not
            // restored.
            ENABLED_COSMETICS.remove(emote.id());
        }
        save();
    }

    public static boolean visualsEnabled() {
        load();
        return visualsEnabled;
    }

    public static void toggleVisualsEnabled() {
        load();
        visualsEnabled = !visualsEnabled;
        save();
    }

    public static VisualQuality visualQuality() {
        load();
        try {
            return VisualQuality.valueOf(visualQuality);
        } catch (IllegalArgumentException ignored) {
            return VisualQuality.MEDIUM;
        }
    }

    public static void cycleVisualQuality() {
        load();
        visualQuality = visualQuality().next().name();
        save();
    }

    public static boolean isVisualEffectEnabled(VisualEffect effect) {
        load();
        // The master switch visualsEnabled gates the result, while isVisualEffectSelected reports
        // the stored choice alone.
        return visualsEnabled && VISUAL_EFFECTS.getOrDefault(effect.id(), false);
    }

    public static boolean isVisualEffectSelected(VisualEffect effect) {
        load();
        return VISUAL_EFFECTS.getOrDefault(effect.id(), false);
    }

    public static void toggleVisualEffect(VisualEffect effect) {
        load();
        // Effects without an entry count as off, so the first toggle turns them on.
        VISUAL_EFFECTS.put(effect.id(), !VISUAL_EFFECTS.getOrDefault(effect.id(), false));
        save();
    }

    public static float particleScale() {
        load();
        // Particle and arrow trail scales share the range 0.5..3.0 on read and on set.
        return Math.max(0.5F, Math.min(3.0F, particleScale));
    }

    public static void setParticleScale(float scale) {
        load();
        particleScale = Math.max(0.5F, Math.min(3.0F, scale));
        save();
    }

    public static float arrowTrailScale() {
        load();
        return Math.max(0.5F, Math.min(3.0F, arrowTrailScale));
    }

    public static void setArrowTrailScale(float scale) {
        load();
        arrowTrailScale = Math.max(0.5F, Math.min(3.0F, scale));
        save();
    }

    public static float armorVisibility(EquipmentSlot slot) {
        load();
        // Only the four armor slots have settings; any other slot reads as 1.0.
        return switch (slot) {
            case HEAD -> clampPercent(armorVisibilityHead);
            case CHEST -> clampPercent(armorVisibilityChest);
            case LEGS -> clampPercent(armorVisibilityLegs);
            case FEET -> clampPercent(armorVisibilityFeet);
            default -> 1.0F;
        };
    }

    public static void setArmorVisibility(EquipmentSlot slot, float visibility) {
        load();
        float clamped = clampPercent(visibility);
        switch (slot) {
            case HEAD -> armorVisibilityHead = clamped;
            case CHEST -> armorVisibilityChest = clamped;
            case LEGS -> armorVisibilityLegs = clamped;
            case FEET -> armorVisibilityFeet = clamped;
            // Other slots are ignored, though save() still runs.
            default -> {
            }
        }
        save();
    }

    public static boolean armorHudSlots() {
        load();
        return armorHudSlots;
    }

    public static void toggleArmorHudSlots() {
        load();
        armorHudSlots = !armorHudSlots;
        save();
    }

    public static boolean armorHudVertical() {
        load();
        return armorHudVertical;
    }

    public static void toggleArmorHudVertical() {
        load();
        armorHudVertical = !armorHudVertical;
        save();
    }

    public static boolean treeCrosshairEnabled() {
        load();
        return treeCrosshairEnabled;
    }

    public static void toggleTreeCrosshairEnabled() {
        load();
        treeCrosshairEnabled = !treeCrosshairEnabled;
        save();
    }

    public static String treeCrosshairPreset() {
        load();
        // The stored string is checked against the preset list, and anything unknown reads as
        // CLASSIC.
        return validCrosshairPreset(treeCrosshairPreset);
    }

    public static void cycleTreeCrosshairPreset() {
        load();
        String[] presets = treeCrosshairPresets();
        int index = 0;
        for (int i = 0; i < presets.length; i++) {
            // An invalid stored preset validates to CLASSIC at index 0, so the next one is DOT.
            if (presets[i].equals(validCrosshairPreset(treeCrosshairPreset))) {
                index = i;
                break;
            }
        }
        // Wraps at the end: X_SHAPE at index 5 gives (5 + 1) % 6 = 0, which is CLASSIC.
        treeCrosshairPreset = presets[(index + 1) % presets.length];
        save();
    }

    /**
     * Builds a new array on each call, so a caller changing it has no effect here.
     */
    public static String[] treeCrosshairPresets() {
        return new String[]{"CLASSIC", "DOT", "CIRCLE", "CIRCLE_DOT", "T_SHAPE", "X_SHAPE"};
    }

    public static int treeCrosshairColor() {
        load();
        // A color of 0 is treated as unset and replaced by the default.
        return treeCrosshairColor == 0 ? 0xFF65C7FF : treeCrosshairColor;
    }

    public static void setTreeCrosshairColor(int color) {
        load();
        // The top byte is forced to 0xFF, as for the other color setters.
        treeCrosshairColor = color | 0xFF000000;
        save();
    }

    public static boolean treeCrosshairRainbow() {
        load();
        return treeCrosshairRainbow;
    }

    public static void toggleTreeCrosshairRainbow() {
        load();
        treeCrosshairRainbow = !treeCrosshairRainbow;
        // Rainbow and inverted are mutually exclusive: turning one on turns the other off, and
        // apply enforces the same rule for loaded data.
        if (treeCrosshairRainbow) {
            treeCrosshairInverted = false;
        }
        save();
    }

    public static boolean treeCrosshairInverted() {
        load();
        return treeCrosshairInverted;
    }

    public static void toggleTreeCrosshairInverted() {
        load();
        treeCrosshairInverted = !treeCrosshairInverted;
        if (treeCrosshairInverted) {
            treeCrosshairRainbow = false;
        }
        save();
    }

    public static boolean treeCrosshairOutline() {
        load();
        return treeCrosshairOutline;
    }

    public static void toggleTreeCrosshairOutline() {
        load();
        treeCrosshairOutline = !treeCrosshairOutline;
        save();
    }

    public static int treeCrosshairOutlineColor() {
        load();
        return treeCrosshairOutlineColor == 0 ? 0xFF05070D : treeCrosshairOutlineColor;
    }

    public static void setTreeCrosshairOutlineColor(int color) {
        load();
        treeCrosshairOutlineColor = color | 0xFF000000;
        save();
    }

    public static int treeCrosshairWidth() {
        load();
        // Width and height stay within 2..24 on read and on adjust, so adding 5 to 22 stops at 24.
        return Math.max(2, Math.min(24, treeCrosshairWidth));
    }

    public static void adjustTreeCrosshairWidth(int delta) {
        load();
        treeCrosshairWidth = Math.max(2, Math.min(24, treeCrosshairWidth + delta));
        save();
    }

    public static int treeCrosshairHeight() {
        load();
        return Math.max(2, Math.min(24, treeCrosshairHeight));
    }

    public static void adjustTreeCrosshairHeight(int delta) {
        load();
        treeCrosshairHeight = Math.max(2, Math.min(24, treeCrosshairHeight + delta));
        save();
    }

    public static int treeCrosshairThickness() {
        load();
        // Thickness stays within 1..8, gap within 0..18 and outline thickness within 1..5, each on
        // read and on adjust.
        return Math.max(1, Math.min(8, treeCrosshairThickness));
    }

    public static void adjustTreeCrosshairThickness(int delta) {
        load();
        treeCrosshairThickness = Math.max(1, Math.min(8, treeCrosshairThickness + delta));
        save();
    }

    public static int treeCrosshairGap() {
        load();
        return Math.max(0, Math.min(18, treeCrosshairGap));
    }

    public static void adjustTreeCrosshairGap(int delta) {
        load();
        treeCrosshairGap = Math.max(0, Math.min(18, treeCrosshairGap + delta));
        save();
    }

    public static int treeCrosshairOutlineThickness() {
        load();
        return Math.max(1, Math.min(5, treeCrosshairOutlineThickness));
    }

    public static void adjustTreeCrosshairOutlineThickness(int delta) {
        load();
        treeCrosshairOutlineThickness = Math.max(1, Math.min(5, treeCrosshairOutlineThickness + delta));
        save();
    }

    public static float treeCrosshairOpacity() {
        load();
        // Opacity never drops below 0.2, so the crosshair cannot be made fully invisible through
        // this setting.
        return clamp(treeCrosshairOpacity, 0.2F, 1.0F);
    }

    public static void adjustTreeCrosshairOpacity(float delta) {
        load();
        treeCrosshairOpacity = clamp(treeCrosshairOpacity + delta, 0.2F, 1.0F);
        save();
    }

    public static float treeCrosshairScale() {
        load();
        // Scale stays within 0.5..3.0.
        return clamp(treeCrosshairScale, 0.5F, 3.0F);
    }

    public static void adjustTreeCrosshairScale(float delta) {
        load();
        treeCrosshairScale = clamp(treeCrosshairScale + delta, 0.5F, 3.0F);
        save();
    }

    /**
     * Restores the same values as the field initializers and clear(), but leaves
     * treeCrosshairEnabled unchanged.
     */
    public static void resetTreeCrosshair() {
        load();
        treeCrosshairPreset = "CLASSIC";
        treeCrosshairColor = 0xFF65C7FF;
        treeCrosshairRainbow = false;
        treeCrosshairInverted = false;
        treeCrosshairOutline = true;
        treeCrosshairOutlineColor = 0xFF05070D;
        treeCrosshairWidth = 7;
        treeCrosshairHeight = 7;
        treeCrosshairThickness = 1;
        treeCrosshairGap = 3;
        treeCrosshairOutlineThickness = 1;
        treeCrosshairOpacity = 1.0F;
        treeCrosshairScale = 1.0F;
        treeCrosshairPixels = defaultCrosshairPixels();
        save();
    }

    public static int treeCrosshairCanvasSize() {
        // Side length of the square pixel grid; stored arrays hold 15 × 15 = 225 entries after
        // normalization.
        return 15;
    }

    public static boolean[] treeCrosshairPixels() {
        load();
        // Returns a copy, so callers can edit the grid freely until they pass it back to
        // setTreeCrosshairPixels.
        return normalizeCrosshairPixels(treeCrosshairPixels).clone();
    }

    public static void setTreeCrosshairPixels(boolean[] pixels) {
        load();
        // Storing a pattern also switches the custom crosshair on.
        treeCrosshairEnabled = true;
        treeCrosshairPixels = normalizeCrosshairPixels(pixels);
        save();
    }

    public static boolean hasCustomTreeCrosshairPixels() {
        load();
        // The default pattern has 12 set pixels, so this is true until clearTreeCrosshairPixels
        // runs or an all-false array is stored.
        for (boolean pixel : normalizeCrosshairPixels(treeCrosshairPixels)) {
            if (pixel) {
                return true;
            }
        }
        return false;
    }

    public static void clearTreeCrosshairPixels() {
        load();
        // An all-false grid of 225 entries, which makes hasCustomTreeCrosshairPixels false.
        treeCrosshairPixels = new boolean[treeCrosshairCanvasSize() * treeCrosshairCanvasSize()];
        save();
    }

    private static boolean[] normalizeCrosshairPixels(boolean[] pixels) {
        int size = treeCrosshairCanvasSize() * treeCrosshairCanvasSize();
        boolean[] normalized = new boolean[size];
        if (pixels != null) {
            // Pads a short or null array with false and cuts a long one at 225, so the result
            // always fits the canvas.
            System.arraycopy(pixels, 0, normalized, 0, Math.min(size, pixels.length));
        }
        return normalized;
    }

    private static boolean[] defaultCrosshairPixels() {
        int size = treeCrosshairCanvasSize();
        boolean[] pixels = new boolean[size * size];
        int center = size / 2;
        // Sets three pixels on each side of the center in the middle row and column, leaving the
        // center empty: with size 15 the center is 7, and i = -3 sets indices 7 × 15 + 4 = 109 and
        // 4 × 15 + 7 = 67.
        for (int i = -3; i <= 3; i++) {
            if (i == 0) {
                continue;
            }
            pixels[center * size + (center + i)] = true;
            pixels[(center + i) * size + center] = true;
        }
        return pixels;
    }

    private static String validCrosshairPreset(String preset) {
        if (preset != null) {
            for (String value : treeCrosshairPresets()) {
                if (value.equals(preset)) {
                    return value;
                }
            }
        }
        return "CLASSIC";
    }

    private static float clampPercent(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        // Values within 0.005 of either end snap to it, so 0.996 becomes 1.0 and 0.004 becomes
        // 0.0; values in between pass unchanged.
        if (clamped >= 0.995F) {
            return 1.0F;
        }
        if (clamped <= 0.005F) {
            return 0.0F;
        }
        return clamped;
    }

    public static LocatorBarMode locatorBarMode() {
        load();
        try {
            return LocatorBarMode.valueOf(locatorBarMode);
        } catch (IllegalArgumentException ignored) {
            // A stored name that is not a LocatorBarMode constant reads back as BOTH.
            return LocatorBarMode.BOTH;
        }
    }

    public static void cycleLocatorBarMode() {
        load();
        locatorBarMode = locatorBarMode().next().name();
        save();
    }

    public static float glintSpeed() {
        load();
        // Glint speed stays within 0.25..4.0 on read and on set.
        return Math.max(0.25F, Math.min(4.0F, glintSpeed));
    }

    public static void setGlintSpeed(float speed) {
        load();
        glintSpeed = Math.max(0.25F, Math.min(4.0F, speed));
        save();
    }

    public static int glintColor() {
        load();
        return glintColor;
    }

    public static void setGlintColor(int color) {
        load();
        glintColor = color;
        save();
    }

    public static int blockOutlineColor() {
        load();
        return blockOutlineColor;
    }

    public static void setBlockOutlineColor(int color) {
        load();
        blockOutlineColor = color | 0xFF000000;
        save();
    }

    public static boolean blockOutlineRainbow() {
        load();
        return blockOutlineRainbow;
    }

    public static void toggleBlockOutlineRainbow() {
        load();
        blockOutlineRainbow = !blockOutlineRainbow;
        save();
    }

    public static float blockOutlineWidth() {
        load();
        // Returned as stored; the setter and apply both keep it within 1..8.
        return blockOutlineWidth;
    }

    public static void setBlockOutlineWidth(float width) {
        load();
        // Width is clamped to 1..8 pixels before storing.
        blockOutlineWidth = Math.max(1.0F, Math.min(8.0F, width));
        save();
    }

    public static void resetBlockOutline() {
        load();
        blockOutlineColor = 0xFF55FFFF;
        blockOutlineRainbow = true;
        blockOutlineWidth = 2.0F;
        save();
    }

    public static int xpBarColor() {
        load();
        return xpBarColor;
    }

    public static void setXpBarColor(int color) {
        load();
        xpBarColor = color | 0xFF000000;
        save();
    }

    public static boolean xpBarRainbow() {
        load();
        return xpBarRainbow;
    }

    public static void toggleXpBarRainbow() {
        load();
        xpBarRainbow = !xpBarRainbow;
        save();
    }

    public static void resetXpBar() {
        load();
        xpBarColor = 0xFF55FF55;
        xpBarRainbow = false;
        save();
    }

    public static TntOptimizerMode tntOptimizerMode() {
        load();
        try {
            return TntOptimizerMode.valueOf(tntOptimizerMode);
        } catch (IllegalArgumentException ignored) {
            return TntOptimizerMode.OFF;
        }
    }

    public static void cycleTntOptimizerMode() {
        // Goes through setTntOptimizerMode so the widget follows the mode; with two constants it
        // alternates between OFF and BALANCED.
        setTntOptimizerMode(tntOptimizerMode().next());
    }

    public static void setTntOptimizerMode(TntOptimizerMode mode) {
        load();
        // Null counts as OFF; the TNT_OPTIMIZER widget is listed exactly while the mode is not
        // OFF.
        TntOptimizerMode safeMode = mode == null ? TntOptimizerMode.OFF : mode;
        tntOptimizerMode = safeMode.name();
        if (safeMode == TntOptimizerMode.OFF) {
            UI_WIDGETS.remove(UiWidget.TNT_OPTIMIZER.id());
        } else {
            UI_WIDGETS.add(UiWidget.TNT_OPTIMIZER.id());
        }
        save();
    }

    public static boolean tntOptimizerDebug() {
        load();
        return tntOptimizerDebug;
    }

    public static void toggleTntOptimizerDebug() {
        load();
        tntOptimizerDebug = !tntOptimizerDebug;
        save();
    }

    public static float colorSaturationHue() {
        load();
        // Hue stays in -1..1, saturation and contrast in 0..2, brightness in 0.02..2, on read and
        // on set.
        return clamp(colorSaturationHue, -1.0F, 1.0F);
    }

    public static void setColorSaturationHue(float value) {
        load();
        colorSaturationHue = clamp(value, -1.0F, 1.0F);
        save();
    }

    public static float colorSaturationSaturation() {
        load();
        return clamp(colorSaturationSaturation, 0.0F, 2.0F);
    }

    public static void setColorSaturationSaturation(float value) {
        load();
        colorSaturationSaturation = clamp(value, 0.0F, 2.0F);
        save();
    }

    public static float colorSaturationBrightness() {
        load();
        return clamp(colorSaturationBrightness, 0.02F, 2.0F);
    }

    public static void setColorSaturationBrightness(float value) {
        load();
        colorSaturationBrightness = clamp(value, 0.02F, 2.0F);
        save();
    }

    public static float colorSaturationContrast() {
        load();
        return clamp(colorSaturationContrast, 0.0F, 2.0F);
    }

    public static void setColorSaturationContrast(float value) {
        load();
        colorSaturationContrast = clamp(value, 0.0F, 2.0F);
        save();
    }

    public static void resetColorSaturation() {
        load();
        colorSaturationHue = 0.0F;
        colorSaturationSaturation = 1.0F;
        colorSaturationBrightness = 1.0F;
        colorSaturationContrast = 1.0F;
        save();
    }

    public static int hitColor() {
        load();
        return hitColor;
    }

    public static void setHitColor(int color) {
        load();
        hitColor = color | 0xFF000000;
        save();
    }

    public static boolean hitColorArmor() {
        load();
        return hitColorArmor;
    }

    public static void toggleHitColorArmor() {
        load();
        hitColorArmor = !hitColorArmor;
        save();
    }

    public static FogSetting betterFogSetting(String biomeId) {
        load();
        // Biomes without an entry all get FogSetting.DEFAULT.
        return BETTER_FOG_SETTINGS.getOrDefault(biomeId, FogSetting.DEFAULT);
    }

    public static void setBetterFogColor(String biomeId, int color) {
        load();
        // Each fog setter starts from the current setting, so changing the color keeps the density
        // and the reverse.
        FogSetting previous = betterFogSetting(biomeId);
        BETTER_FOG_SETTINGS.put(biomeId, new FogSetting(color | 0xFF000000, previous.density()));
        save();
    }

    public static void setBetterFogDensity(String biomeId, float density) {
        load();
        FogSetting previous = betterFogSetting(biomeId);
        // Density is clamped to 0..2 before storing.
        BETTER_FOG_SETTINGS.put(biomeId, new FogSetting(previous.color(), clamp(density, 0.0F, 2.0F)));
        save();
    }

    public static void resetBetterFog(String biomeId) {
        load();
        BETTER_FOG_SETTINGS.remove(biomeId);
        save();
    }

    public static String nametagIcon() {
        load();
        return nametagIcon;
    }

    public static void setNametagIcon(String icon) {
        load();
        // An icon is kept only when NametagCustomization.icon resolves it; otherwise "none" is
        // stored.
        nametagIcon = NametagCustomization.icon(icon) == null ? "none" : icon;
        save();
    }

    public static String nametagIconPosition() {
        load();
        return nametagIconPosition;
    }

    public static void setNametagIconPosition(String position) {
        load();
        // Only LEFT and RIGHT are accepted; anything else, null included, becomes ABOVE.
        nametagIconPosition = "LEFT".equals(position) || "RIGHT".equals(position) ? position : "ABOVE";
        save();
    }

    public static String nametagFrame() {
        load();
        return nametagFrame;
    }

    public static void setNametagFrame(String frame) {
        load();
        // Frames are validated like icons through NametagCustomization.frame.
        nametagFrame = NametagCustomization.frame(frame) == null ? "none" : frame;
        save();
    }

    public static float nametagScale() {
        load();
        // Nametag scale stays within 0.55..1.75, icon scale within 0.5..3.0.
        return clamp(nametagScale, 0.55F, 1.75F);
    }

    public static void setNametagScale(float scale) {
        load();
        nametagScale = clamp(scale, 0.55F, 1.75F);
        save();
    }

    public static float nametagIconScale() {
        load();
        return clamp(nametagIconScale, 0.5F, 3.0F);
    }

    public static void setNametagIconScale(float scale) {
        load();
        nametagIconScale = clamp(scale, 0.5F, 3.0F);
        save();
    }

    public static boolean nametagDistanceFade() {
        load();
        return nametagDistanceFade;
    }

    public static void toggleNametagDistanceFade() {
        load();
        nametagDistanceFade = !nametagDistanceFade;
        save();
    }

    public static String cancelEmoteInput() {
        load();
        return cancelEmoteInput;
    }

    public static void setCancelEmoteInput(String input) {
        load();
        // Inputs without a mouse: or key: prefix fall back to mouse:0.
        cancelEmoteInput = validInput(input) ? input : "mouse:0";
        save();
    }

    public static String cancelEmoteInputLabel() {
        load();
        if (cancelEmoteInput.startsWith("mouse:")) {
            // Passes the text after the prefix to the translation, so "key:65" yields the key
            // label with "65"; the final fallback covers a value with neither prefix.
            return ClientTranslations.get("better_emotes.input.mouse", cancelEmoteInput.substring("mouse:".length()));
        }
        if (cancelEmoteInput.startsWith("key:")) {
            return ClientTranslations.get("better_emotes.input.key", cancelEmoteInput.substring("key:".length()));
        }
        return ClientTranslations.get("better_emotes.input.mouse", "0");
    }

    public static String exportPreferencesJson() {
        load();
        // Saves first so the file matches memory, then returns the file text, or "{}" if it cannot
        // be read.
        save();
        try {
            return Files.readString(path(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            return "{}";
        }
    }

    public static boolean applyPreferencesJson(String json) {
        if (json == null || json.isBlank()) {
            return false;
        }
        try {
            // Parsed before clear(), so blank, null-producing or malformed JSON returns false and
            // leaves the current settings intact; parse errors land in the catch.
            Data data = GSON.fromJson(json, Data.class);
            if (data == null) {
                return false;
            }
            // Replaces rather than merges: all per-player fields are reset and then filled from
            // the imported data.
            clear();
            apply(data);
            // Marking the current key as loaded stops the next load() from rereading the file and
            // discarding the import; save() then makes the import the file content.
            loaded = true;
            loadedKey = storageKey();
            save();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void load() {
        // The key is "legacy" before a player exists and the player's UUID afterwards, so entering
        // a world as a player triggers a fresh load.
        String key = storageKey();
        if (loaded && loadedKey.equals(key)) {
            return;
        }
        // The flags are set before reading, so a missing or unreadable file still counts as loaded
        // and the defaults stay until the key changes.
        clear();
        loaded = true;
        loadedKey = key;
        loadNeedsSave = false;
        Path path = path();
        Path legacyPath = legacyPath();
        Path oldUuidPath = oldUuidPath();
        // Migration runs in order: the per-UUID file under the user's home directory first, then
        // the config-folder file, each only while the current file is still absent.
        if (!Files.isRegularFile(path) && Files.isRegularFile(oldUuidPath)) {
            TreeUserStorage.migrateFile(oldUuidPath, path);
        }
        // The equals check covers the case where both paths resolve to the same file.
        if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath) && !path.equals(legacyPath)) {
            TreeUserStorage.migrateFile(legacyPath, path);
        }
        // If the config-folder file is still the only copy after migration, it is read directly
        // and saved to the new path so later loads find it there.
        if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath) && !path.equals(legacyPath)) {
            read(legacyPath);
            save();
            return;
        }
        if (!Files.isRegularFile(path)) {
            return;
        }
        read(path);
        // Writes back corrections made by apply, such as the rainbow and inverted conflict.
        if (loadNeedsSave) {
            loadNeedsSave = false;
            save();
        }
    }

    private static void read(Path path) {
        // Any read or parse failure is swallowed, leaving the defaults from clear() in place.
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Data data = GSON.fromJson(reader, Data.class);
            if (data != null) {
                apply(data);
            }
        } catch (Exception ignored) {
        }
    }

    private static void apply(Data data) {
        if (data.favorites != null) {
            // When over the cap, the eight kept are the first in EmoteType declaration order, and
            // ids matching no EmoteType are dropped.
            FAVORITES.addAll(Arrays.asList(data.favorites));
            if (FAVORITES.size() > MAX_FAVORITES) {
                Set<String> keep = Arrays.stream(EmoteType.values())
                        .map(EmoteType::id)
                        .filter(FAVORITES::contains)
                        .limit(MAX_FAVORITES)
                        .collect(Collectors.toCollection(HashSet::new));
                FAVORITES.retainAll(keep);
            }
        }
        if (data.friends != null) {
            for (String friend : data.friends) {
                // Names are normalized on load, so entries written with other casing or spacing
                // still match lookups.
                FRIENDS.add(normalize(friend));
            }
        }
        if (data.favoriteFriends != null) {
            for (String friend : data.favoriteFriends) {
                String normalized = normalize(friend);
                if (!normalized.isEmpty()) {
                    FAVORITE_FRIENDS.add(normalized);
                }
            }
        }
        if (data.friendNicknames != null) {
            for (Map.Entry<String, String> entry : data.friendNicknames.entrySet()) {
                String normalized = normalize(entry.getKey());
                // Same trim and 24-character cap as setFriendNickname; entries with an empty name
                // or nickname are skipped.
                String value = entry.getValue() == null ? "" : entry.getValue().trim();
                if (!normalized.isEmpty() && !value.isEmpty()) {
                    FRIEND_NICKNAMES.put(normalized, value.length() > 24 ? value.substring(0, 24) : value);
                }
            }
        }
        friendPresence = data.friendPresence == null || data.friendPresence.isBlank() ? "ONLINE" : data.friendPresence;
        if (data.lastSeen != null) {
            for (Map.Entry<String, Long> entry : data.lastSeen.entrySet()) {
                LAST_SEEN.put(normalize(entry.getKey()), entry.getValue());
            }
        }
        if (data.sharedLocations != null) {
            for (Map.Entry<String, String> entry : data.sharedLocations.entrySet()) {
                SHARED_LOCATIONS.put(normalize(entry.getKey()), entry.getValue());
            }
        }
        if (data.favoriteMusicTracks != null) {
            FAVORITE_MUSIC_TRACKS.addAll(Arrays.asList(data.favoriteMusicTracks));
        }
        if (data.favoriteMusicPlaylists != null) {
            FAVORITE_MUSIC_PLAYLISTS.addAll(Arrays.asList(data.favoriteMusicPlaylists));
            // Trimming keeps whatever the set iterates first, so the eight survivors do not follow
            // file order.
            if (FAVORITE_MUSIC_PLAYLISTS.size() > MAX_FAVORITES) {
                FAVORITE_MUSIC_PLAYLISTS.retainAll(FAVORITE_MUSIC_PLAYLISTS.stream()
                        .limit(MAX_FAVORITES)
                        .collect(Collectors.toCollection(HashSet::new)));
            }
        }
        if (data.customMusicPlaylists != null) {
            for (MusicPlaylistData playlist : data.customMusicPlaylists) {
                // Entries without an id are skipped, and no more are added once eight playlists
                // exist; names are cleaned and missing track arrays become empty.
                if (playlist == null || playlist.id == null || playlist.id.isBlank() || CUSTOM_MUSIC_PLAYLISTS.size() >= MAX_FAVORITES) {
                    continue;
                }
                CUSTOM_MUSIC_PLAYLISTS.add(new MusicPlaylistData(playlist.id, cleanPlaylistName(playlist.name), playlist.trackIds == null ? new String[0] : playlist.trackIds));
            }
        }
        friendsOnlyEmotes = data.friendsOnlyEmotes;
        // A negative stored volume counts as missing and becomes 0.7; any other value is clamped
        // to 0..1.
        treeMusicVolume = data.treeMusicVolume < 0.0F ? 0.7F : clamp(data.treeMusicVolume, 0.0F, 1.0F);
        treeMusicNowPlayingPopup = data.treeMusicNowPlayingPopup;
        treeMusicNametag = data.treeMusicNametag;
        treeMusicShowArtist = data.treeMusicShowArtist;
        treeMusicHearOthers = data.treeMusicHearOthers;
        afkEmote = data.afkEmote == null ? "" : data.afkEmote;
        arrowTrailParticle = data.arrowTrailParticle == null ? "" : data.arrowTrailParticle;
        // A zero or negative duration becomes 300, and a negative end time becomes 0, which means
        // no timer.
        timerDurationSeconds = data.timerDurationSeconds <= 0 ? 300 : data.timerDurationSeconds;
        timerEndMillis = Math.max(0L, data.timerEndMillis);
        menuTheme = data.menuTheme == null ? MenuTheme.DARK.name() : data.menuTheme;
        menuFont = data.menuFont == null ? MenuFont.NORMAL.name() : data.menuFont;
        keystrokesX = Math.max(0, data.keystrokesX);
        keystrokesY = Math.max(0, data.keystrokesY);
        // Only a non-positive scale is replaced here; the getter handles the 0.6..2.4 range.
        keystrokesScale = data.keystrokesScale <= 0.0F ? 1.0F : data.keystrokesScale;
        if (data.uiWidgets != null) {
            UI_WIDGETS.addAll(Arrays.asList(data.uiWidgets));
            // Widget ids also feed the global built-in pack set, moving pack toggles found in
            // per-player files into the global file.
            migrateBuiltinResourcePacks(data.uiWidgets);
        }
        if (data.disabledDefaultWidgets != null) {
            DISABLED_DEFAULT_WIDGETS.addAll(Arrays.asList(data.disabledDefaultWidgets));
        }
        if (data.uiPositions != null) {
            UI_POSITIONS.putAll(data.uiPositions);
        }
        if (data.hudLayouts != null) {
            HUD_LAYOUTS.putAll(data.hudLayouts);
        }
        if (data.hudColors != null) {
            HUD_COLORS.putAll(data.hudColors);
        }
        if (data.hudCustomColors != null) {
            HUD_CUSTOM_COLORS.putAll(data.hudCustomColors);
        }
        if (data.customDeathMessages != null) {
            CUSTOM_DEATH_MESSAGES.putAll(data.customDeathMessages);
        }
        if (data.betterFogSettings != null) {
            BETTER_FOG_SETTINGS.putAll(data.betterFogSettings);
        }
        if (data.opaqueHuds != null) {
            OPAQUE_HUDS.addAll(Arrays.asList(data.opaqueHuds));
        }
        if (data.visualEffects != null) {
            VISUAL_EFFECTS.putAll(data.visualEffects);
        }
        visualsEnabled = data.visualsEnabled;
        visualQuality = data.visualQuality == null ? VisualQuality.MEDIUM.name() : data.visualQuality;
        particleScale = data.particleScale <= 0.0F ? 1.0F : data.particleScale;
        arrowTrailScale = data.arrowTrailScale <= 0.0F ? 1.0F : data.arrowTrailScale;
        locatorBarMode = data.locatorBarMode == null ? "BOTH" : data.locatorBarMode;
        glintSpeed = data.glintSpeed <= 0.0F ? 1.0F : data.glintSpeed;
        // Colors use 0 as the marker for a missing value and fall back to the defaults.
        glintColor = data.glintColor == 0 ? 0xFFB04DFF : data.glintColor;
        blockOutlineColor = data.blockOutlineColor == 0 ? 0xFF55FFFF : data.blockOutlineColor;
        blockOutlineRainbow = data.blockOutlineRainbow;
        // Width 0 or below counts as missing; other values are clamped to 1..8.
        blockOutlineWidth = data.blockOutlineWidth <= 0.0F ? 2.0F : Math.max(1.0F, Math.min(8.0F, data.blockOutlineWidth));
        xpBarColor = data.xpBarColor == 0 ? 0xFF55FF55 : data.xpBarColor;
        xpBarRainbow = data.xpBarRainbow;
        tntOptimizerMode = data.tntOptimizerMode == null ? TntOptimizerMode.OFF.name() : data.tntOptimizerMode;
        tntOptimizerDebug = data.tntOptimizerDebug;
        colorSaturationHue = clamp(data.colorSaturationHue, -1.0F, 1.0F);
        // Saturation and contrast accept 0 as a real value, so only negatives count as missing;
        // brightness has a floor of 0.02, so 0 and below count as missing.
        colorSaturationSaturation = data.colorSaturationSaturation < 0.0F ? 1.0F : clamp(data.colorSaturationSaturation, 0.0F, 2.0F);
        colorSaturationBrightness = data.colorSaturationBrightness <= 0.0F ? 1.0F : clamp(data.colorSaturationBrightness, 0.02F, 2.0F);
        colorSaturationContrast = data.colorSaturationContrast < 0.0F ? 1.0F : clamp(data.colorSaturationContrast, 0.0F, 2.0F);
        hitColor = data.hitColor == 0 ? 0xFFFF3333 : data.hitColor;
        hitColorArmor = data.hitColorArmor;
        armorHudSlots = data.armorHudSlots;
        armorHudVertical = data.armorHudVertical;
        treeCrosshairEnabled = data.treeCrosshairEnabled;
        treeCrosshairPreset = validCrosshairPreset(data.treeCrosshairPreset);
        treeCrosshairColor = data.treeCrosshairColor == 0 ? 0xFF65C7FF : data.treeCrosshairColor;
        treeCrosshairRainbow = data.treeCrosshairRainbow;
        treeCrosshairInverted = data.treeCrosshairInverted;
        // A file with both flags set keeps inverted and drops rainbow, then flags the state for
        // saving.
        if (treeCrosshairRainbow && treeCrosshairInverted) {
            treeCrosshairRainbow = false;
            loadNeedsSave = true;
        }
        treeCrosshairOutline = data.treeCrosshairOutline;
        treeCrosshairOutlineColor = data.treeCrosshairOutlineColor == 0 ? 0xFF05070D : data.treeCrosshairOutlineColor;
        // For crosshair dimensions, 0 or below means missing and falls back to the default; other
        // values are clamped to the same ranges as the adjusters.
        treeCrosshairWidth = data.treeCrosshairWidth <= 0 ? 7 : Math.max(2, Math.min(24, data.treeCrosshairWidth));
        treeCrosshairHeight = data.treeCrosshairHeight <= 0 ? 7 : Math.max(2, Math.min(24, data.treeCrosshairHeight));
        treeCrosshairThickness = data.treeCrosshairThickness <= 0 ? 1 : Math.max(1, Math.min(8, data.treeCrosshairThickness));
        // A gap of 0 is valid, so only a negative gap counts as missing.
        treeCrosshairGap = data.treeCrosshairGap < 0 ? 3 : Math.max(0, Math.min(18, data.treeCrosshairGap));
        treeCrosshairOutlineThickness = data.treeCrosshairOutlineThickness <= 0 ? 1 : Math.max(1, Math.min(5, data.treeCrosshairOutlineThickness));
        treeCrosshairOpacity = data.treeCrosshairOpacity <= 0.0F ? 1.0F : clamp(data.treeCrosshairOpacity, 0.2F, 1.0F);
        treeCrosshairScale = data.treeCrosshairScale <= 0.0F ? 1.0F : clamp(data.treeCrosshairScale, 0.5F, 3.0F);
        // A missing grid becomes the default plus pattern; any other grid is padded or cut to 225
        // entries.
        treeCrosshairPixels = data.treeCrosshairPixels == null ? defaultCrosshairPixels() : normalizeCrosshairPixels(data.treeCrosshairPixels);
        // A visibility of 0 is a real value, so only negatives count as missing; the rest goes
        // through clampPercent with its snapping.
        armorVisibilityHead = data.armorVisibilityHead < 0.0F ? 1.0F : clampPercent(data.armorVisibilityHead);
        armorVisibilityChest = data.armorVisibilityChest < 0.0F ? 1.0F : clampPercent(data.armorVisibilityChest);
        armorVisibilityLegs = data.armorVisibilityLegs < 0.0F ? 1.0F : clampPercent(data.armorVisibilityLegs);
        armorVisibilityFeet = data.armorVisibilityFeet < 0.0F ? 1.0F : clampPercent(data.armorVisibilityFeet);
        nametagIcon = NametagCustomization.icon(data.nametagIcon) == null ? "none" : data.nametagIcon;
        nametagIconPosition = "LEFT".equals(data.nametagIconPosition) || "RIGHT".equals(data.nametagIconPosition) ? data.nametagIconPosition : "ABOVE";
        nametagFrame = NametagCustomization.frame(data.nametagFrame) == null ? "none" : data.nametagFrame;
        nametagScale = data.nametagScale <= 0.0F ? 1.0F : clamp(data.nametagScale, 0.55F, 1.75F);
        nametagIconScale = data.nametagIconScale <= 0.0F ? 1.0F : clamp(data.nametagIconScale, 0.5F, 3.0F);
        nametagDistanceFade = data.nametagDistanceFade;
        // Only RIGHT is kept; any other value becomes LEFT.
        turtlePetShoulder = "RIGHT".equals(data.turtlePetShoulder) ? "RIGHT" : "LEFT";
        cancelEmoteInput = validInput(data.cancelEmoteInput) ? data.cancelEmoteInput : "mouse:0";
        if (data.enabledCosmetics != null) {
            ENABLED_COSMETICS.addAll(Arrays.asList(data.enabledCosmetics));
            // After adding the stored cosmetics, several enabled auras are reduced to one.
            normalizeEnabledAuras();
        }
        if (data.waypoints != null) {
            // Waypoints are added as stored, including ones without a scope, which inScope then
            // shows in every world.
            WAYPOINTS.addAll(Arrays.asList(data.waypoints));
        }
    }

    private static void normalizeEnabledAuras() {
        String selectedAura = "";
        // Iterates a copy because removing from ENABLED_COSMETICS while iterating it would throw
        // ConcurrentModificationException; the first aura met survives, which depends on hash
        // order rather than file order.
        for (String id : new HashSet<>(ENABLED_COSMETICS)) {
            EmoteType emote = EmoteType.byId(id);
            if (emote == null || !ClientEmoteState.isAuraCosmetic(emote)) {
                continue;
            }
            if (selectedAura.isEmpty()) {
                selectedAura = id;
            } else {
                ENABLED_COSMETICS.remove(id);
            }
        }
    }

    /**
     * Resets the per-player collections and settings to the same defaults as the field
     * initializers; BUILTIN_RESOURCE_PACKS and the load flags are left alone.
     */
    private static void clear() {
        FAVORITES.clear();
        FRIENDS.clear();
        FAVORITE_FRIENDS.clear();
        FRIEND_NICKNAMES.clear();
        LAST_SEEN.clear();
        SHARED_LOCATIONS.clear();
        UI_WIDGETS.clear();
        DISABLED_DEFAULT_WIDGETS.clear();
        UI_POSITIONS.clear();
        HUD_LAYOUTS.clear();
        HUD_COLORS.clear();
        HUD_CUSTOM_COLORS.clear();
        CUSTOM_DEATH_MESSAGES.clear();
        BETTER_FOG_SETTINGS.clear();
        OPAQUE_HUDS.clear();
        VISUAL_EFFECTS.clear();
        ENABLED_COSMETICS.clear();
        FAVORITE_MUSIC_TRACKS.clear();
        FAVORITE_MUSIC_PLAYLISTS.clear();
        CUSTOM_MUSIC_PLAYLISTS.clear();
        WAYPOINTS.clear();
        friendsOnlyEmotes = false;
        friendPresence = "ONLINE";
        treeMusicVolume = 0.7F;
        treeMusicNowPlayingPopup = true;
        treeMusicNametag = true;
        treeMusicShowArtist = true;
        treeMusicHearOthers = false;
        afkEmote = "";
        arrowTrailParticle = "";
        timerDurationSeconds = 300;
        timerEndMillis = 0L;
        menuTheme = MenuTheme.DARK.name();
        menuFont = MenuFont.NORMAL.name();
        visualsEnabled = true;
        visualQuality = VisualQuality.MEDIUM.name();
        particleScale = 1.0F;
        arrowTrailScale = 1.0F;
        locatorBarMode = "BOTH";
        glintSpeed = 1.0F;
        glintColor = 0xFFB04DFF;
        blockOutlineColor = 0xFF55FFFF;
        blockOutlineRainbow = true;
        blockOutlineWidth = 2.0F;
        xpBarColor = 0xFF55FF55;
        xpBarRainbow = false;
        tntOptimizerMode = TntOptimizerMode.OFF.name();
        tntOptimizerDebug = false;
        colorSaturationHue = 0.0F;
        colorSaturationSaturation = 1.0F;
        colorSaturationBrightness = 1.0F;
        colorSaturationContrast = 1.0F;
        hitColor = 0xFFFF3333;
        hitColorArmor = true;
        armorHudSlots = false;
        armorHudVertical = true;
        treeCrosshairEnabled = false;
        treeCrosshairPreset = "CLASSIC";
        treeCrosshairColor = 0xFF65C7FF;
        treeCrosshairRainbow = false;
        treeCrosshairInverted = false;
        treeCrosshairOutline = true;
        treeCrosshairOutlineColor = 0xFF05070D;
        treeCrosshairWidth = 7;
        treeCrosshairHeight = 7;
        treeCrosshairThickness = 1;
        treeCrosshairGap = 3;
        treeCrosshairOutlineThickness = 1;
        treeCrosshairOpacity = 1.0F;
        treeCrosshairScale = 1.0F;
        treeCrosshairPixels = defaultCrosshairPixels();
        armorVisibilityHead = 1.0F;
        armorVisibilityChest = 1.0F;
        armorVisibilityLegs = 1.0F;
        armorVisibilityFeet = 1.0F;
        nametagIcon = "none";
        nametagIconPosition = "ABOVE";
        nametagFrame = "none";
        nametagScale = 1.0F;
        nametagIconScale = 1.0F;
        nametagDistanceFade = true;
        turtlePetShoulder = "LEFT";
        cancelEmoteInput = "mouse:0";
        keystrokesX = 12;
        keystrokesY = 82;
        keystrokesScale = 1.0F;
    }

    private static void save() {
        Path path = path();
        try {
            // Parent directories are created first; an IOException is swallowed, so a failed write
            // leaves memory unchanged and the next save() writes again.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                Data data = new Data();
                data.favorites = FAVORITES.toArray(String[]::new);
                data.friends = FRIENDS.toArray(String[]::new);
                data.favoriteFriends = FAVORITE_FRIENDS.toArray(String[]::new);
                data.friendNicknames = new HashMap<>(FRIEND_NICKNAMES);
                // Goes through the getter, so a blank presence is written as ONLINE.
                data.friendPresence = friendPresence();
                data.lastSeen = new HashMap<>(LAST_SEEN);
                data.sharedLocations = new HashMap<>(SHARED_LOCATIONS);
                data.favoriteMusicTracks = FAVORITE_MUSIC_TRACKS.toArray(String[]::new);
                data.favoriteMusicPlaylists = FAVORITE_MUSIC_PLAYLISTS.toArray(String[]::new);
                data.customMusicPlaylists = CUSTOM_MUSIC_PLAYLISTS.toArray(MusicPlaylistData[]::new);
                data.friendsOnlyEmotes = friendsOnlyEmotes;
                data.treeMusicVolume = treeMusicVolume;
                data.treeMusicNowPlayingPopup = treeMusicNowPlayingPopup;
                data.treeMusicNametag = treeMusicNametag;
                data.treeMusicShowArtist = treeMusicShowArtist;
                data.treeMusicHearOthers = treeMusicHearOthers;
                data.afkEmote = afkEmote;
                data.arrowTrailParticle = arrowTrailParticle;
                data.timerDurationSeconds = timerDurationSeconds;
                data.timerEndMillis = timerEndMillis;
                data.menuTheme = menuTheme;
                data.menuFont = menuFont;
                data.keystrokesX = keystrokesX;
                data.keystrokesY = keystrokesY;
                data.keystrokesScale = keystrokesScale;
                data.uiWidgets = UI_WIDGETS.toArray(String[]::new);
                data.disabledDefaultWidgets = DISABLED_DEFAULT_WIDGETS.toArray(String[]::new);
                data.uiPositions = new HashMap<>(UI_POSITIONS);
                data.hudLayouts = new HashMap<>(HUD_LAYOUTS);
                data.hudColors = new HashMap<>(HUD_COLORS);
                data.hudCustomColors = new HashMap<>(HUD_CUSTOM_COLORS);
                data.customDeathMessages = new HashMap<>(CUSTOM_DEATH_MESSAGES);
                data.betterFogSettings = new HashMap<>(BETTER_FOG_SETTINGS);
                data.opaqueHuds = OPAQUE_HUDS.toArray(String[]::new);
                data.visualsEnabled = visualsEnabled;
                data.visualQuality = visualQuality;
                data.particleScale = particleScale;
                data.arrowTrailScale = arrowTrailScale;
                data.locatorBarMode = locatorBarMode;
                data.glintSpeed = glintSpeed;
                data.glintColor = glintColor;
                data.blockOutlineColor = blockOutlineColor;
                data.blockOutlineRainbow = blockOutlineRainbow;
                data.blockOutlineWidth = blockOutlineWidth;
                data.xpBarColor = xpBarColor;
                data.xpBarRainbow = xpBarRainbow;
                data.tntOptimizerMode = tntOptimizerMode;
                data.tntOptimizerDebug = tntOptimizerDebug;
                data.colorSaturationHue = colorSaturationHue;
                data.colorSaturationSaturation = colorSaturationSaturation;
                data.colorSaturationBrightness = colorSaturationBrightness;
                data.colorSaturationContrast = colorSaturationContrast;
                data.hitColor = hitColor;
                data.hitColorArmor = hitColorArmor;
                data.armorHudSlots = armorHudSlots;
                data.armorHudVertical = armorHudVertical;
                data.treeCrosshairEnabled = treeCrosshairEnabled;
                data.treeCrosshairPreset = treeCrosshairPreset;
                data.treeCrosshairColor = treeCrosshairColor;
                data.treeCrosshairRainbow = treeCrosshairRainbow;
                data.treeCrosshairInverted = treeCrosshairInverted;
                data.treeCrosshairOutline = treeCrosshairOutline;
                data.treeCrosshairOutlineColor = treeCrosshairOutlineColor;
                data.treeCrosshairWidth = treeCrosshairWidth;
                data.treeCrosshairHeight = treeCrosshairHeight;
                data.treeCrosshairThickness = treeCrosshairThickness;
                data.treeCrosshairGap = treeCrosshairGap;
                data.treeCrosshairOutlineThickness = treeCrosshairOutlineThickness;
                data.treeCrosshairOpacity = treeCrosshairOpacity;
                data.treeCrosshairScale = treeCrosshairScale;
                // The grid is normalized so the file always holds 225 entries.
                data.treeCrosshairPixels = normalizeCrosshairPixels(treeCrosshairPixels);
                data.armorVisibilityHead = armorVisibilityHead;
                data.armorVisibilityChest = armorVisibilityChest;
                data.armorVisibilityLegs = armorVisibilityLegs;
                data.armorVisibilityFeet = armorVisibilityFeet;
                data.nametagIcon = nametagIcon;
                data.nametagIconPosition = nametagIconPosition;
                data.nametagFrame = nametagFrame;
                data.nametagScale = nametagScale;
                data.nametagIconScale = nametagIconScale;
                data.nametagDistanceFade = nametagDistanceFade;
                data.turtlePetShoulder = turtlePetShoulder;
                data.cancelEmoteInput = cancelEmoteInput;
                data.visualEffects = new HashMap<>(VISUAL_EFFECTS);
                data.enabledCosmetics = ENABLED_COSMETICS.toArray(String[]::new);
                data.waypoints = WAYPOINTS.toArray(Waypoint[]::new);
                // Written with pretty printing from the shared Gson instance.
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static void loadGlobal() {
        if (globalLoaded) {
            return;
        }
        // The flag is set before reading because migrateBuiltinResourcePacks, called below, calls
        // loadGlobal again; the early return then stops the recursion.
        globalLoaded = true;
        Path path = globalPath();
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                GlobalData data = GSON.fromJson(reader, GlobalData.class);
                if (data != null && data.builtinResourcePacks != null) {
                    BUILTIN_RESOURCE_PACKS.addAll(Arrays.asList(data.builtinResourcePacks));
                }
            } catch (Exception ignored) {
            }
        }
        // Only while the global set is still empty, the config-folder file's widget list is used
        // to seed it.
        if (BUILTIN_RESOURCE_PACKS.isEmpty() && Files.isRegularFile(legacyPath())) {
            try (Reader reader = Files.newBufferedReader(legacyPath(), StandardCharsets.UTF_8)) {
                Data data = GSON.fromJson(reader, Data.class);
                if (data != null && data.uiWidgets != null) {
                    migrateBuiltinResourcePacks(data.uiWidgets);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void saveGlobal() {
        Path path = globalPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GlobalData data = new GlobalData();
                data.builtinResourcePacks = BUILTIN_RESOURCE_PACKS.toArray(String[]::new);
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static void migrateBuiltinResourcePacks(String[] ids) {
        boolean changed = false;
        // Loading the global set first keeps saveGlobal from writing a set that lacks ids already
        // in the global file.
        loadGlobal();
        for (String id : ids) {
            // Only built-in pack ids are copied, and the global file is written only when at least
            // one id is new.
            if (isBuiltinResourcePackId(id) && BUILTIN_RESOURCE_PACKS.add(id)) {
                changed = true;
            }
        }
        if (changed) {
            saveGlobal();
        }
    }

    private static Path path() {
        // The per-player file location is resolved by TreeUserStorage.settings.
        return TreeUserStorage.settings("preferences.json");
    }

    private static Path oldUuidPath() {
        Minecraft client = Minecraft.getInstance();
        // Without a player there is no UUID, so this returns legacyPath and load() treats it as
        // the config-folder case.
        return client.player == null
                ? legacyPath()
                : Path.of(System.getProperty("user.home"), ".emoteselect", "players", client.player.getUUID() + ".json");
    }

    private static String storageKey() {
        Minecraft client = Minecraft.getInstance();
        return client.player == null ? "legacy" : client.player.getUUID().toString();
    }

    private static Path legacyPath() {
        // Config-folder file in the game directory, read as a migration source and, without a
        // player, as the storage file.
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("emoteselect-client.json");
    }

    private static Path globalPath() {
        // Global file in the same config folder, holding only the built-in resource pack ids.
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("emoteselect-global.json");
    }

    private static boolean isBuiltinResourcePackId(String id) {
        // These three widget ids are routed to the global set instead of the per-player widget
        // sets.
        return UiWidget.VISUAL_TOOL_DURABILITY.id().equals(id)
                || UiWidget.RECOVERED_RESOURCEPACK.id().equals(id)
                || UiWidget.KUPFERTOOL_OXIDIERUNG.id().equals(id);
    }

    private static boolean isDefaultEnabledWidgetId(String id) {
        // Widgets shown by default and therefore stored through DISABLED_DEFAULT_WIDGETS.
        return UiWidget.CHAT_HEADS.id().equals(id)
                || UiWidget.BETTER_EMOTES.id().equals(id);
    }

    public static String worldScope() {
        Minecraft client = Minecraft.getInstance();
        // Server connections are scoped by the lower-cased address, so entries differing only in
        // case share waypoints; single-player uses the world folder name; anything else gives
        // "unknown".
        if (client.getCurrentServer() != null && client.getCurrentServer().ip != null) {
            return "server:" + client.getCurrentServer().ip.toLowerCase(Locale.ROOT);
        }
        if (client.getSingleplayerServer() != null) {
            return "world:" + client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).normalize().getFileName();
        }
        return "unknown";
    }

    private static String waypointScope() {
        return worldScope();
    }

    private static String normalize(String name) {
        // Null becomes "", and " PlayerOne " becomes "playerone"; Locale.ROOT keeps lower-casing
        // independent of the system language.
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    private static int customMusicPlaylistIndex(String playlistId) {
        // Returns -1 for null, blank or unknown ids, which every caller treats as nothing to do.
        if (playlistId == null || playlistId.isBlank()) {
            return -1;
        }
        for (int i = 0; i < CUSTOM_MUSIC_PLAYLISTS.size(); i++) {
            if (playlistId.equals(CUSTOM_MUSIC_PLAYLISTS.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    private static String defaultPlaylistName() {
        // Numbers from the current count plus one, so the name can repeat after a playlist is
        // deleted.
        return ClientTranslations.get("music.playlist.new_name", CUSTOM_MUSIC_PLAYLISTS.size() + 1);
    }

    private static String cleanPlaylistName(String name) {
        String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) {
            return defaultPlaylistName();
        }
        // Names longer than 28 characters keep their first 28.
        return clean.length() > 28 ? clean.substring(0, 28) : clean;
    }

    private static double distanceSqr(Waypoint waypoint, double x, double y, double z) {
        // Adding 0.5 measures from the block center, so a waypoint at block (0, 64, 0) is treated
        // as (0.5, 64.5, 0.5).
        double dx = waypoint.x() + 0.5D - x;
        double dy = waypoint.y() + 0.5D - y;
        double dz = waypoint.z() + 0.5D - z;
        return dx * dx + dy * dy + dz * dz;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static boolean validInput(String input) {
        // Only the prefix is checked; the text after it is not validated.
        return input != null && (input.startsWith("mouse:") || input.startsWith("key:"));
    }

    /**
     * An empty or null scope marks a waypoint that inScope shows in every world.
     */
    public record Waypoint(String name, int color, String dimension, int x, int y, int z, boolean death, String scope) {
    }

    /**
     * Mutable public fields let Gson read and write playlists directly; the constructor turns null
     * track arrays into empty ones.
     */
    public static final class MusicPlaylistData {
        public String id;
        public String name;
        public String[] trackIds;

        public MusicPlaylistData(String id, String name, String[] trackIds) {
            this.id = id;
            this.name = name;
            this.trackIds = trackIds == null ? new String[0] : trackIds;
        }
    }

    public enum LocatorBarMode {
        PLAYERS("players"),
        WAYPOINTS("waypoints"),
        BOTH("both");

        private final String key;

        LocatorBarMode(String key) {
            this.key = key;
        }

        public String label() {
            // Translation key built from the constant's key, for example
            // "locator_bar.mode.players".
            return ClientTranslations.get("locator_bar.mode." + key);
        }

        public LocatorBarMode next() {
            // Wraps from the last constant to the first, so BOTH → PLAYERS.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public enum TntOptimizerMode {
        OFF("off"),
        BALANCED("balanced");

        private final String key;

        TntOptimizerMode(String key) {
            this.key = key;
        }

        public String label() {
            return ClientTranslations.get("tnt_optimizer.mode." + key);
        }

        public TntOptimizerMode next() {
            // With two constants this alternates between OFF and BALANCED.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public static boolean isTurtlePetRightShoulder() {
        load();
        // Any stored value other than RIGHT means the left shoulder.
        return "RIGHT".equals(turtlePetShoulder);
    }

    public static void setTurtlePetRightShoulder(boolean right) {
        load();
        turtlePetShoulder = right ? "RIGHT" : "LEFT";
        save();
    }

    /**
     * Per-widget position and scale, serialized inside the preferences file.
     */
    public record HudLayout(int x, int y, float scale) {
    }

    public record FogSetting(int color, float density) {
        /**
         * Fallback for biomes without a stored fog setting.
         */
        public static final FogSetting DEFAULT = new FogSetting(0xFF9FCBFF, 1.0F);
    }

    /**
     * Parallel to HUD_COLOR_VALUES: one palette index picks both the name and the color, and both
     * arrays hold 16 entries; they are read only inside methods, so their position after the other
     * static fields is harmless.
     */
    private static final String[] HUD_COLOR_NAMES = {"Weiss", "Schwarz", "Dunkelblau", "Dunkelgruen", "Dunkelaqua", "Dunkelrot", "Dunkellila", "Gold", "Grau", "Dunkelgrau", "Blau", "Gruen", "Aqua", "Rot", "Lila", "Gelb"};
    private static final int[] HUD_COLOR_VALUES = {0xFFFFFFFF, 0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00, 0xFFAAAAAA, 0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55};

    /**
     * JSON shape of the per-player file: field names are the JSON keys, so renaming a field
     * changes the file format, and the initializers supply the defaults for keys missing from the
     * JSON.
     */
    private static final class Data {
        private String[] favorites = new String[0];
        private String[] friends = new String[0];
        private String[] favoriteFriends = new String[0];
        private Map<String, String> friendNicknames = new HashMap<>();
        private String friendPresence = "ONLINE";
        private Map<String, Long> lastSeen = new HashMap<>();
        private Map<String, String> sharedLocations = new HashMap<>();
        private String[] favoriteMusicTracks = new String[0];
        private String[] favoriteMusicPlaylists = new String[0];
        private MusicPlaylistData[] customMusicPlaylists = new MusicPlaylistData[0];
        private String[] uiWidgets = new String[0];
        private String[] disabledDefaultWidgets = new String[0];
        private Map<String, String> uiPositions = new HashMap<>();
        private Map<String, HudLayout> hudLayouts = new HashMap<>();
        private Map<String, Integer> hudColors = new HashMap<>();
        private Map<String, Integer> hudCustomColors = new HashMap<>();
        private Map<String, String> customDeathMessages = new HashMap<>();
        private Map<String, FogSetting> betterFogSettings = new HashMap<>();
        private String[] opaqueHuds = new String[0];
        private Map<String, Boolean> visualEffects = new HashMap<>();
        private String[] enabledCosmetics = new String[0];
        private Waypoint[] waypoints = new Waypoint[0];
        private boolean friendsOnlyEmotes;
        private float treeMusicVolume = 0.7F;
        private boolean treeMusicNowPlayingPopup = true;
        private boolean treeMusicNametag = true;
        private boolean treeMusicShowArtist = true;
        private boolean treeMusicHearOthers;
        private String afkEmote = "";
        private String arrowTrailParticle = "";
        private int timerDurationSeconds = 300;
        private long timerEndMillis;
        private String menuTheme = MenuTheme.DARK.name();
        private String menuFont = MenuFont.NORMAL.name();
        private boolean visualsEnabled = true;
        private String visualQuality = VisualQuality.MEDIUM.name();
        private float particleScale = 1.0F;
        private float arrowTrailScale = 1.0F;
        private String locatorBarMode = "BOTH";
        private float glintSpeed = 1.0F;
        private int glintColor = 0xFFB04DFF;
        private int blockOutlineColor = 0xFF55FFFF;
        private boolean blockOutlineRainbow = true;
        private float blockOutlineWidth = 2.0F;
        private int xpBarColor = 0xFF55FF55;
        private boolean xpBarRainbow;
        private String tntOptimizerMode = TntOptimizerMode.OFF.name();
        private boolean tntOptimizerDebug;
        private float colorSaturationHue;
        private float colorSaturationSaturation = 1.0F;
        private float colorSaturationBrightness = 1.0F;
        private float colorSaturationContrast = 1.0F;
        private int hitColor = 0xFFFF3333;
        private boolean hitColorArmor = true;
        private boolean armorHudSlots;
        private boolean armorHudVertical = true;
        private boolean treeCrosshairEnabled;
        private String treeCrosshairPreset = "CLASSIC";
        private int treeCrosshairColor = 0xFF65C7FF;
        private boolean treeCrosshairRainbow;
        private boolean treeCrosshairInverted;
        private boolean treeCrosshairOutline = true;
        private int treeCrosshairOutlineColor = 0xFF05070D;
        private int treeCrosshairWidth = 7;
        private int treeCrosshairHeight = 7;
        private int treeCrosshairThickness = 1;
        private int treeCrosshairGap = 3;
        private int treeCrosshairOutlineThickness = 1;
        private float treeCrosshairOpacity = 1.0F;
        private float treeCrosshairScale = 1.0F;
        /**
         * Calls the same default builder as the outer class, so a file without a grid loads the
         * plus pattern.
         */
        private boolean[] treeCrosshairPixels = defaultCrosshairPixels();
        private float armorVisibilityHead = 1.0F;
        private float armorVisibilityChest = 1.0F;
        private float armorVisibilityLegs = 1.0F;
        private float armorVisibilityFeet = 1.0F;
        private String nametagIcon = "none";
        private String nametagIconPosition = "ABOVE";
        private String nametagFrame = "none";
        private float nametagScale = 1.0F;
        private float nametagIconScale = 1.0F;
        private boolean nametagDistanceFade = true;
        private String turtlePetShoulder = "LEFT";
        private String cancelEmoteInput = "mouse:0";
        private int keystrokesX = 12;
        private int keystrokesY = 82;
        private float keystrokesScale = 1.0F;
    }

    private static final class GlobalData {
        /**
         * JSON shape of the global file, which holds only the built-in resource pack ids.
         */
        private String[] builtinResourcePacks = new String[0];
    }
}
