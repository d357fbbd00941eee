/*
 * Runs a feedback form where the user names a module, attaches up to nine images, describes the
 * problem and may add a phone number, then sends it all as one multipart POST. The module is
 * either fixed by the launching intent, together with an optional log file, or chosen in a picker
 * filled from a JSON module list. The image grid and selectImages are kept in step: tile i shows
 * selectImages[i], and an "add" tile sits last while fewer than nine are chosen. Album results
 * come back through EventBus on the main thread, after a runtime permission check. Submitting
 * compresses the images on a worker thread and then runs the request; a success opens the result
 * screen, and its return finishes this activity.
 */
package com.zalrevio.superapplib.feedback

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.zalrevio.core.utils.FileManager
import com.zalrevio.core.utils.ResFinder
import com.zalrevio.core.utils.SystemHelper
import com.zalrevio.library_photo.ImagePickerImpl
import com.zalrevio.library_photo.bean.SelectPhotoResult
import com.zalrevio.library_photo.event.BaseEvent
import com.zalrevio.library_photo.event.OpenAlbumEvent
import com.zalrevio.library_photo.interfaces.CordovaDelegate
import com.zalrevio.library_photo.option.OpenAlbumOption
import com.zalrevio.superapplib.R
import com.zalrevio.superapplib.common.aes.MysoftAesCrypt
import com.zalrevio.superapplib.feedback.pickview.ModulePicker
import com.zalrevio.superapplib.utils.PictureUtil
import com.zalrevio.superapplib.utils.SpfUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.io.File
import java.util.HashMap
import java.util.UUID

import kotlin.concurrent.thread
import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so image picker events reach
 * onImagePickerEvent only while the activity is alive.
 */
class FeedbackActivity: AppCompatActivity() {

    /**
     * These views resolve on first access, so nothing may read them before setContentView in
     * onCreate; LazyThreadSafetyMode.NONE means they must be touched only from the main thread.
     */
    private val btnBack by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.btn_back) }
    private val tvModule by lazy(LazyThreadSafetyMode.NONE){ findViewById<TextView>(R.id.tv_module)}
    private val itemModule by lazy(LazyThreadSafetyMode.NONE){ findViewById<LinearLayout>(R.id.item_module)}
    private val imgGroup by lazy(LazyThreadSafetyMode.NONE) { findViewById<GridLayout>(R.id.img_group) }
    private val editQuestion by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.edit_question) }
    private val editPhone by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.edit_phone) }
    private val tvLog by lazy(LazyThreadSafetyMode.NONE){ findViewById<TextView>(R.id.tv_log)}
    private val itemLog by lazy(LazyThreadSafetyMode.NONE){ findViewById<LinearLayout>(R.id.item_log)}
    private val btnSubmit by lazy(LazyThreadSafetyMode.NONE){ findViewById<TextView>(R.id.btn_submit)}
    private val container by lazy(LazyThreadSafetyMode.NONE){ findViewById<LinearLayout>(R.id.container)}

    /**
     * Paths of the chosen images, in the same order as the image tiles in imgGroup; the add tile
     * is always the last child, so a tile's child index is also its index here.
     */
    internal val selectImages = mutableListOf<String>()

    /**
     * The module picked here is written into tvModule, which submit requires to be non-empty and
     * sends as module_name.
     */
    internal val modulePicker by lazy {
        ModulePicker(this).apply {
            onSubmitListener = { whichModule ->
                tvModule.text = whichModule
            }
        }
    }

    /**
     * The delegate sends the picker's activity launches through this activity, so their results
     * come back to onActivityResult, which forwards them to the picker; parse turns file paths
     * into Uris through FileManager.
     */
    internal val imagePicker by lazy {
        ImagePickerImpl(this, object : CordovaDelegate{
            override fun startActivityForResultImpl(
                cordovaIntent: Intent,
                requestCode: Int
            ) {
                startActivityForResult(cordovaIntent, requestCode)
            }

            override fun parse(path: String): Uri {
                return FileManager.getUriForPath(this@FeedbackActivity, path)
            }

        })
    }
    /**
     * Two request codes for the two permissions asked by API level; onRequestPermissionsResult
     * handles both the same way.
     */
    private val requestStoragePermission = 0x01
    private val requestMediaImagesPermission = 0x02
    /**
     * Holds the callback from the latest checkPermission call until the permission result arrives;
     * a later call replaces it.
     */
    private var permissionCallback: PermissionCallback? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yzs_activity_feedback)
        initView()
        // Registration follows initView, so the grid already holds its add tile when a picker
        // event arrives.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any feedback request tagged with this activity.
        OkGo.getInstance().cancelTag(this)
        imagePicker.destroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        btnBack.setOnClickListener { finish() }
        // An empty module name means picker mode, and the log row is hidden because a log is only
        // offered with a fixed module. Otherwise the module is shown as fixed, the picker row is
        // hidden, and the log row stays only if the path names an existing file.
        intent.getStringExtra(EXTRA_MODULE_NAME).run {
            if (isNullOrEmpty()){
                // 所有模块
                hideLogItem()
                // 加载模块列表
                thread {
                    // Expected JSON maps each key to an array of strings, e.g. {"A":["x","y"]}
                    // becomes A -> [x, y]; keys whose value is not an array are skipped. If the
                    // extra is null or empty, the picker never gets data.
                    val modules = intent.getStringExtra(EXTRA_MODULE_LIST)
                    val moduleMap = HashMap<String, ArrayList<String>>()
                    if (modules != null && modules.isNotEmpty()){
                        val modulesJsonObject = JSONObject(modules)
                        for (key in modulesJsonObject.keys()){
                            val arrayList = mutableListOf<String>()
                            val jsonArray = modulesJsonObject.optJSONArray(key)
                            if (jsonArray != null){
                                for(index in 0 until jsonArray.length()){
                                    arrayList.add(jsonArray.optString(index))
                                }
                                // On the JVM, mutableListOf returns an ArrayList, so this cast
                                // succeeds.
                                moduleMap[key] = (arrayList as? ArrayList<String>)!!
                            }
                        }
                        // Parsing runs on the background thread, but the picker is a view object,
                        // so its data is handed over on the UI thread.
                        runOnUiThread { modulePicker.setData(moduleMap) }
                    }
                }

            }else{
                tvModule.text = this
                hideModuleItem()
                // 有模块
                intent.getStringExtra(EXTRA_LOG_FILE_PATH).run {
                    if (isNullOrEmpty()){
                        hideLogItem()
                    }else{
                        val file = File(this)
                        if (file.isFile){
                            tvLog.text = file.name
                        }else{
                            hideLogItem()
                        }
                    }
                }
            }
        }

        // The textCursorDrawable setter exists only from API 29; both fields share one 2dp by 20dp
        // drawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val drawable = GradientDrawable()
            drawable.setColor(Color.parseColor("#3296FA"))
            drawable.setSize(QMUIDisplayHelper.dp2px(this, 2), QMUIDisplayHelper.dp2px(this, 20))
            editQuestion.textCursorDrawable = drawable
            editPhone.textCursorDrawable = drawable
        }

        // The grid starts with only the add tile, matching the empty selectImages.
        imgGroup.addView(generateImageItem())
        itemModule.setOnClickListener { modulePicker.show() }
        btnSubmit.setOnClickListener { submit() }
    }

    /**
     * Also hides the sibling right after the module row in container, so the layout must keep a
     * view in that spot.
     */
    private fun hideModuleItem(){
        itemModule.visibility = View.GONE
        val index = container.indexOfChild(itemModule)
        container.getChildAt(index + 1).visibility = View.GONE
    }

    /**
     * Also hides the sibling right before the log row, so the layout must keep a view in that
     * spot.
     */
    private fun hideLogItem(){
        itemLog.visibility = View.GONE
        val index = container.indexOfChild(itemLog)
        container.getChildAt(index - 1).visibility = View.GONE
    }


    /**
     * Builds one square grid tile. A null or empty imagePath gives the add tile: camera background,
     * hidden remove badge, and a click that opens the album. Any other value is an image path that
     * Glide loads, with a visible remove badge.
     */
    private fun generateImageItem(imagePath:String? = null): View {
        val removeWidth = QMUIDisplayHelper.dp2px(this, 18)
        val addWidth = QMUIDisplayHelper.dp2px(this, 90)
        val margin = QMUIDisplayHelper.dp2px(this, 4)

        val imgRemove = ImageView(this).apply {
            setImageResource(R.drawable.yzs_icon_feedback_del_image)
            layoutParams = FrameLayout.LayoutParams(removeWidth, removeWidth).apply {
                gravity = Gravity.RIGHT
            }
            visibility = if (imagePath.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            setOnClickListener {
                // The badge's parent is the tile, and its child index is also the image's index in
                // selectImages.
                val index = imgGroup.indexOfChild(it.parent as? View)
                if (index >= 0) {
                    // A full list has no add tile, so one is appended first. Example: with 9
                    // images, removing index 3 appends the add tile at index 9, then removes child
                    // 3 and list entry 3, leaving 8 images followed by the add tile. Appending at
                    // the end leaves index still valid.
                    if (selectImages.size == PHOTO_MAX_COUNT) {// 已包含最大数量图片，删除时需要补上添加按钮
                        imgGroup.addView(generateImageItem())
                    }
                    imgGroup.removeViewAt(index)
                    selectImages.removeAt(index)
                }
            }
        }

        val imgAdd = ImageView(this).apply {
            if (imagePath.isNullOrEmpty()) {
                setBackgroundResource(R.drawable.yzs_icon_feedback_camera)
            } else {
                Glide.with(this)
                    .load(imagePath)
                    .centerCrop()
                    .into(this)
            }
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                // Integer math pushes the image down and left by 12/32 of the badge size, e.g. 13
                // px for a 36 px badge, so the badge overlaps the image's top-right corner.
                topMargin = removeWidth * 12 / 32
                rightMargin = topMargin
            }
            setOnClickListener {
                if (imagePath.isNullOrEmpty()) {
                    // Makes PHOTO_MAX_COUNT unique .jpg paths in cacheDir for the picker to write
                    // into.
                    val paths = mutableListOf<String>()
                    for (index in 0 until PHOTO_MAX_COUNT) {
                        paths += File(cacheDir, "${UUID.randomUUID()}.jpg").absolutePath
                    }
                    val option = OpenAlbumOption().apply {
                        this.customMode = true
                        this.edit = false
                        // Limits selection to the free slots, e.g. 3 already chosen allows 6 more.
                        this.maxVPSize = PHOTO_MAX_COUNT - selectImages.size // 设置图片选择数量
                    }
                    // The album opens only once the storage or media permission is granted; a
                    // denial shows a toast.
                    checkPermission(object : PermissionCallback {
                        override fun onPermissionGranted() {
                            imagePicker.openAlbum(paths as ArrayList<String>, option)
                        }

                        override fun onPermissionDenied() {
                            Toast.makeText(
                                context,
                                getString(R.string.super_appkit_open_permission),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                }
            }
        }


        return FrameLayout(this).apply {
            // Each tile is a square of addWidth with top and right margins, and the image is added
            // before the badge so the badge draws on top.
            layoutParams = android.widget.GridLayout.LayoutParams(ViewGroup.LayoutParams(addWidth, addWidth)).apply {
                topMargin = margin
                rightMargin = margin
            }
            addView(imgAdd)
            addView(imgRemove)
        }
    }

    // region onImagePickerEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImagePickerEvent(e: BaseEvent<Any?>) {
        // Only events with code 0 are handled, and of those only OpenAlbumEvent; other events are
        // ignored.
        if (e.code == 0) {// 发生回调
            when (e) {
                is OpenAlbumEvent -> openAlbumCallback(e.result as List<SelectPhotoResult>)
            }
        }
    }

    private fun openAlbumCallback(results: List<SelectPhotoResult>) {
        // Only results with code 0 are used. The last child, the add tile, is removed first so new
        // image tiles go before it. Results beyond the free slots are dropped: with 7 chosen and 4
        // returned, only the first 2 are added, and the list reaches 9 with no add tile restored.
        results.filter { it.code == 0 }.run {
            val addView = imgGroup.getChildAt(imgGroup.childCount - 1)
            if (addView != null) {
                imgGroup.removeView(addView)
            }
            val addCount = PHOTO_MAX_COUNT - selectImages.size
            for (i in 0 until min(size, addCount)) {
                val imgItem = generateImageItem(get(i).path)
                imgGroup.addView(imgItem)
                selectImages.add(get(i).path)
            }
            if (selectImages.size < PHOTO_MAX_COUNT) {
                imgGroup.addView(generateImageItem())
            }
        }
    }
    // endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result screen's return finishes this activity whatever its resultCode; every other
        // request code goes to the image picker.
        if (requestCode == REQUEST_CODE_RESULT){
            finish()
        }else{
            imagePicker.onActivityResult(requestCode, resultCode, data)
        }
    }

    internal fun showToast(text: String){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reports a mobile network's extraInfo, or "unknown" when that is null, reports "wifi" for
     * Wi-Fi, and "unknown" when there is no active network or it is of another type.
     */
    private fun fetchNetwork(): String {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return when (cm?.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_MOBILE -> {
                cm?.activeNetworkInfo?.extraInfo ?: "unknown"
            }
            ConnectivityManager.TYPE_WIFI -> {
                "wifi"
            }
            else -> {
                "unknown"
            }
        }
    }

    private fun submit(){
        // Checks run in order, and only the first failure shows a toast: module, at least one
        // image, description, then the phone number.
        if (tvModule.text.isNullOrEmpty()){
            showToast(getString(R.string.super_appkit_sel_module))
        }else if(selectImages.isEmpty()){
            showToast(getString(R.string.super_appkit_add_image))
        }else if(editQuestion.text.isNullOrEmpty()){
            showToast(getString(R.string.super_appkit_provide_feedback))
        }else if (!editPhone.text.isNullOrEmpty() && !"[1][3456789]\\d{9}".toRegex().matches(editPhone.text)){
            showToast(getString(R.string.super_appkit_valid_number))
        }else{
            // Device and app details are sent as JSON strings in the form fields device_info and
            // app_info.
            val deviceInfo = JSONObject().let {
                it
                    .put("platform", "android")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("device_model", Build.MODEL)
                    .put("network", fetchNetwork())
            }
            val appInfo = JSONObject().let {
                it
                    .put("app_version", SystemHelper.getVersionName(this))
                    .put("app_identify", packageName)
            }
            // The URL is built from the FEED_BACK_HOST string resource, a fixed path and a token
            // from MysoftAesCrypt. The tag lets onDestroy cancel the request, and multipart allows
            // files to be added later on the worker thread. Tenant and user codes come from
            // SpfUtil, defaulting to an empty string.
            val request = OkGo.post<JSONObject>(ResFinder.string(this, "FEED_BACK_HOST") + "/api/feedback/store?access_token=" + MysoftAesCrypt.generateAccessToken("YOUR_APP_ID", "YOUR_APP_SECRET"))
                .tag(this)
                .isMultipart(true)
                .params("tenant_code", SpfUtil.getValue("tenant_code", "").toString())
                .params("user_code", SpfUtil.getValue("erp_user_code", "").toString())
                .params("module_name", tvModule.text?.toString())
                .params("content", editQuestion.text?.toString())
                .params("tel", editPhone.text?.toString())
                .params("device_info", deviceInfo.toString())
                .params("app_info", appInfo.toString())

            // The dialog can't be dismissed by the user; only the success, error or exception
            // paths close it.
            val progressDialog = ProgressDialog(this).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(getString(R.string.super_appkit_submitting))
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                show()
            }

            // Each image is scaled by PictureUtil.getZoomImage within 1920x1080 and saved as
            // cacheDir/<index>.png, so each submit overwrites files of the same name. All are
            // attached under screenshots[], plus log_file when the path is an existing regular
            // file.
            thread(start = true) {
                try {
                    val imageFiles = mutableListOf<File>()
                    for(i in 0 until selectImages.size){
                        val bitmap = PictureUtil.getZoomImage(selectImages[i], 1920, 1080)
                        val imageFile = File(cacheDir, "$i.png")
                        PictureUtil.saveBitmap(bitmap, imageFile.absolutePath)
                        imageFiles.add(imageFile)
                    }
                    request.addFileParams("screenshots[]", imageFiles)
                    val logPath = intent.getStringExtra(EXTRA_LOG_FILE_PATH)
                    if (!logPath.isNullOrEmpty()){
                        val logFile = File(logPath)
                        if (logFile.exists() && logFile.isFile){
                            request.params("log_file", logFile)
                        }
                    }
                }catch (e : Exception){
                    // Shows the failure toast and closes the dialog on the UI thread; nothing is sent.
                    runOnUiThread {
                        showToast(getString(R.string.super_appkit_submission_failed))
                        progressDialog.dismiss()
                    }
                    return@thread
                }

                // The request is started from the UI thread, after all file parameters have been
                // added.
                runOnUiThread {
                    request.execute(object : AbsCallback<JSONObject>(){
                        // Sets a cancel listener that cancels every request tagged with this
                        // activity.
                        override fun onStart(request: Request<JSONObject, out Request<Any, Request<*, *>>>?) {
                            progressDialog.setCanceledOnTouchOutside(false)
                            progressDialog.setOnCancelListener {
                                OkGo.getInstance().cancelTag(this@FeedbackActivity)
                            }
                        }

                        // A failed HTTP status, an empty body or unparsable JSON all become an
                        // empty JSONObject, which onSuccess then reports as a failure because
                        // "success" is missing.
                        override fun convertResponse(response: okhttp3.Response?): JSONObject {
                            if (response != null && response.isSuccessful && response.body != null ){
                                try {
                                    return JSONObject(response.body!!.string())
                                }catch (e: Exception){
                                    e.printStackTrace()
                                }
                            }
                            return JSONObject()
                        }

                        override fun onSuccess(response: Response<JSONObject>?) {
                            progressDialog.dismiss()
                            val result = response?.body() ?: JSONObject()
                            // Only "success" equal to 1 counts as accepted; the result screen
                            // opens for REQUEST_CODE_RESULT, and onActivityResult then finishes
                            // this form.
                            if (result.optInt("success", 0) == 1){
                                FeedbackResultActivity.start(this@FeedbackActivity, REQUEST_CODE_RESULT)
                            }else{
                                showToast(getString(R.string.super_appkit_submission_failed))
                            }
                        }

                        // Network or conversion errors print the stack trace, show the failure
                        // toast and close the dialog.
                        override fun onError(response: Response<JSONObject>?) {
                            response?.exception?.printStackTrace()
                            showToast(getString(R.string.super_appkit_submission_failed))
                            progressDialog.dismiss()
                        }

                    })
                }
            }


        }

    }

    /**
     * API 33 and later ask for READ_MEDIA_IMAGES, older levels for READ_EXTERNAL_STORAGE. If the
     * permission is already held, the callback runs at once within this call; otherwise it runs
     * later from onRequestPermissionsResult.
     */
    internal fun checkPermission(callback: PermissionCallback){
        this.permissionCallback = callback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), requestMediaImagesPermission)
            }else{
                permissionCallback!!.onPermissionGranted()
            }
        }else{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestStoragePermission)
            }else{
                permissionCallback!!.onPermissionGranted()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestStoragePermission || requestCode == requestMediaImagesPermission){
            // Only one permission is ever requested, so only the first result is checked; an empty
            // result array counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                permissionCallback!!.onPermissionGranted()
            }else{
                permissionCallback!!.onPermissionDenied()
            }
        }

    }

    /**
     * Gives a single answer to checkPermission: either granted or denied.
     */
    internal interface PermissionCallback {

        fun onPermissionGranted()

        fun onPermissionDenied()

    }

    companion object {
        private const val REQUEST_CODE_RESULT = 0x1
        /**
         * Caps the grid, the picker's selection size and the number of pre-made output paths.
         */
        private const val PHOTO_MAX_COUNT = 9

        /**
         * Intent keys: the first start overload sets the module name and log path, the second sets
         * only the module list, and initView picks its mode from which one is present.
         */
        private const val EXTRA_MODULE_NAME = "extra_module_name"
        private const val EXTRA_LOG_FILE_PATH = "extra_log_file_path"
        private const val EXTRA_MODULE_LIST = "extra_module_list"

        /**
         * 开始反馈
         * @param context 上下文
         * @param moduleName 模块名
         * @param logFilePath 日志文件路径
         */
        @JvmStatic
        fun start(context: Context, moduleName: String, logFilePath: String){
            // Opens the form with a fixed module; the log row shows only if logFilePath names an
            // existing file.
            context.startActivity(Intent(context, FeedbackActivity::class.java).putExtra(EXTRA_MODULE_NAME, moduleName).putExtra(EXTRA_LOG_FILE_PATH, logFilePath))
        }

        /**
         * 开始反馈
         * @param context 上下文
         * @param moduleList 模块列表
         */
        @JvmStatic
        fun start(context: Context, moduleList: JSONObject){
            // The module list is sent as a JSON string and parsed back into the picker's map in
            // initView.
            context.startActivity(Intent(context, FeedbackActivity::class.java).putExtra(EXTRA_MODULE_LIST, moduleList.toString()))
        }
    }
}
