// Stand-in for Minecraft: a block in the world (one state per block kind)
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SupportType;
import net.minecraft.world.level.material.MapColor;

/**
 * Each state is built from fixed flags; isFaceSturdy ignores its arguments and returns the solid
 * flag, where Minecraft checks that face's shape.
 */
public class BlockState {
    private final Block block;
    private final MapColor mapColor;
    private final boolean air;
    private final boolean liquid;
    private final boolean solid;
    private final int lightEmission;

    public BlockState(Block block, MapColor mapColor, boolean air, boolean liquid, boolean solid, int lightEmission) {
        this.block = block;
        this.mapColor = mapColor;
        this.air = air;
        this.liquid = liquid;
        this.solid = solid;
        this.lightEmission = lightEmission;
    }

    public Block getBlock() { return block; }

    public boolean isAir() { return air; }

    public boolean liquid() { return liquid; }

    public int getLightEmission() { return lightEmission; }

    /** Full solid blocks support anything on every face. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face, SupportType type) { return solid; }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return mapColor; }

    @Override public String toString() { return "Block{" + block + "}"; }
}
