package com.lanbelor.fhir.extractor.r4.datatype;

import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Organization;

/**
 * Reads the contact person's names, email and phone from an organization contact. Name parts are
 * delegated to a NameExtractor that exists only when the contact has a name. Without one, the
 * inherited extractValue returns null instead of calling into a null extractor. Email and phone
 * are taken from the contact's telecom entries, filtered by system.
 */
public class ContactExtractor extends BasicExtractor<Organization.OrganizationContactComponent> {

    private Organization.OrganizationContactComponent entity = null;

    private NameExtractor nameExtractor = null;

    /**
     * The contact must not be null, because hasName is called on it right away.
     */
    public ContactExtractor(Organization.OrganizationContactComponent entity) {
        this.entity = entity;
        if (entity.hasName()) {
            nameExtractor = new NameExtractor(entity.getName());
        }
    }

    ////// CONTACT

    public String extractPatientFamilyName() {
        // Reads the contact's family name, and gives null when the contact had no name at
        // construction.
        return extractValue(NameExtractor::extractFamilyName, nameExtractor);
    }

    public String extractPatientGivenName() {
        return extractValue(NameExtractor::extractGivenName, nameExtractor);
    }

    public String extractContactPersonEmail() {
        String ret = null;
        if (entity.hasTelecom()) {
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

    public String extractContactPersonPhone() {
        String ret = null;
        if (entity.hasTelecom()) {
            ret = entity.getTelecom()
                .stream()
                .filter(x -> ContactPoint.ContactPointSystem.PHONE.equals(x.getSystem()))
                .findAny()
                .map(ContactPoint::getValue)
                .orElse(null);
        }
        return ret;
    }

}
