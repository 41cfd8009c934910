/*
 * Turns ModeBean items into mode-bar title views. Creation sizes each view by the bar type fixed
 * at construction. Binding either blanks the view for a spacer or applies the item's text, colour,
 * background, icon and gradient, setting or clearing each one because views are recycled.
 */
package com.syteza.camera.ui.mode

import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syteza.camera.R

/**
 * Binds the [ModeBean] items of the mode bar to title views. Blank spacer items show nothing and
 * take no taps; a tap on a mode goes to the [ModeOnClickListener] with the item's position.
 */
class ModeRecyclerViewAdapter(
    private val mViewType: Int,
    private val mModeList: MutableList<ModeBean>,
    private val mListener: ModeOnClickListener
) : RecyclerView.Adapter<ModeRecyclerViewAdapter.ModeViewHolder>() {

    interface ModeOnClickListener {
        fun onModeClick(position: Int)
    }

    class ModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without mode_item_title fail here with a NullPointerException.
         */
        val title: TextView = itemView.findViewById(R.id.mode_item_title)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mode_recycler_view_item, parent, false)
        val res = parent.context.resources
        // Inflating with the parent but not attaching gives params of the parent's type. The pad
        // bar stacks full-width rows of fixed height, multi bars use a fixed item width, and
        // others wrap their text.
        val params = view.layoutParams
        when (mViewType) {
            ModeRecyclerView.PAD_TYPE -> {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = res.getDimensionPixelSize(R.dimen.mode_recycler_view_item_height)
            }

            ModeRecyclerView.PAD_MULTI_TYPE, ModeRecyclerView.PHONE_MULTI_TYPE ->
                params.width = res.getDimensionPixelSize(R.dimen.mode_recycler_view_item_width_multi)

            else -> params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        view.layoutParams = params
        return ModeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        val bean = mModeList[position]
        val title = holder.title
        val context = title.context
        // A spacer undoes what a previous bind set on this recycled view, or an old title and
        // listener would show in the blank slot. An id of -1 with showInMoreMode set is still
        // bound as a mode.
        if (bean.modeId == ModeRecyclerView.INVALID_MODE_ID && !bean.showInMoreMode) {
            title.text = ""
            title.background = null
            title.setOnClickListener(null)
            title.isClickable = false
            title.contentDescription = null
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            return
        }
        if (bean.titleTextId != 0) {
            title.setText(bean.titleTextId)
        } else {
            title.text = ""
        }
        title.setTextColor(
            context.getColor(if (bean.titleColorId != 0) bean.titleColorId else R.color.mode_item_text_color)
        )
        if (bean.titleBackgroundId != 0) {
            title.setBackgroundResource(bean.titleBackgroundId)
        } else {
            title.background = null
        }
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, if (bean.showInMoreMode) R.drawable.mode_cancel_icon else 0, 0
        )
        // LinearGradient needs at least two colours; with null positions they spread evenly down
        // one line, e.g. three colours over 48 px sit at 0, 24 and 48.
        if (bean.useGradient && bean.gradientColorArray.size >= 2) {
            val height = title.lineHeight.toFloat()
            title.paint.shader = LinearGradient(
                0f, 0f, 0f, height, bean.gradientColorArray, null, Shader.TileMode.CLAMP
            )
        } else {
            title.paint.shader = null
        }
        title.isClickable = true
        // The position is read at tap time, so it follows later moves; it is
        // RecyclerView.NO_POSITION (-1) for an item just removed.
        title.setOnClickListener { mListener.onModeClick(holder.adapterPosition) }
        // Setting the paint's shader alone does not redraw the view.
        title.invalidate()
    }

    override fun getItemCount(): Int = mModeList.size
}
