/*
 * Reads fields of a FHIR R4 Patient resource and returns them as plain strings, dates, booleans or
 * FHIR types. The constructor chooses a name extractor and home and billing address extractors
 * once. The name and address-part getters pass those extractors to the inherited extractValue
 * helper. Every other getter reads the wrapped patient directly or through the inherited extension
 * helpers, and returns null when the patient lacks the field. Changing the patient's names or
 * addresses after construction does not change which name or address those extractors were built
 * on.
 */
package com.lanbelor.fhir.extractor.r4;

import com.lanbelor.fhir.extractor.r4.datatype.AddressExtractor;
import com.lanbelor.fhir.extractor.r4.datatype.NameExtractor;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;

public class PatientExtractor extends EntityExtractor<Patient> {

    /**
     * Built on the patient's first name; stays null when the patient has no name.
     */
    private NameExtractor nameExtractor = null;
    /**
     * Built on the HOME-use address, or on the first address when none has that use; null only
     * when the patient has no address.
     */
    private AddressExtractor homeAddressExtractor = null;
    /**
     * Built on the BILLING-use address. It is null when the patient has no address, or has several
     * addresses and none has billing use.
     */
    private AddressExtractor billingAddressExtractor = null;

    public PatientExtractor(Patient entity) {
        super(entity);
        if (this.entity.hasName()) {
            nameExtractor = new NameExtractor(this.entity.getNameFirstRep());
        }
        if (this.entity.hasAddress()) {
            // With exactly one address, one extractor serves both home and billing, whatever that
            // address's use.
            if (this.entity.getAddress().size() == 1) {
                homeAddressExtractor = new AddressExtractor(this.entity.getAddressFirstRep());
                billingAddressExtractor = homeAddressExtractor;
            } else {
                // With several addresses, findAny may pick any matching address, not necessarily
                // the first. A missing billing use gets no fallback, unlike the home side.
                this.entity.getAddress().stream()
                        .filter(x -> Address.AddressUse.HOME.equals(x.getUse()))
                        .findAny()
                        .ifPresent(x -> this.homeAddressExtractor = new AddressExtractor(x));
                this.entity.getAddress().stream()
                        .filter(x -> Address.AddressUse.BILLING.equals(x.getUse()))
                        .findAny()
                        .ifPresent(x -> this.billingAddressExtractor = new AddressExtractor(x));
            }
            // fall back to the first address when no home address was found
            if (homeAddressExtractor == null) {
                homeAddressExtractor = new AddressExtractor(this.entity.getAddressFirstRep());
            }
        }
    }

    /**
     * Returns the value of the first identifier in the filtered list. It returns null when the
     * patient has no identifiers or none match the domain.
     */
    public String extractPatientIdentifier(String domain) {
        String ret = null;

        List<Identifier> ids = extractPatientIdentifiers(domain);
        if (ids != null && ids.size() > 0)
            ret = ids.get(0).getValue();

        return ret;
    }

    public List<Identifier> extractPatientIdentifiers(String domain) {
        // A null domain becomes a set holding null. That never matches, because every system is
        // checked for null before the lookup.
        return extractPatientIdentifiers(new HashSet<>(Arrays.asList(domain)));
    }

    public List<Identifier> extractPatientIdentifiers(Set<String> domains) {
        List<Identifier> ret = null;

        // Returns null, not an empty list, when domains is null or the patient has no identifiers.
        // It returns an empty list when identifiers exist but none match.
        if (domains != null && entity.getIdentifier().size() > 0) {
            // Strips the urn:oid: prefix before the lookup, so a system of urn:oid:1.2.3 matches
            // domain 1.2.3. A system without the prefix is compared as it stands.
            ret = entity.getIdentifier().stream()
                    .filter(x -> (
                            x.getSystem() != null
                                    && domains.contains(x.getSystem().replace("urn:oid:", ""))
                    ))
                    .collect(Collectors.toList());
        }

        return ret;
    }

    public String extractPatientFamilyName() {
        // Passes nameExtractor, which is null when the patient had no name at construction, to the
        // inherited helper.
        return extractValue(NameExtractor::extractFamilyName, nameExtractor);
    }

    public String extractPatientGivenName() {
        return extractValue(NameExtractor::extractGivenName, nameExtractor);
    }

    /**
     * Returns the first address whatever its use. The street, city and country getters instead
     * read the home address chosen by the constructor.
     */
    public Address extractPatientAddress() {
        Address ret = null;
        if (this.entity.getAddress().size() > 0) {
            ret = entity.getAddressFirstRep();
        }

        return ret;
    }

    /**
     * use must be non-null when the patient has addresses, since it is the receiver of equals.
     * When several addresses share that use, findAny may return any of them.
     */
    public Address extractPatientAddress(Address.AddressUse use) {
        Address ret = null;
        if (this.entity.getAddress().size() > 0) {
            ret = this.entity.getAddress().stream()
                    .filter(x -> use.equals(x.getUse()))
                    .findAny()
                    .orElse(null);
        }

        return ret;
    }

    public String extractCountry() {
        // The home getters read homeAddressExtractor, so with several addresses they use the
        // HOME-use one, or the first address as a fallback.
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
        // The billing getters read billingAddressExtractor. With a single address that is the same
        // address as the home getters use.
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
            // Formats the date through the inherited toString helper. extractPatientBirthDateValue
            // returns the raw Date instead.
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
            // name() gives the enum constant, such as FEMALE, rather than the lowercase FHIR code.
            ret = entity.getGender().name();
        }

        return ret;
    }

    public String extractPatientEmail() {
        String ret = null;
        if (entity.hasTelecom()) {
            // Takes any email contact point regardless of its use. The business and home variants
            // also require a matching use.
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

    public String extractBusinessEmail() {
        String ret = null;
        if (entity.hasTelecom()) {
            // Needs both the EMAIL system and the WORK use on the same contact point. An email
            // with no use set is skipped here.
            ret = entity.getTelecom().stream()
                    .filter(x -> ContactPoint.ContactPointSystem.EMAIL.equals(x.getSystem())
                            && ContactPoint.ContactPointUse.WORK.equals(x.getUse()))
                    .findAny()
                    .map(ContactPoint::getValue)
                    .orElse(null);
        }

        return ret;
    }

    public String extractBusinessPhone() {
        String ret = null;
        if (entity.hasTelecom()) {
            // Needs both the PHONE system and the WORK use; otherwise returns null.
            ret = entity.getTelecom().stream()
                    .filter(x -> ContactPoint.ContactPointSystem.PHONE.equals(x.getSystem())
                            && ContactPoint.ContactPointUse.WORK.equals(x.getUse()))
                    .findAny()
                    .map(ContactPoint::getValue)
                    .orElse(null);
        }

        return ret;
    }

    public String extractHomeEmail() {
        String ret = null;
        if (entity.hasTelecom()) {
            // Needs both the EMAIL system and the HOME use.
            ret = entity.getTelecom().stream()
                    .filter(x -> ContactPoint.ContactPointSystem.EMAIL.equals(x.getSystem())
                            && ContactPoint.ContactPointUse.HOME.equals(x.getUse()))
                    .findAny()
                    .map(ContactPoint::getValue)
                    .orElse(null);
        }

        return ret;
    }

    public String extractHomePhone() {
        String ret = null;
        if (entity.hasTelecom()) {
            // Needs both the PHONE system and the HOME use.
            ret = entity.getTelecom().stream()
                    .filter(x -> ContactPoint.ContactPointSystem.PHONE.equals(x.getSystem())
                            && ContactPoint.ContactPointUse.HOME.equals(x.getUse()))
                    .findAny()
                    .map(ContactPoint::getValue)
                    .orElse(null);
        }

        return ret;
    }

    public String extractPatientPhoto() {
        String ret = null;
        if (entity.hasPhoto()) {
            // Reads only the first photo, returning the string form of its inline data element.
            ret = entity.getPhotoFirstRep().getDataElement().asStringValue();
        }

        return ret;
    }

    public CodeableConcept extractPatientCitizenship() {
        // The citizenship extension is expected to hold a CodeableConcept, which is returned
        // whole.
        return extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/patient-citizenship", CodeableConcept.class);
    }

    public String extractPatientCitizenshipCode() {
        String ret = null;

        CodeableConcept codeableConcept = extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/patient-citizenship", CodeableConcept.class);
        // Null when the extension is absent or its concept has no codings. Otherwise returns the
        // code of the first coding.
        if (codeableConcept != null && !codeableConcept.getCoding().isEmpty()) {
            ret = codeableConcept.getCodingFirstRep().getCode();
        }

        return ret;
    }

    public String extractMaritalStatusCode() {
        String ret = null;
  
        CodeableConcept codeableConcept = entity.getMaritalStatus();
        if (codeableConcept != null) {
           // Returns the code of the first coding only; any further codings are ignored.
           ret = codeableConcept.getCodingFirstRep().getCode();
        }
        
        return ret;
    }
    
    public Boolean extractMultipleBirthIndicator() {
        Boolean ret = null;
        
        // multipleBirth holds either a boolean or an integer. This reads only the boolean form and
        // extractMultipleBirthOrderNumber only the integer form, so at most one of the two is
        // non-null.
        if (entity.hasMultipleBirthBooleanType()) {
            ret = entity.getMultipleBirthBooleanType().getValue();
        }
        
        return ret;
    }
    
    public Integer extractMultipleBirthOrderNumber() {
        Integer ret = null;
        
        if (entity.hasMultipleBirthIntegerType()) {
            ret = entity.getMultipleBirthIntegerType().getValue();
         }
         
         return ret;
    }
    
    public Boolean extractDeceasedInd() {
        Boolean ret = null;
        
        // deceased holds either a boolean or a dateTime. This reads only the boolean form and
        // extractDeceasedTime only the dateTime form, so a patient with a death date gives null
        // here.
        if (entity.hasDeceasedBooleanType()) {
            ret = entity.getDeceasedBooleanType().getValue();
        }
        
        return ret;
    }
    
    public Date extractDeceasedTime() {
        Date ret = null;
        
        if (entity.hasDeceasedDateTimeType()) {
            ret = entity.getDeceasedDateTimeType().getValue();
        }
        
        return ret;
    }

    public String extractBirthCity() {
        // The birthPlace extension carries an Address, and only its city is returned.
        Address birthPlace = extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/birthPlace", Address.class);
        String ret = null;

        if (birthPlace != null) {
            ret = birthPlace.getCity();
        }

        return ret;
    }
    
    public String extractReligiousAffiliation() {

        CodeableConcept code = extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/patient-religion", CodeableConcept.class);
        String ret = null;
        
        // Religion, importance and nationality all follow the same pattern: the first coding's
        // code, or null when the extension or its codings are missing.
        if (code != null && code.hasCoding()) {
            ret = code.getCodingFirstRep().getCode();
        }
        
        return ret;
    }
    
    public String extractVIPCode() {
        CodeableConcept code = extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/patient-importance", CodeableConcept.class);
        String ret = null;
        
        if (code != null && code.hasCoding()) {
            ret = code.getCodingFirstRep().getCode();
        }
        
        return ret;
    }
    
    public String extractNationality() {
        CodeableConcept code = extractTypeExtensionValue("http://hl7.org/fhir/StructureDefinition/patient-nationality", CodeableConcept.class);
        String ret = null;
        
        if (code != null && code.hasCoding()) {
            ret = code.getCodingFirstRep().getCode();
        }
        
        return ret;
    }
    
    public String extractLanguage() {
        String ret = null;

        // Reads only the first communication entry and the code of its first language coding.
        if (entity.hasCommunication() && entity.getCommunicationFirstRep().getLanguage() != null) {
            ret = entity.getCommunicationFirstRep().getLanguage().getCodingFirstRep().getCode();
        }

        return ret;
    }

    public Date extractLastUpdateTime() {
        Date ret = null;

        // Null when the resource has no meta or its meta has no lastUpdated value.
        if (entity.hasMeta() && entity.getMeta().hasLastUpdated())
            ret = entity.getMeta().getLastUpdated();

        return ret;
    }
}
