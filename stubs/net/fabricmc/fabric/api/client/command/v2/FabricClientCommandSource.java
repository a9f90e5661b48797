// Stand-in for Fabric API: source of client commands
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

public interface FabricClientCommandSource {
    default Minecraft getClient() { return Minecraft.getInstance(); }
}
