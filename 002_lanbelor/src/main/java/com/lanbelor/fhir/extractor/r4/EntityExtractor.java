/*
 * R4 counterpart of TypeExtractor for whole resources. It keeps the DomainResource and wraps its
 * extensions, if any, in an R4 ExtensionExtractor. Subclasses read extension values by URL, either
 * as raw primitive values or as typed FHIR values.
 */
package com.lanbelor.fhir.extractor.r4;

import com.lanbelor.fhir.extractor.r4.datatype.BasicExtractor;
import com.lanbelor.fhir.extractor.r4.datatype.ExtensionExtractor;

import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.PrimitiveType;
import org.hl7.fhir.r4.model.Type;

public class EntityExtractor<X extends DomainResource> extends BasicExtractor<X> {

    protected X entity = null;

    private ExtensionExtractor extensionExtractor = null;

    public EntityExtractor(X entity) {
        this.entity = entity;
        // Without extensions the helper stays null, and both lookup methods below then return null
        // without consulting any extension list.
        if (entity.hasExtension()) {
            extensionExtractor = new ExtensionExtractor(entity.getExtension());
        }
    }

    ////// EXTENSION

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


}
