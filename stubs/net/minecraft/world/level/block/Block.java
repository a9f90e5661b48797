// Stand-in for Minecraft: a block kind
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name, MapColor mapColor, boolean air, boolean liquid, boolean solid, int lightEmission) {
        this.name = name;
        this.defaultState = new BlockState(this, mapColor, air, liquid, solid, lightEmission);
    }

    /**
     * A literal of the stub's name; Minecraft gives a translatable component of the block's
     * description id.
     */
    public MutableComponent getName() { return Component.literal(name); }

    public BlockState defaultBlockState() { return defaultState; }

    /** The item with the same id, or air. */
    public Item asItem() {
        Item item = BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(this));
        return item == null ? Items.AIR : item;
    }

    @Override public String toString() { return name; }
}
