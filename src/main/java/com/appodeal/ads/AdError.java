package com.appodeal.ads;

public enum AdError {
    InternalError(AdResult.Exception),
    TimeoutError(AdResult.Timeout),
    NoFill(AdResult.NoFill),
    AdTypeNotSupportedInAdapter(AdResult.Exception),
    AdapterNotFound(AdResult.Exception),
    Canceled(AdResult.Canceled);

    private final AdResult result;

    AdError(AdResult result) {
        this.result = result;
    }

    /**
     * The result a network's stat records for this error.
     */
    public AdResult getResult() {
        return result;
    }
}
