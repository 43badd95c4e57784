/*
 * Builds Extensions that carry a URL and a typed value. Every creator routes through
 * createTypeExtension, which returns null unless both the URL and the value are non-null. The
 * string, code and boolean creators wrap their input in the matching FHIR primitive type. The
 * three codeable-concept overloads chain, filling the missing system and display with null, and
 * the last of them builds a concept with a single coding.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.BooleanType;
import org.hl7.fhir.r4.model.CodeType;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.StringType;
import org.hl7.fhir.r4.model.Type;

public class ExtensionCreator {

    /**
     * This is the common end point for all the other creators here, so its null rule governs every
     * one of them.
     */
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
            StringType v = new StringType();
            v.setValue(value);
            ret = createTypeExtension(url, v);
        }
        return ret;
    }

    public static Extension createCodeExtension(String url, String code) {
        Extension ret = null;
        if (url != null && code != null) {
            CodeType codeType = new CodeType();
            codeType.setValue(code);
            ret = createTypeExtension(url, codeType);
        }
        return ret;
    }

    /**
     * A primitive boolean cannot be null, so only the URL decides the result: a null URL gives
     * null.
     */
    public static Extension createBooleanExtension(String url, boolean value) {
        BooleanType booleanType = new BooleanType();
        booleanType.setValue(value);
        return createTypeExtension(url, booleanType);
    }

    /**
     * Equivalent to the four-argument form with both system and display null.
     */
    public static Extension createCodeableConceptExtension(String url, String code) {
        return createCodeableConceptExtension(url, code, null);
    }

    public static Extension createCodeableConceptExtension(String url, String code, String system) {
        return createCodeableConceptExtension(url, code, system, null);
    }

    public static Extension createCodeableConceptExtension(String url, String code, String system, String display) {
        Extension ret = null;
        // Only the URL and code are required; a null system or display is passed on as it is.
        if (url != null && code != null) {
            CodeableConcept codeableConcept = new CodeableConcept();
            // The concept gets exactly one coding, with the chained setters filling code, system
            // and display in turn.
            codeableConcept.addCoding().setCode(code).setSystem(system).setDisplay(display);
            ret = createTypeExtension(url, codeableConcept);
        }
        return ret;
    }

}
