/*
 * Client-side static state for playing .ogg tracks from the user's music folder and tracking what
 * other players play. play stops the current sound, starts a streamed TrackSound, records when the
 * track should end, and sends the action to the server. tick moves to the next track of the saved
 * playlist once that time passes, and drops all state when the player or level is gone.
 * handleRemoteSync applies other players' actions by entity id, may play the same local file, and
 * stores the name that nametagText shows. Track ids are file names, and artist and title come from
 * splitting the name at " - ".
 */
package com.example.emoteselect.client;

import com.example.emoteselect.network.TreeMusicRequestPayload;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

// Plays the .ogg files in the user's music folder and keeps track of what other players play
public final class TreeMusicManager {
    private static final Identifier MUSIC = Identifier.fromNamespaceAndPath("emoteselect", "music");
    /**
     * Keyed by entity id and cleared when the level changes.
     */
    private static final Map<Integer, Remote> REMOTE = new HashMap<>();
    private static Track current;
    private static TrackSound sound;
    /**
     * The playlist of the current track; the next position is found with indexOf when a track
     * ends.
     */
    private static List<Track> queue = List.of();
    /**
     * The wall-clock time at which current ends. It is 0 when the length could not be read, and
     * then the track never advances on its own.
     */
    private static long endsAtMillis;
    /**
     * Compared by identity with client.level to notice a level change.
     */
    private static Object trackedLevel;

    private TreeMusicManager() {
    }

    public static List<Track> tracks() {
        // A missing or unreadable folder yields an empty list.
        try (Stream<Path> files = Files.list(TreeUserStorage.music(""))) {
            // Names are matched on .ogg ignoring case, sorted ignoring case, then split into
            // artist and title by track.
            return files.map(path -> path.getFileName().toString())
                    .filter(name -> name.toLowerCase(Locale.ROOT).endsWith(".ogg"))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .map(TreeMusicManager::track)
                    .toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    public static Track current() {
        return current;
    }

    public static String nowPlaying() {
        return current == null ? "" : current.displayName();
    }

    // When the track ends, the next track of the playlist follows
    public static void play(Track track, List<Track> playlist) {
        Minecraft client = Minecraft.getInstance();
        // Nothing happens without a player, and a null track leaves the current one playing.
        if (track == null || client.player == null) return;
        if (current != null) client.getSoundManager().stop(sound);
        Path file = TreeUserStorage.music(track.id());
        long length = lengthMillis(file);
        current = track;
        // A null playlist means no track follows this one.
        queue = playlist == null ? List.of() : playlist;
        // For example, a 180000 ms file started at time t ends at t + 180000. An unknown length of
        // 0 disables advancing.
        endsAtMillis = length > 0 ? System.currentTimeMillis() + length : 0L;
        sound = new TrackSound(file);
        client.getSoundManager().play(sound);
        // Sends the id together with the name as formatted by the local artist setting.
        send("play", track.id(), track.displayName());
    }

    public static void stop() {
        // Does nothing when idle, so a second stop sends no extra message.
        if (current == null) return;
        Minecraft.getInstance().getSoundManager().stop(sound);
        current = null;
        queue = List.of();
        send("stop", "", "");
    }

    public static void tick(Minecraft client) {
        // Without a player or level, the local track, queue, remote entries and tracked level are
        // all dropped.
        if (client.player == null || client.level == null) {
            current = null;
            queue = List.of();
            REMOTE.clear();
            trackedLevel = null;
            return;
        }
        if (trackedLevel != client.level) {
            // Entity ids belong to one level
            trackedLevel = client.level;
            REMOTE.clear();
        }
        if (current != null && endsAtMillis > 0 && System.currentTimeMillis() >= endsAtMillis) {
            // indexOf returns -1 when current is not in the queue, giving next 0, which the check
            // below treats as the end of the playlist.
            int next = queue.indexOf(current) + 1;
            if (next > 0 && next < queue.size()) {
                // play resets endsAtMillis, so each track triggers this only once.
                play(queue.get(next), queue);
            } else {
                stop();
            }
        }
    }

    public static void handleRemoteSync(Minecraft client, int entityId, String action, String trackId, String displayName) {
        // Any earlier sound from that player is stopped first, so a new action replaces the old
        // one.
        Remote previous = REMOTE.remove(entityId);
        if (previous != null && previous.sound() != null) {
            client.getSoundManager().stop(previous.sound());
        }
        // For stop, or any action other than play, the entry simply stays removed.
        if (!"play".equals(action)) return;
        Path file = TreeUserStorage.music(trackId);
        // Another player's track is heard only if hearing others is enabled and a file with the
        // same id exists in the local music folder.
        TrackSound heard = EmoteSelectPreferences.treeMusicHearOthers() && client.player != null && Files.isRegularFile(file)
                ? new TrackSound(file) : null;
        if (heard != null) {
            client.getSoundManager().play(heard);
        }
        // A blank or null name from the sender falls back to one built from the track id.
        String shown = displayName == null || displayName.isBlank() ? track(trackId).displayName() : displayName;
        REMOTE.put(entityId, new Remote(shown, heard));
    }

    public static String nametagText(int entityId) {
        if (!EmoteSelectPreferences.treeMusicNametag()) return "";
        Minecraft client = Minecraft.getInstance();
        // The local player's own tag uses nowPlaying; other players use the synced name.
        String text = client.player != null && client.player.getId() == entityId ? nowPlaying()
                : REMOTE.containsKey(entityId) ? REMOTE.get(entityId).displayName() : "";
        return text.isEmpty() ? "" : "\u266A " + text;
    }

    private static Track track(String id) {
        int dot = id.lastIndexOf('.');
        String base = dot > 0 ? id.substring(0, dot) : id;
        int dash = base.indexOf(" - ");
        // For example, "Artist - Song.ogg" gives artist "Artist" and title "Song". Without " - "
        // after the first character, the artist is empty and the whole base name is the title.
        return dash > 0 ? new Track(id, base.substring(0, dash).trim(), base.substring(dash + 3).trim()) : new Track(id, "", base);
    }

    private static void send(String action, String trackId, String displayName) {
        try {
            // Sends only when the payload type can be sent; an IllegalStateException from the
            // networking API is ignored.
            if (ClientPlayNetworking.canSend(TreeMusicRequestPayload.TYPE)) {
                ClientPlayNetworking.send(new TreeMusicRequestPayload(action, trackId, displayName));
            }
        } catch (IllegalStateException ignored) {
        }
    }

    // Ogg Vorbis length: the last page's granule position (samples) divided by the sample rate of the first header
    private static long lengthMillis(Path file) {
        try (SeekableByteChannel channel = Files.newByteChannel(file)) {
            // The little-endian int at byte 40 of the first 44 bytes is taken as the sample rate.
            ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            channel.read(head);
            int rate = head.getInt(40);
            // Reads at most the last 64 KiB, or the whole file if it is smaller.
            ByteBuffer tail = ByteBuffer.allocate((int) Math.min(channel.size(), 65536L)).order(ByteOrder.LITTLE_ENDIAN);
            channel.position(channel.size() - tail.capacity());
            channel.read(tail);
            // The backward scan starts 14 bytes before the end, so the 8-byte granule at i + 6
            // stays inside the buffer. A rate of 0 skips the loop, so the method returns 0.
            for (int i = tail.capacity() - 14; i >= 0 && rate > 0; i--) {
                if (tail.get(i) == 'O' && tail.get(i + 1) == 'g' && tail.get(i + 2) == 'g' && tail.get(i + 3) == 'S') {
                    // For example, granule 7938000 at a rate of 44100 gives 7938000 * 1000 / 44100
                    // = 180000 ms.
                    return tail.getLong(i + 6) * 1000L / rate;
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        // 0 stands for an unknown length; play then sets no end time.
        return 0L;
    }

    public record Track(String id, String artist, String title) {
        public String displayName() {
            // The artist is prefixed only when that preference is on and an artist was parsed.
            return EmoteSelectPreferences.treeMusicShowArtist() && !artist.isEmpty() ? artist + " - " + title : title;
        }
    }

    /**
     * sound is null when the other player's track is not played locally.
     */
    private record Remote(String displayName, TrackSound sound) {
    }

    // The "music" sound event streams the track's file, heard where the player is
    private static final class TrackSound extends AbstractSoundInstance implements FabricSoundInstance {
        private final Path file;

        private TrackSound(Path file) {
            // Every instance uses the same sound id. The file stored here supplies the actual
            // audio through getAudioStream.
            super(MUSIC, SoundSource.MUSIC, SoundInstance.createUnseededRandom());
            this.file = file;
            this.volume = EmoteSelectPreferences.treeMusicVolume();
            // Relative placement with no attenuation keeps the volume independent of where the
            // listener stands.
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
        }

        @Override
        public CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary loader, Identifier id, boolean repeatInstantly) {
            try {
                InputStream input = Files.newInputStream(file);
                try {
                    return CompletableFuture.completedFuture(new JOrbisAudioStream(input));
                } catch (IOException | RuntimeException e) {
                    input.close();
                    throw e;
                }
            } catch (IOException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
