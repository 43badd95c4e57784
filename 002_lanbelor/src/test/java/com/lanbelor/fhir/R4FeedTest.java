/*
 * Builds patient feed message bundles with FeedBundleCreator and checks the results. The checks
 * cover the header fields, the profiles, the history bundle nested as the second entry, the HTTP
 * verb for each operation and the patient's active flag. Merge bundles are also checked to link
 * the merged patient to the survivor, by id when the survivor has one and otherwise through its
 * identifier.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.fhir.creator.r4.FeedBundleCreator;
import com.lanbelor.fhir.creator.r4.MessageHeaderCreator;
import com.lanbelor.fhir.extractor.r4.FeedBundleExtractor;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.MessageHeader;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.Test;

class R4FeedTest {

    static final String EVENT = "urn:ihe:iti:pmir:2019:patient-feed";

    private FeedBundleCreator feed() {
        // The assertions below show that the source endpoint is "urn:oid:1.1", the sender
        // identifier "urn:oid:1.2", the target identifier "urn:oid:2.1" and the receiver
        // identifier "urn:oid:2.2".
        MessageHeader header = new MessageHeaderCreator(EVENT, "sender", "urn:oid:1.1", "urn:oid:1.2",
                "receiver", "urn:oid:2.1", "urn:oid:2.2").createMessageHeader();
        return new FeedBundleCreator(header, "http://fhir.example");
    }

    @Test
    void feedBundlesCarryTheHeaderAndThePatient() throws Exception {
        Patient patient = new Patient();
        patient.addIdentifier().setSystem("urn:oid:1.2.3").setValue("42");
        // Creating the bundle also changes the patient: its active flag is set, as checked further
        // down.
        Bundle bundle = feed().createCreateBundle(patient);

        assertEquals(Bundle.BundleType.MESSAGE, bundle.getType());
        assertEquals("http://ihe.net/fhir/StructureDefinition/IHE.PMIR.Bundle", bundle.getMeta().getProfile().get(0).getValue());
        MessageHeader header = FeedBundleExtractor.extractMessageHeader(bundle);
        assertEquals(EVENT, header.getEventUriType().getValue());
        assertEquals("urn:oid:1.1", header.getSource().getEndpoint());
        assertEquals("urn:oid:2.2", header.getDestinationFirstRep().getReceiver().getIdentifier().getValue());
        assertEquals("urn:oid:2.1", header.getDestinationFirstRep().getTarget().getIdentifier().getValue());
        assertEquals("urn:oid:1.2", header.getSender().getIdentifier().getValue());
        assertTrue(header.getMeta().hasProfile("http://ihe.net/fhir/StructureDefinition/IHE.PMIR.MessageHeader"));
        // The header entry's full URL is the base URL, then "/MessageHeader/", then the header id.
        assertEquals("http://fhir.example/MessageHeader/" + header.getId(), bundle.getEntryFirstRep().getFullUrl());

        // The second entry is a history bundle, and the header's focus points to that same bundle.
        Bundle history = (Bundle) bundle.getEntry().get(1).getResource();
        assertEquals(Bundle.BundleType.HISTORY, history.getType());
        assertEquals(history, header.getFocusFirstRep().getResource());
        Bundle.BundleEntryComponent entry = history.getEntryFirstRep();
        assertEquals(Bundle.HTTPVerb.POST, entry.getRequest().getMethod());
        assertEquals(patient, entry.getResource());
        assertTrue(patient.getActive());

        Bundle delete = feed().createDeleteBundle(patient);
        assertEquals(Bundle.HTTPVerb.DELETE, ((Bundle) delete.getEntry().get(1).getResource()).getEntryFirstRep().getRequest().getMethod());
        // The delete bundle sets the patient's active flag to false, after the create bundle had
        // set it to true.
        assertFalse(patient.getActive());
        assertEquals(Bundle.HTTPVerb.PUT, ((Bundle) feed().createUpdateBundle(new Patient()).getEntry().get(1).getResource()).getEntryFirstRep().getRequest().getMethod());
        // A bundle with no header entry gives null rather than throwing.
        assertNull(FeedBundleExtractor.extractMessageHeader(new Bundle()));
        // A null patient is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> feed().createCreateBundle(null));
    }

    @Test
    void mergeLinksTheSurvivorByIdElseByIdentifier() throws Exception {
        Patient survivorWithId = new Patient();
        // A survivor with an id is linked by reference. The merged patient becomes inactive, gets
        // a REPLACEDBY link and carries the merge profile.
        survivorWithId.setId("Patient/7");
        Patient merged = new Patient();
        feed().createMergeBundle(merged, survivorWithId);
        assertFalse(merged.getActive());
        assertEquals(Patient.LinkType.REPLACEDBY, merged.getLinkFirstRep().getType());
        assertEquals("Patient/7", merged.getLinkFirstRep().getOther().getReference());
        assertTrue(merged.getMeta().hasProfile("http://ihe.net/fhir/StructureDefinition/IHE.PMIR.Patient.Merge"));

        Patient survivorWithSystem = new Patient();
        // A survivor with no id but an identifier with an ordinary system is linked by that
        // identifier, with no reference set.
        survivorWithSystem.addIdentifier(new Identifier().setSystem("urn:oid:1.2").setValue("8"));
        merged = new Patient();
        feed().createMergeBundle(merged, survivorWithSystem);
        assertEquals("8", merged.getLinkFirstRep().getOther().getIdentifier().getValue());
        assertNull(merged.getLinkFirstRep().getOther().getReference());

        Patient survivorWithoutSystem = new Patient();
        // With this system, the identifier's value is sent as a literal reference instead.
        survivorWithoutSystem.addIdentifier(new Identifier().setSystem("urn:oid: ").setValue("Patient/9"));
        merged = new Patient();
        feed().createMergeBundle(merged, survivorWithoutSystem);
        assertEquals("Patient/9", merged.getLinkFirstRep().getOther().getReference());
    }
}
