// Stand-in for Minecraft (Blaze3D): key input queries
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public static boolean isKeyDown(Window window, int key) { return window.keysDown.contains(key); }

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
