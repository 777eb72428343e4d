package ru.evtatia.sdk.auth

/** The caller's settings. */
data class Config(val clientId: String)
