/*
 * Runs two game clients on one server through an ordered chain of emote and cosmetic scenarios.
 * Client a presses keys and clicks through the hub, and client b waits for the broadcast lines
 * that a's actions cause. Each test builds on the saved state the earlier ones left behind: the
 * blaze aura and chromatic nametag chosen in orders 11 and 12 are expected again after the restart
 * in order 19. The helpers find widgets by splitting texts() entries of the form "x y text" and
 * clicking at small offsets from them. prefs() and enabled() re-read preferences.json to check
 * what the UI saved.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs K1–K7, E1–E12 and W2: EmoA uses the keys and the emote menu, EmoB on the same server sees what EmoA plays and wears. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EmoteJobsTest {
    private static GameClient a;
    private static GameClient b;

    @BeforeAll
    static void start() throws IOException {
        a = GameClient.start("EmoA");
        b = GameClient.start("EmoB");
    }

    @AfterAll
    static void stop() {
        a.close();
        b.close();
    }

    /** Closes any open screen, opens the hub with B, its sidebar Cosmetics and then the side tab. */
    private static void menu(String tab) {
        // Two ESCAPE presses close up to two stacked screens, so B is pressed from the world and
        // the hub opens fresh.
        a.run("key ESCAPE");
        a.run("key ESCAPE");
        a.run("key B");
        a.click("Kosmetik");
        // The split limit of 3 keeps labels with spaces whole in p[2]. A match whose x lies
        // between 200 and 470 is skipped, so only a tab at the sides is taken and not the same
        // word drawn elsewhere.
        String[] line = a.texts().stream().map(text -> text.split(" ", 3))
                .filter(p -> p[2].equals(tab) && (Integer.parseInt(p[0]) < 200 || Integer.parseInt(p[0]) > 470)).findFirst()
                .orElseGet(() -> fail("no tab " + tab));
        // The click lands 2 px right and 3 px down from the text origin, so it falls inside the
        // glyphs: text at 150 40 is clicked at 152 43.
        a.run("click " + (Integer.parseInt(line[0]) + 2) + " " + (Integer.parseInt(line[1]) + 3));
    }

    private static void search(String text) {
        a.click("Suchen...");
        a.run("type " + text);
    }

    /** Clicks the star (+ or *) at the top right of the card with this label. */
    private static void star(String label) {
        // Parsing once means the card and its star are looked up in the same frame.
        List<String[]> texts = a.texts().stream().map(text -> text.split(" ", 3)).toList();
        String[] card = texts.stream().filter(p -> p[2].equals(label)).findFirst().orElseGet(() -> fail("no card " + label));
        int x = Integer.parseInt(card[0]), y = Integer.parseInt(card[1]);
        // The star must sit within 3 px of the card's row and strictly between the card's x and
        // x+100. With a card at 300 120, a "+" at 380 122 matches and is clicked at 381 124.
        String[] star = texts.stream().filter(p -> (p[2].equals("+") || p[2].equals("*")) && Math.abs(Integer.parseInt(p[1]) - y) <= 3
                && Integer.parseInt(p[0]) > x && Integer.parseInt(p[0]) < x + 100).findFirst().orElseGet(() -> fail("no star for " + label));
        a.run("click " + (Integer.parseInt(star[0]) + 1) + " " + (Integer.parseInt(star[1]) + 2));
    }

    /** Clicks the card list's page-down arrow (the rightmost "v": nametag cards draw their letters one by one). */
    private static void pageDown() {
        // The reduce keeps the entry with the larger x; on equal x the earlier one stays.
        String[] arrow = a.texts().stream().map(t -> t.split(" ", 3)).filter(p -> p[2].equals("v"))
                .reduce((p, q) -> Integer.parseInt(q[0]) > Integer.parseInt(p[0]) ? q : p).orElseGet(() -> fail("no page arrow"));
        a.run("click " + (Integer.parseInt(arrow[0]) + 1) + " " + (Integer.parseInt(arrow[1]) + 2));
    }

    /** Drags the particle/arrow-trail size slider (just above its "… 1.0x" label) to its right end. */
    private static void slideToMax(String label) {
        // The label is used as a regex prefix, so "Partikel " matches "Partikel 1.0x" or any
        // one-digit value. The slider is taken to lie 8 px above the label, and the 200 px drag
        // must pin it at its maximum, which the callers then assert as 3.0x.
        String[] text = a.texts().stream().map(t -> t.split(" ", 3)).filter(p -> p[2].matches(label + "\\d\\.\\dx")).findFirst().orElseGet(() -> fail("no slider"));
        int x = Integer.parseInt(text[0]), y = Integer.parseInt(text[1]) - 8;
        a.run("drag " + x + " " + y + " " + (x + 200) + " " + y);
    }

    private static JsonObject prefs() throws IOException {
        // Each call walks the users directory again and takes the first settings/preferences.json,
        // so it sees the latest save. The try-with-resources closes the walk stream.
        try (Stream<Path> files = Files.walk(a.home.resolve(".treeclient/users"))) {
            Path file = files.filter(p -> p.endsWith("settings/preferences.json")).findFirst().orElseThrow();
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        }
    }

    private static Set<String> enabled() throws IOException {
        Set<String> ids = new HashSet<>();
        // Duplicate ids in the JSON array collapse in the set.
        prefs().getAsJsonArray("enabledCosmetics").forEach(id -> ids.add(id.getAsString()));
        return ids;
    }

    /** The particles the player's world spawned during the next ticks (one "particle … at (x, y, z)" line each). */
    private static List<double[]> particles(GameClient client, String type) {
        // The first world result is dropped; only lines from the call after the 10-tick wait are
        // parsed.
        client.run("world");
        client.run("wait 10");
        return client.run("world").stream().filter(line -> line.startsWith("particle ") && line.contains(type)).map(line -> {
            // The text between the last '(' and the final character is split on ", ". For example,
            // "particle cloud at (1.5, 65.0, -2.0)" gives {1.5, 65.0, -2.0}.
            String[] xyz = line.substring(line.lastIndexOf('(') + 1, line.length() - 1).split(", ");
            return new double[] {Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])};
        }).toList();
    }

    @Test @Order(1)
    void k1KeyBOpensTheHub() {
        a.run("key B");
        assertTrue(a.shows("Kosmetik") && a.shows("Freunde") && a.shows("Skins"));
        a.run("key ESCAPE");
    }

    @Test @Order(2)
    void e1EmoteCardPlaysInThirdPersonAndIsBroadcast() {
        menu("Emotes");
        a.click("Tanzen");
        a.await("camera THIRD_PERSON_BACK");
        assertFalse(a.shows("Tanzen"), "the menu closes");
        // The "emoteId=" prefix and the closing "]" pin an exact id, so "emoteId=stop:tanzen]" or
        // a longer id can't satisfy this wait.
        b.await("emoteId=tanzen]");
    }

    @Test @Order(3)
    void k3WalkingStopsTheRunningEmote() {
        // Moving must both broadcast a stop for the running emote and switch the camera back to
        // first person.
        a.run("walk 3");
        b.await("emoteId=stop:tanzen]");
        a.await("camera FIRST_PERSON");
    }

    @Test @Order(4)
    void k2WheelOnRPlaysAFavourite() {
        menu("Emotes");
        // Starring makes Winken a favourite, which is what places it on the wheel that R opens.
        star("Winken");
        a.run("key ESCAPE");
        a.run("damage 2"); // hurt before the emote: no hit on it
        a.run("key R");
        assertTrue(a.shows("Emote-Rad"));
        a.click("Winken");
        b.await("emoteId=winken]");
        a.await("camera THIRD_PERSON_BACK");
        // Lets the emote run a few ticks before the walk interrupts it.
        a.run("wait 5");
        a.run("walk 3");
        a.await("camera FIRST_PERSON");
    }

    @Test @Order(5)
    void e2WearablesToggleWithOnePetOfAKind() throws IOException {
        menu("Kosmetik");
        a.click("Kaninchen-Pet");
        b.await("emoteId=kaninchen_pet]");
        search("schleim");
        a.click("Schleim-Pet");
        // Choosing a second pet must first stop the rabbit pet that is already worn.
        b.await("emoteId=stop:kaninchen_pet]");
        b.await("emoteId=slime_pet]");
        assertTrue(enabled().contains("slime_pet") && !enabled().contains("kaninchen_pet"));
    }

    @Test @Order(6)
    void e3TurtlePetAsksForTheShoulder() throws IOException {
        menu("Kosmetik");
        search("schildkr");
        a.click("Schildkröten-Pet");
        // The turtle pet opens a shoulder choice before it is broadcast, and the choice is saved
        // as "RIGHT".
        a.click("Rechte Schulter");
        b.await("emoteId=schildkroeten_pet]");
        assertEquals("RIGHT", prefs().get("turtlePetShoulder").getAsString());
    }

    @Test @Order(7)
    void e4DuckPetAsksForTheVariant() throws IOException {
        menu("Kosmetik");
        a.click("Enten-Pet");
        // The duck pet asks for a variant, and the variant's own id is broadcast and stored, not
        // duck_pet.
        a.click("Gelbes Enten-Pet");
        b.await("emoteId=duck_pet_yellow]");
        assertTrue(enabled().contains("duck_pet_yellow"));
    }

    @Test @Order(8)
    void e5BundleReplacesTheCosmeticsAndClearsThem() throws IOException {
        menu("Sets");
        search("bauer");
        a.click("Bauer");
        // Applying the set stops the slime pet left over from order 5.
        b.await("emoteId=stop:slime_pet]");
        b.await("emoteId=strohhut]");
        // The exact set equality shows that the set replaces all earlier cosmetics, such as the
        // turtle and yellow duck pets. The set's particle also becomes the arrow trail.
        assertEquals(Set.of("strohhut", "particle_leaves", "duck_pet", "bee_pet"), enabled());
        assertEquals("particle_leaves", prefs().get("arrowTrailParticle").getAsString());
        // A second click on the same set switches it off and leaves no cosmetic enabled.
        a.click("Bauer");
        b.await("emoteId=stop:strohhut]");
        assertEquals(Set.of(), enabled());
    }

    @Test @Order(9)
    void e6ParticlesSurroundThePlayerAtTheChosenSize() throws IOException {
        menu("Partikel");
        slideToMax("Partikel ");
        assertTrue(a.shows("Partikel 3.0x"));
        a.click("Wolken-Partikel");
        a.run("key ESCAPE");
        // Teleporting to the origin makes each particle's x and z equal to its offset from the
        // player.
        a.run("tp 0 64 0");
        List<double[]> clouds = particles(a, "cloud");
        assertFalse(clouds.isEmpty());
        // Every cloud must lie outside the 2×2 square around the player: (1.2, 65, 0.3) passes,
        // (0.5, 65, -0.8) fails.
        assertTrue(clouds.stream().allMatch(p -> Math.max(Math.abs(p[0]), Math.abs(p[2])) > 1.0), "spread of 3.0x");
        assertEquals(3.0, prefs().get("particleScale").getAsDouble());
    }

    @Test @Order(10)
    void k6OtherPlayerSeesTheCosmeticUntilItIsStopped() {
        a.run("tp 20 64 20");
        // From b's side, a cloud must appear within 1 block of a's new spot at x 20, z 20.
        assertTrue(particles(b, "cloud").stream().anyMatch(p -> Math.abs(p[0] - 20) < 1 && Math.abs(p[2] - 20) < 1));
        menu("Partikel");
        a.click("Wolken-Partikel");
        b.await("emoteId=stop:particle_cloud]");
        // After the stop broadcast, b's world must spawn no more clouds.
        assertTrue(particles(b, "cloud").isEmpty());
    }

    @Test @Order(11)
    void e7OneAuraAtATime() throws IOException {
        menu("Aura");
        a.click("Creeper-Aura");
        // Picking a second aura replaces the first one rather than adding to it.
        a.click("Lohen-Aura");
        b.await("emoteId=stop:aura_charged_creeper]");
        b.await("emoteId=aura_blaze]");
        assertTrue(enabled().contains("aura_blaze") && !enabled().contains("aura_charged_creeper"));
    }

    @Test @Order(12)
    void e8OneNametagStyleAtATime() {
        menu("Namensschild");
        search("bonbon");
        // After the search narrows the list, clicking AUS switches that nametag style on. The
        // second round checks that the new style stops the old one.
        a.click("AUS");
        b.await("emoteId=nametag_candy]");
        menu("Namensschild");
        search("chromat");
        a.click("AUS");
        b.await("emoteId=stop:nametag_candy]");
        b.await("emoteId=nametag_chromatic]");
    }

    @Test @Order(13)
    void e9StudioChangesTheNametagLayout() throws IOException {
        menu("Namensschild");
        a.click("Studio");
        // Clicking the labels cycles them: the icon position moves from Oben to Links, and the
        // frame leaves Keins.
        a.click("Icon-Position: Oben");
        a.click("Rahmen: Keins");
        assertTrue(a.shows("Icon-Position: Links") && !a.shows("Rahmen: Keins"));
        assertEquals("LEFT", prefs().get("nametagIconPosition").getAsString());
        for (int i = 0; i < 16; i++) a.run("click 421 220"); // name size + (1.00x, 0.05 a click)
        // Sixteen steps of 0.05 from 1.00 would reach 1.80, so a saved 1.75 shows the cap.
        assertEquals(1.75, prefs().get("nametagScale").getAsDouble(), 1e-6, "clamped at 1.75x");
        a.click("Fertig");
        assertTrue(a.shows("Farbe und Animation"), "back in the nametag tab");
    }

    @Test @Order(14)
    void k7OwnNametagCustomisationReachesTheOtherPlayer() {
        menu("Namensschild");
        a.click("Studio");
        a.click("Icon: Keins");
        // Cycling the icon from Keins yields the diamond. The same broadcast line must still carry
        // the LEFT position saved in order 13.
        assertTrue(b.await("icon=diamond").contains("iconPosition=LEFT"));
    }

    @Test @Order(15)
    void e10AfkTabChoosesTheAfkEmote() throws IOException {
        menu("AFK");
        a.click("Tanzen");
        assertEquals("tanzen", prefs().get("afkEmote").getAsString());
    }

    @Test @Order(16)
    void k4AfkEmoteStartsAfterTwoIdleMinutesAndStopsOnActivity() {
        a.run("key ESCAPE");
        // At 20 ticks per second, 2400 ticks are the two idle minutes, after which the AFK emote
        // chosen in order 15 starts.
        a.run("time 2400");
        b.await("emoteId=tanzen]");
        // Turning the view counts as activity and stops the AFK emote.
        a.run("look 45 0");
        b.await("emoteId=stop:tanzen]");
    }

    @Test @Order(17)
    void e11ArrowTrailAndItsSize() throws IOException {
        menu("Pfeilspur");
        a.click("Leucht-Partikel");
        slideToMax("Arrowtrail ");
        assertTrue(a.shows("Arrowtrail 3.0x"));
        assertEquals("particle_glow", prefs().get("arrowTrailParticle").getAsString());
        assertEquals(3.0, prefs().get("arrowTrailScale").getAsDouble());
    }

    @Test @Order(18)
    void e12SearchFoldsUmlautsAndStarsSortFirst() throws IOException {
        menu("Kosmetik");
        search("fluegel");
        // "fluegel" must match the "Flügel" labels, so the search folds ü into ue, and unrelated
        // cards like Huhn drop out.
        assertTrue(a.shows("Lava-Flügel") && a.shows("Void-Flügel") && !a.shows("Huhn"));
        star("Void-Flügel");
        // The first drawn entry ending in "Flügel" must be the starred one, so favourites sort
        // ahead of the rest.
        String first = a.texts().stream().filter(line -> line.endsWith("Flügel")).findFirst().orElseThrow();
        assertTrue(first.endsWith("Void-Flügel"), first);
        assertTrue(prefs().get("favorites").toString().contains("void_wing"));
    }

    @Test @Order(19)
    void k5SavedCosmeticsAreWornAgainAfterARestart() throws IOException {
        a.close();
        // The new client starts from the old client's parent directory, so the cosmetics saved
        // earlier must be broadcast again without any clicks.
        a = GameClient.start(a.gameDir.getParent(), "EmoA");
        b.await("emoteId=aura_blaze]");
        b.await("emoteId=nametag_chromatic]");
    }

    @Test @Order(20)
    void w2TheOtherPlayersStyledNametagIsDrawnAboveThem() {
        List<String> world = List.of();
        // Polls up to 20 times, 5 ticks apart, until b's world shows the diamond icon item.
        for (int i = 0; i < 20 && world.stream().noneMatch(line -> line.startsWith("item minecraft:diamond")); i++) {
            b.run("wait 5");
            world = b.run("world");
        }
        // The character class matches one quoted character, so each matching line is one letter of
        // "EmoA" drawn on its own; four lines are expected.
        List<String> letters = world.stream().filter(line -> line.matches("text \"[EmoA]\" .*")).toList();
        assertEquals(4, letters.size(), world.toString());
        assertTrue(letters.stream().map(line -> line.replaceFirst(".*color=", "")).distinct().count() > 1, "per-letter colours: " + letters);
        assertTrue(world.stream().anyMatch(line -> line.startsWith("item minecraft:diamond")), "the studio's icon: " + world);
        assertTrue(world.stream().noneMatch(line -> line.startsWith("nametag EmoA")), "the vanilla name tag is replaced");
        // B's nametag uses no studio style, so a must still see it as the plain name tag.
        assertTrue(a.run("world").stream().anyMatch(line -> line.startsWith("nametag EmoB at")), "a plain name tag stays vanilla");
    }

    @Test @Order(21)
    void e5e8ThePageArrowsReachEveryBundleAndNametagCard() {
        menu("Sets"); // one bundle fills a page
        // Each set fills one page, so two page-downs lead to the third set.
        pageDown();
        pageDown();
        assertTrue(a.shows("Tierfreund"), "the third bundle");
        menu("Namensschild"); // the Animation header follows an odd count of colour cards
        int stars = 0;
        for (int page = 0; page < 40; page++) {
            List<String> texts = a.texts();
            // Each card shows one "+" or "*" marker, so the markers counted per page add up to the
            // number of cards visited.
            stars += (int) texts.stream().filter(t -> t.matches("\\d+ \\d+ [+*]")).count();
            // The back-reference matches a page counter whose two numbers are equal, such as "3/3"
            // but not "2/3", which marks the last page. The loop stops there or after 40 pages.
            if (texts.stream().anyMatch(t -> t.matches("\\d+ \\d+ (\\d+)/\\1"))) break; // the last page
            pageDown();
        }
        assertEquals(Arrays.stream(EmoteType.values()).filter(e -> e.id().startsWith("nametag_")).count(), stars, "each nametag card on some page");
    }
}
