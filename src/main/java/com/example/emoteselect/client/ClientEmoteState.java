/*
 * Tracks, per entity id, at most one regular emote and any number of cosmetics, using two static
 * maps. play routes each type by category. Cosmetics go into a per-entity EnumMap, where the first
 * entry for a type stays. Any other emote replaces the entity's current one. get removes a finite
 * emote lazily once its duration has passed. Cosmetics never expire and stay until stop(entityId,
 * emote) removes them. Categories are decided by id prefixes and fixed sets.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ClientEmoteState {
    // A running emote stops when its player moves or takes damage.
    private static final ActiveEmote.Settings SETTINGS = new ActiveEmote.Settings(true, true);
    private static final Set<EmoteType> PLAIN_COSMETICS = EnumSet.of(
            EmoteType.HUHN_COSMETIC, EmoteType.BEE_PET, EmoteType.SCHILDKROETEN_PET, EmoteType.SLIME_PET,
            EmoteType.KANINCHEN_PET, EmoteType.DUCK_PET, EmoteType.DUCK_PET_YELLOW, EmoteType.LAVA_WINGS,
            EmoteType.ENGEL_FLUEGEL, EmoteType.VOID_WING, EmoteType.STROHHUT, EmoteType.ENGELS_RING,
            EmoteType.VOID_HALO, EmoteType.ROTE_JACKE);
    /**
     * Built once in EmoteType declaration order, so the list contains both style and modifier
     * nametag entries, NAMETAG_FLIPPING included.
     */
    private static final List<EmoteType> NAMETAG_COSMETICS = Arrays.stream(EmoteType.values()).filter(ClientEmoteState::isNametagCosmetic).toList();
    private static final List<EmoteType> AURA_COSMETICS = Arrays.stream(EmoteType.values()).filter(ClientEmoteState::isAuraCosmetic).toList();
    private static final Map<Integer, ActiveEmote> EMOTES = new HashMap<>();
    private static final Map<Integer, Map<EmoteType, ActiveEmote>> COSMETICS = new HashMap<>();

    private ClientEmoteState() {
    }

    public static void play(int entityId, EmoteType emote, long gameTime) {
        ActiveEmote active = new ActiveEmote(emote, gameTime, SETTINGS);
        if (isCosmetic(emote)) {
            // putIfAbsent keeps the original start tick when the same cosmetic is played again, so
            // replaying it does not reset it.
            COSMETICS.computeIfAbsent(entityId, ignored -> new EnumMap<>(EmoteType.class)).putIfAbsent(emote, active);
        } else {
            // Replaces any emote already running on the entity and leaves its cosmetics untouched.
            EMOTES.put(entityId, active);
        }
    }

    /**
     * Removes only the regular emote; the entity's cosmetics stay.
     */
    public static void stop(int entityId) {
        EMOTES.remove(entityId);
    }

    /**
     * Clears the type from the cosmetic map if it is there, and clears the emote slot only when
     * the slot holds that same type. An emptied per-entity cosmetic map is left in place.
     */
    public static void stop(int entityId, EmoteType emote) {
        Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
        if (cosmetics != null) {
            cosmetics.remove(emote);
        }
        ActiveEmote active = EMOTES.get(entityId);
        if (active != null && active.type() == emote) {
            EMOTES.remove(entityId);
        }
    }

    public static ActiveEmote get(int entityId, long gameTime) {
        ActiveEmote active = EMOTES.get(entityId);
        // For example, WINKEN started at tick 100 lasts 60 ticks. A call at tick 159 still returns
        // it; a call at tick 160 removes it and returns null.
        if (active != null && !active.type().infinite() && gameTime - active.startTick() >= active.type().durationTicks()) {
            EMOTES.remove(entityId);
            return null;
        }
        return active;
    }

    public static ActiveEmote getCosmetic(int entityId, EmoteType emote, long gameTime) {
        Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
        // Returns null when the entity has no cosmetics at all or lacks this particular one.
        return cosmetics == null ? null : cosmetics.get(emote);
    }

    public static boolean isRealCosmeticActive(int entityId, EmoteType emote, long gameTime) {
        return getCosmetic(entityId, emote, gameTime) != null;
    }

    public static List<EmoteType> nametagCosmetics() {
        return NAMETAG_COSMETICS;
    }

    public static List<EmoteType> auraCosmetics() {
        return AURA_COSMETICS;
    }

    public static boolean isCosmetic(EmoteType emote) {
        return PLAIN_COSMETICS.contains(emote) || isParticleCosmetic(emote) || isAuraCosmetic(emote) || isNametagCosmetic(emote);
    }

    public static boolean isParticleCosmetic(EmoteType emote) {
        return emote.id().startsWith("particle_");
    }

    public static boolean isAuraCosmetic(EmoteType emote) {
        return emote.id().startsWith("aura_");
    }

    public static boolean isNametagCosmetic(EmoteType emote) {
        return emote.id().startsWith("nametag_");
    }

    public static boolean isNametagModifierCosmetic(EmoteType emote) {
        // NAMETAG_FLIPPING does not have the "nametag_mod_" prefix, so it is named here to count
        // as a modifier.
        return emote == EmoteType.NAMETAG_FLIPPING || emote.id().startsWith("nametag_mod_");
    }

    public static boolean isNametagStyleCosmetic(EmoteType emote) {
        // For example, NAMETAG_NEON is a style, while NAMETAG_MOD_WAVE and NAMETAG_FLIPPING are
        // not.
        return isNametagCosmetic(emote) && !isNametagModifierCosmetic(emote);
    }

    public static boolean isWingCosmetic(EmoteType emote) {
        return emote == EmoteType.LAVA_WINGS || emote == EmoteType.ENGEL_FLUEGEL || emote == EmoteType.VOID_WING;
    }

    public static boolean isExclusivePetCosmetic(EmoteType emote) {
        return emote == EmoteType.SLIME_PET || emote == EmoteType.KANINCHEN_PET;
    }

    public static boolean isDuckPetCosmetic(EmoteType emote) {
        return emote == EmoteType.DUCK_PET || emote == EmoteType.DUCK_PET_YELLOW;
    }
}
