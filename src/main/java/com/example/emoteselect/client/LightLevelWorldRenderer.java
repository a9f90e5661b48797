/*
 * Marks floor blocks around the player with a small glyph showing whether monsters could spawn
 * there. submit is the per-frame entry point: it calls refreshMarkers, which rescans a circular
 * area into an immutable marker list at most every 250 ms unless the player changes block or
 * dimension, then submits one quad glyph per marker. isVisibleFloor picks the highest open floor
 * in each column, canMonsterSpawn tests its block light, and glyphCell draws one cell of a 5x5
 * grid. All scan state is held in static fields shared between frames.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.SupportType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class LightLevelWorldRenderer {
	/**
	 * Horizontal radius of the circular scan, in blocks.
	 */
	private static final int SCAN_RADIUS = 8;
	/**
	 * Together with SCAN_ABOVE, each column is tested from 3 blocks above the player's block down
	 * to 5 below, which is 9 levels.
	 */
	private static final int SCAN_BELOW = 5;
	private static final int SCAN_ABOVE = 3;
	private static final long CACHE_MILLIS = 250L;
	private static final int MAX_MARKERS = 220;
	/**
	 * Just above the top face of the floor block, so glyph quads lie over the surface at floor.y +
	 * 1.
	 */
	private static final float GLYPH_Y = 1.013F;
	/**
	 * Cells of a 5x5 grid as {x, z}; the two diagonals share the centre {2, 2}, so it is listed
	 * once, giving 9 cells.
	 */
	private static final int[][] X_GLYPH = {
			{ 0, 0 }, { 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 4 },
			{ 4, 0 }, { 3, 1 }, { 1, 3 }, { 0, 4 }
	};
	private static final int[][] CHECK_GLYPH = {
			{ 0, 2 }, { 1, 3 }, { 2, 4 }, { 3, 2 }, { 4, 1 }
	};

	private static long lastScanMillis;
	/**
	 * Sentinel coordinates that no block position matches, so the first call to refreshMarkers
	 * cannot take the cached path.
	 */
	private static int lastPlayerX = Integer.MIN_VALUE;
	private static int lastPlayerY = Integer.MIN_VALUE;
	private static int lastPlayerZ = Integer.MIN_VALUE;
	private static String lastDimension = "";
	private static List<Marker> markers = List.of();

	private LightLevelWorldRenderer() {
	}

	/**
	 * Any RuntimeException from scanning or drawing clears the markers, so the next frame starts
	 * with a fresh scan rather than reusing a partial list.
	 */
	public static void submit(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector collector) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null
				|| client.level == null
				|| client.gui.screen() != null
				|| levelRenderState.cameraRenderState == null
				|| !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.LIGHTLEVEL.id())) {
			return;
		}
		try {
			refreshMarkers(client);
			CameraRenderState camera = levelRenderState.cameraRenderState;
			for (Marker marker : markers) {
				submitMarker(poseStack, collector, camera, marker);
			}
		} catch (RuntimeException ignored) {
			markers = List.of();
		}
	}

	/**
	 * Returns early only if all of these hold: less than 250 ms has passed, the player is on the
	 * same block and in the same dimension. Otherwise it rebuilds the whole list.
	 */
	private static void refreshMarkers(Minecraft client) {
		BlockPos playerPos = client.player.blockPosition();
		String dimension = client.level.dimension().identifier().toString();
		long now = System.currentTimeMillis();
		if (now - lastScanMillis < CACHE_MILLIS
				&& playerPos.getX() == lastPlayerX
				&& playerPos.getY() == lastPlayerY
				&& playerPos.getZ() == lastPlayerZ
				&& dimension.equals(lastDimension)) {
			return;
		}

		List<Marker> found = new ArrayList<>();
		BlockPos.MutableBlockPos floor = new BlockPos.MutableBlockPos();
		for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
			for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
				// Keeps columns inside the circle; for example dx = 6, dz = 6 gives 72 > 64 and is
				// skipped.
				if (dx * dx + dz * dz > SCAN_RADIUS * SCAN_RADIUS) {
					continue;
				}
				// Take the highest visible floor in this column, scanning downwards.
				for (int dy = SCAN_ABOVE; dy >= -SCAN_BELOW; dy--) {
					floor.set(playerPos.getX() + dx, playerPos.getY() + dy, playerPos.getZ() + dz);
					// Positions in unloaded chunks are skipped, and the scan moves on to the next
					// lower level.
					if (!client.level.hasChunkAt(floor)) {
						continue;
					}
					BlockPos spawn = floor.above();
					if (isVisibleFloor(client, floor, spawn)) {
						// floor is reused for every position, so an immutable copy is stored;
						// break keeps only the topmost match per column.
						found.add(new Marker(floor.immutable(), canMonsterSpawn(client, floor, spawn)));
						break;
					}
				}
				// Once 220 markers are found, this check and the one in the outer loop stop the
				// scan.
				if (found.size() >= MAX_MARKERS) {
					break;
				}
			}
			if (found.size() >= MAX_MARKERS) {
				break;
			}
		}
		lastScanMillis = now;
		lastPlayerX = playerPos.getX();
		lastPlayerY = playerPos.getY();
		lastPlayerZ = playerPos.getZ();
		lastDimension = dimension;
		// An immutable copy is published, so submit iterates a list that later scans replace but
		// never change.
		markers = List.copyOf(found);
	}

	/**
	 * A floor needs a solid, non-liquid block with a full sturdy top face and two air blocks above
	 * it.
	 */
	private static boolean isVisibleFloor(Minecraft client, BlockPos floor, BlockPos spawn) {
		BlockState floorState = client.level.getBlockState(floor);
		if (floorState.isAir()
				|| floorState.liquid()
				|| !floorState.isFaceSturdy(client.level, floor, Direction.UP, SupportType.FULL)) {
			return false;
		}
		return client.level.getBlockState(spawn).isAir()
				&& client.level.getBlockState(spawn.above()).isAir();
	}

	/**
	 * Only block light at the space above the floor is tested; sky light is not considered.
	 */
	private static boolean canMonsterSpawn(Minecraft client, BlockPos floor, BlockPos spawn) {
		return client.level.getBrightness(LightLayer.BLOCK, spawn) == 0
				&& client.level.getBlockState(floor).isFaceSturdy(client.level, floor, Direction.UP, SupportType.FULL);
	}

	private static void submitMarker(PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, Marker marker) {
		// Red X for a spawnable floor, green check otherwise.
		int color = marker.spawnable() ? 0xFFFF3030 : 0xFF5CFF8A;
		BlockPos pos = marker.pos();
		// Positions are made relative to the camera, and the pose is pushed and popped around each
		// marker so translations do not add up.
		Vec3 markerPos = new Vec3(
				pos.getX() - camera.pos.x(),
				pos.getY() - camera.pos.y(),
				pos.getZ() - camera.pos.z()
		);
		poseStack.pushPose();
		poseStack.translate(markerPos.x, markerPos.y, markerPos.z);
		collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
			int[][] glyph = marker.spawnable() ? X_GLYPH : CHECK_GLYPH;
			for (int[] cell : glyph) {
				glyphCell(consumer, pose, cell[0], cell[1], color);
			}
		});
		poseStack.popPose();
	}

	/**
	 * Cell n starts at 0.205 + n * 0.145, so cell 4 spans 0.785 to 0.905 in block-local x or z, at
	 * height GLYPH_Y.
	 */
	private static void glyphCell(VertexConsumer consumer, PoseStack.Pose pose, int gridX, int gridZ, int color) {
		float cell = 0.12F;
		float gap = 0.025F;
		float start = 0.205F;
		float x1 = start + gridX * (cell + gap);
		float z1 = start + gridZ * (cell + gap);
		float x2 = x1 + cell;
		float z2 = z1 + cell;
		// Four corners in order around the square form one quad for the debugQuads render type.
		consumer.addVertex(pose, x1, GLYPH_Y, z1).setColor(color);
		consumer.addVertex(pose, x2, GLYPH_Y, z1).setColor(color);
		consumer.addVertex(pose, x2, GLYPH_Y, z2).setColor(color);
		consumer.addVertex(pose, x1, GLYPH_Y, z2).setColor(color);
	}

	private record Marker(BlockPos pos, boolean spawnable) {
	}
}
