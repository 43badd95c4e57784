/*
 * Creates StringType values, optionally carrying one code-valued extension, and converts string
 * arrays into StringType lists for other creators such as AddressCreator and NameCreator.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hl7.fhir.r4.model.CodeType;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.StringType;

public class StringTypeCreator {

    /**
     * A null value gives null; the extension is added only when both url and code are given.
     */
    public static StringType createStringType(String value, String url, String code) {
        StringType ret = null;
        if (value != null) {
            ret = new StringType();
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

    public static List<StringType> createStringTypeList(String[] strings) {
        // Each element goes through createStringType with no extension, so a null element becomes
        // a null list entry; the callers in this package check the array for null before calling.
        return Stream.of(strings).map(X -> StringTypeCreator.createStringType(X, null, null)).collect(Collectors.toList());
    }


}
