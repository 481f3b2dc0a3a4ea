// Stand-in for TUIKit's ToastUtil: a long toast through the context that TUIKit.init kept.
package com.tencent.qcloud.tim.uikit.utils

import android.widget.Toast
import com.tencent.qcloud.tim.uikit.TUIKit

object ToastUtil {
    fun toastLongMessage(message: String) {
        Toast.makeText(TUIKit.appContext, message, Toast.LENGTH_LONG).show()
    }
}
