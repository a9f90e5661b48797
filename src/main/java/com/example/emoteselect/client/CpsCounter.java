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
        if (attackDown && !attackWasDown) {
            click(System.currentTimeMillis());
        }
        attackWasDown = attackDown;
    }

    public static int cps() {
        return cps(System.currentTimeMillis());
    }

    static void click(long nowMillis) {
        CLICKS.addLast(nowMillis);
    }

    static int cps(long nowMillis) {
        while (!CLICKS.isEmpty() && nowMillis - CLICKS.peekFirst() >= WINDOW_MILLIS) {
            CLICKS.removeFirst();
        }
        return CLICKS.size();
    }
}
