// Stand-in for Minecraft: a particle to spawn
package net.minecraft.core.particles;

public interface ParticleOptions {}
