// Stand-in for Minecraft: saved level properties
package net.minecraft.world.level.storage;

public interface LevelData {
    long getGameTime();

    long getDayTime();
}
