// Stand-in for Minecraft's client language: en_us.json of each namespace, read from the class path. Not the game's code.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class ClientLanguage {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private ClientLanguage() {
    }

    /** Reads assets/NAMESPACE/lang/en_us.json for each namespace that has one. */
    public static void load(ClassLoader loader, List<String> namespaces) {
        for (String namespace : namespaces) {
            // Only en_us is read, while Minecraft layers the selected language over it.
            try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    /** An unknown key reads as itself, so a missing translation shows up in the text. */
    public static String get(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
