/*
 * Manages a folder of skin PNG files, each with an optional JSON sidecar holding its display name,
 * source details, and favorite and active flags. list scans the folder, turns each PNG and its
 * sidecar into a TreeSkin, and sorts by display name. The mutators read a sidecar, change a
 * property and write the whole object back. Errors are absorbed: listing returns an empty list,
 * reads fall back to an empty object, and writes report to standard error.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class TreeSkinLibrary {
    private static final Gson GSON = new Gson();

    private TreeSkinLibrary() {
    }

    public static List<TreeSkin> list(Path root, boolean favoritesOnly) {
        try {
            // Creating the folder first means a fresh install lists nothing instead of failing.
            Files.createDirectories(root);
            Path normalizedRoot = root.toAbsolutePath().normalize();
            try (Stream<Path> stream = Files.list(normalizedRoot)) {
                // The extension check ignores case, so "Skin.PNG" is listed, while the JSON
                // sidecars and other files are skipped.
                return stream.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".png"))
                        .map(path -> readSkin(normalizedRoot, path))
                        .filter(skin -> !favoritesOnly || skin.favorite())
                        .sorted(Comparator.comparing(TreeSkin::displayName, String.CASE_INSENSITIVE_ORDER))
                        .toList();
            }
        } catch (Exception ignored) {
            // An exception from any single file, for example a sidecar value of the wrong JSON
            // type, empties the whole result rather than skipping that one file.
            return List.of();
        }
    }

    public static void rename(TreeSkin skin, String displayName) {
        // Null or blank names are ignored; accepted names are trimmed and capped by
        // cleanDisplayName.
        if (skin == null || displayName == null || displayName.trim().isEmpty()) return;
        updateMetadata(skin, json -> json.addProperty("displayName", cleanDisplayName(displayName)));
    }

    public static void toggleFavorite(TreeSkin skin) {
        if (skin == null) return;
        // Writes the opposite of the flag captured in this record, so the result depends on when
        // the record was listed.
        updateMetadata(skin, json -> json.addProperty("favorite", !skin.favorite()));
    }

    /**
     * Rewrites the sidecar of every listed skin so that only the one whose normalized path equals
     * the active file is marked active; passing null clears the flag on all of them.
     */
    public static void setActive(TreeSkin active, Path root) {
        try {
            Path normalizedRoot = root.toAbsolutePath().normalize();
            for (TreeSkin skin : list(normalizedRoot, false)) {
                updateMetadata(skin, json -> json.addProperty("active", active != null
                        && skin.file().toAbsolutePath().normalize().equals(active.file().toAbsolutePath().normalize())));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * "  My Skin  " becomes "My Skin". Longer text is cut to 32 characters and trimmed again in
     * case the cut ends on a space.
     */
    public static String cleanDisplayName(String value) {
        String clean = value == null ? "" : value.trim();
        if (clean.length() > 32) clean = clean.substring(0, 32).trim();
        return clean;
    }

    /**
     * Replaces any existing sidecar with a new one. The favorite and active flags start as false,
     * and savedAt holds the current instant in ISO-8601 form in UTC.
     */
    static void writeSavedMetadata(Path png, SkinBrowseService.SkinResult source, String displayName, String sha256) {
        try {
            Path metadata = metadataPath(png);
            JsonObject json = new JsonObject();
            json.addProperty("displayName", cleanDisplayName(displayName));
            json.addProperty("name", source.name());
            json.addProperty("uuid", source.uuid());
            json.addProperty("model", source.model());
            json.addProperty("sourceUrl", source.skinUrl());
            json.addProperty("sha256", sha256);
            json.addProperty("favorite", false);
            json.addProperty("active", false);
            json.addProperty("savedAt", Instant.now().toString());
            Files.writeString(metadata, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (Exception error) {
            System.err.println("[TreeClient] Skin metadata write failed: " + error);
        }
    }

    private static TreeSkin readSkin(Path root, Path png) {
        JsonObject json = readJson(metadataPath(png));
        String fallback = fileName(png);
        // The label comes from displayName, then from name, then from the file name without its
        // extension.
        String display = string(json, "displayName", string(json, "name", fallback));
        // Only a model value equal to "SLIM", in any case, counts as slim; a missing model means
        // classic.
        boolean slim = "SLIM".equalsIgnoreCase(string(json, "model", "CLASSIC"));
        boolean favorite = bool(json, "favorite");
        boolean active = bool(json, "active");
        return new TreeSkin(png.toAbsolutePath().normalize(), display, slim, favorite, active, string(json, "sourceUrl", ""));
    }

    private static void updateMetadata(TreeSkin skin, JsonUpdater updater) {
        try {
            Path metadata = metadataPath(skin.file());
            JsonObject json = readJson(metadata);
            // Guards against a null result when Gson parses an empty file.
            if (json == null) json = new JsonObject();
            updater.update(json);
            Files.writeString(metadata, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (Exception error) {
            System.err.println("[TreeClient] Skin metadata update failed: " + error);
        }
    }

    private static JsonObject readJson(Path path) {
        try {
            return Files.isRegularFile(path)
                    ? GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class)
                    : new JsonObject();
        } catch (Exception ignored) {
            return new JsonObject();
        }
    }

    // Metadata lives next to the skin image, same name with a .json extension.
    private static Path metadataPath(Path png) {
        // "Steve.PNG" maps to "Steve.json" because the pattern ignores case and is anchored to the
        // end of the name.
        return png.resolveSibling(png.getFileName().toString().replaceFirst("(?i)\\.png$", ".json"));
    }

    private static String string(JsonObject json, String key, String fallback) {
        // Returns the fallback when the object is null or the key is missing.
        return json != null && json.has(key) ? json.get(key).getAsString() : fallback;
    }

    private static boolean bool(JsonObject json, String key) {
        return json != null && json.has(key) && json.get(key).getAsBoolean();
    }

    private static String fileName(Path path) {
        String value = path.getFileName().toString();
        int dot = value.lastIndexOf('.');
        // "skin.v2.png" becomes "skin.v2"; a name with no dot, or whose only dot comes first, is
        // returned whole.
        return dot <= 0 ? value : value.substring(0, dot);
    }

    public record TreeSkin(Path file, String displayName, boolean slim, boolean favorite, boolean active, String sourceUrl) {
    }

    /**
     * Lets each mutator pass a lambda that changes the loaded object before updateMetadata writes
     * it back.
     */
    private interface JsonUpdater {
        void update(JsonObject json);
    }
}
