/*
 * Replaces the first sprite draw in the HUD's crosshair routine with a call to
 * TreeCrosshairRenderer. That call receives the original sprite arguments plus a flag. The flag is
 * true only when the red-crosshair widget is enabled and the player is aiming at a living entity
 * that is alive. It must also be within the held item's attack range, when that range can be
 * checked.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.TreeCrosshairRenderer;
import com.example.emoteselect.client.UiWidget;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.AttackRange;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Hud.class)
public abstract class HudCrosshairMixin {
    /**
     * ordinal = 0 targets only the first matching blitSprite call, and later calls in the method
     * draw as normal.
     */
    @Redirect(
            method = "extractCrosshair",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
                    ordinal = 0
            )
    )
    private void emoteselect$redEntityCrosshair(
            GuiGraphicsExtractor graphics,
            RenderPipeline pipeline,
            Identifier sprite,
            int x,
            int y,
            int width,
            int height
    ) {
        TreeCrosshairRenderer.render(graphics, pipeline, sprite, x, y, width, height, shouldUseRedCrosshair());
    }

    private static boolean shouldUseRedCrosshair() {
        Minecraft client = Minecraft.getInstance();
        // Any failed condition short-circuits to false. The pattern variable entity can be used in
        // the last test because it is bound whenever the earlier tests have not already returned.
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.RED_ENTITY_CROSSHAIR.id())
                || client.player == null
                || client.crosshairPickEntity == null
                || !(client.crosshairPickEntity instanceof LivingEntity entity)
                || !entity.isAlive()) {
            return false;
        }

        AttackRange range = client.player.getActiveItem().get(DataComponents.ATTACK_RANGE);
        // If the active item has no attack range component, or there is no hit result to measure
        // against, the crosshair turns red on the entity test alone.
        return range == null || client.hitResult == null || range.isInRange(client.player, client.hitResult.getLocation());
    }

}
