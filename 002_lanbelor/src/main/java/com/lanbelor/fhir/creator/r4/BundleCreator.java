/*
 * Builds R4 Bundle objects from lists of references or resources. The two transaction builders
 * make one entry per list item, and each entry's request carries the HTTP verb given as a code
 * string. The reference builder can first drop Medication and Practitioner references from the
 * caller's own list through removeManyToOneResources and isManyToOne. bundleCreator only wraps
 * resources, with no type, total or requests.
 */
package com.lanbelor.fhir.creator.r4;

import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseReference;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Resource;

public class BundleCreator {

    /**
     * Keeps every reference, the same as passing false for removeManyToOne.
     */
    public static <T extends IBaseReference> IBaseBundle transactionBundleByReferenceCreator(List<T> refs, String httpVerb) {
        return transactionBundleByReferenceCreator(refs, httpVerb, false);
    }

    public static <T extends IBaseReference> IBaseBundle transactionBundleByReferenceCreator(List<T> refs, String httpVerb, boolean removeManyToOne) {

        if (removeManyToOne) {
            // Filters the list passed in, so the caller's list loses those references too, and the
            // total below counts only what remains.
            removeManyToOneResources(refs);
        }
        Bundle ret = new Bundle();
        ret.setType(Bundle.BundleType.TRANSACTION);
        ret.setTotal(refs.size());
        refs.stream().forEach( X -> {
            Bundle.BundleEntryComponent bundleEntryComponent = new Bundle.BundleEntryComponent();
            Bundle.BundleEntryRequestComponent bundleEntryRequestComponent =  new Bundle.BundleEntryRequestComponent();
            // The verb is parsed for each entry; an unrecognized code makes fromCode throw, which
            // stops the whole build.
            bundleEntryRequestComponent.setMethod(Bundle.HTTPVerb.fromCode(httpVerb));
            // Entries carry only a request, no resource; the URL is the reference text as it
            // stands, for example "Patient/123".
            bundleEntryRequestComponent.setUrl(X.getReferenceElement().getValue());
            bundleEntryComponent.setRequest(bundleEntryRequestComponent);
            ret.addEntry(bundleEntryComponent);
        });
        return ret;
    }

    public static <T extends IBaseResource> IBaseBundle transactionBundleByResourceCreator(List<T> resourceList, String httpVerb) {
        Bundle ret = new Bundle();
        ret.setType(Bundle.BundleType.TRANSACTION);
        ret.setTotal(resourceList.size());
        resourceList.stream().forEach( X -> {
            Bundle.BundleEntryComponent bundleEntryComponent = new Bundle.BundleEntryComponent();
            bundleEntryComponent.setResource((Resource) X);
            // getIdPart drops type and version, so an Observation with id
            // "Observation/42/_history/3" gets "Observation/42" here and in the request URL. Each
            // item must be an R4 Resource for the cast above.
            bundleEntryComponent.setFullUrl(X.fhirType() + "/" + X.getIdElement().getIdPart());
            Bundle.BundleEntryRequestComponent bundleEntryRequestComponent =  new Bundle.BundleEntryRequestComponent();
            bundleEntryRequestComponent.setMethod(Bundle.HTTPVerb.fromCode(httpVerb));
            bundleEntryRequestComponent.setUrl(X.fhirType() + "/" + X.getIdElement().getIdPart());
            bundleEntryComponent.setRequest(bundleEntryRequestComponent);
            ret.addEntry(bundleEntryComponent);
        });
        return ret;
    }

    public static  <T extends IBaseResource> IBaseBundle bundleCreator(List<T> resourceList) {
        Bundle ret = new Bundle();
        resourceList.stream().forEach( X -> {
            Bundle.BundleEntryComponent bundleEntryComponent = new Bundle.BundleEntryComponent();
            bundleEntryComponent.setResource((Resource) X);
            ret.addEntry(bundleEntryComponent);
        });
        return ret;
    }

    private static <T extends IBaseReference> void removeManyToOneResources(List<T> referenceList) {
        referenceList.removeIf(r -> isManyToOne(r));
    }

    private static boolean isManyToOne(IBaseReference r) {
        // The cast requires an R4 Reference. The reference string is parsed as an id:
        // "Medication/5" yields type "Medication" and counts as many-to-one, while a reference
        // with no type part, such as "123", throws and stops the removal.
        Reference reference = (Reference)r;
        IdType id = new IdType(reference.getReference());
        if (id != null && id.getResourceType() != null) {
            if (id.getResourceType().equals("Medication") || id.getResourceType().equals("Practitioner")) {
                return true;
            }
        } else {
            throw new RuntimeException("Unable to get resourceType");
        }
        return false;
    }
}
