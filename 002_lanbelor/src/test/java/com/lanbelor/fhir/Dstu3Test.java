/*
 * Round-trip tests for the DSTU3 helpers. A patient-based user is built with UserCreator and read
 * back through UserExtractor. An organization is assembled by hand and read through
 * OrganizationExtractor. Bundles, an OperationOutcome issue built from DSTU2 enums, string types
 * and names are each built and then inspected field by field.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.model.dstu2.valueset.IssueSeverityEnum;
import ca.uhn.fhir.model.dstu2.valueset.IssueTypeEnum;

import com.lanbelor.fhir.creator.dstu3.BundleCreator;
import com.lanbelor.fhir.creator.dstu3.PatientCreator;
import com.lanbelor.fhir.creator.dstu3.UserCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.AddressCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.ExtensionCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.NameCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.OperationOutcomeCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.StringTypeCreator;
import com.lanbelor.fhir.extractor.dstu3.OrganizationExtractor;
import com.lanbelor.fhir.extractor.dstu3.PatientExtractor;
import com.lanbelor.fhir.extractor.dstu3.UserExtractor;

import java.util.Arrays;
import java.util.Date;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Reference;
import org.junit.jupiter.api.Test;

class Dstu3Test {

    /**
     * Common prefix for the extension URLs the organization extractor looks up.
     */
    static final String SD = "http://tiani-spirit.com/fhir/StructureDefinition/";

    @Test
    void patientAndUserValuesComeBackThroughExtractors() {
        UserCreator creator = new UserCreator();
        creator.addPatientIdentifier("urn:oid:1.2.3", "42", Identifier.IdentifierUse.USUAL);
        // The given names "Jane" and "Ann" come back joined as "Jane Ann".
        creator.addPatientName("Doe", "Jane", "Ann", null, "Dr", null, null, null, HumanName.NameUse.OFFICIAL);
        creator.addPatientAddress("Main St 1", "Vienna", "W", "1010", "AT", Address.AddressUse.HOME);
        // Street and city are read from the HOME address, and the billing values from this WORK
        // address.
        creator.addPatientAddress("Work St 2", "Linz", null, "4020", "AT", Address.AddressUse.WORK);
        // 4000 days after the epoch, in milliseconds.
        Date birth = new Date(86400000L * 4000);
        creator.setPatientBirthDate(birth);
        creator.setPatientGender(Enumerations.AdministrativeGender.MALE);
        creator.addPatientEmail("jane@example.org");
        creator.addPatientPhone("555");
        creator.addPatientCitizenShip("AT");
        creator.setUsername("jdoe");
        creator.setUserPassword("secret");
        creator.setUserPasswordRepeat("secret");
        creator.setUserBillingCompany("ACME");
        creator.setUserUidBilling("ATU3");
        creator.setUserAllowScience(true);

        UserExtractor extractor = new UserExtractor(creator.getPatient());
        assertEquals("42", extractor.extractPatientIdentifier("1.2.3"));
        assertEquals("Doe", extractor.extractPatientFamilyName());
        assertEquals("Jane Ann", extractor.extractPatientGivenName());
        assertEquals("Main St 1", extractor.extractStreet());
        assertEquals("Work St 2", extractor.extractBillingStreet());
        assertEquals("Vienna", extractor.extractCity());
        assertEquals("Linz", extractor.extractBillingCity());
        assertEquals("4020", extractor.extractBillingPostalCode());
        // The expected text is built with the same pattern, so the check holds in any default time
        // zone.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(birth), extractor.extractPatientBirthDate());
        // Gender comes back as the enum name in upper case.
        assertEquals("MALE", extractor.extractPatientGender());
        assertEquals("jane@example.org", extractor.extractPatientEmail());
        assertEquals("555", extractor.extractPatientPhone());
        assertEquals("AT", extractor.extractPatientCitizenshipCode());
        assertEquals("jdoe", extractor.extractUsername());
        assertEquals("secret", extractor.extractUserPassword());
        assertEquals("secret", extractor.extractUserPasswordRepeat());
        assertEquals("ACME", extractor.extractBillingCompany());
        assertEquals("ATU3", extractor.extractUserVatIdBilling());
        assertTrue(extractor.extractAllowScience());
        // An empty patient gives null rather than throwing.
        assertNull(new PatientExtractor(new Patient()).extractPatientFamilyName());
        // Passing a null patient is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new PatientCreator().setPatient(null));
    }

    @Test
    void organizationExtractorReadsValuesAndExtensions() {
        Organization organization = new Organization();
        organization.setName("Clinic");
        // The TEMP address is added first. The assertions below show that the plain street and
        // city come from it, while the billing values come from the WORK address.
        organization.addAddress(AddressCreator.createAddress("Other St", "Enns", null, null, null, Address.AddressUse.TEMP));
        organization.addAddress(AddressCreator.createAddress("Bill St", "Linz", null, "4020", "DE", Address.AddressUse.WORK));
        organization.addExtension(ExtensionCreator.createStringExtension(SD + "vat-id-company", "ATU1"));
        organization.addExtension(ExtensionCreator.createStringExtension(SD + "billing-company", "Billing Ltd"));
        organization.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL).setValue("info@clinic.example");
        Organization.OrganizationContactComponent contact = organization.addContact();
        // The name is built from only a family and a given name, and every other argument is null.
        contact.setName(NameCreator.createName("Roe", "Rick", null, null, null, null, null, null, null));
        contact.addTelecom().setSystem(ContactPoint.ContactPointSystem.PHONE).setValue("456");

        OrganizationExtractor extractor = new OrganizationExtractor(organization);
        assertEquals("Clinic", extractor.extractName());
        assertEquals("ATU1", extractor.extractCompanyVatID());
        assertEquals("Billing Ltd", extractor.extractBillingCompanyName());
        // No billing VAT extension was added, so the result is null.
        assertNull(extractor.extractBillingCompanyVatID());
        assertEquals("Other St", extractor.extractStreet());
        assertEquals("Bill St", extractor.extractBillingStreet());
        assertEquals("Enns", extractor.extractCity());
        assertEquals("Linz", extractor.extractBillingCity());
        assertEquals("DE", extractor.extractBillingCountry());
        assertEquals("info@clinic.example", extractor.extractOrganizationtEmail());
        assertEquals("Roe", extractor.extractContactPersonFamilyName());
        assertEquals("Rick", extractor.extractContactPersonGivenName());
        assertEquals("456", extractor.extractContactPersonPhone());
    }

    @Test
    void bundlesAndDatatypesIncludingTheDstu2Issue() {
        Patient patient = new Patient();
        patient.setId("p1");
        // Each resource becomes a transaction entry, and its request URL is built from the
        // resource type and id, here "Patient/p1".
        Bundle tx = (Bundle) BundleCreator.transactionBundleByResourceCreator(Arrays.asList(patient), "POST");
        assertEquals(Bundle.BundleType.TRANSACTION, tx.getType());
        assertEquals("Patient/p1", tx.getEntryFirstRep().getRequest().getUrl());
        // References are turned into entries with the verb given as text, here DELETE.
        Bundle refs = (Bundle) BundleCreator.transactionBundleByReferenceCreator(Arrays.asList(new Reference("Patient/2")), "DELETE");
        assertEquals(Bundle.HTTPVerb.DELETE, refs.getEntryFirstRep().getRequest().getMethod());
        assertEquals(patient, ((Bundle) BundleCreator.bundleCreator(Arrays.asList(patient))).getEntryFirstRep().getResource());

        ca.uhn.fhir.model.dstu2.resource.OperationOutcome.Issue issue = OperationOutcomeCreator.createIssue(
                IssueSeverityEnum.ERROR, IssueTypeEnum.NOT_FOUND, "404", "sys", "gone");
        assertEquals("404", issue.getDetails().getCodingFirstRep().getCode());
        assertEquals("gone", issue.getDiagnostics());
        // When code, system and diagnostics are all null, no issue is created.
        assertNull(OperationOutcomeCreator.createIssue(IssueSeverityEnum.ERROR, IssueTypeEnum.NOT_FOUND, null, null, null));
        OperationOutcome outcome = OperationOutcomeCreator.createOperationOutcome(OperationOutcome.IssueSeverity.WARNING,
                OperationOutcome.IssueType.INVALID, null, null, "bad", "Patient.name");
        assertEquals("Patient.name", outcome.getIssueFirstRep().getLocation().get(0).getValue());
        // The third argument ends up as the value of the first extension on the string.
        assertEquals("AC", StringTypeCreator.createStringType("PhD", "u", "AC").getExtensionFirstRep().getValue().primitiveValue());
        // The assertions below show this call produces prefix "MD" and suffix "PhD".
        HumanName name = NameCreator.createName("Doe", null, null, null, null, "MD PhD", null, Arrays.asList("MD"), null);
        assertEquals("MD", name.getPrefixAsSingleString());
        assertEquals("PhD", name.getSuffixAsSingleString());
    }
}
