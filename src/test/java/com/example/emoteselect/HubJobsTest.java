/*
 * One client, HubA, runs against a local skin web service that the setup starts on a free port,
 * and its address is handed to the client as a system property. The tests run in a fixed order and
 * share state: the skin library folder found in the first test, files under the client's home and
 * game directories, and waypoints and profiles that earlier tests created. Before each test every
 * screen is closed. A test then steers the hub by clicking drawn text, and checks the result
 * through drawn strings, lines the client prints, pixels from screenshots, and the JSON files the
 * client saves.
 */
package com.example.emoteselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.web.SkinWebStandIn;

/** Jobs SK1–SK7 (skins), CR1–CR3 (crosshair), HB1–HB7 (other hub pages), P1–P3 (profiles) and B1 (Better emotes), played through the console. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HubJobsTest {
    /** The stand-in draws a 640x360 GUI: the vanilla crosshair sprite sits at (312, 172), so a drawn crosshair's top-left pixel is at (304, 164). */
    private static final int CORNER_X = 304, CORNER_Y = 164;
    /**
     * Started on port 0, so the system picks a free port, and the client reaches it through the
     * base URL it is given.
     */
    private static SkinWebStandIn web;
    /**
     * Not final: the skin test restarts the client in the same directory and assigns the new
     * instance here.
     */
    private static GameClient hub;
    /**
     * Set only by the import test; the skin tests after it read their files from here, so they
     * rely on running in order after it.
     */
    private static Path library;

    @BeforeAll
    static void start() throws IOException {
        web = SkinWebStandIn.start(0);
        hub = GameClient.start("HubA", "-Demoteselect.skinApi=" + web.baseUrl());
    }

    @AfterAll
    static void stop() {
        // The client is closed before the web service it calls is stopped.
        hub.close();
        web.stop();
    }

    @BeforeEach
    void closeAll() {
        // Closes up to four nested screens; tests also call this directly to get back to the world
        // before taking pixels or moving.
        for (int i = 0; i < 4; i++) hub.run("key ESCAPE");
    }

    /** x y of the first (or last) drawn string that contains the text. */
    private static int[] at(String text, boolean last) {
        // With last set, each later match overwrites the earlier one, so the last match wins; this
        // is used where a label is drawn twice, as with a confirm button drawn over the list.
        int[] found = null;
        for (String line : hub.texts()) {
            String[] parts = line.split(" ", 3);
            if (parts[2].contains(text)) {
                found = new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
                if (!last) break;
            }
        }
        // fail throws, so the method never returns null.
        if (found == null) fail("no drawn text contains '" + text + "'");
        return found;
    }

    private static void click(int[] at, int dx, int dy) {
        // Offsets such as (2, 3) click a little inside the start of the text, as GameClient.click
        // does.
        hub.run("click " + (at[0] + dx) + " " + (at[1] + dy));
    }

    private static void awaitShows(String text) {
        // Up to 60 polls of the drawn text, with "wait 4" between them.
        for (int i = 0; i < 60; i++) {
            if (hub.shows(text)) return;
            hub.run("wait 4");
        }
        fail("never drawn: " + text);
    }

    private static int pixel(int x, int y) throws IOException {
        Path file = hub.gameDir.resolve("frame.png");
        hub.run("wait 1");
        hub.run("screenshot " + file);
        // getRGB returns ARGB, so the expected values below carry 0xFF as the alpha byte.
        return ImageIO.read(file.toFile()).getRGB(x, y);
    }

    private static Path file(Path root, String suffix) throws IOException {
        // Files.walk descends into subfolders, and the first path in walk order whose name ends
        // with the suffix is returned; the try block closes the stream and with it the open
        // directories.
        try (Stream<Path> files = Files.walk(root)) {
            // endsWith compares case-sensitively, so ".png" does not match "Imported.PNG".
            return files.filter(p -> p.toString().endsWith(suffix)).findFirst().orElse(null);
        }
    }

    private static String read(Path root, String suffix) throws IOException {
        Path found = file(root, suffix);
        // A missing file reads as "", so a contains check on it is false instead of throwing.
        return found == null ? "" : Files.readString(found);
    }

    /** The widgets switched on in the preferences. */
    private static String widgets() throws IOException {
        // toString gives the compact JSON of the array, so a widget id appears in it with its
        // quotes, as in "\"lightlevel\"".
        return JsonParser.parseString(read(hub.home, "settings/preferences.json")).getAsJsonObject().get("uiWidgets").toString();
    }

    /** Hub → Mods, with the search text typed. */
    private static void mods(String search) {
        hub.run("key B");
        hub.click("Mods");
        hub.click("Suchen");
        hub.run("type " + search);
    }

    /** The texture of HubA's own body as the world pass submitted it ("avatar HubA skin TEXTURE at …"). */
    private static String skinWorn() {
        // For "avatar HubA skin TEX at …", splitting on spaces puts TEX at index 3; orElseThrow
        // fails the test when the world pass submitted no body for HubA.
        return hub.run("world").stream().filter(line -> line.startsWith("avatar HubA skin ")).findFirst().orElseThrow().split(" ")[3];
    }

    private static void crosshairPage(String button) {
        hub.run("key B");
        hub.click("Fadenkreuz");
        hub.click(button);
    }

    @Test
    @Order(1)
    void sk3ImportOpensTheLibraryFolderAndDroppedPngsAppear() throws IOException {
        hub.run("key B");
        hub.click("Importier");
        hub.click("Ordner öffnen");
        // The client prints the folder it would open in a browser; stripping the prefix leaves the
        // library path.
        library = Path.of(hub.await("[browser] open folder ").substring("[browser] open folder ".length()));
        assertTrue(library.startsWith(hub.home.resolve(".treeclient/users")) && library.endsWith("skins/library"), library.toString());
        // A fully transparent 64x64 PNG with an upper-case extension, dropped in while the client
        // is running.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", library.resolve("Imported.PNG").toFile());
        hub.click("Meine Ski");
        assertTrue(hub.shows("Imported"));
    }

    @Test
    @Order(2)
    void sk1WearALibrarySkinAgainNextSessionUntilDefault() throws IOException {
        hub.run("key B");
        hub.click("Nutzen");
        // Keeps only the texture id that follows the marker in the printed line.
        String texture = hub.await("Texture registered: ").replaceFirst("^.*Texture registered: ", "");
        assertTrue(hub.shows("Skin angewendet") && hub.shows("Aktiv"));
        assertTrue(read(library, "Imported.json").contains("\"active\":true"));
        assertEquals(texture, skinWorn());
        hub.close();
        // gameDir.getParent() is the temporary directory holding game/ and home/, so the restarted
        // client finds the same library and settings.
        hub = GameClient.start(hub.gameDir.getParent(), "HubA", "-Demoteselect.skinApi=" + web.baseUrl());
        assertEquals(texture, skinWorn(), "the active skin is worn again in the next session");
        hub.run("key B");
        assertTrue(hub.shows("Aktiv"));
        hub.click("Standard-Skin");
        assertFalse(hub.shows("Aktiv"));
        assertTrue(read(library, "Imported.json").contains("\"active\":false"));
        assertEquals("minecraft:textures/entity/player/wide/steve.png", skinWorn());
    }

    @Test
    @Order(3)
    void sk2RenameFavouriteAndDeleteALibrarySkin() throws IOException {
        hub.run("key B");
        hub.click("Umben");
        // One Backspace per letter of "Imported", which is 8, empties the name field.
        for (int i = 0; i < "Imported".length(); i++) hub.run("key BACKSPACE");
        hub.run("type Mine");
        hub.run("key ENTER");
        hub.click("+");
        // String.matches must cover the whole text, and "." does not match a line break, so this
        // passes only while the sidecar JSON is written on one line.
        assertTrue(read(library, "Imported.json").matches(".*\"displayName\":\"Mine\".*\"favorite\":true.*"));
        hub.click("Löschen");
        // The last "Löschen" drawn is the confirmation button, which appears after the first one
        // has been clicked.
        click(at("Löschen", true), 2, 3);
        assertTrue(hub.shows("Noch keine Skins gespeichert"));
        assertEquals(null, file(library, "Imported.PNG"));
        assertEquals(null, file(library, "Imported.json"));
    }

    @Test
    @Order(4)
    void sk4BrowseFamousNamesInPagesAndSearch() {
        hub.run("key B");
        hub.click("Entdecken");
        awaitShows("1 / 12");
        assertTrue(hub.shows("Notch"));
        hub.click(">");
        assertTrue(hub.shows("jeb_") && hub.shows("2 / 12"));
        hub.click("Skins suchen");
        // Typing "gr" narrows the 12 pages of names down to 2.
        hub.run("type gr");
        awaitShows("1 / 2");
        assertTrue(hub.shows("Grumm"));
    }

    /** Hub → Skins → Player: looks the name up with Enter. */
    private static void lookUp(String name) {
        hub.run("key B");
        hub.click("Spieler");
        hub.click("Spielername");
        hub.run("type " + name);
        hub.run("key ENTER");
    }

    @Test
    @Order(5)
    void sk5LookUpOnePlayer() {
        lookUp("Nobody");
        awaitShows("Keine Ergebnisse");
        // The field still holds "Nobody"; clicking it focuses the field, and six Backspaces, one
        // per letter, erase the name before the new one is typed.
        hub.click("Nobody");
        for (int i = 0; i < 6; i++) hub.run("key BACKSPACE");
        hub.run("type Grian");
        hub.click("Laden");
        awaitShows("Nutzen");
        assertTrue(hub.shows("Classic"), "Grian's profile has no slim model");
    }

    @Test
    @Order(6)
    void sk6WearAnOnlineSkin() {
        lookUp("Grian");
        awaitShows("Nutzen");
        hub.click("Nutzen");
        hub.await("Applied local skin override: remote:");
        awaitShows("Aktiv");
    }

    @Test
    @Order(7)
    void sk7SaveAnOnlineSkinIntoTheLibrary() throws IOException {
        hub.run("key B");
        hub.click("Entdecken");
        awaitShows("Notch");
        // Saving opens a name dialog, and Enter accepts the name it suggests.
        hub.click("Speichern");
        assertTrue(hub.shows("Skin speichern"));
        hub.run("key ENTER");
        awaitShows("Notch");
        // The files of the only earlier library skin were deleted, so the first .json found is the
        // one just saved.
        assertTrue(read(library, ".json").contains("\"name\":\"Notch\""));
        BufferedImage saved = ImageIO.read(file(library, ".png").toFile());
        // A height of 64 shows that a 64x32 source was extended to the 64x64 layout.
        assertEquals(64, saved.getHeight(), "Notch's legacy 64x32 skin is normalised");
        // the new left leg and arm copy the right ones' faces: leg top, bottom and front (shoe row), arm bottom and front
        for (int[] face : new int[][] {{4, 16, 20, 48}, {8, 16, 24, 48}, {4, 31, 20, 63}, {48, 16, 40, 48}, {44, 20, 36, 52}}) {
            assertEquals(saved.getRGB(face[0], face[1]), saved.getRGB(face[2], face[3]), "left limb pixel " + face[2] + "," + face[3]);
        }
        // ">>> 24" keeps only the alpha byte, and 0 means fully transparent.
        assertEquals(0, saved.getRGB(0, 48) >>> 24, "the left leg's overlay stays empty");
    }

    @Test
    @Order(8)
    void cr1DrawnCrosshairReplacesTheVanillaOne() throws IOException {
        crosshairPage("Zeichnen");
        hub.click("Leeren");
        hub.run("click 242 96"); // the top-left cell of the 15x15 grid
        hub.click("Fertig");
        closeAll();
        // Only the top-left cell was painted, so a pixel 15 further along in both directions does
        // not have that colour.
        assertEquals(0xFF65C7FF, pixel(CORNER_X, CORNER_Y));
        assertNotEquals(0xFF65C7FF, pixel(CORNER_X + 15, CORNER_Y + 15));
    }

    @Test
    @Order(9)
    void cr2CrosshairColourFromTheSettings() throws IOException {
        crosshairPage("Fadenkreuz-Einstellungen");
        assertTrue(hub.shows("Eigenes Fadenkreuz: AN"));
        hub.click("Farbe");
        // Each slider is clicked 2 pixels below the top of its label's row; the x positions set
        // the values that give the colour checked next.
        hub.run("click 407 " + (at("R ", false)[1] + 2));
        hub.run("click 407 " + (at("G ", false)[1] + 2));
        hub.run("click 232 " + (at("B ", false)[1] + 2));
        assertTrue(hub.shows("#FFFF00"));
        hub.click("Fertig");
        // The first Fertig closes the colour dialog and the second closes the settings page.
        hub.click("Fertig");
        closeAll();
        assertEquals(0xFFFFFF00, pixel(CORNER_X, CORNER_Y));
    }

    @Test
    @Order(10)
    void cr3CrosshairTurnsRedOnALivingTarget() throws IOException {
        crosshairPage("Fadenkreuz-Einstellungen");
        hub.click("Rot auf Lebewesen");
        assertTrue(hub.shows("Rot auf Lebewesen: AN"));
        closeAll();
        hub.run("tp 0.5 64 0.5 0 0");
        hub.run("summon zombie 20");
        // While the zombie summoned just before is under the crosshair, the colour is red; after
        // "look 90 0" turns the view away, the colour chosen earlier shows again.
        assertEquals(0xFFFF0000, pixel(CORNER_X, CORNER_Y));
        hub.run("look 90 0");
        assertEquals(0xFFFFFF00, pixel(CORNER_X, CORNER_Y));
    }

    @Test
    @Order(11)
    void hb1GalleryListsScreenshotsNewestFirst() throws IOException {
        hub.run("key B");
        hub.click("Galerie");
        hub.click("Ordner öffnen");
        Path screenshots = hub.gameDir.resolve("screenshots");
        assertTrue(hub.await("[browser] open folder ").endsWith(screenshots.toString()));
        for (String name : List.of("shot-old", "shot-new")) {
            Path png = screenshots.resolve(name + ".png");
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
            // shot-old gets a modification time one day earlier than shot-new.
            int day = name.equals("shot-old") ? 1 : 2;
            Files.setLastModifiedTime(png, FileTime.from(LocalDateTime.of(2026, 1, day, 10, 0).atZone(ZoneId.systemDefault()).toInstant()));
        }
        awaitShows("shot-new");
        // Newest first means that shot-new is drawn further to the left.
        assertTrue(at("shot-new", false)[0] < at("shot-old", false)[0]);
        assertTrue(hub.shows("02.01.2026 10:00") && hub.shows("01.01.2026 10:00"));
        // a screenshot that changes gets a new thumbnail, and the old one's texture is released
        Files.setLastModifiedTime(screenshots.resolve("shot-new.png"), FileTime.from(LocalDateTime.of(2026, 1, 3, 10, 0).atZone(ZoneId.systemDefault()).toInstant()));
        hub.await("[texture] release emoteselect:screenshot_thumb/");
    }

    @Test
    @Order(12)
    void hb2ViewerShowsAScreenshotAndPagesOn() {
        hub.run("key B");
        hub.click("Galerie");
        hub.click("shot-new");
        assertTrue(hub.shows("1 / 2"));
        // The viewer opens at shot-new, which is 1 of 2; the last ">" drawn is the viewer's arrow
        // to the next picture.
        click(at(">", true), 2, 3);
        assertTrue(hub.shows("shot-old") && hub.shows("2 / 2"));
    }

    @Test
    @Order(13)
    void hb3DiscordOpensInTheBrowser() {
        hub.run("key B");
        hub.click("Tree Discord");
        hub.await("[browser] open https://discord.gg/exampleinvite");
    }

    @Test
    @Order(14)
    void hb4VisualMasterSwitch() throws IOException {
        hub.run("key B");
        hub.click("Visuell");
        assertTrue(hub.shows("Qualität"));
        // Clicking the "AN" toggle turns the master switch off; preferences.json is
        // pretty-printed, which is why the check contains ": ".
        hub.click("AN");
        assertTrue(read(hub.home, "settings/preferences.json").contains("\"visualsEnabled\": false"));
    }

    @Test
    @Order(15)
    void hb5AddAndRenameAWaypoint() throws IOException {
        hub.run("tp 10 64 20");
        hub.run("key B");
        hub.click("Wegpunkte");
        hub.click("Name");
        hub.run("type Home");
        hub.run("key ENTER");
        // A new waypoint takes the player's current position, set here by the tp command, and is
        // listed with its dimension and coordinates.
        assertTrue(hub.shows("overworld  10 64 20"));
        hub.click("Umbe");
        // Four Backspaces erase "Home" before the new name is typed.
        for (int i = 0; i < 4; i++) hub.run("key BACKSPACE");
        hub.run("type Base");
        hub.run("key ENTER");
        assertFalse(hub.shows("Home"));
        assertTrue(read(hub.home, "settings/preferences.json").contains("\"name\": \"Base\""));
    }

    @Test
    @Order(16)
    void hb6DeathWaypointUntilThePlayerComesBack() {
        hub.run("tp 50 64 50");
        // 100 damage kills the player; the death waypoint stays at the place of death, 50 64 50,
        // until the player is moved back to 45 64 50 near it.
        hub.run("damage 100");
        hub.await("respawned");
        hub.run("key B");
        hub.click("Wegpunkte");
        assertTrue(hub.shows("Tod") && hub.shows("overworld  50 64 50"));
        closeAll();
        hub.run("tp 45 64 50");
        hub.run("wait 2");
        hub.run("key B");
        hub.click("Wegpunkte");
        assertFalse(hub.shows("Tod"));
    }

    @Test
    @Order(17)
    void hb7WaypointMarkerInTheWorld() {
        hub.run("tp 10 64 30 180 0");
        List<String> world = hub.run("world");
        assertTrue(world.stream().anyMatch(line -> line.startsWith("text \"Base\"")), world.toString());
        // The player stands at z = 30 and the waypoint Base at z = 20 with the same x and y, so
        // the marker's label reads 10m.
        assertTrue(world.stream().anyMatch(line -> line.startsWith("text \"10m\"")), world.toString());
    }

    @Test
    @Order(18)
    void p1NewProfileSnapshotsTheSettings() throws IOException {
        mods("profil");
        hub.click("Tree Profile");
        hub.click("Neues Profil");
        assertTrue(hub.shows("Aktuell: Profil 1"));
        // Each drawn line starts with "x y", followed by the profile summary.
        assertTrue(hub.texts().stream().anyMatch(line -> line.matches("\\d+ \\d+ \\d+ Mods, \\d+ Kosmetik, \\d+ Favoriten")), "the summary");
        String profiles = read(hub.home, "profiles/profiles.json");
        // The saved profile holds a copy of the settings, visualsEnabled among them.
        assertTrue(profiles.contains("\"name\": \"Profil 1\"") && profiles.contains("visualsEnabled"));
    }

    @Test
    @Order(19)
    void p2ApplyingAProfileRestoresItsSettings() throws IOException {
        mods("Licht");
        hub.click("Lichtlevel");
        // This widget is switched on after Profil 1 was saved, so loading that profile below must
        // remove it again.
        assertTrue(widgets().contains("\"lightlevel\""));
        closeAll();
        mods("profil");
        hub.click("Tree Profile");
        hub.click("Laden");
        closeAll();
        assertFalse(widgets().contains("\"lightlevel\""));
    }

    @Test
    @Order(20)
    void p3CopyRenameFavouriteSearchAndDelete() throws IOException {
        mods("profil");
        hub.click("Tree Profile");
        hub.click("Kopie");
        hub.click("Profil 1 (Kopie)");
        // The point 222 to the right of the label's start hits the favourite control, as the ★
        // prefix in the next check shows.
        click(at("Profil 1 (Kopie)*", false), 222, 3);
        // The favourite is drawn above the last Laden button, so it is listed first.
        assertTrue(at("★ Profil 1 (Kopie)*", false)[1] < at("Laden", true)[1], "the favourite comes first");
        hub.click("Suchen");
        hub.run("type Kopie");
        // With the search text set, exactly one row, the copy, still shows its Laden button.
        assertEquals(1, hub.texts().stream().filter(line -> line.endsWith(" Laden")).count());
        hub.click("X");
        assertTrue(hub.shows("Noch keine Profile"));
        // After X, the copy is gone both from the list and from profiles.json.
        assertFalse(read(hub.home, "profiles/profiles.json").contains("Kopie"));
    }

    @Test
    @Order(21)
    void b1ReboundCancelKeyStopsTheEmote() {
        mods("better");
        hub.click("Better Emotes");
        hub.click("Maustaste 0");
        assertTrue(hub.shows("Drücke eine Taste"));
        hub.run("key X");
        // The label shows the new binding by its key code, and 88 is the code of X.
        assertTrue(hub.shows("Taste 88"));
        closeAll();
        hub.run("key B");
        hub.click("Kosmetik");
        hub.click("Tanzen");
        hub.await("camera THIRD_PERSON_BACK");
        // The emote has started, which the camera switch confirms; holding the rebound key makes
        // the client print a stop event for that emote.
        hub.run("hold X 2");
        hub.await("emoteId=stop:tanzen");
    }
}
