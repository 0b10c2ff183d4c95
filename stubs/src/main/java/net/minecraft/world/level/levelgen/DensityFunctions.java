// Stand-in for Minecraft's DensityFunctions: the stand-in's own small algebra of density functions; not the game's code.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * JSON forms: a number (constant), a string (reference to a registered function, resolved through the
 * RegistryOps provider), or an object with "type": minecraft:noise (noise, xz_scale, y_scale), minecraft:add /
 * minecraft:mul (argument1, argument2), minecraft:clamp (input, min, max), minecraft:y (the block's y).
 */
public final class DensityFunctions {
    /**
     * Only constants, references and the noise, add, mul, clamp and y forms are handled. Any other
     * type that Minecraft's data packs use, such as spline, interpolated or y_clamped_gradient,
     * throws on decode here, where Minecraft's codec reads it.
     */
    public static final Codec<DensityFunction> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> T encode(DynamicOps<T> ops, DensityFunction function) {
            if (function instanceof Reference reference) {
                return ops.createString(reference.function().unwrapKey().orElseThrow().identifier().toString());
            }
            if (function instanceof Constant constant) {
                return ops.createNumeric(constant.value());
            }
            Map<String, T> fields = new LinkedHashMap<>();
            switch (function) {
                case Noise noise -> {
                    fields.put("type", ops.createString("minecraft:noise"));
                    fields.put("noise", ops.createString(noise.noise().identifier().toString()));
                    fields.put("xz_scale", ops.createNumeric(noise.xzScale()));
                    fields.put("y_scale", ops.createNumeric(noise.yScale()));
                }
                case TwoArgument two -> {
                    fields.put("type", ops.createString(two.multiply() ? "minecraft:mul" : "minecraft:add"));
                    fields.put("argument1", encode(ops, two.argument1()));
                    fields.put("argument2", encode(ops, two.argument2()));
                }
                case Clamp clamp -> {
                    fields.put("type", ops.createString("minecraft:clamp"));
                    fields.put("input", encode(ops, clamp.input()));
                    fields.put("min", ops.createNumeric(clamp.min()));
                    fields.put("max", ops.createNumeric(clamp.max()));
                }
                case BlockY ignored -> fields.put("type", ops.createString("minecraft:y"));
                default -> throw new IllegalArgumentException("Cannot encode " + function);
            }
            return ops.createMap(fields);
        }

        @Override
        public <T> DensityFunction decode(DynamicOps<T> ops, T input) {
            String id = ops.getStringValue(input);
            if (id != null) {
                if (!(ops instanceof RegistryOps<T> registryOps)) {
                    throw new IllegalArgumentException("A reference to " + id + " needs registry ops");
                }
                ResourceKey<DensityFunction> key = ResourceKey.create(Registries.DENSITY_FUNCTION, Identifier.tryParse(id));
                return new Reference(registryOps.lookup(Registries.DENSITY_FUNCTION).get(key)
                        .orElseThrow(() -> new IllegalArgumentException("Unknown density function " + id)));
            }
            Number number = ops.getNumberValue(input);
            if (number != null) {
                return new Constant(number.doubleValue());
            }
            String type = ops.getString(input, "type");
            return switch (type) {
                case "minecraft:noise" -> new Noise(
                        ResourceKey.create(Registries.NOISE, Identifier.tryParse(ops.getString(input, "noise"))),
                        ops.getNumber(input, "xz_scale").doubleValue(), ops.getNumber(input, "y_scale").doubleValue(), null);
                case "minecraft:add", "minecraft:mul" -> new TwoArgument(type.equals("minecraft:mul"),
                        decode(ops, ops.getField(input, "argument1")), decode(ops, ops.getField(input, "argument2")));
                case "minecraft:clamp" -> new Clamp(decode(ops, ops.getField(input, "input")),
                        ops.getNumber(input, "min").doubleValue(), ops.getNumber(input, "max").doubleValue());
                case "minecraft:y" -> new BlockY();
                default -> throw new IllegalArgumentException("Unknown density function type " + type);
            };
        }
    };

    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public record Constant(double value) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return this.value;
        }

        @Override
        public DensityFunction mapAll(UnaryOperator<DensityFunction> visitor) {
            return visitor.apply(this);
        }
    }

    /** A named noise; it yields values once RandomState has bound a seeded instance to it. */
    public record Noise(ResourceKey<NormalNoise.NoiseParameters> noise, double xzScale, double yScale, NormalNoise instance)
            implements DensityFunction {
        public Noise bind(NormalNoise instance) {
            return new Noise(this.noise, this.xzScale, this.yScale, instance);
        }

        @Override
        public double compute(FunctionContext context) {
            // A noise left unbound throws a NullPointerException here. Decode leaves the instance
            // null until RandomState binds one. Minecraft's noise holder instead gives 0 when no
            // noise is bound.
            return this.instance.getValue(context.blockX() * this.xzScale, context.blockY() * this.yScale, context.blockZ() * this.xzScale);
        }

        @Override
        public DensityFunction mapAll(UnaryOperator<DensityFunction> visitor) {
            return visitor.apply(this);
        }
    }

    public record TwoArgument(boolean multiply, DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            // Both arguments are always computed. Minecraft's multiply skips the second argument
            // when the first is 0 and returns 0. So a second argument that gives NaN or infinity
            // yields NaN here but 0 in the game.
            double first = this.argument1.compute(context);
            double second = this.argument2.compute(context);
            return this.multiply ? first * second : first + second;
        }

        @Override
        public DensityFunction mapAll(UnaryOperator<DensityFunction> visitor) {
            return visitor.apply(new TwoArgument(this.multiply, this.argument1.mapAll(visitor), this.argument2.mapAll(visitor)));
        }
    }

    public record Clamp(DensityFunction input, double min, double max) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return Math.max(this.min, Math.min(this.max, this.input.compute(context)));
        }

        @Override
        public DensityFunction mapAll(UnaryOperator<DensityFunction> visitor) {
            return visitor.apply(new Clamp(this.input.mapAll(visitor), this.min, this.max));
        }
    }

    public record BlockY() implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return context.blockY();
        }

        @Override
        public DensityFunction mapAll(UnaryOperator<DensityFunction> visitor) {
            return visitor.apply(this);
        }
    }

    /** A registered function by key; mapping inlines the referenced function. */
    public record Reference(Holder<DensityFunction> function) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return this.function.value().compute(context);
        }

        @Override
        public DensityFunction mapAll(UnaryOperator<DensityFunction> visitor) {
            return this.function.value().mapAll(visitor);
        }
    }
}
