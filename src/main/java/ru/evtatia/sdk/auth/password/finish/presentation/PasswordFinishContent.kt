/*
 * Draws the step from the UI state and the latest exception received. An error with a close button
 * wins over everything, then a spinner while loading, else the form text with a cancel button.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.channels.Channel

@Composable
internal fun PasswordFinishContent(
    state: PasswordFinishUiState,
    exceptionChannel: Channel<Exception>,
    finishCallback: ActivityFinishCallback,
    onCancelClicked: () -> Unit
) {
    // Remembered across recompositions and never cleared, so once an error shows it stays until
    // another replaces it.
    var exception by remember { mutableStateOf<Exception?>(null) }
    // Keyed on the channel, so one loop drains it for as long as the content is composed.
    LaunchedEffect(exceptionChannel) {
        for (received in exceptionChannel) exception = received
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A local copy lets the null check smart-cast for the branch below.
        val shown = exception
        when {
            shown != null -> {
                Text(shown.message ?: "Ошибка")
                Button(onClick = finishCallback) { Text("Закрыть") }
            }
            state == PasswordFinishLoadingUiState -> CircularProgressIndicator()
            else -> {
                Text("Завершаем вход…")
                Button(onClick = onCancelClicked) { Text("Отмена") }
            }
        }
    }
}
