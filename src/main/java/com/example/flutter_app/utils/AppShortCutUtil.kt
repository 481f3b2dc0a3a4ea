/*
 * Sends the badge count to the launcher as a broadcast that names this app's package and launch
 * activity.
 */
package com.example.flutter_app.utils

import android.content.Context
import android.content.Intent

object AppShortCutUtil {
    // Puts the number on the launcher icon through the launcher's badge broadcast.
    fun setCount(count: Int, context: Context) {
        // If the package has no launch intent, the class-name extra is null.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launcher?.className)
        context.sendBroadcast(intent)
    }
}
