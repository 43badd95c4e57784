/*
 * Builds a ContactPoint from a use, a system and a value, given either as enums or as strings.
 * Both overloads return null unless all three arguments are non-null.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Locale;

import org.hl7.fhir.r4.model.ContactPoint;

public class ContactPointCreator {

    public static ContactPoint contactPointCreator(ContactPoint.ContactPointUse use, ContactPoint.ContactPointSystem system, String value){
        ContactPoint ret = null;
        if (use != null && system != null && value != null){
            ret = new ContactPoint();
            ret.setUse(use);
            ret.setSystem(system);
            ret.setValue(value);
        }
        return ret;
    }

    /**
     * The strings must match the enum constant names after upper-casing, e.g. "phone" becomes
     * PHONE; any other text makes valueOf throw IllegalArgumentException.
     */
    public static ContactPoint contactPointCreator(String use, String system, String value){
        ContactPoint ret = null;
        if (use != null && system != null && value != null){
            ret = new ContactPoint();
            // Locale.ROOT keeps the upper-casing free of the default locale, so letters such as
            // 'i' map to the same constant name on every machine.
            ret.setUse(ContactPoint.ContactPointUse.valueOf(use.toUpperCase(Locale.ROOT)));
            ret.setSystem(ContactPoint.ContactPointSystem.valueOf(system.toUpperCase(Locale.ROOT)));
            ret.setValue(value);
        }
        return ret;
    }

}
