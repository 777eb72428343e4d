/*
 * Connects callers through IYooKassaCallback to the payment SDK's Checkout screens. The static
 * startPayment or startConfirmation packs its arguments as string extras and starts this activity
 * on the UI thread. On the first onResume, after a 200 ms delay, launchYooKassaSafe reads those
 * extras back and starts either the tokenization or the confirmation screen for a result.
 * onActivityResult turns a tokenization result into onSuccess or onCancel on the static
 * unityCallback and then finishes. Only startPayment sets unityCallback, so the callback from the
 * latest startPayment call receives every outcome reported afterwards.
 */
package com.lanvevio.yookassa.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

import ru.evtatia.sdk.kassa.payments.Checkout;
import ru.evtatia.sdk.kassa.payments.TokenizationResult;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.SavePaymentMethod;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.UiParameters;
import ru.evtatia.sdk.kassa.payments.ui.color.ColorScheme;

public class YooKassaProxyActivity extends Activity {

    /**
     * Per-instance guard: onResume runs again when Checkout returns to this activity, and without
     * the flag a second Checkout would be started.
     */
    private boolean isLaunched = false;
    /**
     * Shared by all instances and replaced on each startPayment call; startConfirmation leaves it
     * unchanged, and every use checks it for null.
     */
    public static IYooKassaCallback unityCallback;

    /**
     * Lets onActivityResult tell a tokenization result apart from a confirmation result.
     */
    private static final int REQUEST_CODE_TOKENIZE = 1001;
    private static final int REQUEST_CODE_CONFIRM = 1002;

    public static void startPayment(Activity activity, String amountStr, String title, String clientKey, String shopId, String customReturnUrl, String hexColor, IYooKassaCallback callback) {
        // Passes an empty authCenterClientId, which selects the PaymentParameters branch without
        // YOO_MONEY.
        startPayment(activity, amountStr, title, clientKey, shopId, customReturnUrl, hexColor, "", callback);
    }

    public static void startPayment(Activity activity, String amountStr, String title, String clientKey, String shopId, String customReturnUrl, String hexColor, String authCenterClientId, IYooKassaCallback callback) {
        // Stored before the activity starts so it is in place when the result arrives; a failure
        // inside the Runnable below is only logged and this callback is not told.
        unityCallback = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each argument travels as a string extra under a fixed key that
                    // launchYooKassaSafe reads back, and "action" chooses the path taken there.
                    Intent intent = new Intent(activity, YooKassaProxyActivity.class);
                    intent.putExtra("action", "tokenize");
                    intent.putExtra("amount", amountStr);
                    intent.putExtra("title", title);
                    intent.putExtra("clientKey", clientKey);
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("customReturnUrl", customReturnUrl);
                    intent.putExtra("hexColor", hexColor);
                    intent.putExtra("authCenterClientId", authCenterClientId);
                    safedk_Activity_startActivity(activity, intent);
                } catch (Exception e) {
                    Log.e("Unity", "Ошибка старта Proxy Activity: " + e.getMessage());
                }
            }
        });
    }

    public static void startConfirmation(Activity activity, String confirmationUrl, String paymentMethodTypeStr, String clientKey, String shopId) {
        // Same hop with action "confirm"; no callback is stored, and onActivityResult reports no
        // outcome for this request.
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, YooKassaProxyActivity.class);
            intent.putExtra("action", "confirm");
            intent.putExtra("confirmationUrl", confirmationUrl);
            intent.putExtra("paymentMethodType", paymentMethodTypeStr);
            intent.putExtra("clientKey", clientKey);
            intent.putExtra("shopId", shopId);
            safedk_Activity_startActivity(activity, intent);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLaunched) return;
        isLaunched = true;

        // Запускаем Checkout один раз, через 200 мс после первого onResume
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been finished during the delay, in which case no Checkout
                // is started.
                if (isFinishing()) return;
                launchYooKassaSafe();
            }
        }, 200);
    }

    private void launchYooKassaSafe() {
        try {
            Intent receivedIntent = getIntent();
            // Only the exact string "confirm" selects confirmation; any other value, including
            // null, falls through to tokenization.
            String action = receivedIntent.getStringExtra("action");

            if ("confirm".equals(action)) {
                String confirmationUrl = receivedIntent.getStringExtra("confirmationUrl");
                String paymentMethodTypeName = receivedIntent.getStringExtra("paymentMethodType");
                String clientKey = receivedIntent.getStringExtra("clientKey");
                String shopId = receivedIntent.getStringExtra("shopId");

                // valueOf needs an exact enum constant name such as "SBP"; an unknown name or null
                // throws, and the catch below reports onCancel and finishes.
                PaymentMethodType paymentMethodType = PaymentMethodType.valueOf(paymentMethodTypeName);

                Intent checkoutIntent = Checkout.createConfirmationIntent(this, confirmationUrl, paymentMethodType, clientKey, shopId);
                safedk_YooKassaProxyActivity_startActivityForResult(this, checkoutIntent, REQUEST_CODE_CONFIRM);
                return;
            }

            String amountStr = receivedIntent.getStringExtra("amount");
            // A null or empty amount becomes "10.00", and a comma separator becomes a dot, so
            // "149,90" turns into "149.90" for BigDecimal.
            if (amountStr == null || amountStr.isEmpty()) amountStr = "10.00";
            amountStr = amountStr.replace(",", ".");

            String title = receivedIntent.getStringExtra("title");
            if (title == null) title = "Покупка";

            String clientKey = receivedIntent.getStringExtra("clientKey");
            // The ids are trimmed but may stay null, and null reaches the SDK unchanged.
            if (clientKey != null) clientKey = clientKey.trim();

            String shopId = receivedIntent.getStringExtra("shopId");
            if (shopId != null) shopId = shopId.trim();

            String customReturnUrl = receivedIntent.getStringExtra("customReturnUrl");
            if (customReturnUrl != null) customReturnUrl = customReturnUrl.trim();

            String authCenterClientId = receivedIntent.getStringExtra("authCenterClientId");
            if (authCenterClientId != null) authCenterClientId = authCenterClientId.trim();

            // The currency is always rubles; a string BigDecimal cannot parse, such as "1 000.50",
            // throws NumberFormatException and ends in onCancel.
            Amount amount = new Amount(new BigDecimal(amountStr), Currency.getInstance("RUB"));
            String description = "Покупка в игре";

            Set<PaymentMethodType> paymentMethodTypes = new HashSet<>();
            paymentMethodTypes.add(PaymentMethodType.BANK_CARD);
            paymentMethodTypes.add(PaymentMethodType.SBP);
            paymentMethodTypes.add(PaymentMethodType.SBERBANK);

            PaymentParameters paymentParameters;

            // A non-empty trimmed authCenterClientId adds YOO_MONEY and uses the longer
            // constructor, the only one here that also receives customReturnUrl.
            if (authCenterClientId != null && !authCenterClientId.isEmpty()) {
                paymentMethodTypes.add(PaymentMethodType.YOO_MONEY);
                paymentParameters = new PaymentParameters(
                        amount,
                        title,
                        description,
                        clientKey,
                        shopId,
                        SavePaymentMethod.OFF,
                        paymentMethodTypes,
                        null,
                        customReturnUrl,
                        null,
                        null,
                        authCenterClientId
                );
            } else {
                // Offers just BANK_CARD, SBP and SBERBANK, without customReturnUrl.
                paymentParameters = new PaymentParameters(
                        amount,
                        title,
                        description,
                        clientKey,
                        shopId,
                        SavePaymentMethod.OFF,
                        paymentMethodTypes
                );
            }

            String hexColor = receivedIntent.getStringExtra("hexColor");
            // A value without a leading "#" is replaced, so "FF0000" gives "#0D9488"; one starting
            // with "#" but invalid, such as "#12", makes parseColor throw and ends in onCancel.
            if (hexColor == null || !hexColor.startsWith("#")) hexColor = "#0D9488";
            int primaryColor = Color.parseColor(hexColor);
            ColorScheme colorScheme = new ColorScheme(primaryColor);
            UiParameters uiParameters = new UiParameters(false, colorScheme);

            TestParameters testParameters = new TestParameters();
            // A key beginning with "test_" switches to the two-flag TestParameters; any other key,
            // or null, keeps the default.
            if (clientKey != null && clientKey.startsWith("test_")) {
                testParameters = new TestParameters(true, false);
            }

            Intent checkoutIntent = Checkout.createTokenizeIntent(this, paymentParameters, testParameters, uiParameters);

            Log.d("Unity", "[YooKassaProxy] Запуск Checkout.createTokenizeIntent...");
            safedk_YooKassaProxyActivity_startActivityForResult(this, checkoutIntent, REQUEST_CODE_TOKENIZE);

        } catch (Exception e) {
            // Any exception while reading extras or building parameters reports onCancel and
            // closes this activity so it does not stay on top.
            Log.e("Unity", "КРИТИЧЕСКАЯ ОШИБКА В ЮKASSA: " + e.getMessage(), e);
            if (unityCallback != null) unityCallback.onCancel();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Unity", "[YooKassaProxy] onActivityResult получен. ResultCode: " + resultCode);

        if (requestCode == REQUEST_CODE_TOKENIZE) {
            // RESULT_OK with null data, or any code other than RESULT_OK and RESULT_CANCELED,
            // reports nothing, yet the activity still finishes.
            if (resultCode == Activity.RESULT_OK && data != null) {
                TokenizationResult result = Checkout.createTokenizationResult(data);
                // The method type is sent as its enum name, for example "BANK_CARD".
                if (unityCallback != null) unityCallback.onSuccess(result.getPaymentToken(), result.getPaymentMethodType().name());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (unityCallback != null) unityCallback.onCancel();
            }
            finish();
        }
        else if (requestCode == REQUEST_CODE_CONFIRM) {
            // The confirmation outcome reaches no callback; the activity only closes.
            finish();
        }
    }

    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent starts nothing; otherwise the call goes straight on after a fixed log
        // line.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static void safedk_YooKassaProxyActivity_startActivityForResult(YooKassaProxyActivity yooKassaProxyActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lanvevio/yookassa/android/YooKassaProxyActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // Same null check; requestCode is passed through so onActivityResult can match it.
        if (intent == null) {
            return;
        }
        yooKassaProxyActivity.startActivityForResult(intent, requestCode);
    }
}
