/*
 * Maps Patient search prefixes to constants, turns a constant plus a value into criteria text, and
 * parses criteria text back into a constant and its value.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.stream.Stream;

public enum SubscriptionCriteria {

    ALL("Patient"),
    PATIENT_RESOURCE("Patient?_id="),
    PATIENT_ENTITY("Patient?identifier="),
    ORGANIZATION("Patient?organization=");

    /**
     * The prefix that getOutputCriteria extends with a value and that getId strips off.
     */
    String code;

    SubscriptionCriteria(String code) {
        this.code = code;
    }

    public static SubscriptionCriteria forCode(String inCode) {
        SubscriptionCriteria ret = null;
        if (inCode != null) {
            // Everything after the last '=' is cut off but the '=' is kept, so "Patient?_id=123"
            // becomes "Patient?_id=" and matches PATIENT_RESOURCE; text without '=' is compared
            // whole, so "patient" matches ALL, ignoring case.
            String key = inCode.contains("=") ? inCode.substring(0, inCode.lastIndexOf("=") + 1) : inCode;
            ret = Stream.of(SubscriptionCriteria.values()).filter(x -> key.equalsIgnoreCase(x.code)).findAny().orElse(null);
        }
        return ret;
    }


    public String getId(String criteria) {
        String ret = null;
        if (criteria != null) {
            // Every occurrence of the prefix is removed, not only the leading one; for ALL this
            // strips "Patient".
            ret = criteria.replace(this.code, "");
        }
        return ret;
    }


    public String getOutputCriteria(String value) {
        String ret = null;
        // ALL ignores the value and yields the bare resource type.
        if (this == ALL) {
            ret = this.code;
        } else {
            ret = this.code + value;
        }
        return ret;
    }
}
