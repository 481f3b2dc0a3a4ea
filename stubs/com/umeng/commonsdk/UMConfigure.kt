// Stand-in for Umeng's analytics set-up (the service can't be reached here): init keeps the app
// key and channel.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    var appKey: String? = null
    var channel: String? = null

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
    }
}
