/*
 * Runs a single-player match against a bot at rock-paper-scissors, tic-tac-toe or connect four,
 * picked by the game passed in. Each frame, extractRenderState draws the shared panel, hands off
 * to the active game's renderer and then calls recordIfFinished, which stores a finished result
 * once and bursts confetti on a win. Left clicks go to the back, difficulty and rematch buttons or
 * to the active game's click handler, which places the player's 'X' and lets the bot answer with
 * 'O'. In connect four the bot's reply waits for the player's drop animation: the click sets a
 * pending flag that the renderer consumes once the fall ends. Rematch calls reset, which clears
 * every board and the recorded flag.
 */
package com.example.emoteselect.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class BotBattleScreen extends Screen {
	private static final int WIDTH = 302;
	private static final int HEIGHT = 218;
	private static final Identifier STONE = Identifier.withDefaultNamespace("textures/block/stone.png");
	private static final Identifier PAPER = Identifier.withDefaultNamespace("textures/item/paper.png");
	private static final Identifier SHEARS = Identifier.withDefaultNamespace("textures/item/shears.png");
	private static final Random RANDOM = new Random();
	private final FriendBattleManager.BattleGame game;
	private BotDifficultyScreen.BotDifficulty difficulty;
	/**
	 * Tic-tac-toe cells in row-major order, index = row * 3 + column; ' ' is empty, 'X' is the
	 * player and 'O' the bot.
	 */
	private final char[] ticTacToe = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
	/**
	 * Connect four grid of 6 rows by 7 columns (42 cells), index = row * 7 + column, with row 0
	 * drawn at the top and pieces settling toward row 5.
	 */
	private final char[] connectFour = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
	/**
	 * Player's rock-paper-scissors pick; empty means nothing chosen yet, and while empty the
	 * choice cards stay clickable and hoverable.
	 */
	private String myRps = "";
	private String botRps = "";
	/**
	 * Set once a finished game has been recorded, so the per-frame check records each result only
	 * once; cleared by reset.
	 */
	private boolean recordedResult;
	private long connectFourFallStartMillis;
	/**
	 * Column of the piece being animated; -1 means no fall is in progress, which
	 * connectFourAnimating and renderFallingConnectFourPiece both test.
	 */
	private int connectFourFallColumn = -1;
	private int connectFourFallRow = -1;
	private char connectFourFallMark = ' ';
	/**
	 * Cells of the four-in-a-row found after the last move, used to outline the winning pieces;
	 * empty when nobody has won.
	 */
	private int[] connectFourWinningCells = new int[0];
	/**
	 * Set after a player move that leaves connect four open; the bot moves on the first frame
	 * after the fall animation ends.
	 */
	private boolean pendingConnectFourBotMove;

	public BotBattleScreen(FriendBattleManager.BattleGame game, BotDifficultyScreen.BotDifficulty difficulty) {
		super(Component.literal(game.label()));
		this.game = game;
		this.difficulty = difficulty;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		// Centers the fixed 302 x 218 panel; the click handler repeats this math so hit areas line
		// up with what is drawn.
		int x = (width - WIDTH) / 2;
		int y = (height - HEIGHT) / 2;
		MenuTheme theme = EmoteSelectPreferences.menuTheme();
		// Drop shadow offset 5 px right and 6 px down, drawn before the panel so the panel covers
		// all but its edge.
		graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
		graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
		graphics.fill(x, y, x + WIDTH, y + 42, 0xEE1A2438);
		graphics.fill(x, y + 40, x + WIDTH, y + 42, theme.accent());
		graphics.text(font, "<", x + 10, y + 12, 0xFF65C7FF);
		graphics.text(font, game.label(), x + 25, y + 11, 0xFFFFFFFF);
		graphics.text(font, ClientTranslations.get("games.bot") + " - " + difficulty.label(), x + 25, y + 27, 0xFF9AA8C7);
		if (game == FriendBattleManager.BattleGame.ROCK_PAPER_SCISSORS) {
			renderRps(graphics, x, y, mouseX, mouseY);
		} else if (game == FriendBattleManager.BattleGame.CONNECT_FOUR) {
			renderConnectFour(graphics, x, y, mouseX, mouseY);
		} else {
			renderTicTacToe(graphics, x, y, mouseX, mouseY);
		}
		drawButton(graphics, x + 26, y + 188, 72, ClientTranslations.get("games.leave"), mouseX, mouseY, 0xFFFF6868);
		drawButton(graphics, x + 108, y + 188, 82, ClientTranslations.get("games.difficulty"), mouseX, mouseY, 0xFFFFD166);
		drawButton(graphics, x + 200, y + 188, 76, ClientTranslations.get("friends.battle_rematch"), mouseX, mouseY, 0xFF75F0A6);
		// Results are detected while rendering, so an outcome reached by a click is recorded and
		// celebrated on the next frame.
		recordIfFinished();
		VictoryConfetti.render(graphics);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only the left button is handled here; other buttons fall through to the default screen
		// handling.
		if (event.button() != 0) return super.mouseClicked(event, doubleClick);
		int x = (width - WIDTH) / 2;
		int y = (height - HEIGHT) / 2;
		double mouseX = event.x();
		double mouseY = event.y();
		// The "<" arrow in the header and the Leave button share the same action of returning to
		// game selection.
		if (inside(mouseX, mouseY, x + 8, y + 8, 14, 18) || inside(mouseX, mouseY, x + 26, y + 188, 72, 18)) {
			Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
			return true;
		}
		if (inside(mouseX, mouseY, x + 108, y + 188, 82, 18)) {
			Minecraft.getInstance().gui.setScreen(new BotDifficultyScreen(game));
			return true;
		}
		if (inside(mouseX, mouseY, x + 200, y + 188, 76, 18)) {
			reset();
			return true;
		}
		// After a drawn rock-paper-scissors round, any click clears the round, so the same click
		// can then pick a card in the check below.
		if (game == FriendBattleManager.BattleGame.ROCK_PAPER_SCISSORS && !myRps.isEmpty() && rpsResult() == 0) reset();
		if (game == FriendBattleManager.BattleGame.ROCK_PAPER_SCISSORS && myRps.isEmpty()) {
			if (inside(mouseX, mouseY, x + 36, y + 62, 54, 58)) return choose("rock");
			if (inside(mouseX, mouseY, x + 124, y + 62, 54, 58)) return choose("paper");
			if (inside(mouseX, mouseY, x + 212, y + 62, 54, 58)) return choose("scissors");
		}
		if (game == FriendBattleManager.BattleGame.TIC_TAC_TOE) return clickTicTacToe(x, y, mouseX, mouseY);
		if (game == FriendBattleManager.BattleGame.CONNECT_FOUR) return clickConnectFour(x, y, mouseX, mouseY);
		// Clicks outside every target are still reported as handled.
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape and E both return to game selection instead of closing the screen.
		if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
			Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void renderRps(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		drawChoice(graphics, x + 36, y + 62, "rock", STONE, mouseX, mouseY);
		drawChoice(graphics, x + 124, y + 62, "paper", PAPER, mouseX, mouseY);
		drawChoice(graphics, x + 212, y + 62, "scissors", SHEARS, mouseX, mouseY);
		graphics.centeredText(font, status(), x + WIDTH / 2, y + 140, 0xFFFFFFFF);
		if (!botRps.isEmpty()) {
			Identifier icon = icon(botRps);
			graphics.text(font, ClientTranslations.get("games.bot_choice"), x + 105, y + 160, 0xFF9AA8C7);
			if (icon != null) graphics.blit(RenderPipelines.GUI_TEXTURED, icon, x + 194, y + 156, 0, 0, 16, 16, 16, 16);
		}
	}

	private void renderTicTacToe(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		int boardX = x + 76;
		int boardY = y + 52;
		boolean playable = winner() == ' ' && !boardFull();
		for (int i = 0; i < ticTacToe.length; i++) {
			// Cells are 46 x 32 on a 52 x 38 pitch; for example i = 5 is column 2, row 1, drawn at
			// (boardX + 104, boardY + 38).
			int cellX = boardX + (i % 3) * 52;
			int cellY = boardY + (i / 3) * 38;
			boolean hovered = playable && ticTacToe[i] == ' ' && inside(mouseX, mouseY, cellX, cellY, 46, 32);
			graphics.fill(cellX, cellY, cellX + 46, cellY + 32, hovered ? 0xEE263246 : 0xCC101724);
			graphics.outline(cellX, cellY, 46, 32, hovered ? 0xFFFFFFFF : 0xFF65C7FF);
			char mark = ticTacToe[i];
			if (mark != ' ') graphics.centeredText(font, String.valueOf(mark), cellX + 23, cellY + 11, mark == 'X' ? 0xFF65C7FF : 0xFFFFD166);
		}
		graphics.centeredText(font, ticTacToeStatus(), x + WIDTH / 2, y + 172, 0xFFFFFFFF);
	}

	private boolean clickTicTacToe(int x, int y, double mouseX, double mouseY) {
		// Clicks are ignored once the board is won or full.
		if (winner() != ' ' || boardFull()) return true;
		int boardX = x + 76;
		int boardY = y + 52;
		for (int i = 0; i < ticTacToe.length; i++) {
			int cellX = boardX + (i % 3) * 52;
			int cellY = boardY + (i / 3) * 38;
			if (inside(mouseX, mouseY, cellX, cellY, 46, 32) && ticTacToe[i] == ' ') {
				ticTacToe[i] = 'X';
				// The bot answers within the same click, but only if the player's move did not end
				// the game, since chooseBotTicTacToe needs an empty cell.
				if (winner() == ' ' && !boardFull()) {
					ticTacToe[chooseBotTicTacToe()] = 'O';
				}
				return true;
			}
		}
		return true;
	}

	private void renderConnectFour(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		int boardX = x + 52;
		int boardY = y + 50;
		boolean playable = connectFourWinner() == ' ' && !connectFourFull() && !connectFourAnimating();
		int previewColumn = -1;
		int previewRow = -1;
		// First pass finds the hovered column and the row a piece would land in, so the ghost
		// preview can be drawn in the second pass.
		for (int c = 0; c < 7; c++) {
			if (playable && inside(mouseX, mouseY, boardX + c * 28, boardY, 24, 132)) {
				previewColumn = c;
				previewRow = openConnectFourRow(c);
			}
		}
		for (int c = 0; c < 7; c++) {
			boolean hoveredColumn = playable && inside(mouseX, mouseY, boardX + c * 28, boardY, 24, 132);
			for (int r = 0; r < 6; r++) {
				int cellX = boardX + c * 28;
				int cellY = boardY + r * 21;
				char mark = connectFour[r * 7 + c];
				// The landing cell is already filled in the array during a fall, so it is skipped
				// here and drawn by renderFallingConnectFourPiece instead.
				boolean fallingCell = connectFourAnimating() && connectFourFallColumn == c && connectFourFallRow == r;
				graphics.fill(cellX, cellY, cellX + 24, cellY + 19, hoveredColumn ? 0xEE263246 : 0xCC101724);
				graphics.outline(cellX, cellY, 24, 19, hoveredColumn ? 0xFFFFFFFF : 0xFF65C7FF);
				if (previewColumn == c && previewRow == r) {
					graphics.fill(cellX + 7, cellY + 5, cellX + 17, cellY + 14, 0x6675F0A6);
					graphics.outline(cellX + 7, cellY + 5, 10, 9, 0xAA75F0A6);
				}
				if (mark != ' ' && !fallingCell) {
					int color = mark == 'X' ? 0xFF65C7FF : 0xFFFFD166;
					graphics.fill(cellX + 5, cellY + 4, cellX + 19, cellY + 15, color);
					graphics.outline(cellX + 5, cellY + 4, 14, 11, isWinningConnectFourCell(r * 7 + c) ? 0xFF75F0A6 : 0xFFFFFFFF);
				}
			}
		}
		renderFallingConnectFourPiece(graphics, boardX, boardY);
		// The bot's deferred move is triggered from rendering, after the falling piece has been
		// drawn for this frame.
		runPendingConnectFourBotMove();
		graphics.centeredText(font, connectFourStatus(), x + WIDTH / 2, y + 176, 0xFFFFFFFF);
	}

	private boolean clickConnectFour(int x, int y, double mouseX, double mouseY) {
		// Input is refused while a piece is falling, which also stops the player from moving again
		// before the bot has answered.
		if (connectFourWinner() != ' ' || connectFourFull() || connectFourAnimating()) return true;
		int boardX = x + 52;
		int boardY = y + 50;
		for (int c = 0; c < 7; c++) {
			if (inside(mouseX, mouseY, boardX + c * 28, boardY, 24, 132)) {
				int row = placeConnectFour(c, 'X');
				// A full column yields -1 and the click does nothing.
				if (row < 0) return true;
				startConnectFourFall(c, row, 'X');
				// Winning cells are cached right after the move so the highlight shows once the
				// piece has landed.
				connectFourWinningCells = connectFourWinningCells();
				if (connectFourWinner() == ' ' && !connectFourFull()) pendingConnectFourBotMove = true;
				return true;
			}
		}
		return true;
	}

	/**
	 * Picks the bot's cell; callers call this only while at least one cell is empty.
	 */
	private int chooseBotTicTacToe() {
		// Medium and hard first take an immediate win, then block a line the player could complete
		// next move.
		if (difficulty != BotDifficultyScreen.BotDifficulty.EASY) {
			int win = winningCell('O');
			if (win >= 0) return win;
			int block = winningCell('X');
			if (block >= 0) return block;
		}
		// Hard then prefers the center, then the corners in the order 0, 2, 6, 8.
		if (difficulty == BotDifficultyScreen.BotDifficulty.HARD) {
			if (ticTacToe[4] == ' ') return 4;
			for (int corner : new int[] {0, 2, 6, 8}) if (ticTacToe[corner] == ' ') return corner;
		}
		int[] empty = new int[9];
		int count = 0;
		for (int i = 0; i < ticTacToe.length; i++) if (ticTacToe[i] == ' ') empty[count++] = i;
		// Otherwise a uniformly random empty cell; Math.max keeps the nextInt bound positive.
		return empty[RANDOM.nextInt(Math.max(1, count))];
	}

	/**
	 * Returns the empty cell of the first line, in list order, where mark holds the other two
	 * cells, or -1; with 'X' on 0 and 1 and cell 2 empty, it returns 2.
	 */
	private int winningCell(char mark) {
		int[][] lines = {{0,1,2},{3,4,5},{6,7,8},{0,3,6},{1,4,7},{2,5,8},{0,4,8},{2,4,6}};
		for (int[] line : lines) {
			int marks = 0;
			int empty = -1;
			for (int index : line) {
				if (ticTacToe[index] == mark) marks++;
				else if (ticTacToe[index] == ' ') empty = index;
			}
			if (marks == 2 && empty >= 0) return empty;
		}
		return -1;
	}

	private int chooseBotConnectFour() {
		// Same win-then-block rule as tic-tac-toe, tested by trial placement in each column.
		if (difficulty != BotDifficultyScreen.BotDifficulty.EASY) {
			int win = winningConnectFourColumn('O');
			if (win >= 0) return win;
			int block = winningConnectFourColumn('X');
			if (block >= 0) return block;
		}
		if (difficulty == BotDifficultyScreen.BotDifficulty.HARD) {
			// Hard takes the first open column in center-out order.
			for (int column : new int[] {3, 2, 4, 1, 5, 0, 6}) {
				if (canPlaceConnectFour(column)) return column;
			}
		}
		int[] columns = new int[7];
		int count = 0;
		for (int c = 0; c < 7; c++) if (canPlaceConnectFour(c)) columns[count++] = c;
		return columns[RANDOM.nextInt(Math.max(1, count))];
	}

	/**
	 * Drops mark into each open column, checks for a four and undoes the drop, so the board is
	 * unchanged on return. Because connectFourWinner scans the whole board, this needs a board
	 * with no four on it, which its caller ensures.
	 */
	private int winningConnectFourColumn(char mark) {
		for (int c = 0; c < 7; c++) {
			int row = openConnectFourRow(c);
			if (row < 0) continue;
			connectFour[row * 7 + c] = mark;
			boolean wins = connectFourWinner() == mark;
			connectFour[row * 7 + c] = ' ';
			if (wins) return c;
		}
		return -1;
	}

	private boolean choose(String choice) {
		myRps = choice;
		// The bot picks after seeing the player's choice, so difficulty can bias the outcome.
		botRps = chooseBotMove(choice);
		return true;
	}

	private String chooseBotMove(String playerChoice) {
		// Easy deliberately loses 55% of the time and picks at random otherwise, so the player
		// wins about 0.55 + 0.45 / 3 = 70% of rounds; hard wins 70% outright, about 80% in total;
		// medium is always random.
		if (difficulty == BotDifficultyScreen.BotDifficulty.EASY && RANDOM.nextInt(100) < 55) return losingMove(playerChoice);
		if (difficulty == BotDifficultyScreen.BotDifficulty.HARD && RANDOM.nextInt(100) < 70) return winningMove(playerChoice);
		String[] choices = {"rock", "paper", "scissors"};
		return choices[RANDOM.nextInt(choices.length)];
	}

	/**
	 * Returns the move that beats choice; any value other than rock or paper is treated as
	 * scissors.
	 */
	private String winningMove(String choice) {
		return switch (choice) {
			case "rock" -> "paper";
			case "paper" -> "scissors";
			default -> "rock";
		};
	}

	private String losingMove(String choice) {
		return switch (choice) {
			case "rock" -> "scissors";
			case "paper" -> "rock";
			default -> "paper";
		};
	}

	private String status() {
		if (myRps.isEmpty()) return ClientTranslations.get("friends.battle_choose");
		int result = rpsResult();
		if (result > 0) return ClientTranslations.get("friends.battle_you_win");
		if (result < 0) return ClientTranslations.get("friends.battle_you_lose");
		return ClientTranslations.get("friends.battle_draw_retry");
	}

	/**
	 * 1 means the player wins, -1 the bot wins and 0 a draw; two empty strings also count as a
	 * draw.
	 */
	private int rpsResult() {
		if (myRps.equals(botRps)) return 0;
		boolean win = (myRps.equals("rock") && botRps.equals("scissors")) || (myRps.equals("paper") && botRps.equals("rock")) || (myRps.equals("scissors") && botRps.equals("paper"));
		return win ? 1 : -1;
	}

	/**
	 * Clears the state of all three games at once, whichever one is active.
	 */
	private void reset() {
		myRps = "";
		botRps = "";
		for (int i = 0; i < ticTacToe.length; i++) ticTacToe[i] = ' ';
		for (int i = 0; i < connectFour.length; i++) connectFour[i] = ' ';
		connectFourWinningCells = new int[0];
		connectFourFallColumn = -1;
		connectFourFallRow = -1;
		connectFourFallMark = ' ';
		connectFourFallStartMillis = 0L;
		pendingConnectFourBotMove = false;
		recordedResult = false;
	}

	private void recordIfFinished() {
		if (recordedResult) return;
		String result = null;
		// Rock-paper-scissors draws are never recorded, because a draw is replayed instead of
		// ending the game.
		if (game == FriendBattleManager.BattleGame.ROCK_PAPER_SCISSORS && !myRps.isEmpty() && !botRps.isEmpty() && rpsResult() != 0) result = rpsResult() > 0 ? "win" : "loss";
		else if (game == FriendBattleManager.BattleGame.TIC_TAC_TOE && (winner() != ' ' || boardFull())) {
			char winner = winner();
			result = winner == 'X' ? "win" : winner == 'O' ? "loss" : "draw";
		} else if (game == FriendBattleManager.BattleGame.CONNECT_FOUR && (connectFourWinner() != ' ' || connectFourFull())) {
			char winner = connectFourWinner();
			result = winner == 'X' ? "win" : winner == 'O' ? "loss" : "draw";
		}
		if (result != null) {
			recordedResult = true;
			// Stored under the game id and difficulty label as "win", "loss" or "draw".
			TreeGameStats.record(game.id(), difficulty.label(), result);
			if ("win".equals(result)) VictoryConfetti.burst(width, height);
		}
	}

	private String ticTacToeStatus() {
		char winner = winner();
		if (winner == 'X') return ClientTranslations.get("friends.battle_you_win");
		if (winner == 'O') return ClientTranslations.get("friends.battle_you_lose");
		if (boardFull()) return ClientTranslations.get("friends.battle_draw");
		return ClientTranslations.get("friends.battle_your_turn");
	}

	/**
	 * Returns the mark on the first complete line in list order, or ' ' when no line is complete.
	 */
	private char winner() {
		int[][] lines = {{0,1,2},{3,4,5},{6,7,8},{0,3,6},{1,4,7},{2,5,8},{0,4,8},{2,4,6}};
		for (int[] line : lines) {
			char a = ticTacToe[line[0]];
			if (a != ' ' && a == ticTacToe[line[1]] && a == ticTacToe[line[2]]) return a;
		}
		return ' ';
	}

	private boolean boardFull() {
		for (char cell : ticTacToe) if (cell == ' ') return false;
		return true;
	}

	private int placeConnectFour(int column, char mark) {
		int row = openConnectFourRow(column);
		if (row < 0) return -1;
		// Only 'X' and 'O' may be placed; anything else leaves the board untouched and returns -1.
		if (mark != 'X' && mark != 'O') return -1;
		connectFour[row * 7 + column] = mark;
		return row;
	}

	private int openConnectFourRow(int column) {
		if (column < 0 || column >= 7) return -1;
		// Scans upward from the bottom and returns the lowest empty row; with pieces in rows 5 and
		// 4 it returns 3. Returns -1 for a full column or a column outside 0 to 6.
		for (int row = 5; row >= 0; row--) if (connectFour[row * 7 + column] == ' ') return row;
		return -1;
	}

	private boolean canPlaceConnectFour(int column) {
		return openConnectFourRow(column) >= 0;
	}

	private String connectFourStatus() {
		char winner = connectFourWinner();
		if (winner == 'X') return ClientTranslations.get("friends.battle_you_win");
		if (winner == 'O') return ClientTranslations.get("friends.battle_you_lose");
		if (connectFourFull()) return ClientTranslations.get("friends.battle_draw");
		return ClientTranslations.get("friends.battle_your_turn");
	}

	private void startConnectFourFall(int column, int row, char mark) {
		connectFourFallColumn = column;
		connectFourFallRow = row;
		connectFourFallMark = mark;
		// The wall-clock start time drives the 320 ms fall animation.
		connectFourFallStartMillis = System.currentTimeMillis();
	}

	private boolean connectFourAnimating() {
		// A fall counts as in progress only during its first 320 ms, even before
		// renderFallingConnectFourPiece clears the fall fields.
		return connectFourFallColumn >= 0 && System.currentTimeMillis() - connectFourFallStartMillis < 320L;
	}

	private void renderFallingConnectFourPiece(GuiGraphicsExtractor graphics, int boardX, int boardY) {
		if (connectFourFallColumn < 0 || connectFourFallRow < 0 || connectFourFallMark == ' ') return;
		long elapsed = System.currentTimeMillis() - connectFourFallStartMillis;
		// Once the fall has finished the fields are cleared, so the landed cell is drawn by the
		// normal grid loop from then on.
		if (elapsed >= 320L) {
			connectFourFallColumn = -1;
			connectFourFallRow = -1;
			connectFourFallMark = ' ';
			return;
		}
		float progress = Math.min(1.0F, elapsed / 320.0F);
		// Ease-out cubic: at progress 0.5 the piece has already covered 1 - 0.5^3 = 0.875 of its
		// path.
		float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0);
		int cellX = boardX + connectFourFallColumn * 28;
		// The piece starts 22 px above the board's top edge and ends at its target row.
		int startY = boardY - 22;
		int targetY = boardY + connectFourFallRow * 21;
		int pieceY = Math.round(startY + (targetY - startY) * eased);
		int color = connectFourFallMark == 'X' ? 0xFF65C7FF : 0xFFFFD166;
		graphics.fill(cellX + 5, pieceY + 4, cellX + 19, pieceY + 15, color);
		graphics.outline(cellX + 5, pieceY + 4, 14, 11, 0xFFFFFFFF);
	}

	private void runPendingConnectFourBotMove() {
		// The bot waits until the player's piece has landed, and does nothing if that move already
		// ended the game.
		if (!pendingConnectFourBotMove || connectFourAnimating() || connectFourWinner() != ' ' || connectFourFull()) return;
		pendingConnectFourBotMove = false;
		int botColumn = chooseBotConnectFour();
		int botRow = placeConnectFour(botColumn, 'O');
		if (botRow >= 0) {
			startConnectFourFall(botColumn, botRow, 'O');
			connectFourWinningCells = connectFourWinningCells();
		}
	}

	private boolean isWinningConnectFourCell(int index) {
		for (int winning : connectFourWinningCells) if (winning == index) return true;
		return false;
	}

	private char connectFourWinner() {
		int[] cells = connectFourWinningCells();
		// The winner is the mark on the first cell of the winning run; an empty array means no
		// winner.
		if (cells.length == 4) return connectFour[cells[0]];
		return ' ';
	}

	private int[] connectFourWinningCells() {
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 7; c++) {
				char mark = connectFour[r * 7 + c];
				if (mark == ' ') continue;
				// From each occupied cell, scanning rows top-down, tries down, right, down-right
				// and down-left; the first run found is returned. For r = 2, c = 0 with step {1,
				// 1} the cells are 14, 22, 30 and 38.
				for (int[] step : new int[][] {{1,0},{0,1},{1,1},{1,-1}}) {
					if (connectFourMatches(r, c, step[0], step[1], mark)) {
						return new int[] {
								r * 7 + c,
								(r + step[0]) * 7 + c + step[1],
								(r + step[0] * 2) * 7 + c + step[1] * 2,
								(r + step[0] * 3) * 7 + c + step[1] * 3
						};
					}
				}
			}
		}
		return new int[0];
	}

	private boolean connectFourMatches(int row, int column, int rowStep, int columnStep, char mark) {
		for (int i = 1; i < 4; i++) {
			int nextRow = row + rowStep * i;
			int nextColumn = column + columnStep * i;
			// Any step that leaves the 6 x 7 grid ends the run, so lines cannot wrap from one row
			// into the next.
			if (nextRow < 0 || nextRow >= 6 || nextColumn < 0 || nextColumn >= 7 || connectFour[nextRow * 7 + nextColumn] != mark) return false;
		}
		return true;
	}

	private boolean connectFourFull() {
		for (char cell : connectFour) if (cell == ' ') return false;
		return true;
	}

	private void drawChoice(GuiGraphicsExtractor graphics, int x, int y, String choice, Identifier texture, int mouseX, int mouseY) {
		boolean chosen = myRps.equals(choice);
		// Hover shows only while no choice is made; the chosen card stays green afterwards.
		boolean hovered = myRps.isEmpty() && inside(mouseX, mouseY, x, y, 54, 58);
		graphics.fill(x, y, x + 54, y + 58, chosen ? 0xEE264834 : hovered ? 0xEE263246 : 0xCC101724);
		graphics.outline(x, y, 54, 58, chosen ? 0xFF75F0A6 : hovered ? 0xFFFFFFFF : 0xFF65C7FF);
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x + 19, y + 10, 0, 0, 16, 16, 16, 16);
		graphics.centeredText(font, ClientTranslations.get("friends.rps." + choice), x + 27, y + 38, 0xFFFFFFFF);
	}

	private Identifier icon(String choice) {
		return switch (choice) {
			case "rock" -> STONE;
			case "paper" -> PAPER;
			case "scissors" -> SHEARS;
			// Unknown choices give null, and the caller then skips drawing the icon.
			default -> null;
		};
	}

	private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
		boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
		graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
		graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : accent);
		graphics.centeredText(font, trim(text, width - 8), x + width / 2, y + 5, 0xFFFFFFFF);
	}

	private String trim(String text, int maxWidth) {
		if (font.width(text) <= maxWidth) return text;
		// Cuts the text so it fits maxWidth together with a trailing "...", leaving 4 px of
		// padding on each side of the button.
		return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Half-open bounds: the left and top edges are inside, the right and bottom edges are not.
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}
}
