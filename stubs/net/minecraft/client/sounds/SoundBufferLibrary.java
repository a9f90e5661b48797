// Stand-in for Minecraft: the loader of sound files; the stand-in loads none, streamed instances open their own
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
