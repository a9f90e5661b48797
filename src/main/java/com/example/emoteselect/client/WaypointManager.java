package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;

public final class WaypointManager {
	private static final int DEATH_COLOR = 0xFFFF6868;

	private static boolean dead;

	private WaypointManager() {
	}

	public static void tick(Minecraft client) {
		if (client.player == null || client.level == null) {
			return;
		}
		String dimension = client.level.dimension().identifier().toString();
		if (client.player.getHealth() <= 0.0F) {
			// One death waypoint per death, at the block where the player died.
			if (!dead) {
				dead = true;
				EmoteSelectPreferences.addWaypoint(ClientTranslations.get("waypoints.death"), DEATH_COLOR, dimension,
						client.player.getBlockX(), client.player.getBlockY(), client.player.getBlockZ(), true);
			}
			return;
		}
		dead = false;
		EmoteSelectPreferences.removeNearbyDeathWaypoints(dimension, client.player.getX(), client.player.getY(), client.player.getZ());
	}
}
