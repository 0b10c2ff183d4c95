// Stand-in for Minecraft's ResourceManager (the files of stacked packs); not the game's code.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    /** Every file under the directory whose id passes the filter, with the copy of each pack that has it, in pack order. */
    Map<Identifier, List<Resource>> listResourceStacks(String directory, Predicate<Identifier> filter);
}
