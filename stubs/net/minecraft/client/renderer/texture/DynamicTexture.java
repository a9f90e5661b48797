// Stand-in for Minecraft: a texture made from a NativeImage
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    /**
     * Empty here; Minecraft uploads the pixels to the GPU.
     */
    public void upload() {}

    public NativeImage getPixels() { return pixels; }

    public String label() { return label.get(); }

    @Override public void close() { pixels = null; }
}
