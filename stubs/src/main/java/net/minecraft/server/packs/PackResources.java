// Stand-in for Minecraft's PackResources: one pack laid out as a folder; not the game's code.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public record PackResources(String packId, Path root) {
    /**
     * Files under root/type/namespace/directory/, keyed by namespace and their path below the namespace folder.
     * Paths that make no valid id are skipped.
     */
    public Map<Identifier, Path> listResources(PackType type, String directory) {
        Map<Identifier, Path> found = new TreeMap<>();
        for (Path namespace : list(this.root.resolve(type.getDirectory()))) {
            Path start = namespace.resolve(directory);
            if (!Files.isDirectory(start)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(start)) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    Identifier id = Identifier.tryParse(namespace.getFileName() + ":" + namespace.relativize(file));
                    if (id != null) {
                        found.put(id, file);
                    }
                });
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }

    /** The sub-folders of a folder in name order; none if it does not exist. */
    public static List<Path> list(Path folder) {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> paths = Files.list(folder)) {
            return paths.filter(Files::isDirectory).sorted().toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
