package com.example.flutter_app.webview

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.creaunion.cxxz.R

class WebViewActivity : FragmentActivity() {

    lateinit var webView: WebView
    lateinit var fullLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview)

        setWebView()
    }

    // WebView 셋팅
    @SuppressLint("SetJavaScriptEnabled") // javascript 수행 권한얻기 위한 어노테이션
    private fun setWebView() {
        webView = findViewById(R.id.webView)
        fullLayout = findViewById(R.id.fullLayout)
        val webViewSettings = webView.settings

        // 웹 자바스크립트 허용 ( 웹뷰 보안 취약점 )
        webViewSettings.setJavaScriptEnabled(true)
        // 웹 Cache 비활성화 (캐쉬된 백업본이 아닌 웹 서버의 따끈따근한 것을 쓰기 위해)
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // 웹 Local Storage 허용 ( 스마트폰에 정보 쓰기를 허용 )
        webViewSettings.setDomStorageEnabled(true)
        // 웹 viewport 허용
        webViewSettings.setUseWideViewPort(true)
        // 웹 컨텐츠 화면에 맞게 적용
        webViewSettings.setLoadWithOverviewMode(true)

        // 혼합 콘텐츠 (https 페이지 안의 http 리소스) 차단
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // 웹 뷰 클라이언트 지정
        webView.webViewClient = WebViewClient()

        // 웹 크롬 클라이언트 지정 (기본 화면의 설정과 전체 화면의 설정으로 만듦)
        webView.webChromeClient = object : WebChromeClient() {
            var mCallback: CustomViewCallback? = null

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                fullScreen()
                // 웹 뷰 안 보이게 만들기
                webView.visibility = View.GONE
                // 커스텀 뷰 스페셜 프레임 레이 아웃 보이게 .
                fullLayout.visibility = View.VISIBLE
                fullLayout.addView(view)
                mCallback = callback
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                fullScreen()
                // 웹 뷰 보이게 만들기
                webView.visibility = View.VISIBLE
                // 커스텀 뷰 스페셜 프레임 레이 아웃 안 보이게 .
                fullLayout.visibility = View.GONE
                fullLayout.removeAllViews()
            }
        }

        val url: String? = intent.getStringExtra("webviewUrl")

        if (url != null) {
            webView.loadUrl(url) // 웹 뷰 로드하기
        }
    }

    // 전체화면 가로 세로 모드 변경
    private fun fullScreen() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }

    // 가로 세로 변경 시 UI 변경
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        when (config.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // 세로모드일 때
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) // 상태바 표시
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // 가로모드일 때
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        webView.destroy()
    }
}
