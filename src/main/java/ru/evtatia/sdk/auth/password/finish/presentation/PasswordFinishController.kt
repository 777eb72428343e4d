/*
 * Connects the password-finish screen to its RuntimeViewModel in Compose. Results from a launched
 * activity, cancel clicks and the first composition become view-model actions. Effects and
 * exceptions go to collectors, and state changes are mapped to UI states for rendering. The back
 * button bypasses the view model and finishes the activity directly.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.password.finish.PasswordFinishAction
import ru.evtatia.sdk.auth.password.finish.PasswordFinishCancelRequested
import ru.evtatia.sdk.auth.password.finish.PasswordFinishEffect
import ru.evtatia.sdk.auth.password.finish.PasswordFinishFormState
import ru.evtatia.sdk.auth.password.finish.PasswordFinishInitRequested
import ru.evtatia.sdk.auth.password.finish.PasswordFinishLoadingState
import ru.evtatia.sdk.auth.password.finish.PasswordFinishResultCancelled
import ru.evtatia.sdk.auth.password.finish.PasswordFinishResultReceived
import ru.evtatia.sdk.auth.password.finish.PasswordFinishState
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthNavigationActions
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@Composable
internal fun PasswordFinishController(
    viewModel: RuntimeViewModel<PasswordFinishState, PasswordFinishAction, PasswordFinishEffect>,
    route: AuthRoute.PasswordFinish,
    config: Config,
    navigationActions: AuthNavigationActions
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    // The exceptions collector and the content share this channel, and `remember` keeps one
    // instance across recompositions.
    val exceptionChannel = remember { Channel<Exception>() }

    // Any result code other than RESULT_OK is reported as a cancellation.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // An OK result that carries no data intent sends no action at all.
            result.data?.let { intent ->
                viewModel.handleAction(PasswordFinishResultReceived(intent))
            }
        } else {
            viewModel.handleAction(PasswordFinishResultCancelled)
        }
    }

    viewModel.effects.observe(
        remember(config, navigationActions, context, launcher, activity) {
            PasswordFinishEffectsCollector(config, navigationActions, context, launcher, activity)
        }
    )
    viewModel.exceptions.observe(
        remember(exceptionChannel, context) {
            PasswordFinishExceptionsCollector(exceptionChannel, context)
        }
    )
    // The loading UI state is shown until the first model state arrives.
    val uiState = viewModel.states
        .observeFlowAsUiState(
            PasswordFinishLoadingUiState,
            PasswordFinishState::toUiState
        )
        .value

    PasswordFinishContent(
        state = uiState,
        exceptionChannel = exceptionChannel,
        finishCallback = remember(activity) { ActivityFinishCallback(activity) },
        onCancelClicked = { viewModel.handleAction(PasswordFinishCancelRequested) }
    )

    // Back is always intercepted, so with no activity the press is consumed and nothing happens.
    BackHandler(true) {
        if (activity != null) {
            // Custom result code reported when the flow is left via back
            activity.setResult(100, null)
            activity.finish()
        }
    }

    // The constant key runs this once per entry into composition, after the observers above have
    // been registered.
    LaunchedEffect(null) {
        viewModel.handleAction(PasswordFinishInitRequested(route))
    }
}

/**
 * This `when` has no else branch, so adding a state subtype requires a new branch here.
 */
private fun PasswordFinishState.toUiState(): PasswordFinishUiState = when (this) {
    is PasswordFinishFormState -> PasswordFinishFormUiState
    is PasswordFinishLoadingState -> PasswordFinishLoadingUiState
}
