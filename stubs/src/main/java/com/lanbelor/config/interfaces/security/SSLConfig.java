/*
 * Stand-in for the host framework's SSL configuration: a TLS version and JKS stores in memory.
 */
package com.lanbelor.config.interfaces.security;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

public record SSLConfig(String tlsVersion, KeyStore keyStore, TrustStore trustStore) {

    public record KeyStore(ByteBuffer keyStoreBytes, String keyStorePwd) {
    }

    public record TrustStore(ByteBuffer trustStoreBytes, String trustStorePwd) {
    }

    public static ByteBuffer read(Path file) throws IOException {
        return ByteBuffer.wrap(Files.readAllBytes(file));
    }
}
