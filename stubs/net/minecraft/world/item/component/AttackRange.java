// Stand-in for Minecraft: the reach of a weapon, measured from the attacker's eyes
package net.minecraft.world.item.component;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record AttackRange(float minRange, float maxRange) {
    public boolean isInRange(LivingEntity attacker, Vec3 point) {
        double distance = new Vec3(attacker.getX(), attacker.getEyeY(), attacker.getZ()).distanceTo(point);
        return distance >= minRange && distance <= maxRange;
    }
}
