/*
 * Answers java.net authentication challenges with one fixed username and password; the request
 * reference is stored but not read here.
 */
package com.pririria.adlocus.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class CredentialsAuthenticator extends Authenticator {
	final HttpRequest request;
    private final String username;
    private final String password;

    CredentialsAuthenticator(HttpRequest request, String username, String password) {
    	this.request = request;
        this.username = username;
        this.password = password;
    }

	@Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The password must be non-null, since toCharArray is called on it each time a challenge
        // arrives.
        return(new PasswordAuthentication(username, password.toCharArray()));
    }
}
