// Stand-in for Minecraft: a plain flat world (stone below y=63, grass at 63, air above) plus blocks the host placed
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelData;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Identifier.withDefaultNamespace("dimension"), Identifier.withDefaultNamespace("overworld"));
    public static final int SURFACE_Y = 63;
    private static final Holder<Biome> PLAINS = Holder.of(ResourceKey.create(Identifier.withDefaultNamespace("worldgen/biome"), Identifier.withDefaultNamespace("plains")), new Biome());

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /** Host side: world state. */
    public long gameTime;
    public long dayTime;
    public boolean raining;
    public boolean thundering;
    public final Map<BlockPos, BlockState> placedBlocks = new ConcurrentHashMap<>();
    public final List<Entity> mobs = new CopyOnWriteArrayList<>();
    /** Host side: the last particles spawned and sounds played, as lines. */
    public final Deque<String> particles = new ArrayDeque<>();
    public final List<String> playedSounds = new CopyOnWriteArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    /** Entities other than players (subclasses add their players). */
    public List<Entity> entities() { return mobs; }

    public long getGameTime() { return gameTime; }

    public LevelData getLevelData() {
        return new LevelData() {
            @Override public long getGameTime() { return gameTime; }

            @Override public long getDayTime() { return dayTime; }
        };
    }

    public boolean canHaveWeather() { return dimension.equals(OVERWORLD); }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return thundering; }

    public int getMinY() { return -64; }

    public int getMaxY() { return 319; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = placedBlocks.get(pos.immutable());
        if (placed != null) return placed;
        int y = pos.getY();
        if (y < getMinY() || y > SURFACE_Y) return Blocks.AIR.defaultBlockState();
        return (y == SURFACE_Y ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
    }

    /** Host side: place a block (air removes the flat world's block). */
    public void setBlock(BlockPos pos, BlockState state) { placedBlocks.put(pos.immutable(), state); }

    /** One above the highest non-air block of the column. */
    public int surfaceHeight(int x, int z) {
        int top = SURFACE_Y;
        for (BlockPos pos : placedBlocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) top = Math.max(top, pos.getY());
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        while (top >= getMinY() && getBlockState(cursor.set(x, top, z)).isAir()) top--;
        return top + 1;
    }

    /** Sky light: 15 in open sky, 0 under a roof. Block light: from light-emitting blocks, one less per block of distance. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Sky light drops straight from 15 to 0 below the column's top block, and block light
        // passes through solid blocks; Minecraft's light engine spreads light around blocks and
        // stops it at opaque ones.
        if (layer == LightLayer.SKY) return pos.getY() >= surfaceHeight(pos.getX(), pos.getZ()) ? 15 : 0;
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> entry : placedBlocks.entrySet()) {
            int emission = entry.getValue().getLightEmission();
            if (emission == 0) continue;
            BlockPos p = entry.getKey();
            int distance = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
            light = Math.max(light, emission - distance);
        }
        return light;
    }

    /**
     * Every chunk counts as loaded here, while Minecraft answers false for chunks that are not
     * loaded.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean hasChunkAt(BlockPos pos) { return pos.getY() >= getMinY() && pos.getY() <= getMaxY(); }

    /**
     * A new chunk object on every call, unlike Minecraft, which hands back its loaded chunk.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }

    /**
     * Every position is in the plains biome here.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return PLAINS; }

    /**
     * Only a text line is kept, the latest 256, and no particle appears, unlike Minecraft's
     * client, which spawns one.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        synchronized (particles) {
            particles.addLast(String.format(java.util.Locale.ROOT, "%s at (%.2f, %.2f, %.2f)", particle, x, y, z));
            if (particles.size() > 256) particles.removeFirst();
        }
    }
}
