// Stand-in for Minecraft (Blaze3D): the game window; the host records which keys are held
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;

public class Window {
    /** Host side: GLFW codes of the keys held down. */
    public final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();

    public int getGuiScaledWidth() { return Minecraft.getInstance().gui.width; }
}
