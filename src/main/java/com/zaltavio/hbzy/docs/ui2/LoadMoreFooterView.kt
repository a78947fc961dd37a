package com.zaltavio.hbzy.docs.ui2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lcodecore.tkrefreshlayout.IBottomView

/** Pull-up footer of a TwinklingRefreshLayout: tells how far to pull, then spins while loading more. */
class LoadMoreFooterView(parent: ViewGroup) : IBottomView {
    /**
     * The progress bar comes before the text in the row, and both are centred.
     */
    private val layout = LinearLayout(parent.context).apply { gravity = Gravity.CENTER }
    private val progress = ProgressBar(parent.context).apply { visibility = View.GONE }
    private val text = TextView(parent.context).apply { text = "上拉加载更多" }

    init {
        layout.addView(progress)
        layout.addView(text)
    }

    override fun getView(): View = layout

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
        // A fraction of 1 or more means the pull has passed the trigger height, so the hint
        // changes to "release".
        text.text = if (fraction < 1f) "上拉加载更多" else "释放加载"
    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        text.text = "正在加载..."
        progress.visibility = View.VISIBLE
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
        // Only a pull that ends below the trigger height goes back to the first hint.
        if (fraction < 1f) text.text = "上拉加载更多"
    }

    override fun onFinish() {
        // Only the spinner is hidden; reset puts the first hint back.
        progress.visibility = View.GONE
    }

    override fun reset() {
        text.text = "上拉加载更多"
        progress.visibility = View.GONE
    }
}
