/*
 * Builds References from a resource type plus id, a resource, an id element or a plain reference
 * string, returning null for null input. The resource forms reuse the IIdType form and then embed
 * the resource itself.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.instance.model.api.IAnyResource;
import org.hl7.fhir.instance.model.api.IIdType;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Reference;

public class ReferenceCreator {

    public static Reference createReference(String resourceName,
                                            String theId) {
        // The type and id are combined into one id, e.g. ("Patient", "1234") gives "Patient/1234".
        IdType idType = new IdType(resourceName, theId);
        return createReference(idType);
    }

    public static Reference createReference(IAnyResource resource) {
        return createReference(resource, null);
    }

    /**
     * The reference text comes from the resource's own id element; the resource is also attached,
     * and the type is set only when it is given.
     */
    public static Reference createReference(IAnyResource resource,
                                            String type) {
        Reference ret = null;
        if (resource != null) {
            ret = ReferenceCreator.createReference(resource.getIdElement());
            ret.setResource(resource);
            if (type != null) {
                ret.setType(type);
            }
        }
        return ret;
    }

    public static Reference createReference(IIdType iId) {
        Reference ret = null;
        if (iId != null) {
            ret = new Reference(iId);
        }
        return ret;
    }

    //ex. ref = Patient/1234
    public static Reference createReference(String ref) {
        Reference ret = null;
        if (ref != null) {
            ret = new Reference(ref);
        }
        return ret;
    }
}
