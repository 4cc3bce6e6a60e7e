// Stand-in for Minecraft's CharacterEvent: a typed character (a code point) with the modifier keys held.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    public boolean isAllowedChatCharacter() {
        return codepoint >= 32 && codepoint != 127;
    }

    /** A character typed with no modifier keys. */
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }
}
