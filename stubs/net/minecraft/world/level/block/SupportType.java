// Stand-in for Minecraft: how much of a face supports a block
package net.minecraft.world.level.block;

public enum SupportType { FULL, CENTER, RIGID }
