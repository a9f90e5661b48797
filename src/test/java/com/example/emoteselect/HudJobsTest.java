/*
 * Plays HUD jobs through two game clients that are driven by text commands. HudA's client acts in
 * the world, and HudB's client watches the clock-like widgets. A one-time setup starts both
 * clients, switches their widgets on through the Mods screens, and stages one kill, one death and
 * a walk, whose statistics the last tests check. The tests run in the fixed @Order sequence and
 * share both clients, so the position, look direction, equipment and weather one test leaves
 * behind are where the next test starts. Most checks read drawn strings through shown, which polls
 * the client's drawn-text list until one line fully matches a regular expression.
 */
package com.example.emoteselect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs H1–H29, W1, W3 and W4: HUD widgets and world overlays as the player sees them after switching them on in Hub → Mods.
 * W2 (nametags above players) is tested in EmoteJobsTest; GUI names have no caller (the stand-in draws no tab list).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudJobsTest {
    /** HudA does the world actions (fights, items, effects); HudB shows the clock-like widgets and is the second player. */
    private static GameClient a;
    private static GameClient b;

    @BeforeAll
    static void start() throws Exception {
        // HudB starts on a pool thread while HudA starts on this one, so the two launches overlap.
        // startQuietly turns the checked IOException into an unchecked one because the supplier
        // lambda cannot throw it.
        CompletableFuture<GameClient> second = CompletableFuture.supplyAsync(() -> startQuietly("HudB"));
        a = GameClient.start("HudA");
        // join waits for HudB and rethrows a startup failure wrapped in a CompletionException,
        // which fails the whole class before any test runs.
        b = second.join();
        // HudB's widgets are switched on at the same time as HudA's. Each client is driven from
        // only one thread while this runs.
        CompletableFuture<Void> bWidgets = CompletableFuture.runAsync(() ->
                enable(b, "fps", "ping", "direction", "biome", "weather", "game_time", "world_play_time", "real_time", "tps", "afk"));
        enable(a, "coords", "speed", "cps", "armor", "tool", "totems", "deaths", "kills", "distance", "potions", "keystrokes",
                "item_counter", "block_info", "combo");
        // Both clients must have their widgets on before the staged fight, because the kill, death
        // and distance widgets count what happens from here on.
        bWidgets.join();
        // Statistics reach the client every 10 s: die once, kill HudB once and walk now, and read them at the end.
        b.run("tp 3.5 64 0.5 90 0");
        a.run("tp 0.5 64 0.5 -90 0");
        a.run("wait 5");
        for (int i = 0; i < 20; i++) a.run("attack");
        // The 20 attacks are only an upper bound; await blocks until the kill message appears, and
        // that message is what the later Kills check depends on.
        a.await("HudB was killed by HudA");
        // Taking 20 damage kills HudA for the Deaths counter. Waiting for the respawn keeps the
        // walk from starting while HudA is dead.
        a.run("damage 20");
        a.await("HudA respawned");
        // The walk feeds the Distance widget, which test 31 reads.
        a.run("walk 20");
    }

    @AfterAll
    static void stop() {
        // The null checks let teardown run even when startup failed halfway.
        if (a != null) a.close();
        if (b != null) b.close();
    }

    private static GameClient startQuietly(String name) {
        try {
            return GameClient.start(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hub → Mods → search the widget → its card → HudWidgetSettingsScreen "Status" → back; the screens closed at the end. */
    private static void enable(GameClient client, String... widgets) {
        openMods(client);
        for (String widget : widgets) {
            search(client, widget);
            client.click("Status");
            client.run("key ESCAPE");
        }
        client.run("key ESCAPE");
    }

    private static void openMods(GameClient client) {
        client.run("key B");
        client.click("Mods");
    }

    /** Types into the Mods search box and clicks the first card. */
    private static void search(GameClient client, String text) {
        client.click("Suchen");
        client.run("type " + text);
        // The fixed point is where the first card of the filtered list is drawn, so the search
        // text must put the wanted widget first.
        client.run("click 230 159");
    }

    /** The first drawn string that fully matches, polling up to the given ticks (HUD lines are refreshed once a second). */
    private static Matcher shown(GameClient client, String regex, int ticks) {
        Pattern pattern = Pattern.compile(regex);
        // waited counts ticks in steps of 5. With the default of 30, the text is checked at 0, 5,
        // …, 30, which is seven checks over 30 ticks. With 0 it is checked once and never waits.
        for (int waited = 0; ; waited += 5) {
            List<String> texts = client.texts();
            for (String line : texts) {
                // Each drawn line is "x y text". Splitting with limit 3 keeps the spaces inside
                // the text, so "12 40 FPS: 60" yields "FPS: 60".
                Matcher matcher = pattern.matcher(line.split(" ", 3)[2]);
                if (matcher.matches()) return matcher;
            }
            // fail throws, so its generic return value is never used. The message lists every
            // drawn line to show what was there instead.
            if (waited >= ticks) return fail(client.name + " draws nothing like '" + regex + "':\n" + String.join("\n", texts));
            client.run("wait 5");
        }
    }

    private static Matcher shown(GameClient client, String regex) {
        return shown(client, regex, 30);
    }

    /** Escape until the HUD shows again (its text is drawn only while no screen is open). */
    private static void closeScreens(GameClient client, String hudText) {
        // At most four Escapes are sent. The loop stops as soon as the HUD text is back, so a
        // client with no open screen gets no keystroke.
        for (int i = 0; i < 4 && !client.shows(hudText); i++) client.run("key ESCAPE");
        assertTrue(client.shows(hudText), "the screens are closed");
    }

    /** Clicks the last drawn string equal to the text (a little inside its start). */
    private static void clickLast(GameClient client, String text) {
        String[] found = null;
        for (String line : client.texts()) {
            String[] parts = line.split(" ", 3);
            // Later matches overwrite earlier ones, so the copy drawn last wins when the same word
            // is drawn more than once.
            if (parts[2].equals(text)) found = parts;
        }
        assertTrue(found != null, "no drawn text " + text);
        // The click lands 2 pixels right of and 3 pixels below the string's recorded origin,
        // inside its glyphs.
        client.run("click " + (Integer.parseInt(found[0]) + 2) + " " + (Integer.parseInt(found[1]) + 3));
    }

    private static int redAt(GameClient client, int x, int y) throws IOException {
        // The same screenshot file is overwritten on every call.
        Path file = client.gameDir.resolve("hud.png");
        client.run("screenshot " + file);
        BufferedImage image = ImageIO.read(file.toFile());
        // getRGB returns packed ARGB. Shifting by 16 and masking with 0xFF keeps the red channel,
        // 0 to 255. The >> operator binds tighter than &.
        return image.getRGB(x, y) >> 16 & 0xFF;
    }

    private static Path userDir(GameClient client) throws IOException {
        try (Stream<Path> users = Files.list(client.home.resolve(".treeclient/users"))) {
            // Takes whichever user directory is listed first, so the home is expected to hold just
            // one. orElseThrow fails when there is none.
            return users.findFirst().orElseThrow();
        }
    }

    @Test @Order(1)
    void fpsShowsTheFrameRate() {
        // The pattern [1-9]\d* rejects zero and leading zeros, so a display stuck at "FPS: 0"
        // fails.
        shown(b, "FPS: [1-9]\\d*");
    }

    @Test @Order(2)
    void pingShowsOwnLatency() {
        shown(b, "Ping: \\d+ ms");
    }

    @Test @Order(3)
    void cpsCountsClicksOfTheLastSecond() {
        a.run("look 0 -80");
        for (int i = 0; i < 10; i++) {
            a.run("attack");
            a.run("wait 1");
        }
        // Ten clicks are made one tick apart, and the check reads once with no extra wait. It
        // needs at least 2 clicks counted within the last second.
        shown(a, "CPS: ([2-9]|\\d\\d)", 0);
    }

    @Test @Order(4)
    void coordsShowTheBlockPosition() {
        a.run("tp 10.5 64 -6.5");
        // -6.5 must show as -7 and 10.5 as 10, so the widget has to floor the position rather than
        // cut it toward zero.
        shown(a, "XYZ: 10 / 64 / -7");
    }

    @Test @Order(5)
    void speedShowsWalkingSpeed() {
        a.run("tp 0.5 64 0.5 0 0");
        a.run("hold W 60");
        // The key is held for 60 ticks and the check gives up after 40, so the speed is read
        // mid-walk. After the 30-tick wait the player has stopped and must read 0.00.
        shown(a, "Tempo: 4\\.32 b/s", 40);
        a.run("wait 30");
        shown(a, "Tempo: 0\\.00 b/s");
    }

    @Test @Order(6)
    void keystrokesLightTheHeldKey() throws IOException {
        // The keystrokes widget also draws mouse buttons labelled LMB and RMB.
        assertTrue(a.shows("LMB") && a.shows("RMB"));
        // Pixel (36, 84) is read as the W key's spot. A red channel under 200 counts as dark and
        // over 200 as lit.
        assertTrue(redAt(a, 36, 84) < 200, "W is not lit while standing");
        a.run("hold W 10");
        assertTrue(redAt(a, 36, 84) > 200, "the W key is lit while held");
        // The 10-tick hold ends during this 12-tick wait, so the key must be dark again.
        a.run("wait 12");
        assertTrue(redAt(a, 36, 84) < 200, "W goes dark when released");
    }

    @Test @Order(7)
    void directionShowsTheFacing() {
        b.run("look 90 0");
        shown(b, "Richtung: west");
        b.run("look 180 0");
        shown(b, "Richtung: north");
    }

    @Test @Order(8)
    void biomeShowsTheBiomeId() {
        shown(b, "Biom: minecraft:plains");
    }

    @Test @Order(9)
    void weatherFollowsTheLevel() {
        b.run("weather thunder");
        // Each weather change must update the label, in the order thunder, rain, clear. Clear
        // weather is what the later tests start from.
        shown(b, "Wetter: Gewitter");
        b.run("weather rain");
        shown(b, "Wetter: Regen");
        b.run("weather clear");
        shown(b, "Wetter: Klar");
    }

    @Test @Order(10)
    void armorShowsDurabilityPerSlot() {
        a.run("equip head diamond_helmet 100");
        a.run("equip feet diamond_boots 29");
        // Durability is shown as left/max. The helmet gives 363 − 100 = 263 and the boots 429 − 29
        // = 400.
        shown(a, "263/363");
        shown(a, "400/429");
    }

    @Test @Order(11)
    void toolShowsMainHandDurability() {
        a.run("equip mainhand diamond_sword 61");
        // 1561 − 61 = 1500 left on the sword.
        shown(a, "Werkzeug: 1500/1561");
    }

    @Test @Order(12)
    void totemsCountsTheInventory() {
        a.run("give totem_of_undying 2");
        a.run("give totem_of_undying 1");
        // Two separate gives, 2 + 1, must be summed to 3.
        shown(a, "Totems: 3");
    }

    @Test @Order(13)
    void potionsShowTilesGoodFirstWithLevelAndDuration() {
        a.run("effect speed 30");
        a.run("effect poison 8 1");
        // The first drawn "<n>s" line is taken as the speed tile's seconds left. The range 25–30
        // allows for time passing since the 30-second effect was applied.
        int good = Integer.parseInt(shown(a, "(\\d+)s").group(1));
        assertTrue(good >= 25 && good <= 30, "speed lasts 30 s: " + good);
        // "II" is the level label the poison tile must carry.
        shown(a, "II");
        List<String> texts = a.texts();
        // Speed's line shows 20–30 s and poison's shows 5–8 s, so each regex picks one tile. A
        // smaller y means the tile is drawn higher.
        int speedY = y(texts, "^\\d+ \\d+ (2\\d|30)s$"), poisonY = y(texts, "^\\d+ \\d+ [5-8]s$");
        assertTrue(speedY < poisonY, "good effects come first:\n" + texts);
    }

    private static int y(List<String> texts, String regex) {
        // Matches whole drawn lines, coordinates included, and returns the y field of the first
        // match. It fails the test if no line matches.
        return texts.stream().filter(line -> line.matches(regex)).mapToInt(line -> Integer.parseInt(line.split(" ")[1])).findFirst()
                .orElseGet(() -> fail("no " + regex + " in\n" + texts));
    }

    @Test @Order(14)
    void timerCountsDown() {
        openMods(a);
        search(a, "timer");
        a.click("Status");
        // Five Backspaces clear whatever the duration field held before 2:00 is typed.
        for (int i = 0; i < 5; i++) a.run("key BACKSPACE");
        a.run("type 2:00");
        a.run("key ENTER");
        a.run("key ESCAPE");
        a.run("key ESCAPE");
        // Read at once, the timer may still show 2:00 or may already have ticked. The second check
        // then needs a 1:5x value, which shows it is counting down.
        shown(a, "Timer: 2:00|Timer: 1:5\\d", 0);
        shown(a, "Timer: 1:5\\d");
    }

    @Test @Order(15)
    void afkTimerCountsDownWhileIdle() {
        // Turning the view counts as activity, so the AFK countdown is at or just under 2:00.
        b.run("look 45 0");
        shown(b, "AFK in: 2:00|AFK in: 1:59");
        // Advancing the time with no input must take about a minute off the countdown. The later
        // look resets it to 2:00 again.
        b.run("time 1200");
        shown(b, "AFK in: 1:00|AFK in: 0:5\\d");
        b.run("look 0 0");
        shown(b, "AFK in: 2:00|AFK in: 1:59");
    }

    @Test @Order(16)
    void gameTimeShowsTheClock() {
        Matcher before = shown(b, "Spielzeit: (\\d\\d):(\\d\\d)");
        // Converts the clock to minutes since midnight, so "06:30" gives 390.
        int start = Integer.parseInt(before.group(1)) * 60 + Integer.parseInt(before.group(2));
        b.run("time 12000");
        b.run("wait 21");
        Matcher after = shown(b, "Spielzeit: (\\d\\d):(\\d\\d)", 0);
        // floorMod keeps the difference in 0–1439 across midnight. From 23:50 (1430) to 11:55
        // (715) the raw difference is −715, which becomes 725 and falls within 720–734.
        int advanced = Math.floorMod(Integer.parseInt(after.group(1)) * 60 + Integer.parseInt(after.group(2)) - start, 1440);
        assertTrue(advanced >= 720 && advanced < 735, "half a day later: " + after.group());
    }

    @Test @Order(17)
    void worldPlayTimeShowsTheWorldAge() {
        // With no day count shown, the world age starts under one day. After the time jump, a "1d"
        // prefix must appear.
        shown(b, "Weltzeit: 0h \\d+m");
        b.run("time 1728000");
        shown(b, "Weltzeit: 1d 0h \\d+m");
    }

    @Test @Order(18)
    void realTimeShowsTheWallClock() {
        LocalTime drawn = LocalTime.parse(shown(b, "Uhrzeit: (\\d\\d:\\d\\d:\\d\\d)").group(1));
        long apart = Math.abs(Duration.between(drawn, LocalTime.now()).getSeconds());
        // Up to 3 seconds apart counts as now. A gap of 86 397 seconds or more covers the wrap at
        // midnight: drawn 23:59:59 and now 00:00:01 gives −86 398 seconds, whose absolute value
        // passes.
        assertTrue(apart <= 3 || apart >= 86_397, "the drawn time is now: " + drawn);
    }

    @Test @Order(19)
    void tpsIsAStub() {
        // The TPS widget draws the fixed text "n/a". The later tests also use this line as HudB's
        // sign that no screen is open.
        shown(b, "TPS: n/a");
    }

    @Test @Order(20)
    void comboCountsHitsOnTheSameTargetAndResetsOnAMiss() {
        a.run("tp 30.5 64 30.5 0 0");
        a.run("summon pig 20");
        for (int i = 0; i < 3; i++) {
            a.run("attack");
            a.run("wait 1");
        }
        // Three hits on the pig, one tick apart, must count 3 at once.
        shown(a, "Combo: 3", 0);
        // Turning the view away makes the next attack a miss. That miss must show "Combo verloren"
        // within 5 ticks and reset the count to 0.
        a.run("look 0 -80");
        a.run("attack");
        shown(a, "Combo verloren", 5);
        shown(a, "Combo: 0");
    }

    @Test @Order(21)
    void itemCounterCountsInsideBundlesAndContainers() {
        a.run("equip mainhand stone");
        a.run("give stone 10");
        a.run("bundle stone 5 dirt 2");
        a.run("container dirt 4 stone 7");
        // 23 = 1 held + 10 given + 5 in the bundle + 7 in the container. The dirt in both
        // containers is not counted.
        shown(a, "Stone: 23");
    }

    @Test @Order(22)
    void blockInfoShowsMobHealthGrowthAndTheLookedAtBlock() {
        a.run("tp 40.5 64 40.5 0 0");
        a.run("summon cow 8 baby");
        // The looked-at baby cow yields its name, health 8.0 of 8.0, and its growth time of 20:00
        // or just under.
        shown(a, "Cow");
        shown(a, "Leben: 8\\.0 / 8\\.0");
        shown(a, "Erwachsen in (20:00|19:5\\d)");
        // Tilting the view onto the floor switches the target to the block, whose name and source
        // label must then be drawn.
        a.run("look 0 60");
        shown(a, "Grass Block");
        shown(a, "Minecraft");
    }

    @Test @Order(23)
    void musicNowPlayingShowsTheTrack() throws IOException {
        // A 60-second track is written into HudB's music folder before the music card is opened,
        // so the card can list it.
        Path music = Files.createDirectories(userDir(b).resolve("music"));
        AreaMusicJobsTest.ogg(music.resolve("Artist - Song.ogg"), 60);
        openMods(b);
        search(b, "music");
        // The ▶ button starts playback. The awaited log line reports the stream together with its
        // 60.0 s length.
        b.click("\u25B6");
        b.await(AreaMusicJobsTest.STREAM + "60.0 s");
        b.run("key ESCAPE");
        b.run("key ESCAPE");
        shown(b, "\u266A Läuft gerade");
        shown(b, "Artist - Song");
    }

    @Test @Order(24)
    void locatorBarShowsTheOtherPlayerWithDistance() {
        openMods(b);
        search(b, "locator");
        b.click("Ortungsleiste");
        // Clicking AUS switches the locator bar on.
        b.click("AUS");
        b.run("key ESCAPE");
        b.run("key ESCAPE");
        a.run("tp 0.5 64 12.5");
        b.run("tp 0.5 64 0.5 0 0");
        // HudA stands 12 blocks from HudB along z, so the bar shows 12m and the letter S.
        shown(b, "12m");
        shown(b, "S");
    }

    @Test @Order(25)
    void areaSelectionHintGuidesBothCorners() {
        openMods(b);
        search(b, "areas");
        // "+ " starts a new area, and the hint then asks for the two corners one after the other.
        b.click("+ ");
        shown(b, "Klicke den ersten Eckblock an", 5);
        b.run("look 0 60");
        // Attacking the looked-at block picks the first corner.
        b.run("attack");
        shown(b, "Klicke den zweiten Eckblock an", 5);
        b.run("key ESCAPE");
        b.run("wait 2");
        // "Eckblock" appears in both hints, so its absence shows that no hint is left after
        // Escape.
        assertFalse(b.shows("Eckblock"), "Esc cancels the selection");
    }

    @Test @Order(26)
    void chatPopupShowsAnIncomingMessage() {
        b.run("key B");
        b.click("Freunde");
        b.click("Chat");
        b.click("HudA");
        // clickLast takes the last drawn "Chat" on this screen, not the first.
        clickLast(b, "Chat");
        b.run("type Hallo HudA");
        b.run("key ENTER");
        // closeScreens waits for HudB's TPS line, which is drawn only when no screen is open.
        closeScreens(b, "TPS: n/a");
        // HudA's popup must name the sender and show the message.
        shown(a, "HudB", 10);
        shown(a, "Hallo HudA");
    }

    @Test @Order(27)
    void lightLevelMarksDarkFloorRedAndLitFloorGreen() {
        openMods(b);
        search(b, "lightlevel");
        b.run("key ESCAPE");
        b.run("tp 0.5 64 0.5 0 0");
        b.run("wait 2");
        List<String> dark = b.run("world");
        // The world command lists the client's drawn world, one entry per line, with each geometry
        // line ending in its colour.
        assertTrue(dark.stream().anyMatch(line -> line.startsWith("geometry") && line.endsWith("color=#FFFF3030")), "red X markers");
        // Before any light source is placed, no entry may carry the colour the last assertion
        // looks for.
        assertFalse(dark.stream().anyMatch(line -> line.endsWith("color=#FF5CFF8A")), "no light yet");
        // A torch is placed 7 blocks along x from HudB, and the 7-tick wait lets the overlay
        // redraw before it is read.
        b.run("setblock 7 64 0 torch");
        b.run("wait 7");
        List<String> lit = b.run("world");
        assertTrue(lit.stream().anyMatch(line -> line.startsWith("geometry") && line.endsWith("color=#FF5CFF8A")), "green ticks near the torch");
    }

    @Test @Order(28)
    void particleCosmeticIsDrawnAroundTheOtherPlayer() {
        b.run("tp 0.5 64 0.5 0 0");
        b.run("key B");
        b.click("Kosmetik");
        b.click("Partikel");
        b.click("Wolken-Partikel");
        closeScreens(b, "TPS: n/a");
        a.run("world");
        a.run("wait 10");
        Pattern cloud = Pattern.compile("particle .*cloud.* at \\((\\S+), (\\S+), (\\S+)\\)");
        // A cloud particle counts only if it is within one block of HudB's x and z (0.5) and at or
        // above y 64.
        assertTrue(a.run("world").stream().map(cloud::matcher).filter(Matcher::matches).anyMatch(m -> Math.abs(Double.parseDouble(m.group(1)) - 0.5) <= 1
                && Math.abs(Double.parseDouble(m.group(3)) - 0.5) <= 1 && Double.parseDouble(m.group(2)) >= 64), "cloud particles around HudB");
    }

    @Test @Order(29)
    void deathsCountsOwnDeaths() {
        // Tests 29–31 read the kill, death and walk staged in start. Up to 240 ticks of polling
        // allows for the statistics refresh.
        shown(a, "Tode: 1", 240);
    }

    @Test @Order(30)
    void killsCountsPlayerKills() {
        shown(a, "Kills: 1", 240);
    }

    @Test @Order(31)
    void distanceShowsMetresWalked() {
        shown(a, "Strecke: [1-9]\\d* m", 240);
    }

    @Test @Order(32)
    void atlasRecordsChunksToAFile() throws IOException {
        Path atlas = userDir(a).resolve("other/atlas");
        // The atlas folder may not exist yet, so it is polled up to 40 times, 200 ticks in all,
        // before it is listed.
        for (int i = 0; i < 40 && !Files.isDirectory(atlas); i++) a.run("wait 5");
        try (Stream<Path> files = Files.list(atlas)) {
            Path file = files.filter(p -> p.toString().endsWith(".json")).findFirst().orElseThrow();
            String json = Files.readString(file);
            // The first JSON file found must hold tiles with chunk coordinates and the overworld
            // dimension id.
            assertTrue(json.contains("\"tiles\"") && json.contains("\"chunkX\"") && json.contains("minecraft:overworld"), file.toString());
        }
    }
}
