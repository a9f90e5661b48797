// Stand-in for Minecraft: the chat window; keeps the messages and prints each one
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new CopyOnWriteArrayList<>();

    public void addClientSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    /** Host side: messages in arrival order. */
    public List<Component> messages() { return messages; }
}
