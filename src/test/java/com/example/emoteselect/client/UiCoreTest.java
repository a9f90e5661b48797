package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class UiCoreTest {
    @Test
    void fillsPlaceholdersInOrder() {
        assertEquals("XYZ: 12 / 64 / -7", ClientTranslations.get("hud.coords", 12, 64, -7));
        assertEquals("Leben: 7.5 / 20.0", ClientTranslations.get("block_info.health", 7.5F, 20.0F));
        assertEquals("Alice und Bob sind jetzt Freunde!", ClientTranslations.get("friends.now_friends", "Alice", "Bob"));
    }

    @Test
    void missingKeysShowTheKeyOrTheFallback() {
        assertEquals("emote.no_such_emote", ClientTranslations.get("emote.no_such_emote"));
        assertEquals("emote.no_such_emote", ClientTranslations.get("emote.no_such_emote", "x"));
        assertEquals("Winken", ClientTranslations.getOrDefault("emote.no_such_emote", "Winken"));
        assertEquals("Kreis", ClientTranslations.getOrDefault("hub.crosshair.preset.circle", "CIRCLE"));
    }

    @Test
    void sectionTitlesMatchTheWordsEmoteSelectScreenCompares() {
        assertEquals("Hut", ClientTranslations.get("emote.group.hat"));
        assertEquals("Körper", ClientTranslations.get("emote.group.body"));
        assertEquals("Wings", ClientTranslations.get("emote.group.wings"));
        assertEquals("Pets", ClientTranslations.get("emote.group.pets"));
        assertEquals("T-Shirts", ClientTranslations.get("emote.group.tshirts"));
        assertEquals("Animation", ClientTranslations.get("emote.section.animation"));
    }

    @Test
    void colorPickerHandsTheChosenColourToTheCallbackOnDone() {
        Screen parent = new Screen(Component.literal("parent")) { };
        List<Integer> chosen = new ArrayList<>();
        Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(parent, "Farbe", 0xFF123456, chosen::add));
        Screen picker = Minecraft.getInstance().gui.screen();
        int x = (picker.width - 220) / 2;
        int y = (picker.height - 180) / 2;
        picker.mouseClicked(new MouseButtonEvent(x + 197, y + 90, 0), false); // red slider, right end
        picker.mouseClicked(new MouseButtonEvent(x + 22, y + 110, 0), false); // green slider, left end
        assertEquals(List.of(), chosen);
        picker.mouseClicked(new MouseButtonEvent(x + 40, y + 155, 0), false); // Done
        assertEquals(List.of(0xFFFF0056), chosen);
        assertSame(parent, Minecraft.getInstance().gui.screen());

        Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(parent, "Farbe", 0xFF123456, chosen::add));
        Minecraft.getInstance().gui.screen().keyPressed(new KeyEvent(256, 0, 0));
        assertEquals(1, chosen.size());
        assertSame(parent, Minecraft.getInstance().gui.screen());
        Minecraft.getInstance().gui.setScreen(null);
    }
}
