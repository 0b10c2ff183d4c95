// Stand-in for Minecraft's typed-character event; not the game's code.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public String codepointAsString() {
        return Character.toString(this.codepoint);
    }
}
