// Stand-in for Minecraft: a 16x16 column of the level
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }

    public int getMinY() { return level.getMinY(); }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    /** One above the highest non-air block of the column (local x, z in 0..15). */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        return level.surfaceHeight((pos.x() << 4) + (localX & 15), (pos.z() << 4) + (localZ & 15));
    }
}
