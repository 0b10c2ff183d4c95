// Stand-in for Minecraft's Biome: here only the climate point the multi-noise source places it at; not the game's code.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** A biome without a climate point is registered but never placed by the multi-noise source. */
public record Biome(@Nullable Climate.TargetPoint climate) {
    public static final Codec<Biome> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> T encode(DynamicOps<T> ops, Biome input) {
            Map<String, T> fields = new LinkedHashMap<>();
            if (input.climate() != null) {
                fields.put("climate", Climate.TargetPoint.CODEC.encode(ops, input.climate()));
            }
            return ops.createMap(fields);
        }

        @Override
        public <T> Biome decode(DynamicOps<T> ops, T input) {
            T climate = ops.get(input, "climate");
            return new Biome(climate == null ? null : Climate.TargetPoint.CODEC.decode(ops, climate));
        }
    };
}
