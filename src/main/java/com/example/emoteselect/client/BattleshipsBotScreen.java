/*
 * A single-player Battleships match against a bot, played on two 8x8 grids. Each grid is kept in
 * flat 64-cell boolean arrays indexed as row * SIZE + column. The constructor lays out the bot's
 * fleet at random. The player then places ships one at a time in SHIPS order, or randomizes them,
 * and presses Ready. After that, each click on the enemy grid fires a shot, checks for a winner,
 * lets the bot fire back and checks again. Rendering draws both grids and, on the first frame
 * after the game ends, records the result once; reset() prepares a rematch.
 */
package com.example.emoteselect.client;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class BattleshipsBotScreen extends Screen {
    private static final int WIDTH = 360;
    private static final int HEIGHT = 256;
    /**
     * Grid side length; the 64-length arrays below assume SIZE * SIZE cells, so both must change
     * together.
     */
    private static final int SIZE = 8;
    /**
     * Pixel pitch of one cell; each cell is filled CELL - 1 pixels wide, leaving a 1 pixel gap, so
     * a whole grid spans 8 * 14 = 112 pixels.
     */
    private static final int CELL = 14;
    /**
     * Ship lengths in placement order, indexed by shipIndex; they add up to 14 occupied cells.
     */
    private static final int[] SHIPS = {4, 3, 3, 2, 2};

    private static final Random RANDOM = new Random();

    private final BotDifficultyScreen.BotDifficulty difficulty;
    /**
     * Occupied cells of the player's fleet, which the bot fires at.
     */
    private final boolean[] playerShips = new boolean[64];
    private final boolean[] botShips = new boolean[64];
    /**
     * Cells the player has fired at on the bot's grid; botShots below holds the bot's shots on the
     * player's grid.
     */
    private final boolean[] playerShots = new boolean[64];
    private final boolean[] botShots = new boolean[64];
    /**
     * Count of player ships placed so far; SHIPS.length means placement is complete, and the
     * Randomize button sets it to that value directly.
     */
    private int shipIndex;
    private boolean vertical;
    /**
     * False during ship placement, true once firing has begun; it gates placement clicks, the R
     * key, Randomize and the hover preview.
     */
    private boolean ready;
    private boolean finished;
    /**
     * "win", "loss", or empty before the game ends; read by status() and recordIfFinished().
     */
    private String result = "";
    /**
     * Ensures a finished game is recorded and celebrated only once, even though the check runs
     * every frame.
     */
    private boolean recorded;

    public BattleshipsBotScreen(BotDifficultyScreen.BotDifficulty difficulty) {
        super(Component.literal(ClientTranslations.get("games.battleships")));
        this.difficulty = difficulty;
        // The bot's fleet has to exist before the first shot; reset() lays it out again for a
        // rematch.
        randomize(botShips);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        // Centers the panel; mouseClicked recomputes the same origin and offsets, so any layout
        // change must be made in both places.
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 42, 0xee1a2438);
        graphics.fill(x, y + 40, x + WIDTH, y + 42, theme.accent());
        graphics.text(font, "<", x + 10, y + 12, 0xff65c7ff);
        graphics.text(font, ClientTranslations.get("games.battleships"), x + 28, y + 11, 0xffffffff);
        graphics.text(font, ClientTranslations.get("games.bot") + " - " + difficulty.label(), x + 28, y + 27, 0xff9aa8c7);
        int playerX = x + 34;
        int enemyX = x + 214;
        int boardY = y + 62;
        // The placement preview shows only while placing ships; -1 turns it off.
        int hoverPlacement = ready ? -1 : boardIndex(mouseX, mouseY, playerX, boardY);
        graphics.text(font, ClientTranslations.get("games.your_fleet"), playerX, boardY - 14, 0xff9aa8c7);
        graphics.text(font, ClientTranslations.get("games.enemy_waters"), enemyX, boardY - 14, 0xff9aa8c7);
        drawBoard(graphics, playerX, boardY, playerShips, botShots, true, hoverPlacement, mouseX, mouseY);
        // Enemy ships stay hidden (revealShips is false), so only hits and misses show on that
        // grid.
        drawBoard(graphics, enemyX, boardY, botShips, playerShots, false, mouseX, mouseY);
        graphics.centeredText(font, status(), x + 180, y + 190, 0xffffffff);
        drawButton(graphics, x + 18, y + 220, 58, ClientTranslations.get("games.leave"), mouseX, mouseY, 0xffff6868);
        drawButton(graphics, x + 84, y + 220, 68, ClientTranslations.get("games.randomize"), mouseX, mouseY, 0xff65c7ff);
        drawButton(graphics, x + 160, y + 220, 58, ClientTranslations.get("games.rotate"), mouseX, mouseY, 0xffffd166);
        // The same button reads Ready during placement and Rematch afterwards, matching its two
        // click behaviours.
        drawButton(graphics, x + 226, y + 220, 48, ready ? ClientTranslations.get("friends.battle_rematch") : ClientTranslations.get("games.ready"), mouseX, mouseY, 0xff75f0a6);
        drawButton(graphics, x + 282, y + 220, 58, ClientTranslations.get("games.difficulty"), mouseX, mouseY, 0xffffd166);
        // Recording runs from the render pass, so a result is stored on the first frame after
        // finished becomes true.
        recordIfFinished();
        VictoryConfetti.render(graphics);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button drives the game; other buttons go to the default handling.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        double mouseX = event.x();
        double mouseY = event.y();
        // Either the header back arrow or the Leave button returns to game selection.
        if (inside(mouseX, mouseY, x + 8, y + 8, 18, 24) || inside(mouseX, mouseY, x + 18, y + 220, 58, 18)) {
            Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
            return true;
        }
        // Randomize is refused once firing has started. It marks every ship as placed, so Ready is
        // accepted right away.
        if (!ready && inside(mouseX, mouseY, x + 84, y + 220, 68, 18)) {
            clear(playerShips);
            randomize(playerShips);
            shipIndex = SHIPS.length;
            return true;
        }
        // Rotate is accepted in any phase, but the orientation only matters while placing ships.
        if (inside(mouseX, mouseY, x + 160, y + 220, 58, 18)) {
            vertical = !vertical;
            return true;
        }
        if (inside(mouseX, mouseY, x + 226, y + 220, 48, 18)) {
            // After Ready or after a finished game this button starts a rematch. Otherwise it only
            // arms the game when every ship is placed, or when the 14 occupied cells are all
            // present.
            if (ready || finished) {
                reset();
            } else if (shipIndex >= SHIPS.length || count(playerShips) == totalShipCells()) {
                ready = true;
            }
            return true;
        }
        if (inside(mouseX, mouseY, x + 282, y + 220, 58, 18)) {
            Minecraft.getInstance().gui.setScreen(new BotDifficultyScreen(FriendBattleManager.BattleGame.BATTLESHIPS));
            return true;
        }

        int playerX = x + 34;
        int enemyX = x + 214;
        int boardY = y + 62;
        // During placement, clicks that miss the player's grid are still consumed.
        if (!ready) {
            int index = boardIndex(mouseX, mouseY, playerX, boardY);
            if (index >= 0) {
                // Splits the flat index back into coordinates; for example index 27 gives column
                // 3, row 3.
                placeNextShip(index % SIZE, index / SIZE);
            }
            return true;
        }
        if (!finished) {
            int index = boardIndex(mouseX, mouseY, enemyX, boardY);
            // Clicking an already-shot cell does nothing, so the bot gets no extra turn from it.
            if (index >= 0 && !playerShots[index]) {
                playerShots[index] = true;
                // The winner is checked before the bot fires, so the bot never shoots after the
                // player sinks the last ship.
                updateWinner();
                if (!finished) {
                    botShoot();
                    updateWinner();
                }
            }
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // E also leaves the screen, alongside Escape.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
            Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
            return true;
        }
        // R rotates only during placement; otherwise the key goes to the default handling.
        if (!ready && event.key() == GLFW.GLFW_KEY_R) {
            vertical = !vertical;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void drawBoard(GuiGraphicsExtractor graphics, int x, int y, boolean[] ships, boolean[] shots, boolean revealShips, int mouseX, int mouseY) {
        // Overload for a grid that has no placement preview.
        drawBoard(graphics, x, y, ships, shots, revealShips, -1, mouseX, mouseY);
    }

    private void drawBoard(GuiGraphicsExtractor graphics, int x, int y, boolean[] ships, boolean[] shots, boolean revealShips, int placementPreview, int mouseX, int mouseY) {
        // A negative preview index means no preview; both coordinates then become -1, and
        // previewContains rejects them.
        int previewColumn = placementPreview < 0 ? -1 : placementPreview % SIZE;
        int previewRow = placementPreview < 0 ? -1 : placementPreview / SIZE;
        // A preview length of 0 once all ships are placed turns the preview off entirely.
        int previewLength = shipIndex >= SHIPS.length ? 0 : SHIPS[shipIndex];
        // Checked against the grid being drawn. For example, a length-4 horizontal ship anchored
        // at column 6 would need columns 6 to 9, so canPlace fails and the preview turns red.
        boolean previewValid = previewLength > 0 && canPlace(ships, previewColumn, previewRow, previewLength, vertical);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                int index = row * SIZE + column;
                int cellX = x + column * CELL;
                int cellY = y + row * CELL;
                boolean hovered = inside(mouseX, mouseY, cellX, cellY, CELL - 1, CELL - 1);
                boolean previewCell = previewLength > 0 && previewContains(column, row, previewColumn, previewRow, previewLength, vertical);
                int color = 0xcc0b2138;
                // Colour priority is hit, miss, revealed ship, preview, then hover, so a preview
                // never hides ships already placed.
                if (shots[index] && ships[index]) {
                    color = 0xeeff6868;
                } else if (shots[index]) {
                    color = 0xee9aa8c7;
                } else if (revealShips && ships[index]) {
                    color = 0xee65c7ff;
                } else if (previewCell) {
                    color = previewValid ? 0x8875f0a6 : 0x88ff6868;
                } else if (hovered) {
                    color = 0xee263246;
                }
                graphics.fill(cellX, cellY, cellX + CELL - 1, cellY + CELL - 1, color);
                graphics.outline(cellX, cellY, CELL - 1, CELL - 1, previewCell ? (previewValid ? 0xff75f0a6 : 0xffff6868) : 0x55384a68);
            }
        }
    }

    /**
     * Walks the cells of a ship anchored at the start cell and reports whether the given cell is
     * one of them; a negative start means no preview.
     */
    private boolean previewContains(int column, int row, int startColumn, int startRow, int length, boolean vertical) {
        if (startColumn < 0 || startRow < 0) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            int cx = startColumn + (vertical ? 0 : i);
            int cy = startRow + (vertical ? i : 0);
            if (cx == column && cy == row) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status line chosen by phase: result when finished, placement prompt or ready hint before
     * firing, turn text during play.
     */
    private String status() {
        if (finished) {
            return "win".equals(result) ? ClientTranslations.get("friends.battle_you_win") : ClientTranslations.get("friends.battle_you_lose");
        }
        if (!ready) {
            if (shipIndex >= SHIPS.length) {
                return ClientTranslations.get("games.ready_hint");
            }
            return ClientTranslations.get("games.place_ship", SHIPS[shipIndex], vertical ? ClientTranslations.get("games.vertical") : ClientTranslations.get("games.horizontal"));
        }
        return ClientTranslations.get("games.battleships_turn");
    }

    /**
     * The clicked cell is the top or left end of the ship, which extends down or right. An invalid
     * spot is silently ignored, and shipIndex advances only when a ship is actually placed.
     */
    private void placeNextShip(int column, int row) {
        if (shipIndex >= SHIPS.length) {
            return;
        }
        int length = SHIPS[shipIndex];
        if (!canPlace(playerShips, column, row, length, vertical)) {
            return;
        }
        for (int i = 0; i < length; i++) {
            int cx = column + (vertical ? 0 : i);
            int cy = row + (vertical ? i : 0);
            playerShips[cy * SIZE + cx] = true;
        }
        shipIndex++;
    }

    /**
     * Gives each ship up to 200 random anchor and orientation tries; if none of them fits, the
     * loop moves on to the next ship without placing it.
     */
    private void randomize(boolean[] board) {
        clear(board);
        for (int length : SHIPS) {
            boolean placed = false;
            for (int attempts = 0; attempts < 200 && !placed; attempts++) {
                // Local variable shadows the field, so randomizing does not change the player's
                // chosen orientation.
                boolean vertical = RANDOM.nextBoolean();
                int column = RANDOM.nextInt(SIZE);
                int row = RANDOM.nextInt(SIZE);
                if (canPlace(board, column, row, length, vertical)) {
                    for (int i = 0; i < length; i++) {
                        int cx = column + (vertical ? 0 : i);
                        int cy = row + (vertical ? i : 0);
                        board[cy * SIZE + cx] = true;
                    }
                    placed = true;
                }
            }
        }
    }

    /**
     * A ship fits when every cell it covers is inside the grid and empty; ships may sit directly
     * next to each other.
     */
    private boolean canPlace(boolean[] board, int column, int row, int length, boolean vertical) {
        for (int i = 0; i < length; i++) {
            int cx = column + (vertical ? 0 : i);
            int cy = row + (vertical ? i : 0);
            if (cx < 0 || cx >= SIZE || cy < 0 || cy >= SIZE || board[cy * SIZE + cx]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called only after the player's shot, and only if that shot did not end the game.
     */
    private void botShoot() {
        int index = chooseBotShot();
        botShots[index] = true;
    }

    /**
     * Medium and Hard first scan for any of their own hits and return the first unshot orthogonal
     * neighbour, scanning from index 0. Hard then takes unshot cells where column + row is even,
     * in index order; for example index 9 (column 1, row 1) qualifies. Any ship of length 2 or
     * more covers such a cell. Otherwise a random unshot cell is drawn by retrying.
     */
    private int chooseBotShot() {
        if (difficulty != BotDifficultyScreen.BotDifficulty.EASY) {
            for (int i = 0; i < botShots.length; i++) {
                if (!botShots[i] || !playerShips[i]) {
                    continue;
                }
                for (int next : neighbors(i)) {
                    if (next >= 0 && !botShots[next]) {
                        return next;
                    }
                }
            }
        }
        if (difficulty == BotDifficultyScreen.BotDifficulty.HARD) {
            for (int i = 0; i < botShots.length; i++) {
                if (!botShots[i] && ((i % SIZE) + (i / SIZE)) % 2 == 0) {
                    return i;
                }
            }
        }
        int index;
        do {
            index = RANDOM.nextInt(botShots.length);
        } while (botShots[index]);
        return index;
    }

    /**
     * Returns the up, down, left and right neighbours, with -1 off the grid. The column checks
     * stop wrapping: index 7 (column 7) has no right neighbour, even though index 8 exists on the
     * next row.
     */
    private int[] neighbors(int index) {
        int column = index % SIZE;
        int row = index / SIZE;
        return new int[] {
                row > 0 ? index - SIZE : -1,
                row < SIZE - 1 ? index + SIZE : -1,
                column > 0 ? index - 1 : -1,
                column < SIZE - 1 ? index + 1 : -1
        };
    }

    /**
     * The bot's fleet is checked first, so if both fleets were sunk the player's win would take
     * precedence.
     */
    private void updateWinner() {
        if (allShipsHit(botShips, playerShots)) {
            finished = true;
            result = "win";
        } else if (allShipsHit(playerShips, botShots)) {
            finished = true;
            result = "loss";
        }
    }

    /**
     * True when every ship cell has been shot; a grid with no ships also returns true.
     */
    private boolean allShipsHit(boolean[] ships, boolean[] shots) {
        for (int i = 0; i < ships.length; i++) {
            if (ships[i] && !shots[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears all four grids and lays out a new bot fleet. Setting shipIndex back to 0 returns the
     * player to manual placement.
     */
    private void reset() {
        clear(playerShips);
        clear(botShips);
        clear(playerShots);
        clear(botShots);
        randomize(botShips);
        shipIndex = 0;
        vertical = false;
        ready = false;
        finished = false;
        result = "";
        recorded = false;
    }

    /**
     * Saves the game id, difficulty label and result once per game, and fires confetti only for a
     * win.
     */
    private void recordIfFinished() {
        if (!finished || recorded) {
            return;
        }
        recorded = true;
        TreeGameStats.record(FriendBattleManager.BattleGame.BATTLESHIPS.id(), difficulty.label(), result);
        if ("win".equals(result)) {
            VictoryConfetti.burst(width, height);
        }
    }

    /**
     * Converts a pixel position to a cell index, and returns -1 outside the grid; the 1 pixel gaps
     * count toward the cell before them. For example, 30 pixels right and 20 down of the origin
     * gives column 2, row 1, index 10.
     */
    private int boardIndex(double mouseX, double mouseY, int x, int y) {
        if (!inside(mouseX, mouseY, x, y, SIZE * CELL, SIZE * CELL)) {
            return -1;
        }
        int column = (int) ((mouseX - x) / CELL);
        int row = (int) ((mouseY - y) / CELL);
        return row * SIZE + column;
    }

    private int count(boolean[] board) {
        int count = 0;
        for (boolean value : board) {
            if (value) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums SHIPS, giving 14 for the current fleet.
     */
    private int totalShipCells() {
        int total = 0;
        for (int ship : SHIPS) {
            total += ship;
        }
        return total;
    }

    private void clear(boolean[] board) {
        Arrays.fill(board, false);
    }

    /**
     * Buttons are 18 pixels high. The hover state changes fill and outline, and the label is
     * trimmed to the width minus 8 pixels of padding.
     */
    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xee263246 : 0xcc171c29);
        graphics.outline(x, y, width, 18, hovered ? 0xffffffff : accent);
        graphics.centeredText(font, trim(text, width - 8), x + width / 2, y + 5, 0xffffffff);
    }

    /**
     * Keeps the longest prefix that fits alongside a trailing "..." inside maxWidth.
     */
    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    /**
     * Half-open hit test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
