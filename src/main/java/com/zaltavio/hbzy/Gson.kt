package com.zaltavio.hbzy

import com.google.gson.Gson
import com.ixmelor.android.GsonUtils

/** 应用共用的 Gson */
fun gson(): Gson = GsonUtils.gson
