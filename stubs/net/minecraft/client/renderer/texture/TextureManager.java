// Stand-in for Minecraft: textures by id; registering and releasing print a line
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
        String size = texture instanceof DynamicTexture d && d.getPixels() != null ? " " + d.getPixels().getWidth() + "x" + d.getPixels().getHeight() : "";
        System.out.println("[texture] register " + id + size);
    }

    /**
     * Returns null for an unregistered id, unlike vanilla, which loads the texture from resources
     * and registers it.
     */
    public AbstractTexture getTexture(Identifier id) { return textures.get(id); }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
        System.out.println("[texture] release " + id);
    }
}
