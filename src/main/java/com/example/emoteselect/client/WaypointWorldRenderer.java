package com.example.emoteselect.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

public final class WaypointWorldRenderer {
	private static final double MAX_SHOWN_DISTANCE = 96.0D;
	private static final int FULL_BRIGHT = 0xF000F0;

	private WaypointWorldRenderer() {
	}

	public static void submit(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector collector) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.level == null || levelRenderState.cameraRenderState == null) {
			return;
		}
		try {
			String dimension = client.level.dimension().identifier().toString();
			CameraRenderState camera = levelRenderState.cameraRenderState;
			for (EmoteSelectPreferences.Waypoint waypoint : EmoteSelectPreferences.waypoints()) {
				if (waypoint.dimension().equals(dimension)) {
					submitMarker(client, poseStack, collector, camera, waypoint);
				}
			}
		} catch (RuntimeException ignored) {
		}
	}

	private static void submitMarker(Minecraft client, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, EmoteSelectPreferences.Waypoint waypoint) {
		Vec3 offset = new Vec3(
				waypoint.x() + 0.5D - camera.pos.x(),
				waypoint.y() + 0.5D - camera.pos.y(),
				waypoint.z() + 0.5D - camera.pos.z()
		);
		double distance = offset.length();
		// Far waypoints are pulled in along the view line and scaled, so they keep their size on screen.
		double shown = Math.min(distance, MAX_SHOWN_DISTANCE);
		double pull = distance < 0.001D ? 0.0D : shown / distance;
		float scale = (float) Math.max(0.025D, shown * 0.004D);
		int color = waypoint.color() | 0xFF000000;
		Font font = client.font;
		String name = font.plainSubstrByWidth(waypoint.name(), 160);
		String label = Math.round(Math.sqrt(client.player.distanceToSqr(waypoint.x() + 0.5D, waypoint.y() + 0.5D, waypoint.z() + 0.5D))) + "m";

		poseStack.pushPose();
		poseStack.translate(offset.x * pull, offset.y * pull, offset.z * pull);
		poseStack.mulPose(camera.orientation);
		poseStack.scale(scale, -scale, scale);
		collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
			// A diamond pin in the waypoint colour.
			consumer.addVertex(pose, 0.0F, -5.0F, 0.0F).setColor(color);
			consumer.addVertex(pose, -5.0F, 0.0F, 0.0F).setColor(color);
			consumer.addVertex(pose, 0.0F, 5.0F, 0.0F).setColor(color);
			consumer.addVertex(pose, 5.0F, 0.0F, 0.0F).setColor(color);
		});
		collector.submitText(poseStack, -font.width(name) / 2.0F, -19.0F, FormattedCharSequence.forward(name, Style.EMPTY.withColor(color & 0xFFFFFF)),
				false, Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT, color, 0x40000000, 0);
		collector.submitText(poseStack, -font.width(label) / 2.0F, 9.0F, FormattedCharSequence.forward(label, Style.EMPTY.withColor(0xFFFFFF)),
				false, Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT, 0xFFFFFFFF, 0x40000000, 0);
		poseStack.popPose();
	}
}
