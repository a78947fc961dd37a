package com.zaltavio.hbzy

inline val Any.appContext
    get() = SmartFront.instance
