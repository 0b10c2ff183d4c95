// Stand-in for Minecraft's Resource: one file of one pack; not the game's code.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public record Resource(String sourcePackId, Path file) {
    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(this.file, StandardCharsets.UTF_8);
    }
}
