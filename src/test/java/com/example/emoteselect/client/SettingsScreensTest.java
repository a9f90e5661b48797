package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import com.example.emoteselect.client.EmoteSelectPreferences.TntOptimizerMode;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Feature settings screens driven through their own input methods, laid out in the default 640x360 GUI. */
class SettingsScreensTest {
    private static final int ROW_X = (640 - FeatureSettingsScreen.WIDTH) / 2 + 18;
    private static final int ROW_CENTER_X = ROW_X + FeatureSettingsScreen.ROW_WIDTH / 2;

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
        Minecraft.getInstance().gameDirectory = home.toFile();
    }

    /** Top of a panel with {@code content} px of free area and {@code rows} rows, as FeatureSettingsScreen centres it. */
    private static int top(int content, int rows) {
        return Math.max(8, (360 - (50 + content + rows * 22 + 32)) / 2);
    }

    private static int rowY(int content, int rows, int row) {
        return top(content, rows) + 50 + content + row * 22 + 9;
    }

    private static int bottomY(int content, int rows) {
        return top(content, rows) + 50 + content + rows * 22 + 32 - 28 + 9;
    }

    private static Screen open(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
        return screen;
    }

    private static void click(Screen screen, double x, double y) {
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    private static void clickPill(Screen screen, int content, int rows) {
        click(screen, ROW_X + FeatureSettingsScreen.WIDTH - 18 - 86 + 34, top(content, rows) + 19);
    }

    private static void key(Screen screen, int key) {
        screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    @Test
    void blockOutlineScreenWritesSwitchRainbowWidthAndReset() {
        Screen screen = open(new BlockOutlineSettingsScreen());
        boolean enabled = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_OUTLINE.id());
        clickPill(screen, 0, 3);
        assertNotEquals(enabled, EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_OUTLINE.id()));

        boolean rainbow = EmoteSelectPreferences.blockOutlineRainbow();
        click(screen, ROW_CENTER_X, rowY(0, 3, 1));
        assertNotEquals(rainbow, EmoteSelectPreferences.blockOutlineRainbow());

        click(screen, ROW_X, rowY(0, 3, 2));
        assertEquals(1.0F, EmoteSelectPreferences.blockOutlineWidth(), 0.001F);
        screen.mouseDragged(new MouseButtonEvent(ROW_CENTER_X, rowY(0, 3, 2), 0), 107, 0);
        assertEquals(4.5F, EmoteSelectPreferences.blockOutlineWidth(), 0.001F);
        screen.mouseDragged(new MouseButtonEvent(ROW_X + 400, 0, 0), 300, 0);
        assertEquals(8.0F, EmoteSelectPreferences.blockOutlineWidth(), 0.001F);
        screen.mouseReleased(new MouseButtonEvent(ROW_X + 400, 0, 0));
        screen.mouseDragged(new MouseButtonEvent(ROW_X, 0, 0), -400, 0);
        assertEquals(8.0F, EmoteSelectPreferences.blockOutlineWidth(), 0.001F, "released slider no longer follows the mouse");

        click(screen, ROW_X + 52, bottomY(0, 3));
        assertEquals(2.0F, EmoteSelectPreferences.blockOutlineWidth(), 0.001F);
        assertEquals(0xFF55FFFF, EmoteSelectPreferences.blockOutlineColor());

        click(screen, ROW_CENTER_X, rowY(0, 3, 0));
        assertInstanceOf(ColorPickerScreen.class, Minecraft.getInstance().gui.screen());
        open(screen);
        click(screen, ROW_X + 110 + 52, bottomY(0, 3));
        assertInstanceOf(UiSettingsScreen.class, Minecraft.getInstance().gui.screen());
    }

    @Test
    void tntScreenSwitchesModeAndModsCardTogetherAndDebug() {
        EmoteSelectPreferences.setTntOptimizerMode(TntOptimizerMode.OFF);
        Screen screen = open(new TntOptimizerSettingsScreen());
        clickPill(screen, 0, 2);
        assertEquals(TntOptimizerMode.BALANCED, EmoteSelectPreferences.tntOptimizerMode());
        assertEquals(true, EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TNT_OPTIMIZER.id()));
        click(screen, ROW_CENTER_X, rowY(0, 2, 0));
        assertEquals(TntOptimizerMode.OFF, EmoteSelectPreferences.tntOptimizerMode());
        assertEquals(false, EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TNT_OPTIMIZER.id()));

        boolean debug = EmoteSelectPreferences.tntOptimizerDebug();
        click(screen, ROW_CENTER_X, rowY(0, 2, 1));
        assertNotEquals(debug, EmoteSelectPreferences.tntOptimizerDebug());
        key(screen, 256);
        assertInstanceOf(UiSettingsScreen.class, Minecraft.getInstance().gui.screen());
    }

    @Test
    void slidersMapTheTrackOntoEachRange() {
        Screen colors = open(new ColorSaturationSettingsScreen());
        click(colors, ROW_X, rowY(0, 4, 0));
        assertEquals(-1.0F, EmoteSelectPreferences.colorSaturationHue(), 0.001F);
        click(colors, ROW_X, rowY(0, 4, 2));
        assertEquals(0.02F, EmoteSelectPreferences.colorSaturationBrightness(), 0.001F);
        click(colors, ROW_X + FeatureSettingsScreen.ROW_WIDTH - 0.01, rowY(0, 4, 3));
        assertEquals(2.0F, EmoteSelectPreferences.colorSaturationContrast(), 0.001F);
        click(colors, ROW_X + 52, bottomY(0, 4));
        assertEquals(0.0F, EmoteSelectPreferences.colorSaturationHue(), 0.001F);
        assertEquals(1.0F, EmoteSelectPreferences.colorSaturationContrast(), 0.001F);

        Screen armor = open(new ArmorVisibilityScreen());
        click(armor, ROW_X + FeatureSettingsScreen.ROW_WIDTH / 4.0, rowY(0, 4, 1));
        assertEquals(0.25F, EmoteSelectPreferences.armorVisibility(EquipmentSlot.CHEST), 0.001F);
        click(armor, ROW_X + 1, rowY(0, 4, 3));
        assertEquals(0.0F, EmoteSelectPreferences.armorVisibility(EquipmentSlot.FEET), "near zero snaps to 0");
    }

    @Test
    void deathMessageFieldSavesTypedTemplateAndReturnsToParent() {
        Screen parent = new UiSettingsScreen();
        Screen screen = open(new CustomDeathMessageScreen(parent));
        int fieldY = top(36, 0) + 50 + 12 + 8;
        click(screen, ROW_CENTER_X, fieldY);
        "  Hi there".codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
        key(screen, 259);
        key(screen, 257);
        assertEquals("Hi ther", EmoteSelectPreferences.customDeathMessageTemplate("default"));

        click(screen, ROW_CENTER_X, fieldY);
        screen.charTyped(new CharacterEvent('e', 0));
        key(screen, 256);
        assertEquals("Hi there", EmoteSelectPreferences.customDeathMessageTemplate("default"));
        assertSame(screen, Minecraft.getInstance().gui.screen(), "Escape in the field only ends editing");

        click(screen, ROW_X + 52, bottomY(36, 0));
        assertEquals("", EmoteSelectPreferences.customDeathMessageTemplate("default"));
        key(screen, 256);
        assertSame(parent, Minecraft.getInstance().gui.screen());
    }
}
