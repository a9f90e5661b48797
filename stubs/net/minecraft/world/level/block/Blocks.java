// Stand-in for Minecraft: block kinds of the flat world; the host registers more with register(...)
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

/**
 * Only seven block kinds, each with one fixed state, are declared here; Minecraft's Blocks
 * declares hundreds, many with several states.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block("Air", MapColor.NONE, true, false, false, 0));
    public static final Block STONE = register("stone", new Block("Stone", MapColor.STONE, false, false, true, 0));
    public static final Block DIRT = register("dirt", new Block("Dirt", MapColor.DIRT, false, false, true, 0));
    public static final Block GRASS_BLOCK = register("grass_block", new Block("Grass Block", MapColor.GRASS, false, false, true, 0));
    public static final Block WATER = register("water", new Block("Water", MapColor.WATER, false, true, false, 0));
    public static final Block OAK_PLANKS = register("oak_planks", new Block("Oak Planks", MapColor.WOOD, false, false, true, 0));
    public static final Block TORCH = register("torch", new Block("Torch", MapColor.NONE, false, false, false, 14));

    private Blocks() {}

    public static Block register(String path, Block block) { return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block); }

    public static void bootstrap() {}
}
