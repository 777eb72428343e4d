// Stand-in for the checkout SDK's entry point (a billing service, not served). Nothing here pays:
// the intents only carry what was passed, and a paid result exists only where a test delivers one.
package ru.evtatia.sdk.kassa.payments;

import android.content.Context;
import android.content.Intent;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.UiParameters;

public final class Checkout {

    public static final String ACTION_TOKENIZE = "ru.evtatia.sdk.kassa.payments.TOKENIZE";
    public static final String ACTION_CONFIRM = "ru.evtatia.sdk.kassa.payments.CONFIRM";
    public static final String EXTRA_PAYMENT_TOKEN = "paymentToken";
    public static final String EXTRA_PAYMENT_METHOD_TYPE = "paymentMethodType";

    private Checkout() {}

    /**
     * The context is ignored and the intent names only an action, unlike the checkout SDK, whose
     * intent targets its own screen.
     */
    public static Intent createTokenizeIntent(Context context, PaymentParameters paymentParameters, TestParameters testParameters, UiParameters uiParameters) {
        return new Intent(ACTION_TOKENIZE)
                .putExtra("paymentParameters", paymentParameters)
                .putExtra("testParameters", testParameters)
                .putExtra("uiParameters", uiParameters);
    }

    public static Intent createConfirmationIntent(Context context, String confirmationUrl, PaymentMethodType paymentMethodType, String clientApplicationKey, String shopId) {
        return new Intent(ACTION_CONFIRM)
                .putExtra("confirmationUrl", confirmationUrl)
                .putExtra(EXTRA_PAYMENT_METHOD_TYPE, paymentMethodType)
                .putExtra("clientApplicationKey", clientApplicationKey)
                .putExtra("shopId", shopId);
    }

    /** Reads the token and the method type name back from a tokenize result. */
    public static TokenizationResult createTokenizationResult(Intent data) {
        return new TokenizationResult(
                data.getStringExtra(EXTRA_PAYMENT_TOKEN),
                PaymentMethodType.valueOf(data.getStringExtra(EXTRA_PAYMENT_METHOD_TYPE)));
    }
}
