// Stand-in for Minecraft: playing sounds; stopping prints what was asked
package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    /** Stops the sound with this id (null: all) in the category (null: all). */
    public void stop(Identifier id, SoundSource source) {
        System.out.println("[sound] stop " + (id == null ? "all" : id) + (source == null ? "" : " in " + source));
    }
}
