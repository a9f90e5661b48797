// Stand-in for Minecraft: a connected player on the server
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    @Override public ServerLevel level() { return (ServerLevel) level; }
}
