// Stand-in for Fabric API: registers mod key mappings
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Repeats are skipped here; Fabric throws on registering the same mapping twice.
        if (!KeyMapping.ALL.contains(mapping)) KeyMapping.ALL.add(mapping);
        return mapping;
    }
}
