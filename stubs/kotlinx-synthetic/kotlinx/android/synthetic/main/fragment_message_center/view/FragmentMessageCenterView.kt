// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout fragment_message_center (view form).
package kotlinx.android.synthetic.main.fragment_message_center.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltavio.hbzy.R

/**
 * Throws for a missing id; the plugin gives null.
 */
val View.topMessages: RecyclerView
    get() = findViewById(R.id.topMessages)!!

val View.latestMessages: RecyclerView
    get() = findViewById(R.id.latestMessages)!!
