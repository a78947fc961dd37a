// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout fragment_document_summary_list_with_navigation_bar.
package kotlinx.android.synthetic.main.fragment_document_summary_list_with_navigation_bar

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.zaltavio.hbzy.R

/**
 * Throws while the fragment has no view; the plugin's property gives null.
 */
val Fragment.categoryBar: RecyclerView
    get() = view!!.findViewById(R.id.categoryBar)!!

val Fragment.more: ImageView
    get() = view!!.findViewById(R.id.more)!!

val Fragment.pager: ViewPager
    get() = view!!.findViewById(R.id.pager)!!
