// Stand-in for Minecraft: the items in a container item (e.g. shulker box)
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
    public Stream<ItemStack> nonEmptyItemCopyStream() { return items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy); }
}
