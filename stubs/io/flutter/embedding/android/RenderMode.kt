// Stand-in for the Flutter embedding's RenderMode.
package io.flutter.embedding.android

enum class RenderMode { surface, texture }
