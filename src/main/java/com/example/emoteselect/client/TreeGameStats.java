/*
 * Keeps per-game win, loss and draw counts plus a short list of recent matches, stored as JSON
 * under config in the game directory. Each public call first runs load, which reads the file into
 * the shared static map and queue once it succeeds. record updates both structures and rewrites
 * the whole file through save.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;

public final class TreeGameStats {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Only the 20 newest matches are kept; the oldest are polled from the head of the queue.
     */
    private static final int MAX_HISTORY = 20;
    private static final Map<String, MutableStats> STATS = new HashMap<>();
    private static final Queue<Match> HISTORY = new ArrayDeque<>();
    private static boolean loaded;

    private TreeGameStats() {
    }

    /**
     * An unknown game id yields all zeros without adding an entry to the map.
     */
    public static Snapshot stats(String gameId) {
        load();
        MutableStats stats = STATS.getOrDefault(gameId, new MutableStats());
        return new Snapshot(stats.wins, stats.losses, stats.draws);
    }

    public static List<Match> history() {
        load();
        return List.copyOf(HISTORY);
    }

    /**
     * Any result other than "win" or "loss", null included, counts as a draw, and a null result is
     * stored in history as "draw".
     */
    public static void record(String gameId, String opponent, String result) {
        load();
        MutableStats stats = STATS.computeIfAbsent(gameId, ignored -> new MutableStats());
        if ("win".equals(result)) {
            stats.wins++;
        } else if ("loss".equals(result)) {
            stats.losses++;
        } else {
            stats.draws++;
        }
        HISTORY.add(new Match(gameId, opponent == null ? "" : opponent, result == null ? "draw" : result, System.currentTimeMillis()));
        while (HISTORY.size() > MAX_HISTORY) {
            HISTORY.poll();
        }
        save();
    }

    private static void load() {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing file or missing client still counts as loaded and is
        // not checked again.
        loaded = true;
        Path path = path();
        if (path == null || !Files.exists(path)) {
            return;
        }
        try {
            Data data = GSON.fromJson(Files.readString(path), Data.class);
            if (data == null) {
                return;
            }
            if (data.stats != null) {
                STATS.putAll(data.stats);
            }
            if (data.history != null) {
                HISTORY.addAll(data.history);
                while (HISTORY.size() > MAX_HISTORY) {
                    HISTORY.poll();
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Not loaded: the next call reads again, and nothing is saved over the stored stats.
            loaded = false;
        }
    }

    private static void save() {
        if (!loaded) return;
        Path path = path();
        if (path == null) {
            return;
        }
        try {
            // Creates the config folder if needed; write errors are dropped, and the counts then
            // live only in memory.
            Files.createDirectories(path.getParent());
            Data data = new Data();
            data.stats = new HashMap<>(STATS);
            data.history = new ArrayList<>(HISTORY);
            Files.writeString(path, GSON.toJson(data));
        } catch (IOException ignored) {
        }
    }

    /**
     * Null when there is no client or no game directory, in which case nothing is read or written.
     */
    private static Path path() {
        Minecraft client = Minecraft.getInstance();
        return client == null || client.gameDirectory == null ? null : client.gameDirectory.toPath().resolve("config").resolve("tree-games-stats.json");
    }

    public record Snapshot(int wins, int losses, int draws) {
    }

    public record Match(String gameId, String opponent, String result, long timeMillis) {
    }

    private static final class Data {
        Map<String, MutableStats> stats = new HashMap<>();
        List<Match> history = new ArrayList<>();
    }

    /**
     * Mutable counters held in the map and filled by Gson; stats copies them into a Snapshot.
     */
    private static final class MutableStats {
        int wins;
        int losses;
        int draws;
    }
}
