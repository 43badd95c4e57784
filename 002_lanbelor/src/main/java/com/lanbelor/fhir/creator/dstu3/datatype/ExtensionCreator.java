/*
 * Builds DSTU3 Extension elements whose value is a string, a code, a boolean, a CodeableConcept or
 * any given Type. Apart from the boolean variant, each factory returns null unless both the URL
 * and the value are non-null, so callers must handle a null result.
 */
package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.BooleanType;
import org.hl7.fhir.dstu3.model.CodeType;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.StringType;
import org.hl7.fhir.dstu3.model.Type;

public class ExtensionCreator {

    // Generic Extension with a Type as value
    public static Extension createTypeExtension(String url, Type value) {
        Extension ret = null;

        if (url != null && value != null) {
            ret = new Extension();
            ret.setUrl(url);
            ret.setValue(value);
        }

        return ret;
    }

    public static Extension createStringExtension(String url, String value) {
        Extension ret = null;

        if (url != null && value != null) {
            ret = new Extension();
            ret.setUrl(url);
            StringType v = new StringType();
            v.setValue(value);
            ret.setValue(v);
        }

        return ret;
    }

    public static Extension createCodeExtension(String url, String code) {
        Extension ret = null;

        if (url != null && code != null ) {
            ret = new Extension();
            ret.setUrl(url);
            CodeType codeType = new CodeType();
            codeType.setValue(code);
            ret.setValue(codeType);
        }

        return ret;
    }

    /**
     * There is no null check here: a primitive boolean cannot be null, so an extension is always
     * returned, carrying whatever URL is passed.
     */
    public static Extension createBooleanExtension(String url, boolean value) {
        Extension ret = new Extension();
        ret.setUrl(url);
        BooleanType booleanType = new BooleanType();
        booleanType.setValue(value);
        ret.setValue(booleanType);

        return ret;
    }

    /**
     * Delegates with a null system, so the single coding carries only the code.
     */
    public static Extension createCodeableConceptExtension(String url, String code) {
        return createCodeableConceptExtension(url, code, null);
    }

    public static Extension createCodeableConceptExtension(String url, String code, String system) {
        Extension ret = null;

        if (url != null && code != null ) {
            ret = new Extension();
            ret.setUrl(url);
            CodeableConcept codeableConcept = new CodeableConcept();
            // Exactly one coding is added. Its system may be null, and the concept's text stays
            // unset.
            codeableConcept.addCoding().setCode(code).setSystem(system);
            ret.setValue(codeableConcept);
        }

        return ret;
    }
}
