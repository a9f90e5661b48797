package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TurtleShoulderScreen extends Screen {
    private static final int WIDTH = 236;
    private static final int HEIGHT = 122;

    private final Screen parent;

    public TurtleShoulderScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("turtle_pet.title")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.text(font, "<", x + 10, y + 14, theme.accent());
        graphics.text(font, ClientTranslations.get("turtle_pet.title"), x + 25, y + 13, theme.text());
        boolean right = EmoteSelectPreferences.isTurtlePetRightShoulder();
        drawButton(graphics, x + 18, y + 44, 200, ClientTranslations.get("turtle_pet.left"), mouseX, mouseY, right ? theme.accent() : theme.warmAccent());
        drawButton(graphics, x + 18, y + 72, 200, ClientTranslations.get("turtle_pet.right"), mouseX, mouseY, right ? theme.warmAccent() : theme.accent());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        if (event.button() != 0) {
            return super.mouseClicked(event, repeated);
        }
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        if (inside(event.x(), event.y(), x + 8, y + 8, 14, 18)) {
            onClose();
        } else if (inside(event.x(), event.y(), x + 18, y + 44, 200, 18)) {
            choose(false);
        } else if (inside(event.x(), event.y(), x + 18, y + 72, 200, 18)) {
            choose(true);
        } else {
            return super.mouseClicked(event, repeated);
        }
        return true;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void choose(boolean rightShoulder) {
        EmoteSelectPreferences.setTurtlePetRightShoulder(rightShoulder);
        EmoteSelectClient.sendFromMenu(EmoteType.SCHILDKROETEN_PET);
        onClose();
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : accent);
        graphics.centeredText(font, text, x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
