/*
 * Keeps every tree area in memory and mirrors them to a JSON file in the game's config folder,
 * reading the file lazily on the first call. Each public method calls load first, then reads or
 * changes the shared AREAS list, and every change rewrites the whole file. Queries filter by world
 * scope and dimension, while save and delete match IDs across all scopes. A failed read leaves the
 * store marked unloaded, and write refuses to run in that state, so a bad file is not replaced by
 * a partial list.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class TreeAreaStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared in-memory copy in file order, with saved areas appended; lookups that take the first
     * match depend on this order.
     */
    private static final List<TreeArea> AREAS = new ArrayList<>();
    /**
     * Set before reading, so a missing file counts as loaded and a later save can create it.
     */
    private static boolean loaded;

    private TreeAreaStorage() {
    }

    public static List<TreeArea> areas() {
        load();
        String scope = EmoteSelectPreferences.worldScope();
        // Only areas of the current world scope are returned, as an unmodifiable list.
        return AREAS.stream().filter(area -> scope.equals(area.scope())).toList();
    }

    public static List<TreeArea> areas(String scope, String dimension) {
        load();
        return AREAS.stream()
                .filter(area -> scope.equals(area.scope()) && dimension.equals(area.dimension()))
                .toList();
    }

    public static TreeArea areaById(String id) {
        load();
        if (id == null || id.isBlank()) return null;
        String scope = EmoteSelectPreferences.worldScope();
        return AREAS.stream()
                .filter(area -> id.equals(area.id()) && scope.equals(area.scope()))
                .findFirst()
                .orElse(null);
    }

    public static boolean save(TreeArea area) {
        load();
        if (area == null) return false;

        // Any stored area with the same ID is replaced, so editing keeps a single entry, and the
        // edited area moves to the end of the list.
        AREAS.removeIf(existing -> existing.id().equals(area.id()));
        AREAS.add(area);
        return write();
    }

    public static void delete(String id) {
        load();
        if (id == null) return;

        // The file is rewritten only when something was removed.
        if (AREAS.removeIf(area -> area.id().equals(id))) {
            write();
        }
    }

    public static boolean overlaps(TreeArea area) {
        load();
        // A null area, or one with no width or depth, counts as overlapping, so save rejects it;
        // minX 4 with maxX 4 is empty.
        if (area == null || area.maxX() <= area.minX() || area.maxZ() <= area.minZ()) {
            return true;
        }

        for (TreeArea other : areas(area.scope(), area.dimension())) {
            // The area's own ID is skipped so that editing an area does not collide with its
            // stored copy.
            if (!other.id().equals(area.id()) && area.overlaps(other)) {
                return true;
            }
        }
        return false;
    }

    private static void load() {
        if (loaded) return;
        loaded = true;

        Path path = path();
        // No file means no areas yet; loaded stays true.
        if (!Files.exists(path)) return;

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Data data = GSON.fromJson(reader, Data.class);
            // An empty file or a null areas array leaves the list empty.
            if (data == null || data.areas == null) return;

            for (AreaData raw : data.areas) {
                TreeArea area = raw.toArea();
                if (area != null) {
                    AREAS.add(area);
                }
            }
        } catch (IOException | JsonParseException ignored) {
            // Not loaded: the next call reads again, and nothing is written over the stored areas.
            loaded = false;
        }
    }

    private static boolean write() {
        // After a failed load AREAS may be incomplete, so writing is refused and save reports
        // false.
        if (!loaded) return false;
        Path path = path();
        try {
            // On an IO failure the method returns false, while AREAS keeps the change in memory.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                Data data = new Data();
                // Areas from all scopes are written, not just the current one.
                data.areas = AREAS.stream().map(AreaData::new).toArray(AreaData[]::new);
                GSON.toJson(data, writer);
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    private static Path path() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("emoteselect-tree-areas.json");
    }

    private static final class Data {
        /**
         * Starts as an empty array, so a fresh Data writes an empty list.
         */
        private AreaData[] areas = new AreaData[0];
    }

    /**
     * Flat JSON form of an area, with style and animation stored as enum names. Gson builds it
     * through the no-argument constructor, so keys missing from the file keep these field
     * defaults.
     */
    private static final class AreaData {
        private String id = "";
        private String scope = "";
        private String dimension = "";
        private String name = "";
        private int minX;
        private int maxX;
        private int minZ;
        private int maxZ;
        private String enterTitle = "";
        private String enterSubtitle = "";
        private int enterTitleColor = 0xFFFFFFFF;
        private int enterSubtitleColor = 0xFFB8C7E6;
        private String style = TreeArea.Style.TREE.name();
        private String animation = TreeArea.Animation.FADE.name();
        private String soundId = "";
        private boolean exitEnabled;
        private String exitTitle = "";
        private String exitSubtitle = "";
        private int exitTitleColor = 0xFFFFFFFF;
        private int exitSubtitleColor = 0xFFB8C7E6;

        private AreaData() {
        }

        private AreaData(TreeArea area) {
            this.id = area.id();
            this.scope = area.scope();
            this.dimension = area.dimension();
            this.name = area.name();
            this.minX = area.minX();
            this.maxX = area.maxX();
            this.minZ = area.minZ();
            this.maxZ = area.maxZ();
            this.enterTitle = area.enterTitle();
            this.enterSubtitle = area.enterSubtitle();
            this.enterTitleColor = area.enterTitleColor();
            this.enterSubtitleColor = area.enterSubtitleColor();
            this.style = area.style().name();
            this.animation = area.animation().name();
            this.soundId = area.soundId();
            this.exitEnabled = area.exitEnabled();
            this.exitTitle = area.exitTitle();
            this.exitSubtitle = area.exitSubtitle();
            this.exitTitleColor = area.exitTitleColor();
            this.exitSubtitleColor = area.exitSubtitleColor();
        }

        private TreeArea toArea() {
            // Entries without an ID, scope or dimension are dropped while loading.
            if (id == null || id.isBlank() || scope == null || scope.isBlank() || dimension == null || dimension.isBlank()) {
                return null;
            }
            // Swapped bounds are put back in order, so minX 9 and maxX 3 load as 3..9.
            return new TreeArea(
                    id,
                    scope,
                    dimension,
                    name,
                    Math.min(minX, maxX), Math.max(minX, maxX),
                    Math.min(minZ, maxZ), Math.max(minZ, maxZ),
                    enterTitle,
                    enterSubtitle,
                    enterTitleColor,
                    enterSubtitleColor,
                    TreeArea.Style.byName(style),
                    TreeArea.Animation.byName(animation),
                    soundId,
                    exitEnabled,
                    exitTitle,
                    exitSubtitle,
                    exitTitleColor,
                    exitSubtitleColor
            );
        }
    }
}
