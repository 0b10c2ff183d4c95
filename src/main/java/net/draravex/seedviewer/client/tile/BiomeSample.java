/*
 * Turns biome holders into shared record values that carry a registry key string and a title-cased
 * display name. `from` first looks the holder up in one map. On a miss, `create` interns by key
 * string in a second map, so different holders with the same key get the same record. A holder
 * with no key maps to UNKNOWN. `clearInterned` empties both maps. Display names come from
 * splitting the identifier path on underscores and capitalising the first letter of each piece.
 */
package net.draravex.seedviewer.client.tile;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public record BiomeSample(String registryKey, String displayName) {

    public static final BiomeSample UNKNOWN = new BiomeSample("unregistered", "Unknown");

    private static final ConcurrentMap<String, BiomeSample> INTERNED = new ConcurrentHashMap<>();
    private static final ConcurrentMap<Holder<Biome>, BiomeSample> HOLDER_SAMPLES = new ConcurrentHashMap<>();

    public static BiomeSample from(Holder<Biome> biome) {
        // computeIfAbsent runs `create` at most once per absent holder key, so concurrent callers
        // for the same holder get one record.
        return HOLDER_SAMPLES.computeIfAbsent(biome, BiomeSample::create);
    }

    private static BiomeSample create(Holder<Biome> biome) {
        return biome.unwrapKey()
                .map(key -> intern(key.identifier()))
                .orElse(UNKNOWN);
    }

    private static BiomeSample intern(final Identifier biomeId) {
        final String registryKey = biomeId.toString();
        // The lambda ignores its argument and captures `biomeId` instead, because the display name
        // is built from the Identifier rather than from the string key.
        return INTERNED.computeIfAbsent(registryKey,
                unusedKey -> new BiomeSample(registryKey, displayName(biomeId)));
    }

    public static void clearInterned() {
        HOLDER_SAMPLES.clear();
        INTERNED.clear();
    }

    public static String displayName(Identifier biomeId) {
        return displayNameFromPath(biomeId.getPath());
    }

    public String fullDisplayName() {
        // UNKNOWN's key has no colon. Without this check it would be title-cased to "Unregistered"
        // instead of returning "Unknown".
        if (UNKNOWN.registryKey().equals(this.registryKey())) {
            return UNKNOWN.displayName();
        }
        int separatorIndex = this.registryKey().indexOf(':');
        // Drops the namespace: "minecraft:dark_forest" gives "dark_forest" and then "Dark Forest".
        // A key with no colon, or one ending in a colon, is used whole.
        String path = separatorIndex >= 0 && separatorIndex + 1 < this.registryKey().length()
                ? this.registryKey().substring(separatorIndex + 1)
                : this.registryKey();
        return displayNameFromPath(path);
    }

    private static String displayNameFromPath(String path) {
        String[] parts = path.split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Empty pieces come from leading or doubled underscores, for example "a__b" splits to
            // "a", "", "b", and are skipped so no double spaces appear.
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        // Falls back to the raw path when nothing was appended. For example, "__".split("_")
        // yields no pieces, so "__" is returned unchanged.
        return builder.isEmpty() ? path : builder.toString();
    }

    public String namespace() {
        int separator = this.registryKey().indexOf(':');
        // Requires the colon at index 1 or later, so a key with no colon, or one starting with a
        // colon, is returned whole.
        return separator > 0 ? this.registryKey().substring(0, separator) : this.registryKey();
    }
}
