/*
 * Holds one compile-time boolean constant, true, which javac inlines into each use.
 */
package com.valmelix.transformer.config;

public final class Flags {
    public static final boolean enabled = true;
}
