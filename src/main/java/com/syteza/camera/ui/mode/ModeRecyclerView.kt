/*
 * A camera mode selector built on RecyclerView that keeps the chosen mode centred in a strip
 * padded with blank items at both ends. Setup reads the view type and blank count from XML
 * attributes, builds the padded list and installs a layout manager whose smooth scroller centres
 * its target. Taps and the IModeBarView calls go through moveToCenter or moveToCenterWithOffset,
 * which set the target and restyle every item at once. When a scroll settles, the idle listener
 * reports the new mode through OnModeSelectedListener. A second, one-item adapter is swapped in to
 * show a single sub-mode title, and setOnModeSelectedListener must run before the first scroll
 * settles or the first tap in that mode, because mListener is lateinit.
 */
package com.syteza.camera.ui.mode

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.syteza.camera.R
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.app.CameraDeviceInfo
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.manager.isLandscapeView
import com.syteza.camera.ui.IModeBarView
import com.syteza.camera.ui.OnModeSelectedListener
import com.syteza.camera.util.AccessibilityHelper
import java.util.LinkedList
import kotlin.math.max

class ModeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs),
    ModeRecyclerViewAdapter.ModeOnClickListener,
    IModeBarView {
    /**
     * Orientation comes from mViewType, and its scrollability is switched off together with
     * isEnabled in setEnabledInternal.
     */
    private lateinit var mLayoutManager: CenterLayoutManager
    private lateinit var mAdapter: ModeRecyclerViewAdapter
    /**
     * One-item adapter over mSingleModeList; updateAdapterData fills that item and installs this
     * adapter in place of mAdapter.
     */
    private lateinit var mSingleTitleAdapter: ModeRecyclerViewAdapter
    /**
     * Holds the leading blank items, then the valid modes, then the trailing blank items. Every
     * position in this class indexes into this list, and generateModeList hands it to mAdapter, so
     * each change here is followed by a notify call.
     */
    private val mModeList: MutableList<ModeBean> = LinkedList<ModeBean>()
    private val mSingleModeList: MutableList<ModeBean> = LinkedList<ModeBean>()
    /**
     * Maps mode ids to title strings for the main bar. generateModeList dereferences the lookup
     * with !!, so every supported id it adds must be a key here.
     */
    private val mModeIdResIdMap: Map<Int, Int>
    /**
     * Maps the ids that can appear as a lone title. setModeIndex tests membership here, and
     * updateAdapterData reads the title with !!.
     */
    private val mMoreModeIdResIdMap: Map<Int, Int>
    private lateinit var mListener: OnModeSelectedListener
    private lateinit var mHandler: Handler

    // 视图起始位置
    private var mFirstVisiblePosition = 0

    // 视图结束位置
    private var mLastVisiblePosition = 0

    // 上次居中位置
    private var mLastCenterPosition = -1

    // 目标需要去的位置
    private var mTargetPosition: Int = 0

    // 上一次触摸的Y
    private var mLastTouchY: Int = 0

    // ACTION_MOVE事件已经处理过一次
    private var mActionMoveProcessed: Boolean = false

    // 下一次跳过有效模式
    private var mSkipNextMode: Boolean = false

    // 视图模式
    private var mViewType: Int = 0

    // 隐藏模式栏
    private var mHideModeBar: Boolean = false

    // 前灯状态
    private var mIsFrontLight: Boolean = false

    // 是否是SingleTitleMode
    private var mIsSingleTitleMode: Boolean = false

    // 是否是安全相机
    private var mIsSecureCamera: Boolean = false

    // 多余的空白模式项
    private var mBlankModeItemCount: Int = 0

    // 合法模式的数量
    private var mValidModeCount: Int = 0



    /**
     * Centres the selected item rather than just bringing it into view, and can refuse all
     * scrolling while the bar is disabled.
     */
    private class CenterLayoutManager : LinearLayoutManager {

        /**
         * While this is false, both canScroll checks return false, so RecyclerView will not scroll
         * in either orientation.
         */
        private var mCanScroll = true

        constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
            context,
            orientation,
            reverseLayout
        )

        /**
         * Replaces the default scroller with a centring one. An IllegalArgumentException raised
         * when starting the scroll is logged instead of thrown, so a bad position leaves the list
         * where it is.
         */
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView,
            state: RecyclerView.State,
            position: Int
        ) {
            try {
                val centerSmoothScroller = CenterSmoothScroller(recyclerView.context)
                centerSmoothScroller.setTargetPosition(position)
                startSmoothScroll(centerSmoothScroller)
            } catch (e: IllegalArgumentException) {
                Log.e(
                    TAG,
                    e.message
                )
            }
        }

        override fun canScrollVertically(): Boolean {
            if (!mCanScroll) {
                return false
            }
            return super.canScrollVertically()
        }

        override fun canScrollHorizontally(): Boolean {
            if (!mCanScroll) {
                return false
            }
            return super.canScrollHorizontally()
        }

        fun setCanScroll(canScroll: Boolean) {
            this.mCanScroll = canScroll
        }

        private class CenterSmoothScroller : LinearSmoothScroller {
            /**
             * Milliseconds to travel one inch; the larger value gives a slower scroll when
             * ApiHelper.IS_KIRBY is set.
             */
            private val CUSTOM_MILLISECONDS_PER_INCH: Float = if (ApiHelper.IS_KIRBY) 400f else 350f

            constructor(context: Context?) : super(context) {
            }

            /**
             * Measures the item including its margins, and the visible box inside the padding. The
             * inherited horizontal version also calls calculateDtToFit, so both orientations
             * centre the item.
             */
            override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                val layoutManager: RecyclerView.LayoutManager = layoutManager ?: return 0
                val params = view.layoutParams as RecyclerView.LayoutParams
                return calculateDtToFit(
                    layoutManager!!.getDecoratedTop(view) - params.topMargin,
                    layoutManager!!.getDecoratedBottom(view) + params.bottomMargin,
                    layoutManager!!.getPaddingTop(),
                    layoutManager!!.getHeight() - layoutManager!!.getPaddingBottom(),
                    snapPreference
                )
            }

            /**
             * Ignores snapPreference and returns the box centre minus the view centre. For
             * example, a box from 0 to 300 and a view from 200 to 260 give 150 − 230 = −80.
             */
            override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
            ): Int {
                return (boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2))
            }

            /**
             * Converts the per-inch constant to a per-pixel time; at 440 dpi, 350 / 440 gives
             * about 0.8 ms per pixel.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return CUSTOM_MILLISECONDS_PER_INCH / displayMetrics.densityDpi.toFloat()
            }
        }
    }

    /**
     * A nonzero id fills the single bean and enters single-title mode, and zero returns to the
     * main adapter. The title lookup uses !!, so a nonzero id must be a key of
     * mMoreModeIdResIdMap.
     */
    private fun updateAdapterData(singleModeId: Int) {
        if (singleModeId != 0) {
            mSingleModeList.first().modeId = singleModeId
            mSingleModeList.first().titleTextId = mMoreModeIdResIdMap.get(singleModeId)!!
            mSingleModeList.first().titleColorId = R.color.mode_item_text_color
            mIsSingleTitleMode = true
        } else {
            mIsSingleTitleMode = false
        }

        setAdapter(if (mIsSingleTitleMode) mSingleTitleAdapter else mAdapter)
    }

    /**
     * Taps do nothing while disabled. In single-title mode any tap leaves that mode and reports
     * onSubModeExit instead of selecting.
     */
    override fun onModeClick(position: Int) {
        if (!this.isEnabled) {
            return
        }
        if (mIsSingleTitleMode) {
            updateAdapterData(0)
            mListener.onSubModeExit()
        } else {
            moveToCenter(position)
        }
    }

    /**
     * Pads scroll vertically; every other view type scrolls horizontally.
     */
    private fun getLayoutOrientation(): Int {
        return if (mViewType == PAD_TYPE) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
    }

    /**
     * The order is required: the maps and attributes must exist before generateModeList reads
     * them, and mLayoutManager and mAdapter must exist before the scroll listener or any move can
     * run.
     */
    init {
        // mode id -> title string
        mModeIdResIdMap = mapOf(
            0 to R.string.mode_camera,
            1 to R.string.mode_video,
            3 to R.string.mode_night,
            4 to R.string.mode_portrait,
            6 to R.string.mode_macro,
            24 to R.string.mode_scanner,
            29 to R.string.mode_interConnect,
            30 to R.string.mode_snap,
            31 to R.string.mode_portraitCenter,
            32 to R.string.mode_more
        )
        mMoreModeIdResIdMap = mapOf(
            2 to R.string.mode_manual,
            5 to R.string.mode_pano,
            6 to R.string.mode_macro,
            17 to R.string.mode_hfr_video,
            18 to R.string.mode_lfr_video,
            19 to R.string.mode_remosaic,
            22 to R.string.mode_hdr_video,
            24 to R.string.mode_scanner,
            25 to R.string.mode_ar,
            28 to R.string.mode_director_video,
            29 to R.string.mode_interConnect
        )

        val array: TypedArray =
            context.obtainStyledAttributes(
                attrs,
                com.syteza.camera.common.R.styleable.ModeRecyclerView
            )
        mBlankModeItemCount =
            array.getInteger(
                com.syteza.camera.common.R.styleable.ModeRecyclerView_mode_blank_item_cnt,
                DEFAULT_BLANK_ITEM_CNT
            )
        // A single front camera forces exactly one blank item at each end, whatever the attribute
        // says.
        if (CameraDeviceInfo.isSingleFrontCamera()) {
            mBlankModeItemCount = 1
        }
        mViewType = array.getInteger(com.syteza.camera.common.R.styleable.ModeRecyclerView_mode_type, DEFAULT_TYPE)
        array.recycle()

        mLayoutManager = CenterLayoutManager(context, getLayoutOrientation(), false)
        layoutManager = mLayoutManager
        mAdapter = ModeRecyclerViewAdapter(mViewType, generateModeList(), this)
        adapter = mAdapter
        // Sizes the cache to the whole padded list so that no item view is dropped while
        // scrolling.
        setItemViewCacheSize(mModeList.size)
        generateSingleModeList()

        mHandler = Handler(Looper.getMainLooper())

        // Selection is committed here, only once a scroll has fully stopped, and not when it
        // starts.
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Clamps the target so a leading blank item is never selected; with two blank
                    // items, a target of 0 becomes 2.
                    val targetPosition = max(mTargetPosition, mFirstVisiblePosition)
                    Log.d(
                        TAG,
                        "mLastCenterPosition = " + mLastCenterPosition + ", targetPosition = " + targetPosition
                    )
                    // Re-centres the target on every idle, so a scroll that stops off centre snaps
                    // onto it.
                    mLayoutManager.smoothScrollToPosition(
                        recyclerView,
                        RecyclerView.State(),
                        targetPosition
                    )
                    // A repeated idle for the same position returns here, so each change is
                    // reported only once.
                    if (mLastCenterPosition == targetPosition) {
                        return
                    }
                    mLastCenterPosition = targetPosition
                    mListener.onModeChanged(mModeList[mLastCenterPosition].modeId)
                    updateAllModeBean(mLastCenterPosition)
                }
            }
        })
        // With no item animator, the frequent notifyDataSetChanged calls restyle items without
        // change animations.
        itemAnimator = null
        if (AccessibilityHelper.isAccessibilityEnabled(context)) {
            accessibilityDelegate = null
        }
    }

    /**
     * Builds the list as padding, then modes, then padding, and records the bounds of the valid
     * range. For example, with 2 blank items and the modes [0, 1, 3], positions 2 to 4 are modes,
     * so mFirstVisiblePosition is 2 and mLastVisiblePosition is 4, and the size is 7.
     */
    private fun generateModeList(): MutableList<ModeBean> {
        mModeList.clear()
        val resIdList: IntArray
        resIdList = when (mViewType) {
            // A null list of supported modes falls back to a default set for the view type; both
            // multi types use the minimum set.
            PHONE_TYPE -> AppFeatures.getSupportedModes() ?: ModuleManager.PHONE_DEFAULT_MODES
            PHONE_MULTI_TYPE -> AppFeatures.getSupportedModesMutli() ?: ModuleManager.MINIMUM_MODES
            PAD_TYPE -> AppFeatures.getSupportedModes() ?: ModuleManager.PAD_DEFAULT_MODES
            PAD_MULTI_TYPE -> AppFeatures.getSupportedModesMutli() ?: ModuleManager.MINIMUM_MODES
            else -> AppFeatures.getSupportedModes() ?: ModuleManager.PHONE_DEFAULT_MODES
        }
        addBlankModeItem(mBlankModeItemCount)
        mFirstVisiblePosition = mModeList.size

        var validModeCount: Int = 0
        var mode: ModeBean
        for (i in resIdList) {
            // Mode 29 is dropped when ApiHelper.isRow() is true, and mode 24 when there is only a
            // single front camera.
            if ((i == 29) && ApiHelper.isRow()) {
                continue
            }
            if ((i == 24) && CameraDeviceInfo.isSingleFrontCamera()) {
                continue
            }
            mode = ModeBean()
            mode.modeId = i
            mode.titleTextId = mModeIdResIdMap.get(i)!!
            mModeList.add(mode)
            validModeCount++
        }
        mValidModeCount = validModeCount
        mLastVisiblePosition = mModeList.size - 1
        // Only the last valid mode is flagged; the blank items added after it are left unflagged.
        mModeList.get(mLastVisiblePosition).lastMode = true
        addBlankModeItem(mBlankModeItemCount)
        return mModeList
    }

    /**
     * Always holds exactly one bean, marked showInMoreMode, whose id and title are filled in later
     * by updateAdapterData.
     */
    private fun generateSingleModeList() {
        mSingleModeList.clear()
        val modeBean: ModeBean = ModeBean()
        mSingleModeList.add(modeBean)
        mSingleModeList.first().showInMoreMode = true
        mSingleTitleAdapter = ModeRecyclerViewAdapter(PHONE_SINGLE_TITLE_TYPE, mSingleModeList, this)
    }

    /**
     * A zero or negative count adds nothing.
     */
    private fun addBlankModeItem(count: Int) {
        if (count <= 0) {
            return
        }
        for (i in 0..<count) {
            mModeList.add(ModeBean())
        }
    }

    /**
     * Linear search that returns the first match, or -1 when the id is absent. Callers treat -1 as
     * "do nothing".
     */
    private fun getPositionOfModeId(modeId: Int): Int {
        val size: Int = mModeList.size
        for (i in 0..<size) {
            if (mModeList[i].modeId == modeId) {
                return i
            }
        }
        return -1
    }

    /**
     * Reports the id a step would select, without moving. Blank positions map to the first valid
     * mode, and positions outside the list return -1. For example, with no blank items and modes
     * at 0 to 2, position 3 gives -1 normally, but gives the id at 0 once when skipNextModule has
     * set the flag.
     */
    private fun getModeIdOfPosition(position: Int): Int {
        // 跳过下一个模式时, 返回第一个有效模式
        if (mSkipNextMode && position > mLastVisiblePosition) {
            // The flag is one-shot and is cleared only by this wrap-around case.
            mSkipNextMode = false

            return mModeList.get(mFirstVisiblePosition).modeId
        }

        val size: Int = mModeList.size
        for (i in 0..<size) {
            if (i == position) {
                return (if (mModeList.get(i).modeId != INVALID_MODE_ID) mModeList.get(i)
                else mModeList.get(mFirstVisiblePosition)).modeId
            }
        }
        return -1
    }

    /**
     * Sets mTargetPosition, clamped to the valid range, which the idle listener will commit. The
     * scroll itself still goes to the raw position. For example, with 2 blank items and a size of
     * 7, position 6 targets 4.
     */
    private fun moveToCenter(position: Int) {
        if (position == -1) {
            Log.w(TAG, "invalid mode id, do nothing")
            return
        }
        if (position > mModeList.size - mBlankModeItemCount - 1) {
            mTargetPosition = mModeList.size - mBlankModeItemCount - 1
        } else if (position < mBlankModeItemCount) {
            mTargetPosition = mBlankModeItemCount
        } else {
            mTargetPosition = position
        }

        // Choosing a blank item sends both the target and the scroll back to the first valid mode.
        if (mModeList.get(position).modeId == INVALID_MODE_ID) {
            mTargetPosition = mFirstVisiblePosition
            mLayoutManager.smoothScrollToPosition(
                this,
                RecyclerView.State(),
                mFirstVisiblePosition
            )
        } else {
            mLayoutManager.smoothScrollToPosition(this, RecyclerView.State(), position)
        }
        // ui fix
        if ((mViewType == PAD_MULTI_TYPE || ApiHelper.isRow()) && mLastCenterPosition == -1 && position == 1) {
            mLastCenterPosition = position
            updateModeBean(
                position,
                R.color.mode_item_selected_text_color,
                (if (mIsFrontLight) R.drawable.mode_item_background_front_light else R.drawable.mode_item_background)
            )
            // Rebinds that one item with a payload, which the adapter reads, instead of refreshing
            // the whole list.
            mAdapter.notifyItemChanged(position, 0b0000_0001_0000_0000)
        }
        // Restyles at once, before the scroll finishes, so the highlight does not wait for the
        // idle callback.
        updateAllModeBean(mTargetPosition)
    }

    /**
     * Jumps without animation and records the centre directly. Because the idle listener then sees
     * an unchanged position, no onModeChanged is reported for this move.
     */
    private fun moveToCenterWithOffset(position: Int) {
        if (position == -1) {
            Log.w(
                TAG,
                "invalid mode id, do nothing"
            )
            return
        }
        // Multi layouts are three items wide, so an offset of one item width places the item in
        // the middle slot.
        if (mViewType == PHONE_MULTI_TYPE || mViewType == PAD_MULTI_TYPE) {
            // widthOffset 代表控件宽度的偏移量
            val widthOffset = context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_item_width_multi)
            mLayoutManager.scrollToPositionWithOffset(position, widthOffset)
        } else {
            // heightOffset 代表控件高度的偏移量，如果控件中只有3个及以下控件的话，就偏移一次高度。如果有4个及以上的话，就偏移两次高度。
            val heightOffset = if (mValidModeCount > 3) context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_item_height) shl 1
            else context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_item_height)
            // The pad bar is five item heights tall when there are more than three modes and three
            // otherwise. An offset of two heights or one height therefore puts the item in the
            // middle slot; for example, 2h in a 5h bar leaves the item in the third of five slots.
            mLayoutManager.scrollToPositionWithOffset(position, heightOffset)
        }
        mLastCenterPosition = position
        updateAllModeBean(position)
    }

    /**
     * Only pads fade the items two slots above and below the centre; the three middle items stay
     * plain. This relies on list entries existing two positions on either side of the target.
     */
    private fun updateGradient(targetPosition: Int) {
        if (mViewType != PAD_TYPE) {
            return
        }
        val topIndex = targetPosition - 2
        val bottomIndex = targetPosition + 2
        for (i in topIndex..bottomIndex) {
            // 只处理有效数据
            if (mModeList.get(i).modeId == INVALID_MODE_ID) {
                continue
            }
            if (i == topIndex) { // 最顶部位
                mModeList.get(i).useGradient = true
                // The top item fades in from transparent, towards half black with front light on
                // and towards opaque white otherwise. The bottom item uses the same pair reversed.
                mModeList.get(i).gradientColorArray =
                    if (mIsFrontLight) intArrayOf(Color.parseColor("#00000000"), Color.parseColor("#7F000000"))
                    else intArrayOf(Color.parseColor("#00FFFFFF"), Color.parseColor("#FFFFFFFF"))
            } else if (i == targetPosition - 1 || i == targetPosition || i == targetPosition + 1) { // 中间位置
                mModeList.get(i).useGradient = false
            } else if (i == bottomIndex) { // 最底部位
                mModeList.get(i).useGradient = true
                mModeList.get(i).gradientColorArray =
                    (if (mIsFrontLight) intArrayOf(Color.parseColor("#7F000000"), Color.parseColor("#00000000"))
                    else intArrayOf(Color.parseColor("#FFFFFFFF"), Color.parseColor("#00FFFFFF")))
            }
        }
    }


    /**
     * Gives the target the selected colour and background and every other valid item the normal
     * look, using the dark text variant when front light is on. It then refreshes the gradients
     * and rebinds the whole list.
     */
    private fun updateAllModeBean(targetPosition: Int) {
        val size: Int = mModeList.size
        for (i in 0..<size) {
            // 只处理有效数据
            if (mModeList.get(i).modeId == INVALID_MODE_ID) {
                continue
            }
            if (i == targetPosition) {
                mModeList.get(targetPosition).titleColorId = R.color.mode_item_selected_text_color
                mModeList.get(targetPosition).titleBackgroundId =
                    if (mIsFrontLight) R.drawable.mode_item_background_front_light else R.drawable.mode_item_background
            } else {
                mModeList.get(i).titleColorId =
                    if (mIsFrontLight) R.color.mode_item_text_color_dark else R.color.mode_item_text_color
                mModeList.get(i).titleBackgroundId = Color.TRANSPARENT
            }
        }
        updateGradient(targetPosition)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Only writes the fields; the caller must notify the adapter.
     */
    private fun updateModeBean(position: Int, colorId: Int, backgroundId: Int) {
        mModeList.get(position).titleColorId = colorId
        mModeList.get(position).titleBackgroundId = backgroundId
    }

    /**
     * Every DOWN that passes through interception sets the baseline Y used by onTouchEvent and
     * opens a new gesture that may step once.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            mLastTouchY = (e.rawY + 0.5f).toInt()
            mActionMoveProcessed = false
        }
        return super.onInterceptTouchEvent(e)
    }

    /**
     * On a vertical bar, a move of more than 20 px steps one mode per gesture. For example, a DOWN
     * at 500 followed by a MOVE to 470 gives a deltaY of 30, which calls scrollToNext. rawY is
     * rounded, so 499.6 becomes 500.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val action = e.actionMasked
        val currentTouchY = (e.rawY + 0.5f).toInt()
        val deltaY = mLastTouchY - currentTouchY
        var touchResult: Boolean

        when (action) {
            MotionEvent.ACTION_MOVE -> {
                if (mLayoutManager.canScrollVertically()) {
                    if (!mActionMoveProcessed && deltaY > 20) {
                        scrollToNext()
                        mActionMoveProcessed = true
                    }
                    if (!mActionMoveProcessed && deltaY < -20) {
                        scrollToPrevious()
                        mActionMoveProcessed = true
                    }
                }
                // MOVE events never reach RecyclerView.onTouchEvent, so dragging does not scroll
                // the list directly in either orientation.
                touchResult = true
            }

            // An UP after a large movement is consumed; a small one goes to RecyclerView so that
            // taps still reach the items.
            MotionEvent.ACTION_UP -> if (deltaY > 20 || deltaY < -20) {
                mActionMoveProcessed = false
                touchResult = true
            } else {
                touchResult = super.onTouchEvent(e) // Use the normal scroll
            }

            else -> touchResult = super.onTouchEvent(e)
        }

        return touchResult
    }

    /**
     * Must run once layout params exist. For a pad with an item height of 48 px and four modes,
     * the height is 48 × 5 = 240 px.
     */
    override fun updateModeRecyclerViewLayout() {
        when (mViewType) {
            PAD_TYPE -> {
                val height = context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_item_height) *
                        // if mode items more than 3, show 5 group
                        if (mValidModeCount > 3) 5
                        else 3
                getLayoutParams().height = height
                getLayoutParams().width =
                    context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_width)
            }

            PAD_MULTI_TYPE, PHONE_MULTI_TYPE ->
                getLayoutParams().width =
                    context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_item_width_multi) * 3

            else -> {}
        }
        if (mViewType == PAD_TYPE) {
            // Replaces the params with FrameLayout params anchored to the bottom end corner, which
            // the cast below then reads as margin params.
            setLayoutParams(
                FrameLayout.LayoutParams(
                    getLayoutParams().width,
                    getLayoutParams().height,
                    Gravity.END or Gravity.BOTTOM
                )
            )
        }
        val layoutParams = getLayoutParams() as ViewGroup.MarginLayoutParams
        // Only pads get a bottom margin, which depends on orientation; every other type is reset
        // to 0.
        layoutParams.bottomMargin = if (mViewType == PAD_TYPE) (if (isLandscapeView(context))
            context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_margin_bottom_land)
        else
            context.resources.getDimensionPixelSize(R.dimen.mode_recycler_view_margin_bottom_port)) else 0
    }

    override fun setOnModeSelectedListener(listener: OnModeSelectedListener) {
        mListener = listener
    }

    /**
     * Single-title mode returns -1 so that the caller makes no mode change.
     */
    override fun getNextModeId(): Int {
        return if (!mIsSingleTitleMode) {
            getModeIdOfPosition(mLastCenterPosition + 1)
        } else {
            -1 // do not process mode changes
        }
    }

    /**
     * There is no upper guard here; moveToCenter clamps the target to the last valid mode.
     */
    override fun scrollToNext() {
        moveToCenter(mLastCenterPosition + 1)
    }

    override fun getPreviousModeId(): Int {
        return if (!mIsSingleTitleMode) {
            getModeIdOfPosition(mLastCenterPosition - 1)
        } else {
            -1 // do not process mode changes
        }
    }

    /**
     * Stops at the first valid mode, so backward steps never land on leading blank items.
     */
    override fun scrollToPrevious() {
        if (mLastCenterPosition == mFirstVisiblePosition) {  // 已到达第一个有效视图的位置
            return
        }
        moveToCenter(mLastCenterPosition - 1)
    }

    /**
     * Acts on the first match only; when removing, it goes through the iterator of the same list
     * that mAdapter shows.
     */
    private fun hasSpecificMode(modeId: Int, shouldRemove: Boolean): Boolean {
        val iterator = mModeList.iterator()
        while (iterator.hasNext()) {
            val modeItem: ModeBean = iterator.next()
            if (modeItem.modeId == modeId) {
                if (shouldRemove) {
                    iterator.remove()
                }
                return true
            }
        }
        return false
    }

    /**
     * On PHONE_TYPE, any id in mMoreModeIdResIdMap takes the single-title path even if it is also
     * in the main list. Id 6, for example, shows as a lone title instead of being centred.
     */
    override fun setModeIndex(modeIndex: Int) {
        val position = getPositionOfModeId(modeIndex)
        val doPadSingleMode = (mViewType == PHONE_TYPE) &&
                mMoreModeIdResIdMap.keys.contains(modeIndex)
        if (position == -1 && !doPadSingleMode) {
            Log.w(TAG, "invalid mode id, do nothing")
            return
        }
        mIsSingleTitleMode = doPadSingleMode
        if (doPadSingleMode) {
            updateAdapterData(modeIndex)
        } else {
            updateAdapterData(0)
            moveToCenterWithOffset(position)
        }
    }

    /**
     * Lets the next forward query past the last valid mode wrap to the first one.
     */
    override fun skipNextModule() {
        mSkipNextMode = true
    }

    /**
     * An unknown id only sets mHideModeBar (mode 9 keeps the bar visible). The bar is hidden
     * later, when setVisibilityInternal is called.
     */
    override fun setCurrentModuleId(modeId: Int) {
        val position = getPositionOfModeId(modeId)
        if (position == -1) {
            // mode 9 keeps the mode bar visible
            val isSpecialMode = (modeId == 9)
            mHideModeBar = !isSpecialMode
            return
        }
        mHideModeBar = false
        moveToCenterWithOffset(position)
    }

    override fun onModeListDisappeared() {
        // If mode 0 is not in the list, the position is -1 and moveToCenter logs and returns.
        moveToCenter(getPositionOfModeId(0))
    }

    override fun clearTitles() {
        // do nothing.
    }

    /**
     * Setting the same state does nothing; a change restyles every item around the current centre.
     */
    override fun setFrontLight(state: Boolean) {
        if (state == mIsFrontLight) {
            return
        }
        mIsFrontLight = state
        updateAllModeBean(mLastCenterPosition)
    }

    override fun setIsSecureCamera(isSecureCamera: Boolean) {
        mIsSecureCamera = isSecureCamera
        if (isSecureCamera) {
            // Removing the item shifts later items one back, so a stored center after it is moved
            // back by one as well.
            val removedPosition = getPositionOfModeId(29)
            if (hasSpecificMode(29, true)) {
                if (mLastCenterPosition > removedPosition) {
                    mLastCenterPosition -= 1
                }
                mValidModeCount -= 1
                mLastVisiblePosition -= 1
                // Whether or not 29 was the last mode, the item now at the new last position
                // carries the lastMode flag.
                mModeList.get(mLastVisiblePosition).lastMode = true
                mAdapter.notifyDataSetChanged()
            }
        } else {
            val isRowCamera = ApiHelper.isRow()
            // The list is rebuilt only when mode 29 is missing and the device is not a row device.
            // The rebuild recomputes the counts and bounds from scratch.
            if (hasSpecificMode(29, false) || isRowCamera) {
                return
            }
            generateModeList()
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onMultiWindowModeChanged(multiWindow: Boolean) {
        // do nothing.
    }

    override fun isEnabledInternal(): Boolean {
        return isEnabled
    }

    /**
     * Disabling blocks both tap selection, through the isEnabled check in onModeClick, and every
     * scroll, through the layout manager.
     */
    override fun setEnabledInternal(enabled: Boolean) {
        isEnabled = enabled
        mLayoutManager.setCanScroll(enabled)
    }

    override fun setVisibilityInternal(visibility: Int) {
        // While mHideModeBar is set, any requested visibility becomes INVISIBLE, which keeps the
        // bar's layout space.
        setVisibility(if (mHideModeBar) View.INVISIBLE else visibility)
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Returning false means no fling is ever started, so fast swipes do not carry the list
        // past a mode.
        return false
    }

    override fun getGlobalVisibleRectInternal(r: Rect): Boolean {
        return getGlobalVisibleRect(r)
    }

    override fun announceForAccessibilityInternal(text: CharSequence) {
        // do nothing.
    }

    companion object {
        // default parameter value.
        const val DEFAULT_BLANK_ITEM_CNT = 0 // 默认不填充空View
        const val DEFAULT_TYPE = 0

        // 有效模式类型
        const val PAD_TYPE = 0
        const val PAD_MULTI_TYPE = 1
        const val PHONE_TYPE = 2
        const val PHONE_MULTI_TYPE = 3
        const val PHONE_SINGLE_TITLE_TYPE = 4
        /**
         * Marks blank padding items; the styling loops skip them, and selection redirects them to
         * the first valid mode.
         */
        const val INVALID_MODE_ID = -1

        val TAG: Log.Tag = Log.Tag("ModeRecyclerView")
    }
}
