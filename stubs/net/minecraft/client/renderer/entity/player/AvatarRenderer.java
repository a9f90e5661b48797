// Stand-in for Minecraft: the player renderer; extractRenderState and submitNameTag are the AvatarRendererMixin targets
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class AvatarRenderer {
    /** Host side: @Inject(TAIL) handlers of extractRenderState, run last. */
    public static final List<ExtractHook> EXTRACT_TAIL = new CopyOnWriteArrayList<>();
    /** Host side: @Inject(HEAD, cancellable) handlers of submitNameTag, run first. */
    public static final List<NameTagHook> NAME_TAG_HEAD = new CopyOnWriteArrayList<>();

    public void extractRenderState(AbstractClientPlayer player, AvatarRenderState state, float partialTick) {
        state.id = player.getId();
        state.skin = player.getSkin();
        state.nameTag = player == Minecraft.getInstance().player ? null : player.getDisplayName();
        state.nameTagAttachment = new Vec3(0, player.getBbHeight(), 0);
        // The light value is fixed here; Minecraft takes the light at the player's position.
        state.lightCoords = 0xF000F0;
        CallbackInfo ci = new CallbackInfo("extractRenderState", false);
        for (ExtractHook hook : EXTRACT_TAIL) hook.apply(player, state, partialTick, ci);
    }

    /** The pose is at the player's feet. */
    public void submitNameTag(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        CallbackInfo ci = new CallbackInfo("submitNameTag", true);
        for (NameTagHook hook : NAME_TAG_HEAD) {
            hook.apply(state, poseStack, collector, camera, ci);
            if (ci.isCancelled()) return;
        }
        // The camera argument is ignored and nothing is drawn; only a line is recorded.
        Vector3f at = poseStack.last().transform((float) state.nameTagAttachment.x, (float) state.nameTagAttachment.y + 0.5F, (float) state.nameTagAttachment.z);
        if (collector instanceof SubmitNodeCollector.Recorder recorder) recorder.note("nametag " + state.nameTag.getString() + " at " + new Vec3(at.x, at.y, at.z));
    }

    @FunctionalInterface
    public interface ExtractHook {
        void apply(AbstractClientPlayer player, AvatarRenderState state, float partialTick, CallbackInfo ci);
    }

    @FunctionalInterface
    public interface NameTagHook {
        void apply(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci);
    }
}
