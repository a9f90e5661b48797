// Stand-in for Minecraft: playing sounds. Resolves an instance's sound event from the sounds.json of its namespace
// (the stand-in holds none of Minecraft's own), opens a streamed instance's audio stream and prints what it read;
// plays nothing aloud.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    private final Map<String, JsonObject> soundsByNamespace = new HashMap<>();
    private final Set<SoundInstance> playing = new HashSet<>();

    public void play(SoundInstance sound) {
        Identifier id = sound.getLocation();
        JsonObject sounds = sounds(id.getNamespace());
        JsonElement event = sounds == null ? null : sounds.get(id.getPath());
        if (event == null) {
            System.out.println("[sound] unknown sound event " + id);
            return;
        }
        // Only the first entry is used; Minecraft picks among the event's entries by weight.
        JsonElement first = event.getAsJsonObject().getAsJsonArray("sounds").get(0);
        JsonObject entry = first.isJsonObject() ? first.getAsJsonObject() : new JsonObject();
        Identifier name = Identifier.parse(first.isJsonObject() ? entry.get("name").getAsString() : first.getAsString());
        String where = sound.isRelative() && sound.getAttenuation() == SoundInstance.Attenuation.NONE ? "relative" : "positional";
        if (!(sound instanceof FabricSoundInstance streamed) || !entry.has("stream") || !entry.get("stream").getAsBoolean()) {
            System.out.println("[sound] " + id + " (" + name + ", " + where + ")");
            return;
        }
        Identifier path = Identifier.fromNamespaceAndPath(name.getNamespace(), "sounds/" + name.getPath() + ".ogg");
        // The stream is opened and closed at once; Minecraft keeps it and plays it through its
        // sound engine.
        try (AudioStream stream = streamed.getAudioStream(new SoundBufferLibrary(), path, sound.isLooping()).join()) {
            System.out.println("[sound] stream " + id + " (" + where + "): " + stream);
            playing.add(sound);
        } catch (RuntimeException | IOException e) {
            System.out.println("[sound] stream " + id + " failed: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound)) System.out.println("[sound] stop " + sound.getLocation());
    }

    private JsonObject sounds(String namespace) {
        return soundsByNamespace.computeIfAbsent(namespace, ns -> {
            try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + ns + "/sounds.json")) {
                return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                return null;
            }
        });
    }
}
