// Stand-in for Minecraft: one statistic
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    @Override public String toString() { return String.valueOf(value); }
}
