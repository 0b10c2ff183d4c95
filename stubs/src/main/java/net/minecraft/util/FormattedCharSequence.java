// Stand-in for Minecraft's formatted text run: here one plain line of text. Not the game's code.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
