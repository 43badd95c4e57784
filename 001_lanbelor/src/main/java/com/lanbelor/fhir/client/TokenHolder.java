/*
 * A token value and the scheme it is sent with, for CustomFhirContext.newRestfulGenericClient.
 */
package com.lanbelor.fhir.client;

public class TokenHolder {

    private final String value;
    private final TokenType type;

    public TokenHolder(String value, TokenType type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public TokenType getType() {
        return type;
    }
}
