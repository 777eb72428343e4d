// Stand-in for the checkout SDK's screen settings (a billing service, not served).
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;

import ru.evtatia.sdk.kassa.payments.ui.color.ColorScheme;

public record UiParameters(boolean flag, ColorScheme colorScheme) implements Serializable {}
