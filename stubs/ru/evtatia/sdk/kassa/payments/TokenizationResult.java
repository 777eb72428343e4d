// Stand-in for the checkout SDK's tokenize result (a billing service, not served).
package ru.evtatia.sdk.kassa.payments;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;

public final class TokenizationResult {

    private final String paymentToken;
    private final PaymentMethodType paymentMethodType;

    public TokenizationResult(String paymentToken, PaymentMethodType paymentMethodType) {
        this.paymentToken = paymentToken;
        this.paymentMethodType = paymentMethodType;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }
}
