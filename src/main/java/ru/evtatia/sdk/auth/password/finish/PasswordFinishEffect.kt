/*
 * Outputs of PasswordFinishLogic that PasswordFinishEffectsCollector carries out; each is
 * delivered once, and PasswordFinishBackRequested leaves the step through the navigation actions.
 */
package ru.evtatia.sdk.auth.password.finish

import android.content.Intent

sealed interface PasswordFinishEffect

/** Starts the SDK's action that finishes the password process. */
data class PasswordFinishLaunchRequested(val processId: String) : PasswordFinishEffect

/** Hands the result on to the caller of the step. */
data class PasswordFinishCompleted(val intent: Intent) : PasswordFinishEffect

data object PasswordFinishBackRequested : PasswordFinishEffect
