// Stand-in for Flutter's BinaryMessenger: keeps channel handlers by name and lets a caller play the Dart side.
package io.flutter.plugin.common

class BinaryMessenger {
    private val methodHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val streamHandlers = HashMap<String, EventChannel.StreamHandler>()

    /** Calls made from native code through MethodChannel.invokeMethod, as (channel, call). */
    val invokedMethods = mutableListOf<Pair<String, MethodCall>>()

    internal fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
    }

    internal fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?) {
        if (handler == null) streamHandlers.remove(channel) else streamHandlers[channel] = handler
    }

    internal fun invokeMethod(channel: String, call: MethodCall) {
        invokedMethods += channel to call
    }

    /** As Dart would: sends [call] on [channel]; the reply fills in when native code answers. */
    fun send(channel: String, call: MethodCall): Reply {
        val reply = Reply()
        val handler = methodHandlers[channel]
        // The handler runs at once on the calling thread; real Flutter delivers calls on the
        // platform thread.
        if (handler == null) reply.notImplemented() else handler.onMethodCall(call, reply)
        return reply
    }

    /** As Dart would: starts listening on [channel]; the sink keeps every event native code sends. */
    fun listen(channel: String, arguments: Any? = null): Sink {
        val sink = Sink()
        streamHandlers[channel]?.onListen(arguments, sink)
        return sink
    }

    fun cancel(channel: String, arguments: Any? = null) {
        streamHandlers[channel]?.onCancel(arguments)
    }

    class Reply : MethodChannel.Result {
        @Volatile
        var isAnswered = false
            private set
        var value: Any? = null
            private set
        var isNotImplemented = false
            private set

        override fun success(result: Any?) {
            answer()
            value = result
        }

        override fun notImplemented() {
            answer()
            isNotImplemented = true
        }

        private fun answer() {
            check(!isAnswered) { "Reply already submitted" }
            isAnswered = true
        }
    }

    class Sink : EventChannel.EventSink {
        val events = mutableListOf<Any?>()

        override fun success(event: Any?) {
            events += event
        }
    }
}
