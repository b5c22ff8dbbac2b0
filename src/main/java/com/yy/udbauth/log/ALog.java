/*
 * Wraps android.util.Log at error, info and debug levels, using a string tag as given or else the
 * tag object's simple class name.
 */
package com.yy.udbauth.log;

import android.util.Log;

public class ALog {
    public static void e(Object tag, String format, Object... args) {
        Log.e(tagOf(tag), format(format, args));
    }

    public static void i(Object tag, String format, Object... args) {
        Log.i(tagOf(tag), format(format, args));
    }

    public static void d(Object tag, String format, Object... args) {
        Log.d(tagOf(tag), format(format, args));
    }

    private static String tagOf(Object tag) {
        // A null tag is not a String, so getClass throws NullPointerException.
        return (tag instanceof String) ? (String) tag : tag.getClass().getSimpleName();
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged verbatim, so a literal % is not parsed as a format
        // specifier.
        return args.length == 0 ? format : String.format(format, args);
    }
}
