// Stand-in for Minecraft: a player's 36 inventory slots (0-8 hotbar)
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    /** Host side: the selected hotbar slot. */
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    /**
     * Minecraft's player inventory counts 41 slots, adding armour and offhand; this one has only
     * the 36.
     */
    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }
}
