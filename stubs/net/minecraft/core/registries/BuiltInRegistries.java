// Stand-in for Minecraft: the built-in registries (blocks, items, sounds)
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(null);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(null);
    /** Every sound id is a sound here: the stand-in has no sound list, it only records what is played. */
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(SoundEvent::new);

    static {
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {}
}
