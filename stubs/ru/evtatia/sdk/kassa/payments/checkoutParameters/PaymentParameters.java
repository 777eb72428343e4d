// Stand-in for the checkout SDK's payment parameters (a billing service, not served): keeps what
// it is given. The caller passes null in the 8th, 10th and 11th place; their meaning is the SDK's.
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;
import java.util.Set;

public record PaymentParameters(Amount amount, String title, String description, String clientApplicationKey,
                                String shopId, SavePaymentMethod savePaymentMethod, Set<PaymentMethodType> paymentMethodTypes,
                                Object argument8, String customReturnUrl, Object argument10, Object argument11,
                                String authCenterClientId) implements Serializable {

    public PaymentParameters(Amount amount, String title, String description, String clientApplicationKey,
                             String shopId, SavePaymentMethod savePaymentMethod, Set<PaymentMethodType> paymentMethodTypes) {
        this(amount, title, description, clientApplicationKey, shopId, savePaymentMethod, paymentMethodTypes,
                null, null, null, null, null);
    }
}
