/*
 * Holds a single constant integer ID for a raw resource.
 */
package com.i7391.i7391App;

public final class R$raw {
    public static final int beep=0x7f0d0000;

    /**
     * A private constructor blocks instantiation.
     */
    private R$raw() {}
}
