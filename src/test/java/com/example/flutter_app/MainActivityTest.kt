/*
 * Robolectric tests of MainActivity. Each test sends calls on the "im.io.flutter" channel as Dart
 * would, through the stub DartExecutor, and then idles the main looper. It then reads the effects
 * back from Robolectric shadows (started intents, toasts, dialogs, broadcasts, logs) and from the
 * calls the activity sent to Dart. Stub singletons such as V2TIMGroupManager, UserInfo,
 * UMConfigure and MobclickAgent keep their state between uses, so tests that read that state set
 * or clear it first.
 */
package com.example.flutter_app

import android.app.*
import android.content.*
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.*
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.*
import com.creaunion.cxxz.R
import com.example.flutter_app.base.BaseApplication
import com.example.flutter_app.contact.GroupListActivity
import com.example.flutter_app.utils.*
import com.example.flutter_app.webview.WebViewActivity
import com.tencent.imsdk.v2.*
import com.tencent.qcloud.tim.uikit.TUIKit
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    // The notification setting must be set before the activity is built, because the tests expect
    // the first-launch dialog to be decided during setup().
    private fun launch(notifications: Boolean = true, intent: Intent? = null): MainActivity {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(notifications)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    // Any reply is discarded. Idling the main looper runs work the handler posted, so its effects
    // can be asserted right after.
    private fun MainActivity.call(method: String, arguments: Any? = null) {
        flutterEngine!!.dartExecutor.callFromDart("im.io.flutter", method, arguments)
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Each entry reads "method(arguments)", as the stub MethodCall formats it.
    private val MainActivity.toDart get() = flutterEngine!!.dartExecutor.callsToDart.map { it.toString() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun firstLaunchWithNotificationsOffOffersTheSettings() {
        launch(false, Intent(Intent.ACTION_VIEW, Uri.parse("cxxz://open/page?id=1")))
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertEquals("“活力狮”想给您发送通知", dialog.findViewById<TextView>(R.id.title).text)
        assertEquals("您还没有开启通知权限，请前往设置", dialog.findViewById<TextView>(R.id.message).text)
        assertTrue(ShadowLog.getLogsForTag("DDDDDDDDD").any { it.msg == "host = open path = /page query = id=1" })
        // Tapping the positive button must close the dialog and open this package's notification
        // settings page.
        dialogButton(R.id.positiveButton)
        assertFalse(dialog.isShowing)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("com.creaunion.cxxz", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun theDialogShowsOnlyOnAFirstLaunchWithNotificationsOff() {
        launch(true)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // Clearing the "limits" preferences makes the next launch act as a first launch again, so
        // the dialog appears.
        app.getSharedPreferences("limits", 0).edit().clear().commit()
        launch(false)
        // The negative button must close the dialog without starting anything.
        dialogButton(R.id.negativeButton)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
        launch(false)
        // A third launch, still with notifications off, must show no new dialog, so only the one
        // from the second launch is counted.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun mainPageStartsImAndAnalytics() {
        // The key is cleared first, so a value left by another test can't make the check pass.
        UMConfigure.appKey = null
        launch().call("mainPage")
        // The TUIKit stub keeps the application context, so assertSame proves init was given this
        // app.
        assertSame(app, TUIKit.appContext)
        assertEquals(BaseApplication.IM_SDK_APP_ID, TUIKit.sdkAppID)
        assertEquals(BaseApplication.UMENG_APP_KEY, UMConfigure.appKey)
        assertEquals(BaseApplication.UMENG_CHANNEL, UMConfigure.channel)
    }

    @Test
    fun loginOpensTheUsersGroups() {
        // The stub answers group queries from this map, keyed by the user that TUIKit.login signed
        // in.
        V2TIMGroupManager.joinedGroups["alice"] = listOf(V2TIMGroupInfo("Family"), V2TIMGroupInfo("Work"))
        // The UserInfo singleton may hold true from an earlier test, so the flag is reset to prove
        // the login sets it.
        UserInfo.getInstance().isAutoLogin = false
        val main = launch()
        main.call("mainPage")
        // A successful login must store the user, set auto-login and start an activity. The test
        // then runs that activity as GroupListActivity.
        main.call("callUserAccount", mapOf("userName" to "alice", "userSig" to "sig"))
        assertEquals("alice", UserInfo.getInstance().userId)
        assertTrue(UserInfo.getInstance().isAutoLogin)
        val intent = shadowOf(main).nextStartedActivity
        val groups = Robolectric.buildActivity(GroupListActivity::class.java, intent).setup().get()
            .findViewById<ListView>(R.id.groupList).adapter
        // The adapter's items must be the group names in the order they were stored, here Family
        // then Work.
        assertEquals(listOf("Family", "Work"), (0 until groups.count).map { groups.getItem(it) })
    }

    @Test
    fun refusedOrIncompleteLoginsToastTheReason() {
        val main = launch()
        main.call("mainPage")
        // The TUIKit stub refuses an empty userSig with code 70013. The expected toast is a fixed
        // message, not the stub's own text.
        main.call("callUserAccount", mapOf("userName" to "alice", "userSig" to ""))
        assertEquals("登录失败,请求的UserID与Usersig不匹配。您可以使用控制台上的助手工具运行自检。", toast())
        // An empty user name reaches the stub as code 6017, and the stub's errMsg follows the
        // activity's prefix.
        main.call("callUserAccount", mapOf("userName" to "", "userSig" to "sig"))
        assertEquals("登录失败,userId is empty", toast())
        // A map without "userSig" and a call with no arguments at all are both refused by the
        // activity itself before any login.
        main.call("callUserAccount", mapOf("userName" to "alice"))
        assertEquals("登录失败，userName 为空", toast())
        main.call("callUserAccount")
        assertEquals("登录失败，arguments参数为空", toast())
        // None of the refused logins may start an activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun updateOpensTheUrlInTheBrowser() {
        val main = launch()
        main.call("upDate", mapOf("url" to "https://example.com/app.apk"))
        val intent = shadowOf(main).nextStartedActivity
        // The update url must go to an activity in the "com.android.browser" package, with the url
        // as the intent data.
        assertEquals("com.android.browser", intent.component!!.packageName)
        assertEquals(Uri.parse("https://example.com/app.apk"), intent.data)
    }

    @Test
    fun webPageLoadsGoesFullScreenAndReportsItsReturn() {
        val main = launch()
        main.call("showWebview", mapOf("url" to "https://example.com/", "baseUrl" to "https://example.com", "map" to mapOf("title" to "T")))
        val intent = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val page = controller.get()
        val webView = page.findViewById<WebView>(R.id.webView)
        val fullLayout = page.findViewById<FrameLayout>(R.id.fullLayout)
        assertEquals("https://example.com/", shadowOf(webView).lastLoadedUrl)
        // Besides loading the given url, the page must forbid mixed http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)

        val video = View(page)
        // Showing a custom view, such as a video going full screen, must hide the WebView, put the
        // view first in fullLayout and ask for landscape.
        shadowOf(webView).webChromeClient!!.onShowCustomView(video, null)
        assertEquals(View.GONE, webView.visibility)
        assertSame(video, fullLayout.getChildAt(0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
        // The full-screen window flag is checked only after the orientation change is delivered as
        // a configuration change.
        controller.configurationChange(Configuration(page.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertTrue(page.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        // Hiding the custom view must undo both steps: the WebView is visible again and the page
        // asks for portrait.
        shadowOf(webView).webChromeClient!!.onHideCustomView()
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.requestedOrientation)

        page.onBackPressed()
        // The page's result after back is passed back to MainActivity, followed by a second result
        // with code 1. Together they must leave exactly BACK(666) then RETURN(666) among the calls
        // to Dart.
        shadowOf(main).receiveResult(intent, shadowOf(page).resultCode, null)
        shadowOf(main).receiveResult(intent, 1, null)
        assertEquals(listOf("BACK(666)", "RETURN(666)"), main.toDart)
    }

    @Test
    fun badgeGoesToTheLauncherIcon() {
        launch().call("getbadge", mapOf("badgenum" to 5))
        val badge = shadowOf(app).broadcastIntents.last()
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.action)
        assertEquals(5, badge.getIntExtra("badge_count", 0))
        // The class name must be MainActivity's, which makes it the launch activity found for the
        // package.
        assertEquals(MainActivity::class.java.name, badge.getStringExtra("badge_count_class_name"))
    }

    @Test
    fun pickedVideoReachesDartAsAFile() {
        val main = launch()
        main.call("videoPicker")
        val picker = shadowOf(main).nextStartedActivity
        assertEquals("video/*", picker.type)
        val video = Uri.parse("content://media/external/video/7")
        // Three bytes are registered at a content uri, so the copy the activity makes can be
        // compared byte for byte.
        shadowOf(app.contentResolver).registerInputStream(video, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(video))
        // The file is delivered to Dart asynchronously, so the test idles and polls up to 500
        // times, 10 ms apart (about five seconds), until two calls have reached Dart.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (main.toDart.size == 2) break
            Thread.sleep(10)
        }
        val path = main.flutterEngine!!.dartExecutor.callsToDart[1].arguments as String
        // Dart must first get startLoading(0) and then getVideo with the path of the copied file.
        assertEquals(listOf("startLoading(0)", "getVideo($path)"), main.toDart)
        assertEquals(listOf<Byte>(1, 2, 3), File(path).readBytes().toList())
    }

    @Test
    fun styledToastShowsTheMessageInTheGivenStyle() {
        val main = launch()
        // The colours arrive as Longs, as Dart integers do. 0xFF112233 must end up as the Int
        // colour of the text background, and "long" and "top" must map to LENGTH_LONG and
        // Gravity.TOP.
        main.call("showMyToast", mapOf("msg" to "hi", "length" to "long", "gravity" to "top", "bgcolor" to 0xFF112233, "textcolor" to -1L, "fontSize" to 20))
        val toast = ShadowToast.getLatestToast()
        val text = toast.view!!.findViewById<TextView>(R.id.text)
        assertEquals("hi", text.text)
        assertEquals(0xFF112233.toInt(), (text.background as GradientDrawable).color!!.defaultColor)
        assertEquals(20f, text.textSize)
        assertEquals(Toast.LENGTH_LONG, toast.duration)
        assertEquals(Gravity.TOP, toast.gravity)
        main.call("showMyToast", mapOf("msg" to "bye"))
        // A message without style must be shown as a plain text toast, with no custom view.
        assertNull(ShadowToast.getLatestToast().view)
        assertEquals("bye", toast())
    }

    @Test
    fun pageVisitsAreRecorded() {
        // pageEvents is a singleton list, so it is cleared so that only this activity's events are
        // counted.
        MobclickAgent.pageEvents.clear()
        Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        // Setup must record one resume, and the pause one pause, both named by the activity's
        // simple class name.
        assertEquals(listOf("resume MainActivity", "pause MainActivity"), MobclickAgent.pageEvents)
    }

    @Test
    fun channelCallsWithoutValuesOrResults() {
        val main = launch()
        // Neither an empty url nor a missing one may start an activity.
        main.call("upDate", mapOf("url" to ""))
        main.call("upDate", mapOf<String, Any>())
        assertNull(shadowOf(main).nextStartedActivity)

        main.call("videoPicker")
        // A cancelled pick must send nothing to Dart, not even startLoading.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertTrue(main.toDart.isEmpty())

        main.call("showMyToast", mapOf("msg" to "one", "gravity" to "center"))
        val toast = ShadowToast.getLatestToast()
        main.call("showMyToast", mapOf("msg" to "two"))
        // The second styled message must reuse the first Toast object. With no length or gravity
        // given, it falls back to LENGTH_SHORT and Gravity.BOTTOM, replacing the earlier center.
        assertSame(toast, ShadowToast.getLatestToast())
        assertEquals("two", toast())
        assertEquals(Toast.LENGTH_SHORT, toast.duration)
        assertEquals(Gravity.BOTTOM, toast.gravity)

        // With activity checks on, an intent must resolve to be started. Only a generic https
        // viewer is registered here.
        shadowOf(app).checkActivities(true)
        val viewer = ComponentName("org.example.viewer", "Viewer")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        main.call("upDate", mapOf("url" to "https://example.com/app.apk"))
        // Under those conditions the started intent must name no component, leaving the choice of
        // app to the system.
        assertNull(shadowOf(main).nextStartedActivity.component)
    }
}
