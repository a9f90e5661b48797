// Stand-in for Minecraft: an item kind (name, durability)
package net.minecraft.world.item;

public class Item {
    private final String name;
    private final int maxDamage;

    /**
     * Minecraft builds items from properties, not name and durability.
     */
    public Item(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
    }

    public String getName() { return name; }

    public int getMaxDamage() { return maxDamage; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    @Override public String toString() { return name; }
}
