// Stand-in for Minecraft's PackType: the folder of a pack that holds one kind of content; not the game's code.
package net.minecraft.server.packs;

public enum PackType {
    /**
     * The game also has CLIENT_RESOURCES for assets; this stub has only data.
     */
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return this.directory;
    }
}
