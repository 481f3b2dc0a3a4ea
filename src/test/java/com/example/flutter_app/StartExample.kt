/*
 * Runs the app's start as a script driven by system properties. "notifications=off" turns
 * notifications off, "joinedGroups" fills the group stub, and "calls" lists the steps. Each step
 * is sent to MainActivity, then show() prints only what is new since the last step, using counters
 * of Dart calls, broadcasts and toasts and the last dialog seen. It also remembers the last
 * started intent and the last app screen built, which the "back" and "pick" steps act on.
 */
package com.example.flutter_app

import android.app.*
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.*
import android.webkit.WebView
import android.widget.*
import com.google.gson.*
import com.tencent.imsdk.v2.*
import com.umeng.analytics.MobclickAgent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.FileInputStream

// The start, outside the normal test run: Android's and Dart's part. It launches MainActivity as
// the launcher does, sends the calls of -Dcalls ("method {json}" split by ";"; "back" and
// "pick FILE" act for the user on the last screen) and prints what comes back.
@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * With LONG_OR_DOUBLE, the JSON number 5 becomes the Long 5, not the Double 5.0 that Gson
     * gives by default, so arguments match what Dart would send.
     */
    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private var toasts = 0
    private var dialog: Any? = null
    private var sent = 0
    private var broadcasts = 0
    private var last: Intent? = null
    private var screen: Activity? = null

    @Test
    fun start() {
        if (System.getProperty("notifications") == "off") {
            shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        }
        // The format is "user:group,group" entries separated by spaces. For example,
        // "alice:Family,Work" maps alice to the groups Family and Work, and entries without a
        // colon are skipped.
        for (entry in System.getProperty("joinedGroups", "").split(" ").filter { it.contains(":") }) {
            V2TIMGroupManager.joinedGroups[entry.substringBefore(":")] = entry.substringAfter(":").split(",").map { V2TIMGroupInfo(it) }
        }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        println("launch: $launch")
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val main = controller.get()
        val dart = main.flutterEngine!!.dartExecutor
        show(main)
        for (entry in System.getProperty("calls", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $entry")
            // An entry without a space gives an empty rest, which Gson reads as null, so that call
            // carries no arguments.
            val name = entry.substringBefore(" ")
            val rest = entry.substringAfter(" ", "")
            when (name) {
                "back" -> screen!!.let {
                    it.onBackPressed()
                    shadowOf(main).receiveResult(last, shadowOf(it).resultCode, shadowOf(it).resultIntent)
                }
                "pick" -> {
                    val video = Uri.parse("content://media/external/video/1")
                    shadowOf(app.contentResolver).registerInputStream(video, FileInputStream(rest))
                    shadowOf(main).receiveResult(last, Activity.RESULT_OK, Intent().setData(video))
                    // The step waits up to 500 × 10 ms for at least two new calls to Dart beyond
                    // those already printed.
                    for (i in 0 until 500) {
                        if (dart.callsToDart.size >= sent + 2) break
                        Thread.sleep(10)
                        shadowOf(Looper.getMainLooper()).idle()
                    }
                }
                else -> dart.callFromDart("im.io.flutter", name, gson.fromJson(rest, Any::class.java)).reply?.let { println("reply: $it") }
            }
            show(main)
        }
        // Pausing adds the final pause to the page statistics printed next.
        controller.pause()
        println("page statistics: " + MobclickAgent.pageEvents)
    }

    private fun show(main: MainActivity) {
        // Idling first lets posted work finish, so this step's effects are complete before
        // printing.
        shadowOf(Looper.getMainLooper()).idle()
        val calls = main.flutterEngine!!.dartExecutor.callsToDart
        calls.drop(sent).forEach { println("to Dart: $it") }
        sent = calls.size
        shadowOf(app).broadcastIntents.drop(broadcasts).forEach { println("broadcast: ${it.action} " + extras(it)) }
        broadcasts = shadowOf(app).broadcastIntents.size
        while (true) {
            // This drains every activity started since the last step, and last ends as the newest
            // one.
            val intent = shadowOf(app).nextStartedActivity ?: break
            last = intent
            println("started: action=${intent.action} component=${intent.component?.flattenToShortString()} data=${intent.data} type=${intent.type} extras=" + extras(intent))
            // Only this app's own activities are built and printed as screens. Others, such as a
            // browser, are only listed.
            if (intent.component?.packageName == app.packageName) {
                @Suppress("UNCHECKED_CAST")
                screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                println("screen ${screen!!.javaClass.simpleName}: " + texts(screen!!.window.decorView))
            }
        }
        // Several toasts within one step still print only the newest.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: " + (ShadowToast.getLatestToast().view?.let { texts(it) } ?: ShadowToast.getTextOfLatestToast()))
        }
        val shown = ShadowDialog.getLatestDialog()
        if (shown != null && shown != dialog) {
            dialog = shown
            println("dialog: " + texts(shown.window!!.decorView))
        }
    }

    private fun extras(intent: Intent) = intent.extras?.let { extras -> extras.keySet().associateWith { extras.get(it) } }

    /**
     * AdapterView and WebView are both ViewGroups, so they must be matched before the ViewGroup
     * case. Empty texts are dropped.
     */
    private fun texts(view: View): List<String> = when (view) {
        is AdapterView<*> -> (0 until view.count).map { view.getItemAtPosition(it).toString() }
        is WebView -> listOf("page " + shadowOf(view).lastLoadedUrl)
        is TextView -> listOfNotNull(view.text.toString().ifEmpty { null })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
