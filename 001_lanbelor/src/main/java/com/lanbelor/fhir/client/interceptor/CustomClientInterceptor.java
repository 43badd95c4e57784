/*
 * Logs each request (method, URL, body if any) and each response (status, body) through the STL
 * under the logger name, and adds the given headers to every request. Bodies are logged as the raw
 * text sent and received, so the client's FhirContext is not needed to encode them.
 */
package com.lanbelor.fhir.client.interceptor;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;

import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class CustomClientInterceptor implements IClientInterceptor {

    private final Map<String, String> headers;
    private final String loggerName;
    private final STL stl;

    public CustomClientInterceptor(FhirContext context, String loggerName, STL stl) {
        this(context, Collections.emptyMap(), loggerName, stl);
    }

    public CustomClientInterceptor(FhirContext context, Map<String, String> headers, String loggerName, STL stl) {
        this.headers = headers != null ? headers : Collections.emptyMap();
        this.loggerName = loggerName;
        this.stl = stl;
    }

    @Override
    public void interceptRequest(IHttpRequest theRequest) {
        headers.forEach(theRequest::addHeader);
        String line = loggerName + " - request: " + theRequest.getHttpVerbName() + " " + theRequest.getUri();
        try {
            String body = theRequest.getRequestBodyFromStream();
            if (body != null) {
                line += "\n" + body;
            }
        } catch (IOException e) {
            stl.warn(loggerName + " - request body not readable", e);
        }
        stl.info(line);
    }

    @Override
    public void interceptResponse(IHttpResponse theResponse) throws IOException {
        String line = loggerName + " - response: " + theResponse.getStatus() + " " + theResponse.getStatusInfo();
        theResponse.bufferEntity();
        try (InputStream entity = theResponse.readEntity()) {
            if (entity != null) {
                line += "\n" + new String(entity.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        stl.info(line);
    }
}
