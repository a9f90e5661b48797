// Stand-in for Minecraft: resolves an item stack into a render state
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        // Keeps only a copy of the stack; Minecraft also resolves the model layers.
        state.stack = stack == null ? ItemStack.EMPTY : stack.copy();
    }
}
