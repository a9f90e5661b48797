package com.example.emoteselect.client;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

// The mod's three built-in resource packs; their on/off lives in the global preferences.
public final class VisualToolDurabilityPack {
    private static final List<UiWidget> PACKS = List.of(
            UiWidget.VISUAL_TOOL_DURABILITY, UiWidget.RECOVERED_RESOURCEPACK, UiWidget.KUPFERTOOL_OXIDIERUNG);

    private VisualToolDurabilityPack() {
    }

    public static void register() {
        FabricLoader.getInstance().getModContainer("emoteselect").ifPresent(mod -> {
            for (UiWidget pack : PACKS) {
                ResourceManagerHelper.registerBuiltinResourcePack(packId(pack), mod, ResourcePackActivationType.NORMAL);
            }
        });
    }

    // Reloads resources only when the selection changes.
    public static void sync(Minecraft client) {
        var repository = client.getResourcePackRepository();
        Set<String> selected = new LinkedHashSet<>(repository.getSelectedIds());
        Set<String> wanted = new LinkedHashSet<>(selected);
        for (UiWidget pack : PACKS) {
            String id = packId(pack).toString();
            if (EmoteSelectPreferences.isUiWidgetEnabled(pack.id()) && repository.getAvailableIds().contains(id)) {
                wanted.add(id);
            } else {
                wanted.remove(id);
            }
        }
        if (!wanted.equals(selected)) {
            repository.setSelected(wanted);
            client.reloadResourcePacks();
        }
    }

    private static Identifier packId(UiWidget pack) {
        return Identifier.fromNamespaceAndPath("emoteselect", pack.id());
    }
}
