/*
 * Wraps FingerprintManager to start and cancel fingerprint authentication and to forward the
 * outcome to a caller-supplied callback. The private FingerprintAuthCallback maps the platform's
 * success and error events onto FingerprintAuthResultCallback. startListening checks for hardware
 * and enrolled fingerprints, creates a fresh CancellationSignal and begins authentication.
 * stopListening cancels that signal and clears it, so calls are meant to come in start/stop pairs.
 */
package com.ixmelor.android.ProtectPassword

import android.annotation.SuppressLint
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal

/**
 * 指纹操作辅助
 */
class FingerprintHelper(
    private val fingerprintManager: FingerprintManager, resultCallback: FingerprintAuthResultCallback
) {

    private var cancellationSignal: CancellationSignal? = null
    /**
     * Set true by stopListening and reset by each startListening.
     */
    private var selfCancelled: Boolean = false
    private val authCallback: FingerprintAuthCallback = FingerprintAuthCallback(resultCallback)

    private class FingerprintAuthCallback(private val resultCallback: FingerprintAuthResultCallback) :
            FingerprintManager.AuthenticationCallback() {
        // onAuthenticationFailed is not overridden, so a non-matching finger never reaches the
        // caller; only success and errors do.
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
            super.onAuthenticationSucceeded(result)
            resultCallback.onFingerprintAuthenticated()
        }

        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
            super.onAuthenticationError(errMsgId, errString)
            resultCallback.onFingerprintError(errString)
        }

    }

    interface FingerprintAuthResultCallback {
        fun onFingerprintAuthenticated()
        fun onFingerprintError(errString: CharSequence?)
    }

    fun isFingerprintAuthAvailable(): Boolean {
        return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
    }

    @SuppressLint("MissingPermission")
    fun startListening() {
        val fingerprintAuthAvailable = isFingerprintAuthAvailable()
        if (!fingerprintAuthAvailable) {
            // Without hardware or an enrolled fingerprint, this returns silently and no callback
            // ever fires.
            return
        }
        cancellationSignal = CancellationSignal()
        selfCancelled = false


        fingerprintManager.authenticate(null, cancellationSignal, 0, authCallback, null)
    }

    fun stopListening() {
        cancellationSignal?.let {
            selfCancelled = true
            it.cancel()
        }
        cancellationSignal = null
    }


}
