// Stand-in for Anko 0.10 (org.jetbrains.anko.recyclerview.v7, anko-recyclerview-v7): the recyclerView DSL function.
package org.jetbrains.anko.recyclerview.v7

import android.support.v7.widget.RecyclerView
import android.view.ViewManager
import org.jetbrains.anko.ankoView

fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView = ankoView(::RecyclerView, init)
