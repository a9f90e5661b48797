// Stand-in for Minecraft: the client's copy of the world; the host keeps its players list
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new CopyOnWriteArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public List<AbstractClientPlayer> players() { return players; }

    public Iterable<Entity> entitiesForRendering() { return entities(); }

    /**
     * The removal reason is ignored here; Minecraft passes it on to the entity's setRemoved.
     */
    public void removeEntity(int id, Entity.RemovalReason reason) {
        for (Entity entity : entities()) {
            if (entity.getId() == id) {
                entity.removed = true;
                mobs.remove(entity);
            }
        }
    }

    @Override public List<Entity> entities() {
        List<Entity> all = new java.util.ArrayList<>(players);
        all.addAll(super.entities());
        return all;
    }
}
