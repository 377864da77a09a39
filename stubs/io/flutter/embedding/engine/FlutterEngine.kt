// Stand-in for the Flutter engine: no Dart VM, only the messenger that channels attach to.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
