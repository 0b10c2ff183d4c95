// Stand-in for DataFixerUpper's DataResult (a value or an error message); not the library's code.
package com.mojang.serialization;

import java.util.function.Function;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * An error here holds only the message, with no partial result as DFU's errors can carry.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionFactory) throws E {
        if (this.error != null) {
            throw exceptionFactory.apply(this.error);
        }
        return this.value;
    }
}
