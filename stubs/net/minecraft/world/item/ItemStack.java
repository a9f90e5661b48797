// Stand-in for Minecraft: a stack of items with damage and data components
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    /**
     * Only the item's max damage decides here, while Minecraft also reports false for a stack that
     * carries the unbreakable component.
     */
    public boolean isDamageableItem() { return item.getMaxDamage() > 0; }

    public int getDamageValue() { return damage; }

    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(damage, item.getMaxDamage())); }

    public int getMaxDamage() { return item.getMaxDamage(); }

    /**
     * Always the item's plain name: a custom name set as a data component is not shown, as it
     * would be in Minecraft.
     */
    public Component getHoverName() { return Component.literal(item.getName()); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    @Override public String toString() { return count + " " + item.getName(); }
}
