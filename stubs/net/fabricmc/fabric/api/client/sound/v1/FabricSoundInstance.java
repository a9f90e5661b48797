// Stand-in for Fabric API: a sound instance that hands the sound engine its own audio stream (for an event whose
// sounds.json entry is the streamed placeholder fabric-sound-api-v1:empty)
package net.fabricmc.fabric.api.client.sound.v1;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;

public interface FabricSoundInstance {
    CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary loader, Identifier id, boolean repeatInstantly);
}
