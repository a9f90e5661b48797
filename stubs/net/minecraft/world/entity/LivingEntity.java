// Stand-in for Minecraft: an entity with health, equipment and effects
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /** Host side: the entity's state. */
    public float health;
    /**
     * This is a plain field here; Minecraft reads max health from the entity's attributes.
     */
    public float maxHealth;
    public ItemStack activeItem = ItemStack.EMPTY;
    protected final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new ConcurrentHashMap<>();

    protected LivingEntity(Level level, String name, float maxHealth) {
        super(level, name);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() { return health; }

    public float getMaxHealth() { return maxHealth; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, maxHealth)); }

    @Override public boolean isAlive() { return !removed && health > 0; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    /** The item being used (eaten, drawn, blocked with); else the main hand item. */
    public ItemStack getActiveItem() { return activeItem.isEmpty() ? getMainHandItem() : activeItem; }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /**
     * This replaces any existing instance of the same effect; Minecraft merges them and can refuse
     * effects the entity is immune to.
     */
    public void addEffect(MobEffectInstance effect) { effects.put(effect.getEffect(), effect); }

    public void removeEffect(Holder<MobEffect> effect) { effects.remove(effect); }
}
