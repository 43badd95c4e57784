/*
 * An ApacheRestfulClientFactory whose HTTP clients use the SSLContext and HostnameVerifier set
 * here. The parent installs its own connection manager, which ignores TLS set on the builder, so
 * https goes through a connection manager made with a socket factory from that SSLContext; it keeps
 * the factory's timeouts, pool and proxy. With neither set it behaves as its parent.
 */
package com.lanbelor.fhir.client;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.client.apache.ApacheRestfulClientFactory;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;

/**
 * Builds HAPI FHIR HTTP clients whose https connections use a caller-supplied SSLContext and
 * HostnameVerifier. The setters store the TLS settings and clear any cached client through
 * resetHttpClient, so the next getNativeHttpClient call builds a new one. setProxy keeps its own
 * HttpHost for that build. When both TLS fields are null, getNativeHttpClient hands back the
 * parent's client. Otherwise it builds a pooled Apache client once and caches it in
 * secureHttpClient until the next reset. Timeouts, pool sizes and proxy credentials are read from
 * the parent's getters at build time, so later changes reach the client only after resetHttpClient
 * runs.
 */
public class SecureApacheRestfulClientFactory extends ApacheRestfulClientFactory {

    /**
     * Null here, with a verifier set, means the JVM default context from SSLContexts.createDefault
     * is used.
     */
    private SSLContext sslContext = null;
    private HostnameVerifier hostnameVerifier = null;
    private HttpHost proxy = null;
    /**
     * Built lazily on first use and set back to null on every reset.
     */
    private HttpClient secureHttpClient = null;

    public SecureApacheRestfulClientFactory(FhirContext theContext) {
        super(theContext);
    }

    public synchronized void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
        // Clearing the cached client makes the new context apply from the next getNativeHttpClient
        // call.
        resetHttpClient();
    }

    public synchronized void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        resetHttpClient();
    }

    @Override
    public void setProxy(String theHost, Integer thePort) {
        super.setProxy(theHost, thePort);
        // The parent still gets the setting for its own client, and this HttpHost feeds the client
        // built here. A null host clears it, and the proxy is always reached with the http scheme.
        proxy = theHost != null ? new HttpHost(theHost, thePort, "http") : null;
    }

    @Override
    protected void resetHttpClient() {
        super.resetHttpClient();
        // Any reset, whether from these setters or from the parent, also forces a rebuild of the
        // TLS client.
        secureHttpClient = null;
    }

    @Override
    public synchronized HttpClient getNativeHttpClient() {
        // With no TLS setting, the parent's client and connection manager handle every request
        // unchanged.
        if (sslContext == null && hostnameVerifier == null) {
            return super.getNativeHttpClient();
        }
        if (secureHttpClient == null) {
            // A missing half is filled with a default. With only a verifier set, the JVM default
            // SSLContext is paired with that verifier. With only a context set, the library's
            // default hostname verifier is used.
            SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(
                    sslContext != null ? sslContext : SSLContexts.createDefault(),
                    hostnameVerifier != null ? hostnameVerifier : SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            // Plain http is registered as well, because this registry replaces the whole scheme
            // table and would otherwise leave http URLs without a socket factory.
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", sslSocketFactory)
                    .build();
            // The nulls keep the library defaults for connection factory, port resolver and DNS
            // resolver. Pooled connections live at most getConnectionTimeToLive milliseconds.
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                    registry, null, null, null, getConnectionTimeToLive(), TimeUnit.MILLISECONDS);
            connectionManager.setMaxTotal(getPoolMaxTotal());
            connectionManager.setDefaultMaxPerRoute(getPoolMaxPerRoute());

            RequestConfig requestConfig = RequestConfig.custom()
                    .setSocketTimeout(getSocketTimeout())
                    .setConnectTimeout(getConnectTimeout())
                    .setConnectionRequestTimeout(getConnectionRequestTimeout())
                    .setProxy(proxy)
                    .build();
            // Because a connection manager is supplied, the builder's own socket factory settings,
            // including any read by useSystemProperties, are not used for connections. TLS comes
            // only from the registry above.
            HttpClientBuilder builder = getHttpClientBuilder()
                    .useSystemProperties()
                    .setDefaultRequestConfig(requestConfig)
                    .disableCookieManagement()
                    .setConnectionManager(connectionManager);
            // Credentials are set only when there is a proxy and both username and password are
            // non-blank. Their scope is the proxy host and port, so they are not offered to the
            // FHIR server.
            if (proxy != null && StringUtils.isNotBlank(getProxyUsername()) && StringUtils.isNotBlank(getProxyPassword())) {
                BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(new AuthScope(proxy.getHostName(), proxy.getPort()),
                        new UsernamePasswordCredentials(getProxyUsername(), getProxyPassword()));
                builder.setDefaultCredentialsProvider(credentialsProvider);
            }
            secureHttpClient = builder.build();
        }
        // The same instance is returned until the next reset, so every generic client from this
        // factory shares one connection pool.
        return secureHttpClient;
    }
}
