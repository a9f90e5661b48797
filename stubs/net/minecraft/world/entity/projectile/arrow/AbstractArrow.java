// Stand-in for Minecraft: a flying or stuck arrow
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Entity {
    /** Host side: who shot it and whether it is stuck. */
    public Entity owner;
    public boolean inGround;

    protected AbstractArrow(Level level, String name) { super(level, name); }

    public Entity getOwner() { return owner; }

    public boolean isInGround() { return inGround; }
}
