// Stand-in for Minecraft: a source of random numbers (sound instances are handed one; the stand-in draws nothing from it)
package net.minecraft.util;

public interface RandomSource {
}
