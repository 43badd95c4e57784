package com.lanbelor.fhir.extractor.r4.datatype;

import java.util.function.Function;

import org.hl7.fhir.r4.model.PrimitiveType;
import org.hl7.fhir.r4.model.Type;

/**
 * Holds the datatype value and the extension lookup shared by the datatype extractors. Subclasses
 * read plain fields with extractValue and extension values with extractExtensionValue. The lookup
 * object is created only when the value carries extensions.
 */
public class TypeExtractor<X extends Type> extends BasicExtractor<X> {

    protected X entity = null;

    private ExtensionExtractor extensionExtractor = null;

    public TypeExtractor(X entity) {
        this.entity = entity;
        // The value passed in must not be null, because hasExtension is called on it here.
        if (entity.hasExtension()) {
            extensionExtractor = new ExtensionExtractor(entity.getExtension());
        }
    }

    ////// EXTENSION

    protected <T> T extractExtensionValue(String url, Class<? extends PrimitiveType<T>> clazz) {
        T ret = null;
        // With no extensions at construction this returns null for every URL.
        if (extensionExtractor != null) {
            ret = extensionExtractor.extractExtensionValue(url, clazz);
        }
        return ret;
    }

    ////// Generic

    public String extractValue(Function<X, String> supplier) {
        String ret = null;
        if (entity != null) {
            ret = supplier.apply(entity);
        }
        return ret;
    }

}
