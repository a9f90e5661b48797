// Stand-in for Minecraft: client command packet (respawn / request stats)
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet<Object> {
    public enum Action { PERFORM_RESPAWN, REQUEST_STATS }
}
