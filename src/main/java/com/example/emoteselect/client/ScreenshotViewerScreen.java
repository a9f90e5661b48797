/*
 * A full-size viewer for a list of screenshot files. It opens over another screen and returns to
 * it on close. Each frame draws a themed panel, the current file's name and position, the image
 * scaled to fit, and previous/next buttons. Mouse clicks and the arrow keys move the shared index,
 * which is clamped so it never passes either end. The image's aspect ratio comes from its PNG
 * header and is cached per index, while the scaled texture comes from ScreenshotThumbnailCache at
 * the fitted size.
 */
package com.example.emoteselect.client;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class ScreenshotViewerScreen extends Screen {
	private final Screen parent;
	private final List<Path> screenshots;
	private int index;
	/**
	 * The index whose header was last read into imageWidth/imageHeight; the starting value of -1
	 * forces a read on the first frame.
	 */
	private int sizeIndex = -1;
	/**
	 * The aspect source for fittedSize. It falls back to 16 by 9 whenever the header can't be
	 * read.
	 */
	private int imageWidth;
	private int imageHeight;

	public ScreenshotViewerScreen(Screen parent, List<Path> screenshots, int index) {
		super(Component.literal(ClientTranslations.get("hub.gallery.screenshots")));
		this.parent = parent;
		this.screenshots = screenshots;
		// Clamps the start position. With an empty list size()-1 is -1, so the result is 0, and
		// rendering stops at the empty message before any get.
		this.index = Math.max(0, Math.min(index, screenshots.size() - 1));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractTransparentBackground(graphics);
		MenuTheme theme = EmoteSelectPreferences.menuTheme();
		int panelW = panelWidth();
		int panelH = panelHeight();
		int x = (width - panelW) / 2;
		// The top edge is kept at least 8 pixels down even when the panel is taller than the
		// screen.
		int y = Math.max(8, (height - panelH) / 2);
		graphics.fill(x + 5, y + 6, x + panelW + 5, y + panelH + 6, 0x99000000);
		graphics.fillGradient(x, y, x + panelW, y + panelH, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, panelW, panelH, theme.accent());
		graphics.fill(x, y, x + panelW, y + 42, theme.header());
		graphics.fill(x, y + 40, x + panelW, y + 42, theme.accent());
		graphics.text(font, "<", x + 10, y + 12, theme.accent());
		if (screenshots.isEmpty()) {
			graphics.centeredText(font, ClientTranslations.get("hub.gallery.empty_screenshots"), x + panelW / 2, y + panelH / 2, 0xFF9AA8C7);
			return;
		}
		Path screenshot = screenshots.get(index);
		String counter = (index + 1) + " / " + screenshots.size();
		// The name gets whatever width is left beside the back arrow and the right-aligned
		// counter, so a longer counter such as "10 / 12" shortens it.
		graphics.text(font, trim(fileName(screenshot), panelW - 60 - font.width(counter)), x + 28, y + 11, theme.text());
		graphics.text(font, counter, x + panelW - 18 - font.width(counter), y + 11, 0xFF9AA8C7);

		int areaW = panelW - 24;
		// The area is inset 12 on each side and starts 50 below the top, so its bottom (panelH -
		// 34) stays clear of the button row at panelH - 28.
		int areaH = panelH - 84;
		int[] size = fittedSize(screenshot, areaW, areaH);
		int imageX = x + 12 + (areaW - size[0]) / 2;
		int imageY = y + 50 + (areaH - size[1]) / 2;
		// The texture is requested at the fitted size, so its dimensions match the blit below
		// exactly.
		Identifier texture = ScreenshotThumbnailCache.texture(screenshot, size[0], size[1]);
		graphics.fill(imageX - 1, imageY - 1, imageX + size[0] + 1, imageY + size[1] + 1, 0xFF101827);
		// With no texture, a red mark is drawn in the middle of the framed area instead of the
		// image.
		if (texture == null) {
			graphics.centeredText(font, "!", imageX + size[0] / 2, imageY + size[1] / 2 - 4, 0xFFFF6B6B);
		} else {
			graphics.blit(RenderPipelines.GUI_TEXTURED, texture, imageX, imageY, 0.0F, 0.0F, size[0], size[1], size[0], size[1]);
		}
		// The enabled flag only changes how the buttons look. The clamps in mouseClicked and
		// keyPressed keep a click on a disabled end from moving the index.
		button(graphics, x + 12, y + panelH - 28, 60, "<", index > 0, mouseX, mouseY, theme);
		button(graphics, x + panelW - 72, y + panelH - 28, 60, ">", index < screenshots.size() - 1, mouseX, mouseY, theme);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() == 0) {
			int panelW = panelWidth();
			int panelH = panelHeight();
			int x = (width - panelW) / 2;
			// This repeats the layout maths of extractRenderState, so the hit boxes line up with
			// what was drawn.
			int y = Math.max(8, (height - panelH) / 2);
			// Hit box around the "<" drawn in the header, which returns to the parent screen.
			if (inside(event.x(), event.y(), x + 8, y + 8, 18, 24)) {
				onClose();
				return true;
			}
			if (inside(event.x(), event.y(), x + 12, y + panelH - 28, 60, 18)) {
				index = Math.max(0, index - 1);
				return true;
			}
			if (inside(event.x(), event.y(), x + panelW - 72, y + panelH - 28, 60, 18)) {
				// Clamped on both sides, so an empty list still yields 0.
				index = Math.max(0, Math.min(screenshots.size() - 1, index + 1));
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape and E both return to the parent screen.
		if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
			onClose();
			return true;
		}
		if (event.key() == GLFW.GLFW_KEY_LEFT) {
			index = Math.max(0, index - 1);
			return true;
		}
		if (event.key() == GLFW.GLFW_KEY_RIGHT) {
			index = Math.max(0, Math.min(screenshots.size() - 1, index + 1));
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		// Goes back to the screen that opened the viewer instead of closing every screen.
		Minecraft.getInstance().gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Keeps the game running while the viewer is open.
		return false;
	}

	private int panelWidth() {
		// The width is the screen width minus a 12-pixel margin on each side, capped at 640 and
		// never below 200. For example, a 500-wide screen gives 476.
		return Math.max(200, Math.min(width - 24, 640));
	}

	private int panelHeight() {
		// The height is the screen height minus 16, capped at 400 and never below 160.
		return Math.max(160, Math.min(height - 16, 400));
	}

	// The largest box with the screenshot's aspect that fits the area; the size comes from the PNG header.
	private int[] fittedSize(Path screenshot, int areaW, int areaH) {
		// The header is read only when the shown index changes, not every frame.
		if (sizeIndex != index) {
			sizeIndex = index;
			imageWidth = 16;
			imageHeight = 9;
			try (InputStream input = Files.newInputStream(screenshot)) {
				// These 24 bytes cover the signature, the first chunk's length and type, then
				// width and height. ByteBuffer reads them big-endian, which matches PNG.
				ByteBuffer header = ByteBuffer.wrap(input.readNBytes(24));
				// A short read, an unexpected chunk type word, or a non-positive dimension keeps
				// the 16 by 9 fallback.
				if (header.limit() == 24 && header.getInt(12) == 0x49484452 && header.getInt(16) > 0 && header.getInt(20) > 0) {
					imageWidth = header.getInt(16);
					imageHeight = header.getInt(20);
				}
			} catch (Exception ignored) {
			}
		}
		int w = areaW;
		// The image is fitted to the width first. For example, a 616 by 316 area and a 1920 by
		// 1080 image give h = round(346.5) = 347, which is too tall. So h becomes 316 and w =
		// round(561.8) = 562.
		int h = Math.round(areaW * imageHeight / (float) imageWidth);
		if (h > areaH) {
			h = areaH;
			w = Math.round(areaH * imageWidth / (float) imageHeight);
		}
		// Both sides are at least 1, so a tiny area never produces an empty texture request or
		// blit.
		return new int[] { Math.max(1, w), Math.max(1, h) };
	}

	private void button(GuiGraphicsExtractor graphics, int x, int y, int w, String label, boolean enabled, int mouseX, int mouseY, MenuTheme theme) {
		// A disabled button never shows the hover state.
		boolean hovered = enabled && inside(mouseX, mouseY, x, y, w, 18);
		graphics.fill(x, y, x + w, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
		graphics.outline(x, y, w, 18, hovered ? theme.text() : enabled ? theme.accent() : 0x884B5875);
		graphics.centeredText(font, label, x + w / 2, y + 5, enabled ? 0xFFFFFFFF : 0xFF6F7B93);
	}

	private String fileName(Path path) {
		String name = path.getFileName().toString();
		int dot = name.lastIndexOf('.');
		// With dot <= 0, names with no extension or starting with a dot stay whole. For example,
		// "shot.png" becomes "shot" and ".png" stays ".png".
		return dot <= 0 ? name : name.substring(0, dot);
	}

	private String trim(String value, int maxWidth) {
		if (font.width(value) <= maxWidth) {
			return value;
		}
		// The text is cut so that text plus ellipsis fits maxWidth. Math.max keeps the width from
		// going negative when maxWidth is narrower than "...".
		return font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width("..."))) + "...";
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// The left and top edges count as inside; the right and bottom edges do not.
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}
}
