/*
 * Builds an Identifier from a system, a value and an optional use. The two-argument form passes a
 * null use.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Identifier;

public class IdentifierCreator {

    public static Identifier createIdentifier(String system,
                                              String value) {
        return createIdentifier(system, value, null);
    }

    public static Identifier createIdentifier(String system,
                                              String value,
                                              Identifier.IdentifierUse use) {
        Identifier ret = null;
        // Either a system or a value is enough; the use is not checked, so a use alone gives null.
        if (value != null || system != null) {
            ret = new Identifier();
            ret.setSystem(system);
            ret.setValue(value);
            ret.setUse(use);
        }
        return ret;
    }
}
