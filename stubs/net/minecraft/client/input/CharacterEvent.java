// Stand-in for Minecraft: a typed character
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() { return Character.toString(codepoint); }

    /** Printable characters other than section sign and DEL are allowed in chat. */
    public boolean isAllowedChatCharacter() { return codepoint != 0xA7 && codepoint >= 32 && codepoint != 127; }
}
