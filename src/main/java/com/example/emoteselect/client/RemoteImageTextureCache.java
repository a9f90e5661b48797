/*
 * Downloads images by URL and keeps their bytes and registered textures. Shared maps hold
 * in-flight or finished downloads, textures and raw bytes. texture polls without blocking and
 * returns null until the download is done, then builds and registers the texture once. bytes gives
 * the raw data as a future. Every public method is synchronized on the class, and at most 64 byte
 * entries are kept, evicted oldest first together with their texture and download.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class RemoteImageTextureCache {
	private static final HttpClient HTTP = HttpClient.newBuilder()
			.followRedirects(HttpClient.Redirect.NORMAL)
			.build();
	/**
	 * One future per URL, shared by texture and bytes, so each URL is fetched once until it is
	 * removed after a failure, an invalidation or an eviction.
	 */
	private static final Map<String, CompletableFuture<byte[]>> DOWNLOADS = new HashMap<>();
	private static final Map<String, Identifier> TEXTURES = new HashMap<>();
	private static final Map<String, byte[]> BYTES = new LinkedHashMap<>();

	private RemoteImageTextureCache() {
	}

	public static synchronized Identifier texture(String url) {
		if (url == null || url.isBlank()) {
			return null;
		}
		Identifier loaded = TEXTURES.get(url);
		if (loaded != null) {
			return loaded;
		}
		// computeIfAbsent starts a download only when none is recorded for this URL.
		CompletableFuture<byte[]> future = DOWNLOADS.computeIfAbsent(url, RemoteImageTextureCache::download);
		// Still downloading: the caller retries on a later frame.
		if (!future.isDone()) {
			return null;
		}
		try {
			byte[] bytes = future.join();
			// Null or empty data means the download failed; removing the future lets a later call
			// start a new one.
			if (bytes == null || bytes.length == 0) {
				DOWNLOADS.remove(url);
				return null;
			}
			putBytes(url, bytes);
			NativeImage image = TreeSkinImageNormalizer.normalize(NativeImage.read(new ByteArrayInputStream(bytes)), url);
			// The id depends only on the URL hash, so the same URL always maps to the same id.
			Identifier id = Identifier.fromNamespaceAndPath("emoteselect", "remote_skin/" + Integer.toHexString(url.hashCode()));
			DynamicTexture texture = new DynamicTexture(() -> "tree_remote_skin", image);
			Minecraft.getInstance().getTextureManager().register(id, texture);
			texture.upload();
			TEXTURES.put(url, id);
			return id;
		} catch (Exception ignored) {
			DOWNLOADS.remove(url);
			return null;
		}
	}

	public static synchronized CompletableFuture<byte[]> bytes(String url) {
		if (url == null || url.isBlank()) {
			return CompletableFuture.completedFuture(null);
		}
		byte[] cached = BYTES.get(url);
		if (cached != null) {
			return CompletableFuture.completedFuture(cached);
		}
		// The callback runs when the download completes, possibly on the HTTP client's thread, and
		// locks the class through putBytes or invalidate.
		return DOWNLOADS.computeIfAbsent(url, RemoteImageTextureCache::download).thenApply(bytes -> {
			if (bytes != null && bytes.length > 0) {
				putBytes(url, bytes);
			} else {
				// A failed download clears every entry for the URL, so the next request retries.
				invalidate(url);
			}
			return bytes;
		});
	}

	public static synchronized void invalidate(String url) {
		if (url == null || url.isBlank()) {
			return;
		}
		BYTES.remove(url);
		release(TEXTURES.remove(url));
		DOWNLOADS.remove(url);
	}

	private static synchronized void putBytes(String url, byte[] bytes) {
		// Re-putting an existing URL keeps its place in the eviction order.
		BYTES.put(url, bytes);
		// Evict the oldest entries together with their texture and download.
		while (BYTES.size() > 64) {
			String first = BYTES.keySet().iterator().next();
			BYTES.remove(first);
			release(TEXTURES.remove(first));
			DOWNLOADS.remove(first);
		}
	}

	// putBytes can evict on the download thread, so the texture is released on the render thread.
	private static void release(Identifier id) {
		if (id != null) {
			Minecraft.getInstance().execute(() -> Minecraft.getInstance().getTextureManager().release(id));
		}
	}

	private static CompletableFuture<byte[]> download(String url) {
		// The request goes to the address built by SkinBrowseService.endpoint from the URL;
		// non-2xx responses and exceptions both complete with null.
		HttpRequest request = HttpRequest.newBuilder(URI.create(SkinBrowseService.endpoint(url)))
				.GET()
				.header("Accept", "image/png")
				.build();
		return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
				.thenApply(response -> response.statusCode() >= 200 && response.statusCode() < 300 ? response.body() : null)
				.exceptionally(ignored -> null);
	}
}
