/*
 * Reads account and billing details that a user registration stores as patient extensions, on top
 * of all the patient getters. Each getter passes an extension URL and the expected FHIR type to
 * the inherited extractExtensionValue helper. The plain value comes back as a String, or as a
 * Boolean for the allow-science flag.
 */
package com.lanbelor.fhir.extractor.r4;

import org.hl7.fhir.r4.model.BooleanType;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;

public class UserExtractor extends PatientExtractor {

    public UserExtractor(Patient entity) {
        super(entity);
    }

    public String extractUsername() {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/username", StringType.class);
    }

    public String extractUserPassword() {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/password", StringType.class);
    }

    public String extractUserPasswordRepeat() {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/password-repeat", StringType.class);
    }

    public String extractBillingCompany() {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/billing-company", StringType.class);
    }

    public String extractUserVatIdBilling() {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/vat-id-billing", StringType.class);
    }

    public Boolean extractAllowScience() {
        return extractExtensionValue("http://tiani-spirit.com/fhir/StructureDefinition/allow-science", BooleanType.class);
    }
}
