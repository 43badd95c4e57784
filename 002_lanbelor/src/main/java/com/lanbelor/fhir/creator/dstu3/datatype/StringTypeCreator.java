/*
 * Builds a DSTU3 StringType that can carry one code-valued extension, and returns null when the
 * value is null.
 */
package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.CodeType;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.StringType;

public class StringTypeCreator {

    public static StringType createStringType(String value, String url, String code) {

        StringType ret = null;
        if (value != null) {
            ret = new StringType();
            // The extension needs both a URL and a code; if either is null, the string is returned
            // with no extension.
            if (url != null && code != null) {
                Extension extension = new Extension();
                extension.setUrl(url);
                CodeType codeType = new CodeType();
                codeType.setValue(code);
                extension.setValue(codeType);
                ret.addExtension(extension);
            }
            ret.setValue(value);
        }

        return ret;
    }

}
