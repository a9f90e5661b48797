// Stand-in for Minecraft: particle types
package net.minecraft.core.particles;

/**
 * Only four of Minecraft's particle types exist here.
 */
public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType GLOW = new SimpleParticleType("minecraft:glow");
    public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType("minecraft:cherry_leaves");

    private ParticleTypes() {}
}
