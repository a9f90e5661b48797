// Stand-in for Minecraft: an active effect (duration in ticks, -1 = infinite)
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private final int amplifier;
    private final boolean showIcon;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getAmplifier() { return amplifier; }

    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    public boolean showIcon() { return showIcon; }

    /** Shorter effects first, infinite last; then by effect id. */
    @Override public int compareTo(MobEffectInstance other) {
        // Compares only duration, then effect id, whereas Minecraft's order also weighs ambient
        // flags and effect colour.
        long a = isInfiniteDuration() ? Long.MAX_VALUE : duration;
        long b = other.isInfiniteDuration() ? Long.MAX_VALUE : other.duration;
        if (a != b) return Long.compare(a, b);
        return String.valueOf(effect.unwrapKey().orElse(null)).compareTo(String.valueOf(other.effect.unwrapKey().orElse(null)));
    }
}
