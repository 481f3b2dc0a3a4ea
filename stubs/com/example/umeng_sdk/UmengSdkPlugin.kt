// Stand-in for the native side of the Umeng Flutter plugin, whose Dart side isn't here: it keeps
// the context for its calls.
package com.example.umeng_sdk

import android.content.Context

object UmengSdkPlugin {
    var appContext: Context? = null
        private set

    fun setContext(context: Context) {
        appContext = context
    }
}
