/*
 * Helpers that let Robolectric tests run the paused main looper until a condition holds, a
 * coroutine finishes or an activity starts another one. Each gives up after 20 seconds of
 * wall-clock time. idleUntil only runs tasks that are already due. runUntil and nextStarted also
 * move the looper clock forward in 50 ms steps, so posted delays fire. runOnMain builds on
 * idleUntil.
 */
package com.draroria.earnmore

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Drives the main looper until [done] holds, as a device would between frames (20 s at most). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        // The deadline is real time, not looper time, so runUntil can advance the looper clock far
        // past 20 s before it times out.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets background threads make progress between checks, for work the
        // looper alone cannot finish.
        Thread.sleep(5)
    }
}

/** Lets time pass on the main looper's clock (50 ms a step) until [done] holds, as the app's delays need (20 s at most). */
fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** Runs a suspend block on the main dispatcher, driving the main looper until it completes. */
fun <T> runOnMain(block: suspend CoroutineScope.() -> T): T {
    val job = MainScope().async(block = block)
    // The job is posted to the main looper, so it advances only while that looper is idled. Once
    // it is complete, runBlocking on await returns at once, giving its value or rethrowing its
    // exception.
    idleUntil { job.isCompleted }
    return runBlocking { job.await() }
}

/** Advances the main looper with its clock until [activity] starts another activity; returns that intent. */
fun nextStarted(activity: Activity): Intent {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        // The intent is checked before the clock moves, so an activity that was already started is
        // returned without advancing time.
        shadowOf(activity).nextStartedActivity?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}
