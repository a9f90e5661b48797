/*
 * Keeps chat history per conversation partner in a static map that is read lazily from a JSON file
 * and rewritten in full after every add. Every public method calls load() first, and load() reads
 * the file again whenever the local player's UUID (or "legacy" when there is no player) differs
 * from the one last loaded, so each account sees only its own history. Messages are keyed by the
 * trimmed, lowercased partner UUID, or by the name when no UUID is given. The read methods return
 * new lists built from that map.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class ChatStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Maps each partner key to its messages in ascending timestamp order; add() caps each list at
     * 120 entries.
     */
    private static final Map<String, List<Message>> MESSAGES = new HashMap<>();

    private static boolean loaded;
    /**
     * Account whose file is held in MESSAGES; compared with storageKey() to decide whether to
     * reload.
     */
    private static String loadedKey = "";

    private ChatStorage() {
    }

    public static List<Message> messages(String partnerUuid) {
        load();
        return new ArrayList<>(MESSAGES.getOrDefault(clean(partnerUuid), List.of()));
    }

    /**
     * Merges both keys because add() files a message under the name when it has no UUID, so one
     * partner can have history under each. The name key is skipped when it equals the UUID key, so
     * the same list is not added twice. The merged result is re-sorted by timestamp.
     */
    public static List<Message> messages(String partnerUuid, String partnerName) {
        load();
        String uuid = clean(partnerUuid);
        String name = clean(partnerName);
        List<Message> result = new ArrayList<>();
        if (!uuid.isEmpty()) {
            result.addAll(MESSAGES.getOrDefault(uuid, List.of()));
        }
        if (!name.isEmpty() && !name.equals(uuid)) {
            result.addAll(MESSAGES.getOrDefault(name, List.of()));
        }
        result.sort(Comparator.comparingLong(Message::timestamp));
        return result;
    }

    /**
     * Builds one entry per key from its newest message. Keys with an empty list are skipped, and a
     * blank stored name falls back to the key itself. The list is sorted newest first.
     */
    public static List<Conversation> conversations() {
        load();
        List<Conversation> result = new ArrayList<>();
        for (Map.Entry<String, List<Message>> entry : MESSAGES.entrySet()) {
            Message last = entry.getValue().stream().max(Comparator.comparingLong(Message::timestamp)).orElse(null);
            if (last == null) {
                continue;
            }

            String partnerName = last.partnerName() == null || last.partnerName().isBlank() ? entry.getKey() : last.partnerName();
            result.add(new Conversation(entry.getKey(), partnerName, last.timestamp()));
        }
        result.sort(Comparator.comparingLong(Conversation::lastTimestamp).reversed());
        return result;
    }

    /**
     * Returns the key of the first conversation, newest first, whose display name matches ignoring
     * case. If none matches, it returns the cleaned name, which is the key add() uses for a
     * partner with no UUID. Null or blank input gives "".
     */
    public static String keyForName(String partnerName) {
        load();
        String name = clean(partnerName);
        if (name.isEmpty()) {
            return "";
        }

        for (Conversation conversation : conversations()) {
            if (conversation.partnerName().equalsIgnoreCase(partnerName)) {
                return conversation.partnerKey();
            }
        }
        return name;
    }

    /**
     * Files the message under the cleaned UUID, or under the cleaned name when the UUID is blank.
     * A near-duplicate, as judged by sameMessage, is dropped. Even so, the list is still sorted,
     * trimmed and saved.
     */
    public static void add(String partnerUuid, String partnerName, String senderName, String message, String screenshotName, long timestamp, boolean incoming) {
        load();
        String key = clean(partnerUuid);
        if (key.isEmpty()) {
            key = clean(partnerName);
        }

        Message next = new Message(key, partnerName, senderName, message, screenshotName, timestamp, incoming);
        List<Message> target = MESSAGES.computeIfAbsent(key, ignored -> new ArrayList<>());
        if (target.stream().noneMatch(existing -> sameMessage(existing, next))) {
            target.add(next);
        }
        target.sort(Comparator.comparingLong(Message::timestamp));
        // The list is sorted ascending, so removing index 0 drops the oldest. For example, a 121st
        // message removes the single oldest and leaves the newest 120.
        while (target.size() > 120) {
            target.remove(0);
        }
        save();
    }

    private static void load() {
        String key = storageKey();
        if (loaded && loadedKey.equals(key)) {
            return;
        }
        loaded = true;
        loadedKey = key;
        // Cleared before reading so that a switch of account never leaves the previous player's
        // messages behind. The same holds when the new file is missing.
        MESSAGES.clear();
        Path path = path();
        Path old = oldPath();
        // A file at the per-player path under the user's home folder is handed to migrateFile only
        // when the current file does not exist yet.
        if (!Files.exists(path) && Files.isRegularFile(old)) {
            TreeUserStorage.migrateFile(old, path);
        }
        if (!Files.exists(path)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Data data = GSON.fromJson(reader, Data.class);
            if (data != null && data.messages != null) {
                MESSAGES.putAll(data.messages);
            }
        } catch (IOException | JsonParseException ignored) {
            // Not loaded: the next call reads again, and nothing is saved over the stored chat.
            loaded = false;
        }
    }

    private static void save() {
        // Skipped while the last load failed, so a failed read never leads to the stored file
        // being overwritten with a partial map.
        if (!loaded) return;
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                Data data = new Data();
                // Written as a Data wrapper, the same shape load() reads back with Gson.
                data.messages = new HashMap<>(MESSAGES);
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        return TreeUserStorage.other("chat.json");
    }

    private static Path oldPath() {
        Minecraft client = Minecraft.getInstance();
        // Same UUID, or "legacy", as storageKey(); picks the per-player file name in the home
        // folder.
        String uuid = client.player == null ? "legacy" : client.player.getUUID().toString();
        return Path.of(System.getProperty("user.home"), ".emoteselect", "players", uuid + "-chat.json");
    }

    private static String storageKey() {
        Minecraft client = Minecraft.getInstance();
        return client.player == null ? "legacy" : client.player.getUUID().toString();
    }

    private static String clean(String value) {
        // Locale.ROOT keeps lowercasing independent of the user's locale, so keys match on every
        // system.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Treats two messages as one when direction, names (compared cleaned), text and screenshot
     * name (null read as "") all match and the timestamps differ by under 1500 ms. For example,
     * 1000 and 2400 differ by 1400 and count as the same message.
     */
    private static boolean sameMessage(Message left, Message right) {
        return left.incoming() == right.incoming()
                && Math.abs(left.timestamp() - right.timestamp()) < 1500L
                && clean(left.partnerName()).equals(clean(right.partnerName()))
                && clean(left.senderName()).equals(clean(right.senderName()))
                && safe(left.message()).equals(safe(right.message()))
                && safe(left.screenshotName()).equals(safe(right.screenshotName()));
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * partnerUuid holds the storage key, which may be a cleaned name rather than a UUID.
     */
    public record Message(String partnerUuid, String partnerName, String senderName, String message, String screenshotName, long timestamp, boolean incoming) {
    }

    public record Conversation(String partnerKey, String partnerName, long lastTimestamp) {
    }

    /**
     * Root object of the JSON file: a single "messages" field mapping keys to message lists.
     */
    private static final class Data {
        private Map<String, List<Message>> messages = new HashMap<>();
    }
}
