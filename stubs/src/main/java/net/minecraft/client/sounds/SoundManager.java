// Stand-in for Minecraft's sound manager: a played sound prints "sound <path>" on the host's output. Not the game's code.
package net.minecraft.client.sounds;

import java.io.PrintStream;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final PrintStream out;

    public SoundManager(PrintStream out) {
        this.out = out;
    }

    public void play(SoundInstance sound) {
        this.out.println("sound " + sound.location().getPath());
    }
}
