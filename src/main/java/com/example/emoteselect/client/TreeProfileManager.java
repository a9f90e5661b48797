/*
 * Manages named profiles, each holding a JSON copy of the preferences plus display data such as
 * name, icon, accent colour and favourite flag. The list and the current profile id are shared
 * static state, which load reads from profiles.json in user storage; every public method calls
 * load first. load reloads whenever the world scope or user root changes, so each scope sees its
 * own set. Each change rewrites the whole list through save, and apply pushes a profile's stored
 * JSON back into EmoteSelectPreferences.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class TreeProfileManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Formats the created text shown to the user; it is stored as a plain string and never parsed
     * back.
     */
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final List<TreeProfile> PROFILES = new ArrayList<>();

    private static boolean loaded;
    /**
     * World scope and user root joined by a colon; load compares against it to tell when the
     * profile set must be swapped.
     */
    private static String loadedKey = "";
    /**
     * Empty when no profile is current, such as after the current profile is deleted or after a
     * scope change.
     */
    private static String currentProfileId = "";

    private TreeProfileManager() {
    }

    /**
     * Returns a new list with favourites first, then names in case-insensitive order. Reversing
     * the Boolean ordering puts true before false.
     */
    public static List<TreeProfile> profiles() {
        load();
        return PROFILES.stream()
            .sorted(Comparator
                .comparing(TreeProfile::favorite).reversed()
                .thenComparing(TreeProfile::name, String.CASE_INSENSITIVE_ORDER))
            .toList();
    }

    /**
     * Falls back to the translated none text when no profile matches the current id.
     */
    public static String currentProfileName() {
        load();
        return PROFILES.stream()
            .filter(profile -> profile.id.equals(currentProfileId))
            .findFirst()
            .map(TreeProfile::name)
            .orElse(ClientTranslations.get("profiles.current.none"));
    }

    /**
     * Captures the current preferences as a new profile and makes it current. The default name,
     * accent and icon use the count before adding: with 5 profiles, the name number is 6, the
     * accent is the second of four colours and the icon wraps back to S.
     */
    public static void createFromCurrent(String name) {
        load();
        TreeProfile profile = new TreeProfile();
        profile.id = UUID.randomUUID().toString();
        profile.name = cleanName(name, ClientTranslations.get("profiles.default_name", PROFILES.size() + 1));
        profile.accent = defaultAccent(PROFILES.size());
        profile.icon = defaultIcon(PROFILES.size());
        profile.created = LocalDateTime.now().format(DISPLAY_TIME);
        profile.summary = summary();
        profile.preferencesJson = EmoteSelectPreferences.exportPreferencesJson();
        PROFILES.add(profile);
        currentProfileId = profile.id;
        save();
    }

    public static void apply(String id) {
        load();
        TreeProfile profile = find(id);
        if (profile == null) {
            return;
        }
        // The profile becomes current and is saved only when applying its JSON reports success.
        if (EmoteSelectPreferences.applyPreferencesJson(profile.preferencesJson)) {
            currentProfileId = profile.id;
            save();
        }
    }

    public static void duplicate(String id) {
        load();
        TreeProfile source = find(id);
        // A copy is refused once the list holds 24 or more profiles.
        if (source == null || PROFILES.size() >= 24) {
            return;
        }
        TreeProfile copy = new TreeProfile();
        copy.id = UUID.randomUUID().toString();
        // The copy's name is a translated text built from the source name, falling back to the
        // source name itself. The copy is not a favourite and is not made current.
        copy.name = cleanName(ClientTranslations.get("profiles.copy_name", source.name), source.name);
        copy.accent = source.accent;
        copy.icon = source.icon;
        copy.favorite = false;
        copy.created = LocalDateTime.now().format(DISPLAY_TIME);
        copy.summary = source.summary;
        copy.preferencesJson = source.preferencesJson;
        PROFILES.add(copy);
        save();
    }

    public static void delete(String id) {
        load();
        // Deleting the current profile leaves no current profile rather than picking another.
        PROFILES.removeIf(profile -> profile.id.equals(id));
        if (currentProfileId.equals(id)) {
            currentProfileId = "";
        }
        save();
    }

    public static void toggleFavorite(String id) {
        load();
        TreeProfile profile = find(id);
        if (profile != null) {
            profile.favorite = !profile.favorite;
            save();
        }
    }

    public static void rename(String id, String name) {
        load();
        TreeProfile profile = find(id);
        if (profile != null) {
            profile.name = cleanName(name, profile.name);
            save();
        }
    }

    public static void cycleIcon(String id) {
        load();
        TreeProfile profile = find(id);
        if (profile == null) {
            return;
        }
        // An icon not found in this list, such as one edited in the file, counts as index 0, so
        // the next icon is P.
        String[] icons = new String[]{"S", "P", "B", "R", "M", "★"};
        int index = 0;
        for (int i = 0; i < icons.length; i++) {
            if (icons[i].equals(profile.icon)) {
                index = i;
                break;
            }
        }
        profile.icon = icons[(index + 1) % icons.length];
        save();
    }

    public static void cycleColor(String id) {
        load();
        TreeProfile profile = find(id);
        if (profile == null) {
            return;
        }
        // An accent not in this list counts as index 0, so the next colour is the second entry;
        // the last entry wraps to the first.
        int[] colors = new int[]{0xFF65C7FF, 0xFFFFD166, 0xFF75F0A6, 0xFFFF6868, 0xFFB04DFF, 0xFFFF8A5C};
        int index = 0;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == profile.accent) {
                index = i;
                break;
            }
        }
        profile.accent = colors[(index + 1) % colors.length];
        save();
    }

    private static void load() {
        // A changed key clears the list and the current id before reading, so profiles from the
        // previous scope do not carry over into the new one.
        String key = EmoteSelectPreferences.worldScope() + ":" + TreeUserStorage.userRoot();
        if (loaded && loadedKey.equals(key)) {
            return;
        }
        loaded = true;
        loadedKey = key;
        PROFILES.clear();
        currentProfileId = "";
        Path path = path();
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Data data = GSON.fromJson(reader, Data.class);
            if (data != null) {
                currentProfileId = data.currentProfileId == null ? "" : data.currentProfileId;
                if (data.profiles != null) {
                    for (TreeProfile profile : data.profiles) {
                        // Entries that are null, or whose id is null or blank, are dropped, since
                        // find and delete match on id.
                        if (profile != null && profile.id != null && !profile.id.isBlank()) {
                            PROFILES.add(profile);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Not loaded: the next call reads again, and nothing is saved over the stored profiles.
            loaded = false;
        }
    }

    private static void save() {
        if (!loaded) return;
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                Data data = new Data();
                data.currentProfileId = currentProfileId;
                // The current id and the whole profile list are rewritten on every save; write
                // errors are dropped.
                data.profiles = PROFILES.toArray(TreeProfile[]::new);
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static TreeProfile find(String id) {
        return PROFILES.stream().filter(profile -> profile.id.equals(id)).findFirst().orElse(null);
    }

    private static Path path() {
        return TreeUserStorage.profiles("profiles.json");
    }

    /**
     * Trims the name, uses fallback when it is null or blank, and cuts the result to 28
     * characters; "  Alpha  " becomes "Alpha".
     */
    private static String cleanName(String name, String fallback) {
        String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) {
            clean = fallback;
        }
        return clean.length() > 28 ? clean.substring(0, 28) : clean;
    }

    /**
     * Counts enabled UI widgets, enabled cosmetics and favourites at the moment of creation;
     * duplicate copies the text unchanged.
     */
    private static String summary() {
        int widgets = 0;
        for (UiWidget widget : UiWidget.values()) {
            if (EmoteSelectPreferences.isUiWidgetEnabled(widget.id())) {
                widgets++;
            }
        }
        return ClientTranslations.get("profiles.summary", widgets, EmoteSelectPreferences.enabledCosmetics().size(), EmoteSelectPreferences.favoriteCount());
    }

    private static int defaultAccent(int index) {
        int[] colors = new int[]{0xFF65C7FF, 0xFFFFD166, 0xFF75F0A6, 0xFFB04DFF};
        return colors[Math.floorMod(index, colors.length)];
    }

    private static String defaultIcon(int index) {
        String[] icons = new String[]{"S", "P", "B", "R", "M"};
        return icons[Math.floorMod(index, icons.length)];
    }

    /**
     * Plain fields mapped directly to and from profiles.json by Gson. summary and created return
     * empty text when the file set them to null.
     */
    public static final class TreeProfile {
        public String id = "";
        public String name = "";
        public String icon = "S";
        public int accent = 0xFF65C7FF;
        public boolean favorite;
        public String summary = "";
        public String created = "";
        public String preferencesJson = "{}";

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public String icon() {
            return icon;
        }

        public int accent() {
            return accent;
        }

        public boolean favorite() {
            return favorite;
        }

        public String summary() {
            return summary == null ? "" : summary;
        }

        public String created() {
            return created == null ? "" : created;
        }
    }

    /**
     * Top-level JSON shape of profiles.json: the current id and the profile array.
     */
    private static final class Data {
        private String currentProfileId = "";
        private TreeProfile[] profiles = new TreeProfile[0];
    }
}
