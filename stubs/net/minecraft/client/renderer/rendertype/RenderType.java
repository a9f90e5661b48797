// Stand-in for Minecraft: a named world render type
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    private final String name;

    public RenderType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
