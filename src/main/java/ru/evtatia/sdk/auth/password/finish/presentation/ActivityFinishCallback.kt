/*
 * Being a () -> Unit, it serves directly as the error's close button onClick in
 * PasswordFinishContent.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import android.app.Activity

/** Finishes the activity it was given, if any. */
internal class ActivityFinishCallback(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        activity?.finish()
    }
}
