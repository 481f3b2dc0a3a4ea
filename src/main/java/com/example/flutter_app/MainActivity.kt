/*
 * Hosts the Flutter screen and serves one method channel through which Dart asks native Android
 * code to log into the chat SDK, open a download link, show a web page, set the launcher badge,
 * pick a video, show a styled toast or start the chat and analytics SDKs. configureFlutterEngine
 * installs a handler that dispatches on the method name. Activities started from that handler
 * report back through onActivityResult, which answers Dart by invoking methods on a new channel
 * with the same name. A picked video's file path is resolved on a worker thread and passed to
 * handler, which calls into Dart from the main thread. onCreate shows a notification-permission
 * prompt only on the first launch recorded in the "limits" preferences.
 */
package com.example.flutter_app

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import com.creaunion.cxxz.R
import com.example.flutter_app.webview.WebViewActivity
import com.example.flutter_app.base.BaseApplication
import com.example.flutter_app.contact.GroupListActivity
import com.example.flutter_app.utils.AppShortCutUtil
import com.example.flutter_app.utils.CustomDialog
import com.example.flutter_app.utils.FileUtils
import com.example.flutter_app.utils.UserInfo
import com.example.umeng_sdk.UmengSdkPlugin
import com.google.gson.Gson
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.umeng.analytics.MobclickAgent

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {

    /**
     * The Dart side must open a channel with this exact name; handler and onActivityResult reuse
     * it to call back into Dart.
     */
    private val CHANNEL = "im.io.flutter"
    private val TAG = "MainActivity"
    /**
     * Holds the last toast from showMyToast, so a new call can replace it instead of stacking
     * another toast.
     */
    private var mToast: Toast? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Deep-link data is only logged here and is not passed on to Dart.
        val uri = intent.data
        if (uri != null) {
            Log.e("DDDDDDDDD", "scheme:" + getIntent().scheme)
            Log.i("DDDDDDDDD", "host = " + uri.host + " path = " + uri.path + " query = " + uri.query)
        }

        val sharedPreferences=getSharedPreferences("limits", Context.MODE_PRIVATE)
        // Defaults to true, so a fresh install runs setlimits.
        val isFirst=sharedPreferences.getBoolean("first",true)

        if(isFirst){
            setlimits()
            // The flag is cleared even when notifications were already on, so the dialog can
            // appear at most on that first launch; commit() writes it before returning.
            sharedPreferences.edit().putBoolean("first",false).commit()
        }



    }


    /**
     * Shows the dialog only when the app's notifications are disabled; its positive button opens
     * the most specific settings screen the running API level offers.
     */
    fun setlimits() {
        val notification = NotificationManagerCompat.from(this)
        val isEnableNotification = notification.areNotificationsEnabled()
        if (!isEnableNotification) {
           val builder=CustomDialog.Builder(this)
            builder.setMessage("您还没有开启通知权限，请前往设置")
            builder.setTitle("“活力狮”想给您发送通知")
            builder.setPositiveButton("去设置"
            ) { di, id ->
                di.dismiss()
                //跳转到系统的通知控制页面
                val intent = Intent()
                // The checks run from the newest API level down. API 26 and up use the official
                // notification-settings action, 21 to 25 use the extra keys read by those
                // releases, 19 gets the app details page, and the last branch catches 15 to 18 and
                // 20.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //直接跳转到通知设置的界面
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    intent.putExtra("app_package", getPackageName())
                    intent.putExtra("app_uid", getApplicationInfo().uid)
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.setData(Uri.parse("package:" + getPackageName()))
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.setData(Uri.fromParts("package", getPackageName(), null))
                }
                startActivity(intent)
            }

            builder.setNegativeButton("取消", DialogInterface.OnClickListener
            { di, id -> di.dismiss() })
            builder.create().show()
        }

    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Log.i(TAG, "configureFlutterEngine: ---------------------------------")
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        UmengSdkPlugin.setContext(this)
        // Plugins are registered first so the generated Dart plugins work alongside this custom
        // channel.
        MethodChannel(this.flutterEngine?.dartExecutor?.binaryMessenger, CHANNEL).setMethodCallHandler { call, result ->
            //在这里根据回参进行判断
            if (call.method == "callUserAccount") {
                if (call.arguments != null) {
                    try {
                        // The standard codec decodes a Dart map as a Map; a wrong type makes the
                        // cast throw, and the catch only prints the stack trace.
                        val argumentsMap = call.arguments as Map<*, *>
                        val userName: String? = argumentsMap["userName"] as String?
                        val userSig: String? = argumentsMap["userSig"] as String?
                        if(userName != null && userSig !=null){
                            userLogin(userName,userSig)
                        }else{
                            ToastUtil.toastLongMessage("登录失败，userName 为空")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    ToastUtil.toastLongMessage("登录失败，arguments参数为空")
                }
            } else if (call.method == "upDate") {
                if (call.arguments != null) {
                    val argumentsMap = call.arguments as Map<*, *>
                    val url: String? = argumentsMap["url"] as String?
                    if (url!=null && url!="") {
                        //调用系统浏览器
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // The stock browser is tried by class name first; where it is absent,
                            // startActivity throws and the catch falls back to any app that can
                            // view the URL.
                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity")
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                        }catch(e:Exception){
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                        }


                    }
                }
            } else if (call.method=="showWebview"){
                Log.i("tag","arguments=="+ Gson().toJson(call.arguments))
                if (call.arguments != null) {
                    val intent=Intent(this,WebViewActivity::class.java)
                    val argumentsMap = call.arguments as Map<*, *>
                    // Calling toString on a missing key yields the text "null", so WebViewActivity
                    // gets that string instead of no extra.
                    intent.putExtra("webviewUrl",argumentsMap?.get("url").toString())
                    intent.putExtra("baseUrl",argumentsMap?.get("baseUrl").toString())
                    // The nested "map" entry is serialised back to JSON so it can travel as a
                    // single string extra.
                    intent.putExtra("titleJson",Gson().toJson(argumentsMap?.get("map")))
                    // Request code 1 lets onActivityResult tell web page results apart from video
                    // picks, which use 3.
                    startActivityForResult(intent,1)
                }
            }else if (call.method=="getbadge"){

                val argumentsMap = call.arguments as Map<*, *>
                // The badge number passes through its string form, for example Dart 5 becomes "5"
                // and then 5; text that is not a whole number throws.
                AppShortCutUtil.setCount(argumentsMap?.get("badgenum").toString().toInt(), applicationContext)
            }else if (call.method ==  "videoPicker"){
                var intent= Intent(Intent.ACTION_GET_CONTENT)
                intent.setType("video/*");
                // Request code 3 sends the result to the worker-thread path lookup in
                // onActivityResult.
                startActivityForResult(intent,3)
            }else if (call.method == "showMyToast"){
                // Missing keys turn into the text "null", which matches no case below, so gravity
                // falls back to bottom and length to short.
                var message=call.argument<Any>("msg").toString()
                var length=call.argument<Any>("length").toString()
                var gravity=call.argument<Any>("gravity").toString()
                // Dart ints that do not fit in 32 bits arrive as Long, and toInt keeps the low 32
                // bits, so 0xFF2196F3 (4280391411) becomes -14575885, the same ARGB colour.
                var bgcolor=call.argument<Number>("bgcolor")
                var textcolor=call.argument<Number>("textcolor")
                var fontSize=call.argument<Number>("fontSize")
                var g=Gravity.BOTTOM
                when(gravity){
                    "top" ->{
                        g=Gravity.TOP
                    }
                    "center" ->{
                        g=Gravity.CENTER
                    }
                }
                var len=Toast.LENGTH_SHORT
                if (length == "long"){
                    len=Toast.LENGTH_LONG
                }

                // The custom layout is used only when all three style values are present;
                // otherwise a plain text toast is shown.
                if(bgcolor!=null&&textcolor!=null&&fontSize!=null){
                    val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val layout: View = inflater.inflate(R.layout.toast_custom, null)
                    val text: TextView = layout.findViewById(R.id.text)
                    text.setText(message)
                    val gradientDrawable = GradientDrawable()

                    gradientDrawable.setColor(bgcolor.toInt())
                    // Rounds the background's corners with a 50 pixel radius.
                    gradientDrawable.setCornerRadius(50.0f)
                    text.background=gradientDrawable
                    text.textSize=fontSize.toFloat()
                    text.setTextColor(textcolor.toInt())
                    // A single Toast is reused, so repeated calls replace the message instead of
                    // queuing new toasts; a plain call after a styled one needs a new text toast.
                    if(mToast==null){
                        mToast= Toast(this)
                        mToast?.setView(layout);
                        mToast?.setDuration(len)
                    }else{
                        mToast?.setDuration(len)
                        mToast?.setView(layout)
                    }
                }
                else{
                    if (mToast==null||mToast?.view?.id==R.id.text){
                        mToast=Toast.makeText(this, message, len)
                    }else{
                        mToast?.setDuration(len)
                        mToast?.setText(message)
                    }
                }

                // Center gets no offset; top and bottom both sit 100 pixels from their edge.
                if(g == Gravity.CENTER){
                    mToast?.setGravity(g,0,0)
                }else if (g==Gravity.TOP){
                    mToast?.setGravity(g,0,100)
                }
                else{
                    mToast?.setGravity(g,0,100)
                }
                mToast?.show();
            }else if (call.method == "mainPage"){
                // The chat and analytics SDKs are started only when Dart calls mainPage, not in
                // onCreate.
                BaseApplication.instance().initTUIKit();
                BaseApplication.instance().initUMeng();
            }
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so the worker thread's
     * messages are handled there, where channel calls are made. A message with what 0 sends
     * startLoading, and any other value sends getVideo with the path.
     */
    var handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var channel = MethodChannel(flutterEngine!!.dartExecutor, CHANNEL)
            if (msg.what==0){
                channel.invokeMethod("startLoading",0);
            }else{
                val path = msg.data.get("filePath")
                channel.invokeMethod("getVideo",path);
            }
        }
    };
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The channel is built for every result but is used only in the else branch.
        var channel = MethodChannel(flutterEngine!!.dartExecutor, CHANNEL)
        if (requestCode==3){
            if (data != null && data.data != null){
                // The worker thread signals startLoading before resolving the path, then sends the
                // path, which may be null, as message 1.
                Thread {
                    val fileUtils = FileUtils()
                    handler.sendEmptyMessage(0);
                    val path = fileUtils.getPathFromUri(this, data.data)
                    val bundle = Bundle()
                    bundle.putString("filePath", path)
                    var msg = Message();
                    msg.data = bundle
                    msg.what = 1
                    handler.sendMessage(msg);
                }.start()
            }
        }else{
            // Request code 1 comes from showWebview. Result code 1 maps to RETURN and
            // RESULT_CANCELED, also the result of a plain back press, maps to BACK. Other result
            // codes send nothing to Dart.
            if (resultCode == 1){
                channel.invokeMethod("RETURN",666)
            }else if (resultCode == RESULT_CANCELED){
                channel.invokeMethod("BACK",666)
            }
        }
    }
    /**
     * Stores the user id before calling login, so it stays set even if login fails; on success,
     * auto login is enabled and the group list opens.
     */
    fun userLogin(userName: String, userSig: String) {//登录IM
        UserInfo.getInstance().userId = userName
        TUIKit.login(userName, userSig, object : IUIKitCallBack {
            override fun onError(module: String, code: Int, desc: String) {
                // Toasts are posted through runOnUiThread so they are shown from the main thread.
                runOnUiThread {
                    // One error code gets its own message about the ID and signature not matching;
                    // every other code shows the library's description.
                    if (code == 70013) {
                        ToastUtil.toastLongMessage("登录失败,请求的UserID与Usersig不匹配。您可以使用控制台上的助手工具运行自检。")
                    } else {
                        ToastUtil.toastLongMessage("登录失败,$desc")
                    }
                }
                Log.i(TAG, "imLogin errorCode = $code, errorInfo = $desc")
            }

            override fun onSuccess(data: Any?) {
                Log.i(TAG, "登录成功")
                UserInfo.getInstance().isAutoLogin = true
                startActivity(Intent(this@MainActivity, GroupListActivity::class.java))
            }
        })
    }

    //友盟-页面统计
    override fun onPause() {
        super.onPause()
        // Paired with the MobclickAgent.onResume call below so the analytics library can time each
        // visit to this screen.
        MobclickAgent.onPause(this)
    }

    //友盟-页面统计
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
