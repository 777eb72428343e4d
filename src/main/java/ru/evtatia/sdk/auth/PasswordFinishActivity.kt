/*
 * Hosts the password-finish step. It reads the two ids from its intent and gets a RuntimeViewModel
 * that starts in the loading state and reduces with PasswordFinishLogic. It then hands that view
 * model, the route and the config to PasswordFinishController, and passes itself as the navigation
 * that ends the step cancelled.
 */
package ru.evtatia.sdk.auth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ru.evtatia.sdk.auth.password.finish.EXTRA_CLIENT_ID
import ru.evtatia.sdk.auth.password.finish.EXTRA_PROCESS_ID
import ru.evtatia.sdk.auth.password.finish.PasswordFinishAction
import ru.evtatia.sdk.auth.password.finish.PasswordFinishEffect
import ru.evtatia.sdk.auth.password.finish.PasswordFinishLoadingState
import ru.evtatia.sdk.auth.password.finish.PasswordFinishLogic
import ru.evtatia.sdk.auth.password.finish.PasswordFinishState
import ru.evtatia.sdk.auth.password.finish.presentation.PasswordFinishController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthNavigationActions
import ru.evtatia.sdk.march.RuntimeViewModel

/** Shows the password-finish step for the client id and process id in its intent. */
class PasswordFinishActivity : ComponentActivity(), AuthNavigationActions {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so the step still starts and the empty id is
        // sent on in the launch.
        val config = Config(intent.getStringExtra(EXTRA_CLIENT_ID).orEmpty())
        val route = AuthRoute.PasswordFinish(intent.getStringExtra(EXTRA_PROCESS_ID).orEmpty())
        // The provider calls this factory only when this activity has no such view model yet, so a
        // recreated activity keeps the current state.
        val factory = viewModelFactory {
            initializer { RuntimeViewModel(PasswordFinishLoadingState, PasswordFinishLogic) }
        }
        @Suppress("UNCHECKED_CAST")
        val viewModel = ViewModelProvider(this, factory)[RuntimeViewModel::class.java]
            as RuntimeViewModel<PasswordFinishState, PasswordFinishAction, PasswordFinishEffect>
        setContent {
            PasswordFinishController(viewModel, route, config, this)
        }
    }

    override fun navigateBack() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
