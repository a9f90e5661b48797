/*
 * Builds a saved top-down colour atlas of chunks around the player, one 16×16 ARGB tile per chunk,
 * grouped by a world scope taken from EmoteSelectPreferences. tick drives capture: every 20 ticks
 * it walks a lasting cursor over the 17×17 chunk square around the player and stores at most one
 * loaded chunk that has no tile yet. Every public reader first calls ensureScopeReady, which
 * flushes pending tiles on a scope change, resets the cursor and loads that scope's JSON file
 * once. Saves copy the tile list on the calling thread and write it on a single daemon thread,
 * with volatile flags coordinating the two.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

public final class AtlasChunkData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by key(): "scope:dimension:chunkX:chunkZ". Tiles of earlier scopes stay here and are
     * filtered by scope when read.
     */
    private static final Map<String, Tile> TILES = new HashMap<>();
    /**
     * Used as a set. A scope is marked before its file is read, so a missing or unreadable file is
     * not retried.
     */
    private static final Map<String, Boolean> LOADED_SCOPES = new HashMap<>();
    private static final int CAPTURE_RADIUS = 8;
    private static final int CAPTURE_INTERVAL_TICKS = 20;
    private static final int MAX_CAPTURES_PER_PASS = 1;
    private static final long SAVE_INTERVAL_MILLIS = 10_000L;
    /**
     * One thread keeps writes in submission order. Daemon, so it does not keep the JVM alive on
     * exit.
     */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Tree Atlas Saver");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Offsets relative to the player's chunk, kept across passes so each pass resumes where the
     * last stopped.
     */
    private static int scanCursorX = -CAPTURE_RADIUS;
    private static int scanCursorZ = -CAPTURE_RADIUS;
    private static String currentScope = "";
    /**
     * Set by the writer thread after a save, so it is volatile.
     */
    private static volatile boolean dirty;
    private static long lastSaveMillis;
    private static int tickCounter;
    private static volatile boolean saveInFlight;
    private static volatile boolean saveAgainWhenReady;

    private AtlasChunkData() {
    }

    public static void tick(Minecraft client) {
        // Without a player or level, any pending tiles are flushed with a forced save.
        if (client.player == null || client.level == null) {
            saveIfNeeded(true);
            return;
        }
        ensureScopeReady(atlasScope(client));
        tickCounter++;
        if (tickCounter % CAPTURE_INTERVAL_TICKS == 0) {
            captureAroundPlayer(client, CAPTURE_RADIUS);
        }
        saveIfNeeded(false);
    }

    public static Collection<Tile> tiles() {
        String scope = atlasScope(Minecraft.getInstance());
        ensureScopeReady(scope);
        List<Tile> result = new ArrayList<>();
        for (Tile tile : TILES.values()) {
            if (scope.equals(tile.scope())) {
                result.add(tile);
            }
        }
        return result;
    }

    public static boolean hasTileAtBlock(String dimension, double x, double z) {
        String scope = atlasScope(Minecraft.getInstance());
        ensureScopeReady(scope);
        // floor before floorDiv maps negative coordinates correctly: x = -0.5 floors to -1, giving
        // chunk -1, whereas an int cast would give chunk 0.
        return TILES.containsKey(key(scope, dimension, Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16)));
    }

    public static String currentScope() {
        return currentScope != null && !currentScope.isBlank() ? currentScope : atlasScope(Minecraft.getInstance());
    }

    static void markTileRendered(Tile tile) {
    }

    public static int visibleTileCount(String dimension, double centerX, double centerZ, int mapWidth, int mapHeight) {
        // The window spans mapWidth * 2 blocks each side of the centre; for example, mapWidth 100
        // gives X from centerX - 200 to centerX + 200.
        double minX = centerX - mapWidth * 2.0D;
        double maxX = centerX + mapWidth * 2.0D;
        double minZ = centerZ - mapHeight * 2.0D;
        double maxZ = centerZ + mapHeight * 2.0D;
        int count = 0;
        String scope = atlasScope(Minecraft.getInstance());
        ensureScopeReady(scope);
        for (Tile tile : TILES.values()) {
            if (!scope.equals(tile.scope()) || !dimension.equals(tile.dimension())) {
                continue;
            }
            int tileMinX = tile.chunkX() * 16;
            int tileMinZ = tile.chunkZ() * 16;
            // A tile covers [min, min + 16]; only tiles wholly outside the window are skipped, so
            // tiles that merely touch the edge are counted.
            if (tileMinX + 16 < minX || tileMinX > maxX || tileMinZ + 16 < minZ || tileMinZ > maxZ) {
                continue;
            }
            count++;
        }
        return count;
    }

    private static void captureAroundPlayer(Minecraft client, int radius) {
        ClientLevel level = client.level;
        String scope = atlasScope(client);
        ensureScopeReady(scope);
        String dimension = level.dimension().identifier().toString();
        int centerChunkX = client.player.chunkPosition().x();
        int centerChunkZ = client.player.chunkPosition().z();
        int captured = 0;
        int diameter = radius * 2 + 1;
        int total = diameter * diameter;
        // Stops after one capture or after a full lap of 17 * 17 = 289 positions, whichever comes
        // first.
        for (int checked = 0; checked < total && captured < MAX_CAPTURES_PER_PASS; checked++) {
            int chunkX = centerChunkX + scanCursorX;
            int chunkZ = centerChunkZ + scanCursorZ;
            // The cursor moves before the checks, so a stored or unloaded position is passed over
            // and the next pass starts at the following one.
            advanceCursor(radius);
            String key = key(scope, dimension, chunkX, chunkZ);
            // hasChunk keeps unloaded chunks out, so getChunk is only used on chunks the client
            // already holds.
            if (TILES.containsKey(key) || !level.hasChunk(chunkX, chunkZ)) {
                continue;
            }
            LevelChunk chunk = level.getChunk(chunkX, chunkZ);
            Tile tile = capture(level, scope, dimension, chunk);
            TILES.put(key, tile);
            dirty = true;
            captured++;
        }
    }

    private static Tile capture(ClientLevel level, String scope, String dimension, LevelChunk chunk) {
        int chunkX = chunk.getPos().x();
        int chunkZ = chunk.getPos().z();
        // Row-major by Z, matching the index that Tile.color reads.
        int[] colors = new int[256];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int localZ = 0; localZ < 16; localZ++) {
            for (int localX = 0; localX < 16; localX++) {
                int worldX = chunkX * 16 + localX;
                int worldZ = chunkZ * 16 + localZ;
                colors[localZ * 16 + localX] = surfaceColor(level, chunk, pos, worldX, worldZ, localX, localZ);
            }
        }
        return new Tile(scope, dimension, chunkX, chunkZ, colors);
    }

    private static int surfaceColor(ClientLevel level, LevelChunk chunk, BlockPos.MutableBlockPos pos, int worldX, int worldZ, int localX, int localZ) {
        // The WORLD_SURFACE height is one above the highest non-air block, so subtracting 1 gives
        // that block.
        int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, localX, localZ) - 1;
        int minY = chunk.getMinY();
        if (y < minY) {
            // Column with no blocks at all gets a fixed near-black colour.
            return 0xFF010204;
        }
        // Scans down past air and past blocks whose map colour is NONE, so the tile shows the
        // first block that has a colour.
        for (int scanY = y; scanY >= minY; scanY--) {
            pos.set(worldX, scanY, worldZ);
            BlockState state = chunk.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            MapColor mapColor = state.getMapColor(level, pos);
            if (mapColor != MapColor.NONE) {
                return mapColor.calculateARGBColor(brightness(scanY));
            }
        }
        return 0xFF010204;
    }

    private static MapColor.Brightness brightness(int y) {
        // floorMod keeps negative heights in 0..7. For example, y 64 gives 0 (LOW), y 70 gives 6
        // (HIGH), and y -3 gives 5 (NORMAL).
        int band = Math.floorMod(y, 8);
        if (band <= 1) {
            return MapColor.Brightness.LOW;
        }
        if (band >= 6) {
            return MapColor.Brightness.HIGH;
        }
        return MapColor.Brightness.NORMAL;
    }

    private static void advanceCursor(int radius) {
        // Raster order: X moves fastest and wraps from +radius to -radius, then Z does the same,
        // then it restarts.
        scanCursorX++;
        if (scanCursorX > radius) {
            scanCursorX = -radius;
            scanCursorZ++;
            if (scanCursorZ > radius) {
                scanCursorZ = -radius;
            }
        }
    }

    private static void ensureScopeReady(String scope) {
        if (scope == null || scope.isBlank()) {
            scope = "unknown";
        }
        if (!scope.equals(currentScope)) {
            // saveIfNeeded writes currentScope's tiles, so it must run before currentScope is
            // reassigned or pending tiles would go to the new scope's file.
            saveIfNeeded(true);
            currentScope = scope;
            scanCursorX = -CAPTURE_RADIUS;
            scanCursorZ = -CAPTURE_RADIUS;
            tickCounter = 0;
        }
        if (LOADED_SCOPES.containsKey(scope)) {
            return;
        }
        LOADED_SCOPES.put(scope, true);
        Path path = storagePath(scope);
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            StoredData data = GSON.fromJson(reader, StoredData.class);
            if (data == null || data.tiles == null) {
                return;
            }
            for (StoredTile tile : data.tiles) {
                // Malformed entries are skipped; a tile must carry exactly 256 colours.
                if (tile == null || tile.dimension == null || tile.colors == null || tile.colors.length != 256) {
                    continue;
                }
                // Loaded tiles take the scope being loaded, not any value from the file.
                Tile atlasTile = new Tile(scope, tile.dimension, tile.chunkX, tile.chunkZ, tile.colors);
                TILES.put(key(scope, tile.dimension, tile.chunkX, tile.chunkZ), atlasTile);
            }
        } catch (Exception exception) {
            // An unreadable atlas file is ignored.
        }
    }

    private static void saveIfNeeded(boolean force) {
        if (!dirty) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - lastSaveMillis < SAVE_INTERVAL_MILLIS) {
            return;
        }
        // A forced save (the scope is about to change) queues behind the running one.
        if (saveInFlight && !force) {
            // A timed save that arrives while a write is running is deferred; the writer sets
            // dirty again when it ends, so the next tick saves.
            saveAgainWhenReady = true;
            return;
        }
        lastSaveMillis = now;
        String scope = currentScope != null && !currentScope.isBlank() ? currentScope : atlasScope(Minecraft.getInstance());
        // Snapshot built here so the writer thread never reads the TILES map.
        List<StoredTile> stored = new ArrayList<>();
        for (Tile tile : TILES.values()) {
            if (scope.equals(tile.scope())) {
                stored.add(new StoredTile(tile.dimension(), tile.chunkX(), tile.chunkZ(), tile.colors()));
            }
        }
        Path path = storagePath(scope);
        // Cleared before submitting, so tiles captured during the write set it again and trigger
        // another save.
        dirty = false;
        saveInFlight = true;
        saveAgainWhenReady = false;
        SAVE_EXECUTOR.execute(() -> writeSnapshot(path, stored));
    }

    private static void writeSnapshot(Path path, List<StoredTile> stored) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                StoredData data = new StoredData();
                data.tiles = stored.toArray(StoredTile[]::new);
                GSON.toJson(data, writer);
            }
        } catch (IOException exception) {
            // A failed write is ignored.
        } finally {
            // Runs on success or failure, so a failed write still releases later saves.
            saveInFlight = false;
            if (saveAgainWhenReady) {
                dirty = true;
            }
        }
    }

    private static Path storagePath(String scope) {
        return TreeUserStorage.other("atlas").resolve(safeScope(scope) + ".json");
    }

    private static String safeScope(String scope) {
        // Every character outside letters, digits, '.', '_' and '-' becomes '_'; for example, "my
        // world:1" becomes "my_world_1".
        return scope.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    private static String atlasScope(Minecraft client) {
        if (client == null) {
            return "unknown";
        }
        return EmoteSelectPreferences.worldScope();
    }

    private static String key(String scope, String dimension, int chunkX, int chunkZ) {
        return scope + ":" + dimension + ":" + chunkX + ":" + chunkZ;
    }

    /**
     * colors holds 256 entries in row-major order by Z, so localX and localZ must each be 0 to 15.
     */
    public record Tile(String scope, String dimension, int chunkX, int chunkZ, int[] colors) {
        public int color(int localX, int localZ) {
            return colors[localZ * 16 + localX];
        }
    }

    private static final class StoredData {
        private StoredTile[] tiles = new StoredTile[0];
    }

    private record StoredTile(String dimension, int chunkX, int chunkZ, int[] colors) {
    }
}
