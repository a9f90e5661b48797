package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;

/** Ticks the switched-on visual effects. */
public final class VisualEffectsRenderer {
    private VisualEffectsRenderer() {
    }

    public static void tick(Minecraft client) {
        // VisualEffect defines no effects yet, so there is nothing to drive.
    }
}
