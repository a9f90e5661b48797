// Stand-in for Minecraft: a player as the client sees it
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    /** Host side: the skin; the default wide Steve skin until set. */
    public PlayerSkin skin = PlayerSkin.insecure(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve"),
            Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), null, null, PlayerModelType.WIDE);

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    public PlayerSkin getSkin() { return skin; }
}
