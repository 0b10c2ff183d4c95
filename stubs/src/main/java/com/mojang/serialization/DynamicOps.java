// Stand-in for DataFixerUpper's DynamicOps (how a codec reads and writes one data format); not the library's code.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The lookups give null where the library's DynamicOps returns a DataResult error.
 */
public interface DynamicOps<T> {
    T createNumeric(Number value);

    T createString(String value);

    T createList(List<T> values);

    /** Keeps the map's order. */
    T createMap(Map<String, T> fields);

    /** Null when the input is not a number. */
    @Nullable Number getNumberValue(@Nullable T input);

    /** Null when the input is not a string. */
    @Nullable String getStringValue(@Nullable T input);

    /** Null when the input is not a list. */
    @Nullable List<T> getList(@Nullable T input);

    /** Null when the input is not a map or has no such field. */
    @Nullable T get(@Nullable T input, String key);

    default T getField(T input, String key) {
        T value = get(input, key);
        if (value == null) {
            throw new IllegalArgumentException("Missing field " + key);
        }
        return value;
    }

    default Number getNumber(T input, String key) {
        Number value = getNumberValue(getField(input, key));
        if (value == null) {
            throw new IllegalArgumentException("Not a number: " + key);
        }
        return value;
    }

    default String getString(T input, String key) {
        String value = getStringValue(getField(input, key));
        if (value == null) {
            throw new IllegalArgumentException("Not a string: " + key);
        }
        return value;
    }
}
