// Stand-in launcher, game side: creates Minecraft, starts the mods and runs the commands read from standard input.
package standin.game;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.resources.language.ClientLanguage;

public final class Driver {
    private static final long FRAME_MS = 16L;
    private static final long TICK_MS = 50L;
    private static final Map<String, Integer> NAMED_KEYS = Map.ofEntries(
            Map.entry("SPACE", 32), Map.entry("ESCAPE", 256), Map.entry("ENTER", 257), Map.entry("TAB", 258),
            Map.entry("BACKSPACE", 259), Map.entry("DELETE", 261), Map.entry("RIGHT", 262), Map.entry("LEFT", 263),
            Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("HOME", 268), Map.entry("END", 269),
            Map.entry("KP_ENTER", 335));

    private final Minecraft minecraft;
    private final PrintStream out;
    private long nextTickMs = System.currentTimeMillis();

    private Driver(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    /** Called by the launcher through this class loader; returns on quit or at the end of the input. */
    public static void run(List<String> modIds, List<String> entrypoints, BufferedReader in, PrintStream out) throws Exception {
        ClassLoader loader = Driver.class.getClassLoader();
        ClientLanguage.load(loader, modIds);
        Driver driver = new Driver(new Minecraft(loader, out), out);
        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint, true, loader).getConstructor().newInstance()).onInitializeClient();
        }
        driver.minecraft.renderFrame(0.0F);
        out.println("ready");
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                out.println("ok quit");
                return;
            }
            try {
                driver.execute(line.split(" +"), line);
                out.println("ok " + line);
            } catch (Throwable failure) {
                failure.printStackTrace();
                out.println("error " + line + ": " + failure);
            }
        }
    }

    private void execute(String[] args, String line) throws IOException, InterruptedException {
        switch (args[0]) {
            case "size" -> this.minecraft.resize(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            case "screen" -> {
                if (!args[1].equals("create_world")) {
                    throw new IllegalArgumentException("unknown screen " + args[1]);
                }
                this.minecraft.setScreen(new CreateWorldScreen(this.minecraft, null));
            }
            case "preset" -> this.createWorldScreen().getUiState().setPreset(args[1]);
            case "datapacks" -> CreateWorldScreen.setDataPackFolder(Path.of(args[1]).toAbsolutePath());
            case "move" -> this.minecraft.mouseMove(number(args[1]), number(args[2]));
            case "click" -> {
                int button = args.length > 3 && args[3].equals("right") ? 1 : 0;
                this.minecraft.mouseMove(number(args[1]), number(args[2]));
                this.minecraft.mousePress(button);
                this.minecraft.mouseRelease(button);
            }
            case "release" -> {
                this.minecraft.mouseMove(number(args[1]), number(args[2]));
                this.minecraft.mouseRelease(0);
            }
            case "drag" -> this.drag(number(args[1]), number(args[2]), number(args[3]), number(args[4]));
            case "scroll" -> {
                this.minecraft.mouseMove(number(args[1]), number(args[2]));
                this.minecraft.mouseScroll(number(args[3]));
            }
            case "key" -> this.minecraft.keyPress(keyCode(args[1]), 0);
            case "type" -> line.substring(line.indexOf(' ') + 1).codePoints().forEach(this.minecraft::charTyped);
            case "wait" -> this.runFrames(Long.parseLong(args[1]));
            case "shot" -> ImageIO.write(this.minecraft.lastFrame(), "png", new File(args[1]));
            case "text" -> this.minecraft.lastFrameTexts().forEach(text -> this.out.println("text " + text));
            case "create" -> this.createWorldScreen().onCreate();
            case "player" -> this.minecraft.player.moveTo(number(args[1]), number(args[2]), (float) number(args[3]));
            case "bind" -> this.minecraft.options.keyMapping(args[1]).setKey(InputConstants.Type.KEYSYM.getOrCreate(keyCode(args[2])));
            case "threads" -> Thread.getAllStackTraces().keySet().forEach(thread -> this.out.println("thread " + thread.getName()));
            default -> throw new IllegalArgumentException("unknown command");
        }
        if (!args[0].equals("shot") && !args[0].equals("text") && !args[0].equals("threads")) {
            this.minecraft.renderFrame(0.0F);
        }
    }

    private CreateWorldScreen createWorldScreen() {
        Screen screen = this.minecraft.gui.screen();
        if (screen instanceof CreateWorldScreen createWorldScreen) {
            return createWorldScreen;
        }
        throw new IllegalStateException("the Create World screen is not open");
    }

    /** Press at the start, ten moves along the line, release at the end. */
    private void drag(double x1, double y1, double x2, double y2) {
        this.minecraft.mouseMove(x1, y1);
        this.minecraft.mousePress(0);
        for (int step = 1; step <= 10; step++) {
            this.minecraft.mouseMove(x1 + (x2 - x1) * step / 10.0, y1 + (y2 - y1) * step / 10.0);
        }
        this.minecraft.mouseRelease(0);
    }

    /** Frames at about 60 a second and client ticks at 20 a second, for the given real time. */
    private void runFrames(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        this.nextTickMs = Math.max(this.nextTickMs, System.currentTimeMillis() - TICK_MS);
        for (long now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis()) {
            while (now >= this.nextTickMs) {
                this.minecraft.tick();
                this.nextTickMs += TICK_MS;
            }
            this.minecraft.renderFrame(1.0F - (this.nextTickMs - now) / (float) TICK_MS);
            Thread.sleep(Math.max(0L, Math.min(end, now + FRAME_MS) - System.currentTimeMillis()));
        }
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static int keyCode(String name) {
        String upper = name.toUpperCase();
        if (upper.length() == 1 && (Character.isLetter(upper.charAt(0)) || Character.isDigit(upper.charAt(0)))) {
            return upper.charAt(0);
        }
        Integer code = NAMED_KEYS.get(upper);
        if (code == null) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        return code;
    }
}
