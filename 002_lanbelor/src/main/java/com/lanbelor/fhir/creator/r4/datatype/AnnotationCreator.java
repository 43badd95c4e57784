/*
 * Builds an Annotation whose text is required and whose author reference and time are optional;
 * without text it returns null.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Date;

import org.hl7.fhir.r4.model.Annotation;
import org.hl7.fhir.r4.model.Reference;

public class AnnotationCreator {

    public static Annotation createAnnotation(Reference authorReference, String text, Date time) {
        Annotation ret = null;
        // Author and time are dropped when there is no text, even if they are given.
        if (text != null) {
            ret = new Annotation();
            ret.setText(text);
            if (time != null) {
                ret.setTime(time);
            }
            if (authorReference != null) {
                ret.setAuthor(authorReference);
            }
        }
        return ret;
    }
}
