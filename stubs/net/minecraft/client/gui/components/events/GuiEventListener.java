// Stand-in for Minecraft: a focusable GUI element
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {}
