/*
 * Runs two clients on one server through an ordered friend workflow. A sends a request, b declines
 * it and then accepts a second one, the two exchange coordinates and chat, and b then nicknames,
 * favourites and finally removes a. Each test relies on the friendship, messages and files left by
 * the earlier ones. Order 7 restarts b and replaces the static field. Screens are reached through
 * the friends() and chat() helpers. Results are checked by awaiting chat lines and by reading the
 * JSON files kept under each client's home.
 */
package com.example.emoteselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs F1–F10: FjA and FjB on the same server become friends, share coordinates, chat, and FjB manages FjA in its list. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FriendJobsTest {
    private static GameClient a;
    private static GameClient b;

    @BeforeAll
    static void start() throws IOException {
        a = GameClient.start("FjA");
        b = GameClient.start("FjB");
    }

    @AfterAll
    static void stop() {
        a.close();
        b.close();
    }

    /** Closes any open screen and opens Hub → Friends. */
    private static void friends(GameClient c) {
        // Three ESCAPE presses close up to three stacked screens before the hub opens.
        for (int i = 0; i < 3; i++) c.run("key ESCAPE");
        c.run("key B");
        c.click("Freunde");
    }

    /** Friends → tab Chat, with the player's row selected (its profile shown). */
    private static void chat(GameClient c, String row) {
        friends(c);
        c.click("Chat");
        c.click(row);
    }

    /** Clicks the middle of the last drawn string equal to the text (the profile's "Chat" button, not the tab). */
    private static void clickLast(GameClient c, String text) {
        // The reduce keeps the last matching entry, i.e. the one drawn last.
        String[] p = c.texts().stream().map(t -> t.split(" ", 3)).filter(t -> t[2].equals(text)).reduce((x, y) -> y).orElseThrow();
        // Half of the text's width, at 5 px a character with integer division, is added to x.
        // "Chat" at 100 50 is clicked at 110 53.
        c.run("click " + (Integer.parseInt(p[0]) + text.length() * 5 / 2) + " " + (Integer.parseInt(p[1]) + 3));
    }

    /** A file under the player's home (~/.treeclient/users/<uuid>/...), as JSON. */
    private static JsonObject userFile(GameClient c, String name) throws IOException {
        try (Stream<Path> files = Files.walk(c.home.resolve(".treeclient"))) {
            // The whole .treeclient tree is walked, and the first file with that name is used.
            Path file = files.filter(p -> p.getFileName().toString().equals(name)).findFirst().orElseThrow();
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        }
    }

    @Test
    @Order(1)
    void f2SendFriendRequestByClickingAnOnlinePlayer() {
        friends(a);
        a.click("+");
        a.click("FjB");
        b.await("FjA möchte dein Freund sein. [Annehmen] [Ablehnen]");
    }

    @Test
    @Order(2)
    void f1RequestCardIsListed() {
        friends(b);
        assertTrue(b.texts().stream().anyMatch(t -> t.endsWith(" FjA")), "request card with the name");
        assertTrue(b.shows("Anfrage"));
    }

    @Test
    @Order(3)
    void f3DeclineByCommandThenAcceptByCard() throws IOException {
        // The decline goes through the chat command, and a gets a refusal. A then sends a second
        // request by typing the name and pressing ENTER instead of clicking a player.
        b.run("chat /emoteselect_friend decline FjA");
        a.await("FjB hat deine Freundschaftsanfrage abgelehnt.");
        a.click("+");
        a.run("type FjB");
        a.run("key ENTER");
        b.await("FjA möchte dein Freund sein.");
        friends(b);
        b.click("Anfrage");
        b.await("FjB und FjA sind jetzt Freunde!");
        a.await("FjA und FjB sind jetzt Freunde!");
        // Friends are stored under the lower-cased name, here "fja".
        assertTrue(userFile(b, "preferences.json").getAsJsonArray("friends").toString().contains("fja"));
        assertTrue(b.shows("Online"), "friend card shows Online");
    }

    @Test
    @Order(4)
    void f5RequestCoordinatesFromFriendCard() {
        friends(b);
        b.click("fja");
        b.click("Koordinaten anfragen");
        a.await("FjB möchte deine Koordinaten sehen. [Annehmen] [Ablehnen]");
    }

    @Test
    @Order(5)
    void f6AnswerCoordinatesByCommandAndByCard() {
        // Teleporting first fixes the coordinates the accepted request must report.
        a.run("tp 10 64 -20");
        a.run("chat /emoteselect_location accept FjB");
        b.await("FjA teilt seine Koordinaten: 10 64 -20 [Kopieren]");
        friends(b);
        assertTrue(b.shows("10 64 -"), "the friend card shows the shared coordinates");
        b.click("fja");
        b.click("Koordinaten anfragen");
        a.await("möchte deine Koordinaten sehen.");
        friends(a);
        assertTrue(a.shows("Koords?"));
        String card = a.texts().stream().filter(t -> t.endsWith(" Koords?")).findFirst().orElseThrow();
        int x = Integer.parseInt(card.split(" ")[0]), y = Integer.parseInt(card.split(" ")[1]);
        // A second request is declined through the ✕, taken to sit 72 px right of and 10 px above
        // the "Koords?" label.
        a.run("click " + (x + 72) + " " + (y - 10)); // the ✕ at the card's top right
        b.await("FjA hat deine Koordinatenanfrage abgelehnt.");
    }

    @Test
    @Order(6)
    void f7SendChatMessageAndScreenshot() throws IOException {
        friends(a);
        a.click("Chat");
        // The match ignores case and needs exactly one row for the friend.
        assertEquals(1, a.texts().stream().filter(t -> t.toLowerCase().endsWith(" fjb")).count(), "one row for the online friend");
        a.click("fjb");
        clickLast(a, "Chat");
        a.run("type Hallo FjB");
        a.run("key ENTER");
        // The screenshot is saved under the game directory, and sending it must record its file
        // name, shot1.png, in chat.json.
        a.run("screenshot " + a.gameDir.resolve("screenshots/shot1.png"));
        a.click("Bild");
        String stored = userFile(a, "chat.json").toString();
        assertTrue(stored.contains("\"message\":\"Hallo FjB\"") && stored.contains("\"screenshotName\":\"shot1.png\""), stored);
    }

    @Test
    @Order(7)
    void f8ReceiveChatMessageWithPopup() throws IOException {
        // B's open screens are closed so the incoming message shows as a HUD popup.
        b.run("key ESCAPE");
        b.run("key ESCAPE");
        chat(a, "fjb");
        clickLast(a, "Chat");
        a.run("type Noch da?");
        a.run("key ENTER");
        b.run("wait 5");
        assertTrue(b.shows("Noch da?") && b.shows("FjA"), "popup in the HUD");
        String stored = userFile(b, "chat.json").toString();
        assertTrue(stored.contains("\"message\":\"Noch da?\"") && stored.contains("\"incoming\":true"), stored);
        // a chat file cut short is not saved over when the next messages arrive
        Path file;
        // The path is found before the restart and stays valid because b restarts in the same
        // parent directory.
        try (Stream<Path> files = Files.walk(b.home.resolve(".treeclient"))) {
            file = files.filter(p -> p.getFileName().toString().equals("chat.json")).findFirst().orElseThrow();
        }
        // The first 40 characters stand for a file cut short. After the restart, the two new
        // messages must still appear on screen while the file keeps exactly this content.
        String cut = Files.readString(file).substring(0, 40);
        b.close();
        Files.writeString(file, cut);
        b = GameClient.start(b.gameDir.getParent(), "FjB");
        for (String text : List.of("Eins", "Zwei")) {
            a.run("type " + text);
            a.run("key ENTER");
            b.run("wait 5");
            assertTrue(b.shows(text), text);
        }
        assertEquals(cut, Files.readString(file));
    }

    @Test
    @Order(8)
    void f7LongMessagesStayInReach() {
        chat(a, "fjb");
        clickLast(a, "Chat");
        for (String n : new String[] {"Eins", "Zwei", "Drei", "Vier"}) { // two lines each as drawn, one at a wider wrap
            a.run("type " + n + ": ein Satz der etwas zu breit ist");
            a.run("key ENTER");
        }
        // Eight wheel steps over the chat area scroll back to the first message, sent in order 6.
        for (int i = 0; i < 8; i++) a.run("scroll 450 200 1");
        assertTrue(a.shows("Hallo FjB"), "scrolled up to the oldest message");
        a.run("type " + "Mammut ".repeat(40).trim()); // taller than the chat
        a.run("key ENTER");
        a.await("message=Mammut"); // the server's echo, before the frame is read
        assertTrue(a.shows("Mammut Mammut"), "the tall message is drawn");
    }

    @Test
    @Order(9)
    void f9NicknameAndFavourite() throws IOException {
        chat(b, "fja");
        // The nickname is stored per friend, and favouriting moves the row first, labelled as
        // "Nick (Name)".
        b.click("Kein Spitzname");
        b.run("type Alfi");
        b.run("key ENTER");
        b.click("Favorit");
        assertTrue(b.shows("* Alfi (fja)"), "favourite first, shown as Nick (Name)");
        JsonObject prefs = userFile(b, "preferences.json");
        assertEquals("Alfi", prefs.getAsJsonObject("friendNicknames").get("fja").getAsString());
        assertTrue(prefs.getAsJsonArray("favoriteFriends").toString().contains("fja"));
    }

    @Test
    @Order(10)
    void f10PresenceCycles() throws IOException {
        chat(b, "Alfi (fja)");
        // Each click moves the presence one step, and two clicks reach BUSY.
        b.click("Status ändern");
        b.click("Status ändern");
        assertTrue(b.shows("Status: Beschäftigt"));
        assertEquals("BUSY", userFile(b, "preferences.json").get("friendPresence").getAsString());
    }

    @Test
    @Order(11)
    void f4RemoveFriendWithConfirmation() throws IOException {
        chat(b, "Alfi (fja)");
        // Removal needs a confirmation, then clears the friend, its nickname and its shared
        // location, which leaves the friend list empty.
        b.click("Entfernen");
        assertTrue(b.shows("fja wirklich entfernen?"));
        clickLast(b, "Freund entfernen"); // the label is wider than its button: click its middle
        JsonObject prefs = userFile(b, "preferences.json");
        assertEquals(0, prefs.getAsJsonArray("friends").size(), prefs.toString());
        assertFalse(prefs.getAsJsonObject("friendNicknames").has("fja"));
        assertFalse(prefs.getAsJsonObject("sharedLocations").has("fja"));
        friends(b);
        assertTrue(b.shows("Nichts gefunden"));
    }
}
