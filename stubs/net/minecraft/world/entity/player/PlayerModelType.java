// Stand-in for Minecraft: slim/wide arm model
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM("slim"), WIDE("default");

    private final String serializedName;

    PlayerModelType(String serializedName) { this.serializedName = serializedName; }

    public String getSerializedName() { return serializedName; }
}
