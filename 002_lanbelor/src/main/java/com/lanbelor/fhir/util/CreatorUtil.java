package com.lanbelor.fhir.util;

import org.hl7.fhir.r4.model.Resource;

public class CreatorUtil {

    /** Adds the profile to the resource's meta, keeping the profiles it already has. */
    public static void addProfile(Resource resource, String profileUrl) {
        resource.getMeta().addProfile(profileUrl);
    }
}
