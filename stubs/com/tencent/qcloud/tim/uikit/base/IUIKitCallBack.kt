// Stand-in for TUIKit's callback interface.
package com.tencent.qcloud.tim.uikit.base

interface IUIKitCallBack {
    fun onSuccess(data: Any?)
    fun onError(module: String, errCode: Int, errMsg: String)
}
