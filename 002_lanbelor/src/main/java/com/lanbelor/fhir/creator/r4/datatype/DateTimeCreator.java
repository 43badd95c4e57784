/*
 * Wraps a Date or a date-time string in a DateTimeType, returning null for null input.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Date;

import org.hl7.fhir.r4.model.DateTimeType;

public class DateTimeCreator {

    public static DateTimeType createDateTimeType(Date date) {
        DateTimeType ret = null;
        if (date != null) {
            ret = new DateTimeType(date);
        }
        return ret;
    }

    public static DateTimeType createDateTimeType(String date) {
        DateTimeType ret = null;
        if (date != null) {
            // The string must be in a form that the DateTimeType constructor accepts; it is handed
            // over without any check here.
            ret = new DateTimeType(date);
        }
        return ret;
    }

}
