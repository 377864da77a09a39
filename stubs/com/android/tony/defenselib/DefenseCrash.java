// Stand-in for DefenseCrash, a crash guard: exceptions thrown on the main looper, and uncaught ones on other threads,
// go to the installed handler and the app goes on.
package com.android.tony.defenselib;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class DefenseCrash {
    private static Handler sMain;
    private static IExceptionHandler sHandler;

    private DefenseCrash() {
    }

    public interface IExceptionHandler {
        /** duringFrame: thrown while a frame was laid out or drawn, so the screen may be half updated. */
        void onCaughtException(Thread thread, Throwable throwable, boolean mainThread, boolean duringFrame);
    }

    public static void initialize(Context context) {
        sMain = new Handler(Looper.getMainLooper());
    }

    public static void install(IExceptionHandler handler) {
        if (sMain == null) throw new IllegalStateException("DefenseCrash.initialize must run first");
        sHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> report(thread, throwable, false));
        // The guard takes over the main loop from inside a message. Under Robolectric the test thread steps the
        // main looper itself and a loop of our own would never return, so there only other threads are guarded.
        if (!"robolectric".equals(Build.FINGERPRINT)) sMain.post(DefenseCrash::loopGuarded);
    }

    private static void loopGuarded() {
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable throwable) {
                report(Thread.currentThread(), throwable, true);
            }
        }
    }

    private static void report(Thread thread, Throwable throwable, boolean mainThread) {
        boolean duringFrame = false;
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element.getClassName().startsWith("android.view.Choreographer")) duringFrame = true;
        }
        sHandler.onCaughtException(thread, throwable, mainThread, duringFrame);
    }
}
