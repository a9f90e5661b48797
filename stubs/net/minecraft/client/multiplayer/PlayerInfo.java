// Stand-in for Minecraft: a tab-list entry
package net.minecraft.client.multiplayer;

public class PlayerInfo {
    private int latency;

    public int getLatency() { return latency; }

    public void setLatency(int latency) { this.latency = latency; }
}
