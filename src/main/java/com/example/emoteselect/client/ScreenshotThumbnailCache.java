/*
 * Supplies texture ids for downscaled screenshot thumbnails, caching up to 64 by file path and
 * requested size. The first request for a key starts an async decode and returns null. A later
 * call that finds the future done registers and uploads a DynamicTexture on the calling thread and
 * stores its id. A changed modification time replaces the entry, and every replaced or evicted
 * entry goes through release, which frees either the registered texture or the decoded image.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class ScreenshotThumbnailCache {
	/**
	 * Insertion-ordered, and get does not reorder it, so eviction removes the entry created
	 * earliest, not the one used least recently.
	 */
	private static final Map<String, CachedThumbnail> THUMBNAILS = new LinkedHashMap<>();

	private ScreenshotThumbnailCache() {
	}

	public static Identifier texture(Path screenshot, int width, int height) {
		// Null for bad arguments or a missing file; callers treat null as having no thumbnail to
		// show yet.
		if (screenshot == null || width <= 0 || height <= 0 || !Files.isRegularFile(screenshot)) {
			return null;
		}
		try {
			long modified = Files.getLastModifiedTime(screenshot).toMillis();
			// The size is part of the key, so one file at two sizes gets two entries.
			String key = screenshot.toAbsolutePath().normalize() + "|" + width + "x" + height;
			CachedThumbnail cached = THUMBNAILS.get(key);
			if (cached == null || cached.modified != modified) {
				// Decode and scale off the render thread; the caller shows its placeholder until then.
				cached = new CachedThumbnail(modified, CompletableFuture.supplyAsync(() -> load(screenshot, width, height)));
				// put returns the entry it replaced for this key, which is released here.
				release(THUMBNAILS.put(key, cached));
				// Removes the earliest entries until at most 64 remain.
				while (THUMBNAILS.size() > 64) {
					release(THUMBNAILS.remove(THUMBNAILS.keySet().iterator().next()));
				}
			}
			// Uploads only once per entry; a set id means the texture is ready.
			if (cached.id == null && cached.image.isDone()) {
				NativeImage image = cached.image.join();
				// A failed load keeps returning null and is not retried until the file's
				// modification time changes.
				if (image == null) {
					return null;
				}
				// The path combines the key's hash with the modification time, so a newer file
				// version gets a new id.
				Identifier id = Identifier.fromNamespaceAndPath(
						"emoteselect",
						"screenshot_thumb/" + Integer.toHexString(key.hashCode()) + "_" + Long.toHexString(modified)
				);
				DynamicTexture texture = new DynamicTexture(() -> "tree_screenshot_" + screenshot.getFileName(), image);
				Minecraft.getInstance().getTextureManager().register(id, texture);
				// Registers first, then uploads the pixels.
				texture.upload();
				cached.id = id;
			}
			return cached.id;
		} catch (Exception exception) {
			// Any failure while reading file metadata or registering yields null.
			return null;
		}
	}

	// A thumbnail not yet uploaded still holds its decoded image.
	private static void release(CachedThumbnail cached) {
		if (cached == null) {
			return;
		}
		if (cached.id != null) {
			// An uploaded thumbnail is released through the texture manager.
			Minecraft.getInstance().getTextureManager().release(cached.id);
		} else {
			// Otherwise the image is closed once the load completes, whether or not that has
			// happened yet.
			cached.image.thenAccept(image -> {
				if (image != null) {
					image.close();
				}
			});
		}
	}

	// Centre-crops the screenshot to the requested aspect and box-filters it down to width x height.
	private static NativeImage load(Path screenshot, int width, int height) {
		try (InputStream input = Files.newInputStream(screenshot); NativeImage source = NativeImage.read(input)) {
			// Source pixels per thumbnail pixel, taking the smaller ratio so the crop fills the
			// whole box. For 1920x1080 to 100x100: min(19.2, 10.8) = 10.8, so a 1080x1080 square
			// is used, with left = (1920 − 1080) / 2 = 420 and top = 0.
			double step = Math.min(source.getWidth() / (double) width, source.getHeight() / (double) height);
			double left = (source.getWidth() - width * step) / 2.0D;
			double top = (source.getHeight() - height * step) / 2.0D;
			NativeImage result = new NativeImage(width, height, false);
			for (int y = 0; y < height; y++) {
				int y0 = (int) (top + y * step);
				// Each output pixel averages the source rows [y0, y1), at least one row and
				// clamped to the image height; columns are handled the same way below.
				int y1 = Math.max(y0 + 1, Math.min(source.getHeight(), (int) (top + (y + 1) * step)));
				for (int x = 0; x < width; x++) {
					int x0 = (int) (left + x * step);
					int x1 = Math.max(x0 + 1, Math.min(source.getWidth(), (int) (left + (x + 1) * step)));
					long[] sum = new long[4];
					for (int sy = y0; sy < y1; sy++) {
						for (int sx = x0; sx < x1; sx++) {
							int pixel = source.getPixel(sx, sy);
							for (int channel = 0; channel < 4; channel++) {
								// Sums each 8-bit channel of the packed pixel separately.
								sum[channel] += pixel >>> (channel * 8) & 0xFF;
							}
						}
					}
					int count = (y1 - y0) * (x1 - x0);
					int pixel = 0;
					for (int channel = 0; channel < 4; channel++) {
						// Per-channel average, packed back in the same channel order.
						pixel |= (int) (sum[channel] / count) << (channel * 8);
					}
					result.setPixel(x, y, pixel);
				}
			}
			return result;
		} catch (Exception exception) {
			System.err.println("[TreeClient] Screenshot thumbnail failed for " + screenshot + ": " + exception);
			return null;
		}
	}

	private static final class CachedThumbnail {
		private final long modified;
		private final CompletableFuture<NativeImage> image;
		private Identifier id;

		private CachedThumbnail(long modified, CompletableFuture<NativeImage> image) {
			this.modified = modified;
			this.image = image;
		}
	}
}
