/*
 * Sets the Authorization header of each request to "<type> <token>", such as "Bearer abc" or
 * "IHE-SAML abc".
 */
package com.lanbelor.fhir.client.interceptor;

import ca.uhn.fhir.rest.api.Constants;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;

public class CustomBearerTokenAuthInterceptor implements IClientInterceptor {

    /**
     * Sent exactly as given; a null token or type appears as the text "null" in the header.
     */
    private final String token;
    private final String type;

    public CustomBearerTokenAuthInterceptor(String token, String type) {
        this.token = token;
        this.type = type;
    }

    /**
     * The scheme defaults to Bearer, so token abc gives "Bearer abc".
     */
    public CustomBearerTokenAuthInterceptor(String token) {
        this(token, "Bearer");
    }

    @Override
    public void interceptRequest(IHttpRequest theRequest) {
        theRequest.addHeader(Constants.HEADER_AUTHORIZATION, type + " " + token);
    }

    @Override
    public void interceptResponse(IHttpResponse theResponse) {
    }
}
