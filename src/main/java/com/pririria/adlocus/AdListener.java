package com.pririria.adlocus;

/**
 * This interface will be invoked at different states of ad processing.
 */
public interface AdListener {
    /**
     * This is called when an ad has been received.
     * @param ad: The ad which will send the call back
     */
    void onReceiveAd(Ad ad);
    /**
     * This is called when cannot get ads successfully.
     * @param ad: The ad which will send the call back
     * @param errorCode: indicate the reason for ad failed.
     */
    void onFailedToReceiveAd(Ad ad, AdLocusLayout.ErrorCode errorCode);
}
