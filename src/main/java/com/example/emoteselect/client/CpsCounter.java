/*
 * Counts attack-key presses within the last second. tick records a timestamp on each press, and
 * cps drops timestamps that are 1000 ms old or more before returning how many remain. Having no
 * player or level clears both the queue and the key state.
 */
package com.example.emoteselect.client;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;

public final class CpsCounter {
    private static final long WINDOW_MILLIS = 1000L;
    private static final ArrayDeque<Long> CLICKS = new ArrayDeque<>();

    private static boolean attackWasDown;

    private CpsCounter() {
    }

    public static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            CLICKS.clear();
            attackWasDown = false;
            return;
        }
        boolean attackDown = client.options.keyAttack.isDown();
        // Only the change from released to pressed counts, so holding the key down adds a single
        // click.
        if (attackDown && !attackWasDown) {
            CLICKS.addLast(System.currentTimeMillis());
        }
        attackWasDown = attackDown;
    }

    public static int cps() {
        long nowMillis = System.currentTimeMillis();
        while (!CLICKS.isEmpty() && nowMillis - CLICKS.peekFirst() >= WINDOW_MILLIS) {
            CLICKS.removeFirst();
        }
        return CLICKS.size();
    }
}
