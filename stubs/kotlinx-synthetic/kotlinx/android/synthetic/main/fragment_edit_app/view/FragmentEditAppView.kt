// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout fragment_edit_app (view form).
package kotlinx.android.synthetic.main.fragment_edit_app.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltavio.hbzy.R

/**
 * Throws for a missing id; the plugin's property gives null.
 */
val View.topApps: RecyclerView
    get() = findViewById(R.id.topApps)!!

val View.bottomApps: RecyclerView
    get() = findViewById(R.id.bottomApps)!!
