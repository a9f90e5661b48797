// Stand-in for Fabric Loader: the loaded mods; the host registers them with addMod
package net.fabricmc.loader.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public interface FabricLoader {
    Map<String, ModContainer> MODS = new ConcurrentHashMap<>(Map.of("minecraft", () -> () -> "Minecraft"));

    static FabricLoader getInstance() { return id -> Optional.ofNullable(MODS.get(id)); }

    /** Host side: records a loaded mod by id and display name. */
    static void addMod(String id, String name) { MODS.put(id, () -> () -> name); }

    Optional<ModContainer> getModContainer(String id);
}
