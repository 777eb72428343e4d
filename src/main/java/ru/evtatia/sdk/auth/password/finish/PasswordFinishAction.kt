/*
 * Inputs to PasswordFinishLogic: the step's start with its route, the auth center's answer or its
 * cancellation, and the user's cancel.
 */
package ru.evtatia.sdk.auth.password.finish

import android.content.Intent
import ru.evtatia.sdk.auth.router.AuthRoute

sealed interface PasswordFinishAction

data class PasswordFinishInitRequested(val route: AuthRoute.PasswordFinish) : PasswordFinishAction

data class PasswordFinishResultReceived(val intent: Intent) : PasswordFinishAction

data object PasswordFinishResultCancelled : PasswordFinishAction

data object PasswordFinishCancelRequested : PasswordFinishAction
