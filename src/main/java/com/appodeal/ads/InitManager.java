/*
 * Builds a thread that posts a JSON body with the app's package, the ad unit id and the keep-ads
 * flag. It hands either the parsed JSON answer or the failure to an InitListener. An InitTask is
 * configured through chained setters; build() then wires a BaseRequest with a JSON ResponseParser
 * and a RequestCallback. The caller must start the returned thread. The callback has to be set
 * before the request ends, because both outcomes call it on the main thread.
 */
package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.utils.DeviceInfo;

import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for the SDK's configuration (no ad unit) or for an ad unit's waterfall. The
 * exchange runs on its own thread, and the listener hears the JSON answer on the main thread.
 */
class InitManager {
    /**
     * Used both to encode the outgoing body and to decode the response, so the two sides agree
     * whatever the device's default charset is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    interface InitListener<T extends AdRequest> {
        /**
         * The server could not be reached or its answer could not be read.
         */
        void onError(T request);

        /**
         * The tag is the ad unit id the task was built with, which is null when the task fetched
         * the SDK configuration.
         */
        void onSuccess(JSONObject response, T request, String tag);
    }

    static class InitTask<T extends AdRequest> {
        private final Context context;
        private final T request;
        private final String adUnitId;
        /**
         * Not final, because setCallback sets it after construction; it is read only when the
         * request ends.
         */
        private InitListener<T> callback;
        /**
         * Sent as "keep_ads"; it stays false unless setKeepAds is called.
         */
        private boolean keepAds;

        InitTask(Context context, T request, String adUnitId) {
            this.context = context;
            this.request = request;
            this.adUnitId = adUnitId;
        }

        InitTask<T> setCallback(InitListener<T> callback) {
            this.callback = callback;
            return this;
        }

        InitTask<T> setKeepAds(boolean keepAds) {
            this.keepAds = keepAds;
            return this;
        }

        /**
         * Posts {"package", "ad_unit_id", "keep_ads"} to <base url>/init, or /<ad unit id> for a
         * waterfall.
         */
        Thread build() throws JSONException {
            // The same postfix is handed to BaseRequest and used again as the URL path in
            // getRequestUrl.
            final String postfix = adUnitId == null ? "init" : adUnitId;
            // In org.json, put with a null value drops the key, so the init body carries only
            // "package" and "keep_ads".
            JSONObject body = new JSONObject()
                    .put("package", context.getPackageName())
                    .put("ad_unit_id", adUnitId)
                    .put("keep_ads", keepAds);
            final BaseRequest<JSONObject, JSONObject, AdError> jsonRequest = new BaseRequest<JSONObject, JSONObject, AdError>(postfix, HttpMethod.Post, body) {
                @Override
                protected String getRequestUrl() {
                    // Read on every call, so a baseUrl set after build() still applies; for
                    // example, a base "B" with postfix "init" gives "B/init".
                    String baseUrl = InitSettings.baseUrl != null ? InitSettings.baseUrl : DeviceInfo.getDefaultUrl();
                    return String.format("%s/%s", baseUrl, postfix);
                }

                // All three failure paths, whether stream, transport or response, collapse to
                // InternalError, so the listener learns only that the exchange failed.
                @Override
                AdError parseStream(URLConnection connection, OutputStream stream) {
                    return AdError.InternalError;
                }

                @Override
                AdError parseError(URLConnection connection, Exception error) {
                    return AdError.InternalError;
                }

                @Override
                AdError parseResponse(URLConnection connection, Object data) {
                    return AdError.InternalError;
                }
            };
            jsonRequest.applyDefaults(BaseRequest.defaults);
            jsonRequest.setResponseParser(new ResponseParser<JSONObject, JSONObject, AdError>() {
                @Override
                byte[] buildBody(BaseRequest<JSONObject, JSONObject, AdError> request, URLConnection connection, JSONObject data) {
                    // Set on the connection before the body bytes are returned for writing.
                    connection.setRequestProperty("Content-Type", "application/json");
                    return data.toString().getBytes(UTF_8);
                }

                @Override
                JSONObject parseBody(BaseRequest<JSONObject, JSONObject, AdError> request, URLConnection connection, byte[] bytes) throws JSONException {
                    // A body that is not a JSON object throws JSONException, which parseBody
                    // passes on to BaseRequest.
                    return new JSONObject(new String(bytes, UTF_8));
                }
            });
            jsonRequest.setResultCallback(new RequestCallback<JSONObject, AdError>() {
                @Override
                public void onSuccess(final JSONObject response) {
                    // BaseRequest calls back on the executing worker thread, so the result is
                    // moved to the main thread before the listener sees it.
                    UrlUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response, request, adUnitId);
                        }
                    });
                }

                @Override
                public void onFail(AdError error) {
                    UrlUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(request);
                        }
                    });
                }
            });
            // The thread is returned unstarted, and no request happens until the caller calls
            // start().
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    jsonRequest.execute();
                }
            });
        }
    }
}
