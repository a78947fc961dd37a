/*
 * Handles authorization requests that another app sends by intent: the request is parsed from the
 * intent's JSON extra, held as pending, and later answered by broadcast. isStartForAuthorization
 * must run first to store the request, and processPendingAuthorizationRequest then consumes it
 * once. That step replies at once if the current user already granted that app, opens the
 * authorization screen if not, or starts Logo when no user is logged in. Grants are stored per app
 * and user in RealmPreference. Each reply is a JSON AuthorizationResponse broadcast that only
 * holders of the conference permission receive.
 */
package com.zaltavio.hbzy

import android.content.Context
import android.content.Intent
import com.zaltavio.base.database.RealmPreference
import com.ixmelor.android.AppConfig as BaseConfig
import com.zaltavio.hbzy.UserSession.CurrentUser
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import org.jetbrains.anko.intentFor
import timber.log.Timber

object AuthorizationManager {

    /**
     * Action, extra and permission names are built from the application id; for id com.x the
     * request action is com.x.authorization.
     */
    private val ACTION_AUTHORIZATION_REQUEST: String = "${BaseConfig.getApplicationId()}.authorization"
    private val ACTION_AUTHORIZATION_RESPONSE = "${BaseConfig.getApplicationId()}.AuthorizationResponse"
    private val KEY_JSON_DATA: String = "${BaseConfig.getApplicationId()}.JsonData"
    private val PERMISSION_AUTHORIZATION_VIDEO_CONFERENCE: String = "${BaseConfig.getApplicationId()}.authorization.conference"


    private fun hasAuthorized(appId: String): Boolean {
        // A missing preference counts as not authorized.
        return RealmPreference.getBoolean(getAuthorizationKey(appId)) ?: false
    }

    fun authorize(appId: String, authorization: Boolean) {
        // Writes only when the stored value differs from the requested one.
        if (hasAuthorized(appId) != authorization)
            RealmPreference.putBoolean(getAuthorizationKey(appId), authorization)
    }

    /**
     * Concatenates app id and user id, so a grant covers one app for one user; app "a" with user
     * "7" gives key "a7".
     */
    private fun getAuthorizationKey(appId: String): String = appId + CurrentUser.userId

    private var authorizationRequest: AuthorizationRequest? = null

    fun isStartForAuthorization(context: Context, intent: Intent): Boolean {
        val action = intent.action
        if (ACTION_AUTHORIZATION_REQUEST == action) {
            val data = intent.getStringExtra(KEY_JSON_DATA)
            Timber.d("action: $action data: $data")
            // Unparsable JSON yields null instead of throwing, and a missing extra also leaves no
            // pending request.
            authorizationRequest = data?.run { try { gson.fromJson(this, AuthorizationRequest::class.java)}catch(_: Throwable){null} }
            // Only non-empty data that fails to parse gets a failure reply showing the expected
            // JSON; a missing or empty extra is ignored silently.
            if (authorizationRequest == null && !data.isNullOrEmpty()) {
                onAuthorizationFailed(
                    context,
                    "request data should be: $KEY_JSON_DATA -> ${
                        gson.toJson(AuthorizationRequest("xxx.yyy.zzz"))
                    }"
                )
            }
            // True means a request is now pending for processPendingAuthorizationRequest.
            return authorizationRequest != null
        }
        return false
    }

    private fun hasPendingAuthorizationRequest(): Boolean = authorizationRequest != null
    fun processPendingAuthorizationRequest(context: Context) {
        if (hasPendingAuthorizationRequest()) try {
            onRequestAuthorization(context, authorizationRequest!!)
        } finally {
            // Cleared even if handling throws, so each stored request is handled at most once.
            authorizationRequest = null
        }
    }

    private fun onRequestAuthorization(context: Context, request: AuthorizationRequest) {
        if (CurrentUser.isLoggedIn()) {
            if (hasAuthorized(request.getAppId())) {
                onAuthorizationSuccess(context)
            } else {
                HomeConfigNavigator.openAuthorization(context, request)
            }
        } else {
            // Without a login the request is not answered, and the caller has already cleared it.
            context.startActivity(context.intentFor<Logo>())
        }
    }

    fun onConfirmAuthorization(context: Context, request: AuthorizationRequest) {
        authorize(request.getAppId(), true)
        onAuthorizationSuccess(context)
    }

    fun onCancelAuthorization(context: Context, request: AuthorizationRequest) {
        authorize(request.getAppId(), false)
        // The refusal is stored as false for this app and user before the failure reply is sent.
        onAuthorizationFailed(context, "用户拒绝授权登陆")
    }

    private fun onAuthorizationSuccess(context: Context) {
        notifyApplicant(context, AuthorizationResponse(true, "success", CurrentUser.userId, CurrentUser.username))
    }

    private fun onAuthorizationFailed(context: Context, message: String) {
        notifyApplicant(context, AuthorizationResponse(false, message))
    }

    private fun notifyApplicant(context: Context, response: AuthorizationResponse) {
        val intent = Intent(ACTION_AUTHORIZATION_RESPONSE)
        val value = gson.toJson(response)
        intent.putExtra(KEY_JSON_DATA, value)
        // Only receivers holding the conference permission get the response.
        context.sendBroadcast(intent, PERMISSION_AUTHORIZATION_VIDEO_CONFERENCE)
    }

}
