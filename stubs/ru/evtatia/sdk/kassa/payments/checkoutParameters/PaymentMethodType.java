// Stand-in for the checkout SDK's payment methods (a billing service, not served).
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

public enum PaymentMethodType {
    BANK_CARD, SBP, SBERBANK, YOO_MONEY
}
