/*
 * Token schemes, each holding the header scheme string that CustomFhirContext passes to its bearer
 * token interceptor as the type.
 */
package com.lanbelor.fhir.client;

public enum TokenType {
    IHE_SAML("IHE-SAML"), BEARER("Bearer");

    String value;

    TokenType(String value) {
        this.value = value;
    }

}
