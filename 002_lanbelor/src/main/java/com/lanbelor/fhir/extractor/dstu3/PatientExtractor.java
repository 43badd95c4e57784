package com.lanbelor.fhir.extractor.dstu3;

import com.lanbelor.fhir.extractor.dstu3.datatype.AddressExtractor;
import com.lanbelor.fhir.extractor.dstu3.datatype.NameExtractor;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Patient;

/**
 * Utility class to extract information from a patient resource.
 *
 */
public class PatientExtractor extends EntityExtractor<Patient> {

    private NameExtractor nameExtractor = null;

    private AddressExtractor homeAddressExtractor = null;
    private AddressExtractor billingAddressExtractor = null;

    /**
     * Instantiates a new Patient extractor.
     *
     * @param patient the patient
     */
    public PatientExtractor(Patient patient) {
        super(patient);

        if (entity.hasName()) {
            nameExtractor = new NameExtractor(entity.getNameFirstRep());
        }

        if (entity.hasAddress()) {


            if (entity.getAddress().size() == 1) {
                homeAddressExtractor = new AddressExtractor(entity.getAddressFirstRep());
                billingAddressExtractor = homeAddressExtractor;
            } else {

                entity.getAddress().stream()
                        .filter(x -> Address.AddressUse.HOME.equals(x.getUse())).findAny()
                        .ifPresent(x -> homeAddressExtractor = new AddressExtractor(x));

                entity.getAddress().stream()
                        .filter(x -> Address.AddressUse.WORK.equals(x.getUse())).findAny()
                        .ifPresent(x -> billingAddressExtractor = new AddressExtractor(x));



            }

            // fall back to the first address if no home address was found
            if (homeAddressExtractor == null) {
                homeAddressExtractor = new AddressExtractor(entity.getAddressFirstRep());
            }
        }

    }

    /**
     * Extracts the first identifier of the patient for the given domain. The domain is the OID of the identifier system.
     * @param domain the OID of the identifier system
     * @return the id string or null if no identifier was found
     */
    public String extractPatientIdentifier(String domain) {

        String ret = null;

        List<Identifier> ids = extractPatientIdentifiers(domain);
        if(ids != null && ids.size() > 0) {
            ret = ids.get(0).getValue();
        }

        return ret;
    }

    /**
     * Extracts a list of all identifiers that belong to the given domain (as OID of the identifier system).
     * @param domain the OID of the identifier system
     * @return the list of identifiers, or null if the patient has no identifiers
     */
    public List<Identifier> extractPatientIdentifiers(String domain) {

        return extractPatientIdentifiers(new HashSet<String>(Arrays.asList(domain)));
    }


    /**
     * Extracts a list of all identifiers from the given set of domains (as OID of the identifier system).
     * @param domains the OIDs of the identifier systems
     * @return the list of identifiers, or null if the patient has no identifiers or domains is null
     */
    public List<Identifier> extractPatientIdentifiers(Set<String> domains) {

        List<Identifier> ret = null;

        if(domains != null && entity.getIdentifier().size() > 0) {
            ret = entity.getIdentifier().stream()
                .filter(x -> x.getSystem() != null && domains.contains(x.getSystem().replace("urn:oid:","")))
                .collect(Collectors.toList());
        }

        return ret;
    }


    /**
     * Extracts the patient family name from the first element in the name list.
     *
     * @return the family name or null if no family name could be found.
     */
    public String extractPatientFamilyName() {
        return extractValue(NameExtractor::extractFamilyName, nameExtractor);
    }

    /**
     * Extracts the patient given name from the first element in the name list.
     *
     * @return the given name or null if no given name could be found.
     */
    public String extractPatientGivenName() {
        return extractValue(NameExtractor::extractGivenName, nameExtractor);
    }

    /**
     * Extracts a first address element.
     *
     * @return the extracted address or null if no address element could be found.
     */
    public Address extractPatientAddress() {

        Address ret = null;

        if (entity.getAddress().size() > 0) {
            ret = entity.getAddressFirstRep();
        }

        return ret;
    }

    /**
     * Extracts a first address element of the given use code.
     *
     * @param use the address use code
     * @return the extracted address or null if no address element with the given use could be found.
     */
    public Address extractPatientAddress(Address.AddressUse use) {

        Address ret = null;

        if (entity.getAddress().size() > 0) {
            ret = entity.getAddress().stream().filter(x -> use.equals(x.getUse())).findAny().orElse(null);
        }

        return ret;

    }

    public String extractCountry() {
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

    public String extractPatientBirthDate() {

        String ret = null;
        if (entity.hasBirthDate()) {
            ret = toString(entity.getBirthDate());
        }
        return ret;


    }

    public Date extractPatientBirthDateValue() {

        return entity.getBirthDate();

    }

    public String extractPatientGender() {

        String ret = null;
        if (entity.getGender() != null) {
            ret = entity.getGender().name();
        }

        return ret;
    }

    public String extractPatientEmail() {

        String ret = null;

        if (entity.hasTelecom()) {
            ret = entity.getTelecom().stream()
                    .filter(x -> ContactPoint.ContactPointSystem.EMAIL.equals(x.getSystem()))
                    .findAny()
                    .map(ContactPoint::getValue)
                    .orElse(null);
        }

        return ret;
    }

    public String extractPatientPhone() {

        String ret = null;

        if (entity.hasTelecom()) {
            ret = entity.getTelecom().stream()
                    .filter(x -> ContactPoint.ContactPointSystem.PHONE.equals(x.getSystem()))
                    .findAny()
                    .map(ContactPoint::getValue)
                    .orElse(null);
        }

        return ret;
    }

    public String extractPatientPhoto() {

        String ret = null;

        if (entity.hasPhoto()) {
            ret = entity.getPhotoFirstRep().getDataElement().asStringValue();
        }

        return ret;
    }

    public CodeableConcept extractPatientCitizenship() {
        return extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/patient-citizenship", CodeableConcept.class);
    }

    public String extractPatientCitizenshipCode() {
        String ret = null;
        CodeableConcept codeableConcept = extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/patient-citizenship", CodeableConcept.class);
        if( codeableConcept != null && ! codeableConcept.getCoding().isEmpty()) {
            ret = codeableConcept.getCodingFirstRep().getCode();
        }
        return ret;
    }


}
