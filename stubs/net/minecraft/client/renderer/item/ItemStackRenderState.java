// Stand-in for Minecraft: an item resolved for drawing in the world
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;

    public ItemStackRenderState() {}

    public boolean isEmpty() { return stack.isEmpty(); }

    /**
     * outlineColor is ignored and the stack goes straight to submitItem; vanilla passes it on to
     * each resolved model layer.
     */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (!stack.isEmpty()) collector.submitItem(poseStack, stack, lightCoords, overlayCoords);
    }
}
