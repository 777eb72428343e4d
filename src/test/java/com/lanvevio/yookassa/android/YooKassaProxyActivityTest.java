/*
 * Robolectric tests of the proxy activity. A static start method called on a game activity starts
 * the proxy, and proxy() builds that proxy from the started intent and lets its 200 ms delay pass.
 * Each test then reads the checkout intent the proxy launched, answers it, and checks the recorded
 * callback calls and whether the proxy finishes.
 */
package com.lanvevio.yookassa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.evtatia.sdk.kassa.payments.Checkout;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.UiParameters;
import ru.evtatia.sdk.kassa.payments.ui.color.ColorScheme;

@RunWith(RobolectricTestRunner.class)
public class YooKassaProxyActivityTest {
    /**
     * Each callback call becomes one line, so tests compare the whole sequence and notice extra
     * calls.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Its shadow records the intent the static start methods launch, which proxy() then reads.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    private final IYooKassaCallback callback = new IYooKassaCallback() {
        @Override public void onSuccess(String token, String methodType) { calls.add("success " + token + " " + methodType); }
        @Override public void onCancel() { calls.add("cancel"); }
    };

    /** Starts the proxy that the game's call started and lets its 200 ms pass. */
    private YooKassaProxyActivity proxy() {
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        YooKassaProxyActivity proxy = Robolectric.buildActivity(YooKassaProxyActivity.class, started).setup().get();
        // Checkout must not start during setup; only the 200 ms idle below lets it launch.
        assertNull("nothing before 200 ms", shadowOf(proxy).peekNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return proxy;
    }

    private static PaymentParameters paymentParameters(ShadowActivity.IntentForResult checkout) {
        return checkout.intent.getSerializableExtra("paymentParameters", PaymentParameters.class);
    }

    @Test
    public void paymentReportsTokenAndMethodType() {
        // The comma amount and the padded key and shop id still launch checkout; how they are
        // parsed is checked in paymentParametersFollowTheExtras.
        YooKassaProxyActivity.startPayment(game, "1,50", "Gems", "test_key ", " 123", "app://back", "#FF0000", callback);
        YooKassaProxyActivity proxy = proxy();

        ShadowActivity.IntentForResult checkout = shadowOf(proxy).getNextStartedActivityForResult();
        // 1001 marks the tokenize request; confirmation uses 1002.
        assertEquals(1001, checkout.requestCode);
        assertEquals(Checkout.ACTION_TOKENIZE, checkout.intent.getAction());
        assertFalse(proxy.isFinishing());

        // The result's token and method type name reach the callback as given, and the proxy
        // finishes only after this answer.
        shadowOf(proxy).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Checkout.EXTRA_PAYMENT_TOKEN, "tok_1").putExtra(Checkout.EXTRA_PAYMENT_METHOD_TYPE, "SBP"));
        assertEquals(List.of("success tok_1 SBP"), calls);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void cancelledPaymentReportsCancel() {
        YooKassaProxyActivity.startPayment(game, "10", "Gems", "live_key", "1", "", "", callback);
        YooKassaProxyActivity proxy = proxy();
        // RESULT_CANCELED with no data still reports exactly one cancel.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancel"), calls);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void paymentParametersFollowTheExtras() {
        // Case one: "1,50" gives 1.50 RUB, the null title becomes Покупка, the key and shop id are
        // trimmed, the return URL is dropped, the methods are card, SBP and SBERBANK, and the test
        // parameters are (true, false).
        YooKassaProxyActivity.startPayment(game, "1,50", null, " test_key ", " 123 ", " app://back ", "#FF0000", callback);
        ShadowActivity.IntentForResult checkout = shadowOf(proxy()).getNextStartedActivityForResult();
        PaymentParameters plain = paymentParameters(checkout);
        assertEquals(new Amount(new BigDecimal("1.50"), Currency.getInstance("RUB")), plain.amount());
        assertEquals("Покупка", plain.title());
        assertEquals("test_key", plain.clientApplicationKey());
        assertEquals("123", plain.shopId());
        assertEquals(Set.of(PaymentMethodType.BANK_CARD, PaymentMethodType.SBP, PaymentMethodType.SBERBANK), plain.paymentMethodTypes());
        assertNull(plain.customReturnUrl());
        assertEquals(new TestParameters(true, false), checkout.intent.getSerializableExtra("testParameters", TestParameters.class));

        // Case two, the overload with an auth-center id: the empty amount becomes 10.00, the
        // return URL and id are trimmed and kept, YOO_MONEY is among the methods, the test
        // parameters are the default pair, and "FF0000" without '#' yields the scheme of #0D9488.
        YooKassaProxyActivity.startPayment(game, "", "Gems", "live_key", "1", " app://back ", "FF0000", " auth-id ", callback);
        checkout = shadowOf(proxy()).getNextStartedActivityForResult();
        PaymentParameters withAuthCenter = paymentParameters(checkout);
        assertEquals(new BigDecimal("10.00"), withAuthCenter.amount().value());
        assertTrue(withAuthCenter.paymentMethodTypes().contains(PaymentMethodType.YOO_MONEY));
        assertEquals("app://back", withAuthCenter.customReturnUrl());
        assertEquals("auth-id", withAuthCenter.authCenterClientId());
        assertEquals(new TestParameters(), checkout.intent.getSerializableExtra("testParameters", TestParameters.class));
        assertEquals(new UiParameters(false, new ColorScheme(Color.parseColor("#0D9488"))),
                checkout.intent.getSerializableExtra("uiParameters", UiParameters.class));
    }

    @Test
    public void launchErrorsReportCancelAndFinish() {
        // An amount that is no number, and the colour "#nope", each make the proxy report cancel
        // and finish.
        YooKassaProxyActivity.startPayment(game, "abc", "Gems", "key", "1", "", "#FF0000", callback);
        assertTrue(proxy().isFinishing());
        YooKassaProxyActivity.startPayment(game, "5", "Gems", "key", "1", "", "#nope", callback);
        assertTrue(proxy().isFinishing());
        assertEquals(List.of("cancel", "cancel"), calls);
    }

    @Test
    public void confirmationStartsCheckoutAndFinishesOnItsResult() {
        // Confirmation takes no callback; the method name is turned into the enum constant in the
        // launch intent.
        YooKassaProxyActivity.startConfirmation(game, "https://confirm", "SBP", "key", "1");
        YooKassaProxyActivity proxy = proxy();
        ShadowActivity.IntentForResult checkout = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(1002, checkout.requestCode);
        assertEquals(Checkout.ACTION_CONFIRM, checkout.intent.getAction());
        assertEquals("https://confirm", checkout.intent.getStringExtra("confirmationUrl"));
        assertEquals(PaymentMethodType.SBP, checkout.intent.getSerializableExtra("paymentMethodType", PaymentMethodType.class));
        shadowOf(proxy).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void unknownConfirmationMethodReportsCancelToTheLastCallback() {
        // startConfirmation takes no callback, so the cancel for CASH, which is no
        // PaymentMethodType constant, goes to this static field.
        YooKassaProxyActivity.unityCallback = callback;
        YooKassaProxyActivity.startConfirmation(game, "https://confirm", "CASH", "key", "1");
        assertTrue(proxy().isFinishing());
        assertEquals(List.of("cancel"), calls);
    }
}
