// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout fragment_favorite_contasts.
package kotlinx.android.synthetic.main.fragment_favorite_contasts

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zaltavio.hbzy.R

/**
 * Throws while the fragment has no view; the plugin gives null.
 */
val Fragment.pullToRefreshView: TwinklingRefreshLayout
    get() = view!!.findViewById(R.id.pullToRefreshView)!!

val Fragment.recyclerView: RecyclerView
    get() = view!!.findViewById(R.id.recyclerView)!!
