/*
 * Hosts a WebView that opens the URL passed in the launching Intent, with a title bar whose back
 * and close controls, plus the hardware back key, move through page history or leave the screen.
 * Before the first load, a background coroutine checks the referer extra and may demand location
 * permission; after a refusal it finishes the screen three seconds later. A chrome client answers
 * page geolocation prompts and file inputs. For a file input it stores the page's callback in
 * uploadMessageAboveL, opens a camera-or-gallery chooser through take(), and resultLauncher
 * answers the stored callback. The page client sends payment-app schemes out to other apps, adds a
 * Referer header for one payment host, and pushes request headers into pages on the base origin.
 */
package com.draroria.earnmore.nativeWeb

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.entity.EventEntity
import com.draroria.earnmore.utils.myStartActivity
import com.draroria.earnmore.utils.showToast
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.utils.smShowToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WebViewActivity:BaseActivity() {
    companion object {
        /**
         * Both branches build the same Intent with title, referer and URL extras; needCardCheck
         * only chooses between myStartActivity and the plain Activity.startActivity. Every default
         * is an empty string, so a missing URL reaches onCreate as an empty baseUrl.
         */
        fun startActivity(launchActivity: Activity,targetTitle:String="",targetReferer: String = "",targetUrl:String="",needCardCheck:Boolean=false){
            if(needCardCheck){
                launchActivity.myStartActivity(
                    intent = Intent(launchActivity, WebViewActivity::class.java).apply {
                        putExtra(WebViewActivity.targetTitle, targetTitle)
                        putExtra(WebViewActivity.targetReferer,targetReferer)
                        putExtra(WebViewActivity.targetUrl,targetUrl)
                    }
                )
                return
            }
            val intent = Intent(launchActivity, WebViewActivity::class.java).apply {
                putExtra(WebViewActivity.targetTitle, targetTitle)
                putExtra(WebViewActivity.targetReferer,targetReferer)
                putExtra(WebViewActivity.targetUrl,targetUrl)
            }
            launchActivity.startActivity(intent)
        }
        /**
         * Extra keys shared by startActivity and onCreate; each key's text equals its constant
         * name.
         */
        const val targetReferer = "targetReferer"
        const val targetTitle = "targetTitle"
        const val targetUrl = "targetUrl"
    }
    lateinit var webView:WebView
    private lateinit var nivBack:View
    private lateinit var tvWebTitle:TextView
    private lateinit var tvClose:TextView
    /**
     * Starts true, but onCreate sets it to false before any page loads, so onPageFinished clears
     * history on every load that finishes on baseUrl.
     */
    private var firstEnter = true
    private var baseUrl = ""
    /**
     * Time of the last exit-hint tap, shared by the title-bar back button and the back key, so a
     * press on either within 2000 ms of the other's hint exits.
     */
    private var lastClickTime=0L
    //定义上传图片的回调对象
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Every path that clears uploadMessageAboveL answers it first; a canceled pick, or one that
     * brings back no file, is answered with null so the page's file input can be used again.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        //定义回调，如果不接收会影响后面选择图片
        if(uploadMessageAboveL==null) return@registerForActivityResult
        if (result.resultCode != RESULT_OK) {
            uploadMessageAboveL?.onReceiveValue(null)
            uploadMessageAboveL = null
            return@registerForActivityResult
        }
        // A gallery pick returns a content URI in the result's data. The camera writes to
        // cameraFilePath through EXTRA_OUTPUT and may return no data, so the file's existence
        // decides whether that file is used.
        var uri = result.data?.data
        if (uri==null)  {
            //调用相机拍照录像，获取有效图片/视频
            if(File(cameraFilePath?:"").exists()){
                uri = Uri.fromFile(File(cameraFilePath?:""))
            }
        }
        // If neither source yields a URI, the callback gets null rather than an empty array.
        uploadMessageAboveL?.also {callBack->
            callBack.onReceiveValue(uri?.let { arrayOf(it) })
            uploadMessageAboveL = null
        }
    }
    @SuppressLint("MissingInflatedId", "SetJavaScriptEnabled")
    override fun onCreate() {

        webView = findViewById(R.id.webView)
        nivBack = findViewById(R.id.nivBack)
        tvWebTitle = findViewById(R.id.tvWebTitle)
        tvClose = findViewById(R.id.tvClose)
        tvWebTitle.text = intent.getStringExtra(targetTitle)

        // baseUrl is the page treated as home: back from any other page reloads it, and
        // onPageFinished clears history on it.
        baseUrl= intent.getStringExtra(targetUrl)?:""
        firstEnter = false
        LogUtils.eTag("devtag", "baseUrl:$baseUrl")

        nivBack.setOnClickListener {
            LogUtils.dTag("devtag","url:${webView.url} \n baseUrl:$baseUrl")
            // The two URLs are compared as exact strings, so a redirect or a trailing slash on the
            // home page counts as a different page, and the tap reloads baseUrl instead.
            if(webView.url == baseUrl){
                //如果是首页，退出程序

                //是否再次点击退出
                if(System.currentTimeMillis() - lastClickTime > 2000){
                    // Reached on a first tap or on one more than 2000 ms after the last hint. For
                    // example, with a hint at t=10000, a second tap at 11500 finishes the screen,
                    // while one at 12500 shows the hint again.
                    lastClickTime=System.currentTimeMillis()
                    showToast("2秒内再次点击退出")
                    return@setOnClickListener
                }
                finish()
            }else{
                webView.loadUrl(baseUrl)
            }
        }

        tvClose.setOnClickListener {
            finish()
        }

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(true)

        //2.设置编码
        webSettings.defaultTextEncodingName = "utf-8"
        //4.开启本地DOM存储（应用缓存 AppCache 已从系统中移除）
        webSettings.domStorageEnabled = true
        // LOAD_NO_CACHE sends every load to the network, so pages never come from the WebView
        // cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // The JS bridge is added before any loadUrl call, which only happens later in the
        // coroutine launched at the end of onCreate.
        initJs()

        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // The prompt is answered asynchronously from the activity's coroutine scope;
                // retain=true lets the WebView remember the grant for this origin. On refusal the
                // callback is not invoked and the screen closes after 3 seconds.
                launch {
                    if(requestLocation()){
                        callback?.invoke(origin, true, true);
                    }else{
                        delay(3000)
                        finish()
                    }
                }

            }
            // 扩展浏览器上传文件
            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The chooser opens only when both groups are already granted. Otherwise a
                // permission request runs and false is returned, so the user has to trigger the
                // file input again after granting.
                if (!PermissionUtils.isGranted("CAMERA","STORAGE")) {
                    PermissionUtils.permission("CAMERA","STORAGE")
                        .callback { isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String> ->
                            if(deniedForever.size>0){
                                // Only permanently denied permissions produce a message, named
                                // from the last dot-separated segment of each permission. For
                                // example, CAMERA and WRITE_EXTERNAL_STORAGE give 相机,写入外部存储;
                                // unlisted names add no text but still get a separator.
                                val stringBuffer = StringBuffer("上传图片被拒绝，因为您拒绝了如下权限申请：\n\n")
                                for((index,permissionName) in deniedForever.withIndex()){
                                    when(permissionName.split(".").lastOrNull()){
                                        "CAMERA"->stringBuffer.append("相机")
                                        "READ_EXTERNAL_STORAGE"->stringBuffer.append("读取外部存储")
                                        "WRITE_EXTERNAL_STORAGE"->stringBuffer.append("写入外部存储")
                                    }
                                    if(index!=deniedForever.size-1) stringBuffer.append(",")
                                }
                                showToast(stringBuffer.toString())
                            }
                        }
                        .request()
                    return false
                }
                // Stored before take() so that resultLauncher can answer it; returning true tells
                // the WebView that the callback will be answered.
                uploadMessageAboveL = filePathCallback
                take()
                LogUtils.dTag("devtag","走完流程了")
                return true
            }
        }

        webView.webViewClient = object : WebViewClient() {
            // Read once when the client is created; it is used as the Referer header for the one
            // payment host below.
            var referer = intent.getStringExtra(targetReferer)?:""
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.dTag("devtag", "url:$url  referer:$referer")
                try {
                    // The two payment-app schemes are handed to whichever app handles them through
                    // ACTION_VIEW. If none is installed, startActivity throws, and returning false
                    // lets the WebView handle the URL itself.
                    if (url.startsWith("weixin://") //微信
                        || url.startsWith("alipays://") //支付宝
                    ) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return false
                }

                 // This is a substring test, not a host match, so a URL holding that prefix
                 // anywhere, such as in a query string, also gets the header.
                 if (url.contains("https://wx.tenpay.com")) {
                    val extraHeaders = hashMapOf(
                        Pair("Referer", referer)
                    )
                     view.loadUrl(url,extraHeaders)
                    return true
                }
                // Every other URL loads in this same WebView rather than in an external app.
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // After a 1-second delay, the call is made only if both the finished URL and the
                // WebView's current URL share baseUrl's scheme, host and port. This skips the push
                // if the page has navigated away in the meantime. The headers map is serialized to
                // JSON and inlined as the argument of the page's getHeader, and a null
                // headersCallback result becomes the literal null.
                launch {
                    delay(1000)
                    if (isBaseOrigin(url) && isBaseOrigin(webView.url)) {
                        webView.evaluateJavascript("getHeader(${GsonUtils.toJson(ApiNet.instance.headersCallback?.invoke())})") { value: String? ->
                            LogUtils.eTag("devtag", "value:$value")
                        }
                    }
                }
                if(!firstEnter){
                    // Clearing history on baseUrl makes it the bottom of the back stack, so
                    // canGoBack is false there and the back key falls through to the exit hint.
                    if((url?:"") == baseUrl) view?.clearHistory()
                }
               super.onPageFinished(view, url)
            }
        }

        // The first load waits until locateAction returns; for the referer that needs location,
        // that is after the user has answered the permission request.
        launch {
            withContext(Dispatchers.Default){
                //判断是否需要定位
                locateAction(intent.getStringExtra(targetReferer)?:"")
            }
            webView.loadUrl(intent.getStringExtra(targetUrl)?:"")
        }
    }

    private fun isBaseOrigin(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val target = Uri.parse(url)
        val base = Uri.parse(baseUrl)
        if (base.host.isNullOrEmpty()) return false
        return target.scheme.equals(base.scheme, ignoreCase = true) &&
                target.host.equals(base.host, ignoreCase = true) &&
                target.port == base.port
    }

    //初始化JS对象
    private fun initJs() {
        // Exposes a ZddJsI instance to page scripts as the global duoduokan; with JavaScript
        // enabled, any page loaded in this WebView can reach it.
        webView.addJavascriptInterface(ZddJsI(), "duoduokan")
    }
    //判断是否需要定位
    suspend fun locateAction(referer:String){
        // Location is required only for a referer containing that fixed static host; any other
        // referer, including an empty one, returns at once.
        if(!referer.contains("https://static.am.xiaojukeji.com")){
            return
        }

        //如果是需要定位，则开启定位，和请求权限
        if(!requestLocation()){
            delay(3000)
            finish()
        }
    }

    @SuppressLint("SetTextI18n")

    //处理返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //返回键退回
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack() // goBack()表示返回WebView的上一页面
            return true
        }
        //退出程序
        if(keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()){
            //是否再次点击退出
            if(System.currentTimeMillis() - lastClickTime > 2000){
                lastClickTime=System.currentTimeMillis()
                showToast("2秒内再次点击退出")
                // Returning false without calling super keeps the activity open for this press. A
                // second press within 2000 ms skips this branch and reaches super, which handles
                // the back key.
                return false
            }
        }

        return super.onKeyDown(keyCode, event) // 退出程序
    }
    /**
     * Set by take() before the chooser opens and read by resultLauncher; each new take()
     * overwrites the previous path.
     */
    private var cameraFilePath:String? = null
    //调用摄像头
    private fun take() {
        val imageStorageDir =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp")
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs()
        }
        // The name comes from the current time in milliseconds, giving a path like
        // Pictures/MyApp/IMG_<millis>.jpg.
        cameraFilePath = "${imageStorageDir}${File.separator}IMG_${System.currentTimeMillis()}.jpg"
        val cameraIntents: MutableList<Parcelable> = ArrayList()
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val packageManager: PackageManager = this.packageManager
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)
        // One explicit capture Intent is built per camera app, each pointed at the same output
        // file, so the chooser lists every camera app beside the gallery picker.
        for (res in listCam) {
            val packageName = res.activityInfo.packageName
            val intent = Intent(captureIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(packageName)
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(File(cameraFilePath?:""))
            )
            cameraIntents.add(intent)
        }
        val i =  Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        // EXTRA_INITIAL_INTENTS adds the camera entries to the same chooser as the
        // ACTION_GET_CONTENT image targets.
        val chooserIntent = Intent.createChooser(i, "选择模式")
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            cameraIntents.toTypedArray()
        )
        resultLauncher.launch(chooserIntent)
    }

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }
    suspend fun requestLocation():Boolean{
        // Wraps the callback-based PermissionUtils request in a suspend call, and each branch
        // resumes once. Granting either fine or coarse location counts as success. Every success
        // also posts a sticky GET_LOCATION event, so subscribers that register later still receive
        // it.
        return suspendCoroutine { callback ->
            if (!PermissionUtils.isGranted("LOCATION")) {
                PermissionUtils.permission("LOCATION")
                    .callback { isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String> ->
                        Log.e("devtag", "isAllGranted:$isAllGranted \ngranted:$granted\ndeniedForever:$deniedForever\ndenied:$denied")
                        //授权允许了
                        if(granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)||granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
                            callback.resume(true)
                            EventBus.getDefault().postSticky(EventEntity(event = "GET_LOCATION"))
                        }else{
                            // The toast promises an exit in 3 seconds; both callers keep that
                            // promise by delaying 3000 ms before finish().
                            smShowToast("您只有同意定位权限请求才可继续!将在3秒后退出")
                            callback.resume(false)
                        }
                    }
                    .request()
            } else {
                callback.resume(true)
                EventBus.getDefault().postSticky(EventEntity(event = "GET_LOCATION"))
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


    }
}
