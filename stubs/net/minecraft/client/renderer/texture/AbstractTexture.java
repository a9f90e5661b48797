// Stand-in for Minecraft: a GPU texture
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Frees nothing in this stub; Minecraft closes the GPU texture.
     */
    @Override public void close() {}
}
