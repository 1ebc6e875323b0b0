/*
 * Builds and sends ad-server requests. RequestBuilder collects the request type, payload, ad
 * request, ad info and callback. build() copies these into a NetworkRequest, whose postfix, HTTP
 * method and body parser come from RequestType. For both types the parser is a ProtoBodyBuilder,
 * which wraps the payload in an ApiRequest envelope made by RequestFactory and serializes it to
 * bytes. The URL comes from InitSettings.baseUrl, or the device default when that is null. The
 * base class's parse hooks are routed to the process* methods.
 */
package com.appodeal.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.appodeal.ads.proto.ApiRequest;
import com.appodeal.ads.proto.GetRequest;
import com.appodeal.ads.proto.StatsRequest;
import com.appodeal.ads.utils.DeviceInfo;
import com.google.protobuf.AbstractMessageLite;

import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkRequest<RequestDataType, RequestResultType> extends BaseRequest {

    /**
     * endpoint and encodeUrl affect only the URL of GET requests.
     */
    private String endpoint;
    private boolean encodeUrl;
    /**
     * ratio, adRequestInfo and adRequest are read directly by ProtoBodyBuilder.buildBody when the
     * envelope is built.
     */
    private double ratio;
    private AdObject adRequestInfo;
    private AdRequest adRequest;


    /**
     * Private, so instances come only from RequestBuilder.build.
     */
    private NetworkRequest(
                    @NonNull String postfix,
                    @NonNull HttpMethod method,
                    @Nullable RequestDataType data) {
        super(postfix, method, data);

        applyDefaults(defaults);
    }

    @Deprecated
    private URL buildUrl(@NonNull String baseUrl) throws MalformedURLException {
        // With base B and encodeUrl false, a GET goes to "B/get". With encodeUrl true, UrlUtils
        // builds the URL from endpoint and B is not used. Any other method posts to B unchanged.
        if (getMethod() == HttpMethod.Get) {
            return encodeUrl ? UrlUtils.getUrl(endpoint) : new URL(String.format("%s/%s", baseUrl, "get"));
        } else {
            return new URL(baseUrl);
        }
    }

    AdError processStream(URLConnection connection, @Nullable OutputStream stream) {
        return AdError.InternalError;
    }

    AdError processError(URLConnection connection, @Nullable Exception error) {
        return AdError.InternalError;
    }

    AdError processResponse(URLConnection connection, @Nullable Object data) {
        return AdError.InternalError;
    }

    @Override
    protected String getRequestUrl() throws MalformedURLException {
        // A null InitSettings.baseUrl falls back to DeviceInfo.getDefaultUrl().
        return (InitSettings.baseUrl != null
                        ? buildUrl(InitSettings.baseUrl)
                        : buildUrl(DeviceInfo.getDefaultUrl())).toString();
    }

    @Deprecated
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setAdRequestInfo(AdObject adRequestInfo) {
        this.adRequestInfo = adRequestInfo;
    }

    public void setCallback(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    @Deprecated
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    protected void configureConnection(URLConnection connection) {
        super.configureConnection(connection);
        // Both the connect and read limits are 20000 ms, that is 20 seconds each.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
    }

    @Deprecated
    public void setEncodeUrl(boolean encodeUrl) {
        this.encodeUrl = encodeUrl;
    }

    /**
     * Whatever processStream returns becomes the parsed stream result; parseError and
     * parseResponse pass through the same way.
     */
    @Override
    Object parseStream(URLConnection connection, @Nullable OutputStream stream) {
        return processStream(connection, stream);
    }

    @Override
    Object parseError(URLConnection connection, @Nullable Exception error) {
        return processError(connection, error);
    }

    @Override
    Object parseResponse(URLConnection connection, @Nullable Object data) {
        return processResponse(connection, data);
    }

    public static class RequestBuilder<RequestDataType, RequestResultType> {

        /**
         * The type supplies the postfix, HTTP method and body parser for the built request.
         */
        private RequestType type;
        private RequestDataType data;
        /**
         * The builder has no setters for endpoint, encodeUrl or ratio, so build() passes on their
         * defaults: null, false and 0.0.
         */
        @Deprecated
        private String endpoint;
        @Deprecated
        private boolean encodeUrl;
        @Deprecated
        private double ratio;
        private AdObject adRequestInfo;
        private AdRequest adRequest;
        private ResultCallback<RequestResultType> resultCallback;

        public RequestBuilder(RequestType type) {
            this.type = type;
        }

        public RequestBuilder<RequestDataType, RequestResultType> withAdRequestInfo(AdObject adRequestInfo) {
            this.adRequestInfo = adRequestInfo;
            return this;
        }

        /**
         * This AdRequest becomes the request's adRequest field, which buildBody passes to
         * RequestFactory.
         */
        public RequestBuilder<RequestDataType, RequestResultType> withCallback(AdRequest adRequest) {
            this.adRequest = adRequest;
            return this;
        }

        public RequestBuilder<RequestDataType, RequestResultType> withResultCallback(ResultCallback<RequestResultType> resultCallback) {
            this.resultCallback = resultCallback;
            return this;
        }

        public RequestBuilder<RequestDataType, RequestResultType> withData(RequestDataType data) {
            this.data = data;
            return this;
        }

        /**
         * Copies every collected value onto a fresh request but does not send it; the request is
         * not executed until execute() is called.
         */
        public NetworkRequest<RequestDataType, RequestResultType> build() {
            NetworkRequest<RequestDataType, RequestResultType> request = new NetworkRequest<>(
                            type.name,
                            type.method,
                            data);
            request.setResultCallback(resultCallback);
            request.setResponseParser(type.parser);
            request.setCallback(adRequest);
            request.setAdRequestInfo(adRequestInfo);
            request.setEndpoint(endpoint);
            request.setRatio(ratio);
            request.setEncodeUrl(encodeUrl);
            return request;
        }

        public NetworkRequest<RequestDataType, RequestResultType> buildAndExecute() {
            NetworkRequest<RequestDataType, RequestResultType> request = build();
            // Runs only after build() has applied all setters, so the request is fully configured
            // when it is sent.
            request.execute();
            return request;
        }
    }

    /**
     * Fixes the error type of RequestCallback to AdError for these requests.
     */
    public interface ResultCallback<RequestResultType> extends RequestCallback<RequestResultType, AdError> {
    }

    /**
     * Shared body encoding for every request type; each subclass only chooses which ApiRequest
     * field receives the payload through writeBody.
     */
    private static abstract class ProtoBodyBuilder<RequestDataType extends AbstractMessageLite, RequestResultType>
                    extends ProtoRequest<RequestDataType, RequestResultType, AdError> {

        @Nullable
        @Override
        protected byte[] buildBody(
                        BaseRequest<RequestDataType, RequestResultType, AdError> request,
                        URLConnection connection,
                        RequestDataType data) {
            // Only NetworkRequest carries the ad request, ad info and ratio the envelope needs;
            // anything else is rejected.
            if (!(request instanceof NetworkRequest)) {
                throw new IllegalArgumentException("Unknown exception");
            }
            try {
                NetworkRequest networkRequest = (NetworkRequest) request;
                // The envelope is built from the application context plus the request's ad
                // request, ad info and ratio, and only then receives the payload.
                ApiRequest.Builder builder = RequestFactory.createRequestBuilder(Appodeal.context, networkRequest.adRequest, networkRequest.adRequestInfo, networkRequest.ratio);
                writeBody(builder, data);
                return builder.build().toByteArray();
            } catch (Exception e) {
                // Any failure, including one inside writeBody, is rethrown as
                // IllegalArgumentException carrying the original message.
                throw new IllegalArgumentException("Unknown exception: " + e.getMessage());
            }
        }

        protected abstract void writeBody(ApiRequest.Builder builder, RequestDataType data);
    }

    enum RequestType {
        /**
         * Sent with POST; parseBody returns null, so a stats response produces no result object.
         */
        Stats("stats", HttpMethod.Post, new ProtoBodyBuilder<StatsRequest, Object>() {
            @Override
            protected Object parseBody(BaseRequest request, URLConnection connection, byte[] bytes) {
                return null;
            }

            @Override
            protected void writeBody(ApiRequest.Builder builder, StatsRequest data) {
                builder.setStats(data);
            }
        }),

        /**
         * Uses HttpMethod.Get, with "get" as the postfix; the payload goes into the envelope's get
         * field.
         */
        Get("get", HttpMethod.Get, new ProtoBodyBuilder<GetRequest, Object>() {
            @Override
            protected Object parseBody(BaseRequest<GetRequest, Object, AdError> request, URLConnection connection, byte[] bytes) {
                return null;
            }

            @Override
            protected void writeBody(ApiRequest.Builder builder, GetRequest data) {
                builder.setGet(data);
            }
        });


        /**
         * name is the postfix passed to BaseRequest and also the "get" path segment used by
         * buildUrl.
         */
        private String name;
        private HttpMethod method;
        private ResponseParser parser;

        RequestType(String name, HttpMethod method, ResponseParser parser) {
            this.name = name;
            this.method = method;
            this.parser = parser;

        }
    }
}
