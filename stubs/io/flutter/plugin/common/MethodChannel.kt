// Stand-in for Flutter's MethodChannel: registers its handler with the BinaryMessenger stand-in and records invokeMethod calls there.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Has no error method, which Flutter's Result also declares.
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMethodCallHandler(name, handler)
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.invokeMethod(name, MethodCall(method, arguments))
    }
}
