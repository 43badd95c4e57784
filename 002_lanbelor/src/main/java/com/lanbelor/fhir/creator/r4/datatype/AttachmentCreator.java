/*
 * Builds an Attachment from base64 text and a MIME type, or returns null unless both are given.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Attachment;

public class AttachmentCreator {

    public static Attachment createAttachment(String b64, String mimeType) {
        Attachment ret = null;
        if (b64 != null && mimeType != null) {
            ret = new Attachment();
            // The data is set from its string form, so b64 must already be base64-encoded text,
            // not raw content.
            ret.getDataElement().setValueAsString(b64);
            ret.setContentType(mimeType);
        }
        return ret;
    }
}
