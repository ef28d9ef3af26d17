package com.pririria.adlocus.net;

// Receives the status code and body of a finished request.
public interface ResponseCallback {
    /**
     * status is the HTTP status code. ResponseHandler treats 200 as success and anything else as
     * failure.
     */
    public void onResponse(int status, String content);
}
