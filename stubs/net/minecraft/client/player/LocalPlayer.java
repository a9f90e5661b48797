// Stand-in for Minecraft: the player this client controls
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.stats.StatsCounter;

public class LocalPlayer extends AbstractClientPlayer {
    /**
     * Made empty here; vanilla LocalPlayer receives its StatsCounter through its constructor.
     */
    private final StatsCounter stats = new StatsCounter();

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    public StatsCounter getStats() { return stats; }
}
