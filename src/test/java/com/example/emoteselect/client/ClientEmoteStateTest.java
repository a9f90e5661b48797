package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientEmoteStateTest {
    @Test
    void finiteEmoteExpiresAfterItsLength() {
        ClientEmoteState.play(1, EmoteType.WINKEN, 100L);
        assertEquals(EmoteType.WINKEN, ClientEmoteState.get(1, 100L + EmoteType.WINKEN.durationTicks() - 1).type());
        assertNull(ClientEmoteState.get(1, 100L + EmoteType.WINKEN.durationTicks()));
    }

    @Test
    void infiniteEmoteStaysUntilStopped() {
        ClientEmoteState.play(2, EmoteType.TANZEN, 0L);
        assertNotNull(ClientEmoteState.get(2, 1_000_000L));
        ClientEmoteState.stop(2);
        assertNull(ClientEmoteState.get(2, 1_000_000L));
    }

    @Test
    void cosmeticsAreToggledApartFromTheEmote() {
        ClientEmoteState.play(3, EmoteType.STROHHUT, 0L);
        assertNull(ClientEmoteState.get(3, 0L));
        assertTrue(ClientEmoteState.isRealCosmeticActive(3, EmoteType.STROHHUT, 5L));
        ClientEmoteState.stop(3, EmoteType.STROHHUT);
        assertNull(ClientEmoteState.getCosmetic(3, EmoteType.STROHHUT, 5L));
    }

    @Test
    void cosmeticPredicates() {
        assertTrue(ClientEmoteState.isCosmetic(EmoteType.VOID_WING));
        assertFalse(ClientEmoteState.isCosmetic(EmoteType.TANZEN));
        assertTrue(ClientEmoteState.isParticleCosmetic(EmoteType.PARTICLE_GLOW));
        assertTrue(ClientEmoteState.isAuraCosmetic(EmoteType.AURA_WITHER));
        assertTrue(ClientEmoteState.isNametagModifierCosmetic(EmoteType.NAMETAG_FLIPPING));
        assertTrue(ClientEmoteState.isNametagStyleCosmetic(EmoteType.NAMETAG_PULSE));
        assertFalse(ClientEmoteState.isNametagStyleCosmetic(EmoteType.NAMETAG_MOD_PULSE));
        assertTrue(ClientEmoteState.isDuckPetCosmetic(EmoteType.DUCK_PET_YELLOW));
        assertTrue(ClientEmoteState.isExclusivePetCosmetic(EmoteType.KANINCHEN_PET));
        assertFalse(ClientEmoteState.isExclusivePetCosmetic(EmoteType.BEE_PET));
    }

    @Test
    void nametagLookupsIgnoreNoneAndUnknownIds() {
        assertNull(NametagCustomization.frame("none"));
        assertNull(NametagCustomization.frame(null));
        assertNull(NametagCustomization.icon("none"));
        assertNull(NametagCustomization.icon("no_such_icon"));
        assertNotNull(NametagCustomization.icon(NametagCustomization.Icon.DIAMOND.id()));
    }
}
