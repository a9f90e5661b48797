// Stand-in for Minecraft: where an item is displayed
package net.minecraft.world.item;

public enum ItemDisplayContext { NONE, GUI, GROUND, FIXED }
