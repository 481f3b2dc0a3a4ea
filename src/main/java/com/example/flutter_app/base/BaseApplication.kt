package com.example.flutter_app.base

import android.app.Application
import com.tencent.qcloud.tim.uikit.TUIKit
import com.umeng.commonsdk.UMConfigure

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    fun initTUIKit() {
        TUIKit.init(this, IM_SDK_APP_ID)
    }

    fun initUMeng() {
        UMConfigure.init(this, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    companion object {
        // The app's settings: its SDKAppID from the IM console, and its Umeng app key and channel.
        const val IM_SDK_APP_ID = 0
        const val UMENG_APP_KEY = "umeng-app-key"
        const val UMENG_CHANNEL = "default"

        private lateinit var app: BaseApplication

        fun instance() = app
    }
}
