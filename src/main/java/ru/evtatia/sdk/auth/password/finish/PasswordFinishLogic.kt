/*
 * Maps each action and the current state to the next state and at most one effect, and defines the
 * intent action and extra keys shared by the launch, its result and the activity's own intent.
 */
package ru.evtatia.sdk.auth.password.finish

import ru.evtatia.sdk.march.Logic

/** The SDK's own action that finishes a password process; the auth center answers it. */
const val ACTION_FINISH_PASSWORD = "ru.evtatia.sdk.auth.action.FINISH_PASSWORD"
const val EXTRA_PROCESS_ID = "processId"
const val EXTRA_CLIENT_ID = "clientId"
const val EXTRA_TOKEN = "token"

object PasswordFinishLogic : Logic<PasswordFinishState, PasswordFinishAction, PasswordFinishEffect> {
    override fun reduce(
        state: PasswordFinishState,
        action: PasswordFinishAction
    ): Pair<PasswordFinishState, PasswordFinishEffect?> = when (action) {
        is PasswordFinishInitRequested ->
            PasswordFinishFormState to PasswordFinishLaunchRequested(action.route.processId)
        is PasswordFinishResultReceived -> {
            // A missing or empty token throws instead; RuntimeViewModel then keeps the old state
            // and sends the exception on for the screen to show.
            if (action.intent.getStringExtra(EXTRA_TOKEN).isNullOrEmpty()) {
                throw IllegalStateException("Не удалось завершить вход: нет токена")
            }
            PasswordFinishLoadingState to PasswordFinishCompleted(action.intent)
        }
        PasswordFinishResultCancelled -> PasswordFinishFormState to null
        PasswordFinishCancelRequested -> state to PasswordFinishBackRequested
    }
}
