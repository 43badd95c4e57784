/*
 * Round-trips patient data through PatientCreator and PatientExtractor, and account data through
 * UserCreator and UserExtractor. The tests fix the extractor's conventions: the birth date comes
 * back as yyyyMMdd text and the gender in upper case. Identifiers are looked up by OID without the
 * urn:oid: prefix, and extension URLs match without regard to case. The home address is chosen as
 * HOME, else the first address. The other tests fix what the creator skips, namely null names,
 * null addresses and a null birth place, and show that validate returns false for a patient that
 * holds only an identifier.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.fhir.creator.r4.PatientCreator;
import com.lanbelor.fhir.creator.r4.UserCreator;
import com.lanbelor.fhir.extractor.r4.PatientExtractor;
import com.lanbelor.fhir.extractor.r4.UserExtractor;

import java.util.Date;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.StringType;
import org.junit.jupiter.api.Test;

class R4PatientTest {

    @Test
    void patientCreatorValuesComeBackThroughExtractor() {
        // Birth is 4000 days of 86,400,000 ms after the epoch. Death and last update are fixed
        // millisecond instants, so the extractor's Date results can be compared exactly.
        Date birth = new Date(86400000L * 4000);
        Date death = new Date(1700000000000L);
        Date updated = new Date(1710000000000L);
        PatientCreator creator = new PatientCreator();
        // The lookup below passes 1.2.3, so it must match this first identifier by its system with
        // the urn:oid: prefix removed. The second identifier shows that a null use is accepted.
        creator.addPatientIdentifier("urn:oid:1.2.3", "42", Identifier.IdentifierUse.USUAL);
        creator.addPatientIdentifier("urn:oid:9.9", "7", null);
        creator.addPatientName("Doe", "Jane", HumanName.NameUse.OFFICIAL);
        creator.addPatientAddress("Main St 1", "Vienna", "W", "1010", "AT", Address.AddressUse.HOME);
        creator.setPatientBirthDate(birth);
        creator.setPatientGender("female");
        creator.addPatientEmail("jane@home.example", ContactPoint.ContactPointUse.HOME);
        creator.addPatientPhone("+43 1", ContactPoint.ContactPointUse.WORK);
        creator.setPatientDeathDate(death);
        creator.setPatientBirthOrder(2);
        creator.setPatientMaritalStatus("M");
        creator.addPatientCitizenship("AT");
        creator.addPatientNationality("DE");
        creator.addPatientReligiousAffiliation("1013");
        creator.addPatientVIPCode("VIP");
        creator.addPatientLanguageCommunication("de");
        creator.addPatientBirthPlace("Graz");
        creator.addPatientPhoto("cGhvdG8=");
        creator.setLastUpdateTime(updated);
        // With identifier, name, gender and the other fields filled in, validate is expected to
        // pass.
        assertTrue(creator.validate());

        PatientExtractor extractor = new PatientExtractor(creator.getResource());
        assertEquals("42", extractor.extractPatientIdentifier("1.2.3"));
        assertEquals("Doe", extractor.extractPatientFamilyName());
        assertEquals("Jane", extractor.extractPatientGivenName());
        assertEquals("Main St 1", extractor.extractStreet());
        assertEquals("Vienna", extractor.extractCity());
        assertEquals("1010", extractor.extractPostalCode());
        assertEquals("AT", extractor.extractCountry());
        // There is only a HOME address, so the billing city falls back to it (Vienna).
        assertEquals("Vienna", extractor.extractBillingCity());
        // The extractor returns text rather than a Date, so the expected value is formatted here
        // from the same Date with the yyyyMMdd pattern.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(birth), extractor.extractPatientBirthDate());
        // Set as lower-case female, the gender comes back as the upper-case enum name FEMALE.
        assertEquals("FEMALE", extractor.extractPatientGender());
        assertEquals("jane@home.example", extractor.extractHomeEmail());
        // Only a HOME email and a WORK phone were added, so the business email is null while the
        // business phone is the work number.
        assertNull(extractor.extractBusinessEmail());
        assertEquals("+43 1", extractor.extractBusinessPhone());
        assertEquals(death, extractor.extractDeceasedTime());
        // Deceased holds either a date or a boolean, and multiple birth holds either an order or a
        // boolean. With the date and the order 2 set, both indicator lookups give null.
        assertNull(extractor.extractDeceasedInd());
        assertEquals(2, extractor.extractMultipleBirthOrderNumber());
        assertNull(extractor.extractMultipleBirthIndicator());
        assertEquals("M", extractor.extractMaritalStatusCode());
        assertEquals("AT", extractor.extractPatientCitizenshipCode());
        assertEquals("DE", extractor.extractNationality());
        assertEquals("1013", extractor.extractReligiousAffiliation());
        assertEquals("VIP", extractor.extractVIPCode());
        assertEquals("de", extractor.extractLanguage());
        assertEquals("Graz", extractor.extractBirthCity());
        assertEquals("cGhvdG8=", extractor.extractPatientPhoto());
        assertEquals(updated, extractor.extractLastUpdateTime());

        // Switching both fields to their boolean form needs a fresh extractor to read them back:
        // true for deceased and false for multiple birth.
        creator.setPatientDeathIndicator(true);
        creator.setPatientMultipleBirthIndicator(false);
        extractor = new PatientExtractor(creator.getResource());
        assertTrue(extractor.extractDeceasedInd());
        assertFalse(extractor.extractMultipleBirthIndicator());
    }

    @Test
    void userCreatorValuesComeBackThroughUserExtractor() {
        // UserCreator stores account fields on its resource (username, password and its repeat,
        // billing company and VAT, and a science consent flag) next to the name. The differing
        // password values show that the two password entries are kept apart.
        UserCreator creator = new UserCreator();
        creator.addPatientName("Doe", "Jane", HumanName.NameUse.OFFICIAL);
        creator.setUsername("jdoe");
        creator.setUserPassword("secret");
        creator.setUserPasswordRepeat("secret2");
        creator.setUserBillingCompany("ACME");
        creator.setUserUidBilling("ATU3");
        creator.setUserAllowScience(true);
        UserExtractor extractor = new UserExtractor(creator.getResource());
        assertEquals("Doe", extractor.extractPatientFamilyName());
        assertEquals("jdoe", extractor.extractUsername());
        assertEquals("secret", extractor.extractUserPassword());
        assertEquals("secret2", extractor.extractUserPasswordRepeat());
        assertEquals("ACME", extractor.extractBillingCompany());
        assertEquals("ATU3", extractor.extractUserVatIdBilling());
        assertTrue(extractor.extractAllowScience());
    }

    @Test
    void nullNamesAndAddressesAddNothing() {
        PatientCreator creator = new PatientCreator();
        creator.addPatientIdentifier("urn:oid:1.2.3", "42", null);
        // The String cast picks the single-given overload. With family and given both null no name
        // is added, the all-null address adds no address and the null birth place adds no
        // extension, as the checks below confirm.
        creator.addPatientName(null, (String) null, HumanName.NameUse.OFFICIAL);
        creator.addPatientAddress((String) null, null, null, null, null, Address.AddressUse.HOME);
        creator.addPatientBirthPlace(null);
        // With only an identifier present, validate returns false.
        assertFalse(creator.validate());
        assertFalse(creator.getResource().hasAddress());
        assertFalse(creator.getResource().hasExtension());
    }

    @Test
    void addressesAreChosenHomeThenBillingElseFirst() {
        PatientCreator creator = new PatientCreator();
        // The addresses are added in the order WORK, HOME, BILLING, so the home lookup must skip
        // the first address to reach HOME (Graz), and the billing lookup finds BILLING (Wels).
        creator.addPatientAddress("Work St", "Linz", null, null, null, Address.AddressUse.WORK);
        creator.addPatientAddress("Home St", "Graz", null, null, null, Address.AddressUse.HOME);
        creator.addPatientAddress("Bill St", "Wels", null, null, null, Address.AddressUse.BILLING);
        PatientExtractor extractor = new PatientExtractor(creator.getResource());
        assertEquals("Graz", extractor.extractCity());
        assertEquals("Wels", extractor.extractBillingCity());

        creator = new PatientCreator();
        // With neither HOME nor BILLING present, the home city falls back to the first address
        // (Wels). The billing lookup returns null here: it took a HOME address in the first test
        // but takes neither the TEMP nor the OLD one.
        creator.addPatientAddress("Temp St", "Wels", null, null, null, Address.AddressUse.TEMP);
        creator.addPatientAddress("Old St", "Enns", null, null, null, Address.AddressUse.OLD);
        extractor = new PatientExtractor(creator.getResource());
        assertEquals("Wels", extractor.extractCity());
        assertNull(extractor.extractBillingCity());
        // extractPatientAddress selects by the given use and reaches the second, OLD address.
        assertEquals("Enns", extractor.extractPatientAddress(Address.AddressUse.OLD).getCity());
    }

    @Test
    void extensionLookupsIgnoreCaseAndMissValues() {
        PatientCreator creator = new PatientCreator();
        // An empty patient gives null from an extension lookup rather than an error.
        assertNull(new PatientExtractor(creator.getResource()).extractNationality());
        // The scheme and host are upper case, yet the nationality lookup still finds this
        // extension and reads the code IT from its CodeableConcept value.
        creator.getResource().addExtension("HTTP://HL7.ORG/fhir/StructureDefinition/patient-nationality",
                new org.hl7.fhir.r4.model.CodeableConcept().addCoding(new org.hl7.fhir.r4.model.Coding().setCode("IT")));
        Address address = new Address().setCity("Wien");
        // The house number lives as an extension on the address, not on the patient.
        address.addExtension("http://hl7.org/fhir/StructureDefinition/iso21090-ADXP-houseNumber", new StringType("12a"));
        creator.getResource().addAddress(address);
        PatientExtractor extractor = new PatientExtractor(creator.getResource());
        assertEquals("IT", extractor.extractNationality());
        assertNull(extractor.extractVIPCode());
        assertEquals("12a", extractor.extractHouseNumber());
        // No identifier was added, so the lookup by OID returns null.
        assertNull(extractor.extractPatientIdentifier("1.2.3"));
    }
}
