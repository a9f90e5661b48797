// Stand-in for Minecraft: render types
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    /**
     * Carries only a name here, with no pipeline or draw state.
     */
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

    private RenderTypes() {}

    public static RenderType debugQuads() { return DEBUG_QUADS; }
}
