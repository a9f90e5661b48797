/*
 * Drives one or two game clients through the Tree Areas and Tree Music screens by clicking drawn
 * text, typing, teleporting and walking. Checks cover what the screens show, the sound and world
 * lines the clients report, and the files they write. Tests run in their declared order and share
 * state: client a starts once, client b appears in a6 or mu2, and areas and music files persist
 * into later tests. Helpers find controls in c.texts() lines of the form "x y text" and click a
 * few pixels inside them.
 */
package com.example.emoteselect;

import com.example.emoteselect.network.TreeAreaTitlePayload;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.ServerLink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Tree Areas (A1–A7) and Tree Music (MU1–MU2), played by ArA and ArB through their consoles. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AreaMusicJobsTest {
    /**
     * Sound used by the area previews and titles; tests wait for "[sound] " followed by this id.
     */
    private static final String BELL = "minecraft:block.note_block.bell";
    /**
     * Prefix of the log line a music stream produces; tests append the expected length, e.g. "60.0
     * s" for a 60-second file from ogg().
     */
    static final String STREAM = "[sound] stream emoteselect:music (relative): Ogg Vorbis, 2 ch, 44100 Hz, ";
    private static GameClient a;
    /**
     * Stays null until a6 or mu2 starts it, hence the null checks in stop() and leaveScreens().
     */
    private static GameClient b;

    @BeforeAll
    static void start() throws IOException {
        a = GameClient.start("ArA");
    }

    @AfterAll
    static void stop() {
        a.close();
        if (b != null) b.close();
    }

    /** Back in the world: every screen closed (Escape in the world does nothing here). */
    @AfterEach
    void leaveScreens() {
        // Four Escape presses are used after every test to get back to the world.
        closeAll(a, 4);
        if (b != null) closeAll(b, 4);
    }

    @Test
    @Order(1)
    void a1CreateAreaByClickingTwoBlocks() {
        openPage(a, "Bereiche", "Tree Bereiche");
        a.click("+ Bereich");
        assertTrue(a.shows("Klicke den ersten Eckblock an"));
        a.run("key ESCAPE");
        a.run("wait 1");
        // Waits a tick so the cancelled prompt is gone from the drawn texts before checking.
        assertFalse(a.shows("Eckblock"), "Esc cancels the selection");
        newArea(a, 10, 10, 15, 14);
        assertTrue(a.shows("Bereich bearbeiten"));
        // The picked corners are shown as first → second, 10, 10 to 15, 14.
        assertTrue(a.shows("10, 10 \u2192 15, 14"));
        assertTrue(a.shows("Neuer Bereich"));
        assertTrue(a.shows("Animation: Einblenden"));
    }

    @Test
    @Order(2)
    void a2MoveOneCorner() {
        newArea(a, 10, 10, 15, 14);
        a.click("Ecke 2 neu");
        assertTrue(a.shows("Klicke den zweiten Eckblock an"));
        corner(a, 12, 20);
        assertTrue(a.shows("10, 10 \u2192 12, 20"));
    }

    @Test
    @Order(3)
    void a3PreviewSoundOutlineAndTitle() {
        newArea(a, 30, 30, 33, 33);
        field(a, "Sound-ID", BELL);
        a.click("\u25B6");
        a.await("[sound] " + BELL);
        a.click("Umriss zeigen");
        a.run("wait 2");
        // The outline is checked through an end_rod particle logged at x 30.00, the area's first
        // corner.
        assertTrue(a.run("world").stream().anyMatch(line -> line.contains("end_rod] at (30.00")), "END_ROD outline at the area's corner");
        a.run("time 160");
        a.run("wait 2");
        assertTrue(a.shows("Bereich bearbeiten"), "back in the editor after the outline");
        a.click("Titel zeigen");
        a.await("[sound] " + BELL);
        assertTrue(a.shows("Neuer Bereich"));
        assertFalse(a.shows("Bereich bearbeiten"));
        a.run("time 95");
        a.run("wait 2");
        assertTrue(a.shows("Bereich bearbeiten"), "back in the editor after the title");
    }

    @Test
    @Order(4)
    void a4SaveRefuseOverlapAndDelete() throws IOException {
        Path file = a.gameDir.resolve("config/emoteselect-tree-areas.json");
        newArea(a, 40, 40, 44, 44);
        a.click("Fertig");
        assertTrue(a.shows("overworld  40, 40 \u2192 44, 44"), "listed");
        assertTrue(Files.readString(file).contains("\"minX\": 40"));
        // Spans 42..50 and so overlaps the saved 40..44 area; saving is refused and no minX 42
        // reaches the file.
        newArea(a, 42, 42, 50, 50);
        a.click("Fertig");
        assertTrue(a.shows("Bereich ist leer oder \u00FCberschneidet einen anderen"));
        assertFalse(Files.readString(file).contains("\"minX\": 42"));
        a.click("Zur\u00FCck");
        // Clicks the X in the listed area's row, which empties the list and the file.
        clickInRow(a, "40, 40", "X");
        assertTrue(a.shows("Noch keine Bereiche in dieser Welt"));
        assertFalse(Files.readString(file).contains("\"minX\": 40"));
        // a hand-edited areas file that no longer parses is kept: the save says it failed
        Path dir = Files.createTempDirectory("emoteselect-ArC");
        Files.createDirectories(dir.resolve("game/config"));
        Files.writeString(dir.resolve("game/config/emoteselect-tree-areas.json"), "{\"areas\": [");
        GameClient c = GameClient.start(dir, "ArC");
        try {
            newArea(c, 40, 40, 44, 44);
            c.click("Fertig");
            assertTrue(c.shows("Bereich ist leer oder \u00FCberschneidet einen anderen"));
            assertEquals("{\"areas\": [", Files.readString(dir.resolve("game/config/emoteselect-tree-areas.json")));
        } finally {
            c.close();
        }
    }

    @Test
    @Order(5)
    void a5EnterAndLeaveTitlesWhileWalking() {
        newArea(a, 60, 60, 64, 64);
        field(a, "Titel", " am See");
        field(a, "Sound-ID", BELL);
        a.click("Austrittstitel: AUS");
        a.run("tp 65 64 62.5 0 0"); // the block just past the area's last one (x 64)
        a.click("Fertig");
        closeAll(a, 2);
        a.run("wait 5");
        assertFalse(a.shows("am See"), "x 65 is outside the area");
        // Starts at z 57.5, before the area's first row at z 60, so walking crosses into it and
        // later out again.
        a.run("tp 62.5 64 57.5 0 0");
        a.run("walk 20");
        a.await("[sound] " + BELL);
        assertTrue(a.shows("Neuer Bereich am See"), "enter title");
        a.run("walk 25");
        assertTrue(a.shows("Bereich verlassen"), "exit title");
    }

    @Test
    @Order(6)
    void a6OwnerSeesSomeoneEnterTheArea() throws IOException {
        newArea(a, 80, 80, 84, 84);
        a.click("Fertig");
        closeAll(a, 2);
        // ArB plays on the same machine: the areas file in the game directory is shared by every account
        Path dir = Files.createTempDirectory("emoteselect-ArB");
        Files.createDirectories(dir.resolve("game/config"));
        // The copied file gives ArB the same areas that client a saved.
        Files.copy(a.gameDir.resolve("config/emoteselect-tree-areas.json"), dir.resolve("game/config/emoteselect-tree-areas.json"));
        if (b != null) b.close();
        b = GameClient.start(dir, "ArB");
        b.run("tp 82.5 64 77.5 0 0");
        b.run("walk 20");
        // Polls until ArB's entry is reported to the owner rather than expecting it at once.
        awaitShown(a, "ArB hat deinen Bereich");
    }

    @Test
    @Order(7)
    void a7TitleSentByAnotherPlayer() throws IOException {
        // Nothing in the tree sends TreeAreaTitlePayload: a bare connection plays the unknown sender
        ServerLink sender = ServerLink.connect("127.0.0.1", GameClient.server().port(), "ArT");
        try {
            // Arguments are the title, subtitle, two colours and two style names; the shown text
            // comes straight from this payload.
            sender.sendPayload(new TreeAreaTitlePayload(0, "Gipfelkreuz", "Willkommen oben", 0xFFFFD166, 0xFFFFFFFF, "PLAIN", "NONE"));
            awaitShown(a, "Gipfelkreuz");
            assertTrue(a.shows("Willkommen oben"));
        } finally {
            sender.close();
        }
    }

    @Test
    @Order(8)
    void mu1PlayAndManagePlaylists() throws IOException {
        Path music = openMusic(a);
        // A 1-second and a 60-second file, so the queue moves on to the second song quickly and
        // the second stream line can be told apart.
        ogg(music.resolve("Tree Band - Erster Song.ogg"), 1);
        ogg(music.resolve("Zweiter Song.ogg"), 60);
        a.run("key ESCAPE");
        openPage(a, "Musik", "Tree Musik");
        a.click("+ Playlist");
        // The header name is drawn after the view buttons, so the last match is the rename field
        // rather than the view button.
        clickLast(a, "Playlist 1");
        // The space after "type " is part of the text, so the name becomes "Playlist 1 am Abend".
        a.run("type  am Abend");
        a.run("key ENTER");
        clickInRow(a, "Erster Song", "+");
        clickInRow(a, "Zweiter Song", "+");
        // Playing the first member queues the playlist, so the 60-second stream follows once the
        // 1-second song ends.
        clickInRow(a, "Erster Song", "\u25B6");
        a.await(STREAM + "1.0 s");
        assertTrue(a.shows("\u266A Tree Band - Erster Song"), "now playing");
        a.await(STREAM + "60.0 s");
        clickInRow(a, "Zweiter Song", "\u25A0");
        a.await("[sound] stop emoteselect:music");
        assertFalse(a.shows("\u266A"));
        // preferences.json lives in a settings folder beside the music folder.
        String prefs = Files.readString(music.resolveSibling("settings/preferences.json"));
        assertTrue(prefs.contains("Playlist 1 am Abend") && prefs.contains("Zweiter Song.ogg"), prefs);
    }

    @Test
    @Order(9)
    void mu2OthersHearWhatOnePlays() throws IOException {
        if (b == null) b = GameClient.start("ArB");
        Path music = openMusic(b);
        ogg(music.resolve("Gemeinsam.ogg"), 60);
        // ArB turns on hearing others before a plays, so ArB reports a's stream and its stop.
        b.click("Mith\u00F6ren: AUS");
        assertTrue(b.shows("Mith\u00F6ren: AN"));
        ogg(openMusic(a).resolve("Gemeinsam.ogg"), 60);
        a.run("key ESCAPE");
        openPage(a, "Musik", "Tree Musik");
        clickInRow(a, "Gemeinsam", "\u25B6");
        b.await(STREAM + "60.0 s");
        clickInRow(a, "Gemeinsam", "\u25A0");
        b.await("[sound] stop emoteselect:music");
        // muted stays muted in the next session
        for (int i = 0; i < 15; i++) clickInRow(b, "Lautst\u00E4rke", "-");
        assertTrue(b.shows("Lautst\u00E4rke 0%"));
        b.close();
        // Restarts ArB on the same base directory, so the stored volume must survive the new
        // session.
        b = GameClient.start(b.gameDir.getParent(), "ArB");
        openPage(b, "Musik", "Tree Musik");
        assertTrue(b.shows("Lautst\u00E4rke 0%"));
    }

    /** Hub → Mods → search → the card. */
    private static void openPage(GameClient c, String search, String card) {
        // Opens the hub with B and picks Mods only when the search field is not already on screen.
        if (!c.shows("Suchen...")) {
            c.run("key B");
            c.click("Mods");
        }
        c.click("Suchen...");
        c.run("type " + search);
        c.click(card);
    }

    /** Opens Tree Music and returns the music folder that "Ordner öffnen" opened. */
    private static Path openMusic(GameClient c) {
        openPage(c, "Musik", "Tree Musik");
        c.click("Ordner \u00F6ffnen");
        // The folder path is whatever follows the "[browser] open folder " prefix in the awaited
        // line.
        return Path.of(c.await("[browser] open folder ").substring("[browser] open folder ".length()));
    }

    /** Tree areas → new → two corner blocks: the editor opens. */
    private static void newArea(GameClient c, int x1, int z1, int x2, int z2) {
        if (!c.shows("+ Bereich")) openPage(c, "Bereiche", "Tree Bereiche");
        c.click("+ Bereich");
        corner(c, x1, z1);
        corner(c, x2, z2);
    }

    /** Left-clicks the ground block x z; the hit is cancelled (the block stays). */
    private static void corner(GameClient c, int x, int z) {
        // Stands on the block centre looking straight down (pitch 90) at the ground block at y 63,
        // which the attack targets.
        c.run("tp " + x + ".5 64 " + z + ".5 0 90");
        c.run("wait 1");
        c.run("attack");
        c.await("[world] attack on Grass Block at " + x + " 63 " + z + ": FAIL");
    }

    /** Types into the text field right of a label. */
    private static void field(GameClient c, String label, String text) {
        // The text field is clicked 110 pixels right of and 3 pixels below where the label is
        // drawn.
        String[] at = line(c, label, false).split(" ", 3);
        c.run("click " + (Integer.parseInt(at[0]) + 110) + " " + (Integer.parseInt(at[1]) + 3));
        c.run("type " + text);
        c.run("key ENTER");
    }

    /** Clicks the button drawn with the label in the same row as the text. */
    private static void clickInRow(GameClient c, String rowText, String label) {
        int y = Integer.parseInt(line(c, rowText, false).split(" ", 3)[1]);
        for (String line : c.texts()) {
            String[] parts = line.split(" ", 3);
            // A button is in the same row when its y is within 8 pixels of the row text's; the
            // label must match exactly.
            if (parts.length == 3 && Math.abs(Integer.parseInt(parts[1]) - y) <= 8 && parts[2].equals(label)) {
                c.run("click " + (Integer.parseInt(parts[0]) + 2) + " " + (Integer.parseInt(parts[1]) + 3));
                return;
            }
        }
        fail("no '" + label + "' in the row of '" + rowText + "'");
    }

    private static void clickLast(GameClient c, String text) {
        String[] parts = line(c, text, true).split(" ", 3);
        c.run("click " + (Integer.parseInt(parts[0]) + 2) + " " + (Integer.parseInt(parts[1]) + 3));
    }

    private static String line(GameClient c, String text, boolean last) {
        // Matches by substring; last picks the final drawn match, otherwise the first.
        List<String> lines = c.texts().stream().filter(line -> line.split(" ", 3)[2].contains(text)).toList();
        if (lines.isEmpty()) fail(c.name + ": no drawn text contains '" + text + "'");
        return lines.get(last ? lines.size() - 1 : 0);
    }

    private static void closeAll(GameClient c, int screens) {
        for (int i = 0; i < screens; i++) c.run("key ESCAPE");
    }

    private static void awaitShown(GameClient c, String text) {
        // Waits at most 50 rounds of "wait 2" before the final assertion.
        for (int i = 0; i < 50 && !c.shows(text); i++) c.run("wait 2");
        assertTrue(c.shows(text), text);
    }

    /** An Ogg Vorbis file without audio: the identification header in the first page, the length in the last page's granule. */
    static void ogg(Path file, int seconds) throws IOException {
        // The last page's granule is 44100 × seconds, e.g. 60 gives 2,646,000, which at 44100 Hz
        // is reported as 60.0 s.
        ByteBuffer data = ByteBuffer.allocate(86).order(ByteOrder.LITTLE_ENDIAN);
        data.put("OggS".getBytes()).put((byte) 0).put((byte) 2).putLong(0).putInt(1).putInt(0).putInt(0).put((byte) 1).put((byte) 30);
        data.put((byte) 1).put("vorbis".getBytes()).putInt(0).put((byte) 2).putInt(44100).putInt(0).putInt(128000).putInt(0).put((byte) 0xB8).put((byte) 1);
        data.put("OggS".getBytes()).put((byte) 0).put((byte) 4).putLong(44100L * seconds).putInt(1).putInt(1).putInt(0).put((byte) 1).put((byte) 0);
        Files.write(file, data.array());
    }
}
