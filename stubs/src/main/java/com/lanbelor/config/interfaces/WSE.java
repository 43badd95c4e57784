/*
 * Stand-in for the host framework's web service endpoint configuration.
 */
package com.lanbelor.config.interfaces;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;

import java.util.Map;

public record WSE(String url, int connecTimeout, int readTimeout, SSLConfig clientSslConfig,
                  ConnectionProperties connectionProperties) {

    public boolean isSecure() {
        return url.startsWith("https:");
    }

    public SSLConfig sslConfig(SSLConfigType type) {
        return type == SSLConfigType.Client ? clientSslConfig : null;
    }

    public record ConnectionProperties(Map<String, ConnectProperty> connectProperties) {
    }

    /** A property sent as a header unless it is payload; value(..) resolves it. */
    public static class ConnectProperty {

        private final String key;
        private final String value;
        private final boolean payload;

        public ConnectProperty(String key, String value, boolean payload) {
            this.key = key;
            this.value = value;
            this.payload = payload;
        }

        public String key() {
            return key;
        }

        public boolean isPayload() {
            return payload;
        }

        public String value(Object context, Object message) {
            return value;
        }
    }
}
