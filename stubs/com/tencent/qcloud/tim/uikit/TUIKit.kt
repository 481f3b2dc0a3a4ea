// Stand-in for Tencent's TUIKit, whose IM servers can't be reached here: init keeps the app's
// context and SDKAppID, login checks the user's values and signs the user in to the V2TIMManager
// stand-in.
package com.tencent.qcloud.tim.uikit

import android.content.Context
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack

object TUIKit {
    var appContext: Context? = null
        private set
    var sdkAppID = 0
        private set

    fun init(context: Context, sdkAppID: Int) {
        appContext = context.applicationContext
        this.sdkAppID = sdkAppID
    }

    fun login(userId: String, userSig: String, callback: IUIKitCallBack) {
        when {
            userId.isEmpty() -> callback.onError("TUIKit", 6017, "userId is empty")
            userSig.isEmpty() -> callback.onError("TUIKit", 70013, "userSig does not match userId")
            else -> {
                V2TIMManager.loginUser = userId
                callback.onSuccess(null)
            }
        }
    }
}
