// Stand-in for Minecraft: the item data components the mod reads/sets
package net.minecraft.core.component;

import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Holds only four of Minecraft's component types, each an unregistered anonymous type keyed by
 * name.
 */
public final class DataComponents {
    public static final DataComponentType<AttackRange> ATTACK_RANGE = type("attack_range");
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = type("bundle_contents");
    public static final DataComponentType<ItemContainerContents> CONTAINER = type("container");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = type("enchantment_glint_override");

    private DataComponents() {}

    private static <T> DataComponentType<T> type(String name) {
        return new DataComponentType<>() {
            @Override public String name() { return name; }

            @Override public String toString() { return "minecraft:" + name; }
        };
    }
}
