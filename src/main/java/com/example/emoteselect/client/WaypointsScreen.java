/*
 * Lists saved waypoints five at a time and lets the player add one at their current block, or
 * recolour, rename or delete existing ones. Every change is written through
 * EmoteSelectPreferences. The name field has two modes: with renaming null it names a new waypoint
 * coloured newColor, otherwise it edits the waypoint held in renaming and the add button reads
 * Done. Edits go through replace(), which removes the waypoint and adds a changed copy, so any
 * reference held across an edit must switch to the returned copy, as the colour callback does.
 */
package com.example.emoteselect.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class WaypointsScreen extends Screen {
	private static final int WIDTH = 340;
	private static final int HEIGHT = 244;
	private static final int ROWS = 5;
	private static final int ROW_WIDTH = 274;
	private static final int ROW_HEIGHT = 26;

	private String name = "";
	private boolean nameFocused;
	/**
	 * Colour for the next new waypoint; the picker callback ORs in 0xFF000000, so the alpha byte
	 * stays FF.
	 */
	private int newColor = 0xFF65C7FF;
	/**
	 * Waypoint being edited, or null while the field names a new one; rows compare against it with
	 * equals to draw the highlight.
	 */
	private EmoteSelectPreferences.Waypoint renaming;
	private int scroll;

	public WaypointsScreen() {
		super(Component.literal(ClientTranslations.get("hub.waypoints")));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractTransparentBackground(graphics);
		MenuTheme theme = EmoteSelectPreferences.menuTheme();
		int x = (width - WIDTH) / 2;
		int y = Math.max(8, (height - HEIGHT) / 2);
		graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
		graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
		graphics.fill(x, y, x + WIDTH, y + 42, theme.header());
		graphics.fill(x, y + 40, x + WIDTH, y + 42, theme.accent());
		graphics.text(font, "<", x + 10, y + 12, theme.accent());
		graphics.text(font, ClientTranslations.get("hub.waypoints"), x + 28, y + 11, theme.text());

		drawNameField(graphics, x + 18, y + 54, mouseX, mouseY);
		if (renaming == null) {
			graphics.fill(x + 214, y + 54, x + 232, y + 72, newColor);
			graphics.outline(x + 214, y + 54, 18, 18, inside(mouseX, mouseY, x + 214, y + 54, 18, 18) ? 0xFFFFFFFF : theme.accent());
		}
		button(graphics, x + 238, y + 54, 84, 18, ClientTranslations.get(renaming == null ? "waypoints.add" : "common.done"), mouseX, mouseY, theme.warmAccent());

		List<EmoteSelectPreferences.Waypoint> waypoints = EmoteSelectPreferences.waypoints();
		// Same clamp as the row list below: with 7 waypoints the largest scroll is 2, and with 5
		// or fewer it is 0.
		scroll = Math.max(0, Math.min(scroll, waypoints.size() - ROWS));
		for (int i = 0; i < Math.min(ROWS, waypoints.size() - scroll); i++) {
			// Rows start 30 pixels apart but are only ROW_HEIGHT (26) tall, leaving room for the
			// shadow drawn 4 pixels lower.
			drawWaypoint(graphics, waypoints.get(scroll + i), x + 18, y + 82 + i * 30, mouseX, mouseY);
		}
		if (waypoints.isEmpty()) {
			graphics.centeredText(font, ClientTranslations.get("waypoints.empty"), x + WIDTH / 2, y + 150, 0xFF9AA8C7);
		}
		button(graphics, x + WIDTH - 42, y + 82, 24, 18, "^", mouseX, mouseY, theme.accent());
		button(graphics, x + WIDTH - 42, y + 210, 24, 18, "v", mouseX, mouseY, theme.accent());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() != 0) {
			return super.mouseClicked(event, doubleClick);
		}
		int x = (width - WIDTH) / 2;
		int y = Math.max(8, (height - HEIGHT) / 2);
		double mx = event.x();
		double my = event.y();
		// Every left click first sets focus by whether it hit the name field, so a click elsewhere
		// unfocuses it without clearing name or renaming.
		nameFocused = inside(mx, my, x + 18, y + 54, 190, 18);
		if (nameFocused) {
			return true;
		}
		// Hit area for the "<" drawn in the header.
		if (inside(mx, my, x + 8, y + 8, 18, 24)) {
			onClose();
			return true;
		}
		if (renaming == null && inside(mx, my, x + 214, y + 54, 18, 18)) {
			Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, ClientTranslations.get("common.color_title", ClientTranslations.get("hub.waypoints")),
					newColor, color -> newColor = color | 0xFF000000));
			return true;
		}
		if (inside(mx, my, x + 238, y + 54, 84, 18)) {
			submitName();
			return true;
		}
		List<EmoteSelectPreferences.Waypoint> waypoints = EmoteSelectPreferences.waypoints();
		if (inside(mx, my, x + WIDTH - 42, y + 82, 24, 18)) {
			scroll = Math.max(0, scroll - 1);
			return true;
		}
		if (inside(mx, my, x + WIDTH - 42, y + 210, 24, 18)) {
			scroll = Math.min(Math.max(0, waypoints.size() - ROWS), scroll + 1);
			return true;
		}
		for (int i = 0; i < Math.min(ROWS, waypoints.size() - scroll); i++) {
			EmoteSelectPreferences.Waypoint waypoint = waypoints.get(scroll + i);
			int rowX = x + 18;
			int rowY = y + 82 + i * 30;
			if (inside(mx, my, rowX + 10, rowY + 6, 14, 14)) {
				// A one-element array lets the lambda swap its captured waypoint. Each pick must
				// pass the latest copy, because replace() returns a waypoint no longer in the list
				// unchanged.
				EmoteSelectPreferences.Waypoint[] current = { waypoint };
				Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, ClientTranslations.get("common.color_title", waypoint.name()),
						waypoint.color(), color -> {
							EmoteSelectPreferences.Waypoint replaced = replace(current[0], current[0].name(), color | 0xFF000000);
							// If the recoloured waypoint is also being renamed, renaming follows
							// the new copy so Done still finds it in the list.
							if (current[0].equals(renaming)) {
								renaming = replaced;
							}
							current[0] = replaced;
						}));
				return true;
			}
			if (inside(mx, my, rowX + 192, rowY + 6, 44, 14)) {
				// Loads the waypoint's name into the field and focuses it; the next submit
				// replaces this waypoint instead of adding one.
				renaming = waypoint;
				name = waypoint.name();
				nameFocused = true;
				return true;
			}
			if (inside(mx, my, rowX + 240, rowY + 6, 28, 14)) {
				EmoteSelectPreferences.removeWaypoint(waypoint);
				// Deleting the waypoint under rename also clears the field, so Done cannot act on
				// a removed entry.
				if (waypoint.equals(renaming)) {
					renaming = null;
					name = "";
				}
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// While focused, Backspace, Enter and Escape are consumed; Escape unfocuses and cancels
		// any rename without closing the screen.
		if (nameFocused) {
			if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !name.isEmpty()) {
				name = name.substring(0, name.length() - 1);
				return true;
			}
			if (event.key() == GLFW.GLFW_KEY_ENTER) {
				submitName();
				return true;
			}
			if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
				nameFocused = false;
				renaming = null;
				name = "";
				return true;
			}
			return super.keyPressed(event);
		}
		// Only when the field is unfocused do Escape and E leave to the hub.
		if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (nameFocused && event.isAllowedChatCharacter()) {
			// Names are capped at 32 characters; further allowed characters are swallowed.
			if (name.length() < 32) {
				name += event.codepointAsString();
			}
			return true;
		}
		return super.charTyped(event);
	}

	@Override
	public void onClose() {
		// Closing returns to EmoteSelectHubScreen rather than to the game.
		Minecraft.getInstance().gui.setScreen(new EmoteSelectHubScreen());
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	// Adds a waypoint at the player's block, or applies the rename in progress.
	private void submitName() {
		Minecraft client = Minecraft.getInstance();
		if (renaming != null) {
			replace(renaming, name, renaming.color());
		} else if (client.player != null && client.level != null) {
			EmoteSelectPreferences.addWaypoint(name, newColor, client.level.dimension().identifier().toString(),
					client.player.getBlockX(), client.player.getBlockY(), client.player.getBlockZ(), false);
		} else {
			return;
		}
		renaming = null;
		name = "";
		nameFocused = false;
	}

	// An edit removes the waypoint and adds the changed copy, which then comes last.
	private static EmoteSelectPreferences.Waypoint replace(EmoteSelectPreferences.Waypoint old, String name, int color) {
		// A waypoint no longer listed is returned as is, so a stale reference never adds a
		// duplicate.
		if (!EmoteSelectPreferences.waypoints().contains(old)) {
			return old;
		}
		EmoteSelectPreferences.removeWaypoint(old);
		EmoteSelectPreferences.addWaypoint(name, color, old.dimension(), old.x(), old.y(), old.z(), old.death());
		List<EmoteSelectPreferences.Waypoint> waypoints = EmoteSelectPreferences.waypoints();
		return waypoints.get(waypoints.size() - 1);
	}

	private void drawNameField(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, x, y, 190, 18);
		graphics.fill(x, y, x + 190, y + 18, 0xAA0A0D14);
		graphics.outline(x, y, 190, 18, nameFocused ? 0xFFFFFFFF : hovered ? 0xFF65C7FF : 0x774B5875);
		// An empty, unfocused field shows the translated placeholder in grey; a focused one shows
		// the text with an underscore cursor.
		String text = name.isEmpty() && !nameFocused ? ClientTranslations.get("waypoints.name") : name + (nameFocused ? "_" : "");
		graphics.text(font, trim(text, 178), x + 6, y + 5, name.isEmpty() && !nameFocused ? 0xFF6F7B93 : 0xFFFFFFFF);
	}

	private void drawWaypoint(GuiGraphicsExtractor graphics, EmoteSelectPreferences.Waypoint waypoint, int x, int y, int mouseX, int mouseY) {
		Minecraft client = Minecraft.getInstance();
		boolean hovered = inside(mouseX, mouseY, x, y, ROW_WIDTH, ROW_HEIGHT);
		graphics.fill(x + 3, y + 4, x + ROW_WIDTH + 3, y + ROW_HEIGHT + 4, 0x66000000);
		graphics.fill(x, y, x + ROW_WIDTH, y + ROW_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
		graphics.outline(x, y, ROW_WIDTH, ROW_HEIGHT, waypoint.equals(renaming) ? 0xFFFFD166 : hovered ? 0xFFFFFFFF : 0x884B5875);
		graphics.fill(x, y, x + 4, y + ROW_HEIGHT, waypoint.color());
		graphics.fill(x + 10, y + 6, x + 24, y + 20, waypoint.color());
		graphics.outline(x + 10, y + 6, 14, 14, inside(mouseX, mouseY, x + 10, y + 6, 14, 14) ? 0xFFFFFFFF : 0xFF05070D);
		graphics.text(font, trim(waypoint.name(), 156), x + 30, y + 4, waypoint.death() ? 0xFFFF6868 : 0xFFFFFFFF);
		// Drops the "minecraft:" prefix, e.g. "minecraft:the_nether" at 10 64 -3 reads "the_nether
		// 10 64 -3".
		String info = waypoint.dimension().replace("minecraft:", "") + "  " + waypoint.x() + " " + waypoint.y() + " " + waypoint.z();
		// Distance appears only in the waypoint's own dimension, measured from the player to the
		// block centre and rounded to whole metres.
		if (client.player != null && client.level != null && waypoint.dimension().equals(client.level.dimension().identifier().toString())) {
			info += "  " + Math.round(Math.sqrt(client.player.distanceToSqr(waypoint.x() + 0.5D, waypoint.y() + 0.5D, waypoint.z() + 0.5D))) + "m";
		}
		graphics.text(font, trim(info, 156), x + 30, y + 15, 0xFF9AA8C7);
		button(graphics, x + 192, y + 6, 44, 14, ClientTranslations.get("waypoints.rename"), mouseX, mouseY, 0xFF65C7FF);
		button(graphics, x + 240, y + 6, 28, 14, ClientTranslations.get("waypoints.delete_short"), mouseX, mouseY, 0xFFFF6868);
	}

	private void button(GuiGraphicsExtractor graphics, int x, int y, int w, int h, String label, int mouseX, int mouseY, int accent) {
		boolean hovered = inside(mouseX, mouseY, x, y, w, h);
		graphics.fill(x, y, x + w, y + h, hovered ? 0xEE263246 : 0xCC171C29);
		graphics.outline(x, y, w, h, hovered ? 0xFFFFFFFF : accent);
		// Label y is (h - 8) / 2 below the top: 3 pixels for the 14-high row buttons, 5 for the
		// 18-high ones.
		graphics.centeredText(font, trim(label, w - 6), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
	}

	private String trim(String value, int maxWidth) {
		String safe = value == null ? "" : value;
		if (font.width(safe) <= maxWidth) {
			return safe;
		}
		return font.plainSubstrByWidth(safe, Math.max(0, maxWidth - font.width("..."))) + "...";
	}

	private static boolean inside(double x, double y, int left, int top, int width, int height) {
		// Right and bottom edges are excluded, so the rename button ending at x + 236 and the
		// delete button at x + 240 never overlap.
		return x >= left && y >= top && x < left + width && y < top + height;
	}
}
