package com.lanbelor.fhir.extractor.r4.datatype;

import java.util.List;

import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.PrimitiveType;
import org.hl7.fhir.r4.model.Type;

/**
 * Looks up one extension by URL in a list and unwraps its value. The typed lookup does the search
 * and cast, and the primitive variant builds on it by returning the inner Java value.
 */
public class ExtensionExtractor {

    private List<Extension> extensions = null;

    public ExtensionExtractor(List<Extension> extensions) {
        this.extensions = extensions;
    }

    ////// EXTENSION

    public <T> T extractExtensionValue(String url, Class<? extends PrimitiveType<T>> clazz) {
        T ret = null;
        // Delegates the search to the typed lookup, then unwraps the primitive, for example a
        // StringType becomes its String.
        PrimitiveType<T> type = extractTypeExtensionValue(url, clazz);
        if (type != null) {
            ret = type.getValue();
        }
        return ret;
    }

    public <T extends Type> T extractTypeExtensionValue(String url, Class<T> clazz) {
        T ret = null;
        // A null URL or an empty list gives null without searching.
        if (url != null && extensions.size() > 0) {
            ret = extensions.stream()
                    .filter(x -> url.equalsIgnoreCase(x.getUrl()))
                    .findAny()
                    .map(x -> clazz.cast(x.getValue()))
                    .orElse(null);
        }
        return ret;
    }


}
