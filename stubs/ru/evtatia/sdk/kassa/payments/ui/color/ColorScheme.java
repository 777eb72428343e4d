// Stand-in for the checkout SDK's colour scheme (a billing service, not served).
package ru.evtatia.sdk.kassa.payments.ui.color;

import java.io.Serializable;

public record ColorScheme(int primaryColor) implements Serializable {}
