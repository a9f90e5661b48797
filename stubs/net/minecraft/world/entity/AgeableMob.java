// Stand-in for Minecraft: a mob that grows up (negative age = baby)
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends LivingEntity {
    /** Host side: ticks until grown when negative. */
    public int age;

    protected AgeableMob(Level level, String name, float maxHealth) { super(level, name, maxHealth); }

    public int getAge() { return age; }

    public boolean isBaby() { return age < 0; }
}
