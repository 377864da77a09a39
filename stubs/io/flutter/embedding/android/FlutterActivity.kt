// Stand-in for the Flutter embedding's FlutterActivity: a plain Activity that shows its initial route as text and hands a FlutterEngine stand-in to configureFlutterEngine.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    /** The engine built in onCreate; tests reach the channels through its dartExecutor.binaryMessenger. */
    var flutterEngine: FlutterEngine? = null
        private set

    /** The Dart route this page was opened on (as NewEngineIntentBuilder.initialRoute put it). */
    val initialRoute: String
        get() = intent?.getStringExtra(EXTRA_ROUTE) ?: "/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.transparent) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Shows the route as plain text where the real activity attaches a FlutterView running
        // Dart.
        setContentView(TextView(this).apply { text = initialRoute })
        val engine = FlutterEngine()
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    /** Hook for subclasses; there are no plugins to register in the stand-in. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }

    open fun getRenderMode(): RenderMode =
        if (getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.opaque) RenderMode.surface
        else RenderMode.texture

    open fun getBackgroundMode(): FlutterActivityLaunchConfigs.BackgroundMode =
        intent?.getStringExtra(EXTRA_BACKGROUND_MODE)
            ?.let { FlutterActivityLaunchConfigs.BackgroundMode.valueOf(it) }
            ?: FlutterActivityLaunchConfigs.BackgroundMode.opaque

    protected class NewEngineIntentBuilder(private val activityClass: Class<out FlutterActivity>) {
        private var initialRoute = "/"
        private var backgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.opaque

        fun initialRoute(initialRoute: String) = apply { this.initialRoute = initialRoute }

        fun backgroundMode(backgroundMode: FlutterActivityLaunchConfigs.BackgroundMode) =
            apply { this.backgroundMode = backgroundMode }

        fun build(context: Context): Intent = Intent(context, activityClass)
            .putExtra(EXTRA_ROUTE, initialRoute)
            .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name)
    }

    private companion object {
        const val EXTRA_ROUTE = "route"
        const val EXTRA_BACKGROUND_MODE = "background_mode"
    }
}
