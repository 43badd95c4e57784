/*
 * Checks that an Organization built by OrganizationCreator reads back field by field through
 * OrganizationExtractor, after string extensions, telecoms and a contact person are added on the
 * resource itself. The first test gives the organization a HOME and a BILLING address, extensions
 * whose URLs share one prefix, and contact points built both from strings and from enums. The
 * second shows that a lone address with no use answers both the home and the billing lookups, and
 * that a missing contact person gives null.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.fhir.creator.r4.OrganizationCreator;
import com.lanbelor.fhir.creator.r4.datatype.AddressCreator;
import com.lanbelor.fhir.creator.r4.datatype.ContactPointCreator;
import com.lanbelor.fhir.creator.r4.datatype.ExtensionCreator;
import com.lanbelor.fhir.creator.r4.datatype.NameCreator;
import com.lanbelor.fhir.extractor.r4.OrganizationExtractor;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Organization;
import org.junit.jupiter.api.Test;

class R4OrganizationTest {

    /**
     * Prefix shared by every extension URL in the first test; the company VAT, billing company,
     * billing VAT and username lookups are expected to find their values under this prefix plus
     * the suffixes added below.
     */
    static final String SD = "http://tiani-spirit.com/fhir/StructureDefinition/";

    @Test
    void organizationCreatorValuesComeBackThroughExtractor() {
        OrganizationCreator creator = new OrganizationCreator();
        creator.setResourceId("org-1");
        creator.setName("Clinic");
        // The final assertion reads this identifier's extension as a CodeableConcept with code K,
        // so the creator is expected to wrap the code, system and display in a CodeableConcept.
        creator.addIdentifierWithExtension("urn:oid:1.2", "o1", Identifier.IdentifierUse.OFFICIAL, SD + "kind", "K", "sys", "Kind");
        // HOME and BILLING uses split the lookups: street, city and postal code are expected from
        // the HOME address (Home St, Graz, 8010), and the billing street, city and country from
        // the BILLING one (Bill St, Linz, DE).
        creator.addAddress(AddressCreator.createAddress("Home St", "Graz", null, "8010", "AT", Address.AddressUse.HOME));
        creator.addAddress(AddressCreator.createAddress("Bill St", "Linz", null, "4020", "DE", Address.AddressUse.BILLING));
        Organization organization = creator.getResource();
        organization.addExtension(ExtensionCreator.createStringExtension(SD + "vat-id-company", "ATU1"));
        organization.addExtension(ExtensionCreator.createStringExtension(SD + "billing-company", "Billing Ltd"));
        organization.addExtension(ExtensionCreator.createStringExtension(SD + "vat-id-billing", "ATU2"));
        organization.addExtension(ExtensionCreator.createStringExtension(SD + "username", "admin"));
        // The system and use are given as lower-case strings here, as upper-case strings for the
        // contact person, and as enums on the next line; the email and phone lookups expect every
        // form to resolve to the same system and use.
        organization.addTelecom(ContactPointCreator.contactPointCreator("work", "email", "info@clinic.example"));
        organization.addTelecom(ContactPointCreator.contactPointCreator(ContactPoint.ContactPointUse.WORK, ContactPoint.ContactPointSystem.PHONE, "123"));
        Organization.OrganizationContactComponent contact = organization.addContact();
        contact.setName(NameCreator.createName("Roe", "Rick", null, null, null, null, null, null, null));
        contact.addTelecom(ContactPointCreator.contactPointCreator("WORK", "EMAIL", "rick@clinic.example"));
        contact.addTelecom(ContactPointCreator.contactPointCreator("WORK", "PHONE", "456"));

        OrganizationExtractor extractor = new OrganizationExtractor(organization);
        assertEquals("Clinic", extractor.extractName());
        assertEquals("ATU1", extractor.extractCompanyVatID());
        assertEquals("Billing Ltd", extractor.extractBillingCompanyName());
        assertEquals("ATU2", extractor.extractBillingCompanyVatID());
        assertEquals("admin", extractor.extractUsername());
        // No password extension is ever added, so this lookup must return null rather than fail.
        assertNull(extractor.extractUserPassword());
        assertEquals("Home St", extractor.extractStreet());
        assertEquals("Bill St", extractor.extractBillingStreet());
        assertEquals("Graz", extractor.extractCity());
        assertEquals("8010", extractor.extractPostalCode());
        assertEquals("Linz", extractor.extractBillingCity());
        assertEquals("DE", extractor.extractBillingCountry());
        assertEquals("info@clinic.example", extractor.extractOrganizationtEmail());
        assertEquals("123", extractor.extractOrganizationPhone());
        assertEquals("Roe", extractor.extractContactPersonFamilyName());
        assertEquals("Rick", extractor.extractContactPersonGivenName());
        assertEquals("rick@clinic.example", extractor.extractContactPersonEmail());
        assertEquals("456", extractor.extractContactPersonPhone());
        assertEquals("K", ((CodeableConcept) organization.getIdentifierFirstRep().getExtensionFirstRep().getValue()).getCodingFirstRep().getCode());
    }

    @Test
    void singleAddressServesAsHomeAndBilling() {
        OrganizationCreator creator = new OrganizationCreator();
        // The only address has no use at all, yet the home city and the billing city both come
        // back as Wels. This street overload takes its lines as an array.
        creator.addAddress(AddressCreator.createAddress(new String[]{"Only St"}, "Wels", null, null, null, null));
        OrganizationExtractor extractor = new OrganizationExtractor(creator.getResource());
        assertEquals("Wels", extractor.extractCity());
        assertEquals("Wels", extractor.extractBillingCity());
        // The organization has no contact component, so the contact-person email is null.
        assertNull(extractor.extractContactPersonEmail());
    }
}
