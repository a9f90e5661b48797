/*
 * Draws a centered 360x256 panel where the player picks one of four battle games from cards and
 * then opens a friend picker, the bot difficulty screen or the history screen. Drawing and click
 * handling each work out the same panel origin from the screen size and use matching fixed
 * rectangles, so a layout change must be made in both. The shared state is the selected game and
 * the friend-picker flag. Clicking a card selects its game and closes the picker; while the picker
 * is open, up to three friend chips replace the stats line.
 */
package com.example.emoteselect.client;

import java.util.Comparator;
import java.util.List;

import com.example.emoteselect.client.FriendBattleManager.BattleGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class GameSelectScreen extends Screen {
	private static final int WIDTH = 360;
	private static final int HEIGHT = 256;
	private static final int CARD_W = 150;
	private static final int CARD_H = 58;

	private final Screen parent;
	/**
	 * Defaults to Rock Paper Scissors so the stats line and the bot button always have a game to
	 * use.
	 */
	private BattleGame selectedGame = BattleGame.ROCK_PAPER_SCISSORS;
	/**
	 * Switches the bottom row between the stats line and the friend chips; selecting a card or a
	 * Battleships chip clears it.
	 */
	private boolean choosingFriend;

	/**
	 * With no parent given, a new FriendChatScreen becomes the screen that the back arrow, Escape
	 * and E return to.
	 */
	public GameSelectScreen() {
		this(new FriendChatScreen());
	}

	public GameSelectScreen(Screen parent) {
		super(Component.literal(ClientTranslations.get("games.title")));
		this.parent = parent;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractTransparentBackground(graphics);
		// Integer division centers the panel; mouseClicked repeats this formula so that hit boxes
		// line up with what is drawn.
		int x = (this.width - WIDTH) / 2;
		int y = (this.height - HEIGHT) / 2;
		MenuTheme theme = EmoteSelectPreferences.menuTheme();
		// Translucent shadow offset 5 px right and 6 px down behind the panel.
		graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
		graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
		// Header band 48 px tall; the next fill draws a 2 px accent line over its bottom two rows.
		graphics.fill(x, y, x + WIDTH, y + 48, 0xEE1A2438);
		graphics.fill(x, y + 46, x + WIDTH, y + 48, theme.accent());

		// Back arrow; its hit box in mouseClicked runs from x+8 to x+26 and from y+8 to y+32.
		graphics.text(this.font, "<", x + 12, y + 14, 0xFF65C7FF);
		graphics.text(this.font, ClientTranslations.get("games.tree_games"), x + 30, y + 11, 0xFFFFFFFF);
		graphics.text(this.font, ClientTranslations.get("games.subtitle"), x + 30, y + 29, 0xFF9AA8C7);

		drawGameCard(graphics, x + 20, y + 62, BattleGame.ROCK_PAPER_SCISSORS, "RPS", mouseX, mouseY);
		drawGameCard(graphics, x + 190, y + 62, BattleGame.TIC_TAC_TOE, "X/O", mouseX, mouseY);
		drawGameCard(graphics, x + 20, y + 130, BattleGame.CONNECT_FOUR, "4", mouseX, mouseY);
		drawGameCard(graphics, x + 190, y + 130, BattleGame.BATTLESHIPS, "SHIP", mouseX, mouseY);
		// The friends button stays highlighted while the picker is open.
		drawButton(graphics, x + 20, y + 204, 104, ClientTranslations.get("games.against_friends"), choosingFriend, mouseX, mouseY, 0xFF65C7FF);
		drawButton(graphics, x + 132, y + 204, 104, ClientTranslations.get("games.against_bots"), false, mouseX, mouseY, 0xFF75F0A6);
		drawButton(graphics, x + 244, y + 204, 96, ClientTranslations.get("games.history"), false, mouseX, mouseY, 0xFFFFD166);

		if (choosingFriend) {
			List<String> friends = friends();
			if (friends.isEmpty()) {
				graphics.centeredText(this.font, ClientTranslations.get("games.no_friends"), x + WIDTH / 2, y + 232, 0xFF9AA8C7);
			} else {
				// Only the first three sorted friends get chips, 108 px apart and 100 px wide, at
				// x+20, x+128 and x+236; the last ends at x+336, inside the panel.
				for (int i = 0; i < Math.min(3, friends.size()); i++) {
					drawFriendChip(graphics, x + 20 + i * 108, y + 232, 100, friends.get(i), mouseX, mouseY);
				}
			}
		} else {
			TreeGameStats.Snapshot stats = TreeGameStats.stats(selectedGame.id());
			graphics.centeredText(this.font, ClientTranslations.get("games.stats_line", stats.wins(), stats.losses(), stats.draws()), x + WIDTH / 2, y + 232, 0xFF9AA8C7);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only left clicks are handled here; other buttons go to the base screen.
		if (event.button() != 0) {
			return super.mouseClicked(event, doubleClick);
		}
		int x = (this.width - WIDTH) / 2;
		int y = (this.height - HEIGHT) / 2;
		double mouseX = event.x();
		double mouseY = event.y();
		if (inside(mouseX, mouseY, x + 8, y + 8, 18, 24)) {
			Minecraft.getInstance().gui.setScreen(parent);
			return true;
		}
		if (selectCard(mouseX, mouseY, x + 20, y + 62, BattleGame.ROCK_PAPER_SCISSORS)) {
			return true;
		}
		if (selectCard(mouseX, mouseY, x + 190, y + 62, BattleGame.TIC_TAC_TOE)) {
			return true;
		}
		if (selectCard(mouseX, mouseY, x + 20, y + 130, BattleGame.CONNECT_FOUR)) {
			return true;
		}
		if (selectCard(mouseX, mouseY, x + 190, y + 130, BattleGame.BATTLESHIPS)) {
			return true;
		}
		if (inside(mouseX, mouseY, x + 20, y + 204, 104, 20)) {
			choosingFriend = true;
			return true;
		}
		if (inside(mouseX, mouseY, x + 132, y + 204, 104, 20)) {
			Minecraft.getInstance().gui.setScreen(new BotDifficultyScreen(selectedGame));
			return true;
		}
		if (inside(mouseX, mouseY, x + 244, y + 204, 96, 20)) {
			Minecraft.getInstance().gui.setScreen(new GameHistoryScreen(this));
			return true;
		}
		// Uses the same sorted list and chip rectangles as rendering, so chip i maps to the same
		// name that was drawn.
		if (choosingFriend) {
			List<String> friends = friends();
			for (int i = 0; i < Math.min(3, friends.size()); i++) {
				if (inside(mouseX, mouseY, x + 20 + i * 108, y + 232, 100, 16)) {
					// A Battleships chip sends no challenge; it only closes the picker.
					if (selectedGame == BattleGame.BATTLESHIPS) {
						choosingFriend = false;
					} else {
						EmoteSelectClient.challengeBattle(friends.get(i), selectedGame);
					}
					return true;
				}
			}
		}
		// Any other left click inside or outside the panel is still consumed.
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape or E closes the screen
		if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
			Minecraft.getInstance().gui.setScreen(parent);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean isPauseScreen() {
		// Keeps the game running while this screen is open instead of pausing it.
		return false;
	}

	/**
	 * Returns true only on a hit, which lets mouseClicked stop at the first card that matches.
	 */
	private boolean selectCard(double mouseX, double mouseY, int x, int y, BattleGame game) {
		if (!inside(mouseX, mouseY, x, y, CARD_W, CARD_H)) {
			return false;
		}
		selectedGame = game;
		choosingFriend = false;
		return true;
	}

	private void drawGameCard(GuiGraphicsExtractor graphics, int x, int y, BattleGame game, String icon, int mouseX, int mouseY) {
		boolean selected = selectedGame == game;
		boolean hovered = inside(mouseX, mouseY, x, y, CARD_W, CARD_H);
		// Selected gold wins over hover white, which wins over default blue.
		int accent = selected ? 0xFFFFD166 : hovered ? 0xFFFFFFFF : 0xFF65C7FF;
		graphics.fill(x + 3, y + 4, x + CARD_W + 3, y + CARD_H + 4, 0x66000000);
		graphics.fill(x, y, x + CARD_W, y + CARD_H, selected ? 0xEE263246 : 0xDD121A2A);
		graphics.outline(x, y, CARD_W, CARD_H, accent);
		graphics.fill(x, y, x + 5, y + CARD_H, selected ? 0xFFFFD166 : 0xFF65C7FF);
		graphics.centeredText(this.font, icon, x + 26, y + 12, selected ? 0xFFFFD166 : 0xFF9AA8C7);
		// Text starts at x+48 and is trimmed to 92 px, so it ends by x+140 inside the 150 px card.
		graphics.text(this.font, trim(game.label(), 92), x + 48, y + 10, 0xFFFFFFFF);
		graphics.text(this.font, trim(ClientTranslations.get("games.desc." + game.id()), 92), x + 48, y + 26, 0xFF9AA8C7);
		TreeGameStats.Snapshot stats = TreeGameStats.stats(game.id());
		graphics.text(this.font, ClientTranslations.get("games.card_stats", stats.wins(), stats.losses()), x + 48, y + 42, 0xFFFFD166);
	}

	private void drawFriendChip(GuiGraphicsExtractor graphics, int x, int y, int width, String friend, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, x, y, width, 16);
		graphics.fill(x, y, x + width, y + 16, hovered ? 0xEE263246 : 0xAA0A0D14);
		graphics.outline(x, y, width, 16, hovered ? 0xFFFFFFFF : 0xFF65C7FF);
		graphics.centeredText(this.font, trim(friend, width - 8), x + width / 2, y + 4, 0xFFFFFFFF);
	}

	private List<String> friends() {
		// Sorts case-insensitively on every call, so "bob" comes before "Carl" even though
		// uppercase letters order first in plain string order.
		return EmoteSelectPreferences.friends().stream().sorted(Comparator.comparing(String::toLowerCase)).toList();
	}

	private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, boolean active, int mouseX, int mouseY, int accent) {
		boolean hovered = inside(mouseX, mouseY, x, y, width, 20);
		graphics.fill(x, y, x + width, y + 20, active ? 0xEE2B6BFF : hovered ? 0xEE263246 : 0xCC171C29);
		graphics.outline(x, y, width, 20, active ? 0xFFFFFFFF : accent);
		graphics.centeredText(this.font, trim(text, width - 8), x + width / 2, y + 6, 0xFFFFFFFF);
	}

	private String trim(String text, int width) {
		if (this.font.width(text) <= width) {
			return text;
		}
		// Leaves room for the ellipsis: with a 92 px limit and a 9 px "...", the text is cut to 83
		// px and then "..." is added, so the result fits.
		return this.font.plainSubstrByWidth(text, width - this.font.width("...")) + "...";
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Half-open test: a card at x+20 with width 150 covers x+20 through x+169, while x+170 is
		// outside.
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}
}
