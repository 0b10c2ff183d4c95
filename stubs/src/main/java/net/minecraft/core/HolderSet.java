// Stand-in for Minecraft's HolderSet (a set of registry entries, here only the tag form); not the game's code.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
    }
}
