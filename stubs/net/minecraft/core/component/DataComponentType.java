// Stand-in for Minecraft: the type of an item data component
package net.minecraft.core.component;

public interface DataComponentType<T> {
    String name();
}
