// Stand-in for Fabric API: built-in resource packs of a mod; registering prints a line and is kept in PACKS
package net.fabricmc.fabric.api.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.resources.Identifier;

public final class ResourceManagerHelper {
    /** Host side: registered packs and their activation type. */
    public static final Map<Identifier, ResourcePackActivationType> PACKS = new ConcurrentHashMap<>();

    private ResourceManagerHelper() {}

    public static boolean registerBuiltinResourcePack(Identifier id, ModContainer container, ResourcePackActivationType activationType) {
        System.out.println("[resources] built-in pack " + id + " (" + activationType + ")");
        return PACKS.put(id, activationType) == null;
    }
}
