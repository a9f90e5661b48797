/*
 * Checks the server's relay rules for the mod's payloads with raw ServerLink players: Alice and
 * Bob throughout, plus extra players who join briefly. Every received message goes into a per-link
 * inbox. await takes the first matching message and leaves the rest, so tests can look for
 * specific payloads regardless of arrival order. To prove something was not sent, a test first
 * calls settle, which round-trips a stats request, then uses received, which checks only what has
 * arrived. Alice and Bob stay connected across all tests, and no @Order is set.
 */
package com.example.emoteselect;

import com.example.emoteselect.network.BattleEventPayload;
import com.example.emoteselect.network.BattleRequestPayload;
import com.example.emoteselect.network.ChatEventPayload;
import com.example.emoteselect.network.ChatRequestPayload;
import com.example.emoteselect.network.EmoteRequestPayload;
import com.example.emoteselect.network.EmoteSyncPayload;
import com.example.emoteselect.network.FriendEventPayload;
import com.example.emoteselect.network.FriendRequestPayload;
import com.example.emoteselect.network.LocationEventPayload;
import com.example.emoteselect.network.LocationRequestPayload;
import com.example.emoteselect.network.NametagCustomizationPayload;
import com.example.emoteselect.network.TreeAreaTitlePayload;
import com.example.emoteselect.network.TreeAreaVisitPayload;
import com.example.emoteselect.network.TreeMusicRequestPayload;
import com.example.emoteselect.network.TreeMusicSyncPayload;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ServerLink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** The stand-in server shared with the console tests (running EmoteSelectMod), driven by ServerLink players over loopback with the mod's codecs on the wire. */
class ServerRelayTest {
    /**
     * Holds one list per link of messages that have arrived but not yet been taken. Its keys are
     * also the links closed on teardown.
     */
    private static final Map<ServerLink, List<Object>> INBOX = new ConcurrentHashMap<>();
    private static ServerLink alice;
    private static ServerLink bob;

    @BeforeAll
    static void joinBoth() throws IOException {
        alice = join("Alice");
        bob = join("Bob");
    }

    @AfterAll
    static void leave() {
        INBOX.keySet().forEach(ServerLink::close);
    }

    private static ServerLink join(String name) throws IOException {
        // Connects to the port of the server the GameClient tests use.
        ServerLink link = ServerLink.connect("127.0.0.1", GameClient.server().port(), name);
        INBOX.put(link, new ArrayList<>());
        // The join is complete once the player list includes this link's own entity id.
        await(link, ServerLink.Players.class, p -> p.players().stream().anyMatch(e -> e.entityId() == link.entityId()));
        return link;
    }

    /** The first received message (payloads unwrapped) of the kind that matches, within 5 s; the others stay in the inbox. */
    private static <T> T await(ServerLink link, Class<T> kind, Predicate<T> match) {
        // The deadline is 5 s in nanoseconds, and the inbox is checked every 5 ms until then.
        long deadline = System.nanoTime() + 5_000_000_000L;
        do {
            T found = take(link, kind, match);
            if (found != null) return found;
            LockSupport.parkNanos(5_000_000L);
        } while (System.nanoTime() < deadline);
        // fail throws, so the null return only satisfies the return type.
        fail("No " + kind.getSimpleName() + " as expected; inbox " + INBOX.get(link));
        return null;
    }

    private static <T> T take(ServerLink link, Class<T> kind, Predicate<T> match) {
        List<Object> inbox = INBOX.get(link);
        // Drains newly arrived messages into the inbox and unwraps Payload wrappers, so tests
        // match the payload records directly.
        link.poll().forEach(m -> inbox.add(m instanceof ServerLink.Payload p ? p.payload() : m));
        for (Iterator<Object> it = inbox.iterator(); it.hasNext(); ) {
            Object message = it.next();
            // The first match in arrival order is removed and returned. Messages that don't match
            // stay for later awaits.
            if (kind.isInstance(message) && match.test(kind.cast(message))) {
                it.remove();
                return kind.cast(message);
            }
        }
        return null;
    }

    private static void expect(ServerLink link, Object message) {
        // Matching relies on the records' value equality.
        await(link, message.getClass(), message::equals);
    }

    /** Everything the server sent these players before now has arrived (the stats answer comes after it). */
    private static void settle(ServerLink... links) {
        for (ServerLink link : links) {
            // The server is taken to answer the stats request after everything it sent earlier on
            // this link. Once Stats arrives, every older message is therefore in the inbox.
            link.sendStatsRequest();
            await(link, ServerLink.Stats.class, s -> true);
        }
    }

    private static <T> boolean received(ServerLink link, Class<T> kind, Predicate<T> match) {
        // Does not block; it checks only what has already arrived, so absence checks come after a
        // settle.
        return take(link, kind, match) != null;
    }

    @Test
    void s1EmotesGoToTheWholeLevelAndUnknownIdsAreIgnored() {
        int id = alice.entityId();
        // Unknown ids must not be relayed, with or without the stop: prefix.
        alice.sendPayload(new EmoteRequestPayload("no_such_emote", ""));
        alice.sendPayload(new EmoteRequestPayload("stop:no_such_emote", ""));
        // A known emote, its stop form and the empty id are each relayed to both Alice and Bob
        // with Alice's entity id.
        for (String emote : List.of("winken", "stop:winken", "")) {
            alice.sendPayload(new EmoteRequestPayload(emote, ""));
            expect(alice, new EmoteSyncPayload(id, emote));
            expect(bob, new EmoteSyncPayload(id, emote));
        }
        // The unknown requests went out first, so any relay of them would have arrived before the
        // syncs already taken.
        assertFalse(received(bob, EmoteSyncPayload.class, p -> p.emoteId().contains("no_such")));
    }

    @Test
    void s2JoinersGetTheActiveCosmeticsAndNametagsWhichAreForgottenOnDisconnect() throws IOException {
        ServerLink carl = join("Carl");
        int id = carl.entityId();
        // Sends a hat, two auras (only the later one stays) and a one-shot emote.
        for (String emote : List.of("strohhut", "aura_wither", "aura_blaze", "winken")) carl.sendPayload(new EmoteRequestPayload(emote, ""));
        // The request carries entity id 0, and the server fills in the sender's id, as Dora's
        // expected payload shows.
        carl.sendPayload(new NametagCustomizationPayload(0, "star", "LEFT", "none", 1200, 1000));
        // settle makes sure the server has handled Carl's requests before Dora joins.
        settle(carl);
        ServerLink dora = join("Dora");
        expect(dora, new EmoteSyncPayload(id, "strohhut"));
        expect(dora, new EmoteSyncPayload(id, "aura_blaze"));
        expect(dora, new NametagCustomizationPayload(id, "star", "LEFT", "none", 1200, 1000));
        settle(dora);
        // With the two expected syncs taken, nothing else about Carl may be left: no aura_wither
        // and no winken.
        assertFalse(received(dora, EmoteSyncPayload.class, p -> p.entityId() == id), "only one aura, no one-shot emotes");

        carl.close();
        // Waits until Dora's player list drops Carl, which shows the disconnect was handled.
        await(dora, ServerLink.Players.class, p -> p.players().stream().noneMatch(e -> e.entityId() == id));
        ServerLink carlAgain = join("Carl");
        ServerLink emil = join("Emil");
        settle(emil);
        // The rejoined Carl has a new entity id. Emil must get no cosmetics or nametag for it,
        // which shows the old state was cleared.
        assertFalse(received(emil, EmoteSyncPayload.class, p -> p.entityId() == carlAgain.entityId()));
        assertFalse(received(emil, NametagCustomizationPayload.class, p -> p.entityId() == carlAgain.entityId()));
        List.of(dora, carlAgain, emil).forEach(ServerLink::close);
    }

    @Test
    void s3FriendRequestsReachTheNamedPlayer() {
        // A blank name and an unknown name send nothing. " Bob " is trimmed and reaches Bob.
        alice.sendPayload(new FriendRequestPayload("request", "  "));
        alice.sendPayload(new FriendRequestPayload("request", "Nobody"));
        alice.sendPayload(new FriendRequestPayload("request", " Bob "));
        expect(bob, new FriendEventPayload("incoming", "Alice"));
        bob.sendPayload(new FriendRequestPayload("accept", "Alice"));
        // An acceptance notifies both sides, each with the other's name.
        expect(alice, new FriendEventPayload("accepted", "Bob"));
        expect(bob, new FriendEventPayload("accepted", "Alice"));
        bob.sendPayload(new FriendRequestPayload("decline", "Alice"));
        expect(alice, new FriendEventPayload("declined", "Bob"));
    }

    @Test
    void s4FriendCommandAnswersOnTheServerAndIgnoresUnknownPlayers() {
        bob.sendChat("/emoteselect_friend accept Nobody");
        // Both players are settled, because an event for an unknown name could have reached either
        // one.
        settle(bob, alice);
        assertFalse(received(bob, FriendEventPayload.class, p -> true), "nothing is sent for a player who is not online");
        assertFalse(received(alice, FriendEventPayload.class, p -> true));
        bob.sendChat("/emoteselect_friend accept Alice");
        expect(alice, new FriendEventPayload("accepted", "Bob"));
        expect(bob, new FriendEventPayload("accepted", "Alice"));
        bob.sendChat("/emoteselect_friend decline Alice");
        expect(alice, new FriendEventPayload("declined", "Bob"));
    }

    @Test
    void s5CoordinateRequestsAndAnswersReachTheNamedPlayer() {
        // The request to Nobody reaches no one. The accept carries its coordinates through, while
        // the decline arrives with them emptied, "ignored" becoming "".
        alice.sendPayload(new LocationRequestPayload("request", "Nobody", ""));
        alice.sendPayload(new LocationRequestPayload("request", "Bob", ""));
        expect(bob, new LocationEventPayload("incoming", "Alice", ""));
        bob.sendPayload(new LocationRequestPayload("accept", "Alice", "12 64 -3"));
        expect(alice, new LocationEventPayload("accepted", "Bob", "12 64 -3"));
        bob.sendPayload(new LocationRequestPayload("decline", "Alice", "ignored"));
        expect(alice, new LocationEventPayload("declined", "Bob", ""));
    }

    @Test
    void s6PrivateChatGoesToTheTargetAndEchoesToTheSender() {
        alice.sendPayload(new ChatRequestPayload("Bob", " ", "", 0));
        alice.sendPayload(new ChatRequestPayload("", "hallo", "", 0));
        alice.sendPayload(new ChatRequestPayload("Bob", " hallo ", "shot.png", 0));
        // The message arrives trimmed, and the target gets it marked incoming.
        ChatEventPayload in = await(bob, ChatEventPayload.class, p -> p.message().equals("hallo"));
        assertEquals(List.of(alice.uuid().toString(), "Alice", "Alice", "shot.png", "incoming"),
                List.of(in.partnerUuid(), in.partnerName(), in.senderName(), in.screenshotName(), in.direction()));
        // A request timestamp of 0 is replaced by a positive server time. Alice's outgoing echo
        // carries the same time.
        assertTrue(in.timestamp() > 0);
        expect(alice, new ChatEventPayload(bob.uuid().toString(), "Bob", "Alice", "hallo", "shot.png", in.timestamp(), "outgoing"));
        // A screenshot with empty text is relayed, and the non-zero timestamp 42 is kept as sent.
        alice.sendPayload(new ChatRequestPayload("Bob", "", "only.png", 42));
        expect(bob, new ChatEventPayload(alice.uuid().toString(), "Alice", "Alice", "", "only.png", 42, "incoming"));
        settle(alice, bob);
        // Nothing else may reach Bob, so the blank message and the one with an empty target were
        // dropped.
        assertFalse(received(bob, ChatEventPayload.class, p -> true));
    }

    @Test
    void s7ChallengesAndMovesReachTheOpponent() {
        alice.sendPayload(new BattleRequestPayload("request", "Bob", " ", ""));
        alice.sendPayload(new BattleRequestPayload("request", "Bob", "tictactoe", ""));
        expect(bob, new BattleEventPayload("incoming", "Alice", "tictactoe", ""));
        bob.sendPayload(new BattleRequestPayload("accept", "Alice", "tictactoe", ""));
        expect(alice, new BattleEventPayload("accepted", "Bob", "tictactoe", ""));
        expect(bob, new BattleEventPayload("accepted", "Alice", "tictactoe", ""));
        alice.sendPayload(new BattleRequestPayload("move", "Bob", "tictactoe", "ttt:4:X"));
        // The move string reaches the opponent unchanged.
        expect(bob, new BattleEventPayload("move", "Alice", "tictactoe", "ttt:4:X"));
        bob.sendPayload(new BattleRequestPayload("decline", "Alice", "rps", ""));
        // A decline carries the game id sent with it, rps here, and notifies both players.
        expect(alice, new BattleEventPayload("declined", "Bob", "rps", ""));
        expect(bob, new BattleEventPayload("declined", "Alice", "rps", ""));
    }

    @Test
    void s8MusicGoesToTheOthersOnlyAndNeedsATrackToPlay() {
        alice.sendPayload(new TreeMusicRequestPayload("play", " ", "none"));
        alice.sendPayload(new TreeMusicRequestPayload("pause", "track", "none"));
        // The action and track are trimmed, and the 100-character third field is cut to 80.
        alice.sendPayload(new TreeMusicRequestPayload(" play ", " track1 ", "N".repeat(100)));
        expect(bob, new TreeMusicSyncPayload(alice.entityId(), "play", "track1", "N".repeat(80)));
        alice.sendPayload(new TreeMusicRequestPayload("stop", "", ""));
        expect(bob, new TreeMusicSyncPayload(alice.entityId(), "stop", "", ""));
        // After settle, neither player may hold another music sync. The blank-track play and the
        // pause never reached Bob, and Alice never gets her own.
        settle(alice, bob);
        assertFalse(received(alice, TreeMusicSyncPayload.class, p -> true));
        assertFalse(received(bob, TreeMusicSyncPayload.class, p -> true));
    }

    @Test
    void s9NametagsAreClampedAndRelayedToTheOthers() {
        // Out-of-range values are clamped: the 130-character text to 120, 100 up to 550, and 9000
        // down to 3000.
        alice.sendPayload(new NametagCustomizationPayload(0, "star", "LEFT", "x".repeat(130), 100, 9000));
        expect(bob, new NametagCustomizationPayload(alice.entityId(), "star", "LEFT", "x".repeat(120), 550, 3000));
        // An empty position field becomes "ABOVE", and the in-range values of 1000 stay as sent.
        alice.sendPayload(new NametagCustomizationPayload(0, "none", "", "none", 1000, 1000));
        expect(bob, new NametagCustomizationPayload(alice.entityId(), "none", "ABOVE", "none", 1000, 1000));
        settle(alice);
        // The sender never receives her own nametag.
        assertFalse(received(alice, NametagCustomizationPayload.class, p -> p.entityId() == alice.entityId()));
    }

    @Test
    void s10AreaTitlesAreTrimmedAndRelayedToTheOthers() {
        alice.sendPayload(new TreeAreaTitlePayload(0, " ", "", 1, 2, "a", "b"));
        alice.sendPayload(new TreeAreaTitlePayload(0, " Spawn ", "s".repeat(130), 0xFFFFFF, 0xAAAAAA, "bold", "fade"));
        // A blank title is dropped. The title is trimmed, the 130-character subtitle is cut to
        // 120, and the colours and styles pass through unchanged.
        expect(bob, new TreeAreaTitlePayload(alice.entityId(), "Spawn", "s".repeat(120), 0xFFFFFF, 0xAAAAAA, "bold", "fade"));
        settle(alice, bob);
        assertFalse(received(alice, TreeAreaTitlePayload.class, p -> true));
        assertFalse(received(bob, TreeAreaTitlePayload.class, p -> true));
    }

    @Test
    void s11AreaVisitsCarryTheSendersIdAndName() {
        alice.sendPayload(new TreeAreaVisitPayload(0, "x", "", "Spawn"));
        alice.sendPayload(new TreeAreaVisitPayload(0, "x", " spawn ", "Spawn"));
        // An empty area id is dropped. The sender's id and name come from the server, so "x"
        // becomes "Alice", and the area id is trimmed.
        expect(bob, new TreeAreaVisitPayload(alice.entityId(), "Alice", "spawn", "Spawn"));
        settle(alice, bob);
        assertFalse(received(alice, TreeAreaVisitPayload.class, p -> true));
        assertFalse(received(bob, TreeAreaVisitPayload.class, p -> true));
    }
}
