package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.SkinWebStandIn;

class WaypointsSkinsTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void useTempHome() {
		System.setProperty("user.home", home.toString());
	}

	@Test
	void legacySkinGetsMirroredLeftLimbs() {
		NativeImage legacy = new NativeImage(64, 32, true);
		legacy.setPixel(10, 10, 0xFF112233); // head front
		legacy.setPixel(4, 20, 0xFF00FF00); // right leg front, first column
		legacy.setPixel(0, 20, 0xFF0000FF); // right leg outer side
		legacy.setPixel(44, 16, 0xFFFF0000); // right arm top
		NativeImage skin = TreeSkinImageNormalizer.normalize(legacy, "test");
		assertEquals(64, skin.getWidth());
		assertEquals(64, skin.getHeight());
		assertEquals(0xFF112233, skin.getPixel(10, 10));
		assertEquals(0xFF00FF00, skin.getPixel(23, 52)); // left leg front, mirrored
		assertEquals(0xFF0000FF, skin.getPixel(27, 52)); // outer side moves to the other edge
		assertEquals(0xFFFF0000, skin.getPixel(39, 48)); // left arm top, mirrored
		assertEquals(0, skin.getPixel(0, 48) >>> 24); // overlay slots stay empty

		NativeImage modern = new NativeImage(64, 64, true);
		assertSame(modern, TreeSkinImageNormalizer.normalize(modern, "test"));
	}

	@Test
	void deathWaypointIsAddedOnceAndRemovedWhenNear() {
		Minecraft client = Minecraft.getInstance();
		client.level = new ClientLevel(Level.OVERWORLD);
		client.player = new LocalPlayer(client.level, new GameProfile(UUID.randomUUID(), "Alice"));
		client.player.setPos(100.5, 64, -20.5);
		client.player.setHealth(0.0F);
		WaypointManager.tick(client);
		WaypointManager.tick(client);
		List<EmoteSelectPreferences.Waypoint> waypoints = EmoteSelectPreferences.waypoints();
		assertEquals(1, waypoints.size());
		EmoteSelectPreferences.Waypoint death = waypoints.get(0);
		assertTrue(death.death());
		assertEquals(List.of("minecraft:overworld", 100, 64, -21), List.of(death.dimension(), death.x(), death.y(), death.z()));

		client.player.setHealth(20.0F); // respawned far away: the waypoint stays
		client.player.setPos(0, 64, 0);
		WaypointManager.tick(client);
		assertEquals(1, EmoteSelectPreferences.waypoints().size());
		client.player.setPos(106, 64, -20); // back within 10 blocks
		WaypointManager.tick(client);
		assertTrue(EmoteSelectPreferences.waypoints().isEmpty());
		client.player = null;
		client.level = null;
	}

	@Test
	void browsedSkinIsSavedToTheLibraryThroughTheStandIn() throws Exception {
		SkinWebStandIn web = SkinWebStandIn.start(0);
		System.setProperty("emoteselect.skinApi", web.baseUrl());
		try {
			assertNull(SkinBrowseService.lookup("NoSuchPlayer").get(10, TimeUnit.SECONDS));
			SkinBrowseService.SearchPage page = SkinBrowseService.search("notc", 0, 12).get(10, TimeUnit.SECONDS);
			List<String> names = page.results().stream().map(SkinBrowseService.SkinResult::name).toList();
			assertEquals(List.of("Notch"), names); // the typed "notc" is not a player; Notch matches
			SkinBrowseService.SkinResult notch = page.results().get(0);
			assertTrue(notch.skinUrl().startsWith(web.baseUrl()));

			Path library = TreeUserStorage.skins("library");
			assertEquals(SkinBrowseService.SaveResult.SAVED, SkinBrowseService.saveSkin(notch, library, "Classic Notch").get(10, TimeUnit.SECONDS));
			List<TreeSkinLibrary.TreeSkin> skins = TreeSkinLibrary.list(library, false);
			assertEquals(1, skins.size());
			assertEquals("Classic Notch", skins.get(0).displayName());
			try (InputStream input = Files.newInputStream(skins.get(0).file()); NativeImage saved = NativeImage.read(input)) {
				assertEquals(64, saved.getHeight()); // the legacy 64x32 skin was stored in the 64x64 layout
			}
		} finally {
			System.clearProperty("emoteselect.skinApi");
			web.stop();
		}
	}
}
