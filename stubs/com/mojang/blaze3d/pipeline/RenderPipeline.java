// Stand-in for Minecraft (Blaze3D): a named render pipeline handle
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
