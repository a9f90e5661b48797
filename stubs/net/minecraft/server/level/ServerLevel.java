// Stand-in for Minecraft: a level on the server
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() { return players; }

    @Override public List<Entity> entities() {
        List<Entity> all = new java.util.ArrayList<>(players);
        all.addAll(super.entities());
        return all;
    }

    public Entity getEntityInAnyDimension(UUID uuid) {
        for (ServerLevel level : server.levels.values()) {
            for (Entity entity : level.entities()) {
                if (entity.getUUID().equals(uuid)) return entity;
            }
        }
        return null;
    }
}
