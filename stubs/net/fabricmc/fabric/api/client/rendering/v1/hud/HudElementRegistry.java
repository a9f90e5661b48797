// Stand-in for Fabric API: HUD layers in draw order; the host draws ELEMENTS each frame
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public interface HudElementRegistry {
    /** Host side: registered elements in draw order. */
    Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element already registered: " + id);
    }
}
