// Stand-in for Minecraft: what the player renderer extracted from one player for this frame (name tag and skin)
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderState {
    public int id;
    /** Null when no name tag is shown (the local player's own). */
    public Component nameTag;
    /** Where the name tag sits, relative to the player's feet. */
    public Vec3 nameTagAttachment;
    public int lightCoords;
    /** Sneaking: the name tag is not drawn through walls. */
    public boolean isDiscrete;
    public PlayerSkin skin;
}
