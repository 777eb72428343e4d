/*
 * Carries out the effects the view model emits. It launches the finish action for a result with
 * the process id and the config's client id, returns a completed result to the activity's caller,
 * or asks the navigation to go back.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import kotlinx.coroutines.flow.FlowCollector
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.password.finish.ACTION_FINISH_PASSWORD
import ru.evtatia.sdk.auth.password.finish.EXTRA_CLIENT_ID
import ru.evtatia.sdk.auth.password.finish.EXTRA_PROCESS_ID
import ru.evtatia.sdk.auth.password.finish.PasswordFinishBackRequested
import ru.evtatia.sdk.auth.password.finish.PasswordFinishCompleted
import ru.evtatia.sdk.auth.password.finish.PasswordFinishEffect
import ru.evtatia.sdk.auth.password.finish.PasswordFinishLaunchRequested
import ru.evtatia.sdk.auth.router.auth.AuthNavigationActions

internal class PasswordFinishEffectsCollector(
    private val config: Config,
    private val navigationActions: AuthNavigationActions,
    private val context: Context,
    private val launcher: ActivityResultLauncher<Intent>,
    private val activity: Activity?
) : FlowCollector<PasswordFinishEffect> {
    override suspend fun emit(value: PasswordFinishEffect) {
        // Exhaustive over the sealed effect type, so adding an effect fails to compile until it is
        // handled here.
        when (value) {
            is PasswordFinishLaunchRequested -> launcher.launch(
                Intent(ACTION_FINISH_PASSWORD)
                    .putExtra(EXTRA_PROCESS_ID, value.processId)
                    .putExtra(EXTRA_CLIENT_ID, config.clientId)
            )
            is PasswordFinishCompleted -> activity?.run {
                setResult(Activity.RESULT_OK, value.intent)
                finish()
            }
            PasswordFinishBackRequested -> navigationActions.navigateBack()
        }
    }
}
