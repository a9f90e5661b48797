// Stand-in for Minecraft: the fields a sound instance is made of
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected float volume = 1.0F;
    protected boolean looping;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    /**
     * The source and random are ignored here; Minecraft stores both in the instance.
     */
    protected AbstractSoundInstance(Identifier location, SoundSource source, RandomSource random) {
        this.location = location;
    }

    @Override public Identifier getLocation() { return location; }

    @Override public boolean isLooping() { return looping; }

    @Override public boolean isRelative() { return relative; }

    @Override public SoundInstance.Attenuation getAttenuation() { return attenuation; }
}
