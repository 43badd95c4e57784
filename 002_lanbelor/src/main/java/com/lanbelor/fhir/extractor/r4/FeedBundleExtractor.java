/*
 * Finds the message header in an R4 bundle: the first entry whose resource is a MessageHeader, or
 * null for a null bundle or when no entry holds one.
 */
package com.lanbelor.fhir.extractor.r4;

import java.util.Optional;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.MessageHeader;

public class FeedBundleExtractor {

    public static MessageHeader extractMessageHeader(Bundle bundle) {
        MessageHeader ret = null;
        if (bundle != null) {
            Optional<Bundle.BundleEntryComponent> headerResource = bundle
                .getEntry()
                .stream()
                .filter(x -> x.getResource() instanceof MessageHeader)
                .findFirst()
                ;
            if (headerResource.isPresent()) {
                ret = (MessageHeader) headerResource.get().getResource();
            }
        }
        return ret;
    }


}
