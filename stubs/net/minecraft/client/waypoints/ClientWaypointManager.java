// Stand-in for Minecraft: locator-bar waypoints the server shares with this client
package net.minecraft.client.waypoints;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientWaypointManager {
    /** Host side: ids of the tracked waypoints (players the server shares). */
    public final Set<UUID> tracked = ConcurrentHashMap.newKeySet();

    public boolean hasWaypoints() { return !tracked.isEmpty(); }
}
