/*
 * Blocking helpers that build an HttpRequest for the default host, copy form parameters onto it,
 * run it on the calling thread and return its response text.
 */
package com.pririria.adlocus.net;

import com.pririria.adlocus.util.HttpDefaults;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpUtils {
    public static String executeRequest(String stringUrl, String username, String password, List<NameValuePair> params) {
        // Defaults are a timeout of 15000 and two retries, passed unchanged to the request
        // setters.
        return executeRequestWithOptions(stringUrl, username, password, params, 15000, 2);
    }

    public static String executeRequestWithOptions(String stringUrl, String username, String password, List<NameValuePair> params, int timeout, int retry) {
        HttpRequest request = new HttpRequest(stringUrl);
        request.setHost(HttpDefaults.DEFAULT_HOST);
    	request.setCredentials(username, password);
    	request.setTimeout(timeout);
    	request.setRetryCount(retry);
    	if(params != null) {
	        for(NameValuePair param : params) {
	            request.addParameter(param.getName(), param.getValue());
	        }
    	}
        // run() is called directly, so the caller waits until the request, including retries,
        // finishes.
        request.run();
        return request.getResponse();
    }

    public static String fetchWithParams(String stringUrl, List<NameValuePair> params) {
        return executeRequest(stringUrl, null, null, params);
    }
}
