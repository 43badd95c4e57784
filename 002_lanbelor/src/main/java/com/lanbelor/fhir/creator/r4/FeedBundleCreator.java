/*
 * Builds IHE PMIR-profiled message bundles announcing a patient create, update, delete or merge.
 * createFeedBundle wraps the patient in a request entry, puts that entry into a history bundle,
 * and puts the shared MessageHeader in front with its focus pointing at the history bundle. The
 * header held by this object is changed on every call, and callers can swap it through setHeader.
 * baseUrl prefixes every fullUrl.
 */
package com.lanbelor.fhir.creator.r4;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.fhir.util.CreatorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.MessageHeader;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Resource;
import org.hl7.fhir.r4.model.StringType;

public class FeedBundleCreator {

    /**
     * Must be non-null before any bundle is built; its id goes into the header entry's fullUrl and
     * its focus is overwritten each time.
     */
    private MessageHeader header;

    private String baseUrl;

    public FeedBundleCreator(MessageHeader header, String baseUrl) {
        this.header = header;
        this.baseUrl = baseUrl;
    }

    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public Bundle createCreateBundle(Patient patient) throws Exception {
        return createFeedBundle(patient, Bundle.HTTPVerb.POST);
    }

    public Bundle createUpdateBundle(Patient patient) throws Exception {
        return createFeedBundle(patient, Bundle.HTTPVerb.PUT);
    }

    public Bundle createDeleteBundle(Patient patient) throws Exception {
        return createFeedBundle(patient, Bundle.HTTPVerb.DELETE);
    }

    public Bundle createMergeBundle(Patient patient, Patient survivorPatient) throws Exception {
        // A merge is sent as a PUT of the retired patient, which is marked inactive and linked to
        // the survivor.
        return createFeedBundle(patient, survivorPatient, Bundle.HTTPVerb.PUT);
    }

    private Bundle createFeedBundle(Patient patient, Bundle.HTTPVerb verb) throws Exception {
        return createFeedBundle(patient, null, verb);
    }

    private Bundle createFeedBundle(Patient patient, Patient survivorPatient, Bundle.HTTPVerb verb) throws Exception {
        if (patient == null) {
            throw new IllegalArgumentException("Patient can not be NULL!");
        }

        Bundle bundle = new Bundle();
        bundle.setTimestamp(new Date());
        bundle.setType(Bundle.BundleType.MESSAGE);
        CreatorUtil.addProfile(bundle, "http://ihe.net/fhir/StructureDefinition/IHE.PMIR.Bundle");

        // The history entry is built first because the header's focus needs its resource. The
        // header is added first because a FHIR message bundle starts with its MessageHeader.
        Bundle.BundleEntryComponent historyEntry = createHistoryEntry(createPatientEntry(patient, verb), verb);
        bundle.addEntry(createHeaderEntry(historyEntry.getResource()));
        bundle.addEntry(historyEntry);

        // These changes act on the same patient object already placed in the history entry. DELETE
        // gives active false; POST and PUT give true.
        patient.setActive(!(Bundle.HTTPVerb.DELETE == verb));
        if (survivorPatient != null) {
            CreatorUtil.addProfile(patient, "http://ihe.net/fhir/StructureDefinition/IHE.PMIR.Patient.Merge");
            patient.setActive(false);
            Reference survivorReference = new Reference();
            // The survivor is referenced by its id, else by its first identifier; with neither,
            // the link gets an empty reference.
            if (survivorPatient.getId() != null) { // first if we have id we use that
                survivorReference.setReference(survivorPatient.getId());
            } else if (survivorPatient.getIdentifier().size() > 0) {
                Identifier survivorId = survivorPatient.getIdentifierFirstRep();
                // If the system is missing, or is empty once any "urn:oid:" is removed, the
                // identifier value is used as a literal reference; for example, system "urn:oid:"
                // with value "Patient/7" gives reference "Patient/7".
                if (survivorId.getSystem() == null || survivorId.getSystem().replace("urn:oid:", "").trim().isEmpty()) {
                    survivorReference.setReference(survivorId.getValue());
                } else {
                    survivorReference.setIdentifier(survivorPatient.getIdentifierFirstRep());
                }
            }
            patient.addLink().setOther(survivorReference).setType(Patient.LinkType.REPLACEDBY);
        }

        return bundle;
    }

    private Bundle.BundleEntryComponent createHistoryEntry(Bundle.BundleEntryComponent patientEntry, Bundle.HTTPVerb verb) {
        Bundle.BundleEntryComponent entry = new Bundle.BundleEntryComponent();
        Bundle history = new Bundle();
        CreatorUtil.addProfile(history, "http://ihe.net/fhir/StructureDefinition/IHE.PMIR.BundleHistory");
        history.setType(Bundle.BundleType.HISTORY);
        history.setId(UUID.randomUUID().toString());
        history.addEntry(patientEntry);
        entry.setResource(history);
        entry.setFullUrl(this.baseUrl + "/Bundle/" + history.getId());
        return entry;
    }

    private Bundle.BundleEntryComponent createPatientEntry(Patient patient, Bundle.HTTPVerb verb) {
        // A patient without an id gets a fresh "Patient/<uuid>", used both for the fullUrl
        // (baseUrl + "/" + id) and for the request URL; the patient's own id is not set.
        String id = patient.getId() != null ? patient.getId() : "Patient/" + UUID.randomUUID().toString();
        Bundle.BundleEntryComponent entry = new Bundle.BundleEntryComponent();
        entry.setFullUrl(this.baseUrl + "/" + id);
        entry.setResource(patient);
        Bundle.BundleEntryRequestComponent request = new Bundle.BundleEntryRequestComponent();
        request.setMethod(verb);
        request.setUrl(id);
        entry.setRequest(request);
        // Every patient entry records response status "200" whatever the verb.
        entry.setResponse(new Bundle.BundleEntryResponseComponent(new StringType("200")));
        return entry;
    }

    private Bundle.BundleEntryComponent createHeaderEntry(Resource resource) {
        Bundle.BundleEntryComponent entry = new Bundle.BundleEntryComponent();
        entry.setFullUrl(this.baseUrl + "/MessageHeader/" + header.getId());
        header.setFocus(Arrays.asList(new Reference(resource)));
        entry.setResource(header);
        return entry;
    }

    /**
     * Reads one resource from a fixed JSON file and prints it re-encoded as XML; errors are only
     * printed.
     */
    public static void main(String args[]) {
        try (FileInputStream in = new FileInputStream(new File("/Users/exampleuser/tmp/fhir.json"))) {
            Resource resource = (Resource)FhirContext.forR4().newJsonParser().parseResource(in);
            System.out.println(FhirContext.forR4().newXmlParser().encodeResourceToString(resource));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
