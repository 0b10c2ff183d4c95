// Stand-in for Minecraft's client options: the friends key and every key mapping, found by name. Not the game's code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class Options {
    public final KeyMapping keyFriends = new KeyMapping("key.friends", InputConstants.Type.KEYSYM, InputConstants.KEY_P,
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("minecraft", "misc")));
    private final List<KeyMapping> keyMappings = new ArrayList<>(List.of(this.keyFriends));

    public void addKeyMapping(KeyMapping keyMapping) {
        this.keyMappings.add(keyMapping);
    }

    public KeyMapping keyMapping(String name) {
        return this.keyMappings.stream().filter(mapping -> mapping.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown key mapping " + name));
    }

    /** A press in game with no screen open reaches every mapping bound to the key. */
    public void click(InputConstants.Key key) {
        this.keyMappings.stream().filter(mapping -> mapping.matches(key)).forEach(KeyMapping::click);
    }
}
