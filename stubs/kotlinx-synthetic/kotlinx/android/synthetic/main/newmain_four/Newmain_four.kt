// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout newmain_four.
package kotlinx.android.synthetic.main.newmain_four

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zaltavio.hbzy.R

/**
 * Throws while the fragment has no view; the plugin gives null.
 */
val Fragment.pullToRefreshView: TwinklingRefreshLayout
    get() = view!!.findViewById(R.id.pullToRefreshView)!!

val Fragment.documents: RecyclerView
    get() = view!!.findViewById(R.id.documents)!!
