// Stand-in for Minecraft: the GUI root holding the open screen and the HUD
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    /** Host side: the scaled GUI size screens are laid out in. */
    public int width = 640;
    public int height = 360;
    private Screen screen;

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(Minecraft.getInstance().font, width, height);
    }
}
