// Stand-in for Flutter's method channel classes: a channel passes calls between the app and Dart
// through its messenger.
package io.flutter.plugin.common

/**
 * Flutter's BinaryMessenger carries encoded byte buffers, whereas this stub passes MethodCall
 * objects and handlers directly.
 */
interface BinaryMessenger {
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)
    fun send(channel: String, call: MethodCall)
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?

    override fun toString() = "$method($arguments)"
}

class MethodChannel(private val messenger: BinaryMessenger?, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger!!.setMethodCallHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?) = messenger!!.send(name, MethodCall(method, arguments))
}
