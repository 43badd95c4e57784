/*
 * Builds a sample set of linked DSTU3 FHIR resources for a swab test result (patient, specimen,
 * device, organization, observation and diagnostic report) and wraps the report and patient in a
 * bundle. Each builder is static and returns a new resource. Resources that point at others must
 * be built after their targets: the patient comes first, then the specimen, then the observation,
 * then the report, then the bundle.
 */
package com.lanbelor.fhir.creator.dstu3;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.Device;
import org.hl7.fhir.dstu3.model.DiagnosticReport;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Observation;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Specimen;
import org.hl7.fhir.dstu3.model.StringType;

public class DiagnosticReportCreator {
    /**
     * Starts as an empty report; none of the static builders read or write this field.
     */
    protected DiagnosticReport report = new DiagnosticReport();

    /**
     * Each call gets a fresh random UUID as its id, so two bundles built from the same inputs
     * still differ. The report is added as the first entry and the patient as the second.
     */
    private static Bundle createBundle(DiagnosticReport diagnosticReport, Patient patient, Organization organization, Device device, Observation observation, Specimen specimen) {
        Bundle ret = new Bundle();
        ret.setId(UUID.randomUUID().toString());
        ret.setType(Bundle.BundleType.COLLECTION);
        ret.addEntry().setResource(diagnosticReport);
        // The full URL given here must match the id that createPatient sets, or the entry and the
        // patient's own id disagree.
        ret.addEntry().setResource(patient).setFullUrl("http://fhir.vendor.example/PixFhir/r4/Patient/123456789");

        return ret;
    }

    private static Organization createOrganization() {
        Organization ret = new Organization();
        // Gives the organization a single identifier and an address; the organization is not given
        // an id.
        ret.addIdentifier().setValue("Org_id").setSystem("Org_system");
        ret.addAddress().setCity("WIEN").setCountry("AUS");
        return ret;
    }

    private static DiagnosticReport createDiagnosticReport(Observation observation, Organization organization, Patient patient) {
        DiagnosticReport ret = new DiagnosticReport();
        ret.setId(UUID.randomUUID().toString());
        // The references wrap the resource objects passed in, so the patient and observation must
        // already be built.
        ret.setSubject(new Reference(patient));
        ret.addResult(new Reference(observation));

        CodeableConcept conclusion = new CodeableConcept();
        conclusion.addCoding().setCode("260415000").setSystem("http://snomed.info/sct").setDisplay("Not detected");
        // The conclusion is stored as plain text.
        ret.setConclusion("Novel Coronavirus PCR Not Detected");

        return ret;
    }

    private static Device createDevice() {
        Device ret = new Device();
        ret.setManufacturer("Swab Test Manufacturer");
        return ret;
    }

    /**
     * The observation is linked to all four resources passed in, so they must be built before this
     * method runs.
     */
    private static Observation createObservation(Specimen specimen, Organization organization, Device device, Patient patient) {
        Observation ret = new Observation();
        ret.setSubject(new Reference(patient));
        ret.setSpecimen(new Reference(specimen));
        ret.setDevice(new Reference(device));
        ret.addPerformer(new Reference(organization));

        // Both codings go into one category concept rather than two separate categories.
        CodeableConcept category = new CodeableConcept();
        category.addCoding().setCode("LAB").setSystem("http://terminology.hl7.org/CodeSystem/v2-0074").setDisplay("LAB");
        category.addCoding().setCode("MB").setSystem("http://terminology.hl7.org/CodeSystem/v2-0074").setDisplay("MB");
        ret.addCategory(category);

        CodeableConcept code = new CodeableConcept();
        code.addCoding().setCode("code").setSystem("codeSystem").setDisplay("code");
        ret.setCode(code);

        CodeableConcept conclusion = new CodeableConcept();
        conclusion.addCoding().setCode("260415000").setSystem("http://snomed.info/sct").setDisplay("Not detected");
        // The result is stored as a coded value, as a CodeableConcept in value[x], rather than as
        // a quantity or string.
        ret.setValue(conclusion);

        return ret;
    }

    private static Patient createPatient() {
        Patient ret = new Patient();
        // The id is set to the same full URL that createBundle uses for this patient's entry.
        ret.setId("http://fhir.vendor.example/PixFhir/r4/Patient/123456789");
        ret.addIdentifier().setValue("123456789").setSystem("1.2.3.4.5");
        ret.addName().setGiven(Arrays.asList(new StringType("Given"))).setFamily("Family");
        Date birthDate = new GregorianCalendar(2006, Calendar.FEBRUARY, 6).getTime();
        ret.setBirthDate(birthDate);
        ret.setGender(Enumerations.AdministrativeGender.MALE);
        return ret;
    }

    private static Specimen createSpecimen(Patient patient) {
        Specimen ret = new Specimen();
        ret.setSubject(new Reference(patient));
        CodeableConcept type = new CodeableConcept();
        type.addCoding().setCode("258500001").setSystem("http://snomed.info/sct").setDisplay("Nasopharyngeal swab (specimen)");
        ret.setType(type);

        Specimen.SpecimenCollectionComponent value = new Specimen.SpecimenCollectionComponent();
        // The same concept object serves as both the specimen type and the collection body site,
        // so changing one changes the other.
        value.setBodySite(type);

        // Taken from the current clock, so the collection time differs on every run.
        DateTimeType collectedTime = new DateTimeType(new Date());
        value.setCollected(collectedTime);

        ret.setCollection(value);
        return ret;
    }
}
