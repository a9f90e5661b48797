/*
 * submit first checks for a player, a level, a camera state and a targeted block that is not air.
 * It then emits one box per cube edge, placed relative to the camera. color returns either the
 * saved colour or a hue that cycles every 2.4 seconds, and box writes each box's six quads from
 * the FACES corner table. A runtime error while submitting is swallowed.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

// Replaces the vanilla outline of the targeted block: its 12 edges as thin boxes in the chosen or rainbow colour.
public final class BlockOutlineRenderer {
    /**
     * Pushes the edges 0.002 blocks past the unit cube on every side, so the boxes sit just
     * outside the block's faces.
     */
    private static final float GROW = 0.002F;
    /**
     * Each row lists the four corner indices of one box face. Bit 0 of an index selects x, bit 1
     * selects y and bit 2 selects z, with 0 meaning min and 1 meaning max; for example, 7 is the
     * max corner on all three axes.
     */
    private static final int[][] FACES = {
            { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 }
    };

    private BlockOutlineRenderer() {
    }

    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState levelRenderState) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null
                || client.level == null
                || levelRenderState.cameraRenderState == null
                || !(client.hitResult instanceof BlockHitResult hit)
                || client.level.getBlockState(hit.getBlockPos()).isAir()) {
            return;
        }
        try {
            CameraRenderState camera = levelRenderState.cameraRenderState;
            BlockPos pos = hit.getBlockPos();
            int color = color();
            // Half the edge thickness: width 1 gives 0.002 and width 8 gives 0.016 blocks on each
            // side of the edge line.
            float half = EmoteSelectPreferences.blockOutlineWidth() * 0.002F;
            poseStack.pushPose();
            // Moves the origin to the block's minimum corner in camera-relative space, so the box
            // coordinates can stay in 0..1 block units.
            poseStack.translate(pos.getX() - camera.pos.x(), pos.getY() - camera.pos.y(), pos.getZ() - camera.pos.z());
            collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
                float lo = -GROW;
                float hi = 1.0F + GROW;
                // For each axis, this draws the four edges that run parallel to it; the other two
                // coordinates come from the two low bits of edge. For example, axis 0 with edge 3
                // gives the edge along x at y = hi and z = hi.
                for (int axis = 0; axis < 3; axis++) {
                    for (int edge = 0; edge < 4; edge++) {
                        float[] min = new float[3];
                        float[] max = new float[3];
                        min[axis] = lo - half;
                        max[axis] = hi + half;
                        float u = (edge & 1) == 0 ? lo : hi;
                        float v = (edge & 2) == 0 ? lo : hi;
                        min[(axis + 1) % 3] = u - half;
                        max[(axis + 1) % 3] = u + half;
                        min[(axis + 2) % 3] = v - half;
                        max[(axis + 2) % 3] = v + half;
                        box(consumer, pose, min, max, color);
                    }
                }
            });
            poseStack.popPose();
        } catch (RuntimeException ignored) {
        }
    }

    private static int color() {
        if (!EmoteSelectPreferences.blockOutlineRainbow()) {
            return EmoteSelectPreferences.blockOutlineColor();
        }
        // Completes one hue cycle every 2400 ms of wall-clock time; 600 ms into a cycle gives hue
        // 0.25.
        float hue = (System.currentTimeMillis() % 2400L) / 2400.0F;
        // Replaces the top byte returned by HSBtoRGB with full alpha.
        return 0xFF000000 | (Color.HSBtoRGB(hue, 0.72F, 1.0F) & 0x00FFFFFF);
    }

    private static void box(VertexConsumer consumer, PoseStack.Pose pose, float[] min, float[] max, int color) {
        for (int[] face : FACES) {
            for (int corner : face) {
                consumer.addVertex(pose, (corner & 1) == 0 ? min[0] : max[0], (corner & 2) == 0 ? min[1] : max[1],
                        (corner & 4) == 0 ? min[2] : max[2]).setColor(color);
            }
        }
    }
}
