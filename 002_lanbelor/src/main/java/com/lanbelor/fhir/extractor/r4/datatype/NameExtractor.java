package com.lanbelor.fhir.extractor.r4.datatype;

import org.hl7.fhir.r4.model.HumanName;

/**
 * Reads the family name, the joined given names, and the first prefix and suffix from a HumanName.
 * Any part that is missing comes back as null.
 */
public class NameExtractor {

    private HumanName name = null;

    public NameExtractor(HumanName name) {
        this.name = name;
    }


    public String extractFamilyName() {
        return name.getFamily();
    }

    public String extractGivenName() {
        String ret = null;
        if (name.getGiven().size() > 0) {
            // Joins all given names with spaces, so "Jane" and "Ann" become "Jane Ann".
            ret = name.getGivenAsSingleString();
        }
        return ret;
    }

    public String extractPrefix() {
        String ret = null;
        if (name.getPrefix().size() > 0) {
            // Only the first prefix is returned. The suffix is handled the same way.
            ret = name.getPrefix().get(0).getValue();
        }
        return ret;
    }

    public String extractSuffix() {
        String ret = null;
        if (name.getSuffix().size() > 0) {
            ret = name.getSuffix().get(0).getValue();
        }
        return ret;
    }

}
