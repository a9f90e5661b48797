/*
 * Keeps the state of two-player games played with a friend over a text message channel, one
 * Session per game and per friend. receiveMove parses incoming messages ("ttt:", "rps:", "c4:",
 * "bs:" and the words "rematch", "reset" and "leave") and applies them to the Session that
 * session() returns, creating that Session on first use. reset swaps in a blank Session. Turn
 * order is derived from how many marks or shots each side has, together with myMark, which
 * compares the local player's name with the friend's. A battleship shot that arrives is answered
 * at once with a "bs:result:" message through EmoteSelectClient.sendBattleMove.
 */
package com.example.emoteselect.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;

public final class FriendBattleManager {
    /**
     * Keyed by key(friend, game), so names that differ only in letter case or surrounding
     * whitespace share one Session.
     */
    private static final Map<String, Session> SESSIONS = new HashMap<>();

    public static final int BATTLESHIP_SIZE = 8;
    /**
     * Ships are placed in this order, and they cover 14 of the 64 cells on the 8x8 grid.
     */
    public static final int[] BATTLESHIP_SHIPS = {4, 3, 3, 2, 2};
    private static final Random RANDOM = new Random();
    private FriendBattleManager() {
    }

    public static Session session(String friend, BattleGame game) {
        // The stored Session keeps the friend name exactly as it was spelled on first use, even
        // though lookups are case- and whitespace-insensitive.
        return SESSIONS.computeIfAbsent(key(friend, game), ignored -> new Session(friend, game));
    }

    public static void reset(String friend, BattleGame game) {
        // Replaces the Session unconditionally, discarding every board, pick, ready flag and
        // rematch flag.
        SESSIONS.put(key(friend, game), new Session(friend, game));
    }

    /**
     * Null arguments, unknown message prefixes and numbers that fail to parse are dropped
     * silently, so no exception reaches the caller.
     */
    public static void receiveMove(String friend, BattleGame game, String data) {
        if (friend == null || game == null || data == null) {
            return;
        }
        Session session = session(friend, game);
        if (data.startsWith("ttt:")) {
            // For example, "ttt:4:x" splits into three parts, and the mark is upper-cased so a
            // lowercase x is accepted. placeTicTacToe then rejects any mark other than X or O.
            String[] parts = data.split(":");
            if (parts.length == 3) {
                try {
                    int index = Integer.parseInt(parts[1]);
                    char mark = parts[2].isEmpty() ? ' ' : Character.toUpperCase(parts[2].charAt(0));
                    session.placeTicTacToe(index, mark);
                } catch (NumberFormatException ignored) {
                }
            }
        } else if (data.startsWith("rps:")) {
            // After a drawn round, the local pick is cleared so that the incoming pick starts a
            // new round. After a win or loss the local pick is kept. Example: both players chose
            // "rock", the friend then sends "rps:paper"; myRps becomes "", and rpsDone stays false
            // until the local player picks again.
            if (session.rpsDone() && session.rpsResult() == 0) {
                session.myRps = "";
            }
            // Stored verbatim with no validation, so rpsResult compares exact lowercase words.
            session.theirRps = data.substring("rps:".length());
        } else if (data.startsWith("c4:")) {
            String[] parts = data.split(":");
            if (parts.length == 3) {
                try {
                    int column = Integer.parseInt(parts[1]);
                    char mark = parts[2].isEmpty() ? ' ' : Character.toUpperCase(parts[2].charAt(0));
                    session.placeConnectFour(column, mark);
                } catch (NumberFormatException ignored) {
                }
            }
        } else if ("bs:ready".equals(data)) {
            session.theirBattleshipReady = true;
        } else if (data.startsWith("bs:shot:")) {
            try {
                // The reply goes out even when the index is out of range; receiveBattleshipShot
                // returns false in that case, so the reply reports a miss ("0").
                int index = Integer.parseInt(data.substring("bs:shot:".length()));
                boolean hit = session.receiveBattleshipShot(index);
                EmoteSelectClient.sendBattleMove(friend, game, "bs:result:" + index + ":" + (hit ? "1" : "0"));
            } catch (NumberFormatException ignored) {
            }
        } else if (data.startsWith("bs:result:")) {
            // For example, "bs:result:12:1" splits into four parts: the index is parts[2], and the
            // shot counts as a hit only when parts[3] is "1".
            String[] parts = data.split(":");
            if (parts.length == 4) {
                try {
                    session.receiveBattleshipResult(Integer.parseInt(parts[2]), "1".equals(parts[3]));
                } catch (NumberFormatException ignored) {
                }
            }
        } else if ("rematch".equals(data)) {
            session.theirRematch = true;
        } else if ("reset".equals(data)) {
            reset(friend, game);
        } else if ("leave".equals(data)) {
            session.opponentLeft = true;
        }
    }

    private static String key(String friend, BattleGame game) {
        // Example: TIC_TAC_TOE with friend " Steve" gives "tictactoe:steve". A null friend
        // contributes an empty name part.
        return game.id + ":" + (friend == null ? "" : friend.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * id feeds the session keys and the stored history entries; translationKey is resolved through
     * ClientTranslations for display.
     */
    public enum BattleGame {
        TIC_TAC_TOE("tictactoe", "friends.tictactoe"),
        ROCK_PAPER_SCISSORS("rps", "friends.rps"),
        CONNECT_FOUR("connect_four", "games.connect_four"),
        BATTLESHIPS("battleships", "games.battleships");

        private final String id;
        private final String translationKey;

        BattleGame(String id, String translationKey) {
            this.id = id;
            this.translationKey = translationKey;
        }

        public String id() {
            return id;
        }

        public String label() {
            return ClientTranslations.get(translationKey);
        }

        /**
         * Matching ignores letter case. Any unknown id, including null (equalsIgnoreCase returns
         * false for null), falls back to TIC_TAC_TOE.
         */
        public static BattleGame byId(String id) {
            for (BattleGame game : values()) {
                if (game.id.equalsIgnoreCase(id)) {
                    return game;
                }
            }
            return TIC_TAC_TOE;
        }
    }

    /**
     * State is held in public mutable fields that screens and receiveMove read and write directly;
     * the methods below derive turns and outcomes from those fields.
     */
    public static final class Session {
        public final String friend;
        public final BattleGame game;
        /**
         * A 3x3 board in row-major order, where ' ' marks an empty cell.
         */
        public final char[] ticTacToe = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
        /**
         * Six rows of seven columns, stored row-major. Pieces fall toward row 5, so row 0 is the
         * top.
         */
        public final char[] connectFour = new char[42];
        public String myRps = "";
        public String theirRps = "";
        public boolean myRematch;
        public boolean theirRematch;
        public boolean opponentLeft;

        /**
         * Each board is indexed row * 8 + column. Ships is the local fleet, MyShots and MyHits
         * record the local player's shots at the friend and which of them hit, and TheirShots
         * records the friend's shots at the local fleet.
         */
        public final boolean[] battleshipShips = new boolean[BATTLESHIP_SIZE * BATTLESHIP_SIZE];
        public final boolean[] battleshipMyShots = new boolean[BATTLESHIP_SIZE * BATTLESHIP_SIZE];
        public final boolean[] battleshipMyHits = new boolean[BATTLESHIP_SIZE * BATTLESHIP_SIZE];
        public final boolean[] battleshipTheirShots = new boolean[BATTLESHIP_SIZE * BATTLESHIP_SIZE];
        /**
         * Index into BATTLESHIP_SHIPS of the next ship to place. A value of 5 means every ship is
         * placed.
         */
        public int battleshipShipIndex;
        public boolean battleshipVertical;
        public boolean battleshipReady;
        public boolean theirBattleshipReady;
        /**
         * Empty while the game is running; otherwise "win" or "loss", set by
         * updateBattleshipResult.
         */
        public String battleshipResult = "";

        private Session(String friend, BattleGame game) {
            this.friend = friend;
            this.game = game;
            for (int i = 0; i < connectFour.length; i++) {
                connectFour[i] = ' ';
            }
        }

        /**
         * X moves when both marks appear equally often; O moves when X has one more. Example: two
         * X and one O means it is O's turn. Always false once the game is won or the board is
         * full.
         */
        public boolean myTurn() {
            char mark = myMark();
            int x = 0;
            int o = 0;
            for (char cell : ticTacToe) {
                if (cell == 'X') {
                    x++;
                }
                if (cell == 'O') {
                    o++;
                }
            }

            return winner() == ' ' && !ticTacToeFull() && ((mark == 'X' && x == o) || (mark == 'O' && x > o));
        }

        /**
         * Both clients reach the same assignment without any negotiation: the name that is
         * alphabetically earlier, ignoring case, plays X. With no player loaded, the own name is
         * "", which sorts first, so the result is X.
         */
        public char myMark() {
            Minecraft client = Minecraft.getInstance();
            String own = client.player == null ? "" : client.player.getName().getString();
            return own.compareToIgnoreCase(friend) <= 0 ? 'X' : 'O';
        }

        /**
         * Checks only the bounds, that the cell is empty and that the mark is valid. It does not
         * check turn order or whether the game is already won.
         */
        public boolean placeTicTacToe(int index, char mark) {
            if (index < 0 || index >= ticTacToe.length || ticTacToe[index] != ' ' || (mark != 'X' && mark != 'O')) {
                return false;
            }
            ticTacToe[index] = mark;
            return true;
        }

        public char winner() {
            // Three rows, three columns and two diagonals. The first complete line found decides
            // the winner.
            int[][] lines = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
            for (int[] line : lines) {
                char a = ticTacToe[line[0]];
                if (a != ' ' && a == ticTacToe[line[1]] && a == ticTacToe[line[2]]) {
                    return a;
                }
            }
            return ' ';
        }

        public boolean ticTacToeFull() {
            for (char cell : ticTacToe) {
                if (cell == ' ') {
                    return false;
                }
            }
            return true;
        }

        public boolean rpsDone() {
            return !myRps.isEmpty() && !theirRps.isEmpty();
        }

        /**
         * Returns 1 for a win, -1 for a loss and 0 for a draw or an unfinished round. Any unequal
         * pair that is not one of the three winning pairs counts as a loss.
         */
        public int rpsResult() {
            if (!rpsDone() || myRps.equals(theirRps)) {
                return 0;
            }
            boolean win = (myRps.equals("rock") && theirRps.equals("scissors"))
                    || (myRps.equals("paper") && theirRps.equals("rock"))
                    || (myRps.equals("scissors") && theirRps.equals("paper"));
            return win ? 1 : -1;
        }

        /**
         * A drawn rock-paper-scissors round does not count as finished, so play continues with a
         * new round.
         */
        public boolean finished() {
            return switch (game) {
                case TIC_TAC_TOE -> winner() != ' ' || ticTacToeFull();
                case ROCK_PAPER_SCISSORS -> rpsDone() && rpsResult() != 0;
                case CONNECT_FOUR -> connectFourWinner() != ' ' || connectFourFull();
                case BATTLESHIPS -> battleshipsFinished();
            };
        }

        public int rematchCount() {
            int count = 0;
            if (myRematch) {
                count++;
            }
            if (theirRematch) {
                count++;
            }
            return count;
        }

        public boolean rematchReady() {
            return myRematch && theirRematch;
        }

        /**
         * Uses the same parity rule as myTurn, applied to the Connect Four board.
         */
        public boolean myConnectFourTurn() {
            char mark = myMark();
            int x = 0;
            int o = 0;
            for (char cell : connectFour) {
                if (cell == 'X') {
                    x++;
                }
                if (cell == 'O') {
                    o++;
                }
            }

            return connectFourWinner() == ' ' && !connectFourFull() && ((mark == 'X' && x == o) || (mark == 'O' && x > o));
        }

        public boolean placeConnectFour(int column, char mark) {
            // Unlike tic-tac-toe, this rejects any move once someone has won.
            if (column < 0 || column >= 7 || (mark != 'X' && mark != 'O') || connectFourWinner() != ' ') {
                return false;
            }
            // Scans upward from the bottom row and fills the lowest free cell. Example: column 3
            // with rows 5 and 4 occupied lands at index 3*7+3 = 24. A full column returns false.
            for (int row = 5; row >= 0; row--) {
                int index = row * 7 + column;
                if (connectFour[index] == ' ') {
                    connectFour[index] = mark;
                    return true;
                }
            }
            return false;
        }

        public char connectFourWinner() {
            int[] cells = connectFourWinningCells();
            return cells.length == 4 ? connectFour[cells[0]] : ' ';
        }

        /**
         * Checks every occupied cell in row-major order in four directions: down, right,
         * down-right and down-left. Starting from the top-left, these directions reach every line
         * of four from one of its ends. Returns the four indices of the first line found, or an
         * empty array, which is the length check connectFourWinner relies on.
         */
        public int[] connectFourWinningCells() {
            for (int row = 0; row < 6; row++) {
                for (int column = 0; column < 7; column++) {
                    char mark = connectFour[row * 7 + column];
                    if (mark != ' ') {
                        for (int[] step : new int[][]{{1, 0}, {0, 1}, {1, 1}, {1, -1}}) {
                            if (matchesConnectFour(row, column, step[0], step[1], mark)) {
                                return new int[]{
                                        row * 7 + column,
                                        (row + step[0]) * 7 + column + step[1],
                                        (row + step[0] * 2) * 7 + column + step[1] * 2,
                                        (row + step[0] * 3) * 7 + column + step[1] * 3
                                };
                            }
                        }
                    }
                }
            }
            return new int[0];
        }

        public boolean connectFourFull() {
            for (char cell : connectFour) {
                if (cell == ' ') {
                    return false;
                }
            }
            return true;
        }

        /**
         * Checks that the next three cells in the step direction are inside the 6x7 grid and hold
         * the same mark.
         */
        private boolean matchesConnectFour(int row, int column, int rowStep, int columnStep, char mark) {
            for (int i = 1; i < 4; i++) {
                int nextRow = row + rowStep * i;
                int nextColumn = column + columnStep * i;
                if (nextRow < 0 || nextRow >= 6 || nextColumn < 0 || nextColumn >= 7 || connectFour[nextRow * 7 + nextColumn] != mark) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Places the current ship with its first cell at (column, row), extending right or
         * downward depending on battleshipVertical. Example: the first ship (length 4) placed
         * horizontally at column 5 would need column 8, so it is rejected. No placement is allowed
         * once ready.
         */
        public boolean placeBattleship(int column, int row) {
            if (battleshipReady || battleshipShipIndex >= BATTLESHIP_SHIPS.length) {
                return false;
            }
            int length = BATTLESHIP_SHIPS[battleshipShipIndex];
            if (!canPlaceBattleship(battleshipShips, column, row, length, battleshipVertical)) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                int cx = column + (battleshipVertical ? 0 : i);
                int cy = row + (battleshipVertical ? i : 0);
                battleshipShips[cy * BATTLESHIP_SIZE + cx] = true;
            }
            battleshipShipIndex++;
            return true;
        }

        /**
         * Clears the board and tries up to 200 random positions for each ship. A ship that finds
         * no spot in that time is left out; canReadyBattleships then returns false because fewer
         * than 14 cells are set.
         */
        public void randomizeBattleships() {
            if (battleshipReady) {
                return;
            }
            clear(battleshipShips);
            for (int length : BATTLESHIP_SHIPS) {
                boolean placed = false;
                for (int attempts = 0; attempts < 200 && !placed; attempts++) {
                    boolean vertical = RANDOM.nextBoolean();
                    int column = RANDOM.nextInt(BATTLESHIP_SIZE);
                    int row = RANDOM.nextInt(BATTLESHIP_SIZE);
                    if (!canPlaceBattleship(battleshipShips, column, row, length, vertical)) {
                        continue;
                    }
                    for (int i = 0; i < length; i++) {
                        int cx = column + (vertical ? 0 : i);
                        int cy = row + (vertical ? i : 0);
                        battleshipShips[cy * BATTLESHIP_SIZE + cx] = true;
                    }
                    placed = true;
                }
            }
            battleshipShipIndex = BATTLESHIP_SHIPS.length;
        }

        public boolean battleshipsReadyToStart() {
            return battleshipReady && theirBattleshipReady;
        }

        public boolean canReadyBattleships() {
            // Counting cells is enough because canPlaceBattleship never lets two ships overlap.
            return count(battleshipShips) == totalBattleshipCells();
        }

        /**
         * X shoots when both sides have fired the same number of shots; O shoots when the friend
         * has fired more.
         */
        public boolean myBattleshipTurn() {
            if (!battleshipsReadyToStart() || battleshipsFinished()) {
                return false;
            }
            int mine = count(battleshipMyShots);
            int theirs = count(battleshipTheirShots);
            char mark = myMark();
            return (mark == 'X' && mine == theirs) || (mark == 'O' && theirs > mine);
        }

        /**
         * Records the shot only locally. Whether it hit is unknown until receiveBattleshipResult
         * handles the friend's reply.
         */
        public boolean shootBattleship(int index) {
            if (index < 0 || index >= battleshipMyShots.length || battleshipMyShots[index] || !myBattleshipTurn()) {
                return false;
            }
            battleshipMyShots[index] = true;
            return true;
        }

        public boolean receiveBattleshipShot(int index) {
            if (index < 0 || index >= battleshipTheirShots.length) {
                return false;
            }
            // Recording the shot before updating means this shot itself can trigger a "loss". The
            // return value is the hit flag that gets sent back to the friend.
            battleshipTheirShots[index] = true;
            updateBattleshipResult();
            return battleshipShips[index];
        }

        public void receiveBattleshipResult(int index, boolean hit) {
            if (index < 0 || index >= battleshipMyShots.length) {
                return;
            }
            battleshipMyShots[index] = true;
            battleshipMyHits[index] = hit;
            updateBattleshipResult();
        }

        public boolean battleshipsFinished() {
            return !battleshipResult.isEmpty();
        }

        /**
         * The first result set is kept. A win is checked first and needs 14 confirmed hits; a loss
         * needs every cell of the local fleet to have been shot.
         */
        public void updateBattleshipResult() {
            if (battleshipsFinished()) {
                return;
            }
            if (count(battleshipMyHits) >= totalBattleshipCells()) {
                battleshipResult = "win";
            } else if (allShipsHit(battleshipShips, battleshipTheirShots)) {
                battleshipResult = "loss";
            }
        }

        /**
         * Returns 0 once all five ships are placed, which turns off both the preview and the
         * placement checks.
         */
        public int nextBattleshipLength() {
            return battleshipShipIndex >= BATTLESHIP_SHIPS.length ? 0 : BATTLESHIP_SHIPS[battleshipShipIndex];
        }

        /**
         * Tells whether cell (column, row) lies under the next ship if it were placed at the start
         * cell. A negative start means nothing is hovered.
         */
        public boolean battleshipPreviewContains(int column, int row, int startColumn, int startRow) {
            int length = nextBattleshipLength();
            if (length <= 0 || startColumn < 0 || startRow < 0) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                int cx = startColumn + (battleshipVertical ? 0 : i);
                int cy = startRow + (battleshipVertical ? i : 0);
                if (cx == column && cy == row) {
                    return true;
                }
            }
            return false;
        }

        public boolean canPreviewBattleship(int column, int row) {
            int length = nextBattleshipLength();
            return length > 0 && canPlaceBattleship(battleshipShips, column, row, length, battleshipVertical);
        }

        public int totalBattleshipCells() {
            int total = 0;
            for (int ship : BATTLESHIP_SHIPS) {
                total += ship;
            }
            return total;
        }

        /**
         * Rejects a ship that leaves the grid or touches an occupied cell on any of its cells.
         */
        private boolean canPlaceBattleship(boolean[] board, int column, int row, int length, boolean vertical) {
            for (int i = 0; i < length; i++) {
                int cx = column + (vertical ? 0 : i);
                int cy = row + (vertical ? i : 0);
                if (cx < 0 || cx >= BATTLESHIP_SIZE || cy < 0 || cy >= BATTLESHIP_SIZE || board[cy * BATTLESHIP_SIZE + cx]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * An empty fleet counts as fully hit.
         */
        private boolean allShipsHit(boolean[] ships, boolean[] shots) {
            for (int i = 0; i < ships.length; i++) {
                if (ships[i] && !shots[i]) {
                    return false;
                }
            }
            return true;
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

        private void clear(boolean[] board) {
            Arrays.fill(board, false);
        }
    }
}
