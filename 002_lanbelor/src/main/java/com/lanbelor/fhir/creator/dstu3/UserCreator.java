/*
 * Extends the patient builder with account and billing fields, each stored as an extension on the
 * same Patient under its own fixed URL. Every setter appends through setExtensionValue, so a null
 * string adds nothing and calling a setter twice leaves two extensions.
 */
package com.lanbelor.fhir.creator.dstu3;

import com.lanbelor.fhir.creator.dstu3.datatype.ExtensionCreator;

/**
 * Patient creator with additional registration fields stored as extensions.
 */

public class UserCreator extends PatientCreator {

    // Set values
    public void setUsername(String value) {
        setExtensionValue(value, "http://tiani-spirit.com/fhir/StructureDefinition/username", ExtensionCreator::createStringExtension);
    }

    public void setUserPassword(String value) {
        setExtensionValue(value, "http://tiani-spirit.com/fhir/StructureDefinition/password", ExtensionCreator::createStringExtension);
    }

    public void setUserPasswordRepeat(String value) {
        setExtensionValue(value, "http://tiani-spirit.com/fhir/StructureDefinition/password-repeat", ExtensionCreator::createStringExtension);
    }

    public void setUserBillingCompany(String value) {
        setExtensionValue(value, "http://tiani-spirit.com/fhir/StructureDefinition/billing-company", ExtensionCreator::createStringExtension);
    }

    public void setUserUidBilling(String value) {
        setExtensionValue(value, "http://tiani-spirit.com/fhir/StructureDefinition/vat-id-billing", ExtensionCreator::createStringExtension);
    }

    public void setUserAllowScience(boolean value) {
        // The boolean is boxed to a non-null Boolean, so this always adds an extension, for false
        // as well as true.
        setExtensionValue(value, "http://tiani-spirit.com/fhir/StructureDefinition/allow-science", ExtensionCreator::createBooleanExtension);
    }
}
