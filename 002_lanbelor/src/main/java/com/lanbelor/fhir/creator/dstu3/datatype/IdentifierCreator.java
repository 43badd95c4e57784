/*
 * Builds DSTU3 Identifier values, with an overload that leaves the use unset.
 */
package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.Identifier;

/**
 * Convenience Creator for DSTU3 IDENTIFIER.
 */
public class IdentifierCreator {

    public static Identifier createIdentifier(String system, String value) {
        return createIdentifier(system, value, null);
    }

    public static Identifier createIdentifier(String system, String value, Identifier.IdentifierUse use) {
        Identifier ret = null;

        // Either a system or a value is enough, so an identifier may have a system but no value;
        // the use alone never creates one.
        if (value != null || system != null) {
            ret = new Identifier()
                    .setSystem(system)
                    .setValue(value)
                    .setUse(use);
        }

        return ret;
    }
}
