package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.cw;

/**
 * Wraps a cw delegate and forwards event logging to it; instances are obtained through the static
 * factory rather than built directly.
 */
public final class a_2 {
    private final cw a;

    public static class c {

    }

    public static class b {

    }

    public static class a_3 {

    }

    public static a_2 a(final Context context) {
        return cw.a(context).n();
    }

    public a_2(final cw delegate) {
        // The delegate is checked before being stored, so every later call can dereference it
        // without a null test.
        com.google.android.gms.common.internal.c.a(delegate);
        this.a = delegate;
    }

    public void a(final String str, final Bundle bundle) {
        this.a.m().a(str, bundle);
    }
}
