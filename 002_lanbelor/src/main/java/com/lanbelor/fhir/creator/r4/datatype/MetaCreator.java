/*
 * Builds a Meta holding profile canonicals and an optional source. The single-profile and list
 * overloads chain down to the two-argument form with a null source.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hl7.fhir.r4.model.CanonicalType;
import org.hl7.fhir.r4.model.Meta;

public class MetaCreator {

    /**
     * Arrays.asList on a single null gives a one-element list holding null, so a null profile
     * produces a CanonicalType with no value rather than skipping the profiles.
     */
    public static Meta createMeta(String profile) {
        return createMeta(Arrays.asList(profile));
    }

    public static Meta createMeta(List<String> profiles) {
        return createMeta(profiles, null);
    }

    public static Meta createMeta(List<String> profiles,
                                  String source) {
        // A Meta is always returned, even when there are no profiles and no source.
        Meta ret = new Meta();
        if (profiles != null) {
            List<CanonicalType> canonicalTypes = new ArrayList<CanonicalType>();
            // One CanonicalType is made per entry, in list order.
            profiles.stream().forEach(X -> {
                CanonicalType canonicalType = new CanonicalType();
                canonicalType.setValue(X);
                canonicalTypes.add(canonicalType);
            });
            ret.setProfile(canonicalTypes);
        }
        if (source != null) {
            ret.setSource(source);
        }
        return ret;
    }
}
