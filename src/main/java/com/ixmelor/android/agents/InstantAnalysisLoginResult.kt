/*
 * Parses a login response JSON into tip and warning fields, keeping the defaults if parsing
 * throws. It exposes those fields for display alongside the success flag the caller passes in.
 */
package com.ixmelor.android.agents

import com.ixmelor.android.GsonUtils
import com.ixmelor.android.IGsonEntity
import timber.log.Timber

/**
 * 登录结果
 */
class InstantAnalysisLoginResult(val isSuccessful: Boolean, json: String) : IGsonEntity {

    var logintips: String = ""
    var warning: String = ""
    var warnstate: Int = 0

    init {
        try {
            val result: InstantAnalysisLoginResult =
                GsonUtils.gson.fromJson(json, InstantAnalysisLoginResult::class.java)
            // Gson can leave these non-null fields null when keys are missing, so the nullable
            // cast falls back to empty strings.
            logintips = (result.logintips as String?) ?: ""
            warning = (result.warning as String?) ?: ""
            warnstate = result.warnstate
        } catch (t: Throwable) {
            Timber.e(t)
        }
    }


    val message: String
        get() = logintips

    val warningMessage: String
        get() = warning

    /**
     * Only warnstate 1 shows the warning; the default 0 and any other value do not.
     */
    fun showWarningMessage() = warnstate == 1

    override fun toString(): String {
        return "InstantAnalysisLoginResult(success=$isSuccessful, message='$logintips', warningMessage='$warning', showWarningMessage=${showWarningMessage()})"
    }


}
