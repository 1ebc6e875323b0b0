package com.appodeal.ads;

import java.net.URLConnection;

/**
 * Writes a request's body and reads its response's body.
 */
abstract class ResponseParser<RequestDataType, RequestResultType, ErrorType> {
    /**
     * Null sends no body.
     */
    abstract byte[] buildBody(BaseRequest<RequestDataType, RequestResultType, ErrorType> request, URLConnection connection, RequestDataType data);

    abstract RequestResultType parseBody(BaseRequest<RequestDataType, RequestResultType, ErrorType> request, URLConnection connection, byte[] bytes) throws Exception;
}
