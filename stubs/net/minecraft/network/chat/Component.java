// Stand-in for Minecraft: chat/text component
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
