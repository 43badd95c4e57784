/*
 * Builds DSTU3 Bundle resources from lists of references or resources. Two methods produce
 * transaction bundles in which each entry carries a request with the given HTTP verb. One keys
 * each request by a reference string and the other carries the resource itself. The third wraps
 * resources in a bundle with no type and no requests. Each list element yields one entry in list
 * order, and an empty list yields an empty bundle.
 */
package com.lanbelor.fhir.creator.dstu3;

import java.util.List;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseReference;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class BundleCreator {

    /**
     * Entries here carry only a request and no resource. The reference string, such as
     * Patient/123, becomes the request URL, so the entries hold no body.
     */
    public static <T extends IBaseReference> IBaseBundle transactionBundleByReferenceCreator(List<T> refs, String httpVerb) {
        Bundle ret = new Bundle();
        ret.setType(Bundle.BundleType.TRANSACTION);

        refs.stream().forEach(X -> {
            Bundle.BundleEntryComponent bundleEntryComponent = new Bundle.BundleEntryComponent();
            Bundle.BundleEntryRequestComponent bundleEntryRequestComponent = new Bundle.BundleEntryRequestComponent();
            bundleEntryRequestComponent.setMethod(Bundle.HTTPVerb.fromCode(httpVerb));
            bundleEntryRequestComponent.setUrl(X.getReferenceElement().getValue());
            bundleEntryComponent.setRequest(bundleEntryRequestComponent);
            ret.addEntry(bundleEntryComponent);
        });

        return ret;
    }

    public static <T extends IBaseResource> IBaseBundle transactionBundleByResourceCreator(List<T> resourceList, String httpVerb) {
        Bundle ret = new Bundle();
        ret.setType(Bundle.BundleType.TRANSACTION);

        resourceList.stream().forEach(X -> {
            Bundle.BundleEntryComponent bundleEntryComponent = new Bundle.BundleEntryComponent();
            // The cast requires each element to be a DSTU3 Resource; any other IBaseResource fails
            // with a ClassCastException.
            bundleEntryComponent.setResource((Resource)X);
            bundleEntryComponent.setFullUrl(X.getIdElement().getValue());
            Bundle.BundleEntryRequestComponent bundleEntryRequestComponent = new Bundle.BundleEntryRequestComponent();
            bundleEntryRequestComponent.setMethod(Bundle.HTTPVerb.fromCode(httpVerb));
            // The request URL is the resource type plus the id part, so a Patient with id 123
            // gives Patient/123, while fullUrl above keeps the whole id value.
            bundleEntryRequestComponent.setUrl(X.fhirType() + "/" + X.getIdElement().getIdPart());
            bundleEntryComponent.setRequest(bundleEntryRequestComponent);
            ret.addEntry(bundleEntryComponent);
        });

        return ret;
    }

    public static <T extends IBaseResource> IBaseBundle bundleCreator(List<T> resourceList) {
        Bundle ret = new Bundle();

        resourceList.stream().forEach(X -> {
            Bundle.BundleEntryComponent bundleEntryComponent = new Bundle.BundleEntryComponent();
            bundleEntryComponent.setResource((Resource)X);
            ret.addEntry(bundleEntryComponent);
        });

        return ret;
    }
}
