// Stand-in for the Flutter engine's DartExecutor: holds the BinaryMessenger stand-in.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
