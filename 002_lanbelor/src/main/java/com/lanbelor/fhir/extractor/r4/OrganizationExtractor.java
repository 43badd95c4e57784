/*
 * Turns an R4 Organization into plain strings. It covers the name, the VAT, billing-company,
 * username and password fields read from extensions by URL, the home and billing address parts,
 * the organization's email and phone, and the first contact person's details. The constructor
 * chooses the address and contact helpers once, so which address and contact are read is fixed at
 * construction. Address and contact getters hand the chosen helper to the inherited extractValue.
 */
package com.lanbelor.fhir.extractor.r4;

import com.lanbelor.fhir.extractor.r4.datatype.AddressExtractor;
import com.lanbelor.fhir.extractor.r4.datatype.ContactExtractor;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.StringType;

public class OrganizationExtractor extends EntityExtractor<Organization> {

    /**
     * homeAddressExtractor is set whenever the organization has at least one address.
     * billingAddressExtractor and contactExtractor stay null when no billing address or no contact
     * is found.
     */
    private AddressExtractor homeAddressExtractor = null;
    private AddressExtractor billingAddressExtractor = null;
    private ContactExtractor contactExtractor = null;

    public OrganizationExtractor(Organization organization) {
        super(organization);

        if (entity.hasAddress()) {
            // A lone address serves as both home and billing whatever its use, so with a single
            // WORK address the billing getters read that same address.
            if (entity.getAddress().size() == 1) {
                homeAddressExtractor = new AddressExtractor(entity.getAddressFirstRep());
                billingAddressExtractor = homeAddressExtractor;
            } else {
                // With several addresses each role is matched by its use; if more than one address
                // shares that use, findAny names no particular one.
                entity
                    .getAddress()
                    .stream()
                    .filter(x -> Address.AddressUse.HOME.equals(x.getUse()))
                    .findAny()
                    .ifPresent(x -> homeAddressExtractor = new AddressExtractor(x))
                    ;
                // Billing has no fallback like the home one below. For addresses [WORK, BILLING],
                // home falls back to the WORK entry and billing is the BILLING entry. For [HOME,
                // WORK], billing stays null.
                entity
                    .getAddress()
                    .stream()
                    .filter(x -> Address.AddressUse.BILLING.equals(x.getUse()))
                    .findAny()
                    .ifPresent(x -> billingAddressExtractor = new AddressExtractor(x))
                    ;
            }

            // fall back to the first address when none is marked as home
            if (homeAddressExtractor == null) {
                homeAddressExtractor = new AddressExtractor(entity.getAddressFirstRep());
            }
        }

        if (entity.hasContact()) {
            // Only the first contact is read; any other contacts are ignored.
            contactExtractor = new ContactExtractor(entity.getContactFirstRep());
        }
    }

    ////// ORGANIZATION

    public String extractName( )
    {
        return entity.getName();
    }

    public String extractCompanyVatID()
    {
        // The VAT and billing-company values are string extensions looked up by URL; each is null
        // when the organization has no extensions at all.
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/vat-id-company", StringType.class);
    }

    public String extractBillingCompanyName()
    {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/billing-company", StringType.class);
    }

    public String extractBillingCompanyVatID()
    {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/vat-id-billing", StringType.class);
    }

    ////// ADDRESS

    public String extractCountry() {
        // Home address getters read the address chosen in the constructor, which is the HOME one
        // or else the first in the list.
        return extractValue(AddressExtractor::extractCountry, homeAddressExtractor);
    }

    public String extractStreet() {
        return extractValue(AddressExtractor::extractStreetAddressLine, homeAddressExtractor);
    }

    public String extractCity() {
        return extractValue(AddressExtractor::extractCity, homeAddressExtractor);
    }

    public String extractPostalCode() {
        return extractValue(AddressExtractor::extractPostalCode, homeAddressExtractor);
    }

    public String extractHouseNumber() {
        return extractValue(AddressExtractor::extractHouseNumber, homeAddressExtractor);
    }

    /**
     * Billing getters read the BILLING address, or the only address when there is just one.
     */
    public String extractBillingCountry() {
        return extractValue(AddressExtractor::extractCountry, billingAddressExtractor);
    }

    public String extractBillingStreet() {
        return extractValue(AddressExtractor::extractStreetAddressLine, billingAddressExtractor);
    }

    public String extractBillingCity() {
        return extractValue(AddressExtractor::extractCity, billingAddressExtractor);
    }

    public String extractBillingPostalCode() {
        return extractValue(AddressExtractor::extractPostalCode, billingAddressExtractor);
    }

    public String extractBillingHouseNumber() {
        return extractValue(AddressExtractor::extractHouseNumber, billingAddressExtractor);
    }

    ////// PHONE & EMAIL

    public String extractOrganizationtEmail( )
    {
        String ret = null;
        if (entity.hasTelecom()) {
            // Searches the organization's own telecom list, not the contact's; no telecom or no
            // EMAIL entry gives null.
            ret = entity.getTelecom()
                .stream()
                .filter(x -> ContactPoint.ContactPointSystem.EMAIL.equals(x.getSystem()))
                .findAny()
                .map(ContactPoint::getValue)
                .orElse(null)
                ;
        }
        return ret;
    }

    public String extractOrganizationPhone( )
    {
        String ret = null;
        if (entity.hasTelecom()) {
            // Same lookup as the email, keyed on PHONE.
            ret = entity.getTelecom()
                .stream()
                .filter(x -> ContactPoint.ContactPointSystem.PHONE.equals(x.getSystem()))
                .findAny()
                .map(ContactPoint::getValue)
                .orElse(null)
                ;
        }
        return ret;
    }

    public String extractContactPersonEmail( )
    {
        // Contact person details come from the first contact through its own ContactExtractor.
        return extractValue(ContactExtractor::extractContactPersonEmail, contactExtractor);
    }

    public String extractContactPersonPhone( )
    {
        return extractValue(ContactExtractor::extractContactPersonPhone, contactExtractor);
    }

    public String extractContactPersonGivenName( )
    {
        return extractValue(ContactExtractor::extractPatientGivenName, contactExtractor);
    }

    public String extractContactPersonFamilyName( )
    {
        return extractValue(ContactExtractor::extractPatientFamilyName, contactExtractor);
    }



    public String extractUsername( )
    {
        // Username and password fields are string extensions on the organization, read the same
        // way as the VAT fields.
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/username", StringType.class);
    }

    public String extractUserPassword( )
    {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/password", StringType.class);
    }

    public String extractUserPasswordRepeat( )
    {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/password-repeat", StringType.class);
    }


}
