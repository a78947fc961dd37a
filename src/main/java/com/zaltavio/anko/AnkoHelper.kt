package com.zaltavio.anko

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * 用 Anko 组件生成界面：组件的宿主（Fragment、Activity 或其他 Context）提供上下文
 */
object AnkoHelper {

    @JvmStatic
    fun <T> createView(component: AnkoComponent<T>, owner: T): View =
            component.createView(AnkoContext.create(contextOf(owner), owner))

    @JvmStatic
    fun <T> inflateComponent(component: AnkoComponent<T>, owner: T): View = createView(component, owner)

    /**
     * A Fragment must be attached to a context. An owner that is not a Fragment, Context or View
     * throws IllegalArgumentException.
     */
    private fun contextOf(owner: Any?): Context = when (owner) {
        is Fragment -> owner.context ?: throw IllegalStateException("$owner is not attached to a context")
        is Context -> owner
        is View -> owner.context
        else -> throw IllegalArgumentException("$owner has no context")
    }
}

/**
 * 生成组件的界面，交给宿主作为内容视图
 */
fun <T> AnkoComponent<T>.createContentView(owner: T): View = AnkoHelper.createView(this, owner)
