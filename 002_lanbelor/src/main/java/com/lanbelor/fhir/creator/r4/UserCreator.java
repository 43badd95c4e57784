/*
 * Extends the Patient builder to carry user account data (username, password and its repeat,
 * billing company, billing VAT id and a science-consent flag) as string or boolean extensions on
 * the Patient, each added through the inherited setExtensionValue.
 */
package com.lanbelor.fhir.creator.r4;

import com.lanbelor.fhir.creator.r4.datatype.ExtensionCreator;

public class UserCreator extends PatientCreator {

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
        // The primitive boolean is boxed, so it is never null and an extension is always added,
        // even for false.
        setExtensionValue(value, "http://tiani-spirit.com/fhir/StructureDefinition/allow-science", ExtensionCreator::createBooleanExtension);
    }

}
