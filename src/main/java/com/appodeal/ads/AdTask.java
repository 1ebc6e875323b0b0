/*
 * A Runnable that runs a subclass's execute step and, if that completes, posts the ad object's
 * loadAd to the main thread with the request and the attempt count. Failures from either step go
 * to onError.
 */
package com.appodeal.ads;

import org.json.JSONException;

abstract class AdTask<AdRequestType extends AdRequest, AdObjectType extends AdObject> implements Runnable {
    private AdObjectType adObject;
    private AdRequestType request;
    private int attempts = 1;

    AdTask(AdRequestType request, AdObjectType adObject) {
        this.request = request;
        this.adObject = adObject;
    }

    AdTask(AdRequestType request, AdObjectType adObject, int attempts) {
        this(request, adObject);
        this.attempts = attempts;
    }

    abstract void execute();

    abstract void onError(Exception exception);

    @Override
    public void run() {
        try {
            execute();
            postResult();
        } catch (Exception e) {
            // Runs on the thread that ran the task. A loadAd failure reaches onError on the main
            // thread instead, and only when it is a JSONException.
            onError(e);
        }
    }

    protected void postResult() {
        UrlUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adObject.loadAd(Appodeal.activity, request, attempts);
                } catch (JSONException exception) {
                    onError(exception);
                }
            }
        });
    }
}
