// Stand-in for Minecraft's NoiseGeneratorSettings (noise range, router, sea level, spawn climate); not the game's code.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Climate;

/**
 * Only four of Minecraft's settings are kept. The game's record also holds the default block and
 * fluid, a surface rule and generation flags, and its noise part holds cell sizes. This codec
 * neither reads nor writes any of these.
 */
public record NoiseGeneratorSettings(NoiseSettings noise, NoiseRouter noiseRouter, int seaLevel, List<Climate.TargetPoint> spawnTarget) {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD =
            ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> T encode(DynamicOps<T> ops, NoiseGeneratorSettings input) {
            Map<String, T> noise = new LinkedHashMap<>();
            noise.put("min_y", ops.createNumeric(input.noise().minY()));
            noise.put("height", ops.createNumeric(input.noise().height()));
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("noise", ops.createMap(noise));
            fields.put("noise_router", NoiseRouter.CODEC.encode(ops, input.noiseRouter()));
            fields.put("sea_level", ops.createNumeric(input.seaLevel()));
            fields.put("spawn_target", ops.createList(input.spawnTarget().stream().map(point -> Climate.TargetPoint.CODEC.encode(ops, point)).toList()));
            return ops.createMap(fields);
        }

        @Override
        public <T> NoiseGeneratorSettings decode(DynamicOps<T> ops, T input) {
            T noise = ops.getField(input, "noise");
            List<T> spawnTarget = ops.getList(ops.getField(input, "spawn_target"));
            if (spawnTarget == null) {
                throw new IllegalArgumentException("Not a list: spawn_target");
            }
            return new NoiseGeneratorSettings(
                    new NoiseSettings(ops.getNumber(noise, "min_y").intValue(), ops.getNumber(noise, "height").intValue()),
                    NoiseRouter.CODEC.decode(ops, ops.getField(input, "noise_router")),
                    ops.getNumber(input, "sea_level").intValue(),
                    spawnTarget.stream().map(point -> Climate.TargetPoint.CODEC.decode(ops, point)).toList());
        }
    };

    /** The vertical range of the world. */
    public record NoiseSettings(int minY, int height) {
    }
}
