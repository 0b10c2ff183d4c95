// Stand-in for DataFixerUpper's Lifecycle (how settled a registry's data is); not the library's code.
package com.mojang.serialization;

public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    private Lifecycle() {
    }

    public static Lifecycle stable() {
        return STABLE;
    }
}
