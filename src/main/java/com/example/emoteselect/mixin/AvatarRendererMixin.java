package com.example.emoteselect.mixin;

import com.example.emoteselect.client.NametagEffectRenderer;
import com.example.emoteselect.client.TreeSkinOverrideService;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void emoteselect$extractNameAndLocalSkin(
            AbstractClientPlayer player,
            AvatarRenderState state,
            float partialTick,
            CallbackInfo ci
    ) {
        NametagEffectRenderer.rememberPlayerName(state.id, player.getName().getString());
        if (player == Minecraft.getInstance().player) {
            state.skin = TreeSkinOverrideService.skinForLocalPlayer(state.skin);
        }
    }

    @Inject(method = "submitNameTag", at = @At("HEAD"), cancellable = true)
    private void emoteselect$submitAnimatedNametag(
            AvatarRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState,
            CallbackInfo ci
    ) {
        if (NametagEffectRenderer.render(state.id, state.nameTag, state.nameTagAttachment, state.lightCoords, !state.isDiscrete, poseStack, collector, cameraState)) {
            ci.cancel();
        }
    }
}
