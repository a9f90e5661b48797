// Stand-in for Minecraft: the six block faces
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    private static final Direction[] BY_YAW = {SOUTH, WEST, NORTH, EAST};

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    /** The horizontal direction a yaw (degrees) faces. */
    public static Direction fromYRot(double yRot) { return BY_YAW[(int) Math.floor(yRot / 90.0 + 0.5) & 3]; }
}
