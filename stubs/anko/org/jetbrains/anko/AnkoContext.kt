// Stand-in for Anko 0.10 (org.jetbrains.anko, commons): AnkoComponent, AnkoContext and the layout DSL
// the app calls (include, verticalLayout/_LinearLayout, textView, find, dip, setContentView).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Holds the one root view built inside it; with [setContentView] it also becomes the activity's content. */
class AnkoContext<out T> private constructor(
        val ctx: Context,
        val owner: T,
        private val setContentView: Boolean
) : ViewManager {
    private var rootView: View? = null

    val view: View
        get() = rootView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(rootView == null) { "View is already set: $rootView" }
        rootView = view
        if (setContentView) (ctx as Activity).setContentView(view)
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) = throw UnsupportedOperationException()

    override fun removeView(view: View?) = throw UnsupportedOperationException()

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
                AnkoContext(ctx, ctx, setContentView)

        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
                AnkoContext(ctx, owner, setContentView)
    }
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
        createView(AnkoContext.create(activity, activity, true))

/**
 * Has no lparams helpers, unlike Anko's _LinearLayout, so children keep LinearLayout's default
 * layout params.
 */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx)

private val ViewManager.parentContext: Context
    get() = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("$this is neither a ViewGroup nor an AnkoContext")
    }

private fun ViewManager.add(view: View) {
    if (this is ViewGroup) addView(view) else addView(view, null)
}

/** Creates a view with [factory], runs [init] on it, then adds it to this parent. */
internal fun <T : View> ViewManager.ankoView(factory: (Context) -> T, init: T.() -> Unit): T =
        factory(parentContext).apply(init).also { add(it) }

/** Inflates [layoutId] (with this parent's layout params when it is a ViewGroup) and adds it here. */
@Suppress("UNCHECKED_CAST")
fun <T : View> ViewManager.include(layoutId: Int, init: T.() -> Unit): T {
    val inflater = LayoutInflater.from(parentContext)
    val view = (if (this is ViewGroup) inflater.inflate(layoutId, this, false) else inflater.inflate(layoutId, null)) as T
    view.init()
    add(view)
    return view
}

/**
 * Its block gets a plain FrameLayout rather than Anko's _FrameLayout, so lparams is not available.
 */
fun ViewManager.frameLayout(init: FrameLayout.() -> Unit): FrameLayout = ankoView(::FrameLayout, init)

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

fun ViewManager.textView(init: TextView.() -> Unit): TextView = ankoView(::TextView, init)

inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id) as T

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
