/*
 * Holds one running emote: its type, its start tick and its stop conditions.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

public record ActiveEmote(EmoteType type, long startTick, Settings settings) {
    public record Settings(boolean disableOnMove, boolean disableOnHit) {
    }
}
