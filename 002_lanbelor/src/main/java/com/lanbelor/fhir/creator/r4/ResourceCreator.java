package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.DomainResource;

/**
 * Base abstract class for creating FHIR R4 Resources
 * @param <X> resource
 */
public abstract class ResourceCreator<X extends DomainResource> {

    protected X resource = null;

    public X getResource() {
        return resource;
    }


}
