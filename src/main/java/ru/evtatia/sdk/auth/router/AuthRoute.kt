/*
 * Destinations of the auth flow; the password-finish one carries its process id.
 */
package ru.evtatia.sdk.auth.router

sealed interface AuthRoute {
    data class PasswordFinish(val processId: String) : AuthRoute
}
