/*
 * Exercises the resource creators for clinical and administrative resources, BundleCreator's
 * transaction and plain bundles, and the static datatype factories, reading each result back with
 * the model's getters. The tests record mappings that the method names alone do not show: an
 * observation conclusion lands in interpretation, a device model becomes the first device name,
 * and a specimen period is stored as the collected value. They also show that several factories
 * return null, not an empty object, when every input is null.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.fhir.creator.r4.BundleCreator;
import com.lanbelor.fhir.creator.r4.DeviceCreator;
import com.lanbelor.fhir.creator.r4.DiagnosticReportCreator;
import com.lanbelor.fhir.creator.r4.ObservationCreator;
import com.lanbelor.fhir.creator.r4.OperationOutcomeCreator;
import com.lanbelor.fhir.creator.r4.ProvenanceCreator;
import com.lanbelor.fhir.creator.r4.SpecimenCreator;
import com.lanbelor.fhir.creator.r4.datatype.AnnotationCreator;
import com.lanbelor.fhir.creator.r4.datatype.AttachmentCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.DateTimeCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.NameCreator;
import com.lanbelor.fhir.creator.r4.datatype.NarrativeCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.QuantityCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.fhir.creator.r4.datatype.StringTypeCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.r4.model.Attachment;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Provenance;
import org.hl7.fhir.r4.model.Quantity;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.Test;

class R4ResourcesTest {

    @Test
    void clinicalCreatorsFillTheirResources() {
        ObservationCreator observation = new ObservationCreator();
        observation.addCategory(CodingCreator.createCoding("lab", "sys", null));
        observation.addCode(CodingCreator.createCoding("1234-5", "http://loinc.org", "Glucose"));
        // One call fills both the value quantity (5.5 mmol/L) and a single reference range, with
        // low 3.9 and high 6.1.
        observation.setValue(5.5, "mmol/L", 3.9, 6.1);
        // On an observation, addConclusion writes to interpretation, which is where the check
        // below reads the code N.
        observation.addConclusion(CodingCreator.createCoding("N", null, null));
        observation.addNote("fasting");
        // The type and the id are joined into Observation/1.
        observation.setDerivedFrom(ReferenceCreator.createReference("Observation", "1"));
        Observation o = observation.getResource();
        assertEquals("1234-5", o.getCode().getCodingFirstRep().getCode());
        assertEquals(5.5, o.getValueQuantity().getValue().doubleValue());
        assertEquals("N", o.getInterpretationFirstRep().getCodingFirstRep().getCode());
        assertEquals(3.9, o.getReferenceRangeFirstRep().getLow().getValue().doubleValue());
        assertEquals(6.1, o.getReferenceRangeFirstRep().getHigh().getValue().doubleValue());
        assertEquals("fasting", o.getNoteFirstRep().getText());
        assertEquals("Observation/1", o.getDerivedFromFirstRep().getReference());

        DiagnosticReportCreator report = new DiagnosticReportCreator();
        report.setStatus(DiagnosticReport.DiagnosticReportStatus.FINAL);
        report.addCode(CodingCreator.createCoding("C", null, null));
        report.addCategory(CodingCreator.createCoding("LAB", null, null));
        // The coded conclusion and the text conclusion go to separate fields: conclusionCode holds
        // N and conclusion holds normal.
        report.addConclusionCode(CodingCreator.createCoding("N", null, null));
        report.addConclusion("normal");
        DiagnosticReport r = report.getResource();
        assertEquals(DiagnosticReport.DiagnosticReportStatus.FINAL, r.getStatus());
        assertEquals("N", r.getConclusionCodeFirstRep().getCodingFirstRep().getCode());
        assertEquals("normal", r.getConclusion());

        DeviceCreator device = new DeviceCreator();
        device.setManufacturer("ACME");
        // The model is read back as the name of the first device name entry.
        device.setModel("X1");
        assertEquals("X1", device.getResource().getDeviceNameFirstRep().getName());

        SpecimenCreator specimen = new SpecimenCreator();
        specimen.addIdentifier(IdentifierCreator.createIdentifier("sys", "s1"));
        specimen.setType(CodingCreator.createCoding("BLD", null, null));
        Date start = new Date(1000000000000L);
        // The period has only a start. Collected is a choice value, so it is cast to Period to
        // read that start back.
        specimen.setCollectionPeriod(PeriodCreator.createPeriod(start, null));
        assertEquals(start, ((Period) specimen.getResource().getCollection().getCollected()).getStart());

        ProvenanceCreator provenance = new ProvenanceCreator();
        // A null recorded time is passed and the build still goes on.
        provenance.addRecorded(null);
        provenance.addActivity("CREATE", "sys", null);
        provenance.addTarget(new Reference("Patient/1"));
        provenance.addEntity(Provenance.ProvenanceEntityRole.SOURCE, new Reference("Patient/0"));
        Provenance p = provenance.getResource();
        assertEquals("CREATE", p.getActivity().getCodingFirstRep().getCode());
        assertEquals(Provenance.ProvenanceEntityRole.SOURCE, p.getEntityFirstRep().getRole());

        OperationOutcomeCreator outcome = new OperationOutcomeCreator();
        // An issue with no code, system or text adds nothing, so after two calls the outcome holds
        // one issue whose details code is 404.
        outcome.addIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.NOTFOUND, null, null, null);
        outcome.addIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.NOTFOUND, "404", "sys", "gone");
        assertEquals(1, outcome.getResource().getIssue().size());
        assertEquals("404", outcome.getResource().getIssueFirstRep().getDetails().getCodingFirstRep().getCode());
    }

    @Test
    void bundleCreatorBuildsTransactionsAndDropsManyToOne() {
        // The same four typed references feed both bundle calls; the dropping overload keeps only
        // two of them.
        List<Reference> refs = new ArrayList<>(Arrays.asList(new Reference("Patient/1"),
                new Reference("Medication/2"), new Reference("Practitioner/3"), new Reference("Observation/4")));
        // A copy is passed so that whatever this call does with its list leaves refs whole for the
        // next call, which keeps all four entries.
        Bundle kept = (Bundle) BundleCreator.transactionBundleByReferenceCreator(new ArrayList<>(refs), "DELETE");
        assertEquals(4, kept.getEntry().size());
        // With true, two references remain: total is 2 and Observation/4 is the second entry. Each
        // entry uses the reference as its request URL and the verb DELETE as its method.
        Bundle dropped = (Bundle) BundleCreator.transactionBundleByReferenceCreator(refs, "DELETE", true);
        assertEquals(Bundle.BundleType.TRANSACTION, dropped.getType());
        assertEquals(2, dropped.getTotal());
        assertEquals("Observation/4", dropped.getEntry().get(1).getRequest().getUrl());
        assertEquals(Bundle.HTTPVerb.DELETE, dropped.getEntryFirstRep().getRequest().getMethod());
        // A bare id with no type prefix makes the dropping overload throw a RuntimeException.
        List<Reference> untyped = new ArrayList<>(Arrays.asList(new Reference("123")));
        assertThrows(RuntimeException.class, () -> BundleCreator.transactionBundleByReferenceCreator(untyped, "DELETE", true));

        Patient patient = new Patient();
        patient.setId("Patient/p1");
        // For a resource bundle, the resource id Patient/p1 becomes both the entry fullUrl and the
        // request URL, with PUT as the method.
        Bundle tx = (Bundle) BundleCreator.transactionBundleByResourceCreator(Arrays.asList(patient), "PUT");
        assertEquals("Patient/p1", tx.getEntryFirstRep().getRequest().getUrl());
        assertEquals("Patient/p1", tx.getEntryFirstRep().getFullUrl());
        assertEquals(Bundle.HTTPVerb.PUT, tx.getEntryFirstRep().getRequest().getMethod());
        // The plain bundle leaves the type unset and holds the patient as its entry resource.
        Bundle plain = (Bundle) BundleCreator.bundleCreator(Arrays.asList(patient));
        assertNull(plain.getType());
        assertEquals(patient, plain.getEntryFirstRep().getResource());
    }

    @Test
    void datatypeCreatorsBuildTheirTypes() {
        // The given names Jane and Ann Marie join to Jane Ann Marie. The prefix Ms is followed by
        // MD from the list argument. Jr comes first among the suffixes, so PhD, split from the
        // space-separated PhD MD, lands second.
        HumanName name = NameCreator.createName("Doe", "Jane", "Ann Marie", "Jr", "Ms", "PhD MD", null, Arrays.asList("MD"), null);
        assertEquals("Jane Ann Marie", name.getGivenAsSingleString());
        assertEquals("Ms", name.getPrefix().get(0).getValue());
        assertEquals("MD", name.getPrefix().get(1).getValue());
        assertEquals("PhD", name.getSuffix().get(1).getValue());
        // When every argument is null, null is returned rather than an empty HumanName.
        assertNull(NameCreator.createName(null, (String[]) null, null, null, null, null, null, null, null));
        // The third argument becomes the value of the first extension on the string.
        assertEquals("AC", StringTypeCreator.createStringType("x", "u", "AC").getExtensionFirstRep().getValue().primitiveValue());
        assertEquals(Quantity.QuantityComparator.LESS_THAN, QuantityCreator.createQuantity(Quantity.QuantityComparator.LESS_THAN, 5L, null, null, "mg").getComparator());
        // The Double cast picks that overload; with a null amount and no other data, no quantity
        // is made.
        assertNull(QuantityCreator.createQuantity(null, (Double) null, null, null, null));
        assertEquals("note", AnnotationCreator.createAnnotation(null, "note", null).getText());
        // The content is base64 text that the factory decodes into the attachment's bytes, as the
        // Hello World check shows.
        Attachment attachment = AttachmentCreator.createAttachment("SGVsbG8gV29ybGQ=", "text/plain");
        assertEquals("text/plain", attachment.getContentType());
        assertEquals("Hello World", new String(attachment.getData()));
        // The div comes back carrying the XHTML namespace.
        assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\">hi</div>", NarrativeCreator.createNarrativeDivAsString("<div>hi</div>").getDivAsString());
        // A date-only string keeps day precision and prints back unchanged.
        assertEquals("2020-01-02", DateTimeCreator.createDateTimeType("2020-01-02").getValueAsString());
        // Profiles keep their given order (p2 is second), and the two-argument form also sets the
        // source.
        assertEquals("src", MetaCreator.createMeta(Arrays.asList("p1", "p2"), "src").getSource());
        assertEquals("p2", MetaCreator.createMeta(Arrays.asList("p1", "p2")).getProfile().get(1).getValue());
        Patient patient = new Patient();
        patient.setId("Patient/9");
        // The id already holds the type, and the reference stays Patient/9 without a second
        // prefix.
        assertEquals("Patient/9", ReferenceCreator.createReference(patient, "Patient").getReference());
        assertEquals("Patient/8", ReferenceCreator.createReference("Patient/8").getReference());
        // A null string gives a null reference.
        assertNull(ReferenceCreator.createReference((String) null));
        // This is the datatype factory, not the resource creator of the same simple name. It
        // builds a whole outcome whose one issue carries the code, system, text and location, and
        // it returns null when every input is null.
        OperationOutcome outcome = com.lanbelor.fhir.creator.r4.datatype.OperationOutcomeCreator.createOperationOutcome(
                OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.INVALID, "E1", "sys", "bad", "Patient.name");
        assertEquals("E1", outcome.getIssueFirstRep().getDetails().getCodingFirstRep().getCode());
        assertEquals("Patient.name", outcome.getIssueFirstRep().getLocation().get(0).getValue());
        assertNull(com.lanbelor.fhir.creator.r4.datatype.OperationOutcomeCreator.createOperationOutcome(null, null, null, null, null, null));
        // Both codings are kept in one concept.
        assertEquals(2, CodeableConceptCreator.createCodeableConcept(Arrays.asList(CodingCreator.createCoding("a", null, null),
                CodingCreator.createCoding("b", null, null))).getCoding().size());
    }
}
