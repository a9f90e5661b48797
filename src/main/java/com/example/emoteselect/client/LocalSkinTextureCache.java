/*
 * Turns PNG skin files on disk into registered dynamic textures and reuses them while the file's
 * modification time is unchanged. Entries are keyed by the normalized absolute path, and at most
 * 64 are kept. Each replaced, evicted or invalidated entry has its texture released from the
 * texture manager.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class LocalSkinTextureCache {
	/**
	 * Insertion order sets eviction order; putting again under an existing key does not move that
	 * key, so the first-inserted key is evicted first.
	 */
	private static final Map<String, CachedTexture> TEXTURES = new LinkedHashMap<>();

	private LocalSkinTextureCache() {
	}

	public static Identifier texture(Path path) {
		// Returns null for a null or missing path and on any failure; failures are not cached, so
		// the next call tries again.
		if (path == null || !Files.isRegularFile(path)) {
			return null;
		}
		try {
			long modified = Files.getLastModifiedTime(path).toMillis();
			String key = path.toAbsolutePath().normalize().toString();
			CachedTexture cached = TEXTURES.get(key);
			if (cached != null && cached.modified == modified) {
				return cached.id;
			}
			try (InputStream input = Files.newInputStream(path)) {
				NativeImage image = TreeSkinImageNormalizer.normalize(NativeImage.read(input), path.toString());
				// The id includes the path hash and the modification time, so an edited file gets
				// a new id, for example "local_skin/<hash>_<mtime>".
				Identifier id = Identifier.fromNamespaceAndPath(
						"emoteselect",
						"local_skin/" + Integer.toHexString(key.hashCode()) + "_" + Long.toHexString(modified)
				);
				DynamicTexture texture = new DynamicTexture(() -> "tree_local_skin_" + path.getFileName(), image);
				Minecraft.getInstance().getTextureManager().register(id, texture);
				texture.upload();
				// put returns the previous entry for this path, and release frees its stale
				// texture.
				release(TEXTURES.put(key, new CachedTexture(id, modified)));
				// Evict the oldest entries once the cache is full.
				while (TEXTURES.size() > 64) {
					release(TEXTURES.remove(TEXTURES.keySet().iterator().next()));
				}
				return id;
			}
		} catch (Exception exception) {
			System.err.println("[TreeClient] Local skin texture failed for " + path + ": " + exception);
			return null;
		}
	}

	public static void invalidate(Path path) {
		if (path != null) {
			release(TEXTURES.remove(path.toAbsolutePath().normalize().toString()));
		}
	}

	private static void release(CachedTexture cached) {
		if (cached != null) {
			Minecraft.getInstance().getTextureManager().release(cached.id());
		}
	}

	private record CachedTexture(Identifier id, long modified) {
	}
}
