/*
 * Lists the two FHIR MIME types a subscription payload can use, each paired with its parser
 * encoding, and looks them up by MIME text. The main method converts a Bundle read from a local
 * XML file into JSON.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.api.EncodingEnum;

import java.io.File;
import java.io.FileInputStream;
import java.util.stream.Stream;

import org.hl7.fhir.r4.model.Bundle;

public enum SubscriptionFormat {

    JSON("application/fhir+json", EncodingEnum.JSON),
    XML("application/fhir+xml", EncodingEnum.XML);

    public String code;
    public EncodingEnum encoding;

    SubscriptionFormat(String code, EncodingEnum encoding) {
        this.code = code;
        this.encoding = encoding;
    }

    /**
     * Only exact MIME strings match, ignoring case; "application/json", for example, gives null.
     */
    public static SubscriptionFormat forCode(String inCode) {
        SubscriptionFormat ret = null;
        if (inCode != null) {
            ret = Stream.of(SubscriptionFormat.values()).filter(x -> inCode.equalsIgnoreCase(x.code)).findAny().orElse(null);
        }
        return ret;
    }

    public static void main(String[] args) {
        // The file is read as an R4 XML Bundle and reprinted as JSON; any failure is printed
        // rather than thrown.
        try (FileInputStream in = new FileInputStream(new File("/Users/sampleuser/tmp/bundle.xml"))) {
            FhirContext context = FhirContext.forR4();
            Bundle bundle = (Bundle) context.newXmlParser().parseResource(in);
            System.out.println(context.newJsonParser().encodeResourceToString(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
