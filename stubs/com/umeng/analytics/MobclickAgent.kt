// Stand-in for Umeng's page statistics (the service can't be reached here): each page's resume
// and pause is recorded and logged.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    /** Each page event in order, as "resume Page" or "pause Page". */
    val pageEvents = ArrayList<String>()

    fun onResume(context: Context) = record("resume", context)

    fun onPause(context: Context) = record("pause", context)

    private fun record(event: String, context: Context) {
        val entry = event + " " + context.javaClass.simpleName
        pageEvents.add(entry)
        Log.i("MobclickAgent", entry)
    }
}
