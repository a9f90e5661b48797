// Stand-in for Minecraft: the world renderer's submit phase (players through AvatarRenderer); submitBlockOutline/submitEntities are the LevelRendererMixin targets
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class LevelRenderer {
    /** Host side: @Inject(HEAD, cancellable) handlers of submitBlockOutline, run first. */
    public static final List<OutlineHook> BLOCK_OUTLINE_HEAD = new CopyOnWriteArrayList<>();
    /** Host side: @Inject(TAIL) handlers of submitEntities, run last. */
    public static final List<EntitiesHook> ENTITIES_TAIL = new CopyOnWriteArrayList<>();
    private static final AvatarRenderer AVATARS = new AvatarRenderer();

    /** Host side: one frame's world submissions. */
    public void submitFrame(LevelRenderState state, SubmitNodeCollector collector) {
        submitEntities(new PoseStack(), state, collector);
        submitBlockOutline(new PoseStack(), collector, state);
    }

    public void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state) {
        CallbackInfo ci = new CallbackInfo("submitBlockOutline", true);
        for (OutlineHook hook : BLOCK_OUTLINE_HEAD) {
            hook.apply(poseStack, collector, state, ci);
            if (ci.isCancelled()) return;
        }
        // This only notes the vanilla outline as a line when the collector is a Recorder;
        // Minecraft draws the outline.
        if (Minecraft.getInstance().hitResult instanceof BlockHitResult hit && collector instanceof SubmitNodeCollector.Recorder recorder) {
            recorder.note("block outline (vanilla) at " + hit.getBlockPos());
        }
    }

    public void submitEntities(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector collector) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && collector instanceof SubmitNodeCollector.Recorder recorder) {
            for (Entity entity : client.level.entities()) {
                if (entity instanceof AbstractClientPlayer player) {
                    AvatarRenderState avatar = new AvatarRenderState();
                    // The partial tick is fixed at 1.0 here; Minecraft passes the frame's partial
                    // tick.
                    AVATARS.extractRenderState(player, avatar, 1.0F);
                    recorder.note("avatar " + player.getName().getString() + " skin " + avatar.skin.body().texturePath() + " at " + player.position());
                    if (avatar.nameTag == null) continue;
                    Vec3 camera = state.cameraRenderState.pos;
                    poseStack.pushPose();
                    poseStack.translate(player.getX() - camera.x, player.getY() - camera.y, player.getZ() - camera.z);
                    AVATARS.submitNameTag(avatar, poseStack, collector, state.cameraRenderState);
                    poseStack.popPose();
                } else if (entity != client.player) recorder.note("entity " + entity.getName().getString() + " at " + entity.position());
            }
        }
        CallbackInfo ci = new CallbackInfo("submitEntities", false);
        for (EntitiesHook hook : ENTITIES_TAIL) hook.apply(poseStack, state, collector, ci);
    }

    @FunctionalInterface
    public interface OutlineHook {
        void apply(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state, CallbackInfo ci);
    }

    @FunctionalInterface
    public interface EntitiesHook {
        void apply(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector collector, CallbackInfo ci);
    }
}
