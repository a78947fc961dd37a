package com.zaltavio.hbzy.docs.ui2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lcodecore.tkrefreshlayout.IHeaderView
import com.lcodecore.tkrefreshlayout.OnAnimEndListener

/** Pull-down header of a TwinklingRefreshLayout: tells how far to pull, then spins while refreshing. */
class RefreshHeaderView(parent: ViewGroup) : IHeaderView {
    /**
     * The progress bar comes before the text in the row, and both are centred.
     */
    private val layout = LinearLayout(parent.context).apply { gravity = Gravity.CENTER }
    private val progress = ProgressBar(parent.context).apply { visibility = View.GONE }
    private val text = TextView(parent.context).apply { text = "下拉刷新" }

    init {
        layout.addView(progress)
        layout.addView(text)
    }

    override fun getView(): View = layout

    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // A fraction of 1 or more means the pull has passed the trigger height, so the hint
        // changes to "release".
        text.text = if (fraction < 1f) "下拉刷新" else "释放刷新"
    }

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // Only a pull that ends below the trigger height goes back to the first hint.
        if (fraction < 1f) text.text = "下拉刷新"
    }

    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        text.text = "正在刷新..."
        progress.visibility = View.VISIBLE
    }

    override fun onFinish(animEndListener: OnAnimEndListener) {
        text.text = "刷新完成"
        progress.visibility = View.GONE
        // Called at once because no finish animation is run here.
        animEndListener.onAnimEnd()
    }

    override fun reset() {
        text.text = "下拉刷新"
        // Restores the same state as construction, ready for the next pull.
        progress.visibility = View.GONE
    }
}
