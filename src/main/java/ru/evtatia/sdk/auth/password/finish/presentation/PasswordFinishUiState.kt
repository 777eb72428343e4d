/*
 * Screen-side states; PasswordFinishContent shows its spinner only for the loading one.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

internal sealed interface PasswordFinishUiState

internal data object PasswordFinishFormUiState : PasswordFinishUiState

internal data object PasswordFinishLoadingUiState : PasswordFinishUiState
