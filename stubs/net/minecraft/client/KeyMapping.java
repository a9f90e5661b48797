// Stand-in for Minecraft: a named control bound to a key; the host presses/releases it via setDown
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Host side: every key mapping (vanilla and registered). */
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public String getName() { return name; }

    public InputConstants.Type getType() { return type; }

    public int getKey() { return key; }

    public Category getCategory() { return category; }

    public boolean isDown() { return down; }

    /** True once per press since the last call. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host side: the bound key went down (counts a click) or up. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
