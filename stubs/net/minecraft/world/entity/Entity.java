// Stand-in for Minecraft: anything in the world with an id, position and rotation; the host sets the fields
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Host side: the entity's state. */
    public int id = NEXT_ID.getAndIncrement();
    public UUID uuid = UUID.randomUUID();
    public String name;
    public Level level;
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float xRot;
    /**
     * This is a fixed default here; Minecraft derives eye height from the entity's dimensions and
     * pose.
     */
    public float eyeHeight = 1.62F;
    public float bbHeight = 1.8F;
    public Vec3 deltaMovement = Vec3.ZERO;
    public boolean removed;

    protected Entity(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    public Level level() { return level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }

    /**
     * This returns the plain name; Minecraft also applies team formatting and a hover event.
     */
    public Component getDisplayName() { return getName(); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getBbHeight() { return bbHeight; }

    public double getEyeY() { return y + eyeHeight; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }

    public ChunkPos chunkPosition() { return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public double distanceToSqr(double px, double py, double pz) { return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other.x, other.y, other.z)); }

    public boolean isAlive() { return !removed; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    /** Sounds are recorded by the level (a line is printed). */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // The sound is only recorded and printed here; Minecraft skips silent entities and plays
        // the sound through the level.
        if (level != null) level.playedSounds.add(sound.location() + " by " + name);
        System.out.println("[sound] " + sound.location() + " volume=" + volume + " pitch=" + pitch + " at " + position());
    }
}
