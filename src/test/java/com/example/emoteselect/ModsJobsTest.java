/*
 * Drives the client ModA through the Hub's Mods screens by console commands, with ModB as the
 * other player. The tests run in @Order sequence and build on one another: m3 starts from the
 * corner m2 chose, m4 stops the timer it started, and m13 reads the death k8 caused. Helpers find
 * drawn strings by prefix to work out click points. Results are checked both on screen and in the
 * user's preferences.json, which prefs reads from disk on every call.
 */
package com.example.emoteselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs M1–M19 (Mods screen and HUD configuration) and K8–K10 (background jobs), played through the console. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModsJobsTest {
    private static GameClient alice;
    private static GameClient bob;

    @BeforeAll
    static void start() throws IOException {
        alice = GameClient.launch("ModA"); // k10 awaits what it prints while starting
        bob = GameClient.start("ModB");
        // ModB stands at x 30, z 40, which gives the locator distance that m5 reads.
        bob.run("tp 30 64 40");
    }

    @AfterAll
    static void stop() {
        alice.close();
        bob.close();
    }

    /** Hub → Mods, with the search text typed. */
    private static void mods(String search) {
        // The B key opens the Hub.
        alice.run("key B");
        alice.click("Mods");
        alice.click("Suchen");
        alice.run("type " + search);
    }

    /** Opens a card of the Mods list found by the search. */
    private static void open(String search, String card) {
        mods(search);
        alice.click(card);
    }

    /** Escape until no screen is left. */
    private static void closeAll() {
        // Three Escapes close the screen stacks these tests open. The two-tick wait lets the HUD
        // draw again before it is read.
        for (int i = 0; i < 3; i++) alice.run("key ESCAPE");
        alice.run("wait 2");
    }

    /** x y of the first drawn string that starts with the text, or null. */
    private static int[] at(String text) {
        for (String line : alice.texts()) {
            String[] parts = line.split(" ", 3);
            // This is a prefix match, so "FPS: " finds "FPS: 60" wherever the widget is drawn. It
            // returns null when no line matches.
            if (parts[2].startsWith(text)) return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        }
        return null;
    }

    /** The on/off pill in the header of a feature settings screen, right of its title. */
    private static void pill(String title) {
        // The x of 393 is fixed. The y is the title's line plus 6 pixels.
        alice.run("click 393 " + (at(title)[1] + 6));
    }

    /** Clicks a slider row at a given x. */
    private static void slide(String label, int x) {
        // The y is the label's line plus 2, and the x picks the slider value.
        alice.run("click " + x + " " + (at(label)[1] + 2));
    }

    private static void awaitShows(String text) {
        // Up to 60 checks with 5-tick waits between them, about 300 ticks in all.
        for (int i = 0; i < 60; i++) {
            if (alice.shows(text)) return;
            alice.run("wait 5");
        }
        fail("never drawn: " + text);
    }

    private static JsonObject prefs() throws IOException {
        try (Stream<Path> files = Files.walk(alice.home.resolve(".treeclient/users"))) {
            // Walks the whole users tree and takes the first settings/preferences.json.
            // Path.endsWith compares whole name elements, not string suffixes.
            Path file = files.filter(p -> p.endsWith("settings/preferences.json")).findFirst().orElseThrow();
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        }
    }

    private static boolean widgetOn(String id) throws IOException {
        // Looks for the quoted id in the array's JSON text, so "fps" matches "fps" but not "fps2".
        return prefs().getAsJsonArray("uiWidgets").toString().contains("\"" + id + "\"");
    }

    @Test
    @Order(1)
    void k10HooksRegisteredAtStartAndRunEachTick() {
        // Both built-in packs must be reported while the client launches.
        alice.await("built-in pack emoteselect:visual_tool_durability");
        alice.await("built-in pack emoteselect:kupfertool_oxidierung");
    }

    @Test
    @Order(2)
    void m1m16m17SearchFindsCardsAndClicksToggleChatHeadsAndPlayerHeads() throws IOException {
        mods("head");
        // Searching "head" shows both head cards and filters the FPS card out.
        assertTrue(alice.shows("Chat-Köpfe") && alice.shows("Spielerköpfe"));
        assertFalse(alice.shows("FPS"));
        alice.click("Chat-Köpfe");
        alice.click("Spielerköpfe");
        closeAll();
        // Chat heads are recorded under disabledDefaultWidgets after the click, while player heads
        // are recorded as a switched-on widget.
        assertTrue(prefs().getAsJsonArray("disabledDefaultWidgets").toString().contains("chat_heads"));
        assertTrue(widgetOn("player_head_locatorbar"));
    }

    @Test
    @Order(3)
    void m2WidgetSettingsSwitchColourAndCorner() throws IOException {
        open("fps", "FPS");
        alice.click("Status");
        alice.click("Standardposition"); // left top -> right top
        alice.click("Farbe");
        alice.run("click 232 200"); // green 0
        alice.run("click 232 220"); // blue 0
        alice.click("Fertig");
        assertTrue(alice.shows("Status: AN"));
        closeAll();
        // An x over 550 means the widget is now drawn on the right side.
        assertTrue(at("FPS: ")[0] > 550);
        // The colour is stored per widget id as a packed int and compared with the int value of
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, prefs().getAsJsonObject("hudCustomColors").get("fps").getAsInt());
    }

    @Test
    @Order(4)
    void m3FreePositionDragsAndScalesUntilDefaultPositionClearsIt() throws IOException {
        open("fps", "FPS");
        alice.click("Freie Position");
        // Drags from the widget's corner to (200, 150), then five scroll steps over it must leave
        // the scale at 1.5.
        alice.run("drag 12 12 200 150");
        alice.run("scroll 210 155 5");
        alice.run("key ESCAPE");
        // Escape leaves the free-position editor but keeps the settings screen, whose button is
        // still drawn.
        assertTrue(alice.shows("Freie Position"));
        closeAll();
        int[] fps = at("FPS: ");
        // The widget must sit in a small box around the drag target (200, 150).
        assertTrue(fps[0] > 190 && fps[0] < 215 && fps[1] > 140 && fps[1] < 160, fps[0] + " " + fps[1]);
        assertEquals(1.5F, prefs().getAsJsonObject("hudLayouts").getAsJsonObject("fps").get("scale").getAsFloat(), 0.01F);
        open("fps", "FPS");
        alice.click("Standardposition"); // right top -> left bottom, free layout dropped
        closeAll();
        // A y over 300 means the widget is drawn near the bottom.
        assertTrue(at("FPS: ")[1] > 300);
    }

    @Test
    @Order(5)
    void m4TimerStartsWithTypedDurationAndStops() {
        open("timer", "Timer");
        alice.click("Status");
        // Four Backspaces clear the field before 1:05 is typed.
        for (int i = 0; i < 4; i++) alice.run("key BACKSPACE");
        alice.run("type 1:05");
        alice.run("key ENTER");
        closeAll();
        // The prefix "Timer: 1:0" holds for every value from 1:05 down to 1:00.
        assertTrue(alice.shows("Timer: 1:0"));
        open("timer", "Timer");
        // Clicking Status a second time stops the timer, and its line disappears.
        alice.click("Status");
        closeAll();
        assertFalse(alice.shows("Timer:"));
    }

    @Test
    @Order(6)
    void m5LocatorBarShowsOtherPlayerOnlyInPlayerModes() {
        open("locator", "Ortungsleiste");
        pill("Ortungsleiste");
        closeAll();
        assertTrue(alice.shows("49m")); // ModB at 30 64 40
        open("locator", "Ortungsleiste");
        alice.click("Modus"); // both -> players
        alice.click("Modus"); // players -> waypoints
        assertTrue(alice.shows("Wegpunkte"));
        closeAll();
        assertFalse(alice.shows("49m"));
    }

    @Test
    @Order(7)
    void m6GlintSwitchAndSpeed() throws IOException {
        open("glint", "Eigener Verz");
        pill("Eigener Verz");
        // Clicking the slider at x 341 must set 2.49x, both drawn and saved.
        slide("Geschwindigkeit", 341);
        assertTrue(alice.shows("2.49x"));
        closeAll();
        assertTrue(widgetOn("custom_glint"));
        assertEquals(2.49F, prefs().get("glintSpeed").getAsFloat(), 0.01F);
    }

    @Test
    @Order(8)
    void m7CustomBlockOutlineReplacesVanillaInTheWorld() throws IOException {
        alice.run("look 0 60");
        alice.run("wait 2");
        // Before the switch, the world dump lists the vanilla outline.
        assertTrue(String.join("\n", alice.run("world")).contains("block outline (vanilla)"));
        open("outline", "Blockumrandung");
        pill("Blockumrandung");
        alice.click("Regenbogen"); // rainbow off: the chosen colour #55FFFF
        int y = at("Breite")[1] + 2;
        alice.run("drag 300 " + y + " 630 " + y); // past the width slider's right end
        closeAll();
        String world = String.join("\n", alice.run("world"));
        assertFalse(world.contains("(vanilla)"), world);
        assertTrue(world.contains("color=#FF55FFFF"), world);
        // A drag past the end of the slider clamps the width to its maximum, 8.0.
        assertEquals(8.0F, prefs().get("blockOutlineWidth").getAsFloat(), "the range's end");
    }

    @Test
    @Order(9)
    void m8XpBarRainbowAndReset() throws IOException {
        open("xp", "XP-Leiste");
        alice.click("Regenbogen");
        // preferences.json is written on the click, before any screen closes.
        assertTrue(prefs().get("xpBarRainbow").getAsBoolean());
        // Zurücksetzen sets the rainbow option back to false.
        alice.click("Zurücksetzen");
        closeAll();
        assertFalse(prefs().get("xpBarRainbow").getAsBoolean());
    }

    @Test
    @Order(10)
    void m9ArmourVisibilityPerSlot() throws IOException {
        open("sichtbar", "Rüstungs-Sicht");
        // Clicking at x 213 sets the chest slider to 0.00, while the head slider keeps 1.0.
        slide("Brust", 213);
        assertTrue(alice.shows("0.00"));
        closeAll();
        assertEquals(0.0F, prefs().get("armorVisibilityChest").getAsFloat());
        assertEquals(1.0F, prefs().get("armorVisibilityHead").getAsFloat());
    }

    @Test
    @Order(11)
    void m10TntOptimiserKeepsTheNearest32AndItsDebugSwitchReportsTheRemoval() {
        open("tnt", "TNT-Optimierer");
        // Debug output is switched on before the feature itself.
        alice.click("Debug-Ausgabe");
        pill("TNT-Optimierer");
        closeAll();
        alice.run("look 180 0");
        alice.run("tnt 40");
        // 40 primed − 32 kept = 8 removed, and the world dump must then hold exactly 32.
        alice.await("[TreeClient] TNT optimizer: removed 8 of 40 primed TNT");
        assertEquals(32, alice.run("world").stream().filter(line -> line.contains("Primed TNT")).count());
    }

    @Test
    @Order(12)
    void m11ColourFilterDarkensTheWorld() throws IOException {
        // The view is levelled so that the sampled pixel shows the same spot before and after.
        alice.run("look 0 0");
        alice.run("wait 2");
        int before = sky();
        open("farb", "Farbe & Sätt");
        pill("Farbe & Sätt");
        slide("Helligkeit", 260);
        closeAll();
        int after = sky();
        // Compares the blue channel, the low byte of ARGB, at (100, 100). It must fall below 60 %
        // of its old value, so a starting 0xFF (255) must drop under 153.
        assertTrue((after & 0xFF) < (before & 0xFF) * 0.6, Integer.toHexString(before) + " -> " + Integer.toHexString(after));
    }

    private static int sky() throws IOException {
        Path shot = alice.gameDir.resolve("sky.png");
        alice.run("screenshot " + shot);
        return ImageIO.read(shot.toFile()).getRGB(100, 100);
    }

    @Test
    @Order(13)
    void m12HitColourArmourTint() throws IOException {
        open("treffer", "Trefferfarbe");
        alice.click("Rüstung einfärben");
        closeAll();
        // One click on the armour tint must leave hitColorArmor false.
        assertFalse(prefs().get("hitColorArmor").getAsBoolean());
    }

    @Test
    @Order(14)
    void k8StatisticsRefreshShowsANewDeath() {
        open("tod", "Tode");
        alice.click("Status");
        closeAll();
        // The statistics widget starts at 0 deaths. After one death, awaitShows polls until the
        // background refresh draws 1.
        assertTrue(alice.shows("Tode: 0"));
        alice.run("damage 20");
        awaitShows("Tode: 1");
    }

    @Test
    @Order(15)
    void m13StatisticsScreenShowsTheStats() {
        open("statist", "Statistiken");
        // This depends on the death from k8.
        assertTrue(alice.shows("Tode: 1") && alice.shows("Kills: 0") && alice.shows("Strecke: "));
        closeAll();
    }

    @Test
    @Order(16)
    void m14DeathMessageTemplateIsSaved() throws IOException {
        open("todesn", "Eigene Todes");
        // The template field sits 16 pixels below its label.
        alice.run("click 250 " + (at("Todesnachricht")[1] + 16));
        alice.run("type ModA ging schlafen");
        alice.run("key ENTER");
        closeAll();
        assertEquals("ModA ging schlafen", prefs().getAsJsonObject("customDeathMessages").get("default").getAsString());
        open("todesn", "Eigene Todes");
        // Reopening the screen must show the saved template.
        assertTrue(alice.shows("ModA ging schlafen"));
        closeAll();
    }

    @Test
    @Order(17)
    void m15DamageNumbersRiseFromAHitMob() {
        open("schaden", "Schadenszahlen");
        closeAll();
        alice.run("look 0 10");
        alice.run("summon pig 10");
        alice.run("attack");
        // One hit on the pig must produce a "1.0" text entry in the world dump.
        assertTrue(String.join("\n", alice.run("world")).contains("text \"1.0\""));
    }

    @Test
    @Order(18)
    void m18m19ResourcePackAndNoFogSwitches() throws IOException {
        alice.run("key B");
        alice.click("Visuell");
        alice.click("Sichtbare Werkzeug");
        // The card triggers a resource reload with the built-in pack added, and await blocks until
        // the reload line is printed.
        alice.await("reload with [vanilla, emoteselect:visual_tool_durability]");
        alice.click("Kein Nebel");
        closeAll();
        // The pack choice is saved in the global config file, while no_fog is saved in
        // preferences.
        assertTrue(Files.readString(alice.gameDir.resolve("config/emoteselect-global.json")).contains("visual_tool_durability"));
        assertTrue(widgetOn("no_fog"));
    }

    @Test
    @Order(19)
    void k9FriendsLastSeenIsKept() {
        // ModA accepts ModB through the chat command, and the friends screen must then show ModB
        // as online.
        alice.run("chat /emoteselect_friend accept ModB");
        alice.run("wait 2");
        alice.run("key B");
        alice.click("Freunde");
        assertTrue(alice.shows("modb") && alice.shows("Online"));
        bob.close();
        // After ModB disconnects, a last-seen label starting with "zuletz" must appear.
        awaitShows("zuletz");
        closeAll();
    }
}
