/*
 * Holds a DSTU3 resource for subclass extractors and looks up its extension values by URL. The
 * lookups are delegated to an ExtensionExtractor that exists only when the resource has
 * extensions; without one, both lookups return null.
 */
package com.lanbelor.fhir.extractor.dstu3;

import com.lanbelor.fhir.extractor.dstu3.datatype.BasicExtractor;
import com.lanbelor.fhir.extractor.dstu3.datatype.ExtensionExtractor;

import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.PrimitiveType;
import org.hl7.fhir.dstu3.model.Type;

public class EntityExtractor<X extends DomainResource> extends BasicExtractor<X> {

    protected X entity = null;

    /**
     * Stays null when the resource has no extensions, which is why both lookup helpers check it
     * before delegating.
     */
    private ExtensionExtractor extensionExtractor = null;

    protected <T> T extractExtensionValue(String url, Class<? extends PrimitiveType<T>> clazz) {
        T ret = null;
        if (extensionExtractor != null) {
            ret = extensionExtractor.extractExtensionValue(url, clazz);
        }
        return ret;
    }

    protected <T extends Type> T extractTypeExtensionValue(String url, Class<T> clazz) {
        T ret = null;
        if (extensionExtractor != null) {
            ret = extensionExtractor.extractTypeExtensionValue(url, clazz);
        }
        return ret;
    }

    public EntityExtractor(X entity) {
        this.entity = entity;

        // The entity must not be null, because hasExtension is called on it directly.
        if (entity.hasExtension()) {
            extensionExtractor = new ExtensionExtractor(entity.getExtension());
        }

    }

}
