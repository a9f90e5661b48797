/*
 * Draws and drives four two-player games against a friend: tic-tac-toe, connect four,
 * rock-paper-scissors and battleships. The game state lives in a FriendBattleManager.Session,
 * looked up by friend and game on every frame and click. This screen reads it to draw, changes it
 * for the local player's moves, and sends those moves as short text messages through
 * EmoteSelectClient.sendBattleMove. Each frame dispatches to one game's renderer, then records the
 * result once when the session reports it is finished. The screen itself keeps only view state:
 * the connect-four drop animation, whether the result is recorded, and whether it is already
 * leaving.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * Friend-to-friend versions of the arcade games. Each player controls one side and
 * moves are sent to the friend as battle moves.
 */
public final class FriendBattleScreen extends Screen {
    /**
     * Panel size in pixels; every render and click method centres the panel with the same formula,
     * so hit boxes line up with what is drawn.
     */
    private static final int WIDTH = 360;
    private static final int HEIGHT = 256;
    /**
     * Pitch of one battleship cell; cells are filled one pixel smaller, which leaves a one-pixel
     * grid gap.
     */
    private static final int BATTLESHIP_CELL = 14;
    private static final Identifier STONE = Identifier.withDefaultNamespace("textures/block/stone.png");
    private static final Identifier PAPER = Identifier.withDefaultNamespace("textures/item/paper.png");
    private static final Identifier SHEARS = Identifier.withDefaultNamespace("textures/item/shears.png");
    /**
     * Friend name; it is both part of the session lookup key and the target of every sent move.
     */
    private final String friend;
    private final FriendBattleManager.BattleGame game;
    /**
     * Set by leaveBattle so that onClose does not call leaveBattle a second time and send a second
     * "leave".
     */
    private boolean leaving;
    /**
     * Keeps recordIfFinished from recording the same game twice; requestRematch clears it when a
     * new round starts.
     */
    private boolean recordedResult;
    /**
     * Last seen connect-four board as a string; empty means no baseline yet, so the next frame
     * only stores one.
     */
    private String lastConnectFourSignature = "";
    /**
     * Drop animation state; a column of -1 means no piece is falling.
     */
    private long connectFourFallStartMillis;
    private int connectFourFallColumn = -1;
    private int connectFourFallRow = -1;
    private char connectFourFallMark = ' ';

    public FriendBattleScreen(String friend, FriendBattleManager.BattleGame game) {
        super(Component.literal(game.label()));
        this.friend = friend;
        this.game = game;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        // Panel origin is centred, e.g. a 480 px wide screen gives x = (480 - 360) / 2 = 60.
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        // Shadow rectangle offset 5 right and 6 down, drawn before the panel so the panel covers
        // most of it.
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        // Header band is 42 px tall, and its last two rows are recoloured with the accent as a
        // divider.
        graphics.fill(x, y, x + WIDTH, y + 42, 0xEE1A2438);
        graphics.fill(x, y + 40, x + WIDTH, y + 42, theme.accent());
        // The "<" is the back button; mouseClicked tests a 14 by 18 box at (x+8, y+8) around it.
        graphics.text(font, "<", x + 10, y + 12, 0xFF65C7FF);
        graphics.text(font, game.label(), x + 25, y + 11, 0xFFFFFFFF);
        graphics.text(font, friend, x + 25, y + 27, 0xFF9AA8C7);
        // Any game other than the first three, including rock-paper-scissors, goes to the last
        // branch.
        if (game == FriendBattleManager.BattleGame.TIC_TAC_TOE) {
            renderTicTacToe(graphics, x, y, mouseX, mouseY);
        } else if (game == FriendBattleManager.BattleGame.CONNECT_FOUR) {
            renderConnectFour(graphics, x, y, mouseX, mouseY);
        } else if (game == FriendBattleManager.BattleGame.BATTLESHIPS) {
            renderBattleships(graphics, x, y, mouseX, mouseY);
        } else {
            renderRps(graphics, x, y, mouseX, mouseY);
        }
        // Checked every frame after drawing, so a finish caused by a friend's move is recorded
        // without any local click.
        recordIfFinished();
        VictoryConfetti.render(graphics);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; other buttons go to the default Screen handling.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        double mx = event.x();
        double my = event.y();
        // The back arrow works in every game and is checked before any game-specific area.
        if (inside(mx, my, x + 8, y + 8, 14, 18)) {
            leaveBattle();
            return true;
        }
        FriendBattleManager.Session session = FriendBattleManager.session(friend, game);
        // Battleships is sent to its own handler before the shared rematch box is tested, because
        // its boards and button row occupy different space.
        if (game == FriendBattleManager.BattleGame.BATTLESHIPS) {
            return clickBattleships(session, x, y, mx, my);
        }
        // Tic-tac-toe, connect four and rock-paper-scissors all draw their rematch button at this
        // same spot.
        if (inside(mx, my, x + 176, y + 184, 92, 18)) {
            requestRematch(session);
            return true;
        }
        if (game == FriendBattleManager.BattleGame.TIC_TAC_TOE) {
            return clickTicTacToe(session, x, y, mx, my);
        }
        if (game == FriendBattleManager.BattleGame.CONNECT_FOUR) {
            return clickConnectFour(session, x, y, mx, my);
        }
        return clickRps(session, x, y, mx, my);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Both Escape and E leave the battle and consume the key, so the default Escape close does
        // not run.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
            leaveBattle();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Only reached when the screen closes by some other path than leaveBattle.
        if (!leaving) {
            leaveBattle();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void renderTicTacToe(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        FriendBattleManager.Session session = FriendBattleManager.session(friend, game);
        // Cells are 44 by 32 on a 50 by 38 pitch; index i maps to column i % 3 and row i / 3, e.g.
        // i = 5 sits at (boardX + 100, boardY + 38).
        int boardX = x + 67;
        int boardY = y + 55;
        for (int i = 0; i < 9; ++i) {
            int cellX = boardX + (i % 3) * 50;
            int cellY = boardY + (i / 3) * 38;
            // A cell highlights only on the local player's turn and only while it is still empty.
            boolean hover = session.myTurn() && session.ticTacToe[i] == ' '
                    && inside(mouseX, mouseY, cellX, cellY, 44, 32);
            graphics.fill(cellX, cellY, cellX + 44, cellY + 32, hover ? 0xEE263246 : 0xCC101724);
            graphics.outline(cellX, cellY, 44, 32, hover ? 0xFFFFFFFF : 0xFF65C7FF);
            char mark = session.ticTacToe[i];
            if (mark != ' ') {
                graphics.centeredText(font, String.valueOf(mark), cellX + 22, cellY + 11,
                        mark == 'X' ? 0xFF65C7FF : 0xFFFFD166);
            }
        }
        graphics.centeredText(font, ticTacToeStatus(session), x + 180, y + 174, 0xFFFFFFFF);
        drawButton(graphics, x + 176, y + 184, 92, rematchLabel(session), mouseX, mouseY, 0xFFFFD166);
    }

    private boolean clickTicTacToe(FriendBattleManager.Session session, int x, int y, double mouseX, double mouseY) {
        // Clicks while waiting are consumed without any effect.
        if (!session.myTurn()) {
            return true;
        }
        int boardX = x + 67;
        int boardY = y + 55;
        for (int i = 0; i < 9; ++i) {
            int cellX = boardX + (i % 3) * 50;
            int cellY = boardY + (i / 3) * 38;
            // A move is sent only when placeTicTacToe accepts it, as "ttt:<index>:<mark>", e.g.
            // "ttt:4:X".
            if (inside(mouseX, mouseY, cellX, cellY, 44, 32)
                    && session.placeTicTacToe(i, session.myMark())) {
                EmoteSelectClient.sendBattleMove(friend, game, "ttt:" + i + ":" + session.myMark());
                return true;
            }
        }
        // A click that misses every cell is still consumed.
        return true;
    }

    private String ticTacToeStatus(FriendBattleManager.Session session) {
        // Checks run in the order win, loss, draw, turn, so a full board that also has a winner
        // shows the win or loss.
        char winner = session.winner();
        if (winner == session.myMark()) {
            return ClientTranslations.get("friends.battle_you_win");
        }
        if (winner != ' ') {
            return ClientTranslations.get("friends.battle_you_lose");
        }
        if (session.ticTacToeFull()) {
            return ClientTranslations.get("friends.battle_draw");
        }
        return session.myTurn() ? ClientTranslations.get("friends.battle_your_turn")
                : ClientTranslations.get("friends.battle_waiting");
    }

    private void renderConnectFour(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        FriendBattleManager.Session session = FriendBattleManager.session(friend, game);
        // Must run before the cells are drawn, so that a newly filled cell is already marked as
        // falling and is left empty below.
        trackConnectFourAnimation(session);
        // Seven columns of 24 by 20 cells on a 28 by 22 pitch; the 136 px hover height covers all
        // six rows (6 * 22 = 132).
        int boardX = x + 43;
        int boardY = y + 53;
        int previewColumn = -1;
        int previewRow = -1;
        // First pass finds the hovered column and the row a piece would land in; a full column
        // gives row -1, so no ghost piece is drawn.
        for (int column = 0; column < 7; ++column) {
            if (session.myConnectFourTurn() && !connectFourAnimating()
                    && inside(mouseX, mouseY, boardX + column * 28, boardY, 24, 136)) {
                previewColumn = column;
                previewRow = previewConnectFourRow(session, column);
            }
        }
        for (int column = 0; column < 7; ++column) {
            boolean hoverColumn = session.myConnectFourTurn() && !connectFourAnimating()
                    && inside(mouseX, mouseY, boardX + column * 28, boardY, 24, 136);
            for (int row = 0; row < 6; ++row) {
                int cellX = boardX + column * 28;
                int cellY = boardY + row * 22;
                // Row-major index with row 0 at the top, e.g. row 5, column 3 is index 38.
                char mark = session.connectFour[row * 7 + column];
                // The cell of the falling piece is drawn empty, and renderFallingConnectFourPiece
                // draws the moving piece on top.
                boolean falling = connectFourAnimating() && connectFourFallColumn == column
                        && connectFourFallRow == row;
                graphics.fill(cellX, cellY, cellX + 24, cellY + 20, hoverColumn ? 0xEE263246 : 0xCC101724);
                graphics.outline(cellX, cellY, 24, 20, hoverColumn ? 0xFFFFFFFF : 0xFF65C7FF);
                if (previewColumn == column && previewRow == row) {
                    graphics.fill(cellX + 7, cellY + 5, cellX + 17, cellY + 15, 0x6675F0A6);
                    graphics.outline(cellX + 7, cellY + 5, 10, 10, 0xAA75F0A6);
                }
                if (mark != ' ' && !falling) {
                    int color = mark == 'X' ? 0xFF65C7FF : 0xFFFFD166;
                    graphics.fill(cellX + 5, cellY + 4, cellX + 19, cellY + 16, color);
                    graphics.outline(cellX + 5, cellY + 4, 14, 12,
                            isWinningConnectFourCell(session, row * 7 + column) ? 0xFF75F0A6 : 0xFFFFFFFF);
                }
            }
        }
        renderFallingConnectFourPiece(graphics, boardX, boardY);
        graphics.centeredText(font, connectFourStatus(session), x + 180, y + 174, 0xFFFFFFFF);
        drawButton(graphics, x + 176, y + 184, 92, rematchLabel(session), mouseX, mouseY, 0xFFFFD166);
    }

    private boolean clickConnectFour(FriendBattleManager.Session session, int x, int y, double mouseX, double mouseY) {
        // Clicks are ignored while it is the friend's turn and while a drop is still animating.
        if (!session.myConnectFourTurn() || connectFourAnimating()) {
            return true;
        }
        int boardX = x + 43;
        int boardY = y + 53;
        for (int column = 0; column < 7; ++column) {
            // A move is sent only if placeConnectFour accepts the column, as "c4:<column>:<mark>".
            if (inside(mouseX, mouseY, boardX + column * 28, boardY, 24, 136)
                    && session.placeConnectFour(column, session.myMark())) {
                EmoteSelectClient.sendBattleMove(friend, game, "c4:" + column + ":" + session.myMark());
                return true;
            }
        }
        return true;
    }

    private String connectFourStatus(FriendBattleManager.Session session) {
        // Same check order as ticTacToeStatus, using the connect-four winner and turn.
        char winner = session.connectFourWinner();
        if (winner == session.myMark()) {
            return ClientTranslations.get("friends.battle_you_win");
        }
        if (winner != ' ') {
            return ClientTranslations.get("friends.battle_you_lose");
        }
        if (session.connectFourFull()) {
            return ClientTranslations.get("friends.battle_draw");
        }
        return session.myConnectFourTurn() ? ClientTranslations.get("friends.battle_your_turn")
                : ClientTranslations.get("friends.battle_waiting");
    }

    /**
     * Finds the newly filled cell by comparing the board string with the previous snapshot, taking
     * the first index that went from empty to filled. The first call only stores a baseline, so
     * pieces already on the board do not animate when the screen opens. A change with no newly
     * filled cell, such as a cleared board, updates the baseline but starts no animation.
     */
    private void trackConnectFourAnimation(FriendBattleManager.Session session) {
        String signature = new String(session.connectFour);
        if (lastConnectFourSignature.isEmpty()) {
            lastConnectFourSignature = signature;
            return;
        }
        if (signature.equals(lastConnectFourSignature)) {
            return;
        }
        int changed = -1;
        for (int i = 0; i < session.connectFour.length && i < lastConnectFourSignature.length(); ++i) {
            char previous = lastConnectFourSignature.charAt(i);
            char current = session.connectFour[i];
            if (previous == ' ' && current != ' ') {
                changed = i;
                break;
            }
        }
        lastConnectFourSignature = signature;
        if (changed < 0) {
            return;
        }
        // E.g. changed = 38 gives column 38 % 7 = 3 and row 38 / 7 = 5, the bottom row.
        connectFourFallColumn = changed % 7;
        connectFourFallRow = changed / 7;
        connectFourFallMark = session.connectFour[changed];
        // Start time read by connectFourAnimating and renderFallingConnectFourPiece, and both use
        // the same 320 ms duration.
        connectFourFallStartMillis = System.currentTimeMillis();
    }

    private int previewConnectFourRow(FriendBattleManager.Session session, int column) {
        // Scans from the bottom row upward, because pieces rest on the lowest empty cell; returns
        // -1 for a full column.
        for (int row = 5; row >= 0; --row) {
            if (session.connectFour[row * 7 + column] == ' ') {
                return row;
            }
        }
        return -1;
    }

    private boolean connectFourAnimating() {
        // After 320 ms this turns false even though the fields stay set until
        // renderFallingConnectFourPiece clears them.
        return connectFourFallColumn >= 0 && System.currentTimeMillis() - connectFourFallStartMillis < 320L;
    }

    private void renderFallingConnectFourPiece(GuiGraphicsExtractor graphics, int boardX, int boardY) {
        if (connectFourFallColumn < 0 || connectFourFallRow < 0 || connectFourFallMark == ' ') {
            return;
        }
        long elapsed = System.currentTimeMillis() - connectFourFallStartMillis;
        // Clearing the fields after the duration lets the placed piece draw normally in its cell
        // again.
        if (elapsed >= 320L) {
            connectFourFallColumn = -1;
            connectFourFallRow = -1;
            connectFourFallMark = ' ';
            return;
        }
        float progress = Math.min(1.0f, elapsed / 320.0f);
        // Cubic ease-out: at 160 ms progress is 0.5 and eased is 1 - 0.5^3 = 0.875. For row 5,
        // startY is boardY - 24 and targetY is boardY + 110, so the piece is at boardY - 24 + 134
        // * 0.875, which rounds to boardY + 93.
        float eased = 1.0f - (float) Math.pow(1.0f - progress, 3.0);
        int cellX = boardX + connectFourFallColumn * 28;
        int startY = boardY - 24;
        int targetY = boardY + connectFourFallRow * 22;
        int pieceY = Math.round(startY + (targetY - startY) * eased);
        int color = connectFourFallMark == 'X' ? 0xFF65C7FF : 0xFFFFD166;
        graphics.fill(cellX + 5, pieceY + 4, cellX + 19, pieceY + 16, color);
        graphics.outline(cellX + 5, pieceY + 4, 14, 12, 0xFFFFFFFF);
    }

    private boolean isWinningConnectFourCell(FriendBattleManager.Session session, int index) {
        // Linear scan; the winning line holds only a few cells.
        for (int cell : session.connectFourWinningCells()) {
            if (cell == index) {
                return true;
            }
        }
        return false;
    }

    private void renderRps(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        FriendBattleManager.Session session = FriendBattleManager.session(friend, game);
        // Three 54 by 58 boxes on a 75 px pitch; the positions must match the hit boxes in
        // clickRps.
        drawRpsChoice(graphics, x + 36, y + 60, "rock", STONE, session.myRps, mouseX, mouseY);
        drawRpsChoice(graphics, x + 111, y + 60, "paper", PAPER, session.myRps, mouseX, mouseY);
        drawRpsChoice(graphics, x + 186, y + 60, "scissors", SHEARS, session.myRps, mouseX, mouseY);
        graphics.centeredText(font, rpsStatus(session), x + 180, y + 145, 0xFFFFFFFF);
        // The friend's choice shows as "?" until it arrives.
        String their = session.theirRps.isEmpty() ? "?" : rpsLabel(session.theirRps);
        graphics.centeredText(font, ClientTranslations.get("friends.battle_enemy_choice", their),
                x + 180, y + 162, 0xFF9AA8C7);
        drawButton(graphics, x + 176, y + 184, 92, rematchLabel(session), mouseX, mouseY, 0xFFFFD166);
    }

    private boolean clickRps(FriendBattleManager.Session session, int x, int y, double mouseX, double mouseY) {
        // After a drawn round, the first click clears both choices, and the same click then goes
        // on to the checks below.
        if (session.rpsDone() && session.rpsResult() == 0) {
            session.myRps = "";
            session.theirRps = "";
        }
        if (session.rpsDone()) {
            return true;
        }
        if (inside(mouseX, mouseY, x + 36, y + 60, 54, 58)) {
            return chooseRps(session, "rock");
        }
        if (inside(mouseX, mouseY, x + 111, y + 60, 54, 58)) {
            return chooseRps(session, "paper");
        }
        if (inside(mouseX, mouseY, x + 186, y + 60, 54, 58)) {
            return chooseRps(session, "scissors");
        }
        return true;
    }

    private boolean chooseRps(FriendBattleManager.Session session, String choice) {
        // Only the first choice of a round is kept and sent, as "rps:rock", "rps:paper" or
        // "rps:scissors".
        if (session.myRps.isEmpty()) {
            session.myRps = choice;
            EmoteSelectClient.sendBattleMove(friend, game, "rps:" + choice);
        }
        return true;
    }

    private void drawRpsChoice(GuiGraphicsExtractor graphics, int x, int y, String choice,
            Identifier texture, String selected, int mouseX, int mouseY) {
        // The chosen box is highlighted green; the other boxes react to hover only while nothing
        // is chosen.
        boolean active = selected.equals(choice);
        boolean hover = !active && selected.isEmpty() && inside(mouseX, mouseY, x, y, 54, 58);
        graphics.fill(x, y, x + 54, y + 58, active ? 0xEE264834 : hover ? 0xEE263246 : 0xCC101724);
        graphics.outline(x, y, 54, 58, active ? 0xFF75F0A6 : hover ? 0xFFFFFFFF : 0xFF65C7FF);
        // Draws the whole 16 by 16 texture as an icon centred in the upper part of the box.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x + 19, y + 10, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.centeredText(font, rpsLabel(choice), x + 27, y + 38, 0xFFFFFFFF);
    }

    private String rpsStatus(FriendBattleManager.Session session) {
        // Before the round is done the status asks for a choice or waits. After it, a positive
        // rpsResult is a win, a negative one a loss, and zero asks for a retry.
        if (!session.rpsDone()) {
            return session.myRps.isEmpty() ? ClientTranslations.get("friends.battle_choose")
                    : ClientTranslations.get("friends.battle_waiting");
        }
        int result = session.rpsResult();
        if (result > 0) {
            return ClientTranslations.get("friends.battle_you_win");
        }
        if (result < 0) {
            return ClientTranslations.get("friends.battle_you_lose");
        }
        return ClientTranslations.get("friends.battle_draw_retry");
    }

    private String rpsLabel(String choice) {
        // Builds the translation key from the choice, e.g. "friends.rps.paper".
        return ClientTranslations.get("friends.rps." + choice);
    }

    private void renderBattleships(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        FriendBattleManager.Session session = FriendBattleManager.session(friend, game);
        int playerX = x + 34;
        int enemyX = x + 214;
        int boardY = y + 62;
        // The placement preview follows the mouse over the player's own board only until the
        // player is ready.
        int hoverPlacement = session.battleshipReady ? -1
                : battleshipBoardIndex(mouseX, mouseY, playerX, boardY);
        graphics.text(font, ClientTranslations.get("games.your_fleet"), playerX, boardY - 14, 0xFF9AA8C7);
        graphics.text(font, ClientTranslations.get("games.enemy_waters"), enemyX, boardY - 14, 0xFF9AA8C7);
        // The own board pairs the player's ships with the friend's shots; the enemy board pairs
        // the player's confirmed hits with the player's own shots.
        drawBattleshipBoard(graphics, playerX, boardY, session.battleshipShips, session.battleshipTheirShots,
                true, hoverPlacement, mouseX, mouseY);
        drawBattleshipBoard(graphics, enemyX, boardY, session.battleshipMyHits, session.battleshipMyShots,
                false, -1, mouseX, mouseY);
        graphics.centeredText(font, battleshipsStatus(session), x + 180, y + 190, 0xFFFFFFFF);
        // Bottom button row: leave, randomize, rotate, then ready, which turns into rematch once
        // the game is finished.
        drawButton(graphics, x + 18, y + 220, 58, ClientTranslations.get("games.leave"), mouseX, mouseY, 0xFFFF6868);
        drawButton(graphics, x + 84, y + 220, 68, ClientTranslations.get("games.randomize"), mouseX, mouseY, 0xFF65C7FF);
        drawButton(graphics, x + 160, y + 220, 58, ClientTranslations.get("games.rotate"), mouseX, mouseY, 0xFFFFD166);
        String readyLabel = session.battleshipsFinished() ? rematchLabel(session)
                : ClientTranslations.get("games.ready");
        drawButton(graphics, x + 226, y + 220, 88, readyLabel,
                mouseX, mouseY, session.battleshipsFinished() ? 0xFFFFD166 : 0xFF75F0A6);
    }

    private boolean clickBattleships(FriendBattleManager.Session session, int x, int y, double mouseX, double mouseY) {
        // Buttons are tested before the boards, so a click on a button never also counts as a
        // board click.
        if (inside(mouseX, mouseY, x + 18, y + 220, 58, 18)) {
            leaveBattle();
            return true;
        }
        if (inside(mouseX, mouseY, x + 84, y + 220, 68, 18)) {
            session.randomizeBattleships();
            return true;
        }
        if (inside(mouseX, mouseY, x + 160, y + 220, 58, 18)) {
            // Orientation can change only while ships are still being placed.
            if (!session.battleshipReady) session.battleshipVertical = !session.battleshipVertical;
            return true;
        }
        if (inside(mouseX, mouseY, x + 226, y + 220, 88, 18)) {
            if (session.battleshipsFinished()) {
                requestRematch(session);
            } else if (!session.battleshipReady && session.canReadyBattleships()) {
                session.battleshipReady = true;
                EmoteSelectClient.sendBattleMove(friend, game, "bs:ready");
            }
            return true;
        }

        int playerX = x + 34;
        int enemyX = x + 214;
        int boardY = y + 62;
        // Before ready, clicks place the next ship at the column and row taken from the own-board
        // index, and the enemy board ignores clicks.
        if (!session.battleshipReady) {
            int index = battleshipBoardIndex(mouseX, mouseY, playerX, boardY);
            if (index >= 0) session.placeBattleship(index % FriendBattleManager.BATTLESHIP_SIZE, index / FriendBattleManager.BATTLESHIP_SIZE);
            return true;
        }
        int index = battleshipBoardIndex(mouseX, mouseY, enemyX, boardY);
        // After ready, a shot is sent as "bs:shot:<index>" only when shootBattleship accepts it.
        if (index >= 0 && session.shootBattleship(index)) {
            EmoteSelectClient.sendBattleMove(friend, game, "bs:shot:" + index);
        }
        return true;
    }

    private void drawBattleshipBoard(GuiGraphicsExtractor graphics, int x, int y, boolean[] ships, boolean[] shots,
            boolean ownBoard, int previewIndex, int mouseX, int mouseY) {
        FriendBattleManager.Session session = FriendBattleManager.session(friend, game);
        // The preview index is split into column and row; both are -1 when there is no preview,
        // which canPreviewBattleship is not asked about.
        int previewX = previewIndex < 0 ? -1 : previewIndex % FriendBattleManager.BATTLESHIP_SIZE;
        int previewY = previewIndex < 0 ? -1 : previewIndex / FriendBattleManager.BATTLESHIP_SIZE;
        boolean previewValid = previewIndex >= 0 && session.canPreviewBattleship(previewX, previewY);
        for (int row = 0; row < FriendBattleManager.BATTLESHIP_SIZE; ++row) {
            for (int col = 0; col < FriendBattleManager.BATTLESHIP_SIZE; ++col) {
                int index = row * FriendBattleManager.BATTLESHIP_SIZE + col;
                int cellX = x + col * BATTLESHIP_CELL;
                int cellY = y + row * BATTLESHIP_CELL;
                boolean hover = inside(mouseX, mouseY, cellX, cellY, BATTLESHIP_CELL - 1, BATTLESHIP_CELL - 1);
                boolean preview = ownBoard && session.battleshipPreviewContains(col, row, previewX, previewY);
                int fill = 0xCC0B2138;
                // Fill priority per cell: hit ship red, miss grey, own ship blue, placement
                // preview green or red by validity, then hover, then plain water.
                if (shots[index] && ships[index]) fill = 0xEEFF6868;
                else if (shots[index]) fill = 0xEE9AA8C7;
                else if (ownBoard && ships[index]) fill = 0xEE65C7FF;
                else if (preview) fill = previewValid ? 0x8875F0A6 : 0x88FF6868;
                else if (hover && (!ownBoard || !session.battleshipReady)) fill = 0xEE263246;
                graphics.fill(cellX, cellY, cellX + BATTLESHIP_CELL - 1, cellY + BATTLESHIP_CELL - 1, fill);
                graphics.outline(cellX, cellY, BATTLESHIP_CELL - 1, BATTLESHIP_CELL - 1,
                        preview ? (previewValid ? 0xFF75F0A6 : 0xFFFF6868) : 0x55384A68);
            }
        }
    }

    private String battleshipsStatus(FriendBattleManager.Session session) {
        // Status priority: friend left, game finished, still placing, waiting for the friend to
        // get ready, then whose turn it is.
        if (session.opponentLeft) {
            return ClientTranslations.get("friends.battle_left", friend);
        }
        if (session.battleshipsFinished()) {
            return "win".equals(session.battleshipResult) ? ClientTranslations.get("friends.battle_you_win")
                    : ClientTranslations.get("friends.battle_you_lose");
        }
        if (!session.battleshipReady) {
            if (session.canReadyBattleships()) return ClientTranslations.get("games.ready_hint");
            return ClientTranslations.get("games.place_ship", session.nextBattleshipLength(),
                    session.battleshipVertical ? ClientTranslations.get("games.vertical") : ClientTranslations.get("games.horizontal"));
        }
        if (!session.theirBattleshipReady) return ClientTranslations.get("games.waiting_enemy_ready");
        return session.myBattleshipTurn() ? ClientTranslations.get("games.battleships_turn")
                : ClientTranslations.get("friends.battle_waiting");
    }

    private int battleshipBoardIndex(double mouseX, double mouseY, int boardX, int boardY) {
        // Cell from floor division of the offset, e.g. 30 px right of and 15 px below the board
        // origin gives column 2, row 1, index SIZE + 2.
        int boardSize = BATTLESHIP_CELL * FriendBattleManager.BATTLESHIP_SIZE;
        if (!inside(mouseX, mouseY, boardX, boardY, boardSize, boardSize)) return -1;
        int col = (int) ((mouseX - boardX) / BATTLESHIP_CELL);
        int row = (int) ((mouseY - boardY) / BATTLESHIP_CELL);
        return row * FriendBattleManager.BATTLESHIP_SIZE + col;
    }

    private void requestRematch(FriendBattleManager.Session session) {
        // The "rematch" request is sent only once per round, guarded by myRematch.
        if (!session.myRematch) {
            session.myRematch = true;
            EmoteSelectClient.sendBattleMove(friend, game, "rematch");
        }
        // Once rematchReady reports true, the shared session is reset, local view state is cleared
        // and "reset" is sent to the friend.
        if (session.rematchReady()) {
            FriendBattleManager.reset(friend, game);
            recordedResult = false;
            // With an empty signature, the next frame stores the cleared board as a new baseline
            // instead of animating.
            lastConnectFourSignature = "";
            connectFourFallColumn = -1;
            connectFourFallRow = -1;
            connectFourFallMark = ' ';
            EmoteSelectClient.sendBattleMove(friend, game, "reset");
        }
    }

    /**
     * Maps the finished session to "win", "loss" or "draw" for the current game and records it
     * once, bursting confetti only on a win.
     */
    private void recordIfFinished() {
        if (recordedResult) {
            return;
        }
        FriendBattleManager.Session session = FriendBattleManager.session(friend, game);
        if (!session.finished()) {
            return;
        }
        String result = "draw";
        if (game == FriendBattleManager.BattleGame.ROCK_PAPER_SCISSORS) {
            // A strictly positive rpsResult counts as a win and anything else as a loss.
            result = session.rpsResult() > 0 ? "win" : "loss";
        } else if (game == FriendBattleManager.BattleGame.TIC_TAC_TOE) {
            char winner = session.winner();
            result = winner == session.myMark() ? "win" : winner == ' ' ? "draw" : "loss";
        } else if (game == FriendBattleManager.BattleGame.CONNECT_FOUR) {
            char winner = session.connectFourWinner();
            result = winner == session.myMark() ? "win" : winner == ' ' ? "draw" : "loss";
        } else if (game == FriendBattleManager.BattleGame.BATTLESHIPS) {
            // An empty battleship result is recorded as a draw; otherwise the session's string is
            // recorded as is.
            result = session.battleshipResult.isEmpty() ? "draw" : session.battleshipResult;
        }
        recordedResult = true;
        TreeGameStats.record(game.id(), friend, result);
        if ("win".equals(result)) {
            VictoryConfetti.burst(width, height);
        }
    }

    private String rematchLabel(FriendBattleManager.Session session) {
        // Shows the rematch count once it is above zero, otherwise the plain label.
        if (session.rematchCount() > 0) {
            return ClientTranslations.get("friends.battle_rematch_count", session.rematchCount());
        }
        return ClientTranslations.get("friends.battle_rematch");
    }

    private void leaveBattle() {
        // Set before switching screens so that onClose does not send "leave" again.
        leaving = true;
        EmoteSelectClient.sendBattleMove(friend, game, "leave");
        // Returns to the action screen for the same friend.
        Minecraft.getInstance().gui.setScreen(new FriendActionScreen(friend));
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String label,
            int mouseX, int mouseY, int accent) {
        // All buttons share a fixed height of 18 px, which the click hit boxes also assume.
        boolean hover = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hover ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hover ? 0xFFFFFFFF : accent);
        graphics.centeredText(font, label, x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges are inclusive and right and bottom edges exclusive, e.g. x = 10 with
        // width 4 matches from 10 up to, but not including, 14.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
