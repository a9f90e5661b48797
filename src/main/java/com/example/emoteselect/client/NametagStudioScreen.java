/*
 * Edits the nametag preferences in a fixed 260x256 panel: a live preview at the top, then 18 px
 * controls 22 px apart. These are cycling buttons for icon, icon position and frame, -/+ steppers
 * for name scale and icon scale, a distance-fade toggle and Done. Every click writes straight to
 * EmoteSelectPreferences and the next frame reads the values back, so the screen keeps no state
 * except its parent. Rendering and mouseClicked repeat the same coordinates separately, so moving
 * a control means changing both.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class NametagStudioScreen extends Screen {
    private static final int WIDTH = 260;
    private static final int HEIGHT = 256;
    /**
     * Stored position values. Lowercased, they also form translation keys such as
     * nametag.studio.position.left, and drawPreview switches on the same strings.
     */
    private static final List<String> POSITIONS = List.of("ABOVE", "LEFT", "RIGHT");

    private final Screen parent;

    public NametagStudioScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("nametag.studio.title")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 38, theme.header());
        graphics.fill(x, y + 36, x + WIDTH, y + 38, theme.accent());
        graphics.text(font, ClientTranslations.get("nametag.studio.title"), x + 16, y + 13, theme.text());
        drawPreview(graphics, x + WIDTH / 2, y + 66);

        String icon = EmoteSelectPreferences.nametagIcon();
        String frame = EmoteSelectPreferences.nametagFrame();
        button(graphics, x + 18, y + 94, WIDTH - 36, ClientTranslations.get("nametag.studio.icon", choiceLabel("icon", icon)), mouseX, mouseY, theme);
        // The position key is built from the stored value, lowercased with Locale.ROOT so the key
        // does not depend on the system locale.
        button(graphics, x + 18, y + 116, WIDTH - 36, ClientTranslations.get("nametag.studio.icon_position",
                ClientTranslations.get("nametag.studio.position." + EmoteSelectPreferences.nametagIconPosition().toLowerCase(Locale.ROOT))), mouseX, mouseY, theme);
        button(graphics, x + 18, y + 138, WIDTH - 36, ClientTranslations.get("nametag.studio.frame", choiceLabel("frame", frame)), mouseX, mouseY, theme);
        // Stepper rows are drawn at the same y values (160 and 182) that mouseClicked tests.
        stepper(graphics, x + 18, y + 160, ClientTranslations.get("nametag.studio.name_scale", scaleText(EmoteSelectPreferences.nametagScale())), mouseX, mouseY, theme);
        stepper(graphics, x + 18, y + 182, ClientTranslations.get("nametag.studio.icon_scale", scaleText(EmoteSelectPreferences.nametagIconScale())), mouseX, mouseY, theme);
        button(graphics, x + 18, y + 204, WIDTH - 36, ClientTranslations.get("nametag.studio.distance_fade",
                ClientTranslations.get(EmoteSelectPreferences.nametagDistanceFade() ? "common.on" : "common.off")), mouseX, mouseY, theme);
        button(graphics, x + WIDTH / 2 - 50, y + 230, 100, ClientTranslations.get("common.done"), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        double mouseX = event.x();
        double mouseY = event.y();
        // Only the first matching control reacts, tested top to bottom.
        if (inside(mouseX, mouseY, x + 18, y + 94, WIDTH - 36, 18)) {
            // Cycles to the next icon id and wraps after the last one.
            EmoteSelectPreferences.setNametagIcon(next(iconIds(), EmoteSelectPreferences.nametagIcon()));
        } else if (inside(mouseX, mouseY, x + 18, y + 116, WIDTH - 36, 18)) {
            EmoteSelectPreferences.setNametagIconPosition(next(POSITIONS, EmoteSelectPreferences.nametagIconPosition()));
        } else if (inside(mouseX, mouseY, x + 18, y + 138, WIDTH - 36, 18)) {
            EmoteSelectPreferences.setNametagFrame(next(frameIds(), EmoteSelectPreferences.nametagFrame()));
        } else if (inside(mouseX, mouseY, x + 18, y + 160, 18, 18) || inside(mouseX, mouseY, x + WIDTH - 36, y + 160, 18, 18)) {
            // The side of the panel decides the sign. Rounding to hundredths stops float drift, so
            // repeated 0.05 steps stay on exact values like 1.05.
            float step = mouseX < x + WIDTH / 2 ? -0.05F : 0.05F;
            EmoteSelectPreferences.setNametagScale(Math.round((EmoteSelectPreferences.nametagScale() + step) * 100.0F) / 100.0F);
        } else if (inside(mouseX, mouseY, x + 18, y + 182, 18, 18) || inside(mouseX, mouseY, x + WIDTH - 36, y + 182, 18, 18)) {
            // Icon scale moves in 0.25 steps, rounded the same way.
            float step = mouseX < x + WIDTH / 2 ? -0.25F : 0.25F;
            EmoteSelectPreferences.setNametagIconScale(Math.round((EmoteSelectPreferences.nametagIconScale() + step) * 100.0F) / 100.0F);
        } else if (inside(mouseX, mouseY, x + 18, y + 204, WIDTH - 36, 18)) {
            EmoteSelectPreferences.toggleNametagDistanceFade();
        } else if (inside(mouseX, mouseY, x + WIDTH / 2 - 50, y + 230, 100, 18)) {
            onClose();
        } else {
            // Every handled click returns true; anything else goes to the superclass.
            return super.mouseClicked(event, doubleClick);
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

    // The own name with the chosen frame items around it and the icon above, left or right of it.
    private void drawPreview(GuiGraphicsExtractor graphics, int centerX, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        // A fixed placeholder name when no player exists, for example when opened from the title
        // screen.
        String name = minecraft.player == null ? "Steve" : minecraft.player.getName().getString();
        NametagCustomization.Frame frame = NametagCustomization.frame(EmoteSelectPreferences.nametagFrame());
        NametagCustomization.Icon icon = NametagCustomization.icon(EmoteSelectPreferences.nametagIcon());
        // Half the name width plus 22 px per side when a frame is shown. For a 40 px name: half =
        // 20 + 22 = 42, "[" sits at centerX - 42, the frame item spans centerX - 38 to - 22, and
        // the name starts at - 20.
        int half = font.width(name) / 2 + (frame == null ? 0 : 22);
        graphics.centeredText(font, name, centerX, y, 0xFFFFFFFF);
        if (frame != null) {
            graphics.text(font, "[", centerX - half, y, 0xFFFFFFFF);
            graphics.text(font, "]", centerX + half - font.width("]"), y, 0xFFFFFFFF);
            // Items are 16 px tall and raised 4 px to sit on the text line.
            graphics.item(frame.stack(), centerX - half + 4, y - 4);
            graphics.item(frame.stack(), centerX + half - 20, y - 4);
        }
        if (icon != null) {
            // Any value other than LEFT or RIGHT draws the icon above, centred (-8 for a 16 px
            // item) and 22 px up.
            switch (EmoteSelectPreferences.nametagIconPosition()) {
                case "LEFT" -> graphics.item(icon.stack(), centerX - half - 20, y - 4);
                case "RIGHT" -> graphics.item(icon.stack(), centerX + half + 4, y - 4);
                default -> graphics.item(icon.stack(), centerX - 8, y - 22);
            }
        }
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : theme.accent());
        graphics.centeredText(font, label, x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private void stepper(GuiGraphicsExtractor graphics, int x, int y, String label, int mouseX, int mouseY, MenuTheme theme) {
        button(graphics, x, y, 18, "-", mouseX, mouseY, theme);
        // x + WIDTH - 54 equals panel x + WIDTH - 36, the same square as the "+" hit test.
        button(graphics, x + WIDTH - 54, y, 18, "+", mouseX, mouseY, theme);
        // The label is centred across the full row width between the two squares.
        graphics.centeredText(font, label, x + (WIDTH - 36) / 2, y + 5, theme.text());
    }

    private static String choiceLabel(String kind, String id) {
        // "none" has its own string; other ids use their translation, or the raw id when none
        // exists.
        return "none".equals(id) ? ClientTranslations.get("nametag.studio.none") : ClientTranslations.getOrDefault("nametag." + kind + "." + id, id);
    }

    private static String scaleText(float scale) {
        // 1.25 becomes "1.25x"; Locale.ROOT keeps the dot as the decimal separator.
        return String.format(Locale.ROOT, "%.2fx", scale);
    }

    private static String next(List<String> choices, String current) {
        // An unknown current value has index -1, so (−1 + 1) % size picks the first choice; the
        // last choice wraps to the first.
        return choices.get((choices.indexOf(current) + 1) % choices.size());
    }

    private static List<String> iconIds() {
        // "none" first, then the enum ids in declaration order; the list is rebuilt on each click.
        List<String> ids = new ArrayList<>(List.of("none"));
        for (NametagCustomization.Icon icon : NametagCustomization.Icon.values()) {
            ids.add(icon.id());
        }
        return ids;
    }

    private static List<String> frameIds() {
        List<String> ids = new ArrayList<>(List.of("none"));
        for (NametagCustomization.Frame frame : NametagCustomization.Frame.values()) {
            ids.add(frame.id());
        }
        return ids;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
