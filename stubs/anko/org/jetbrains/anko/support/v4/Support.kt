// Stand-in for Anko 0.10 (org.jetbrains.anko.support.v4, anko-support-v4-commons): UI, toast, alert
// and withArguments for support-library Fragments, all through the fragment's activity.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.toast

fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> =
        AnkoContext.create(activity!!, this).apply(init)

fun Fragment.toast(message: CharSequence): Toast = activity!!.toast(message)

fun Fragment.toast(message: Int): Toast = activity!!.toast(message)

fun Fragment.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
        activity!!.alert(message, title, init)

fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T = apply { arguments = bundleOf(*params) }
