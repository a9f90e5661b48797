// Stand-in for Minecraft: the items in a bundle
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public record BundleContents(List<ItemStack> items) {
    public boolean isEmpty() { return items.isEmpty(); }

    public Stream<ItemStack> itemCopyStream() { return items.stream().map(ItemStack::copy); }
}
