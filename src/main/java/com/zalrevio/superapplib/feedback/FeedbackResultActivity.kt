/*
 * Shows a feedback result screen whose back button, close button and system back press all leave
 * the same way, through close. It is opened by start, which launches it for a result with the
 * caller's request code. The caller then receives RESULT_OK in onActivityResult.
 */
package com.zalrevio.superapplib.feedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zalrevio.superapplib.R

class FeedbackResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yzs_activity_feedback_result)

        findViewById<TextView>(R.id.btn_back).setOnClickListener {
            close()
        }
        findViewById<TextView>(R.id.btn_close).setOnClickListener {
            close()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, FeedbackResultActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }

    }

    override fun onBackPressed() {
        close()
    }

    /**
     * The result is set before finish so that it is delivered to the caller, whichever of the
     * three exits was used.
     */
    private fun close() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
