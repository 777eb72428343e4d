/*
 * Callback that receives a payment token and method name, or cancellation.
 */
package com.lanvevio.yookassa.android;

public interface IYooKassaCallback {
    void onSuccess(String token, String methodType);
    void onCancel();
}
