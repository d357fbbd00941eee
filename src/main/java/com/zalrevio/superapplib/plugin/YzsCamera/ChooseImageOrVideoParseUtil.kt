/*
 * Turns JSON plugin arguments into a PhotoConfig, then opens PhotoSelectorActivity for a result
 * through cameraLauncher.cordova. parseChooseImage handles image-only requests under
 * REQUEST_CODE_TAKE_PHOTO. parseChooseImageVideo also reads a mode and a video size limit, and
 * uses REQUEST_CODE_CHOOSE_IMAGE_VIDEO. Both methods replace invalid sizes and counts with
 * defaults and reduce the sourceType list to one value. Only when that value is camera do they ask
 * for the CAMERA permission first, reporting a denial through callbackContext as code -2. The
 * config passed in is changed in place and then sent as the intent's "config" extra.
 */
package com.zalrevio.superapplib.plugin.YzsCamera

import android.Manifest
import android.content.Intent

import com.zalrevio.core.base.CallbackWrapper
import com.zalrevio.core.utils.PermissionRequester
import com.zalrevio.superapplib.R
import com.zalrevio.superapplib.photoselector.ui.PhotoSelectorActivity
import com.zalrevio.superapplib.plugin.CameraLauncher
import com.zalrevio.superapplib.plugin.utils.PluginUtils
import com.zalrevio.superapplib.utils.DialogUtil
import com.zalrevio.superapplib.utils.PermissionUtil
import com.zalrevio.superapplib.utils.StringUtils

import org.json.JSONArray
import org.json.JSONObject

object ChooseImageOrVideoParseUtil {

    /**
     * Example: {"count":0,"width":-5,"crop":true} ends with maxCount 1, targetWidth 200,
     * targetHeight 200 and editing allowed.
     */
    fun parseChooseImage(args: JSONArray, config: PhotoConfig, cameraLauncher: CameraLauncher, callbackContext: CallbackWrapper?) {
        val paramObj = args.optJSONObject(0)

        config.maxCount = paramObj.optInt("count", 1)
        config.targetWidth = paramObj.optInt("width", 200)
        config.targetHeight = paramObj.optInt("height", 200)
        // These checks are needed because optInt falls back to its default only for a missing or
        // non-numeric key, so 0 or a negative value would pass through.
        if (config.maxCount < 1) {
            config.maxCount = 1
        }
        if (config.targetWidth < 1) {
            config.targetWidth = 200
        }
        if (config.targetHeight < 1) {
            config.targetHeight = 200
        }
        val crop = paramObj.optBoolean("crop", false)
        config.setAllowEdit(crop)
        // Crop limits the selection to one image, overriding any larger count.
        if (crop) {
            config.maxCount = 1
        }

        val types: MutableList<String> = ArrayList()
        val array = paramObj.optJSONArray("sourceType")
        if (!PluginUtils.isJsonArrayEmpty(array)) {
            val size = array!!.length()
            for (i in 0 until size) {
                types.add(StringUtils.optString(array, i))
            }
        }
        // Two entries means both album and camera were requested
        if (types.size == 2) {
            config.sourceType = SourceType.ALL.value()
        } else if (types.contains("album")) {
            config.sourceType = SourceType.ALBUM.value()
        } else if (types.contains("camera")) {
            config.sourceType = SourceType.CAMERA.value()
        } else {
            config.sourceType = SourceType.ALL.value()
        }

        // Only the camera-only source asks for the permission up front. Album and ALL open the
        // selector directly.
        if (SourceType.CAMERA.value() == config.sourceType) {
            // The permission request is posted to the activity's UI thread here, while
            // parseChooseImageVideo makes the same request without this step.
            cameraLauncher.activity.runOnUiThread {
                cameraLauncher.requestPermission(object : PermissionRequester.Callback() {
                    override fun denied(permissions: Array<out String>?) {
                        PermissionUtil.showPermissionTip(cameraLauncher.activity, R.string.p_camera, true)
                        // No selector is opened on denial. With a null callbackContext the denial
                        // shows up only as the tip.
                        callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(
                                -2,
                                cameraLauncher.activity.getString(R.string.camera_permission)))
                    }

                    override fun granted() {
                        val intent = Intent()
                        intent.setClass(cameraLauncher.activity, PhotoSelectorActivity::class.java)
                        intent.putExtra("config", config)
                        // Cordova delivers the result to cameraLauncher's onActivityResult with
                        // REQUEST_CODE_TAKE_PHOTO.
                        cameraLauncher.cordova.startActivityForResult(cameraLauncher, intent, CameraLauncher.REQUEST_CODE_TAKE_PHOTO)
                    }
                }, Manifest.permission.CAMERA)
            }
        } else {
            val intent = Intent()
            intent.setClass(cameraLauncher.activity, PhotoSelectorActivity::class.java)
            intent.putExtra("config", config)
            cameraLauncher.cordova.startActivityForResult(cameraLauncher, intent, CameraLauncher.REQUEST_CODE_TAKE_PHOTO)
        }
    }

    /**
     * Unlike parseChooseImage, this takes the parameter object directly and reads sizes and crop
     * from a nested image object. When image is absent, the config keeps the sizes it came in with
     * until the checks below.
     */
    fun parseChooseImageVideo(paramObj: JSONObject, config: PhotoConfig, cameraLauncher: CameraLauncher, callbackContext: CallbackWrapper?) {
        val image = paramObj.optJSONObject("image")
        image?.let {
            config.targetWidth = image.optInt("width", 200)
            config.targetHeight = image.optInt("height", 200)
            config.setAllowEdit(image.optBoolean("crop", false))
        }

        config.maxCount = paramObj.optInt("count", 1)
        // A missing mode means image only.
        config.mode = paramObj.optInt("mode", CameraLauncher.Mode.IMG.value())

        val types: MutableList<String> = ArrayList()
        val array = paramObj.optJSONArray("sourceType")
        if (!PluginUtils.isJsonArrayEmpty(array)) {
            val size = array!!.length()
            for (i in 0 until size) {
                types.add(StringUtils.optString(array, i))
            }
        }
        // Two entries means both album and camera were requested
        if (types.size == 2) {
            config.sourceType = SourceType.ALL.value()
        } else if (types.contains("album")) {
            config.sourceType = SourceType.ALBUM.value()
        } else if (types.contains("camera")) {
            config.sourceType = SourceType.CAMERA.value()
        } else {
            config.sourceType = SourceType.ALL.value()
        }

        val video = paramObj.optJSONObject("video")
        video?.let {
            val videoSize = video.optInt("maxSize", -1)
            // A maxSize of 0 or less, or a missing one, is stored as -1. Without a video object,
            // setMaxVideoSize is not called at all.
            config.setMaxVideoSize(if (videoSize > 0) videoSize else -1)
        }

        // These checks run after every read, so they also correct sizes the config already held
        // when image was absent.
        if (config.targetWidth < 1) {
            config.targetWidth = 200
        }
        if (config.targetHeight < 1) {
            config.targetHeight = 200
        }
        if (config.maxCount < 1) {
            config.maxCount = 1
        }
        // Any mode other than IMG, VIDEO or ALL falls back to IMG.
        if (config.mode != CameraLauncher.Mode.IMG.value()
                && config.mode != CameraLauncher.Mode.VIDEO.value()
                && config.mode != CameraLauncher.Mode.ALL.value()) {
            config.mode = CameraLauncher.Mode.IMG.value()
        }

        if (SourceType.CAMERA.value() == config.sourceType) {
            cameraLauncher.requestPermission(object : PermissionRequester.Callback() {
                override fun denied(permissions: Array<out String>?) {
                    PermissionUtil.showPermissionTip(cameraLauncher.activity, R.string.p_camera, true)
                    callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(
                            -2,
                            cameraLauncher.activity.getString(R.string.camera_permission)))
                }

                override fun granted() {
                    // With mode ALL and a camera source, the user first picks photo or video in a
                    // dialog. The permission is then requested a second time before the selector
                    // opens.
                    if (config.mode == CameraLauncher.Mode.ALL.value()) {
                        DialogUtil.selectCameraMode(cameraLauncher.activity) {
                            cameraLauncher.requestPermission(object : PermissionRequester.Callback() {
                                override fun denied(permissions: Array<out String>?) {
                                    PermissionUtil.showPermissionTip(cameraLauncher.activity, R.string.p_camera, true)
                                    callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(
                                            -2,
                                            cameraLauncher.activity.getString(R.string.camera_permission)))
                                }

                                override fun granted() {
                                    // The id of the chosen dialog option sets the mode: imgMode
                                    // gives IMG and any other id gives VIDEO.
                                    if (R.id.imgMode == it) {
                                        config.mode = CameraLauncher.Mode.IMG.value()
                                    } else {
                                        config.mode = CameraLauncher.Mode.VIDEO.value()
                                    }
                                    val intent = Intent()
                                    intent.setClass(cameraLauncher.activity, PhotoSelectorActivity::class.java)
                                    intent.putExtra("config", config)
                                    cameraLauncher.cordova.startActivityForResult(cameraLauncher, intent, CameraLauncher.REQUEST_CODE_CHOOSE_IMAGE_VIDEO)
                                }
                            }, Manifest.permission.CAMERA)
                        }
                    } else {
                        val intent = Intent()
                        intent.setClass(cameraLauncher.activity, PhotoSelectorActivity::class.java)
                        intent.putExtra("config", config)
                        cameraLauncher.cordova.startActivityForResult(cameraLauncher, intent, CameraLauncher.REQUEST_CODE_CHOOSE_IMAGE_VIDEO)
                    }
                }
            }, Manifest.permission.CAMERA)
        } else {
            // Album and ALL sources skip both the permission and the mode dialog, so a mode of ALL
            // reaches the selector unchanged.
            val intent = Intent()
            intent.setClass(cameraLauncher.activity, PhotoSelectorActivity::class.java)
            intent.putExtra("config", config)
            cameraLauncher.cordova.startActivityForResult(cameraLauncher, intent, CameraLauncher.REQUEST_CODE_CHOOSE_IMAGE_VIDEO)
        }
    }

}
