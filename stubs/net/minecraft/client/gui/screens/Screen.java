// Stand-in for Minecraft: base of the mod's screens; the host forwards input to it and draws it each frame
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public Font font;
    public int width;
    public int height;

    protected Screen(Component title) { this.title = title; }

    /** Host side: called when the screen is opened, with the GUI size. */
    public void init(Font font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;
    }

    public Component getTitle() { return title; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public boolean isPauseScreen() { return true; }

    public boolean keyPressed(KeyEvent event) {
        // Escape (256) always closes here. The game first asks shouldCloseOnEsc and also moves
        // focus with Tab and the arrow keys.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) { return false; }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    public boolean mouseReleased(MouseButtonEvent event) { return false; }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) { return false; }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }

    public void setFocused(GuiEventListener listener) {}
}
