/*
 * Stand-in for a FHIR R4 server, not a real one: HAPI's RestfulServer in Jetty, in memory, serving
 * Patient, Organization and Observation, with transactions, Patient/$match and $delete-expunge.
 * It serves http, or https with a JKS key store, and requires a client certificate when also given
 * a trust store. It prints one line per request received: method, URL and headers.
 * Usage: FhirServerStandIn [port] [keystore password [truststore password]]
 */
package com.lanbelor.standin.fhirserver;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.interceptor.api.Hook;
import ca.uhn.fhir.interceptor.api.Pointcut;
import ca.uhn.fhir.rest.server.FifoMemoryPagingProvider;
import ca.uhn.fhir.rest.server.RestfulServer;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;

public class FhirServerStandIn {

    private final Server jetty = new Server();
    private String baseUrl;

    /** Starts on the port (0 for a free one); https when keyStore is given, client certificates when trustStore is. */
    public static FhirServerStandIn start(int port, String keyStore, String keyStorePassword,
                                          String trustStore, String trustStorePassword) throws Exception {
        FhirServerStandIn server = new FhirServerStandIn();
        ServerConnector connector;
        if (keyStore != null) {
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            ssl.setKeyStorePath(keyStore);
            ssl.setKeyStorePassword(keyStorePassword);
            if (trustStore != null) {
                ssl.setTrustStorePath(trustStore);
                ssl.setTrustStorePassword(trustStorePassword);
                ssl.setNeedClientAuth(true);
            }
            HttpConfiguration https = new HttpConfiguration();
            https.addCustomizer(new SecureRequestCustomizer(false));
            connector = new ServerConnector(server.jetty, ssl, new HttpConnectionFactory(https));
        } else {
            connector = new ServerConnector(server.jetty);
        }
        connector.setHost("localhost");
        connector.setPort(port);
        server.jetty.addConnector(connector);

        FhirContext context = FhirContext.forR4();
        RestfulServer restfulServer = new RestfulServer(context);
        // Only these three resource types have a store, so requests for any other R4 type get an
        // error, whereas a full FHIR server serves every type; all data is held in memory and is
        // gone after a restart.
        restfulServer.setResourceProviders(new StoreProvider<>(context, Patient.class),
                new StoreProvider<>(context, Organization.class), new StoreProvider<>(context, Observation.class));
        restfulServer.registerProvider(new SystemProvider(restfulServer.getResourceProviders()));
        restfulServer.setPagingProvider(new FifoMemoryPagingProvider(100));
        restfulServer.registerInterceptor(server);

        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(restfulServer), "/fhir/*");
        server.jetty.setHandler(handler);
        server.jetty.start();
        server.baseUrl = (keyStore != null ? "https" : "http") + "://localhost:" + connector.getLocalPort() + "/fhir";
        return server;
    }

    @Hook(Pointcut.SERVER_INCOMING_REQUEST_PRE_PROCESSED)
    public boolean printRequest(HttpServletRequest request) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.put(name, request.getHeader(name));
        }
        String query = request.getQueryString() != null ? "?" + request.getQueryString() : "";
        System.out.println(request.getMethod() + " " + request.getRequestURL() + query + " " + headers);
        return true;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws Exception {
        FhirServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null,
                args.length > 4 ? args[3] : null, args.length > 4 ? args[4] : null);
        System.out.println("FHIR server stand-in at " + server.getBaseUrl());
        server.jetty.join();
    }
}
