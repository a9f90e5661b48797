package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// GUI 640x360; the click positions are the centres of the screens' buttons.
class EmoteScreensTest {
    @TempDir
    static Path home;
    private static final Minecraft CLIENT = Minecraft.getInstance();
    private static final Screen PARENT = new Screen(Component.literal("parent")) { };

    @BeforeAll
    static void setUp() {
        System.setProperty("user.home", home.toString());
        CLIENT.level = new ClientLevel(Level.OVERWORLD);
        CLIENT.player = new LocalPlayer(CLIENT.level, new GameProfile(UUID.randomUUID(), "Alice"));
        CLIENT.level.players().add(CLIENT.player);
    }

    private static Screen open(Screen screen) {
        CLIENT.gui.setScreen(screen);
        return screen;
    }

    private static void click(Screen screen, double x, double y, int times) {
        for (int i = 0; i < times; i++) {
            screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        }
    }

    @Test
    void wheelSlotPlaysItsFavourite() {
        for (EmoteType emote : new EmoteType[] {EmoteType.WINKEN, EmoteType.TANZEN}) {
            if (!EmoteSelectPreferences.isFavorite(emote)) {
                EmoteSelectPreferences.toggleFavorite(emote);
            }
        }
        click(open(new EmoteWheelScreen()), 320, 257, 1); // second slot, at the bottom
        assertEquals(EmoteType.TANZEN, ClientEmoteState.get(CLIENT.player.getId(), CLIENT.level.getGameTime()).type());
        assertNull(CLIENT.gui.screen());
        click(open(new EmoteWheelScreen()), 320, 133, 1); // first slot, at the top
        assertEquals(EmoteType.WINKEN, ClientEmoteState.get(CLIENT.player.getId(), CLIENT.level.getGameTime()).type());
    }

    @Test
    void duckChoiceIsWornAndSaved() {
        click(open(new DuckPetTextureScreen(PARENT)), 320, 199, 1); // yellow duck
        assertTrue(EmoteSelectPreferences.enabledCosmetics().contains(EmoteType.DUCK_PET_YELLOW));
        assertSame(PARENT, CLIENT.gui.screen());
    }

    @Test
    void turtleShoulderIsSavedAndPetWorn() {
        click(open(new TurtleShoulderScreen(PARENT)), 320, 199, 1); // right shoulder
        assertTrue(EmoteSelectPreferences.isTurtlePetRightShoulder());
        assertTrue(EmoteSelectPreferences.enabledCosmetics().contains(EmoteType.SCHILDKROETEN_PET));
        assertSame(PARENT, CLIENT.gui.screen());
    }

    @Test
    void studioValuesAreClamped() {
        Screen studio = open(new NametagStudioScreen(PARENT));
        click(studio, 420, 217, 40); // name scale +
        assertEquals(1.75F, EmoteSelectPreferences.nametagScale(), 1.0E-4F);
        click(studio, 214, 217, 40); // name scale -
        assertEquals(0.55F, EmoteSelectPreferences.nametagScale(), 1.0E-4F);
        click(studio, 420, 239, 20); // icon scale +
        assertEquals(3.0F, EmoteSelectPreferences.nametagIconScale(), 1.0E-4F);
        click(studio, 320, 151, 1); // icon: first after "none"
        assertEquals(NametagCustomization.Icon.values()[0].id(), EmoteSelectPreferences.nametagIcon());
        click(studio, 320, 173, 3); // position cycles ABOVE -> LEFT -> RIGHT -> ABOVE
        assertEquals("ABOVE", EmoteSelectPreferences.nametagIconPosition());
        click(studio, 320, 195, NametagCustomization.Frame.values().length + 1); // frame cycles back to "none"
        assertEquals("none", EmoteSelectPreferences.nametagFrame());
        boolean fade = EmoteSelectPreferences.nametagDistanceFade();
        click(studio, 320, 261, 1);
        assertEquals(!fade, EmoteSelectPreferences.nametagDistanceFade());
        studio.keyPressed(new KeyEvent(256, 0, 0));
        assertSame(PARENT, CLIENT.gui.screen());
    }
}
