// Stand-in for Minecraft: a vanilla packet
package net.minecraft.network.protocol;

public interface Packet<T> {}
