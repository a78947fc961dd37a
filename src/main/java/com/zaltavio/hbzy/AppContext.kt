/*
 * Gives any code the SmartFront instance as its application Context.
 */
package com.zaltavio.hbzy

inline val Any.appContext
    get() = SmartFront.instance

fun getAppContext(): android.content.Context = SmartFront.instance
