package net.draravex.seedviewer.host;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Runs the stand-in launcher as a child process (Mixin allows one transformer per JVM) with a
 * command script, in a working folder whose run/ is the game folder. Running again in the same
 * folder is a restart of the game with the same config files.
 */
public final class HostRun {
    /**
     * This bounds only the wait after standard output has been read to its end.
     */
    private static final long TIMEOUT_SECONDS = 120;

    private final Path workDir;
    private final List<String> output;

    /** One string of a frame: where it was drawn, and its text. */
    public record Text(int x, int y, String text) {
        public int right() {
            // Estimates 6 px per character. "Seed: " at x 100 gives 136, which PreviewMapTest uses
            // to find the seed drawn after it.
            return this.x + 6 * this.text.length();
        }
    }

    private HostRun(Path workDir, List<String> output) {
        this.workDir = workDir;
        this.output = output;
    }

    /** Runs the commands (a final quit is added) and returns once the launcher has exited. */
    public static HostRun run(Path workDir, String... commands) {
        return run(workDir, List.of(), commands);
    }

    /** The same, with options for the launcher's JVM, e.g. -XX:ActiveProcessorCount=4. */
    public static HostRun run(Path workDir, List<String> jvmOptions, String... commands) {
        List<String> script = new ArrayList<>(List.of(commands));
        script.add("quit");
        // Uses the same Java binary and class path as the tests, so the launcher sees the test
        // classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.launch.Launcher"));
        try {
            Process process = new ProcessBuilder(command)
                    .directory(workDir.toFile())
                    .redirectError(workDir.resolve("stderr.txt").toFile())
                    .start();
            // The whole script goes to stdin, then stdin is closed, so the launcher reads end of
            // input after "quit".
            process.getOutputStream().write((String.join("\n", script) + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            // Standard error goes to a file, so only this pipe needs draining. readAllBytes
            // returns once the launcher closes its standard output.
            byte[] stdout = process.getInputStream().readAllBytes();
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // Kills the child so it does not outlive the test.
                process.destroyForcibly();
                throw new IllegalStateException("the launcher did not stop");
            }
            return new HostRun(workDir, new String(stdout, StandardCharsets.UTF_8).lines().toList());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before failing.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(exception);
        }
    }

    /** Every line the launcher printed on standard output. */
    public List<String> output() {
        return this.output;
    }

    /** The "error ..." lines; a clean run has none. */
    public List<String> errors() {
        // Tests pass run::stderr as the message supplier, so a failure shows the launcher's
        // standard error.
        return this.output.stream().filter(line -> line.startsWith("error ")).toList();
    }

    /** The printed lines with the prefix, e.g. "sound " or "thread ", after the index-th (0-based) run of the command. */
    public List<String> linesOf(String command, int index, String prefix) {
        // Starts at -1 so that the first "ok command" makes it 0. The result is the prefixed lines
        // printed since the previous run of the same command, or since the start for index 0.
        int seen = -1;
        List<String> lines = new ArrayList<>();
        for (String line : this.output) {
            if (line.equals("ok " + command)) {
                if (++seen == index) {
                    return lines;
                }
                lines.clear();
            } else if (line.startsWith(prefix)) {
                // Only the prefix is removed. A bare "friends" line therefore becomes "", which
                // InGamePreviewTest counts on.
                lines.add(line.substring(prefix.length()));
            }
        }
        // Thrown when the script ran the command fewer than index + 1 times.
        throw new IllegalArgumentException("the command " + command + " did not run " + (index + 1) + " times");
    }

    /** The strings drawn in the frame that the index-th (0-based) `text` command printed. */
    public List<Text> texts(int index) {
        return this.linesOf("text", index, "text ").stream().map(line -> {
            // A limit of 3 keeps spaces inside the drawn text in the third part.
            String[] parts = line.split(" ", 3);
            return new Text(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2]);
        }).toList();
    }

    /** The names of the live threads printed by the index-th (0-based) `threads` command. */
    public List<String> threads(int index) {
        return this.linesOf("threads", index, "thread ");
    }

    /** The first string of that text dump that contains the fragment, or null. */
    public Text find(int index, String fragment) {
        // Returns null when no string matches, which tests use with assertNull to check that
        // something is absent.
        return this.texts(index).stream().filter(text -> text.text().contains(fragment)).findFirst().orElse(null);
    }

    /** Reads a PNG that a `shot` command wrote, by the name given in the script. */
    public BufferedImage image(String shotName) {
        try {
            return ImageIO.read(this.workDir.resolve(shotName).toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** A file under the game folder, e.g. "config/seedviewer.properties". */
    public Path gameFile(String relative) {
        return this.workDir.resolve("run").resolve(relative);
    }

    /** What the launcher printed on standard error, for failure messages. */
    public String stderr() {
        try {
            return Files.readString(this.workDir.resolve("stderr.txt"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
