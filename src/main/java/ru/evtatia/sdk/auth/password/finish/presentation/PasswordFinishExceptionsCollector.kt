/*
 * Works only if PasswordFinishContent is given the same channel instance; send suspends while the
 * channel has no room for the exception.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import android.content.Context
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

/** Hands each exception of the step to the content, which shows it. */
internal class PasswordFinishExceptionsCollector(
    private val exceptionChannel: Channel<Exception>,
    private val context: Context
) : FlowCollector<Exception> {
    override suspend fun emit(value: Exception) {
        exceptionChannel.send(value)
    }
}
