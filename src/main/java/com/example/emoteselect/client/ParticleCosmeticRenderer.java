/*
 * Spawns client-side particles for particle cosmetics worn by loaded players and for the local
 * player's arrow trail. Cosmetics are handled only on calls where the level's game time is a
 * multiple of 4, while the trail runs on every call. Preferences set the particle counts and
 * spread of both.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

public final class ParticleCosmeticRenderer {
    private ParticleCosmeticRenderer() {
    }

    public static void tick(Minecraft client) {
        ClientLevel level = client.level;
        if (level == null || client.player == null) {
            return;
        }
        long gameTime = level.getGameTime();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (gameTime % 4L == 0L) {
            float scale = EmoteSelectPreferences.particleScale();
            for (AbstractClientPlayer player : level.players()) {
                for (EmoteType emote : EmoteType.values()) {
                    if (!ClientEmoteState.isParticleCosmetic(emote) || ClientEmoteState.getCosmetic(player.getId(), emote, gameTime) == null) {
                        continue;
                    }
                    // Count is round(2*scale) with a floor of one: scale 1.5 gives 3, and scale
                    // 0.2 rounds to 0 but still gives 1.
                    for (int i = 0; i < Math.max(1, Math.round(2.0F * scale)); i++) {
                        // A random angle puts each particle on a ring of radius 0.6*scale around
                        // the player, at a random height up to 2 blocks, drifting up at 0.02.
                        double angle = random.nextDouble() * Math.PI * 2.0;
                        level.addParticle(particle(emote), player.getX() + Math.cos(angle) * 0.6 * scale, player.getY() + random.nextDouble() * 2.0,
                                player.getZ() + Math.sin(angle) * 0.6 * scale, 0.0, 0.02, 0.0);
                    }
                }
            }
        }
        EmoteType trail = EmoteSelectPreferences.arrowTrailParticle();
        if (trail == null) {
            return;
        }
        float trailScale = EmoteSelectPreferences.arrowTrailScale();
        for (Entity entity : level.entitiesForRendering()) {
            // Only arrows the local player owns that are still in flight get a trail; each gets
            // max(1, round(trailScale)) particles, jittered up to 0.1*trailScale on each axis.
            if (entity instanceof AbstractArrow arrow && arrow.getOwner() == client.player && !arrow.isInGround()) {
                for (int i = 0; i < Math.max(1, Math.round(trailScale)); i++) {
                    level.addParticle(particle(trail), arrow.getX() + (random.nextDouble() - 0.5) * 0.2 * trailScale, arrow.getY() + (random.nextDouble() - 0.5) * 0.2 * trailScale,
                            arrow.getZ() + (random.nextDouble() - 0.5) * 0.2 * trailScale, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    /**
     * Maps the three particle cosmetics to their particle types; any other emote gets END_ROD.
     */
    private static ParticleOptions particle(EmoteType emote) {
        return switch (emote) {
            case PARTICLE_CLOUD -> ParticleTypes.CLOUD;
            case PARTICLE_GLOW -> ParticleTypes.GLOW;
            case PARTICLE_LEAVES -> ParticleTypes.CHERRY_LEAVES;
            default -> ParticleTypes.END_ROD;
        };
    }
}
