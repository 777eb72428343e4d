// Stand-in for the checkout SDK's test settings (a billing service, not served): keeps its two flags.
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;

public record TestParameters(boolean first, boolean second) implements Serializable {

    public TestParameters() {
        this(false, false);
    }
}
