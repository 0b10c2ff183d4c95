// Stand-in for Minecraft's PackRepository: every sub-folder of one folder is a pack, all selected; not the game's code.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.packs.PackResources;

public class PackRepository {
    private final Path folder;

    public PackRepository(Path folder) {
        this.folder = folder;
    }

    /** The packs in name order, as found now. */
    public List<PackResources> openAllSelected() {
        return PackResources.list(this.folder).stream()
                .map(pack -> new PackResources(pack.getFileName().toString(), pack))
                .toList();
    }
}
