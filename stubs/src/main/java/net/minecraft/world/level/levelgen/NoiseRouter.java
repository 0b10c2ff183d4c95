// Stand-in for Minecraft's NoiseRouter: the density functions that give the climate; not the game's code.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Only the six climate functions are kept. Minecraft's router also holds the final density,
 * aquifer and ore-vein functions, whose keys this codec ignores.
 */
public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
        DensityFunction erosion, DensityFunction depth, DensityFunction ridges) {
    private static final List<String> FIELDS = List.of("temperature", "vegetation", "continents", "erosion", "depth", "ridges");

    public static final Codec<NoiseRouter> CODEC = new Codec<>() {
        @Override
        public <T> T encode(DynamicOps<T> ops, NoiseRouter input) {
            Map<String, T> fields = new LinkedHashMap<>();
            List<DensityFunction> functions = input.functions();
            for (int i = 0; i < FIELDS.size(); i++) {
                fields.put(FIELDS.get(i), DensityFunctions.DIRECT_CODEC.encode(ops, functions.get(i)));
            }
            return ops.createMap(fields);
        }

        @Override
        public <T> NoiseRouter decode(DynamicOps<T> ops, T input) {
            return of(FIELDS.stream().map(name -> DensityFunctions.DIRECT_CODEC.decode(ops, ops.getField(input, name))).toList());
        }
    };

    private static NoiseRouter of(List<DensityFunction> f) {
        return new NoiseRouter(f.get(0), f.get(1), f.get(2), f.get(3), f.get(4), f.get(5));
    }

    private List<DensityFunction> functions() {
        return List.of(this.temperature, this.vegetation, this.continents, this.erosion, this.depth, this.ridges);
    }

    public NoiseRouter mapAll(UnaryOperator<DensityFunction> visitor) {
        return of(functions().stream().map(function -> function.mapAll(visitor)).toList());
    }
}
