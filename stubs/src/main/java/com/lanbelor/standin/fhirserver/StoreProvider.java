/*
 * Part of the FHIR server stand-in: HAPI's in-memory HashMapResourceProvider, plus searches on _id
 * and identifier (system|value or value alone, other parameters ignored) and conditional delete.
 */
package com.lanbelor.standin.fhirserver;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.api.server.IBundleProvider;
import ca.uhn.fhir.rest.api.server.RequestDetails;
import ca.uhn.fhir.rest.server.SimpleBundleProvider;
import ca.uhn.fhir.rest.server.provider.HashMapResourceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.instance.model.api.IIdType;
import org.hl7.fhir.r4.model.Identifier;

public class StoreProvider<T extends IBaseResource> extends HashMapResourceProvider<T> {

    public StoreProvider(FhirContext context, Class<T> type) {
        super(context, type);
    }

    @Override
    public synchronized IBundleProvider searchAll(RequestDetails theRequestDetails) {
        return new SimpleBundleProvider(matching(theRequestDetails.getParameters()));
    }

    /** Deletes by id, or every match of the criteria when the request has no id. */
    @Override
    public synchronized MethodOutcome delete(IIdType theId, RequestDetails theRequestDetails) {
        if (theId != null && theId.hasIdPart()) {
            return super.delete(theId, theRequestDetails);
        }
        deleteMatching(theRequestDetails.getParameters(), theRequestDetails);
        return new MethodOutcome();
    }

    public synchronized int deleteMatching(Map<String, String[]> criteria, RequestDetails theRequestDetails) {
        List<T> found = matching(criteria);
        for (T resource : found) {
            super.delete(resource.getIdElement(), theRequestDetails);
        }
        return found.size();
    }

    public synchronized List<T> matching(Map<String, String[]> criteria) {
        List<T> found = new ArrayList<>();
        for (T resource : getStoredResources()) {
            if (!resource.isDeleted()
                    && all(criteria.get("_id"), id -> Arrays.asList(id.split(",")).contains(resource.getIdElement().getIdPart()))
                    && all(criteria.get("identifier"), token -> hasIdentifier(resource, token))) {
                found.add(resource);
            }
        }
        return found;
    }

    /**
     * FHIR reads a token of |value as an identifier with no system, but here system becomes the
     * empty string and a missing system is null, so such identifiers never match; system| likewise
     * matches only an empty value, not any value in that system.
     */
    private boolean hasIdentifier(T resource, String token) {
        String system = token.contains("|") ? token.substring(0, token.indexOf('|')) : null;
        String value = token.substring(token.indexOf('|') + 1);
        return getFhirContext().newTerser().getValues(resource, "identifier", Identifier.class).stream()
                .anyMatch(x -> value.equals(x.getValue()) && (system == null || system.equals(x.getSystem())));
    }

    private static boolean all(String[] values, Predicate<String> test) {
        return values == null || Arrays.stream(values).allMatch(test);
    }
}
