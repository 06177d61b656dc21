package com.google.android.gms.common.internal;

/**
 * Argument and state checks.
 */
public final class aa
{
    public static void a(final boolean expression, final Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
    
    public static <T> T a(final T reference, final Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
