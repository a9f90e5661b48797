package com.example.emoteselect;

import com.example.emoteselect.network.ChatEventPayload;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EmoteTypeTest {
    @Test
    void byIdFindsKnownIdsAndRejectsOthers() {
        assertEquals(EmoteType.DUCK_PET_YELLOW, EmoteType.byId("duck_pet_yellow"));
        assertEquals(EmoteType.NAMETAG_MOD_WAVE, EmoteType.byId("nametag_mod_wave"));
        assertNull(EmoteType.byId("no_such_emote"));
        assertNull(EmoteType.byId("stop:strohhut"));
        assertNull(EmoteType.byId(""));
        assertNull(EmoteType.byId(null));
    }

    @Test
    void payloadSurvivesItsCodec() {
        ChatEventPayload payload = new ChatEventPayload("uuid", "Bob", "Alice", "Hallo Bob", "shot.png", 1_700_000_000_000L, "incoming");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ChatEventPayload.CODEC.encode(buffer, payload);
        assertEquals(payload, ChatEventPayload.CODEC.decode(buffer));
    }
}
