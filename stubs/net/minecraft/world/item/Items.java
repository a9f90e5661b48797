// Stand-in for Minecraft: item kinds; the host registers more with register(path, name, maxDamage)
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Holds only a few of Minecraft's item kinds, each given a display name and durability instead of
 * item properties.
 */
public final class Items {
    public static final Item AIR = register("air", "Air", 0);
    public static final Item STONE = register("stone", "Stone", 0);
    public static final Item DIRT = register("dirt", "Dirt", 0);
    public static final Item GRASS_BLOCK = register("grass_block", "Grass Block", 0);
    public static final Item TORCH = register("torch", "Torch", 0);
    public static final Item OAK_PLANKS = register("oak_planks", "Oak Planks", 0);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", "Totem of Undying", 0);
    public static final Item DIAMOND = register("diamond", "Diamond", 0);
    public static final Item EMERALD = register("emerald", "Emerald", 0);
    public static final Item GOLD_INGOT = register("gold_ingot", "Gold Ingot", 0);
    public static final Item IRON_INGOT = register("iron_ingot", "Iron Ingot", 0);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", "Amethyst Shard", 0);
    public static final Item NETHER_STAR = register("nether_star", "Nether Star", 0);
    public static final Item GOLDEN_APPLE = register("golden_apple", "Golden Apple", 0);
    public static final Item BUNDLE = register("bundle", "Bundle", 0);
    public static final Item SHULKER_BOX = register("shulker_box", "Shulker Box", 0);
    public static final Item DIAMOND_SWORD = register("diamond_sword", "Diamond Sword", 1561);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", "Diamond Helmet", 363);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", "Diamond Chestplate", 528);
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", "Diamond Leggings", 495);
    public static final Item DIAMOND_BOOTS = register("diamond_boots", "Diamond Boots", 429);

    private Items() {}

    public static Item register(String path, String name, int maxDamage) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), new Item(name, maxDamage));
    }

    /**
     * Empty body: calling it just loads the class, which runs the registrations above.
     */
    public static void bootstrap() {}
}
