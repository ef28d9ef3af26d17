/*
 * Method choices GET, POST and AUTO for a request.
 */
package com.pririria.adlocus.net;

public enum HttpMethod {
    GET, POST, AUTO
};
