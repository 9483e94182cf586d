// Stands in for com.applovin.mediation.adapter.MaxAdapterError: the error codes the stand-in ads report.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

/**
 * Code and message; fixed instances for no fill and failed display.
 */
public class MaxAdapterError implements MaxError {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-4205, "Ad Display Failed");

    private final int code;
    private final String message;

    public MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override public int getCode() { return code; }
    @Override public String getMessage() { return message; }
}
