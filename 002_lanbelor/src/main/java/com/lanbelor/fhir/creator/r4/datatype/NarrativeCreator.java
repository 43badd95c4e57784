/*
 * Builds a Narrative from an XHTML div string and marks it as generated; null input gives null.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Narrative;

public class NarrativeCreator {

    public static Narrative createNarrativeDivAsString(String narrativeStr) {
        Narrative ret = null;
        if (narrativeStr != null) {
            ret = new Narrative();
            ret.setDivAsString(narrativeStr);
            // The status is always GENERATED, whatever the content.
            ret.setStatus(Narrative.NarrativeStatus.GENERATED);
        }

        return ret;
    }

}
