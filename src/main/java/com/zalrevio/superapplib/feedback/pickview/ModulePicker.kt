/*
 * Provides a two-wheel picker: the left wheel lists group names and the right wheel lists the
 * entries of the selected group. The choice is reported as one string. setData fills the shared
 * map and both wheels, and moving the left wheel reloads the right one from that map. onSubmit
 * reads both selected indexes back against the same map and hands the result to onSubmitListener,
 * so setData must have been called before a submit.
 */
package com.zalrevio.superapplib.feedback.pickview

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.zalrevio.superapplib.R

class ModulePicker(activity: Activity) : WheelPicker(activity) {

    /**
     * mutableMapOf keeps insertion order, so the wheel positions set from keys.toList() match the
     * indexes looked up again in onSubmit.
     */
    internal val data = mutableMapOf<String, List<String>>()
    var onSubmitListener: ((String) -> Unit)? = null

    init {
        setTitleText(activity.getString(R.string.super_appkit_sel_app_module))
        setTopLineVisible(false)
        setCancelTextColor(Color.parseColor("#969799"))
        setSubmitTextColor(Color.parseColor("#3296FA"))
        setTextColor(Color.parseColor("#323233"))
        setLabelTextColor(Color.parseColor("#323233"))
        setDividerVisible(false)

    }

    private val groupWheelView: WheelView by lazy {
        createWheelView().apply {

            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            // Switching the group refreshes the content wheel with that group's entries
            setOnItemSelectListener {
                // A group with no entries shows a single "-" placeholder so the content wheel is
                // not left blank.
                contentWheelView.setItems(data[data.keys.toList()[it]].orEmpty().ifEmpty { listOf("-") })
            }
        }
    }
    internal val contentWheelView: WheelView by lazy {
        createWheelView().apply {

            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)

        }
    }

    override fun makeCenterView(): View {
        return LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(groupWheelView)
            addView(contentWheelView)
        }
    }

    override fun onSubmit() {
        val keys = data.keys.toList()
        var result = keys[groupWheelView.selectedIndex]
        // getOrNull covers the placeholder row. For an empty group, index 0 has no element, so the
        // result is just "Group". Otherwise it becomes "Group-Item".
        val content = data[result]?.getOrNull(contentWheelView.selectedIndex)
        if (!content.isNullOrEmpty()) {
            result = "$result-$content"
        }
        onSubmitListener?.invoke(result)
    }

    fun setData(from: Map<String, List<String>>) {
        this.data.clear()
        this.data.putAll(from)
        groupWheelView.setItems(this.data.keys.toList())
        // The content wheel starts with the entries of the first key, matching the group wheel's
        // first row, and an empty map shows just "-".
        contentWheelView.setItems(this.data.values.firstOrNull().orEmpty().ifEmpty { listOf("-") })
    }
}
