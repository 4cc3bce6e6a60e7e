// Stand-in for Minecraft's FormattedText: text that can be laid out; here only its plain string is kept.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
