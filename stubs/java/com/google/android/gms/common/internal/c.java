/*
 * Stand-in for the service library's precondition helper.
 */
package com.google.android.gms.common.internal;

public final class c {

    private c() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
