// Stand-in for Minecraft: a block's colour on maps
package net.minecraft.world.level.material;

/**
 * Six colours, each built from its colour alone; Minecraft's MapColor has dozens, each with an id.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public final int col;

    public MapColor(int col) { this.col = col; }

    /** The colour shaded for the brightness, as opaque ARGB. */
    public int calculateARGBColor(Brightness brightness) {
        if (this == NONE) return 0;
        int m = brightness.modifier;
        return 0xFF000000 | ((col >> 16 & 0xFF) * m / 255) << 16 | ((col >> 8 & 0xFF) * m / 255) << 8 | (col & 0xFF) * m / 255;
    }

    public enum Brightness {
        LOW(180), NORMAL(220), HIGH(255), LOWEST(135);

        public final int modifier;

        Brightness(int modifier) { this.modifier = modifier; }
    }
}
