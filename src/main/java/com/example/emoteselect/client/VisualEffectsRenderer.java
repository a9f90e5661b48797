/*
 * Holds a per-tick visual-effects hook whose body does nothing.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;

public final class VisualEffectsRenderer {
    private VisualEffectsRenderer() {
    }

    public static void tick(Minecraft client) {
    }
}
