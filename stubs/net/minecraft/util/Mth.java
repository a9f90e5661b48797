// Stand-in for Minecraft: math helpers
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int floor(float value) { return (int) Math.floor(value); }

    /** hue, saturation, value in 0..1; alpha 0..255. */
    public static int hsvToArgb(float hue, float saturation, float value, int alpha) {
        return alpha << 24 | (java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF);
    }

    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

    /**
     * This uses exact Math.sin; Minecraft reads a precomputed table, so results can differ
     * slightly.
     */
    public static float sin(float value) { return (float) Math.sin(value); }
}
