/*
 * Runs while a player and a level exist and the mode is anything but OFF. It collects every primed
 * TNT entity the client renders and discards all but the 32 nearest the player from the client
 * level.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;

// BALANCED mode keeps only the nearest primed TNT in the client world; the server's explosions are unaffected.
public final class TntOptimizer {
    private static final int BALANCED_LIMIT = 32;

    private TntOptimizer() {
    }

    public static void tick(Minecraft client) {
        if (client.player == null || client.level == null
                || EmoteSelectPreferences.tntOptimizerMode() == EmoteSelectPreferences.TntOptimizerMode.OFF) {
            return;
        }
        List<Entity> primed = new ArrayList<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof PrimedTnt) {
                primed.add(entity);
            }
        }
        // At 32 or fewer nothing is removed; with 50, the 18 farthest go, and debug output reads
        // "removed 18 of 50 primed TNT".
        if (primed.size() <= BALANCED_LIMIT) {
            return;
        }
        // Squared distance sorts in the same order as true distance without a square root; nearest
        // first leaves the farthest in the tail past the limit.
        primed.sort(Comparator.comparingDouble(entity -> client.player.distanceToSqr(entity.getX(), entity.getY(), entity.getZ())));
        for (Entity entity : primed.subList(BALANCED_LIMIT, primed.size())) {
            client.level.removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        }
        if (EmoteSelectPreferences.tntOptimizerDebug()) {
            System.out.println("[TreeClient] TNT optimizer: removed " + (primed.size() - BALANCED_LIMIT) + " of " + primed.size() + " primed TNT");
        }
    }
}
