/*
 * Builds two dialogs from the library's layouts. One is a camera-mode chooser that shows itself
 * and passes the tapped option's view id to a callback. The other is a non-cancelable progress
 * dialog that is returned unshown, so the caller must show and dismiss it.
 */
package com.zalrevio.superapplib.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.zalrevio.superapplib.R

object DialogUtil {
    /**
     * 展示视频和图片拍摄的选择Dialog
     */
    fun selectCameraMode(context: Context, itemClick: (Int) -> Unit = {}) {
        val alert: AlertDialog = AlertDialog.Builder(context).create()
        // Showing comes before replacing the window content, because AlertDialog installs its own
        // layout when first shown and would overwrite an earlier setContentView.
        alert.show()
        alert.window?.setContentView(R.layout.view_select_camera_mode)
        alert.findViewById<TextView>(R.id.imgMode)?.setOnClickListener {
            // The dialog closes before the callback runs, and the callback receives R.id.imgMode
            // or R.id.videoMode.
            alert.dismiss()
            itemClick(R.id.imgMode)
        }
        alert.findViewById<TextView>(R.id.videoMode)?.setOnClickListener {
            alert.dismiss()
            itemClick(R.id.videoMode)
        }
    }

    fun initDialog(context: Context): Dialog {
        val layoutParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParam.topMargin = DensityUtils.dip2px(25f)
        layoutParam.bottomMargin = DensityUtils.dip2px(25f)
        layoutParam.gravity = Gravity.CENTER
        val dialog = Dialog(context, R.style.YzsDialogStyleModal)
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.dialog_progress, null)
        val layoutParams = ViewGroup.LayoutParams(
            DensityUtils.px2dip(900f),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.layoutParams = layoutParams
        // Neither Back nor an outside tap closes this dialog, so the caller must call dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(view)
        return dialog
    }
}
