/*
 * A fun interface, so a lambda can supply back navigation.
 */
package ru.evtatia.sdk.auth.router.auth

fun interface AuthNavigationActions {
    fun navigateBack()
}
