/*
 * Builds a Period from optional start and end dates.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Date;

import org.hl7.fhir.r4.model.Period;

public class PeriodCreator {

    public static Period createPeriod(Date startDate, Date endDate) {
        // A Period is always returned, possibly empty, and start is not compared with end.
        Period ret = new Period();
        if (startDate != null) {
            ret.setStart(startDate);
        }
        if (endDate != null) {
            ret.setEnd(endDate);
        }
        return ret;
    }

}
