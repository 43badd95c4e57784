/*
 * A Susi resource that configures a HAPI FHIR client context from a WSE endpoint and hands out
 * IGenericClient instances bound to it. Both the configuration path (afterInitCS, reading
 * attributes) and the constructors go through init. init builds a CustomFhirContext and applies
 * server validation mode, timeouts, optional client TLS, encoding and pretty-print. Callers then
 * obtain clients with createClient and add interceptors (logging, bearer token, extra headers)
 * using the register methods. Each register method changes the passed client and returns that same
 * client, so calls can be chained.
 */
package com.lanbelor.fhir.client;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.interceptor.AdditionalRequestHeadersInterceptor;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.fhir.client.interceptor.CustomBearerTokenAuthInterceptor;
import com.lanbelor.fhir.client.interceptor.CustomClientInterceptor;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.Map;

public class FhirClient extends SusiResourceImpl {

    private static final long serialVersionUID = -3548194012074964628L;

    /**
     * Stays null until init runs, so createClient needs afterInitCS or an argument constructor to
     * have run first.
     */
    private CustomFhirContext context = null;
    private WSE endpoint = null;
    private String clientName = null;//helper to identify used client

    @Override
    public void afterInitCS() throws CodeSystemException {

        super.afterInitCS();

        // The endpoint must resolve, because init reads its timeouts and secure flag without a
        // null check.
        endpoint = filter().wsEndoint("endpoint");

        EncodingEnum encoding = null;
        if(getAttrVal("encoding") != null){
            // valueOf needs the exact enum constant name, such as "JSON" or "XML"; any other text
            // throws IllegalArgumentException.
            encoding = EncodingEnum.valueOf(getAttrVal("encoding"));
        }

        boolean prettyPrint = getAttrValBool("prettyPrint",true);

        // Defaults to "NEVER", so the server is not checked unless another mode is configured.
        ServerValidationModeEnum validationMode = ServerValidationModeEnum.valueOf(getAttrVal("validationMode","NEVER"));

        // If no "version" attribute is set, the string "4" is resolved.
        FhirVersionEnum fhirVersion = FhirVersionEnum.forVersionString(getAttrVal("version", "4"));

        // The "name" attribute becomes clientName and may be null.
        init(endpoint, getAttrVal("name"), encoding, prettyPrint, fhirVersion, validationMode);
    }


    /**
     * Leaves endpoint and context null; the framework's afterInitCS fills them in.
     */
    public FhirClient() {}

    public FhirClient(WSE endpoint, String clientName, EncodingEnum encoding, boolean prettyPrint) throws CodeSystemException {

        // Fixes the FHIR version to R4 and turns server validation off.
        init(endpoint, clientName, encoding, prettyPrint, FhirVersionEnum.R4, ServerValidationModeEnum.NEVER);
    }
    
    public FhirClient(WSE endpoint, String clientName, EncodingEnum encoding, boolean prettyPrint,
                        FhirVersionEnum fhirVersion, ServerValidationModeEnum validationMode) throws CodeSystemException {
        
        init(endpoint, clientName, encoding, prettyPrint, fhirVersion, validationMode);
    }

    private void init(WSE endpoint, String clientName, EncodingEnum encoding, boolean prettyPrint,
                        FhirVersionEnum version, ServerValidationModeEnum validationMode) throws CodeSystemException {

        this.endpoint = endpoint;

        // A fresh context, and so a fresh client factory, is built each time init runs; clients
        // created earlier keep the old one.
        context = new CustomFhirContext(version);

        //set server validationMode
        context.getRestfulClientFactory().setServerValidationMode(validationMode);

        //set timeouts
        context.getRestfulClientFactory().setConnectTimeout(endpoint.connecTimeout());
        // Both values come straight from the endpoint and go to the shared factory, so every
        // client from this context uses them.
        context.getRestfulClientFactory().setSocketTimeout(endpoint.readTimeout());
        
        //set SSL context
        if(endpoint.isSecure()) {
            try {
                // The client-side SSL config is loaded only for secure endpoints. Any failure is
                // rethrown as CodeSystemException, which aborts init before encoding, pretty-print
                // and clientName are set.
                context.setSSLContext(endpoint.sslConfig(SSLConfigType.Client));
            } catch (Exception e) {
                throw new CodeSystemException("Can not load SSL Configuration", e);
            }
        }

        //Client data format
        if(encoding != null) {
            context.setEncoding(encoding);
        }

        //pretty print
        context.setPrettyPrint(prettyPrint);

        this.clientName = clientName;
    }

    public IGenericClient createClient() {

        // The client targets the endpoint's URL and gets no token interceptor.
        return context.newRestfulGenericClient(endpoint.url());
    }
    
    public IGenericClient createClient(String url) {

        // Only the base URL changes; timeouts, TLS, encoding and pretty-print still come from this
        // context.
        return context.newRestfulGenericClient(url);
    }
    
    /**
     * The interceptor gets the client's own FhirContext, which it can use to encode messages for
     * logging through the given logger name and STL.
     */
    public IGenericClient registerCustomClientInterceptor(IGenericClient client, String loggerName, STL stl) {

        client.registerInterceptor(new CustomClientInterceptor(client.getFhirContext(), loggerName, stl));
        return client;
    }
    
    public IGenericClient registerCustomClientInterceptor(IGenericClient client, Map<String,String> headers, String loggerName, STL stl) {

        client.registerInterceptor(new CustomClientInterceptor(client.getFhirContext(), headers, loggerName, stl));
        return client;
    }
    
    public IGenericClient registerBearerTokenAuthInterceptop(IGenericClient client, String token, String type) {

        client.registerInterceptor(new CustomBearerTokenAuthInterceptor(token, type));

        return client;
    }
    
    public IGenericClient registerBearerTokenAuthInterceptop(IGenericClient client, String token) {

        client.registerInterceptor(new CustomBearerTokenAuthInterceptor(token));

        return client;
    }
    
    /**
     * All headers go into one AdditionalRequestHeadersInterceptor. Caller headers are added first,
     * then each non-payload connection property of the endpoint. For example, headers {X-A=1} plus
     * a non-payload property "X-B" add both.
     */
    public IGenericClient registerAdditionRequestHeaderInterceptor(IGenericClient client, Map<String,String> headers, STL stl) {

        AdditionalRequestHeadersInterceptor interceptor = new AdditionalRequestHeadersInterceptor();

        if(headers != null && !headers.isEmpty()) {
            headers.forEach(interceptor::addHeaderValue);
        }

        // Reads the endpoint's connection properties, so the endpoint must be set.
        if(endpoint.connectionProperties() != null && !endpoint.connectionProperties().connectProperties().isEmpty()) {

            endpoint.connectionProperties().connectProperties().forEach((k,v) -> {

                try {
                    if(!v.isPayload()) {
                        // value(null, null) resolves the property with no arguments.
                        interceptor.addHeaderValue(v.key(), v.value(null, null));
                    }
                }
                catch (Exception e) {
                    // A property that fails to resolve is logged as a warning and skipped, and the
                    // remaining headers are still added.
                    stl.warn(e.getMessage(), e);
                }
            });
        }

        client.registerInterceptor(interceptor);

        return client;
    }

    public IGenericClient registerInterceptor(IGenericClient client, IClientInterceptor interceptor) {

        client.registerInterceptor(interceptor);

        return client;
    }

    public CustomFhirContext getContext() {

        return context;
    }

    public WSE getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(WSE endpoint) {
        this.endpoint = endpoint;
    }

    public String getClientName() {
        return clientName;
    }
}
