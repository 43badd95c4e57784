/*
 * Builds a Coding from code, system and display, setting only the parts that are non-null.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Coding;

public class CodingCreator {

    public static Coding createCoding(String code,
                                      String system,
                                      String display){
        // Unlike most creators here, this always returns a Coding, so all-null input gives an
        // empty Coding rather than null.
        Coding ret = new Coding();
        if (code != null) {
            ret.setCode(code);
        }
        if (system != null) {
            ret.setSystem(system);
        }
        if (display != null) {
            ret.setDisplay(display);
        }
        return ret;
    }
}
