// Stand-in for Minecraft: the client's connection; the host sets the packet sender and player infos
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.client.waypoints.ClientWaypointManager;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    /** Host side: players on the server by UUID. */
    public final Map<UUID, PlayerInfo> playerInfos = new ConcurrentHashMap<>();
    private final Consumer<Packet<?>> sender;
    private final ClientWaypointManager waypointManager = new ClientWaypointManager();

    public ClientPacketListener(Consumer<Packet<?>> sender) { this.sender = sender; }

    public PlayerInfo getPlayerInfo(UUID uuid) { return playerInfos.get(uuid); }

    public ClientWaypointManager getWaypointManager() { return waypointManager; }

    public void send(Packet<?> packet) { sender.accept(packet); }
}
