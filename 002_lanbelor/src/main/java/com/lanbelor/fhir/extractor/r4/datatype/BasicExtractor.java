package com.lanbelor.fhir.extractor.r4.datatype;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.function.Function;

import org.hl7.fhir.r4.model.Base;

/**
 * Base class with helpers that tolerate missing input. Each helper returns null instead of
 * throwing when its input is absent, and dates are rendered as eight digits for year, month and
 * day.
 */
public class BasicExtractor<X extends Base> {

    protected static final DateTimeFormatter DEFAULT_DATE_FORMATTER = DateTimeFormatter.BASIC_ISO_DATE;
    protected static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";

    ////// Extraction Helpers

    protected <T> String extractValue(Function<T, String> provider, T extractor) {
        String ret = null;
        // A null provider or a null target both yield null without calling anything.
        if (provider != null && extractor != null) {
            ret = provider.apply(extractor);
        }
        return ret;
    }

    ////// Date Handling

    protected String toString(final Date date) {
        String ret = null;
        if (date != null) {
            // A fresh SimpleDateFormat is made on each call because that class keeps mutable state
            // and is not thread-safe. It formats in the JVM's default time zone.
            ret = new SimpleDateFormat(DEFAULT_DATE_FORMAT).format(date);
        }
        return ret;
    }

}
