// Stand-in for Fabric API: built-in resource packs of a mod, kept in PACKS; as in Fabric, a pack whose folder
// resourcepacks/<path> the mod doesn't hold is not registered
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
        // Ignores container and searches the classpath; Fabric looks inside that mod.
        if (ResourceManagerHelper.class.getClassLoader().getResource("resourcepacks/" + id.getPath()) == null) {
            System.out.println("[resources] no pack folder resourcepacks/" + id.getPath() + " for " + id);
            return false;
        }
        System.out.println("[resources] built-in pack " + id + " (" + activationType + ")");
        return PACKS.put(id, activationType) == null;
    }
}
