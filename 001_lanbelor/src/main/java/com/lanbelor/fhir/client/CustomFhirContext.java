/*
 * A HAPI FhirContext that installs a SecureApacheRestfulClientFactory, so the TLS context and
 * hostname verifier set here reach the clients the context builds. TLS material can arrive as a
 * ready SSLContext, as raw JKS key and trust store bytes, or as an SSLConfig. The byte forms pass
 * through createContext before being handed to the factory. Encoding and pretty-print are held on
 * the context and are read each time newRestfulGenericClient builds a client, so changing them
 * affects only clients created afterwards. newParser uses the same encoding to pick between the
 * XML and JSON parsers.
 */
package com.lanbelor.fhir.client;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.fhir.client.interceptor.CustomBearerTokenAuthInterceptor;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class CustomFhirContext extends FhirContext {

    /**
     * Null means no encoding is forced on new clients, and newParser then falls back to JSON.
     */
    private EncodingEnum encoding = null;
    /**
     * Applied to every client created by newRestfulGenericClient; true unless setPrettyPrint
     * changes it.
     */
    private boolean prettyPrint = true;
    /**
     * Held as its concrete type so the SSL and hostname setters can reach it; the constructor
     * registers this same instance with the context.
     */
    private SecureApacheRestfulClientFactory restfulClientFactory;

    public CustomFhirContext(FhirVersionEnum theVersion){

        super(theVersion);
        // Registering the factory replaces the context's default one, so getRestfulClientFactory()
        // returns this instance, and clients built afterwards pick up its TLS settings.
        restfulClientFactory = new SecureApacheRestfulClientFactory(this);
        setRestfulClientFactory(restfulClientFactory);
    }


    public void setHostnameVerifier(HostnameVerifier hostnameVerifier){

        restfulClientFactory.setHostnameVerifier(hostnameVerifier);
    }

    public void setSSLContext(SSLContext sslContext){

        restfulClientFactory.setSslContext(sslContext);
    }

    /**
     * If loading either store or key fails, the exception propagates and the factory's current SSL
     * context stays unchanged.
     */
    public void setSSLContext(String tlsVersion, byte[] privateKey, String privateCertpwd, byte[] truststore, String truststorePwd) throws Exception{

        SSLContext sslContext = createContext(tlsVersion, privateKey, privateCertpwd, truststore, truststorePwd);
        if(sslContext != null) {
            setSSLContext(sslContext);
        }
    }

    /**
     * A null config is ignored. When no key store is configured, null bytes and password are
     * passed, so no client key managers are built. The trust store is always read from the config.
     */
    public void setSSLContext(SSLConfig sslConfig) throws Exception{

        if(sslConfig != null) {
            SSLContext sslContext = createContext(sslConfig.tlsVersion(),
                                                    sslConfig.keyStore() != null ? sslConfig.keyStore().keyStoreBytes().array() : null,
                                                    sslConfig.keyStore() != null ? sslConfig.keyStore().keyStorePwd() : null,
                                                    sslConfig.trustStore().trustStoreBytes().array(),
                                                    sslConfig.trustStore().trustStorePwd());
            if (sslContext != null) {
                setSSLContext(sslContext);
            }
        }
    }

    /**
     * tlsVersion is an SSLContext protocol name such as "TLSv1.2". Both stores are read from
     * memory as JKS. Key managers are built only when key bytes are given; trust managers are
     * always built.
     */
    private static SSLContext createContext(String tlsVersion, byte[] privateKey, String privateCertpwd, byte[] truststore, String truststorePwd) throws Exception {

        SSLContext sslCtx = SSLContext.getInstance(tlsVersion);

        KeyManager[] km = null;

        if (privateKey != null) {
            KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore ks = KeyStore.getInstance("JKS");//JKS
            ks.load(new ByteArrayInputStream(privateKey), privateCertpwd != null ? privateCertpwd.toCharArray() : null);//key store password (storepass)
            // The same password unlocks the store and recovers the private keys, so key entries
            // must share the store password.
            kmfactory.init(ks, privateCertpwd != null ? privateCertpwd.toCharArray() : null);// certificate password (keypass)
            km = kmfactory.getKeyManagers();
        }

        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore ts = KeyStore.getInstance("JKS");//JKS
        ts.load(new ByteArrayInputStream(truststore), truststorePwd != null ? truststorePwd.toCharArray() : null);//key store password (storepass)
        // Every certificate entry in the trust store becomes a trust anchor when the server is
        // verified.
        tmFactory.init(ts);
        TrustManager[] tm = tmFactory.getTrustManagers();
        // A null km array, which happens when there is no private key, leaves key manager
        // selection to the JSSE provider.
        sslCtx.init(km, tm, new SecureRandom());

        return sslCtx;
    }

    @Override
    public IGenericClient newRestfulGenericClient(String url){
        // Routed through the two-argument overload, so plain calls still get the configured
        // encoding and pretty-print, but no token interceptor.
        return newRestfulGenericClient(url,null);
    }

    /**
     * The token is optional. When one is given, its type's header string (for example "Bearer" for
     * TokenType.BEARER) is passed with its value to a CustomBearerTokenAuthInterceptor.
     */
    public IGenericClient newRestfulGenericClient(String url,TokenHolder token){

        IGenericClient client = super.newRestfulGenericClient(url);

        // When no encoding was set, the client keeps HAPI's default encoding.
        if (encoding != null) {
            client.setEncoding(encoding);
        }

        if (token != null) {
            client.registerInterceptor(new CustomBearerTokenAuthInterceptor(token.getValue(), token.getType().value));
        }

        client.setPrettyPrint(prettyPrint);

        return client;
    }

    /**
     * Only an exact XML encoding gives an XML parser. Null, JSON or any other value gives JSON;
     * for example, after setEncoding(null) this returns newJsonParser().
     */
    public IParser newParser() {
        IParser ret = null;
        if(EncodingEnum.XML.equals(encoding)) {
            ret = newXmlParser();
        }
        else {
            ret = newJsonParser();
        }

        return ret;
    }

    public void setEncoding(EncodingEnum encoding) {
        this.encoding = encoding;
    }

    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

}
