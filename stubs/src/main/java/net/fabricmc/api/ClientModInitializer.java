// Stand-in for the Fabric client entrypoint interface that the stand-in launcher calls; not the loader's code.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
