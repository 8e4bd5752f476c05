/*
 * Holds the static hook that MessageActivety calls with its Context.
 */
package com.zenbevio.cs;

import android.content.Context;

@SuppressWarnings("unused")
public class q {

    // Intentionally does nothing.
    public static void quit(final Context context) {
    }
}
