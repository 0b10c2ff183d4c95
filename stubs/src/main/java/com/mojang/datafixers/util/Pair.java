// Stand-in for DataFixerUpper's Pair, written from the mod's calls; not the library's code.
package com.mojang.datafixers.util;

/**
 * Identity equality, unlike the library.
 */
public final class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return this.first;
    }

    public S getSecond() {
        return this.second;
    }
}
