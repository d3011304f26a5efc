/*
 * Wraps android.util.Log: info always logs, while debug logs only after setDebug(true), through a
 * volatile flag shared by the whole process.
 */
package unnamed;

import android.util.Log;

/**
 * @desc: SDK 日志；debug 开关打开时才输出调试日志
 */
public final class AdLog {

    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
