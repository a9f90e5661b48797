// Stand-in for Minecraft: the resource packs available and selected
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

public class PackRepository {
    private final Set<String> selected = new LinkedHashSet<>(List.of("vanilla"));

    /** "vanilla" plus the mods' built-in packs. */
    public Collection<String> getAvailableIds() {
        Set<String> ids = new LinkedHashSet<>(List.of("vanilla"));
        ResourceManagerHelper.PACKS.keySet().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    public Collection<String> getSelectedIds() { return List.copyOf(selected); }

    /**
     * Unknown ids are dropped, and vanilla too if the new ids omit it, whereas Minecraft keeps
     * required packs such as vanilla selected.
     */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        ids.stream().filter(getAvailableIds()::contains).forEach(selected::add);
    }
}
