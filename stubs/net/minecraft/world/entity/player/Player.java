// Stand-in for Minecraft: a player (profile, inventory, stats)
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    /**
     * Every player carries stats here, while Minecraft exposes them on ServerPlayer and
     * LocalPlayer.
     */
    private final StatsCounter stats = new StatsCounter();

    protected Player(Level level, GameProfile profile) {
        super(level, profile.name(), 20.0F);
        this.gameProfile = profile;
        this.uuid = profile.id();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    /** The player's statistics (server: what it answers a stats request with). */
    public StatsCounter getStats() { return stats; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getItem(inventory.selected) : super.getItemBySlot(slot);
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else super.setItemSlot(slot, stack);
    }
}
