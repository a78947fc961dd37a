// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout fragment_message_center.
package kotlinx.android.synthetic.main.fragment_message_center

import android.support.v4.app.Fragment
import android.widget.TextView
import com.zaltavio.hbzy.R

/**
 * Throws without a view; the plugin gives null.
 */
val Fragment.topMessageTitle: TextView
    get() = view!!.findViewById(R.id.topMessageTitle)!!
