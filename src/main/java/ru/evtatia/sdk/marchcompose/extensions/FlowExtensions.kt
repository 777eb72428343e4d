/*
 * Ties flow collection to the caller's composition: observe feeds a collector, and
 * observeFlowAsUiState turns values into Compose State.
 */
package ru.evtatia.sdk.marchcompose.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Collects the flow into the collector while the caller is composed. */
@Composable
fun <T> Flow<T>.observe(collector: FlowCollector<T>) {
    // Keyed on the flow and the collector, so a new instance of either restarts collection.
    LaunchedEffect(this, collector) {
        collect(collector)
    }
}

/** Holds [initial] until the flow's first value, then each value mapped. */
@Composable
fun <T, R> Flow<T>.observeFlowAsUiState(initial: R, mapper: (T) -> R): State<R> =
    produceState(initial, this) {
        collect { value = mapper(it) }
    }
