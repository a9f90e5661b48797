package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;

// Whether the server shares player positions with the vanilla locator bar, so the mod's bar may show players too.
public final class VanillaLocatorBarState {
    private VanillaLocatorBarState() {
    }

    public static boolean playersAvailable() {
        var connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.getWaypointManager().hasWaypoints();
    }
}
