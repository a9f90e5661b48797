/*
 * Builds a browsable list of player skins from a fixed list of names plus the user's query, and
 * saves or deletes skin PNG files in a local folder. search pages through the candidate names and
 * calls lookup for each name at the same time. lookup resolves a name to a UUID with the Mojang
 * profile API, and resolveSkin then finds the skin texture URL and arm model in the session
 * profile's Base64 textures property. saveSkin downloads the image bytes, names the file after
 * their SHA-256 and writes a normalized PNG plus metadata. deleteLocalSkin removes that pair and
 * drops the cached image for its recorded source URL.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class SkinBrowseService {
    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    private static final List<String> DEFAULT_NAMES = List.of(
            "Notch", "jeb_", "Dinnerbone", "Grumm", "Technoblade", "Dream", "CaptainSparklez",
            "Philza", "TommyInnit", "Tubbo", "Ranboo", "Sapnap", "GeorgeNotFound", "BadBoyHalo",
            "Skeppy", "AntVenom", "Stampy", "DanTDM", "iBallisticSquid", "PrestonPlayz",
            "Unspeakable", "MumboJumbo", "Grian", "SmallishBeans", "EthosLab", "BdoubleO100",
            "xisumavoid", "GoodTimesWithScar", "PearlescentMoon", "GeminiTay", "ImpulseSV",
            "Keralis", "Docm77", "VintageBeef", "Hypixel", "Mineplex", "Wynncraft", "Purpled",
            "TapL", "Fruitberries", "IlluminaHD", "Quig", "PeteZahHutt", "HBomb94",
            "Vikkstar123", "Lachlan", "JeromeASF", "BajanCanadian"
    );

    private SkinBrowseService() {
    }

    /**
     * Negative pages clamp to 0 and page sizes below 1 clamp to 1. With a blank query all 48
     * default names are candidates: page 4 at size 10 gives start 40 and end 48, so hasMore is
     * false, and page 5 starts at 50 and returns an empty page at once. hasMore depends only on
     * the name list, so a page can hold fewer results than pageSize when lookups fail or find
     * nobody.
     */
    public static CompletableFuture<SearchPage> search(String query, int page, int pageSize) {
        List<String> allNames = namesFor(query);
        int start = Math.max(0, page) * Math.max(1, pageSize);
        int end = Math.min(allNames.size(), start + Math.max(1, pageSize));
        if (start >= allNames.size()) {
            return CompletableFuture.completedFuture(new SearchPage(List.of(), false));
        }

        List<String> names = allNames.subList(start, end);
        List<CompletableFuture<SkinResult>> futures = names.stream()
                .map(SkinBrowseService::lookup)
                .toList();
        // All lookups run in parallel, so join never blocks here. lookup turns errors into null,
        // so the combined future does not fail; null or UUID-less results are filtered out.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(ignored -> new SearchPage(futures.stream()
                        .map(CompletableFuture::join)
                        .filter(result -> result != null && result.uuid() != null && !result.uuid().isBlank())
                        .toList(), end < allNames.size()));
    }

    /**
     * Completes with null, never exceptionally, when the cleaned name is blank, the API answers
     * anything but 200 with a body, the JSON has no id, or any step throws. The skin URL and model
     * always come from resolveSkin, which has its own fallback.
     */
    public static CompletableFuture<SkinResult> lookup(String username) {
        String clean = sanitizeName(username);
        if (clean.isBlank()) {
            return CompletableFuture.completedFuture(null);
        }

        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint(
                        "https://api.mojang.com/users/profiles/minecraft/" +
                                URLEncoder.encode(clean, StandardCharsets.UTF_8)
                )))
                .GET()
                .header("Accept", "application/json")
                .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenCompose(response -> {
                    if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) {
                        return CompletableFuture.completedFuture((SkinResult) null);
                    }
                    JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                    if (json == null || !json.has("id")) {
                        return CompletableFuture.completedFuture((SkinResult) null);
                    }
                    String uuid = json.get("id").getAsString();
                    // Prefers the name spelling the API returns, falling back to the cleaned
                    // input.
                    String name = json.has("name") ? json.get("name").getAsString() : clean;
                    String previewUrl = "https://crafatar.com/renders/body/" + uuid + "?overlay&scale=6";
                    return resolveSkin(uuid).thenApply(skin -> new SkinResult(name, uuid, previewUrl, skin.url(), skin.model()));
                })
                .exceptionally(ignored -> null);
    }

    /**
     * A null result gives an empty display name; the three-argument overload then returns ERROR
     * for that null.
     */
    public static CompletableFuture<SaveResult> saveSkin(SkinResult result, Path directory) {
        return saveSkin(result, directory, result == null ? "" : result.name());
    }

    /**
     * Completes with ERROR rather than failing. Errors come from a missing skin URL, bytes that
     * are not a PNG, a failed write or a failed download.
     */
    public static CompletableFuture<SaveResult> saveSkin(SkinResult result, Path directory, String displayName) {
        if (result == null || result.skinUrl() == null || result.skinUrl().isBlank()) {
            return CompletableFuture.completedFuture(SaveResult.ERROR);
        }

        return RemoteImageTextureCache.bytes(result.skinUrl())
                .thenApplyAsync(bytes -> {
                    if (!isPng(bytes)) {
                        System.err.println("[TreeClient] Skin save failed because downloaded data is not a PNG: " + result.skinUrl());
                        return SaveResult.ERROR;
                    }
                    try {
                        Files.createDirectories(directory);
                        String hash = sha256(bytes);
                        String baseName = sanitizeFileName(hash);
                        // The name comes only from the content hash, as the lowercase hex hash, a
                        // dash, and its first 8 characters. Identical images therefore map to the
                        // same file, which is how DUPLICATE is detected.
                        Path target = directory.resolve(baseName.toLowerCase() + "-" + hash.substring(0, 8) + ".png").normalize();
                        // Keeps the resolved file inside the target directory after normalization.
                        if (!target.startsWith(directory.normalize())) {
                            return SaveResult.ERROR;
                        }
                        // An existing file is still rewritten together with its metadata, and the
                        // call reports DUPLICATE instead of SAVED.
                        if (Files.exists(target)) {
                            writeSkinPng(target, bytes);
                            TreeSkinLibrary.writeSavedMetadata(target, result, displayName, hash);
                            return SaveResult.DUPLICATE;
                        }
                        writeSkinPng(target, bytes);
                        TreeSkinLibrary.writeSavedMetadata(target, result, displayName, hash);
                        return SaveResult.SAVED;
                    } catch (Exception exception) {
                        System.err.println("[TreeClient] Skin save failed for " + result.name() + ": " + exception);
                        return SaveResult.ERROR;
                    }
                })
                .exceptionally(throwable -> {
                    System.err.println("[TreeClient] Skin save failed for " + result.name() + ": " + throwable);
                    return SaveResult.ERROR;
                });
    }

    /**
     * Accepts only an existing regular file ending in .png (any case) under the directory. Both
     * paths are made absolute and normalized before the check. The JSON metadata that shares the
     * file's base name is also removed.
     */
    public static DeleteResult deleteLocalSkin(Path skin, Path directory) {
        try {
            Path root = directory.toAbsolutePath().normalize();
            Path target = skin == null ? null : skin.toAbsolutePath().normalize();
            if (target == null || !target.startsWith(root) || !Files.isRegularFile(target) || !target.getFileName().toString().toLowerCase().endsWith(".png")) {
                return DeleteResult.ERROR;
            }

            // Metadata is looked up in the root directory by file name only, with a trailing .png
            // of any case swapped for .json.
            Path metadata = root.resolve(target.getFileName().toString().replaceFirst("(?i)\\.png$", ".json")).normalize();
            // The source URL is read before anything is deleted, because deleting the metadata
            // would lose it.
            String sourceUrl = readSourceUrl(metadata, root);
            Files.deleteIfExists(target);
            if (metadata.startsWith(root) && Files.isRegularFile(metadata)) {
                Files.deleteIfExists(metadata);
            }
            // The URL is empty when no readable metadata held one.
            RemoteImageTextureCache.invalidate(sourceUrl);
            return DeleteResult.DELETED;
        } catch (Exception exception) {
            System.err.println("[TreeClient] Skin delete failed: " + exception);
            return DeleteResult.ERROR;
        }
    }

    /**
     * Never fails. A non-200 reply, missing properties, no textures entry with a SKIN url, or any
     * exception such as bad Base64 all yield the fallback skin URL with the CLASSIC model.
     */
    private static CompletableFuture<SkinTexture> resolveSkin(String uuid) {
        String fallback = "https://crafatar.com/skins/" + uuid;
        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid)))
                .GET()
                .header("Accept", "application/json")
                .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) {
                        return new SkinTexture(fallback, "CLASSIC");
                    }
                    JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                    if (json == null || !json.has("properties")) {
                        return new SkinTexture(fallback, "CLASSIC");
                    }
                    JsonArray properties = json.getAsJsonArray("properties");
                    for (JsonElement element : properties) {
                        if (!element.isJsonObject()) {
                            continue;
                        }
                        JsonObject property = element.getAsJsonObject();
                        String name = property.has("name") ? property.get("name").getAsString() : "";
                        if (!"textures".equals(name) || !property.has("value")) {
                            continue;
                        }
                        // The textures property value is Base64-encoded JSON whose textures.SKIN
                        // object carries the url and optional model metadata.
                        JsonObject textures = GSON.fromJson(new String(
                                Base64.getDecoder().decode(property.get("value").getAsString()),
                                StandardCharsets.UTF_8
                        ), JsonObject.class);
                        JsonObject skin = textures != null && textures.has("textures")
                                ? textures.getAsJsonObject("textures").getAsJsonObject("SKIN")
                                : null;
                        if (skin != null && skin.has("url")) {
                            String model = "CLASSIC";
                            if (skin.has("metadata")) {
                                JsonObject metadata = skin.getAsJsonObject("metadata");
                                // Only a model of slim, in any case, gives SLIM; every other value
                                // stays CLASSIC.
                                if (metadata.has("model") && "slim".equalsIgnoreCase(metadata.get("model").getAsString())) {
                                    model = "SLIM";
                                }
                            }
                            return new SkinTexture(skin.get("url").getAsString(), model);
                        }
                    }
                    return new SkinTexture(fallback, "CLASSIC");
                })
                .exceptionally(throwable -> {
                    System.err.println("[TreeClient] Failed to resolve Mojang skin texture for " + uuid + ": " + throwable);
                    return new SkinTexture(fallback, "CLASSIC");
                });
    }

    // The system property emoteselect.skinApi (e.g. http://127.0.0.1:8765) replaces the Mojang/crafatar hosts; unset = real addresses.
    static String endpoint(String url) {
        String base = System.getProperty("emoteselect.skinApi", "");
        // The pattern is anchored at the start and includes the scheme. Only the scheme and a
        // known host are swapped for the base, keeping the path and query. URLs for other hosts
        // pass through unchanged.
        return base.isBlank() ? url : url.replaceFirst("^https?://(api\\.mojang\\.com|sessionserver\\.mojang\\.com|crafatar\\.com|textures\\.minecraft\\.net)", base);
    }

    /**
     * Leaves an existing metadata file untouched. Write failures are logged, not thrown. savedAt
     * is the current instant in ISO-8601 form.
     */
    private static void writeMetadataIfMissing(SkinResult result, Path metadata, String hash) {
        if (Files.exists(metadata)) {
            return;
        }
        try {
            JsonObject json = new JsonObject();
            json.addProperty("name", result.name());
            json.addProperty("uuid", result.uuid());
            json.addProperty("model", result.model());
            json.addProperty("sourceUrl", result.skinUrl());
            json.addProperty("sha256", hash);
            json.addProperty("savedAt", Instant.now().toString());
            Files.writeString(metadata, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            System.err.println("[TreeClient] Skin metadata write failed for " + result.name() + ": " + exception);
        }
    }

    /**
     * Returns an empty string when the file is outside root, missing, unparsable or has no
     * sourceUrl.
     */
    private static String readSourceUrl(Path metadata, Path root) {
        try {
            Path normalized = metadata.toAbsolutePath().normalize();
            if (!normalized.startsWith(root) || !Files.isRegularFile(normalized)) {
                return "";
            }
            JsonObject json = GSON.fromJson(Files.readString(normalized, StandardCharsets.UTF_8), JsonObject.class);
            return json != null && json.has("sourceUrl") ? json.get("sourceUrl").getAsString() : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * A blank or null query returns every default name. Otherwise, defaults containing the trimmed
     * query (case-insensitive) are kept, and the cleaned query is put first unless a default
     * already equals it. For example, "ab c" matches defaults containing "ab c", then adds "abc"
     * at index 0. A query of only symbols cleans to blank and may give an empty list.
     */
    private static List<String> namesFor(String query) {
        String clean = query == null ? "" : query.trim();
        if (clean.isBlank()) {
            return DEFAULT_NAMES;
        }

        String lower = clean.toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String name : DEFAULT_NAMES) {
            if (name.toLowerCase().contains(lower)) {
                matches.add(name);
            }
        }
        String exact = sanitizeName(clean);
        if (!exact.isBlank() && matches.stream().noneMatch(candidate -> candidate.equalsIgnoreCase(exact))) {
            matches.add(0, exact);
        }
        return matches;
    }

    private static String sha256(byte[] bytes) throws Exception {
        // Produces 64 lowercase hex characters.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    private static String sanitizeName(String name) {
        // Keeps only ASCII letters, digits and underscores, so "a-b c!" becomes "abc"; null gives
        // "".
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9_]", "");
    }

    private static String sanitizeFileName(String name) {
        String clean = sanitizeName(name);
        return clean.isBlank() ? "skin" : clean;
    }

    /**
     * Checks the standard eight-byte PNG signature and needs more than 8 bytes in all.
     */
    private static boolean isPng(byte[] bytes) {
        return bytes != null
                && bytes.length > 8
                && (bytes[0] & 0xFF) == 0x89
                && bytes[1] == 0x50
                && bytes[2] == 0x4E
                && bytes[3] == 0x47
                && bytes[4] == 0x0D
                && bytes[5] == 0x0A
                && bytes[6] == 0x1A
                && bytes[7] == 0x0A;
    }

    /**
     * The file receives the normalized image, not the raw download, while the file name still
     * reflects the hash of the raw bytes. try-with-resources frees the native image memory even
     * when writing fails.
     */
    private static void writeSkinPng(Path target, byte[] bytes) throws Exception {
        try (NativeImage image = TreeSkinImageNormalizer.normalize(NativeImage.read(new ByteArrayInputStream(bytes)), target.toString())) {
            image.writeToFile(target);
        }
    }

    public enum SaveResult {
        SAVED,
        /**
         * A file with the same content-derived name already existed and was rewritten.
         */
        DUPLICATE,
        ERROR
    }

    public enum DeleteResult {
        DELETED,
        ERROR
    }

    /**
     * hasMore says whether candidate names remain past this page, not whether they will resolve.
     */
    public record SearchPage(List<SkinResult> results, boolean hasMore) {
    }

    /**
     * model is either CLASSIC or SLIM.
     */
    public record SkinResult(String name, String uuid, String previewUrl, String skinUrl, String model) {
    }

    private record SkinTexture(String url, String model) {
    }
}
