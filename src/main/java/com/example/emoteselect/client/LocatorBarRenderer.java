/*
 * Draws a compass-style HUD bar with tick labels plus markers for other players and saved
 * waypoints, placed by their bearing from the player's facing. render applies the widget's
 * enabled, position and scale preferences, and renderPreview draws the same contents at a given
 * place. updateSnapshot refills two shared static lists at most every 200 ms, or sooner on a
 * dimension or mode change. Bearings are recomputed every frame from the player's current position
 * and yaw against the positions stored in the snapshot.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class LocatorBarRenderer {
	private static final Identifier ID = Identifier.fromNamespaceAndPath("emoteselect", "locator_bar");
	public static final int BAR_WIDTH = 214;
	public static final int BAR_HEIGHT = 40;
	/**
	 * Players farther than this, measured by distanceTo, are left out of the snapshot.
	 */
	private static final double MAX_PLAYER_DISTANCE = 1000.0D;
	private static final long SNAPSHOT_INTERVAL_MILLIS = 200L;
	/**
	 * Reused between frames; only updateSnapshot clears and refills these lists.
	 */
	private static final List<PlayerMarker> PLAYER_MARKERS = new ArrayList<>();
	private static final List<WaypointMarker> WAYPOINT_MARKERS = new ArrayList<>();

	private static long lastSnapshotMillis;
	private static String lastSnapshotDimension = "";
	private static EmoteSelectPreferences.LocatorBarMode lastSnapshotMode;

	private LocatorBarRenderer() {
	}

	public static void register() {
		HudElementRegistry.addLast(ID, (graphics, deltaTracker) -> render(graphics));
	}

	private static void render(GuiGraphicsExtractor graphics) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.level == null || client.gui.screen() != null
				|| !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.LOCATOR_BAR.id())) {
			return;
		}

		float scale = EmoteSelectPreferences.hudScale(UiWidget.LOCATOR_BAR.id());
		// Centres the scaled bar; for example guiWidth 480 at scale 1 gives (480 - 214) / 2 = 133.
		int fallbackX = (graphics.guiWidth() - Math.round(BAR_WIDTH * scale)) / 2;
		int x = EmoteSelectPreferences.hudX(UiWidget.LOCATOR_BAR.id(), fallbackX);
		int y = EmoteSelectPreferences.hudY(UiWidget.LOCATOR_BAR.id(), 5);
		renderAt(graphics, client, x, y, scale);
	}

	/**
	 * Skips the player, level, screen and enabled checks of render, so the caller must supply a
	 * client whose player and level are set.
	 */
	public static void renderPreview(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale) {
		renderAt(graphics, client, x, y, scale);
	}

	/**
	 * Translating before scaling keeps renderContents in bar-local units from (0, 0) to (214, 40).
	 */
	private static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale, scale);
		renderContents(graphics, client);
		graphics.pose().popMatrix();
	}

	private static void renderContents(GuiGraphicsExtractor graphics, Minecraft client) {
		int x = 0;
		int y = 0;
		graphics.fill(x + 2, y + 2, x + BAR_WIDTH + 2, y + BAR_HEIGHT + 2, 0x66000000);
		graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xD9121724);
		graphics.outline(x, y, BAR_WIDTH, BAR_HEIGHT, 0xFF65C7FF);
		// Yellow notch at the bar's centre marks straight ahead.
		graphics.fill(x + BAR_WIDTH / 2 - 1, y + 2, x + BAR_WIDTH / 2 + 2, y + 9, 0xFFFFD166);

		// Compass ticks every 45 degrees; cardinal directions are drawn brighter.
		for (int heading = 0; heading < 360; heading += 45) {
			// Headings within 105 degrees of the view are shown, and 105 degrees maps to 97 px
			// from the centre at x 107; for example relative -52.5 gives Math.round(-48.5) = -48,
			// so markerX is 59.
			float relative = wrap(heading - client.player.getYRot());
			if (Math.abs(relative) > 105.0F) {
				continue;
			}
			int markerX = x + BAR_WIDTH / 2 + Math.round(relative / 105.0F * 97.0F);
			String label = compass(heading);
			// Headings that are multiples of 90 get a white letter; the 45-degree ones get a dim
			// dot.
			graphics.centeredText(client.font, label, markerX, y + 4, heading % 90 == 0 ? 0xFFFFFFFF : 0xFF8492B1);
		}

		EmoteSelectPreferences.LocatorBarMode mode = EmoteSelectPreferences.locatorBarMode();
		// The mode is read again inside updateSnapshot, so the snapshot reflects any mode change
		// before drawing.
		updateSnapshot(client);
		if (mode != EmoteSelectPreferences.LocatorBarMode.WAYPOINTS && VanillaLocatorBarState.playersAvailable()) {
			for (PlayerMarker player : PLAYER_MARKERS) {
				renderPlayer(graphics, client, x, y, player);
			}
		}
		if (mode != EmoteSelectPreferences.LocatorBarMode.PLAYERS) {
			for (WaypointMarker waypoint : WAYPOINT_MARKERS) {
				renderWaypoint(graphics, client, x, y, waypoint);
			}
		}
	}

	/**
	 * Rebuilds if the interval has passed, the dimension changed, or the mode changed;
	 * lastSnapshotMode starts null, so the first call always rebuilds.
	 */
	private static void updateSnapshot(Minecraft client) {
		long now = System.currentTimeMillis();
		String dimension = client.level.dimension().identifier().toString();
		EmoteSelectPreferences.LocatorBarMode mode = EmoteSelectPreferences.locatorBarMode();
		if (now - lastSnapshotMillis < SNAPSHOT_INTERVAL_MILLIS
				&& dimension.equals(lastSnapshotDimension)
				&& mode == lastSnapshotMode) {
			return;
		}
		PLAYER_MARKERS.clear();
		WAYPOINT_MARKERS.clear();
		if (mode != EmoteSelectPreferences.LocatorBarMode.WAYPOINTS && VanillaLocatorBarState.playersAvailable()) {
			for (AbstractClientPlayer player : client.level.players()) {
				if (player == client.player) {
					continue;
				}
				double distance = client.player.distanceTo(player);
				if (distance > MAX_PLAYER_DISTANCE) {
					continue;
				}
				// The position, skin texture and rounded distance are captured now; only the
				// bearing is refreshed between snapshots.
				PLAYER_MARKERS.add(new PlayerMarker(player.getX(), player.getZ(), player.getSkin().body().texturePath(), Math.round(distance)));
			}
		}
		if (mode != EmoteSelectPreferences.LocatorBarMode.PLAYERS) {
			for (EmoteSelectPreferences.Waypoint waypoint : EmoteSelectPreferences.waypoints()) {
				if (waypoint.dimension().equals(dimension)) {
					// Waypoints use the centre of their block, and the distance is the full 3D
					// distance from the player.
					WAYPOINT_MARKERS.add(new WaypointMarker(
							waypoint.x() + 0.5D,
							waypoint.y() + 0.5D,
							waypoint.z() + 0.5D,
							waypoint.color(),
							Math.round(Math.sqrt(client.player.distanceToSqr(waypoint.x() + 0.5D, waypoint.y() + 0.5D, waypoint.z() + 0.5D)))
					));
				}
			}
		}
		lastSnapshotMillis = now;
		lastSnapshotDimension = dimension;
		lastSnapshotMode = mode;
	}

	private static void renderPlayer(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, PlayerMarker player) {
		float relative = relativeAngle(client.player.getX(), client.player.getZ(), player.x(), player.z(), client.player.getYRot());
		if (Math.abs(relative) > 105.0F) {
			return;
		}
		int markerX = x + BAR_WIDTH / 2 + Math.round(relative / 105.0F * 97.0F);
		// Black 11x11 backdrop behind the 9x9 head.
		graphics.fill(markerX - 5, y + 14, markerX + 6, y + 25, 0xFF05070D);
		// Face layer, then hat layer on top.
		graphics.blit(RenderPipelines.GUI_TEXTURED, player.skin(), markerX - 4, y + 15, 8.0F, 8.0F, 9, 9, 8, 8, 64, 64);
		graphics.blit(RenderPipelines.GUI_TEXTURED, player.skin(), markerX - 4, y + 15, 40.0F, 8.0F, 9, 9, 8, 8, 64, 64);
		graphics.centeredText(client.font, player.distance() + "m", markerX, y + 28, 0xFFFFFFFF);
	}

	private static void renderWaypoint(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, WaypointMarker waypoint) {
		float relative = relativeAngle(client.player.getX(), client.player.getZ(), waypoint.x(), waypoint.z(), client.player.getYRot());
		if (Math.abs(relative) > 105.0F) {
			return;
		}
		// Waypoints map 105 degrees to 95 px instead of 97.
		int markerX = x + BAR_WIDTH / 2 + Math.round(relative / 105.0F * 95.0F);
		int color = waypoint.color();
		graphics.fill(markerX - 2, y + 14, markerX + 3, y + 19, color);
		graphics.fill(markerX - 1, y + 19, markerX + 2, y + 22, color);
		graphics.centeredText(client.font, waypoint.distance() + "m", markerX, y + 21, 0xFFFFFFFF);
	}

	/**
	 * atan2 of the offset in degrees, minus 90, gives the yaw that faces the target; a target
	 * straight at +Z gives atan2 = 90 and so 0, the heading labelled "S".
	 */
	private static float relativeAngle(double fromX, double fromZ, double toX, double toZ, float yaw) {
		float target = (float) (Math.atan2(toZ - fromZ, toX - fromX) * 180.0D / Math.PI - 90.0D);
		return wrap(target - yaw);
	}

	/**
	 * Java % keeps the sign, so this folds the result into [-180, 180); for example 200 becomes
	 * -160 and -190 becomes 170.
	 */
	private static float wrap(float degrees) {
		float value = degrees % 360.0F;
		return value >= 180.0F ? value - 360.0F : value < -180.0F ? value + 360.0F : value;
	}

	private static String compass(int degrees) {
		return switch (degrees) {
			case 0 -> "S";
			case 90 -> "W";
			case 180 -> "N";
			case 270 -> "O";
			default -> ".";
		};
	}

	private record PlayerMarker(double x, double z, Identifier skin, long distance) {
	}

	private record WaypointMarker(double x, double y, double z, int color, long distance) {
	}
}
