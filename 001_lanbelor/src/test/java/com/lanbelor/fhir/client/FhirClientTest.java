/*
 * Tests FhirClient and CustomFhirContext against FHIR servers that StandIn starts in the same JVM:
 * plain http, https, and https requiring a client certificate. Most tests create a Patient, then
 * check either the returned id or what the server printed to standard output, captured by
 * StandIn.stdout. Configuration arrives as maps or as WSE endpoints with a 5000 ms connect and a
 * 10000 ms socket timeout. TLS material comes from the JKS stores StandIn generates with keytool,
 * and logging is checked through RecordingSTL, which keeps each line as "LEVEL message".
 */
package com.lanbelor.fhir.client;

import static com.lanbelor.fhir.client.StandIn.endpoint;
import static com.lanbelor.fhir.client.StandIn.sslConfig;
import static com.lanbelor.fhir.client.StandIn.stdout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.JsonParser;
import ca.uhn.fhir.parser.XmlParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.exceptions.FhirClientConnectionException;
import ca.uhn.fhir.rest.client.impl.BaseClient;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.Test;

class FhirClientTest {

    /**
     * Returns the server-assigned logical id without type or version. Tests take a non-empty id as
     * proof that the request, including any TLS handshake, went through.
     */
    private static String create(IGenericClient client) {
        return client.create().resource(new Patient().addName(new org.hl7.fhir.r4.model.HumanName().setFamily("Doe")))
                .execute().getId().getIdPart();
    }

    @Test
    void hostCreatesTheRegisteredClientAndConfiguresIt() throws Exception {
        // Runs before the lookup below, which finds the class by the name "FhirClient" and creates
        // it through its no-argument constructor.
        COBClassModelFhirClient.init();
        FhirClient fhirClient = (FhirClient) COBClassModel.instance().classDef("FhirClient").getDeclaredConstructor().newInstance();
        // The first map holds client settings as strings and the second holds the endpoint. The
        // XML encoding and prettyPrint "false" are checked on the client below.
        fhirClient.configure(Map.of("name", "host", "encoding", "XML", "prettyPrint", "false", "validationMode", "NEVER", "version", "4"),
                Map.of("endpoint", endpoint(StandIn.http(), null)));

        IGenericClient client = fhirClient.createClient();
        assertEquals("host", fhirClient.getClientName());
        assertEquals(StandIn.http(), client.getServerBase());
        assertEquals(EncodingEnum.XML, client.getEncoding());
        assertFalse(((BaseClient) client).isPrettyPrint());
        // These values equal the timeouts StandIn.endpoint puts into the WSE, not anything in the
        // settings map.
        assertEquals(5000, fhirClient.getContext().getRestfulClientFactory().getConnectTimeout());
        assertEquals(10000, fhirClient.getContext().getRestfulClientFactory().getSocketTimeout());
        String output = stdout(() -> create(client));
        // The server prints each request it receives, and "_format=xml" in that line shows that
        // the XML encoding reached the request URL.
        assertTrue(output.contains("POST " + StandIn.http() + "/Patient?_format=xml"), output);

        // This second map has only a version, and the assertion below expects prettyPrint back at
        // true, so settings from the first configure call are not carried over.
        fhirClient.configure(Map.of("version", "3"), Map.of("endpoint", endpoint(StandIn.http(), null)));
        assertEquals(FhirVersionEnum.DSTU3, fhirClient.getContext().getVersion().getVersion());
        assertTrue(((BaseClient) fhirClient.createClient()).isPrettyPrint());
    }

    @Test
    void constructorsBuildClientsForTheirVersionAndUrl() throws Exception {
        FhirClient r4 = new FhirClient(endpoint(StandIn.http(), null), "r4", EncodingEnum.JSON, true);
        assertEquals(FhirVersionEnum.R4, r4.getContext().getVersion().getVersion());
        assertEquals(EncodingEnum.JSON, r4.createClient().getEncoding());
        // The URL argument overrides the endpoint's base for that client only; the clients above
        // still use the endpoint.
        assertEquals("http://other.example/fhir", r4.createClient("http://other.example/fhir").getServerBase());
        assertFalse(create(r4.createClient()).isEmpty());

        // The longer constructor also takes the FHIR version and the server validation mode, and
        // it accepts a null encoding.
        FhirClient dstu3 = new FhirClient(endpoint(StandIn.http(), null), "d3", null, false,
                FhirVersionEnum.DSTU3, ServerValidationModeEnum.ONCE);
        assertEquals(FhirVersionEnum.DSTU3, dstu3.getContext().getVersion().getVersion());
        assertEquals(ServerValidationModeEnum.ONCE, dstu3.getContext().getRestfulClientFactory().getServerValidationMode());
    }

    @Test
    void tlsTrustsTheServerFromTheSslConfigTrustStore() throws Exception {
        // Only a trust store is given, and client-trust.jks holds the server's certificate, so the
        // handshake succeeds. Without an SSLConfig, the self-signed server certificate is unknown,
        // and the failure surfaces as FhirClientConnectionException.
        FhirClient secure = new FhirClient(endpoint(StandIn.https(), sslConfig(null, "client-trust.jks")), "tls", null, true);
        assertFalse(create(secure.createClient()).isEmpty());

        FhirClient noTrust = new FhirClient(endpoint(StandIn.https(), null), "tls", null, true);
        assertThrows(FhirClientConnectionException.class, () -> create(noTrust.createClient()));
    }

    @Test
    void tlsSendsTheClientCertificateFromTheKeyStore() throws Exception {
        // The mutual-TLS server trusts only server-trust.jks, which holds the certificate from
        // client.jks. Without a key store the client presents no certificate and the connection
        // fails.
        FhirClient withKey = new FhirClient(endpoint(StandIn.mutualTls(), sslConfig("client.jks", "client-trust.jks")), "mtls", null, true);
        assertFalse(create(withKey.createClient()).isEmpty());

        FhirClient withoutKey = new FhirClient(endpoint(StandIn.mutualTls(), sslConfig(null, "client-trust.jks")), "mtls", null, true);
        assertThrows(FhirClientConnectionException.class, () -> create(withoutKey.createClient()));
    }

    @Test
    void unloadableStoreEndsInitInCodeSystemException() {
        // Three arbitrary bytes cannot be loaded as a trust store, so the failure happens inside
        // the constructor and is wrapped with a fixed message.
        SSLConfig broken = new SSLConfig("TLSv1.2", null, new SSLConfig.TrustStore(ByteBuffer.wrap(new byte[]{1, 2, 3}), "x"));
        CodeSystemException e = assertThrows(CodeSystemException.class,
                () -> new FhirClient(endpoint("https://localhost:1/fhir", broken), "bad", null, true));
        assertEquals("Can not load SSL Configuration", e.getMessage());
    }

    @Test
    void byteArrayFormAndHostnameVerifier() throws Exception {
        CustomFhirContext context = new CustomFhirContext(FhirVersionEnum.R4);
        // Raw store bytes and passwords take the place of an SSLConfig, key store first and trust
        // store second.
        context.setSSLContext("TLSv1.2", Files.readAllBytes(StandIn.store("client.jks")), StandIn.PWD,
                Files.readAllBytes(StandIn.store("client-trust.jks")), StandIn.PWD);
        assertFalse(create(context.newRestfulGenericClient(StandIn.mutualTls())).isEmpty());

        CustomFhirContext verifier = new CustomFhirContext(FhirVersionEnum.R4);
        verifier.setSSLContext(sslConfig(null, "client-trust.jks"));
        // A verifier that rejects every host breaks the handshake even though the certificate is
        // trusted. Swapping in one that accepts every host lets clients created afterwards
        // connect.
        verifier.setHostnameVerifier((host, session) -> false);
        assertThrows(FhirClientConnectionException.class, () -> create(verifier.newRestfulGenericClient(StandIn.https())));
        verifier.setHostnameVerifier((host, session) -> true);
        assertFalse(create(verifier.newRestfulGenericClient(StandIn.https())).isEmpty());
    }

    @Test
    void tokensAreSentAsAuthorizationHeader() throws Exception {
        CustomFhirContext context = new CustomFhirContext(FhirVersionEnum.R4);
        // TokenType.IHE_SAML is sent as the scheme "IHE-SAML", with a hyphen on the wire.
        String output = stdout(() -> create(context.newRestfulGenericClient(StandIn.http(), new TokenHolder("saml1", TokenType.IHE_SAML))));
        assertTrue(output.contains("Authorization=IHE-SAML saml1"), output);

        FhirClient fhirClient = new FhirClient(endpoint(StandIn.http(), null), "token", null, true);
        // The two-argument form defaults the scheme to Bearer, and the three-argument form takes
        // the scheme as text.
        output = stdout(() -> create(fhirClient.registerBearerTokenAuthInterceptop(fhirClient.createClient(), "abc")));
        assertTrue(output.contains("Authorization=Bearer abc"), output);
        output = stdout(() -> create(fhirClient.registerBearerTokenAuthInterceptop(fhirClient.createClient(), "xyz", "IHE-SAML")));
        assertTrue(output.contains("Authorization=IHE-SAML xyz"), output);
    }

    @Test
    void loggingInterceptorLogsRequestsAndResponsesAndAddsHeaders() throws Exception {
        FhirClient fhirClient = new FhirClient(endpoint(StandIn.http(), null), "log", EncodingEnum.JSON, false);
        StandIn.RecordingSTL stl = new StandIn.RecordingSTL();
        // With JSON encoding, the first recorded line carries the request body and the second
        // carries the 201 response with the created Patient.
        IGenericClient client = fhirClient.registerCustomClientInterceptor(fhirClient.createClient(), "fhir.log", stl);
        String id = create(client);
        assertTrue(stl.lines.get(0).startsWith("INFO fhir.log - request: POST " + StandIn.http() + "/Patient"), stl.lines.get(0));
        assertTrue(stl.lines.get(0).contains("\"family\":\"Doe\""), stl.lines.get(0));
        assertTrue(stl.lines.get(1).startsWith("INFO fhir.log - response: 201"), stl.lines.get(1));
        assertTrue(stl.lines.get(1).contains("\"resourceType\":\"Patient\""), stl.lines.get(1));

        // The second client logs into the same RecordingSTL, so its request becomes the third
        // recorded line, at index 2.
        IGenericClient withHeaders = fhirClient.registerCustomClientInterceptor(fhirClient.createClient(), Map.of("X-Trace", "t1"), "fhir.log", stl);
        String output = stdout(() -> withHeaders.read().resource(Patient.class).withId(id).execute());
        assertTrue(output.contains("X-Trace=t1"), output);
        assertTrue(stl.lines.get(2).startsWith("INFO fhir.log - request: GET " + StandIn.http() + "/Patient/" + id), stl.lines.get(2));
    }

    @Test
    void extraHeadersComeFromCallerAndNonPayloadEndpointProperties() throws Exception {
        // A property whose value cannot be resolved. The test expects it to be left out and logged
        // as a warning, without failing the request.
        WSE.ConnectProperty failing = new WSE.ConnectProperty("X-Bad", null, false) {
            @Override
            public String value(Object context, Object message) {
                throw new IllegalStateException("unresolvable");
            }
        };
        // "X-C" has its third flag set to true and is expected to be absent, so properties flagged
        // that way are not sent as headers.
        WSE endpoint = new WSE(StandIn.http(), 5000, 10000, null, new WSE.ConnectionProperties(Map.of(
                "b", new WSE.ConnectProperty("X-B", "2", false), "c", new WSE.ConnectProperty("X-C", "3", true), "bad", failing)));
        FhirClient fhirClient = new FhirClient(endpoint, "headers", null, true);
        StandIn.RecordingSTL stl = new StandIn.RecordingSTL();
        IGenericClient client = fhirClient.registerAdditionRequestHeaderInterceptor(fhirClient.createClient(), Map.of("X-A", "1"), stl);
        String output = stdout(() -> create(client));
        assertTrue(output.contains("X-A=1") && output.contains("X-B=2"), output);
        assertFalse(output.contains("X-C") || output.contains("X-Bad"), output);
        // The warning consists of the exception message followed by the exception's toString.
        assertTrue(stl.lines.contains("WARN unresolvable - java.lang.IllegalStateException: unresolvable"), stl.lines.toString());

        List<String> seen = new ArrayList<>();
        // Added to the client that already carries the header interceptor; the list shows it saw
        // exactly one request, the POST.
        fhirClient.registerInterceptor(client, new IClientInterceptor() {
            public void interceptRequest(IHttpRequest theRequest) {
                seen.add(theRequest.getHttpVerbName());
            }

            public void interceptResponse(IHttpResponse theResponse) {
            }
        });
        create(client);
        assertEquals(List.of("POST"), seen);
    }

    @Test
    void encodingAndPrettyPrintReachNewClientsAndParser() {
        CustomFhirContext context = new CustomFhirContext(FhirVersionEnum.R4);
        // The default encoding is JSON, so newParser yields a JsonParser until setEncoding changes
        // it.
        assertInstanceOf(JsonParser.class, context.newParser());
        context.setEncoding(EncodingEnum.XML);
        context.setPrettyPrint(false);
        // No request is made, so nothing listens on port 1 and none is needed; only the client's
        // settings are read.
        IGenericClient client = context.newRestfulGenericClient("http://localhost:1/fhir");
        assertEquals(EncodingEnum.XML, client.getEncoding());
        assertFalse(((BaseClient) client).isPrettyPrint());
        assertInstanceOf(XmlParser.class, context.newParser());
    }
}
