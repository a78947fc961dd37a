/*
 * Shows a confirmation screen for an AuthorizationRequest passed in the intent extras. start packs
 * the request, readParams unpacks it, and then AuthorizationManager receives either a confirmation
 * from the button or a cancellation from the back button.
 */
package com.zaltavio.hbzy

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick

class AuthorizationActivity : BasicActivity() {

    private lateinit var request: AuthorizationRequest

    override fun onBackBtnPressed(): Boolean {
        // Cancellation is reported before the default back handling runs.
        AuthorizationManager.onCancelAuthorization(this, request)
        return super.onBackBtnPressed()
    }

    override fun readParams() {
        super.readParams()
        // A missing extra, or one of another type, throws here because the cast is to a non-null
        // type.
        request = intent.getParcelableExtra<Parcelable>(KEY_REQUEST) as AuthorizationRequest
        pageTitle = ""
    }

    override fun getContentLayoutId(): Int = R.layout.authorization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.confirmAuthorization)!!.onClick {
            AuthorizationManager.onConfirmAuthorization(this@AuthorizationActivity, request)
            // The screen closes right after confirming, so one request is confirmed at most once.
            finish()
        }
    }

    companion object {
        private const val KEY_REQUEST = "request"

        fun start(context: Context, request: AuthorizationRequest) {
            context.startActivity(context.intentFor<AuthorizationActivity>(KEY_REQUEST to request))
        }
    }
}
