package com.appodeal.ads;

/**
 * Hears how a BaseRequest ended, on the thread that executed it.
 */
interface RequestCallback<RequestResultType, ErrorType> {
    void onSuccess(RequestResultType result);

    void onFail(ErrorType error);
}
