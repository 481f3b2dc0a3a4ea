// Stand-in for Flutter's DartExecutor. It plays Dart's end of the method channels: callFromDart
// reaches the handler that the app set for a channel, and every call the app makes to Dart is kept.
// Values pass as the objects that Flutter's standard codec hands over; there is no codec.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    /** The app's calls to Dart, in order. */
    val callsToDart = ArrayList<MethodCall>()

    val binaryMessenger: BinaryMessenger
        get() = this

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        handlers[channel] = handler
    }

    override fun send(channel: String, call: MethodCall) {
        callsToDart.add(call)
    }

    /** A call from Dart; the reply holds what the handler answered, an error for a RuntimeException. */
    fun callFromDart(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        val handler = handlers[channel] ?: return reply.also { it.notImplemented() }
        try {
            handler.onMethodCall(MethodCall(method, arguments), reply)
        } catch (e: RuntimeException) {
            reply.error(e.javaClass.simpleName, e.message, null)
        }
        return reply
    }

    class Reply : MethodChannel.Result {
        var reply: Any? = null

        override fun success(result: Any?) { reply = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode: $errorMessage" }
        override fun notImplemented() { reply = "notImplemented" }
    }
}
