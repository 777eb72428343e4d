/*
 * Runs a feature's Logic in a ViewModel. Each action is reduced against the current state, which
 * is then replaced, and any effect or thrown exception is queued for the screen's collectors.
 */
package ru.evtatia.sdk.march

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** A feature's logic: the next state for an action, and the effect the action causes, if any. */
fun interface Logic<STATE, ACTION, EFFECT> {
    fun reduce(state: STATE, action: ACTION): Pair<STATE, EFFECT?>
}

class RuntimeViewModel<STATE, ACTION, EFFECT>(
    initialState: STATE,
    private val logic: Logic<STATE, ACTION, EFFECT>
) : ViewModel() {
    private val stateFlow = MutableStateFlow(initialState)
    /**
     * Unlimited, so send never suspends and effects wait in order until a collector arrives.
     */
    private val effectChannel = Channel<EFFECT>(Channel.UNLIMITED)
    private val exceptionChannel = Channel<Exception>(Channel.UNLIMITED)

    /** The current state, then each new one. */
    val states: Flow<STATE> = stateFlow

    /** Each effect, delivered once. */
    val effects: Flow<EFFECT> = effectChannel.receiveAsFlow()

    /** Whatever the logic threw; the state then stays as it was. */
    val exceptions: Flow<Exception> = exceptionChannel.receiveAsFlow()

    fun handleAction(action: ACTION) {
        // viewModelScope runs on the main thread and reduce never suspends, so actions are reduced
        // one at a time, each seeing the state the previous one left.
        viewModelScope.launch {
            try {
                val (state, effect) = logic.reduce(stateFlow.value, action)
                stateFlow.value = state
                if (effect != null) effectChannel.send(effect)
            } catch (exception: Exception) {
                exceptionChannel.send(exception)
            }
        }
    }
}
