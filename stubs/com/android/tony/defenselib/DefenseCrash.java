// Stand-in for DefenseCrash, a crash guard: an exception no code catches, on any thread (the main thread included, e.g.
// one thrown in a coroutine on the main dispatcher), goes to the installed handler instead of ending the app.
package com.android.tony.defenselib;

import android.content.Context;
import android.os.Looper;

public final class DefenseCrash {
    private static Looper sMain;
    private static IExceptionHandler sHandler;

    private DefenseCrash() {
    }

    public interface IExceptionHandler {
        /** duringFrame: thrown while a frame was laid out or drawn, so the screen may be half updated. */
        void onCaughtException(Thread thread, Throwable throwable, boolean mainThread, boolean duringFrame);
    }

    public static void initialize(Context context) {
        sMain = Looper.getMainLooper();
    }

    public static void install(IExceptionHandler handler) {
        if (sMain == null) throw new IllegalStateException("DefenseCrash.initialize must run first");
        sHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler(DefenseCrash::report);
    }

    private static void report(Thread thread, Throwable throwable) {
        boolean duringFrame = false;
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element.getClassName().startsWith("android.view.Choreographer")) duringFrame = true;
        }
        sHandler.onCaughtException(thread, throwable, thread == sMain.getThread(), duringFrame);
    }
}
