// Stand-in for Flutter's EventChannel: registers its StreamHandler with the BinaryMessenger stand-in.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    /**
     * No error or endOfStream, unlike the real EventSink.
     */
    interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setStreamHandler(name, handler)
    }
}
