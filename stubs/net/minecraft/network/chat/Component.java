// Stand-in for Minecraft: chat/text component
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
