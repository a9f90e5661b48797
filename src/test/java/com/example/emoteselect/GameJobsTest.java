/*
 * Two players run in their own processes for the whole class and become friends in the setup
 * through a chat command; the ordered tests then depend on each other, since each one starts from
 * the screen the previous one left open and the win and loss counts add up across tests. Moves are
 * made by clicking at fixed offsets from the game panel's corner, which is found again before
 * every click from where the "<" arrow is drawn. Results are checked twice: once in the drawn
 * text, polled until it appears, and once in the stats JSON that each client writes into its own
 * game directory.
 */
package com.example.emoteselect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs G1–G6: the friends GjA (X, moves first) and GjB play each friend game to its end; GjA then plays a bot and reads the history. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameJobsTest {
    /**
     * GjA sends every challenge and moves first, and GjB answers; both clients stay running across
     * all tests, so their screens and stats carry over.
     */
    private static GameClient a;
    private static GameClient b;

    @BeforeAll
    static void start() throws IOException {
        a = GameClient.start("GjA");
        b = GameClient.start("GjB");
        // GjB accepts by naming GjA in the command, and the await on GjA confirms that both sides
        // now count as friends, which every later challenge relies on.
        b.run("chat /emoteselect_friend accept GjA");
        a.await("GjA und GjB sind jetzt Freunde!");
    }

    @AfterAll
    static void stop() {
        a.close();
        b.close();
    }

    /** Closes any open screen and opens Hub → Friends → tab Games. */
    private static void games(GameClient c) {
        // Four Escape presses close up to four nested screens, so that B opens the hub from the
        // world whatever the previous test left open.
        for (int i = 0; i < 4; i++) c.run("key ESCAPE");
        c.run("key B");
        c.click("Freunde");
        c.click("Spiele");
    }

    /** Waits (up to 5 s) until the client draws the text. */
    private static void see(GameClient c, String text) {
        // Tries up to 50 times; each try re-reads the last frame's strings and ticks with "wait 2"
        // when the text is not there yet.
        for (int i = 0; i < 50; i++) {
            if (c.shows(text)) return;
            c.run("wait 2");
        }
        // The failure message lists every drawn string, so the layout the client was showing at
        // that moment can be read from it.
        fail(c.name + " does not show '" + text + "':\n" + String.join("\n", c.texts()));
    }

    /** The panel's top left corner, found from its "<" back arrow drawn at (10, 12). */
    private static int[] corner(GameClient c) {
        // The split limit of 3 keeps a text with spaces in one piece; orElseThrow throws when no
        // "<" is drawn, that is, when no game panel is open.
        String[] back = c.texts().stream().map(t -> t.split(" ", 3)).filter(t -> t[2].equals("<")).findFirst().orElseThrow();
        // If the arrow is drawn at (130, 52), the corner comes out as (120, 40).
        return new int[] {Integer.parseInt(back[0]) - 10, Integer.parseInt(back[1]) - 12};
    }

    /** Clicks at (dx, dy) from the panel's top left corner. */
    private static void clickPanel(GameClient c, int dx, int dy) {
        int[] corner = corner(c);
        // Offsets from the corner keep the clicks independent of where the panel is placed on the
        // screen.
        c.run("click " + (corner[0] + dx) + " " + (corner[1] + dy));
    }

    /** The pixels of the player's own board (34, 62 from the panel's corner, 8 cells of 14), from a screenshot. */
    private static int[] fleet(GameClient c) throws IOException {
        int[] corner = corner(c);
        Path file = c.gameDir.resolve("fleet.png");
        c.run("screenshot " + file);
        // Reads the 112x112 block (8 cells of 14 pixels) into a row-major array of 12544 ARGB
        // ints; the scan size of 112 places each row right after the one before it.
        return ImageIO.read(file.toFile()).getRGB(corner[0] + 34, corner[1] + 62, 112, 112, null, 0, 112);
    }

    /** GjA challenges GjB from the open friend card; GjB accepts through the chat link's command; both see the game. */
    private static void duel(String label, String id) {
        a.click(label);
        b.await("GjA fordert dich zu " + label + " heraus!");
        // The command takes the internal game id ("rps", "connect_four" and so on), not the label
        // that GjA clicked.
        b.run("chat /emoteselect_battle accept GjA " + id);
        see(a, "<"); // the game screen's back arrow
        see(b, "<");
    }

    private static JsonObject stats(GameClient c) throws IOException {
        // The file is read again on every call, so the counts include what the client wrote after
        // the last move.
        return JsonParser.parseString(Files.readString(c.gameDir.resolve("config/tree-games-stats.json"))).getAsJsonObject();
    }

    private static int count(GameClient c, String game, String field) throws IOException {
        return stats(c).getAsJsonObject("stats").getAsJsonObject(game).get(field).getAsInt();
    }

    @Test
    @Order(1)
    void g1ChallengeFromGameSelection() {
        games(a);
        a.click("Tic Tac Toe");
        a.click("Gegen Freunde");
        a.click("gjb");
        // The friend's name is shown in lower case in the selection list, which is why "gjb" is
        // clicked here.
        a.await("Herausforderung an gjb gesendet: Tic Tac Toe");
        b.await("GjA fordert dich zu Tic Tac Toe heraus! [Annehmen] [Ablehnen]");
    }

    @Test
    @Order(2)
    void g2DeclineThenAcceptByCommand() {
        // After the decline, GjA's friend list is still open, so the same "gjb" entry can be
        // clicked again for a second challenge.
        b.run("chat /emoteselect_battle decline GjA tictactoe");
        a.await("Die Herausforderung wurde abgelehnt.");
        a.click("gjb");
        b.await("GjA fordert dich zu Tic Tac Toe heraus!");
        b.run("chat /emoteselect_battle accept GjA tictactoe");
        a.await("Das Spiel beginnt!");
        see(a, "Du bist dran!");
        see(b, "Warte auf den Gegner...");
    }

    @Test
    @Order(3)
    void g3TicTacToeToTheEnd() throws IOException {
        // Cells are numbered 0 to 8 in row-major order; X plays 0, 1, 2 and O plays 3, 4, so the
        // fifth move wins and the loop ends on GjA.
        int[] moves = {0, 3, 1, 4, 2}; // X takes the top row
        for (int m = 0; m < moves.length; m++) {
            GameClient mover = m % 2 == 0 ? a : b;
            see(mover, "Du bist dran!");
            // Column is cell % 3 and row is cell / 3; cell 4 gives (67 + 50 + 22, 55 + 38 + 16) =
            // (139, 109) from the corner.
            clickPanel(mover, 67 + moves[m] % 3 * 50 + 22, 55 + moves[m] / 3 * 38 + 16);
        }
        see(a, "Du hast gewonnen!");
        see(b, "Du hast verloren!");
        assertEquals(1, count(a, "tictactoe", "wins"));
        assertEquals(1, count(b, "tictactoe", "losses"));
    }

    @Test
    @Order(4)
    void g4RematchThenLeave() {
        // GjB then shows one of two rematch votes; the same offset on GjB's panel casts the second
        // vote.
        clickPanel(a, 222, 193);
        see(b, "Revanche (1/2)");
        clickPanel(b, 222, 193);
        see(a, "Du bist dran!");
        // A new round has started once no "Du hast …" result line is drawn any more.
        assertFalse(a.shows("Du hast"), "a fresh board");
        b.run("key ESCAPE");
        a.await("GjB hat das Spiel verlassen.");
        // After GjB leaves, GjA is back on the friend card with its actions, where duel() clicks
        // the next game.
        see(a, "Aktionen");
    }

    @Test
    @Order(5)
    void g3RockPaperScissorsWithADrawFirst() throws IOException {
        duel("Schere, Stein, Papier", "rps");
        clickPanel(a, 63, 89); // rock
        clickPanel(b, 63, 89);
        // Both players picking the same move is a draw, and the game then waits for a new round
        // instead of ending.
        see(a, "Unentschieden! Klicke für eine neue Runde");
        see(b, "Unentschieden! Klicke für eine neue Runde");
        clickPanel(a, 138, 89); // paper
        see(b, "Wähle deinen Zug");
        clickPanel(b, 63, 89); // rock
        see(a, "Du hast gewonnen!");
        see(b, "Du hast verloren!");
        assertEquals(1, count(a, "rps", "wins"));
        a.run("key ESCAPE");
        b.await("GjA hat das Spiel verlassen.");
    }

    @Test
    @Order(6)
    void g3ConnectFourToTheEnd() throws IOException {
        duel("Vier gewinnt", "connect_four");
        // GjA plays moves 0, 2, 4 and 6 into column 0 and GjB plays 1, 3 and 5 into column 1, so
        // GjA's fourth piece at m = 6 completes a vertical four.
        for (int m = 0; m < 7; m++) { // X stacks column 0, O column 1
            GameClient mover = m % 2 == 0 ? a : b;
            see(mover, "Du bist dran!");
            mover.run("wait 8"); // the falling piece
            // The x offset is 43 + column * 28 + 12, which gives 55 for column 0 and 83 for column
            // 1.
            clickPanel(mover, 43 + m % 2 * 28 + 12, 113);
        }
        see(a, "Du hast gewonnen!");
        see(b, "Du hast verloren!");
        assertEquals(1, count(b, "connect_four", "losses"));
        a.run("key ESCAPE");
        b.await("GjA hat das Spiel verlassen.");
    }

    @Test
    @Order(7)
    void g3BattleshipsToTheEnd() throws IOException {
        duel("Schiffe versenken", "battleships");
        // Each player places five ships by clicking the first cell of rows 0 to 4 on their own
        // board (34, 62 from the corner), then clicks Ready.
        for (GameClient c : new GameClient[] {a, b}) {
            for (int row = 0; row < 5; row++) clickPanel(c, 34 + 6, 62 + row * 14 + 6); // ships 4,3,3,2,2 from column 0
            clickPanel(c, 270, 229); // Ready
        }
        // The ships add up to 4 + 3 + 3 + 2 + 2 = 14 cells; GjA hits them row by row on the
        // opponent's board, which starts 214 from the corner.
        int[] lengths = {4, 3, 3, 2, 2};
        int shot = 0;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < lengths[row]; col++) {
                see(a, "Du bist dran");
                clickPanel(a, 214 + col * 14 + 6, 62 + row * 14 + 6);
                // The 14th shot is the last hit and falls in the final row's last column; the
                // break keeps GjB from shooting after GjA has won.
                if (++shot == 14) break;
                see(b, "Du bist dran");
                // Shot n aims at column n % 8 and row 7 - n / 8: shot 9 lands on (1, 6), at (234,
                // 152); shots 1 to 13 all land in rows 6 and 7, below GjA's ships.
                clickPanel(b, 214 + shot % 8 * 14 + 6, 62 + (7 - shot / 8) * 14 + 6); // GjB misses in the bottom rows
            }
        }
        see(a, "Du hast gewonnen!");
        see(b, "Du hast verloren!");
        assertEquals(1, count(a, "battleships", "wins"));
    }

    @Test
    @Order(8)
    void g5BotTicTacToeOnHard() throws IOException {
        games(a);
        a.click("Tic Tac Toe");
        a.click("Gegen Bots");
        a.click("Schwer");
        assertTrue(a.shows("Bot - Schwer"));
        // The bot board has its own layout (52 per column, starting at 76 and 52); GjA's cells 0,
        // 3 and 6 make the left column, and cell 8 sits at (203, 144).
        for (int cell : new int[] {0, 8, 6, 3}) clickPanel(a, 76 + cell % 3 * 52 + 23, 52 + cell / 3 * 38 + 16); // hard bot: 4, 2, 7
        see(a, "Du hast gewonnen!");
        // The bot win counts in the same tic-tac-toe stats as the friend win from the earlier
        // test, so the count is 2.
        assertEquals(2, count(a, "tictactoe", "wins"));
    }

    @Test
    @Order(9)
    void g6StatsAndHistory() throws IOException {
        a.run("key ESCAPE");
        assertTrue(a.shows("Siege: 1  Niederlagen: 0  Unentschieden: 0"), "W/L/D of the selected game (rock-paper-scissors)");
        assertTrue(a.shows("2 Siege / 0 Niederl."), "tic-tac-toe card");
        a.click("Verlauf");
        assertTrue(a.shows("Tic Tac Toe - Sieg gegen Schwer"));
        assertTrue(a.shows("Schiffe versenken - Sieg gegen GjB"));
        // GjA finished five games: the friend games of tic-tac-toe, rock-paper-scissors, connect
        // four and battleships, plus the bot game; the rematch that was left does not count.
        assertEquals(5, stats(a).getAsJsonArray("history").size());
    }

    @Test
    @Order(10)
    void g5BotBattleshipsKeepsTheFleetOnceReady() throws IOException {
        games(a);
        a.click("Schiffe versenken");
        a.click("Gegen Bots");
        a.click("Leicht");
        // The same fleet as in the friend game; on the bot screen the Ready button sits at 250
        // instead of 270.
        for (int row = 0; row < 5; row++) clickPanel(a, 34 + 6, 62 + row * 14 + 6); // ships 4,3,3,2,2 from column 0
        clickPanel(a, 250, 229); // Ready
        a.run("wait 90"); // the confetti of the last win has fallen
        int[] fleet = fleet(a);
        clickPanel(a, 118, 229); // Randomize
        // Equal arrays mean not a single pixel of GjA's own board changed after Randomize.
        assertArrayEquals(fleet, fleet(a), "the fleet in play stays where it is");
    }
}
