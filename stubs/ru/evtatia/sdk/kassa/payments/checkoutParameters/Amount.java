// Stand-in for the checkout SDK's amount (a billing service, not served).
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;

public record Amount(BigDecimal value, Currency currency) implements Serializable {}
