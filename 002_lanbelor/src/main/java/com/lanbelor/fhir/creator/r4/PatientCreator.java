/*
 * Builds an HL7 FHIR R4 Patient resource step by step: the constructor creates an empty Patient
 * held in the inherited resource field, and each add or set method turns plain values into FHIR
 * datatypes, mostly through the datatype creator helpers, before attaching them. Add methods
 * append to repeating elements such as identifiers, names, addresses, telecoms, extensions,
 * communication and photos, while set methods overwrite a single element. Most methods do nothing
 * when their input or the helper's result is null. Callers read the finished resource through
 * getResource, and validate reports whether a name and an identifier are both present.
 */
package com.lanbelor.fhir.creator.r4;

import com.lanbelor.fhir.creator.r4.datatype.AddressCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.DateTimeCreator;
import com.lanbelor.fhir.creator.r4.datatype.ExtensionCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.NameCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.BooleanType;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.IntegerType;
import org.hl7.fhir.r4.model.Meta;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Period;

public class PatientCreator extends ResourceCreator<Patient> {

    public PatientCreator () {
        resource = new Patient();
    }

    public void setResourceId (String theId) {
        resource.setId(theId);
    }

    /**
     * Replaces the whole Meta with one built from the profile, so calling this after
     * setLastUpdateTime drops that timestamp; call it first.
     */
    public void addMeta (String profile) {
        Meta meta = MetaCreator.createMeta(profile);
        resource.setMeta(meta);
    }

    /**
     * When the helper returns null, nothing is added, so an unusable identifier is dropped without
     * error.
     */
    public void addPatientIdentifier(String system, String value, Identifier.IdentifierUse use) {
        Identifier identifier = IdentifierCreator.createIdentifier(system, value, use);
        if (identifier != null) {
            resource.addIdentifier(identifier);
        }
    }

    /**
     * The identifier is added only if both it and its codeable-concept extension (url plus code,
     * system and display) come back non-null; if either is null, nothing is recorded.
     */
    public void addPatientIdentifierWithExtension(String system, String value, Identifier.IdentifierUse use,
                                                  String url, String code, String exSystem, String display) {
        Identifier identifier = IdentifierCreator.createIdentifier(system, value, use);
        if(identifier != null) {
            Extension extension = ExtensionCreator.createCodeableConceptExtension(url, code, exSystem, display);
            if(extension != null) {
                identifier.addExtension(extension);
                resource.addIdentifier(identifier);
            }
        }
    }

    /**
     * Short form that passes null for every optional name part.
     */
    public void addPatientName(String family, String given, HumanName.NameUse use) {
        HumanName name = NameCreator.createName(family, given, null, null, null, null, null, null, use);
        if (name != null) {
            resource.addName(name);
        }
    }

    public void addPatientName(String family, String given, String middle, String suffix, String prefix, String degree, String value, List<String> academicDegreePrefixes, HumanName.NameUse use) {
        HumanName name = NameCreator.createName(family, given, middle, suffix, prefix, degree, value, academicDegreePrefixes, use);
        if (name != null) {
            resource.addName(name);
        }
    }

    /**
     * Same as the overload above, but takes several given names as an array.
     */
    public void addPatientName(String family, String[] given, String middle, String suffix, String prefix, String degree, String value, List<String> academicDegreePrefixes, HumanName.NameUse use) {
        HumanName name = NameCreator.createName(family, given, middle, suffix, prefix, degree, value, academicDegreePrefixes, use);
        if (name != null) {
            resource.addName(name);
        }
    }

    public void addPatientAddress(String streetAddressLine, String city, String state, String postalCode, String country, Address.AddressUse use) {
        Address address = AddressCreator.createAddress(streetAddressLine, city, state, postalCode,country, use);
        if (address != null) {
            resource.addAddress(address);
        }

    }

    /**
     * Array variant for addresses that span several street lines.
     */
    public void addPatientAddress(String[] streetAddressLines, String city, String state, String postalCode, String country, Address.AddressUse use) {
        Address address = AddressCreator.createAddress(streetAddressLines, city, state, postalCode,country, use);
        if (address != null) {
            resource.addAddress(address);
        }
    }

    public void setPatientBirthDate (Date date) {
        resource.setBirthDate(date);
    }

    /**
     * deceased is a choice element, so this method and setPatientDeathIndicator overwrite each
     * other; whichever runs last wins.
     */
    public void setPatientDeathDate(Date date) {
        if(date != null) {
            resource.setDeceased(DateTimeCreator.createDateTimeType(date));
        }
    }

    public void setPatientDeathIndicator(Boolean indicator) {
        if(indicator != null) {
            resource.setDeceased(new BooleanType(indicator));
        }
    }

    /**
     * multipleBirth is also a choice: an integer order here, a boolean in
     * setPatientMultipleBirthIndicator, and a later call replaces an earlier one.
     */
    public void setPatientBirthOrder(Integer order) {
        if(order != null) {
            resource.setMultipleBirth(new IntegerType(order));
        }
    }

    public void setPatientMultipleBirthIndicator(Boolean indicator) {
        if(indicator != null) {
            resource.setMultipleBirth(new BooleanType(indicator));
        }
    }

    public void setPatientGender (String gender) {
        if(gender != null) {
            // Upper-casing with the root locale makes the text match the enum constant whatever
            // the default locale is, e.g. "female" becomes FEMALE; text matching no constant makes
            // valueOf throw IllegalArgumentException.
            resource.setGender(Enumerations.AdministrativeGender.valueOf(gender.toUpperCase(Locale.ROOT)));
        }
    }

    /**
     * Unlike the string overload, this one has no null check, so passing null clears the gender.
     */
    public void setPatientGender (Enumerations.AdministrativeGender gender) {
        resource.setGender(gender);
    }

    public void setPatientMaritalStatus(String value) {
        if(value != null) {
            // Only the code is set; the coding's system and display stay null.
            resource.setMaritalStatus(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding(value, null, null)));
        }
    }

    public void addPatientEmail(String email, ContactPoint.ContactPointUse use) {
        addPatientTelecom(email, ContactPoint.ContactPointSystem.EMAIL, use);
    }

    public void addPatientEmail(String email) {
        addPatientTelecom(email, ContactPoint.ContactPointSystem.EMAIL, null);
    }

    public void addPatientPhone(String phone, ContactPoint.ContactPointUse use) {
        addPatientTelecom(phone, ContactPoint.ContactPointSystem.PHONE, use);
    }

    public void addPatientPhone(String phone) {
        addPatientTelecom(phone, ContactPoint.ContactPointSystem.PHONE, null);
    }

    public void addPatientTelecom(String telecom, ContactPoint.ContactPointSystem type, ContactPoint.ContactPointUse use) {
        // use is optional here
        if(telecom != null && type != null) {
            // addTelecom appends a new ContactPoint and returns it, so the chained setters fill in
            // that same entry.
            resource.addTelecom().setValue(telecom).setSystem(type).setUse(use);
        }
    }

    public void addPatientTelecom(String telecom, ContactPoint.ContactPointSystem type, ContactPoint.ContactPointUse use, Date start, Date end) {
        // Unlike the three-argument overload, use is required here; the period is built only when
        // at least one bound is given, otherwise setPeriod receives null.
        if(telecom != null && type != null && use != null) {
            Period period = null;
            if(start != null || end != null) {
                period = PeriodCreator.createPeriod(start, end);
            }
            resource.addTelecom().setValue(telecom).setSystem(type).setUse(use).setPeriod(period);
        }
    }

    public void addPatientCitizenship(String value) {
        // Citizenship, nationality and VIP code all go through setExtensionValue, which hands the
        // url and the raw value to the codeable-concept extension helper.
        setExtensionValue(value, "http://hl7.org/fhir/StructureDefinition/patient-citizenship", ExtensionCreator::createCodeableConceptExtension);
    }

    public void addPatientBirthPlace(String value) {
        // The (String) cast selects the single-line overload; the value becomes the city, and the
        // address is stored as the extension's typed value.
        Address address = AddressCreator.createAddress((String) null, value, null, null, null, null);
        setExtensionValue(address, "http://hl7.org/fhir/StructureDefinition/birthPlace", ExtensionCreator::createTypeExtension);
    }

    public void addPatientNationality(String value) {
        setExtensionValue(value, "http://hl7.org/fhir/StructureDefinition/patient-nationality", ExtensionCreator::createCodeableConceptExtension);
    }

    public void addPatientReligiousAffiliation(String value) {
        if (value != null) {
            // Uses the three-argument helper so the religion code carries a fixed code system.
            Extension extension = ExtensionCreator.createCodeableConceptExtension("http://hl7.org/fhir/StructureDefinition/patient-religion", value, "http://hl7.org/fhir/v3/ReligiousAffiliation");
            resource.addExtension(extension);
        }
    }

    public void addPatientVIPCode(String value) {
        setExtensionValue(value, "http://hl7.org/fhir/StructureDefinition/patient-importance", ExtensionCreator::createCodeableConceptExtension);
    }

    public void addPatientLanguageCommunication(String value)   {
        if (value != null) {
            // Each call adds a separate communication entry whose language holds only the code.
            Patient.PatientCommunicationComponent communicationComponent = new Patient.PatientCommunicationComponent();
            communicationComponent.setLanguage(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding(value, null, null)));
            resource.addCommunication(communicationComponent);
        }
    }

    /**
     * Swaps in an existing Patient and discards anything built so far; later calls change that
     * object.
     */
    public void setPatient(Patient patient) {
        if (patient == null) {
            throw new IllegalArgumentException("Patient can not be null!");
        } else {
            resource = patient;
        }
    }

    public void addPatientPhoto(String content) {
        if (content != null) {
            // addPhoto appends an Attachment, and getDataElement creates its data element, which
            // then takes the content in its string form.
            resource.addPhoto().getDataElement().setValueAsString(content);
        }
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        if (lastUpdateTime != null) {
            // Creates an empty Meta only when none exists, so a profile already set by addMeta is
            // kept.
            if (!resource.hasMeta()) {
                resource.setMeta(new Meta());
            }
            resource.getMeta().setLastUpdated(lastUpdateTime);
        }
    }

    /**
     * True only when at least one name and one identifier have been added.
     */
    public boolean validate() {
        return resource.hasName() && resource.hasIdentifier();
    }

    /**
     * Shared with subclasses: a null value adds nothing; otherwise the creator is called with the
     * url first and the value second, and its extension is appended, so repeated calls add more
     * extensions rather than replacing them.
     */
    protected <T> void setExtensionValue(T value, String url, BiFunction<String, T, Extension> creator) {
        if (value != null) {
            Extension extension = creator.apply(url, value);
            resource.addExtension(extension);
        }
    }
}
