// Stand-in for Minecraft: a chunk coordinate
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {}
