package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;

public final class TreeSkinImageNormalizer {
	// Legacy limb faces (x, y, width, height) and where their mirrored copy goes in the left-limb slots, in 64 px units.
	private static final int[][] LEFT_LIMB_FACES = {
			{ 4, 16, 20, 48, 4, 4 }, { 8, 16, 24, 48, 4, 4 },
			{ 0, 20, 24, 52, 4, 12 }, { 4, 20, 20, 52, 4, 12 }, { 8, 20, 16, 52, 4, 12 }, { 12, 20, 28, 52, 4, 12 },
			{ 44, 16, 36, 48, 4, 4 }, { 48, 16, 40, 48, 4, 4 },
			{ 40, 20, 40, 52, 4, 12 }, { 44, 20, 36, 52, 4, 12 }, { 48, 20, 32, 52, 4, 12 }, { 52, 20, 44, 52, 4, 12 }
	};

	private TreeSkinImageNormalizer() {
	}

	public static NativeImage normalize(NativeImage image, String source) {
		int width = image.getWidth();
		int height = image.getHeight();
		if (width == height && width % 64 == 0) {
			return image;
		}
		if (width != height * 2 || width % 64 != 0) {
			image.close();
			throw new IllegalArgumentException("Unsupported skin size " + width + "x" + height + " in " + source);
		}
		// Legacy 64x32 layout: keep the top half, add the left arm and leg as mirrored copies of the right ones.
		int scale = width / 64;
		NativeImage result = new NativeImage(width, width, true);
		copy(image, result, 0, 0, 0, 0, width, height, false);
		for (int[] face : LEFT_LIMB_FACES) {
			copy(image, result, face[0] * scale, face[1] * scale, face[2] * scale, face[3] * scale, face[4] * scale, face[5] * scale, true);
		}
		image.close();
		return result;
	}

	private static void copy(NativeImage from, NativeImage to, int fromX, int fromY, int toX, int toY, int width, int height, boolean mirror) {
		for (int dy = 0; dy < height; dy++) {
			for (int dx = 0; dx < width; dx++) {
				to.setPixel(toX + (mirror ? width - 1 - dx : dx), toY + dy, from.getPixel(fromX + dx, fromY + dy));
			}
		}
	}
}
