// Stand-in for Minecraft's mutable chat component; translations come from the loaded en_us.json files. Not the game's code.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.ClientLanguage;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;

    MutableComponent(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    @Override
    public String getString() {
        return this.literal != null ? this.literal : ClientLanguage.get(this.key);
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
