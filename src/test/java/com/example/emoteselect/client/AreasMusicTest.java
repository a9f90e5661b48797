package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AreasMusicTest {
    @BeforeAll
    static void setUp() throws Exception {
        Path home = Files.createTempDirectory("areas-music");
        System.setProperty("user.home", home.toString());
        Minecraft.getInstance().gameDirectory = home.toFile();
    }

    private static TreeArea.Draft draft(String id, int minX, int maxX, int minZ, int maxZ) {
        return new TreeArea.Draft(id, "world:test", "minecraft:overworld", "Area", minX, maxX, minZ, maxZ,
                "Welcome", "", 0xFFFFFFFF, 0xFFB8C7E6, TreeArea.Style.TREE, TreeArea.Animation.FADE, "", false,
                "Bye", "", 0xFFFFFFFF, 0xFFB8C7E6);
    }

    @Test
    void containsUsesExclusiveMaximumAndOverlapNeedsSharedBlocks() {
        TreeArea area = draft("a", 0, 10, 0, 5).area();
        assertTrue(area.contains(0.0, 0.0));
        assertTrue(area.contains(9.99, 4.5));
        assertFalse(area.contains(10.0, 2.0));
        assertFalse(area.contains(-0.01, 2.0));
        assertTrue(area.overlaps(draft("b", 9, 20, 4, 8).area()));
        assertFalse(area.overlaps(draft("c", 10, 20, 0, 5).area()));
        assertFalse(area.overlaps(draft("d", 0, 10, 5, 9).area()));
        assertEquals(TreeArea.Style.TREE, TreeArea.Style.byName("no such style"));
        assertEquals(TreeArea.Animation.FADE, TreeArea.Animation.byName(null));
    }

    @Test
    void editorDraftSurvivesCornerRepick() throws Exception {
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        TreeAreaManager.register();
        TreeArea.Draft draft = draft("e", 0, 5, 0, 5);
        TreeAreaEditorScreen editor = new TreeAreaEditorScreen(new TreeAreasScreen(), draft, null);
        client.gui.setScreen(editor);
        int x = (editor.width - 340) / 2;
        int y = Math.max(8, (editor.height - 306) / 2);
        editor.mouseClicked(new MouseButtonEvent(x + 120, y + 53, 0), false);
        editor.charTyped(new CharacterEvent('!', 0));
        editor.mouseClicked(new MouseButtonEvent(x + 20, y + 48 + 8 * 22 + 5, 0), false);
        assertTrue(TreeAreaManager.selecting());

        AttackBlockCallback.EVENT.listeners().forEach(listener -> listener.interact(null, client.level, null, new BlockPos(-3, 64, 7), null));

        TreeAreaEditorScreen reopened = assertInstanceOf(TreeAreaEditorScreen.class, client.gui.screen());
        Field field = TreeAreaEditorScreen.class.getDeclaredField("draft");
        field.setAccessible(true);
        assertSame(draft, field.get(reopened));
        TreeArea area = draft.area();
        assertEquals("Area!", area.name());
        assertEquals(-3, area.minX());
        assertEquals(5, area.maxX());
        assertEquals(4, area.minZ());
        assertEquals(8, area.maxZ());
    }

    @Test
    void remoteSyncSetsAndClearsNametagText() {
        Minecraft client = Minecraft.getInstance();
        TreeMusicManager.handleRemoteSync(client, 42, "play", "Artist - Song.ogg", "");
        assertEquals("\u266A Artist - Song", TreeMusicManager.nametagText(42));
        TreeMusicManager.handleRemoteSync(client, 42, "stop", "", "");
        assertEquals("", TreeMusicManager.nametagText(42));
    }
}
