/*
 * A static logging facade over android.util.Log that writes every message under one shared tag and
 * drops all output when disabled. The flag and the tag belong to the whole process and change only
 * through init; until init is called, logging is on and the default tag is used. The short names
 * d, i and e forward to debug, info and error.
 */
package common.util.log;

import android.util.Log;

/** The app's one logger, over android.util.Log; init() sets whether it logs and its tag. */
public final class Logger {
    private static boolean enabled = true;
    private static String tag = "GalleryVault";

    private Logger() {
    }

    public static void init(boolean enable, String logTag) {
        enabled = enable;
        tag = logTag;
    }

    public static void log(String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void log(String msg, Object... args) {
        // Arrays.toString formats the arguments; for example, log("load", 3, "a") writes "load [3,
        // a]" at verbose level.
        log(msg + " " + java.util.Arrays.toString(args));
    }

    public static void debug(String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void error(String msg, Throwable t) {
        if (enabled) Log.e(tag, msg, t);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }
}
