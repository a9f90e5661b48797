// Stand-in for Minecraft: the render pipelines the GUI uses
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    /** Inverts what is below (the vanilla crosshair blend). */
    public static final RenderPipeline CROSSHAIR = new RenderPipeline("crosshair");

    private RenderPipelines() {}
}
