/*
 * Part of the FHIR server stand-in: search across all types, transactions (POST, PUT and DELETE
 * entries), Patient/$match and $delete-expunge, each handed to the StoreProviders.
 */
package com.lanbelor.standin.fhirserver;

import ca.uhn.fhir.rest.annotation.Operation;
import ca.uhn.fhir.rest.annotation.OperationParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.annotation.Transaction;
import ca.uhn.fhir.rest.annotation.TransactionParam;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.api.server.RequestDetails;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.exceptions.InvalidRequestException;
import ca.uhn.fhir.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.IntegerType;
import org.hl7.fhir.r4.model.Parameters;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SystemProvider {

    private final Map<String, StoreProvider> providers = new HashMap<>();

    public SystemProvider(List<IResourceProvider> resourceProviders) {
        for (IResourceProvider provider : resourceProviders) {
            providers.put(provider.getResourceType().getSimpleName(), (StoreProvider) provider);
        }
    }

    @Search(allowUnknownParams = true)
    public List<IBaseResource> searchAllTypes(RequestDetails theRequestDetails) {
        List<IBaseResource> found = new ArrayList<>();
        providers.values().forEach(p -> found.addAll(p.matching(theRequestDetails.getParameters())));
        return found;
    }

    // Entries run one at a time in bundle order, so a failing entry leaves the earlier ones
    // stored. FHIR transactions are all or nothing and process deletes before creates. References
    // to urn:uuid fullUrls are also not rewritten to the ids that were assigned.
    @Transaction
    public Bundle transaction(@TransactionParam Bundle bundle, RequestDetails theRequestDetails) {
        Bundle response = new Bundle().setType(Bundle.BundleType.TRANSACTIONRESPONSE);
        for (Bundle.BundleEntryComponent entry : bundle.getEntry()) {
            String url = entry.getRequest().getUrl();
            StoreProvider provider = provider(url);
            Bundle.BundleEntryResponseComponent out = response.addEntry().getResponse();
            switch (entry.getRequest().getMethod()) {
                case POST -> out.setStatus("201 Created").setLocation(
                        provider.create(entry.getResource(), theRequestDetails).getId().getValue());
                case PUT -> {
                    entry.getResource().setId(new IdType(url).getIdPart());
                    MethodOutcome outcome = provider.update(entry.getResource(), null, theRequestDetails);
                    out.setStatus(Boolean.TRUE.equals(outcome.getCreated()) ? "201 Created" : "200 OK")
                            .setLocation(outcome.getId().getValue());
                }
                case DELETE -> {
                    if (url.contains("?")) {
                        provider.deleteMatching(criteria(url), theRequestDetails);
                    } else {
                        provider.delete(new IdType(url), theRequestDetails);
                    }
                    out.setStatus("204 No Content");
                }
                default -> throw new InvalidRequestException("Unsupported method in transaction: " + entry.getRequest().getMethod());
            }
        }
        return response;
    }

    /** The stored patients that share an identifier or the family name with the given one. */
    @Operation(name = "$match", type = Patient.class)
    public Bundle match(@OperationParam(name = "resource") Patient query) {
        Bundle result = new Bundle().setType(Bundle.BundleType.SEARCHSET);
        for (Patient patient : (List<Patient>) providers.get("Patient").matching(Map.of())) {
            boolean sameIdentifier = patient.getIdentifier().stream().anyMatch(i -> query.getIdentifier().stream()
                    .anyMatch(q -> Objects.equals(q.getSystem(), i.getSystem()) && Objects.equals(q.getValue(), i.getValue())));
            boolean sameFamily = patient.getName().stream().anyMatch(n -> n.getFamily() != null && query.getName().stream()
                    .anyMatch(q -> n.getFamily().equalsIgnoreCase(q.getFamily())));
            if (sameIdentifier || sameFamily) {
                result.addEntry().setFullUrl(patient.getIdElement().toVersionless().getValue()).setResource(patient);
            }
        }
        return result.setTotal(result.getEntry().size());
    }

    /** Deletes what each url (such as Patient?identifier=sys|1) matches and answers the count. */
    @Operation(name = "$delete-expunge")
    public Parameters deleteExpunge(@OperationParam(name = "url") List<StringType> urls, RequestDetails theRequestDetails) {
        int count = 0;
        for (StringType url : urls) {
            count += provider(url.getValue()).deleteMatching(criteria(url.getValue()), theRequestDetails);
        }
        Parameters parameters = new Parameters();
        parameters.addParameter().setName("count").setValue(new IntegerType(count));
        return parameters;
    }

    /** The query of a conditional url such as Patient?identifier=sys|1; none when it has no query. */
    private static Map<String, String[]> criteria(String url) {
        return url.contains("?") ? UrlUtil.parseQueryString(url.substring(url.indexOf('?') + 1)) : Map.of();
    }

    private StoreProvider provider(String url) {
        StoreProvider provider = providers.get(url.split("[/?]")[0]);
        if (provider == null) {
            throw new InvalidRequestException("Unsupported resource type: " + url);
        }
        return provider;
    }
}
