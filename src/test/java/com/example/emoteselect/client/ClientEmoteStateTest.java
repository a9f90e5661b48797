/*
 * Checks ClientEmoteState, a static store keyed by entity id: play starts an emote at a tick,
 * lookups take the current tick, and stop ends it.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientEmoteStateTest {
    @Test
    void finiteEmoteExpiresAfterItsLength() {
        // Each test uses its own id because the state is static and outlives a single test.
        ClientEmoteState.play(1, EmoteType.WINKEN, 100L);
        assertEquals(EmoteType.WINKEN, ClientEmoteState.get(1, 100L + EmoteType.WINKEN.durationTicks() - 1).type());
        // The end is exclusive: at start plus durationTicks the emote has already expired.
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
        // Playing a cosmetic type leaves the ordinary emote slot empty.
        assertNull(ClientEmoteState.get(3, 0L));
        assertTrue(ClientEmoteState.isRealCosmeticActive(3, EmoteType.STROHHUT, 5L));
        ClientEmoteState.stop(3, EmoteType.STROHHUT);
        assertNull(ClientEmoteState.getCosmetic(3, EmoteType.STROHHUT, 5L));
    }
}
