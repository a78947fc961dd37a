package com.zaltavio.hbzy

import android.support.v4.content.ContextCompat
import com.ixmelor.android.MobDits

/** Colours of the top panel and status bar: light on most tabs, the brand colour on the "me" tab. */
object AppTheme {

    /**
     * The colour is read from resources on every call.
     */
    fun getDefaultStyle(): Int = ContextCompat.getColor(MobDits.context, R.color.main_panel_default)

    fun getMineStyle(): Int = ContextCompat.getColor(MobDits.context, R.color.zaltavio_main_color)

    /**
     * The status bar uses the brand colour on every tab, not only on "me".
     */
    fun getStatusBarColor(): Int = getMineStyle()
}
