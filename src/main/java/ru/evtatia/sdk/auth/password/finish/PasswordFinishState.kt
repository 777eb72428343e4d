/*
 * Loading holds at start and after a token arrives; the form otherwise.
 */
package ru.evtatia.sdk.auth.password.finish

sealed interface PasswordFinishState

data object PasswordFinishFormState : PasswordFinishState

data object PasswordFinishLoadingState : PasswordFinishState
