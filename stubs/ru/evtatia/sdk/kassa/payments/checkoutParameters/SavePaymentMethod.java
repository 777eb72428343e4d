// Stand-in for the checkout SDK's saving option (a billing service, not served).
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

public enum SavePaymentMethod {
    /**
     * Only OFF here; the checkout SDK's enum also has ON and USER_SELECTS.
     */
    OFF
}
