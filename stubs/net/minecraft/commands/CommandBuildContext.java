// Stand-in for Minecraft: registry access handed to command registration
package net.minecraft.commands;

public interface CommandBuildContext {}
