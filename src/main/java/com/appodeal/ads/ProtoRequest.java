/*
 * A ResponseParser whose request body is the protobuf message's serialized bytes; subclasses still
 * supply parseBody.
 */
package com.appodeal.ads;

import com.google.protobuf.AbstractMessageLite;

import java.net.URLConnection;

/**
 * Sends its data as a protobuf message.
 */
abstract class ProtoRequest<RequestDataType extends AbstractMessageLite, RequestResultType, ErrorType>
        extends ResponseParser<RequestDataType, RequestResultType, ErrorType> {

    @Override
    protected byte[] buildBody(BaseRequest<RequestDataType, RequestResultType, ErrorType> request, URLConnection connection, RequestDataType data) {
        // Unlike InitManager's JSON parser, this sets no Content-Type.
        return data.toByteArray();
    }
}
