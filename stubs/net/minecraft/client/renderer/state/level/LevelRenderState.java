// Stand-in for Minecraft: what the world renderer extracted for this frame
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
