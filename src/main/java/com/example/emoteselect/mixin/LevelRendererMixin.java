/*
 * Hooks the level renderer twice. At the start of block-outline submission, it substitutes
 * BlockOutlineRenderer and cancels the default outline when the block-outline widget is enabled,
 * and otherwise lets the default run. After the entities are submitted, it adds waypoints, damage
 * numbers and light-level overlays to the same collector every frame. Any enable checks for those
 * three would have to happen inside the renderers themselves.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.BlockOutlineRenderer;
import com.example.emoteselect.client.DamageNumberRenderer;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.LightLevelWorldRenderer;
import com.example.emoteselect.client.UiWidget;
import com.example.emoteselect.client.WaypointWorldRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Inject(method = "submitBlockOutline", at = @At("HEAD"), cancellable = true)
    private void emoteselect$submitRainbowBlockOutline(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            LevelRenderState levelRenderState,
            CallbackInfo ci
    ) {
        // Cancelling only inside this branch keeps the default outline whenever the preference is
        // off, so exactly one outline is submitted.
        if (EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_OUTLINE.id())) {
            BlockOutlineRenderer.submit(poseStack, collector, levelRenderState);
            ci.cancel();
        }
    }

    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void emoteselect$submitWaypoints(
            PoseStack poseStack,
            LevelRenderState levelRenderState,
            SubmitNodeCollector collector,
            CallbackInfo ci
    ) {
        // Runs at TAIL, so these submissions come after all entities. They are made in this order:
        // waypoints, damage numbers, then light levels.
        WaypointWorldRenderer.submit(poseStack, levelRenderState, collector);
        DamageNumberRenderer.submit(poseStack, levelRenderState, collector);
        LightLevelWorldRenderer.submit(poseStack,levelRenderState,collector);
    }
}
