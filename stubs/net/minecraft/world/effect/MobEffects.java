// Stand-in for Minecraft: status effects, looked up by id with get(path)
package net.minecraft.world.effect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only seven of Minecraft's effects exist here, and the lookup table by id path and get(path)
 * belong to this stub, not Minecraft's class.
 */
public final class MobEffects {
    private static final Map<String, Holder<MobEffect>> BY_PATH = new ConcurrentHashMap<>();
    public static final Holder<MobEffect> SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final Holder<MobEffect> SLOWNESS = register("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final Holder<MobEffect> STRENGTH = register("strength", MobEffectCategory.BENEFICIAL, 0xFFC700);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);
    public static final Holder<MobEffect> POISON = register("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);

    private MobEffects() {}

    private static Holder<MobEffect> register(String path, MobEffectCategory category, int color) {
        Holder<MobEffect> holder = Holder.of(ResourceKey.create(Identifier.withDefaultNamespace("mob_effect"), Identifier.withDefaultNamespace(path)),
                new MobEffect(category, color));
        BY_PATH.put(path, holder);
        return holder;
    }

    /** Host side: the effect with this id path (e.g. "speed"), or null. */
    public static Holder<MobEffect> get(String path) { return BY_PATH.get(path); }
}
