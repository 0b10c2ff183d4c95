// Stand-in for Minecraft's MultiPackResourceManager: packs stacked in order; not the game's code.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String directory, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> stacks = new TreeMap<>();
        for (PackResources pack : this.packs) {
            pack.listResources(this.type, directory).forEach((id, file) -> {
                if (filter.test(id)) {
                    stacks.computeIfAbsent(id, ignored -> new ArrayList<>()).add(new Resource(pack.packId(), file));
                }
            });
        }
        return stacks;
    }

    /** Packs are plain folders and each Resource opens its own reader, so nothing stays open to close. */
    @Override
    public void close() {
    }
}
