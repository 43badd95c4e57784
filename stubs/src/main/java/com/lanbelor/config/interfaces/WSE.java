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
    public record ConnectProperty(String key, String fixedValue, boolean isPayload) {

        public String value(Object context, Object message) {
            return fixedValue;
        }
    }
}
