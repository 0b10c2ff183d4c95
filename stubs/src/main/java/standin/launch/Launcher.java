// Stand-in launcher: boots the Mixin library, reads fabric.mod.json, then runs the game's command loop in a transforming class loader.
package standin.launch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Usage: {@code java -cp CLASSPATH standin.launch.Launcher [--gameDir DIR]}, commands on standard input.
 * Standard output carries only the command results; everything else printed goes to standard error.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        String gameDir = "run";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDir = args[++i];
            }
        }
        System.setProperty("standin.gameDir", gameDir);
        System.setProperty("java.awt.headless", "true");
        System.setProperty("mixin.service", MixinHost.class.getName());
        PrintStream results = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        System.setOut(System.err);

        MixinBootstrap.init();
        // Only "minecraft" is added beside the mods found; Fabric Loader also provides built-in
        // mods such as "java" and "fabricloader", which are absent from this list.
        List<String> modIds = new ArrayList<>(List.of("minecraft"));
        List<String> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            modIds.add(mod.get("id").getAsString());
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // Each mixins entry is taken only as a plain string; fabric.mod.json also
                    // allows an object entry with a config field, which getAsString rejects with
                    // an exception here, while Fabric Loader accepts both forms.
                    Mixins.addConfiguration(config.getAsString());
                }
            }
            JsonObject points = mod.getAsJsonObject("entrypoints");
            // Only the client entrypoint list is read, and each entry only as a string; Fabric
            // Loader also runs main entrypoints on the client and accepts object entries with a
            // value field.
            if (points != null && points.has("client")) {
                for (JsonElement entrypoint : points.getAsJsonArray("client")) {
                    entrypoints.add(entrypoint.getAsString());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader(),
                ((MixinHost) MixinService.getService()).createTransformer());
        MixinHost.setGameLoader(loader);
        Thread.currentThread().setContextClassLoader(loader);
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Class.forName("standin.game.Driver", true, loader)
                .getMethod("run", List.class, List.class, BufferedReader.class, PrintStream.class)
                .invoke(null, modIds, entrypoints, commands, results);
        results.flush();
        System.exit(0);
    }
}
