// Stand-in for Fabric API: source of client commands
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {}
