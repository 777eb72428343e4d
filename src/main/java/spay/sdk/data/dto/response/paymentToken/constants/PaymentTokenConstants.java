/*
 * Holds four fixed int codes as public constants in a class that cannot be subclassed.
 */
package spay.sdk.data.dto.response.paymentToken.constants;

public final class PaymentTokenConstants {
    /**
     * These are compile-time constants, so their values are copied into callers, which must be
     * recompiled after any edit.
     */
    public static final int CODE_ONE = -448790733;
    public static final int CODE_TWO = -1366782939;
    public static final int CODE_THREE = 548545880;
    public static final int CODE_FOUR = -2102690958;
}
