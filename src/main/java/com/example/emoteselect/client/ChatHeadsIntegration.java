/*
 * Exposes a static sync() hook whose body does no work.
 */
package com.example.emoteselect.client;

public final class ChatHeadsIntegration {
    private ChatHeadsIntegration() {
    }

    public static void sync() {
    }
}
