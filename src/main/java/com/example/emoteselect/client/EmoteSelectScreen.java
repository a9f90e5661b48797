/*
 * Draws and drives a paged selection menu beside a column of category tabs. Each frame and each
 * click recompute a Layout from the window size, then build or reuse a filtered Entry list for the
 * current category and search text, then place the visible part of that list as cards. The
 * category and scroll position are static, so they outlive a closed screen, while search text,
 * focus and add-friend mode belong to one instance. Paging counts card slots, four to a page, and
 * scrollOffset holds the entry-list index where the page starts. Clicks toggle favorites or
 * preferences, send emotes and cosmetics, answer requests or open other screens.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EmoteSelectScreen extends Screen {
	/**
	 * Fixed pixel sizes that do not scale with the window: the panel is 252 by 190, and two
	 * 98-wide card columns with a 7-pixel gap fill 203 of that width.
	 */
	private static final int PANEL_WIDTH = 252;
	private static final int PANEL_HEIGHT = 190;
	private static final int TAB_WIDTH = 70;
	private static final int TAB_HEIGHT = 24;
	private static final int TAB_GAP = 6;
	private static final int HEADER_HEIGHT = 54;
	private static final int CARD_WIDTH = 98;
	private static final int CARD_HEIGHT = 38;
	private static final int CARD_GAP_X = 7;
	private static final int CARD_GAP_Y = 7;
	private static final int BUNDLE_CARD_HEIGHT = 83;
	private static final int CARD_COLUMNS = 2;
	/**
	 * A page holds four card slots as two rows of two; a bundle card uses all four and a section
	 * header uses none.
	 */
	private static final int VISIBLE_CARDS = 4;
	private static final int SECTION_HEIGHT = 10;
	private static final int ARROW_SIZE = 18;
	/**
	 * Static, so the last chosen category survives the screen and is reused by the no-argument
	 * constructor.
	 */
	private static Category category = Category.EMOTES;
	/**
	 * Index into the entry list, not a card number, where the shown page starts; static like the
	 * category and clamped against the current list before each use.
	 */
	private static int scrollOffset;
	/**
	 * Raw typed text, at most 28 UTF-16 chars; it is normalised by searchable before matching.
	 */
	private String search = "";
	private boolean searchFocused;
	/**
	 * In the friends category this swaps the friend list for online players who are not yet
	 * friends, and changes the search placeholder.
	 */
	private boolean addingFriend;
	/**
	 * Set by a press on the slider row and cleared by any mouse release, so drags move the slider
	 * only after a press landed on it.
	 */
	private boolean draggingParticleScale;
	/**
	 * Key built in entries from category, normalised search and entriesSignature; the list is
	 * rebuilt only when the key text changes.
	 */
	private String cachedEntriesKey = "";
	private List<Entry> cachedEntries = List.of();

	public EmoteSelectScreen() {
		// The title text comes from the translation table and is fixed when the screen is built.
		super(Component.literal(ClientTranslations.get("hub.menu")));
	}

	public EmoteSelectScreen(Category category) {
		this();
		// Writes the shared static field, so this choice also applies to later screens opened with
		// the no-argument constructor.
		EmoteSelectScreen.category = category;
		// Opening for a given category always starts on the first page.
		scrollOffset = 0;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Full-screen dim comes first, so everything later is painted on top of it.
		graphics.fill(0, 0, this.width, this.height, 0xD8090B12);
		Layout layout = layout();
		// Drop shadow offset 5 right and 6 down from the panel.
		graphics.fill(layout.panelX + 5, layout.panelY + 6, layout.panelX + PANEL_WIDTH + 5, layout.panelY + PANEL_HEIGHT + 6, 0x99000000);
		graphics.fillGradient(layout.panelX, layout.panelY, layout.panelX + PANEL_WIDTH, layout.panelY + PANEL_HEIGHT, 0xF0070A12, 0xF0182034);
		graphics.outline(layout.panelX, layout.panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xCC75C9FF);
		graphics.fill(layout.panelX, layout.panelY, layout.panelX + PANEL_WIDTH, layout.panelY + HEADER_HEIGHT, 0xEE1A2438);
		// Two-pixel accent line along the bottom edge of the 54-pixel header band.
		graphics.fill(layout.panelX, layout.panelY + HEADER_HEIGHT - 2, layout.panelX + PANEL_WIDTH, layout.panelY + HEADER_HEIGHT, 0xFF65C7FF);
		graphics.fill(layout.panelX + 12, layout.panelY + 11, layout.panelX + 17, layout.panelY + 34, 0xFFFFD166);
		drawText(graphics, category.title(), layout.panelX + 24, layout.panelY + 9, 0xFFFFFFFF);
		drawText(graphics, category.subtitle(), layout.panelX + 24, layout.panelY + 24, 0xFFB8C7E6);
		drawSearch(graphics, layout.searchX, layout.searchY, mouseX, mouseY);
		if (category == Category.FRIENDS) {
			drawAddFriendButton(graphics, layout.addFriendX(), layout.searchY, mouseX, mouseY);
		}
		if (hasParticleScaleSlider()) {
			drawParticleScaleSlider(graphics, layout, mouseX, mouseY);
		}
		// Tabs stack downward 30 pixels apart, tab height 24 plus gap 6.
		List<Category> tabs = tabs();
		for (int i = 0; i < tabs.size(); i++) {
			drawTab(graphics, layout.tabX, layout.tabY + i * (TAB_HEIGHT + TAB_GAP), tabs.get(i), mouseX, mouseY);
		}
		// The aura tab is drawn alone to the right of the panel, not in the left column.
		if (showAuraTab()) {
			drawTab(graphics, layout.auraTabX(), layout.tabY, Category.AURA, mouseX, mouseY);
		}
		List<Entry> entries = entries();
		// Clamped because the list can have shrunk since the last frame after a search or data
		// change, which would leave the offset past the last page.
		scrollOffset = clampedOffset(entries);
		for (VisibleEntry visible : visibleEntries(layout, entries)) {
			Entry entry = visible.entry;
			// Section headers take only the row position; they have no hover, click or card body.
			if (entry.section) {
				drawSectionHeader(graphics, layout, entry.label, visible.card.y);
				continue;
			}
			Card card = visible.card;
			// Entry kind is chosen in this order: emote, bundle, friend or location request, and
			// otherwise a plain player name.
			if (entry.emote != null) {
				drawEmoteCard(graphics, card, entry.emote, mouseX, mouseY);
			} else if (entry.bundle != null) {
				drawBundleCard(graphics, layout, card, entry.bundle, mouseX, mouseY);
			} else if (entry.request || entry.locationRequest) {
				drawRequestCard(graphics, card, entry.label, entry.locationRequest, mouseX, mouseY);
			} else {
				drawFriendCard(graphics, card, entry.label, mouseX, mouseY);
			}
		}
		if (entries.isEmpty()) {
			graphics.centeredText(this.font, ClientTranslations.get("common.nothing_found"), layout.panelX + PANEL_WIDTH / 2, layout.panelY + 112, 0xFF9AA7BD);
		}
		drawScrollArrows(graphics, layout, entries, mouseX, mouseY);
		graphics.fill(layout.panelX + 12, layout.panelY + PANEL_HEIGHT - 22, layout.panelX + PANEL_WIDTH - 12, layout.panelY + PANEL_HEIGHT - 21, 0x333C4761);
		graphics.centeredText(this.font, footer(), layout.panelX + PANEL_WIDTH / 2, layout.panelY + PANEL_HEIGHT - 14, 0xFF8EA0C4);
		// Drawn last so the name preview and the studio button sit above the rest of the frame.
		if (category == Category.NAMETAG) {
			drawNametagOverview(graphics);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only the left button is handled here; other buttons go straight to the base class.
		if (event.button() != 0) {
			return super.mouseClicked(event, doubleClick);
		}
		Layout layout = layout();
		double mouseX = event.x();
		double mouseY = event.y();
		// Every left click sets focus to whether it hit the search box, so clicking anywhere else
		// drops the focus.
		searchFocused = inside(mouseX, mouseY, layout.searchX, layout.searchY, layout.searchWidth, ARROW_SIZE);
		if (searchFocused) {
			return true;
		}
		// The plus button enters add mode, focuses an emptied search box and jumps to page one so
		// the online list starts at the top.
		if (category == Category.FRIENDS && inside(mouseX, mouseY, layout.addFriendX(), layout.searchY, ARROW_SIZE, ARROW_SIZE)) {
			addingFriend = true;
			searchFocused = true;
			search = "";
			scrollOffset = 0;
			return true;
		}
		// The studio button sits 23 below the search box, the same place drawNametagOverview
		// paints it.
		if (category == Category.NAMETAG && inside(mouseX, mouseY, layout.searchX, layout.searchY + 23, layout.searchWidth, ARROW_SIZE)) {
			Minecraft.getInstance().gui.setScreen(new NametagStudioScreen(this));
			return true;
		}
		// The slider row is 12 tall, starting 24 below the search box; it exists only in the
		// particle and arrow trail categories, so it never overlaps the nametag button.
		if (hasParticleScaleSlider() && inside(mouseX, mouseY, layout.searchX, layout.searchY + 24, layout.searchWidth, 12)) {
			draggingParticleScale = true;
			// The press already sets the value, so a click without dragging still jumps the knob.
			updateParticleScale(mouseX, layout);
			return true;
		}
		List<Category> tabs = tabs();
		for (int i = 0; i < tabs.size(); i++) {
			Category tab = tabs.get(i);
			int tabY = layout.tabY + i * (TAB_HEIGHT + TAB_GAP);
			if (inside(mouseX, mouseY, layout.tabX, tabY, TAB_WIDTH, TAB_HEIGHT)) {
				// The chat and games tabs open their own screens instead of switching this
				// screen's category.
				if (tab == Category.CHAT) {
					Minecraft.getInstance().gui.setScreen(new FriendChatScreen());
					return true;
				}
				if (tab == Category.GAMES) {
					Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
					return true;
				}
				switchCategory(tab);
				return true;
			}
		}
		if (showAuraTab() && inside(mouseX, mouseY, layout.auraTabX(), layout.tabY, TAB_WIDTH, TAB_HEIGHT)) {
			switchCategory(Category.AURA);
			return true;
		}
		List<Entry> entries = entries();
		// Arrows move a whole page; they also react when not drawn, and scroll then stays on the
		// first page because its range is zero.
		if (inside(mouseX, mouseY, layout.arrowX, layout.upArrowY, ARROW_SIZE, ARROW_SIZE)) {
			scroll(entries, -VISIBLE_CARDS);
			return true;
		}
		if (inside(mouseX, mouseY, layout.arrowX, layout.downArrowY, ARROW_SIZE, ARROW_SIZE)) {
			scroll(entries, VISIBLE_CARDS);
			return true;
		}
		// Clamped again so the hit boxes below match the cards drawn in the last frame.
		scrollOffset = clampedOffset(entries);
		for (VisibleEntry visible : visibleEntries(layout, entries)) {
			Entry entry = visible.entry;
			if (entry.section) {
				continue;
			}
			Card card = visible.card;
			// Bundle cards are hit-tested as 196 by 83, all other cards as 98 by 38.
			int entryWidth = entry.bundle == null ? CARD_WIDTH : bundleCardWidth(layout);
			int entryHeight = entry.bundle == null ? CARD_HEIGHT : BUNDLE_CARD_HEIGHT;
			if (!inside(mouseX, mouseY, card.x, card.y, entryWidth, entryHeight)) {
				continue;
			}
			if (entry.bundle != null) {
				// A bundle card toggles: an active bundle is cleared, any other is applied with
				// its arrow trail.
				if (isActiveBundle(entry.bundle)) {
					EmoteSelectClient.clearCosmeticBundle();
				} else {
					EmoteSelectClient.applyCosmeticBundle(entry.bundle.cosmetics, entry.bundle.arrowTrail);
				}
				return true;
			}
			// The star corner, 14 by 14 near the top right, is tested before the card action, so
			// favoriting does not also play the emote.
			if (entry.emote != null && inside(mouseX, mouseY, card.x + CARD_WIDTH - 22, card.y + 7, 14, 14)) {
				EmoteSelectPreferences.toggleFavorite(entry.emote);
				return true;
			}
			if (entry.emote != null && category == Category.AFK) {
				// Clicking the current AFK emote clears it; any other emote replaces it.
				EmoteSelectPreferences.setAfkEmote(EmoteSelectPreferences.isAfkEmote(entry.emote) ? null : entry.emote);
				return true;
			}
			if (entry.emote != null && category == Category.ARROWTRAIL) {
				// Same toggle as AFK, but for the single arrow trail particle.
				EmoteSelectPreferences.setArrowTrailParticle(EmoteSelectPreferences.isArrowTrailParticle(entry.emote) ? null : entry.emote);
				return true;
			}
			if (entry.emote != null) {
				// The turtle pet opens its own setup screen only while inactive; when active it
				// falls through to sendFromMenu below.
				if (category == Category.COSMETICS && entry.emote == EmoteType.SCHILDKROETEN_PET && !isActiveEntry(entry.emote)) {
					Minecraft.getInstance().gui.setScreen(new TurtleShoulderScreen(this));
					return true;
				}
				// The duck card stands for both duck variants: if either is active that variant is
				// sent, otherwise the texture picker opens.
				if (category == Category.COSMETICS && entry.emote == EmoteType.DUCK_PET) {
					EmoteType activeDuck = activeDuckPetVariant();
					if (activeDuck != null) {
						EmoteSelectClient.sendFromMenu(activeDuck);
					} else {
						Minecraft.getInstance().gui.setScreen(new DuckPetTextureScreen(this));
					}
					return true;
				}
				EmoteSelectClient.sendFromMenu(entry.emote);
				// Only non-cosmetic emotes close the menu; cosmetic toggles keep it open for
				// further choices.
				if (!ClientEmoteState.isCosmetic(entry.emote)) {
					this.onClose();
				}
				return true;
			}
			if (entry.request) {
				// The 12 by 12 corner near the top right declines; any other point on the card
				// accepts.
				if (inside(mouseX, mouseY, card.x + CARD_WIDTH - 18, card.y + 7, 12, 12)) {
					EmoteSelectClient.declineFriendRequest(entry.label);
				} else {
					EmoteSelectClient.acceptFriendRequest(entry.label);
				}
				return true;
			}
			if (entry.locationRequest) {
				if (inside(mouseX, mouseY, card.x + CARD_WIDTH - 18, card.y + 7, 12, 12)) {
					EmoteSelectClient.declineLocationRequest(entry.label);
				} else {
					EmoteSelectClient.acceptLocationRequest(entry.label);
				}
				return true;
			}
			// A name that is not yet a friend gets a request and the screen leaves add mode with
			// an empty search; a friend's card opens FriendActionScreen instead.
			if (category == Category.FRIENDS && !EmoteSelectPreferences.isFriend(entry.label)) {
				EmoteSelectClient.sendFriendRequest(entry.label);
				addingFriend = false;
				searchFocused = false;
				search = "";
				scrollOffset = 0;
				return true;
			}
			Minecraft.getInstance().gui.setScreen(new FriendActionScreen(entry.label));
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		// Drags only move the slider after a press on it set draggingParticleScale.
		if (draggingParticleScale) {
			updateParticleScale(event.x(), layout());
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Any button release ends a slider drag, whichever button it was.
		draggingParticleScale = false;
		return super.mouseReleased(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Keys are captured only while the search box is focused; otherwise they go to the base
		// Screen handling.
		if (searchFocused) {
			if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) {
				// Removes the last UTF-16 char and returns to the first page of the new result
				// list.
				search = search.substring(0, search.length() - 1);
				scrollOffset = 0;
				return true;
			}
			// Escape while typing only drops focus, so the first press does not reach the base
			// handling.
			if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
				searchFocused = false;
				return true;
			}
			if (event.key() == GLFW.GLFW_KEY_ENTER) {
				// Enter in add mode sends the text as typed, not trimmed; the trim only rejects
				// blank input.
				if (addingFriend && category == Category.FRIENDS && !search.trim().isEmpty()) {
					EmoteSelectClient.sendFriendRequest(search);
					search = "";
					addingFriend = false;
					searchFocused = false;
					return true;
				}
				// Without a request to send, Enter just ends typing.
				searchFocused = false;
				return true;
			}
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Allowed characters are consumed even when the 28-char limit blocks them, so they never
		// reach the base handler.
		if (searchFocused && isAllowedInput(event)) {
			if (search.length() < 28) {
				search += event.codepointAsString();
				scrollOffset = 0;
			}
			return true;
		}
		return super.charTyped(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Resets paging, typing state and add mode; setFocused(null) also clears focus on any child
	 * widget.
	 */
	private void switchCategory(Category next) {
		EmoteSelectScreen.category = next;
		scrollOffset = 0;
		searchFocused = false;
		addingFriend = false;
		this.setFocused(null);
	}

	private void drawSearch(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, x, y, layout().searchWidth, ARROW_SIZE);
		int outline = searchFocused ? 0xFFFFFFFF : hovered ? 0xFF8BA4D6 : 0x774B5875;
		graphics.fill(x, y, x + layout().searchWidth, y + ARROW_SIZE, 0xAA0B101A);
		graphics.outline(x, y, layout().searchWidth, ARROW_SIZE, outline);
		// Shows a placeholder when empty, the player-name prompt in add mode, otherwise the typed
		// text trimmed to fit.
		String text = search.isEmpty() ? (addingFriend ? ClientTranslations.get("common.player_name") : ClientTranslations.get("common.search")) : search;
		drawText(graphics, trimToWidth(text, layout().searchWidth - 16), x + 8, y + 5, search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
		// Cursor blinks: visible for 350 ms, hidden for the next 350 ms.
		if (searchFocused && System.currentTimeMillis() / 350L % 2L == 0L) {
			// Cursor sits after the trimmed text, so with long input it stays inside the box.
			int cursorX = x + 8 + this.font.width(trimToWidth(search, layout().searchWidth - 18));
			graphics.fill(cursorX, y + 4, cursorX + 1, y + 14, 0xFFFFFFFF);
		}
	}

	private void drawAddFriendButton(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, x, y, ARROW_SIZE, ARROW_SIZE);
		int fill = addingFriend ? 0xEE2B6BFF : hovered ? 0xCC252D43 : 0xAA0B101A;
		graphics.fill(x, y, x + ARROW_SIZE, y + ARROW_SIZE, fill);
		graphics.outline(x, y, ARROW_SIZE, ARROW_SIZE, addingFriend ? 0xFFFFFFFF : 0xFF65C7FF);
		graphics.centeredText(this.font, "+", x + ARROW_SIZE / 2, y + 5, 0xFFFFFFFF);
	}

	private void drawParticleScaleSlider(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
		int x = layout.searchX;
		int y = layout.searchY + 24;
		int w = layout.searchWidth;
		float scale = currentParticleScale();
		// Maps the scale range 0.5 to 3.0 onto the slider width; scale 1.75 with width 96 puts the
		// knob 48 pixels in.
		int knob = x + Math.round(((scale - 0.5F) / 2.5F) * w);
		// The hover band reaches 2 above and 2 below the 12-pixel press area, so the outline
		// lights up slightly before a press would hit.
		boolean hovered = inside(mouseX, mouseY, x, y - 2, w, 16);
		graphics.fill(x, y + 4, x + w, y + 8, 0xAA0A0D14);
		graphics.outline(x, y + 2, w, 8, hovered || draggingParticleScale ? 0xFFFFFFFF : 0xFF65C7FF);
		graphics.fill(x, y + 4, knob, y + 8, 0xFF65C7FF);
		graphics.fill(knob - 3, y, knob + 3, y + 12, 0xFFFFD166);
		String label = category == Category.ARROWTRAIL ? "Arrowtrail %.1fx" : "Partikel %.1fx";
		// Locale.ROOT keeps a dot as the decimal separator whatever the system locale.
		graphics.centeredText(this.font, String.format(Locale.ROOT, label, scale), x + w / 2, y + 14, 0xFFB8C7E6);
	}

	private void drawTab(GuiGraphicsExtractor graphics, int x, int y, Category tab, int mouseX, int mouseY) {
		boolean active = category == tab;
		boolean hovered = inside(mouseX, mouseY, x, y, TAB_WIDTH, TAB_HEIGHT);
		int fill = active ? 0xEE2B6BFF : hovered ? 0xCC252D43 : 0xAA111520;
		int outline = active ? 0xFFFFFFFF : hovered ? 0xAA8BA4D6 : 0x663C4761;
		graphics.fill(x + 3, y + 4, x + TAB_WIDTH + 3, y + TAB_HEIGHT + 4, 0x66000000);
		graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, fill);
		graphics.outline(x, y, TAB_WIDTH, TAB_HEIGHT, outline);
		graphics.centeredText(this.font, tab.title(), x + TAB_WIDTH / 2, y + 8, active ? 0xFFFFFFFF : 0xFFD8E2F5);
	}

	private void drawScrollArrows(GuiGraphicsExtractor graphics, Layout layout, List<Entry> entries, int mouseX, int mouseY) {
		// Arrows and page counter appear only when there is more than one page.
		if (totalCards(entries) <= VISIBLE_CARDS) {
			return;
		}
		drawArrow(graphics, layout.arrowX, layout.upArrowY, "^", scrollOffset > 0, mouseX, mouseY);
		drawArrow(graphics, layout.arrowX, layout.downArrowY, "v", scrollOffset < maxOffset(entries), mouseX, mouseY);
		// Ceiling division: 10 card slots give (10 + 3) / 4 = 3 pages.
		int totalPages = Math.max(1, (totalCards(entries) + VISIBLE_CARDS - 1) / VISIBLE_CARDS);
		// Page number from the first slot of the page: slot 8 gives 8 / 4 + 1 = 3.
		int page = Math.min(totalPages, cardIndexForOffset(entries, scrollOffset) / VISIBLE_CARDS + 1);
		String pageText = page + "/" + totalPages;
		graphics.centeredText(this.font, pageText, layout.arrowX + ARROW_SIZE / 2, layout.upArrowY + ARROW_SIZE + 8, 0xFF8EA0C4);
	}

	private void drawArrow(GuiGraphicsExtractor graphics, int x, int y, String text, boolean active, int mouseX, int mouseY) {
		// Disabled arrows never show hover, so the first page's up arrow stays dim.
		boolean hovered = active && inside(mouseX, mouseY, x, y, ARROW_SIZE, ARROW_SIZE);
		int fill = active ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29;
		int outline = active ? 0xFF65C7FF : 0x554B5875;
		graphics.fill(x, y, x + ARROW_SIZE, y + ARROW_SIZE, fill);
		graphics.outline(x, y, ARROW_SIZE, ARROW_SIZE, outline);
		graphics.centeredText(this.font, text, x + ARROW_SIZE / 2, y + 6, active ? 0xFFFFFFFF : 0xFF5C667A);
	}

	private void drawEmoteCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, card.x, card.y, CARD_WIDTH, CARD_HEIGHT);
		boolean cosmetic = ClientEmoteState.isCosmetic(emote);
		boolean activeEntry = isActiveEntry(emote);
		// Accent priority: active green, then cosmetic, then looping emote, then the default blue.
		int accent = activeEntry ? 0xFF75F0A6 : cosmetic ? 0xFF8A9BFF : emote.infinite() ? 0xFFFF8A5C : 0xFF65C7FF;
		// The tag follows the same order, with the arrow trail label before the cosmetic off
		// label.
		String tag = activeEntry ? ClientTranslations.get("common.on") : category == Category.ARROWTRAIL ? "TRAIL" : cosmetic ? ClientTranslations.get("common.off") : emote.infinite() ? "HOLD" : "PLAY";
		// The hint line depends on the category first, then on whether the emote is cosmetic or
		// loops.
		String hint = category == Category.AFK
			? ClientTranslations.get("emote.hint.afk")
			: category == Category.ARROWTRAIL
			? ClientTranslations.get("emote.hint.arrowtrail")
			: cosmetic ? cosmeticGroupLabel(emote) : emote.infinite() ? ClientTranslations.get("emote.hint.loop") : ClientTranslations.get("emote.hint.start");
		drawCardBase(graphics, card, hovered, accent);
		// Nametag cosmetics replace icon, title and hint with an animated preview, but keep the
		// shared base and star.
		if (ClientEmoteState.isNametagCosmetic(emote)) {
			drawNametagCard(graphics, card, emote, tag, accent);
		} else {
			// Accent square with a dark inner square makes a hollow icon frame.
			graphics.fill(card.x + 11, card.y + 10, card.x + 19, card.y + 18, accent);
			graphics.fill(card.x + 12, card.y + 11, card.x + 18, card.y + 17, 0xFF0B0F18);
			// The title gets the width left between icon and star, 98 − 47 = 51 pixels.
			drawCompactCardTitle(graphics, emoteLabel(emote), card.x + 23, card.y + 7, CARD_WIDTH - 47);
			drawText(graphics, hint, card.x + 23, card.y + 22, 0xFF96A5C2);
			drawTag(graphics, tag, card.x + CARD_WIDTH - 49, card.y + CARD_HEIGHT - 16, accent);
		}
		// The star is drawn at the same spot mouseClicked tests for the favorite toggle.
		drawStar(graphics, card.x + CARD_WIDTH - 18, card.y + 8, EmoteSelectPreferences.isFavorite(emote));
	}

	private void drawBundleCard(GuiGraphicsExtractor graphics, Layout layout, Card card, CosmeticBundle bundle, int mouseX, int mouseY) {
		int width = bundleCardWidth(layout);
		boolean hovered = inside(mouseX, mouseY, card.x, card.y, width, BUNDLE_CARD_HEIGHT);
		boolean active = isActiveBundle(bundle);
		int accent = active ? 0xFF75F0A6 : 0xFF8A9BFF;
		// The bundle card draws its own base because drawCardBase is fixed at the single-card
		// size.
		graphics.fill(card.x + 2, card.y + 3, card.x + width + 2, card.y + BUNDLE_CARD_HEIGHT + 3, 0x66000000);
		graphics.fill(card.x, card.y, card.x + width, card.y + BUNDLE_CARD_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
		graphics.outline(card.x, card.y, width, BUNDLE_CARD_HEIGHT, hovered ? 0xFFE7F0FF : 0x884B5875);
		graphics.fill(card.x, card.y, card.x + 7, card.y + BUNDLE_CARD_HEIGHT, accent);
		graphics.fill(card.x + 19, card.y + 15, card.x + 31, card.y + 27, accent);
		graphics.fill(card.x + 21, card.y + 17, card.x + 29, card.y + 25, 0xFF0B0F18);
		drawCompactCardTitle(graphics, bundle.name(), card.x + 43, card.y + 13, width - 76);
		drawBundleContents(graphics, bundle, card.x + 43, card.y + 39, width - 88);
		drawTag(graphics, active ? ClientTranslations.get("common.on") : ClientTranslations.get("common.off"), card.x + width - 50, card.y + BUNDLE_CARD_HEIGHT - 21, accent);
		graphics.centeredText(this.font, "+", card.x + width - 20, card.y + 17, 0xFF8B95AC);
	}

	private void drawBundleContents(GuiGraphicsExtractor graphics, CosmeticBundle bundle, int x, int y, int maxWidth) {
		// Text is drawn at 72 percent size, so trim widths are divided by the scale: 108 pixels of
		// space allow 150 unscaled pixels of text.
		float scale = 0.72F;
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale, scale);
		int line = 0;
		for (String text : bundle.contentLines()) {
			// Each content line is 10 unscaled units below the last, about 7 pixels on screen.
			graphics.text(this.font, trimToWidth("- " + text, Math.round(maxWidth / scale)), 0, line * 10, 0xFF96A5C2);
			line++;
		}
		// Pop pairs with the push above so the scale does not leak into later drawing.
		graphics.pose().popMatrix();
	}

	private void drawNametagCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, String tag, int accent) {
		float time = System.currentTimeMillis() / 50.0F;
		// The glow strip takes the effect colour of letter 0 out of 8 at the current time.
		int glow = NametagEffectRenderer.color(emote, time, 0, 8);
		graphics.fill(card.x + 5, card.y + 4, card.x + CARD_WIDTH - 5, card.y + 5, glow);
		// Drops the prefix so the short style name fits the 70-pixel title space.
		String title = emoteLabel(emote).replace("Nametag ", "");
		// Style name drawn strong with shadow and larger wave; the player name below uses the weak
		// form.
		drawNametagPreview(graphics, trimToWidth(title, 70), emote, card.x + 10, card.y + 7, 70, true);
		String sample = previewName();
		drawNametagPreview(graphics, trimToWidth(sample, 40), emote, card.x + 12, card.y + 22, 40, false);
		drawTag(graphics, tag, card.x + CARD_WIDTH - 49, card.y + CARD_HEIGHT - 16, accent);
	}

	private void drawNametagOverview(GuiGraphicsExtractor graphics) {
		String name = previewName();
		// With no style active the preview falls back to the rainbow style so it still shows an
		// effect.
		EmoteType style = activeNametagStyle();
		if (style == null) {
			style = EmoteType.NAMETAG_RAINBOW;
		}
		int y = 7;
		int center = this.width / 2;
		// Preview width is the name plus 70, at least 150 and at most the window minus 44; the
		// upper bound wins on narrow windows.
		int previewWidth = Math.min(this.width - 44, Math.max(150, this.font.width(name) + 70));
		graphics.fill(center - previewWidth / 2, y - 3, center + previewWidth / 2, y + 20, 0x99070A12);
		// Two thin rules on either side of the name, each stopping 12 pixels from the text.
		graphics.fill(center - previewWidth / 2 + 8, y + 7, center - this.font.width(name) / 2 - 12, y + 8, 0xAA3C4761);
		graphics.fill(center + this.font.width(name) / 2 + 12, y + 7, center + previewWidth / 2 - 8, y + 8, 0xAA3C4761);
		// Starts half the name width left of centre so the name is centred.
		drawNametagCombinedPreview(graphics, name, style, center - this.font.width(name) / 2, y + 2, previewWidth - 24);
		Layout layout = layout();
		// Painted at the spot mouseClicked tests to open the studio screen.
		drawMiniButton(graphics, layout.searchX, layout.searchY + 23, layout.searchWidth, ClientTranslations.get("nametag.studio.short"), 0xFF65C7FF);
	}

	private void drawMiniButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int accent) {
		graphics.fill(x, y, x + width, y + ARROW_SIZE, 0xAA0B101A);
		graphics.outline(x, y, width, ARROW_SIZE, accent);
		graphics.centeredText(this.font, trimToWidth(text, width - 8), x + width / 2, y + 5, 0xFFFFFFFF);
	}

	private void drawSectionHeader(GuiGraphicsExtractor graphics, Layout layout, String title, int y) {
		int textWidth = this.font.width(title);
		// The header spans from 14 to 204 inside the panel, stopping short of the arrow column,
		// and centres its title at 109.
		int left = layout.panelX + 14;
		int right = layout.panelX + PANEL_WIDTH - 48;
		int center = left + (right - left) / 2;
		int accent = sectionAccent(title);
		graphics.fill(left, y + 1, right, y + SECTION_HEIGHT - 1, 0x55131B2A);
		graphics.fill(left, y + 1, left + 3, y + SECTION_HEIGHT - 1, accent);
		// Rule lines run from both ends toward the title and stop 7 pixels from it.
		graphics.fill(left + 8, y + 5, center - textWidth / 2 - 7, y + 6, 0x884B5875);
		graphics.fill(center + textWidth / 2 + 7, y + 5, right - 8, y + 6, 0x884B5875);
		graphics.centeredText(this.font, title, center, y + 1, 0xFFE6EEFF);
	}

	private void drawFriendCard(GuiGraphicsExtractor graphics, Card card, String name, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, card.x, card.y, CARD_WIDTH, CARD_HEIGHT);
		boolean friend = EmoteSelectPreferences.isFriend(name);
		// Online status matches names regardless of case.
		boolean online = onlinePlayers().stream().anyMatch(player -> player.equalsIgnoreCase(name));
		int accent = friend ? 0xFF75F0A6 : 0xFF65C7FF;
		drawCardBase(graphics, card, hovered, accent);
		drawText(graphics, trimToWidth(name, 68), card.x + 14, card.y + 7, 0xFFFFFFFF);
		String location = EmoteSelectPreferences.sharedLocation(name);
		// A shared location wins; otherwise friends show online or last-seen text, and
		// non-friends, which come from the online list in add mode, show online.
		String detail = !location.isEmpty() ? location : friend ? (online ? "Online" : lastSeenText(name)) : "Online";
		drawText(graphics, trimToWidth(detail, 42), card.x + 14, card.y + 22, online ? 0xFF75F0A6 : 0xFF96A5C2);
		drawTag(graphics, "POS", card.x + CARD_WIDTH - 42, card.y + CARD_HEIGHT - 16, accent);
		graphics.centeredText(this.font, "x", card.x + CARD_WIDTH - 9, card.y + 7, 0xFFFF8A5C);
	}

	private void drawRequestCard(GuiGraphicsExtractor graphics, Card card, String name, boolean location, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, card.x, card.y, CARD_WIDTH, CARD_HEIGHT);
		drawCardBase(graphics, card, hovered, 0xFFFFD166);
		drawText(graphics, trimToWidth(name, 62), card.x + 14, card.y + 7, 0xFFFFFFFF);
		// Location requests and friend requests differ only in this label.
		drawText(graphics, location ? "Koords?" : "Anfrage", card.x + 14, card.y + 22, 0xFFFFD166);
		drawTag(graphics, "OK", card.x + CARD_WIDTH - 42, card.y + CARD_HEIGHT - 16, 0xFF75F0A6);
		graphics.centeredText(this.font, "x", card.x + CARD_WIDTH - 12, card.y + 8, 0xFFFF8A5C);
	}

	private void drawCardBase(GuiGraphicsExtractor graphics, Card card, boolean hovered, int accent) {
		// Hover brightens both the body and the border.
		int base = hovered ? 0xEE263246 : 0xDD171C29;
		int border = hovered ? 0xFFE7F0FF : 0x884B5875;
		graphics.fill(card.x + 2, card.y + 3, card.x + CARD_WIDTH + 2, card.y + CARD_HEIGHT + 3, 0x66000000);
		graphics.fill(card.x, card.y, card.x + CARD_WIDTH, card.y + CARD_HEIGHT, base);
		graphics.outline(card.x, card.y, CARD_WIDTH, CARD_HEIGHT, border);
		// Five-pixel accent bar on the left edge carries the card's state colour.
		graphics.fill(card.x, card.y, card.x + 5, card.y + CARD_HEIGHT, accent);
	}

	private void drawStar(GuiGraphicsExtractor graphics, int x, int y, boolean favorite) {
		graphics.centeredText(this.font, favorite ? "*" : "+", x + 5, y + 1, favorite ? 0xFFFFD166 : 0xFF6F7B93);
	}

	private void drawTag(GuiGraphicsExtractor graphics, String tag, int x, int y, int color) {
		// Tag width follows the text plus 5 pixels of padding on each side.
		int width = this.font.width(tag) + 10;
		graphics.fill(x, y, x + width, y + 13, 0xAA0A0D14);
		graphics.outline(x, y, width, 13, color);
		graphics.centeredText(this.font, tag, x + width / 2, y + 3, 0xFFFFFFFF);
	}

	private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
		graphics.text(this.font, text, x, y, color);
	}

	private void drawCompactCardTitle(GuiGraphicsExtractor graphics, String title, int x, int y, int maxWidth) {
		int textWidth = this.font.width(title);
		// Titles that fit are drawn at normal size, with no pose change.
		if (textWidth <= maxWidth) {
			drawText(graphics, title, x, y, 0xFFFFFFFF);
			return;
		}
		// Shrinks to fit but not below half size: text 68 wide in 51 pixels gives scale 0.75; text
		// 120 wide would need 0.425, so it stays at 0.5 and is trimmed to 102 unscaled pixels.
		float scale = Math.max(0.5F, maxWidth / (float) textWidth);
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale, scale);
		graphics.text(this.font, scale <= 0.5F ? trimToWidth(title, Math.round(maxWidth / scale)) : title, 0, 0, 0xFFFFFFFF);
		graphics.pose().popMatrix();
	}

	private void drawNametagPreview(GuiGraphicsExtractor graphics, String text, EmoteType emote, int x, int y, int maxWidth, boolean strong) {
		float time = System.currentTimeMillis() / 50.0F;
		// Works on code points so characters outside the basic plane are not split.
		int[] cps = text.codePoints().toArray();
		int drawX = x;
		for (int i = 0; i < cps.length; i++) {
			String letter = new String(Character.toChars(cps[i]));
			int width = this.font.width(letter);
			// Stops at the first letter that would pass the width limit, dropping the rest.
			if (drawX + width > x + maxWidth) {
				break;
			}
			// Colour depends on letter index and total count, so effects spread across the whole
			// word.
			int color = NametagEffectRenderer.color(emote, time, i, cps.length);
			// Vertical wave is damped to 65 percent for strong text and 35 percent for weak text.
			int wave = Math.round(NametagEffectRenderer.wave(emote, time, i) * (strong ? 0.65F : 0.35F));
			if (strong) {
				// Strong text gets a dark shadow one pixel down and right, drawn first so the
				// colour sits on top.
				graphics.text(this.font, letter, drawX + 1, y + wave + 1, 0xAA000000);
			}
			graphics.text(this.font, letter, drawX, y + wave, color);
			drawX += width;
		}
	}

	private void drawNametagCombinedPreview(GuiGraphicsExtractor graphics, String text, EmoteType style, int x, int y, int maxWidth) {
		Minecraft client = Minecraft.getInstance();
		float time = NametagEffectRenderer.renderTime(client);
		int[] cps = text.codePoints().toArray();
		// Without a player and level, all-false modifiers are used so the preview still works
		// outside a world.
		NametagEffectRenderer.Modifiers modifiers = client.player != null && client.level != null
			? NametagEffectRenderer.activeModifiers(client.player.getId(), client.level.getGameTime())
			: new NametagEffectRenderer.Modifiers(false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false);
		// Effects may reveal letters over time; only the first visibleLetters are drawn.
		int visibleLetters = NametagEffectRenderer.visibleLetters(modifiers, time, cps.length);
		int drawX = x;
		for (int i = 0; i < cps.length; i++) {
			String letter = new String(Character.toChars(cps[i]));
			int letterWidth = this.font.width(letter);
			if (drawX + letterWidth > x + maxWidth) {
				break;
			}
			// Hidden letters still advance drawX, so the shown ones do not shift while the rest
			// appear.
			if (i < visibleLetters) {
				NametagEffectRenderer.GlyphTransform transform = NametagEffectRenderer.glyphTransform(style, modifiers, time, i);
				float letterX = drawX + letterWidth / 2.0F + transform.x();
				float letterY = y + transform.y();
				int color = NametagEffectRenderer.color(style, time, i, cps.length);
				// The transform's alpha replaces the alpha byte of the style colour, keeping the
				// RGB part.
				color = (transform.alpha() << 24) | (color & 0x00FFFFFF);
				graphics.pose().pushMatrix();
				// Translating to the letter centre makes rotation and scaling pivot around it;
				// text is then drawn at minus half the width.
				graphics.pose().translate(letterX, letterY);
				if (transform.rotation() != 0.0F) {
					graphics.pose().rotate(transform.rotation());
				}
				graphics.pose().scale(transform.scaleX(), transform.scaleY());
				// The outline style draws four dark copies offset one pixel up, down, left and
				// right behind the letter.
				if (style == EmoteType.NAMETAG_OUTLINE) {
					graphics.text(this.font, letter, -letterWidth / 2 - 1, 0, 0xFF05070C);
					graphics.text(this.font, letter, -letterWidth / 2 + 1, 0, 0xFF05070C);
					graphics.text(this.font, letter, -letterWidth / 2, -1, 0xFF05070C);
					graphics.text(this.font, letter, -letterWidth / 2, 1, 0xFF05070C);
				}
				// Shadow first, then the coloured letter on top.
				graphics.text(this.font, letter, -letterWidth / 2 + 1, 1, 0xAA000000);
				graphics.text(this.font, letter, -letterWidth / 2, 0, color);
				// Glitch adds two tinted copies offset diagonally in opposite directions, after
				// the main letter.
				if (transform.glitch()) {
					graphics.text(this.font, letter, -letterWidth / 2 - 1, -1, 0xAAFF3B7F);
					graphics.text(this.font, letter, -letterWidth / 2 + 1, 1, 0xAA4BE4FF);
				}
				graphics.pose().popMatrix();
			}
			drawX += letterWidth;
		}
	}

	/**
	 * Returns the first active style in enum order, or null when none is active.
	 */
	private EmoteType activeNametagStyle() {
		for (EmoteType emote : EmoteType.values()) {
			if (ClientEmoteState.isNametagStyleCosmetic(emote) && isLocalCosmeticActive(emote)) {
				return emote;
			}
		}
		return null;
	}

	private String previewName() {
		Minecraft client = Minecraft.getInstance();
		// Outside a world there is no player, so a fixed sample name is shown.
		if (client.player != null) {
			return client.player.getName().getString();
		}
		return "Preview";
	}

	private String trimToWidth(String text, int maxWidth) {
		if (this.font.width(text) <= maxWidth) {
			return text;
		}
		// Keeps room for the ellipsis, so the result including "..." still fits maxWidth.
		return this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
	}

	private List<VisibleEntry> visibleEntries(Layout layout, List<Entry> entries) {
		List<VisibleEntry> visible = new ArrayList<>();
		// Clamps the shared offset too, so callers get a valid page even if they skipped clamping.
		scrollOffset = clampedOffset(entries);
		int cards = 0;
		int column = 0;
		int startX = layout.panelX + 12;
		int y = contentTop(layout);
		// Content must end 30 above the panel bottom, leaving space for the footer line and text.
		int bottom = layout.panelY + PANEL_HEIGHT - 30;
		// Stops after four card slots even when more space is left.
		for (int i = scrollOffset; i < entries.size() && cards < VISIBLE_CARDS; i++) {
			Entry entry = entries.get(i);
			if (entry.section) {
				// A header after a half-filled row first moves to a new row.
				if (column != 0) {
					y += CARD_HEIGHT + CARD_GAP_Y;
					column = 0;
				}
				// A header that would pass the bottom ends the page, so it is never shown cut off.
				if (y + SECTION_HEIGHT > bottom) {
					return visible;
				}
				visible.add(new VisibleEntry(entry, new Card(startX, y)));
				y += SECTION_HEIGHT;
				continue;
			}
			// Fit check: relative to the panel top, rows at 62 and 107 end at 100 and 145; a third
			// row at 152 would end at 190, past 160, so two rows fit.
			if (y + CARD_HEIGHT > bottom) {
				return visible;
			}
			// A bundle always starts on a new row, uses the full page count and is 83 tall, which
			// fits from 62 to 145.
			if (entry.bundle != null) {
				if (column != 0) {
					y += CARD_HEIGHT + CARD_GAP_Y;
					column = 0;
				}
				if (y + BUNDLE_CARD_HEIGHT > bottom) {
					return visible;
				}
				visible.add(new VisibleEntry(entry, new Card(startX, y)));
				cards += VISIBLE_CARDS;
				y += BUNDLE_CARD_HEIGHT + CARD_GAP_Y;
				continue;
			}
			// Column 0 starts 12 in from the panel, column 1 at 12 + 98 + 7 = 117.
			visible.add(new VisibleEntry(entry, new Card(startX + column * (CARD_WIDTH + CARD_GAP_X), y)));
			cards++;
			column++;
			if (column >= CARD_COLUMNS) {
				column = 0;
				y += CARD_HEIGHT + CARD_GAP_Y;
			}
		}
		return visible;
	}

	private int contentTop(Layout layout) {
		// Content starts 8 pixels below the 54-pixel header.
		return layout.panelY + HEADER_HEIGHT + 8;
	}

	private int sectionAccent(String title) {
		// Colour is chosen by exact title text; any other title gets the default blue.
		return switch (title) {
			case "Wings" -> 0xFF8A9BFF;
			case "Pets" -> 0xFF75F0A6;
			case "Hut" -> 0xFFFFD166;
			case "Heiligenschein" -> 0xFFFFF1A8;
			case "T-Shirts" -> 0xFFFF8A5C;
			case "Animation" -> 0xFFFF8A5C;
			case "Körper" -> 0xFFFFD166;
			default -> 0xFF65C7FF;
		};
	}

	private boolean hasParticleScaleSlider() {
		// These two categories share the slider but store separate scales.
		return category == Category.PARTICLES || category == Category.ARROWTRAIL;
	}

	private int bundleCardWidth(Layout layout) {
		// Twice the card width without the gap, so a bundle card ends 7 pixels before the second
		// column's right edge.
		return CARD_WIDTH * 2;
	}

	private void updateParticleScale(double mouseX, Layout layout) {
		// Mouse position as a fraction of the slider width, clamped to 0 to 1 below: 48 pixels
		// into a 96-wide slider gives 0.5 and scale 0.5 + 0.5 × 2.5 = 1.75.
		float progress = (float) ((mouseX - layout.searchX) / layout.searchWidth);
		float scale = 0.5F + Math.max(0.0F, Math.min(1.0F, progress)) * 2.5F;
		if (category == Category.ARROWTRAIL) {
			EmoteSelectPreferences.setArrowTrailScale(scale);
		} else {
			EmoteSelectPreferences.setParticleScale(scale);
		}
	}

	private float currentParticleScale() {
		return category == Category.ARROWTRAIL ? EmoteSelectPreferences.arrowTrailScale() : EmoteSelectPreferences.particleScale();
	}

	private Layout layout() {
		// 416 = tab column 70 + gap 12 + panel 252 + gap 12 + aura tab 70, so the whole group is
		// centred; a 480-wide window gives tabX 32 and panelX 114.
		int totalWidth = 416;
		int tabX = Math.max(4, (this.width - totalWidth) / 2);
		// Panel is centred vertically but kept at least 8 from the top; a 240-high window gives
		// panelY 25.
		int panelY = Math.max(8, (this.height - PANEL_HEIGHT) / 2);
		int tabY = panelY + 10;
		int panelX = tabX + TAB_WIDTH + 12;
		int panelRight = panelX + PANEL_WIDTH;
		// Arrow column 24 in from the panel's right edge, arrows 68 and 115 below its top; the
		// 96-wide search box ends 16 before the right edge, 13 below the top.
		return new Layout(panelX, panelY, tabX, tabY, panelRight - 24, panelY + HEADER_HEIGHT + 14,
			panelY + HEADER_HEIGHT + 61, panelRight - 112, panelY + 13, 96);
	}

	private static void scroll(List<Entry> entries, int amount) {
		// Last page start in slots: 10 slots give ((10 − 1) / 4) × 4 = 8; from slot 4 a step of +4
		// reaches 8, and another step stays at 8.
		int maxCardStart = Math.max(0, ((totalCards(entries) - 1) / VISIBLE_CARDS) * VISIBLE_CARDS);
		int cardIndex = cardIndexForOffset(entries, scrollOffset);
		int nextCard = Math.max(0, Math.min(maxCardStart, cardIndex + amount));
		// Converts the slot number back to an entry index, since scrollOffset stores entry
		// indices.
		scrollOffset = offsetForCardIndex(entries, nextCard);
	}

	private static int clampedOffset(List<Entry> entries) {
		// Keeps the offset between the list start and the start of the last page.
		return Math.max(0, Math.min(maxOffset(entries), scrollOffset));
	}

	private static int maxOffset(List<Entry> entries) {
		int totalCards = totalCards(entries);
		// A single page never scrolls, so its offset is 0.
		if (totalCards <= VISIBLE_CARDS) {
			return 0;
		}
		int maxCardStart = ((totalCards - 1) / VISIBLE_CARDS) * VISIBLE_CARDS;
		return offsetForCardIndex(entries, maxCardStart);
	}

	private static int totalCards(List<Entry> entries) {
		// Total slots equal the slots used before the list end.
		return cardIndexForOffset(entries, entries.size());
	}

	private static int cardIndexForOffset(List<Entry> entries, int offset) {
		int cards = 0;
		// Sums slots of entries before the offset, skipping headers; offsets past the end count
		// the whole list.
		for (int i = 0; i < Math.min(offset, entries.size()); i++) {
			if (!entries.get(i).section) {
				cards += cardSlots(entries, i, cards);
			}
		}
		return cards;
	}

	private static int offsetForCardIndex(List<Entry> entries, int cardIndex) {
		int cards = 0;
		for (int i = 0; i < entries.size(); i++) {
			if (!entries.get(i).section) {
				if (cards == cardIndex) {
					// When a header sits just before the card, its index is returned so the page
					// opens with the header; if no entry starts at exactly that slot, the result
					// is 0.
					return i > 0 && entries.get(i - 1).section ? i - 1 : i;
				}
				cards += cardSlots(entries, i, cards);
			}
		}
		return 0;
	}

	// Card places an entry takes on a page: a bundle fills the page, the last card before a section header the rest of its row.
	private static int cardSlots(List<Entry> entries, int index, int cards) {
		// Example: for header, A, B, C, header, D, C starts at slot 2 with a header next, so it
		// takes 2 − 2 % 2 = 2 slots and D begins the second page at slot 4.
		if (entries.get(index).bundle != null) {
			return VISIBLE_CARDS;
		}
		return index + 1 < entries.size() && entries.get(index + 1).section ? CARD_COLUMNS - cards % CARD_COLUMNS : 1;
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Half-open box: the left and top edges count as inside, the right and bottom edges do
		// not.
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	private List<Entry> entries() {
		// Search is normalised once so all comparisons below use the same form.
		String needle = searchable(search);
		// Category, search and data signature together decide if the cached list can be reused.
		String cacheKey = category + "|" + needle + "|" + entriesSignature();
		if (cacheKey.equals(cachedEntriesKey)) {
			return cachedEntries;
		}
		if (category == Category.FRIENDS) {
			// LinkedHashSet removes duplicate names before sorting.
			Set<String> names = new LinkedHashSet<>();
			if (addingFriend) {
				names.addAll(onlinePlayers().stream()
					.filter(name -> !isLocalPlayer(name))
					.filter(name -> !EmoteSelectPreferences.isFriend(name))
					.toList());
			} else {
				names.addAll(EmoteSelectPreferences.friends());
			}
			List<Entry> result = new ArrayList<>();
			// Pending friend requests are listed first, then location requests, then names.
			for (String request : EmoteSelectClient.incomingFriendRequests()) {
				if (!needle.isEmpty() && !searchable(request).contains(needle)) {
					continue;
				}
				result.add(new Entry(null, request, true, false, false));
			}
			for (String request : EmoteSelectClient.incomingLocationRequests()) {
				if (!needle.isEmpty() && !searchable(request).contains(needle)) {
					continue;
				}
				result.add(new Entry(null, request, false, true, false));
			}
			// Names with a pending friend request are skipped so they appear once, as the request
			// card.
			result.addAll(names.stream()
				.filter(name -> !EmoteSelectClient.incomingFriendRequests().contains(name))
				.filter(name -> needle.isEmpty() || searchable(name).contains(needle))
				.sorted(Comparator.comparing(this::searchable))
				.map(name -> new Entry(null, name, false, false, false))
				.toList());
			return cacheEntries(cacheKey, result);
		}
		if (category == Category.CHAT) {
			// Chat and games show no cards; their tabs open separate screens.
			return cacheEntries(cacheKey, List.of());
		}
		if (category == Category.GAMES) {
			return cacheEntries(cacheKey, List.of());
		}
		if (category == Category.BUNDLES) {
			// Bundles match on their name or on the joined labels of their contents.
			return cacheEntries(cacheKey, cosmeticBundles().stream()
				.filter(bundle -> needle.isEmpty() || searchable(bundle.name()).contains(needle) || searchable(bundle.contentLabel()).contains(needle))
				.map(Entry::new)
				.toList());
		}
		List<Entry> result = Arrays.stream(EmoteType.values())
			.filter(emote -> switch (category) {
				// The yellow duck is left out because the DUCK_PET card stands for both duck
				// variants.
				case COSMETICS -> ClientEmoteState.isCosmetic(emote)
					&& emote != EmoteType.DUCK_PET_YELLOW
					&& !ClientEmoteState.isParticleCosmetic(emote)
					&& !ClientEmoteState.isAuraCosmetic(emote)
					&& !ClientEmoteState.isNametagCosmetic(emote);
				case PARTICLES -> ClientEmoteState.isParticleCosmetic(emote);
				case NAMETAG -> ClientEmoteState.isNametagCosmetic(emote);
				// AFK offers only looping emotes that are not cosmetics.
				case AFK -> emote.infinite() && !ClientEmoteState.isCosmetic(emote);
				case AURA -> ClientEmoteState.isAuraCosmetic(emote);
				// The arrow trail list uses the same emotes as the particle list.
				case ARROWTRAIL -> ClientEmoteState.isParticleCosmetic(emote);
				default -> !ClientEmoteState.isCosmetic(emote);
			})
			.filter(emote -> needle.isEmpty() || searchable(emoteLabel(emote)).contains(needle) || searchable(emote.id()).contains(needle))
			.sorted(category == Category.NAMETAG
				? Comparator.comparingInt(this::nametagSectionOrder)
					.thenComparing(emote -> !EmoteSelectPreferences.isFavorite(emote))
					.thenComparing(EmoteSelectScreen::emoteLabel)
				: Comparator.comparing((EmoteType emote) -> !EmoteSelectPreferences.isFavorite(emote))
					.thenComparing(EmoteSelectScreen::emoteLabel))
			.map(emote -> new Entry(emote, emoteLabel(emote), false, false, false))
			.toList();
		// Cosmetics are regrouped by the lists below in this fixed order, keeping
		// favorite-then-label order inside each group; cosmetics in no list are dropped.
		if (category == Category.COSMETICS && !result.isEmpty()) {
			List<Entry> sortedCosmetics = new ArrayList<>();
			addCosmeticEntries(sortedCosmetics, result, EmoteType.HUHN_COSMETIC);
			addCosmeticEntries(sortedCosmetics, result, EmoteType.BEE_PET, EmoteType.SCHILDKROETEN_PET, EmoteType.SLIME_PET, EmoteType.KANINCHEN_PET, EmoteType.DUCK_PET);
			addCosmeticEntries(sortedCosmetics, result, EmoteType.LAVA_WINGS, EmoteType.ENGEL_FLUEGEL, EmoteType.VOID_WING);
			addCosmeticEntries(sortedCosmetics, result, EmoteType.STROHHUT, EmoteType.ENGELS_RING, EmoteType.VOID_HALO);
			addCosmeticEntries(sortedCosmetics, result, EmoteType.ROTE_JACKE);
			return cacheEntries(cacheKey, sortedCosmetics);
		}
		// Nametag entries are split into a colour section and an animation section, each with a
		// header.
		if (category == Category.NAMETAG && !result.isEmpty()) {
			List<Entry> grouped = new ArrayList<>();
			if (category == Category.NAMETAG) {
				addNametagSection(grouped, result, false, ClientTranslations.get("emote.section.color"));
				addNametagSection(grouped, result, true, ClientTranslations.get("emote.section.animation"));
			}
			return cacheEntries(cacheKey, grouped);
		}
		return cacheEntries(cacheKey, result);
	}

	private List<Entry> cacheEntries(String key, List<Entry> entries) {
		cachedEntriesKey = key;
		// Immutable copy, so the cached list cannot change under later callers.
		cachedEntries = List.copyOf(entries);
		return cachedEntries;
	}

	/**
	 * Any change to the friend count, add mode, online names, request counts or an emote's label
	 * or favorite flag changes this text and forces a rebuild.
	 */
	private String entriesSignature() {
		StringBuilder builder = new StringBuilder();
		builder.append(EmoteSelectPreferences.friends().size()).append('|')
			.append(addingFriend).append('|')
			.append(String.join(",", onlinePlayers())).append('|')
			.append(EmoteSelectClient.incomingFriendRequests().size()).append('|')
			.append(EmoteSelectClient.incomingLocationRequests().size()).append('|');
		for (EmoteType emote : EmoteType.values()) {
			builder.append(emote.id()).append(':').append(emoteLabel(emote)).append(':')
				.append(EmoteSelectPreferences.isFavorite(emote)).append(';');
		}
		return builder.toString();
	}

	/**
	 * Takes entries whose modifier flag matches, in source order, under a header; an empty group
	 * adds no header.
	 */
	private void addNametagSection(List<Entry> target, List<Entry> source, boolean modifier, String title) {
		List<Entry> section = source.stream()
			.filter(entry -> entry.emote != null && ClientEmoteState.isNametagModifierCosmetic(entry.emote) == modifier)
			.toList();
		if (!section.isEmpty()) {
			target.add(new Entry(null, title, false, false, true));
			target.addAll(section);
		}
	}

	private static void addCosmeticSection(List<Entry> target, List<Entry> source, String title, EmoteType... cosmetics) {
		Set<EmoteType> allowed = Set.of(cosmetics);
		List<Entry> section = source.stream()
			.filter(entry -> entry.emote != null && allowed.contains(entry.emote))
			.toList();
		if (!section.isEmpty()) {
			target.add(new Entry(null, title, false, false, true));
			target.addAll(section);
		}
	}

	/**
	 * Appends matching entries in source order, not in the order of the listed types.
	 */
	private static void addCosmeticEntries(List<Entry> target, List<Entry> source, EmoteType... cosmetics) {
		Set<EmoteType> allowed = Set.of(cosmetics);
		source.stream()
			.filter(entry -> entry.emote != null && allowed.contains(entry.emote))
			.forEach(target::add);
	}

	private static String cosmeticGroupLabel(EmoteType emote) {
		// Group name used as the card hint for cosmetics.
		return switch (emote) {
			case HUHN_COSMETIC -> ClientTranslations.get("emote.group.body");
			case BEE_PET, SCHILDKROETEN_PET, SLIME_PET, KANINCHEN_PET, DUCK_PET, DUCK_PET_YELLOW -> ClientTranslations.get("emote.group.pets");
			case LAVA_WINGS, ENGEL_FLUEGEL, VOID_WING -> ClientTranslations.get("emote.group.wings");
			case AURA_CHARGED_CREEPER, AURA_WITHER, AURA_BLAZE, AURA_RAINBOW, AURA_ENCHANTMENT_GLINT -> ClientTranslations.get("emote.group.aura");
			case STROHHUT, ENGELS_RING, VOID_HALO -> ClientTranslations.get("emote.group.hat");
			case ROTE_JACKE -> ClientTranslations.get("emote.group.tshirts");
			default -> ClientTranslations.get("emote.group.toggle");
		};
	}

	private List<CosmeticBundle> cosmeticBundles() {
		// Three fixed bundles, built anew on each call; a null arrow trail means the bundle
		// requires that no trail is selected.
		return List.of(
			new CosmeticBundle("angel", List.of(EmoteType.ENGEL_FLUEGEL, EmoteType.ENGELS_RING, EmoteType.PARTICLE_CLOUD, EmoteType.PARTICLE_GLOW), EmoteType.PARTICLE_GLOW),
			new CosmeticBundle("farmer", List.of(EmoteType.STROHHUT, EmoteType.DUCK_PET, EmoteType.BEE_PET, EmoteType.PARTICLE_LEAVES), EmoteType.PARTICLE_LEAVES),
			new CosmeticBundle("animal", List.of(EmoteType.DUCK_PET, EmoteType.SCHILDKROETEN_PET, EmoteType.BEE_PET, EmoteType.KANINCHEN_PET), null)
		);
	}

	static String emoteLabel(EmoteType emote) {
		// Uses the translated label when one exists, otherwise the emote's own label.
		return ClientTranslations.getOrDefault("emote." + emote.id(), emote.label());
	}

	private boolean isActiveBundle(CosmeticBundle bundle) {
		// Example: the farmer bundle counts as active only with the leaves trail selected and all
		// four of its cosmetics on.
		if (bundle.arrowTrail != null && !EmoteSelectPreferences.isArrowTrailParticle(bundle.arrowTrail)) {
			return false;
		}
		// A bundle without a trail is inactive while any trail is selected.
		if (bundle.arrowTrail == null && EmoteSelectPreferences.arrowTrailParticle() != null) {
			return false;
		}
		for (EmoteType cosmetic : bundle.cosmetics) {
			if (!isLocalCosmeticActive(cosmetic)) {
				return false;
			}
		}
		return true;
	}

	private int nametagSectionOrder(EmoteType emote) {
		return ClientEmoteState.isNametagModifierCosmetic(emote) ? 1 : 0;
	}

	private static boolean isAllowedInput(CharacterEvent event) {
		// Chat-allowed characters plus German umlauts and sharp s.
		if (event.isAllowedChatCharacter()) {
			return true;
		}
		return "äöüÄÖÜß".contains(event.codepointAsString());
	}

	private String searchable(String text) {
		// Trims, lowercases, then spells umlauts out, so both "Kröte" and "kroete" normalise to
		// "kroete".
		return text.trim().toLowerCase(Locale.ROOT)
			.replace("ä", "ae")
			.replace("ö", "oe")
			.replace("ü", "ue")
			.replace("ß", "ss");
	}

	private List<String> onlinePlayers() {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) {
			return List.of();
		}
		// Names from the loaded level, duplicates removed; outside a world the list is empty.
		return client.level.players().stream().map(player -> player.getName().getString()).distinct().toList();
	}

	private boolean isLocalPlayer(String name) {
		Minecraft client = Minecraft.getInstance();
		return client.player != null && client.player.getName().getString().equalsIgnoreCase(name);
	}

	private boolean isLocalCosmeticActive(EmoteType emote) {
		// The duck counts as active when either variant is on.
		if (emote == EmoteType.DUCK_PET) {
			return activeDuckPetVariant() != null;
		}
		Minecraft client = Minecraft.getInstance();
		return client.level != null && client.player != null
			&& ClientEmoteState.isRealCosmeticActive(client.player.getId(), emote, client.level.getGameTime());
	}

	private EmoteType activeDuckPetVariant() {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) {
			return null;
		}
		long gameTime = client.level.getGameTime();
		// The plain duck is checked first, so it wins if both report active.
		if (ClientEmoteState.isRealCosmeticActive(client.player.getId(), EmoteType.DUCK_PET, gameTime)) {
			return EmoteType.DUCK_PET;
		}
		if (ClientEmoteState.isRealCosmeticActive(client.player.getId(), EmoteType.DUCK_PET_YELLOW, gameTime)) {
			return EmoteType.DUCK_PET_YELLOW;
		}
		return null;
	}

	private boolean isActiveEntry(EmoteType emote) {
		// "Active" means the stored preference in AFK and arrow trail, and the live cosmetic state
		// everywhere else.
		return switch (category) {
			case AFK -> EmoteSelectPreferences.isAfkEmote(emote);
			case ARROWTRAIL -> EmoteSelectPreferences.isArrowTrailParticle(emote);
			default -> isLocalCosmeticActive(emote);
		};
	}

	private String lastSeenText(String name) {
		long lastSeen = EmoteSelectPreferences.lastSeen(name);
		// Zero or negative means no recorded time.
		if (lastSeen <= 0L) {
			return "nie online";
		}
		// Example: 5400 seconds is 90 minutes, which is 1 hour, giving the one-hour text.
		long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - lastSeen) / 1000L);
		if (elapsedSeconds < 60L) {
			return "zuletzt jetzt";
		}
		long minutes = elapsedSeconds / 60L;
		if (minutes < 60L) {
			return "zuletzt " + minutes + "m";
		}
		long hours = minutes / 60L;
		if (hours < 24L) {
			return "zuletzt " + hours + "h";
		}
		return "zuletzt " + (hours / 24L) + "d";
	}

	private String footer() {
		// A switch expression over the enum without default must cover every constant, so a new
		// category fails to compile until it gets a footer.
		return switch (category) {
			case EMOTES -> "Stern = Favorit";
			case COSMETICS -> ClientTranslations.get("footer.cosmetics");
			case BUNDLES -> ClientTranslations.get("footer.bundles");
			case PARTICLES -> ClientTranslations.get("footer.particles");
			case NAMETAG -> ClientTranslations.get("footer.nametag");
			case AFK -> "HOLD Emote nach 2 min";
			case AURA -> ClientTranslations.get("footer.aura");
			case ARROWTRAIL -> "ein Trail gleichzeitig";
			case FRIENDS -> addingFriend ? "Enter sendet Anfrage" : "+ = Freund";
			case CHAT -> "Freund wählen und schreiben";
			case GAMES -> "Spiel wählen";
		};
	}

	private List<Category> tabs() {
		// The friends, chat and games group shows its own three tabs; every other category shows
		// the main seven.
		if (category == Category.FRIENDS || category == Category.CHAT || category == Category.GAMES) {
			return List.of(Category.FRIENDS, Category.CHAT, Category.GAMES);
		}
		return List.of(
			Category.EMOTES,
			Category.COSMETICS,
			Category.BUNDLES,
			Category.PARTICLES,
			Category.NAMETAG,
			Category.AFK,
			Category.ARROWTRAIL
		);
	}

	private boolean showAuraTab() {
		// The aura tab shows with the main tabs only.
		return category != Category.FRIENDS && category != Category.CHAT && category != Category.GAMES;
	}

	public enum Category {
		EMOTES("emotes"),
		COSMETICS("cosmetics"),
		BUNDLES("bundles"),
		PARTICLES("particles"),
		NAMETAG("nametag"),
		AFK("afk"),
		AURA("aura"),
		ARROWTRAIL("arrowtrail"),
		FRIENDS("friends"),
		CHAT("chat"),
		GAMES("games");

		/**
		 * Part of the translation keys for the tab title and subtitle.
		 */
		private final String key;

		Category(String key) {
			this.key = key;
		}

		private String title() {
			return ClientTranslations.get("category." + key + ".title");
		}

		private String subtitle() {
			return ClientTranslations.get("category." + key + ".subtitle");
		}
	}

	private record Layout(
		int panelX,
		int panelY,
		int tabX,
		int tabY,
		int arrowX,
		int upArrowY,
		int downArrowY,
		int searchX,
		int searchY,
		int searchWidth
	) {
		private int addFriendX() {
			// Square plus button 4 pixels to the left of the search box.
			return this.searchX - ARROW_SIZE - 4;
		}

		private int auraTabX() {
			// Right of the panel with the same 12-pixel gap as on the left.
			return this.panelX + PANEL_WIDTH + 12;
		}
	}

	private record Card(int x, int y) {
	}

	private record VisibleEntry(Entry entry, Card card) {
	}

	/**
	 * Cosmetics that must all be on, plus an optional trail particle that must match the stored
	 * choice.
	 */
	private record CosmeticBundle(String id, List<EmoteType> cosmetics, EmoteType arrowTrail) {
		private String name() {
			return ClientTranslations.get("bundle." + id + ".name");
		}

		private String contentLabel() {
			return String.join(" ", contentLines());
		}

		private List<String> contentLines() {
			List<String> lines = new ArrayList<>();
			this.cosmetics.stream()
				.map(EmoteSelectScreen::emoteLabel)
				.forEach(lines::add);
			if (this.arrowTrail != null) {
				lines.add(ClientTranslations.get("bundle.arrowtrail", emoteLabel(this.arrowTrail)));
			}
			return lines;
		}
	}

	/**
	 * One list row; its kind is the first set field among emote, bundle, request, locationRequest
	 * and section, and an entry with none of them is a player name.
	 */
	private record Entry(EmoteType emote, CosmeticBundle bundle, String label, boolean request, boolean locationRequest, boolean section) {
		private Entry(EmoteType emote, String label, boolean request, boolean locationRequest, boolean section) {
			this(emote, null, label, request, locationRequest, section);
		}

		private Entry(CosmeticBundle bundle) {
			// A bundle's label is its translated name, so cards and search use the same text.
			this(null, bundle, bundle.name(), false, false, false);
		}
	}
}
