// Stand-in for the Flutter embedding's FlutterActivityLaunchConfigs (background mode only).
package io.flutter.embedding.android

class FlutterActivityLaunchConfigs {
    enum class BackgroundMode { opaque, transparent }
}
