/*
 * Wraps either one Coding or a list of Codings in a CodeableConcept, returning null when the
 * argument is null.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.List;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;

public class CodeableConceptCreator {

    public static CodeableConcept createCodeableConcept(Coding coding) {
        CodeableConcept ret = null;
        if (coding != null) {
            // The concept holds exactly this one coding.
            ret = new CodeableConcept(coding);
        }
        return ret;
    }

    public static CodeableConcept createCodeableConcept(List<Coding> coding) {
        CodeableConcept ret = null;
        // Only a null list is rejected; an empty list gives a concept with no codings.
        if (coding != null) {
            ret = new CodeableConcept();
            ret.setCoding(coding);
        }
        return ret;

    }

}
