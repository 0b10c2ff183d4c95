// Stand-in for DataFixerUpper's Codec (encode and decode a value through any DynamicOps); not the library's code.
package com.mojang.serialization;

public interface Codec<A> {
    /** Writes the value; throws on failure. */
    <T> T encode(DynamicOps<T> ops, A input);

    /** Reads the value; throws on failure. */
    <T> A decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        try {
            return DataResult.success(encode(ops, input));
        } catch (RuntimeException exception) {
            return DataResult.error(String.valueOf(exception.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decode(ops, input));
        } catch (RuntimeException exception) {
            return DataResult.error(String.valueOf(exception.getMessage()));
        }
    }
}
