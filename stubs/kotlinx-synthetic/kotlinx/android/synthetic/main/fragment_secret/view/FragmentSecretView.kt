// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout fragment_secret (view form).
package kotlinx.android.synthetic.main.fragment_secret.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltavio.hbzy.R

/**
 * Throws for a missing id; the plugin gives null.
 */
val View.options: RecyclerView
    get() = findViewById(R.id.options)!!
