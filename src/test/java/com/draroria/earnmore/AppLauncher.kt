/*
 * Starts the app's launch activity under Robolectric against a locally started Backend and reports
 * what ends up on screen. main runs LaunchApp through JUnitCore and turns the result into the
 * process exit code. launch sets Api.SP.customHost to Backend's base URL and builds the first
 * activity from the package's launch intent or from the launch.activity system property. It then
 * repeatedly runs the main looper, taps a consent dialog if one shows and follows any activity
 * started, for at most 20 rounds. Finally it prints the view tree of the last activity and of any
 * showing dialog, and writes the decor view to a PNG under target/launch.
 */
package com.draroria.earnmore

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.brararel.kwnet.Api
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.system.exitProcess

/** The host's part of a start: runs [LaunchApp] the way Android would start the app. */
fun main() {
    // JUnitCore runs the class in this process, so the Robolectric runner named by @RunWith still
    // applies.
    val result = JUnitCore.runClasses(LaunchApp::class.java)
    // Only failures are printed here; a passing run shows just the test's own println output.
    result.failures.forEach { println(it.trace) }
    // Exits with 0 only when every test passed and 1 otherwise, so a calling script can check the
    // result.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * Starts the backend stand-in, points the app at it through the custom-host setting, launches the
 * manifest's MAIN/LAUNCHER activity (or -Dlaunch.activity), follows the activities it starts until the
 * screen settles, then prints what is on screen and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        // The finally block stops Backend, so it is stopped even when a launch step throws.
        val backend = Backend().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // This is set before the first activity is built, so requests made during setup
            // already go to Backend.
            Api.SP.customHost = backend.baseUrl
            println("Application: ${app.javaClass.name} (package ${app.packageName})")
            // An absent or empty launch.activity selects the launch intent; the !! fails the run
            // when the manifest declares none.
            val wanted = System.getProperty("launch.activity").orEmpty()
            val intent = if (wanted.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent().setClassName(app, wanted)
            var activity = start(intent)
            println("Launched: ${activity.javaClass.name}")
            // Each round with no new activity is quiet. Quiet rounds 0 to 3 continue, and the
            // first quiet round after that ends the loop, so an activity started only after
            // several settle rounds is still followed. For example, if A starts B in round 1 and
            // nothing starts in round 4, the loop stops with B on screen.
            for (step in 0 until 20) {
                settle()
                acceptDialog()
                // Starts made through the Application context are checked before those made by the
                // current activity; each call removes the intent it returns from Robolectric's
                // queue.
                val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
                if (next == null) {
                    if (step > 3) break
                    continue
                }
                // The new activity replaces the reference; the previous one is not finished here.
                activity = start(next)
                println("Opened: ${activity.javaClass.name}")
            }
            // One more settle lets the last opened activity finish its pending work before it is
            // printed.
            settle()
            println("Screen: ${activity.javaClass.name}  title: ${activity.title}")
            // ShadowDialog still returns the latest dialog after it is dismissed, so only one that
            // is still showing is reported.
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            print(activity.window.decorView, "  ")
            dialog?.let { println("Dialog on top:"); print(it.window!!.decorView, "  ") }
            // The file is named after the activity's simple class name, so a later run that ends
            // on the same screen overwrites it.
            save(activity.window.decorView, "target/launch/${activity.javaClass.simpleName}.png")
        } finally {
            backend.stop()
        }
    }

    /**
     * Loads the target class by name and drives it through create, start, resume and visible with
     * the intent attached. This requires an explicit component in the intent.
     */
    private fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /**
     * Runs ten rounds, each advancing the main looper by 100 ms of virtual time and then sleeping
     * 100 ms of real time, so work on other threads can post back. That is about one second of
     * each in total.
     */
    private fun settle() {
        repeat(10) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    /** As a person would on a first start: agrees to a dialog that asks for consent. */
    private fun acceptDialog() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return
        // Matches the first shown TextView, depth first, whose text starts with "同意" or is exactly
        // "确定".
        val agree = find(dialog.window!!.decorView) { it is TextView && it.text.toString().let { t -> t.startsWith("同意") || t == "确定" } }
        // A showing dialog without such a view is left open, and the launch loop carries on.
        if (agree != null) {
            println("Tapped \"${(agree as TextView).text}\" in a dialog")
            agree.performClick()
        }
    }

    /**
     * Pre-order, depth-first search. isShown also requires every ancestor to be visible, so the
     * descendants of a hidden view never match either.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (view.isShown && test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /**
     * A view that is GONE or INVISIBLE is skipped together with its whole subtree; each level of
     * children is indented two more spaces.
     */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Only positive ids are looked up; an id without a resource entry throws, and runCatching
        // turns that into no suffix.
        val id = if (view.id > 0) runCatching { "#" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        // A quoted text suffix is added only for TextViews, subclasses included, whose text is
        // non-empty.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id [${view.left},${view.top} ${view.width}x${view.height}]$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }

    private fun save(view: View, path: String) {
        // createBitmap throws on a zero width or height, so a view that is not laid out yet is not
        // saved.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // With GraphicsMode NATIVE, drawing into the canvas produces real pixels.
        view.draw(Canvas(bitmap))
        // Parent directories are created first; the quality value is ignored for PNG, which is
        // lossless.
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $path (${view.width}x${view.height})")
    }
}
