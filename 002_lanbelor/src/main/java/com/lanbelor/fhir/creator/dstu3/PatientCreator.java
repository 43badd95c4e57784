/*
 * Accumulates a DSTU3 Patient in a mutable builder. Each add method builds a data type through the
 * datatype creators and appends it only when the creator returns non-null, so all-null input
 * leaves the patient unchanged. Set methods overwrite a single field. Extensions go through one
 * generic helper that takes a URL and a creator function. getPatient returns the held instance
 * itself, so later calls keep changing a patient already handed out.
 */
package com.lanbelor.fhir.creator.dstu3;

import com.lanbelor.fhir.creator.dstu3.datatype.AddressCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.ExtensionCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.NameCreator;

import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Patient;

public class PatientCreator {

    // Attribute
    protected  Patient patient = new Patient();

    // Constructor
    public PatientCreator() {
        super();
    }

    // Set values
    public void addPatientIdentifier(String system, String value, Identifier.IdentifierUse use) {
        Identifier identifier = IdentifierCreator.createIdentifier(system, value, use);
        if(identifier != null) {
            patient.addIdentifier(identifier);
        }
    }

    public void addPatientName(String family, String given, HumanName.NameUse use) {
        // In this short form the middle name, prefix, suffix, degree and degree prefixes are null,
        // so a name is added only when family or given is non-null.
        HumanName name = NameCreator.createName(family, given, null, null, null, null, null, null, use);
        if(name != null) {
            patient.addName(name);
        }
    }

    public void addPatientName(String family, String given, String middle, String suffix, String prefix, String degree, String value, List<String> academicDegreePrefixes, HumanName.NameUse use) {
        HumanName name = NameCreator.createName(family, given, middle, suffix, prefix, degree, value, academicDegreePrefixes, use);
        if(name != null) {
            patient.addName(name);
        }
    }

    public void addPatientAddress(String streetAddressLine, String city, String state, String postalCode, String country, Address.AddressUse use) {
        Address address = AddressCreator.createAddress(streetAddressLine, city, state, postalCode, country, use);
        if(address != null) {
            patient.addAddress(address);
        }
    }

    public void setPatientBirthDate(Date date) {
        patient.setBirthDate(date);
    }

    public void setPatientGender(Enumerations.AdministrativeGender gender) {
        patient.setGender(gender);
    }

    public void addPatientEmail(String email) {
        if (email != null) {
            // Appends a new telecom entry, so repeated calls add more contact points rather than
            // replacing an earlier one.
            patient.addTelecom().setValue(email).setSystem(ContactPoint.ContactPointSystem.EMAIL);
        }
    }

    public void addPatientPhone(String phone) {
        if (phone != null) {
            patient.addTelecom().setValue(phone).setSystem(ContactPoint.ContactPointSystem.PHONE);
        }
    }

    public void addPatientCitizenShip(String value) {
        // The method reference resolves to the two-argument overload, so citizenship is stored as
        // a code in a CodeableConcept with no system.
        setExtensionValue(value,"http://hl7.org/fhir/StructureDefinition/patient-citizenship",ExtensionCreator::createCodeableConceptExtension);
    }

    // Get & Set methods
    public void setPatient(Patient patient) {

        if (patient == null)
            throw new IllegalArgumentException("Patient can not be null!");

        this.patient = patient;
    }

    public Patient getPatient() {
        return patient;
    }

    // Helper methods
    protected <T> void setExtensionValue(T value, String url, BiFunction<String, T, Extension> creator) {

        // A null value adds nothing. For non-null values the creators used here also need a
        // non-null URL, and each caller passes a literal.
        if(value != null) {
            Extension extension = creator.apply(url, value);
            patient.addExtension(extension);
        }
    }
}
