// Stand-in for the Flutter embedding's io.flutter.Log: forwards to android.util.Log.
package io.flutter

object Log {
    @JvmStatic
    fun e(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}
