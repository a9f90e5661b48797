// Stand-in for Minecraft: a sound to play, named by its sound event
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return new RandomSource() {}; }

    Identifier getLocation();

    boolean isLooping();

    boolean isRelative();

    Attenuation getAttenuation();

    enum Attenuation { NONE, LINEAR }
}
