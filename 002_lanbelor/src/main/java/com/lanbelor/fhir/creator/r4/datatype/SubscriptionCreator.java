/*
 * Builds an R4 Subscription that delivers messages to an endpoint in a chosen format, with search
 * criteria built from a SubscriptionCriteria and a value. The main method builds one sample
 * subscription and prints it as pretty XML.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import ca.uhn.fhir.context.FhirContext;

import org.hl7.fhir.r4.model.Subscription;

public class SubscriptionCreator {

    public static Subscription createSubscription(String endpoint,
                                                  SubscriptionFormat format,
                                                  String reason,
                                                  SubscriptionCriteria criteria,
                                                  String value) {
        Subscription ret = null;
        // The value is not checked here; for any criteria except ALL a null value is joined as
        // text, giving for example "Patient?_id=null".
        if (endpoint != null &&
                format != null &&
                reason != null &&
                criteria != null
        ) {
            ret = new Subscription();
            // Every subscription starts as REQUESTED with a MESSAGE channel.
            ret.setStatus(Subscription.SubscriptionStatus.REQUESTED);
            Subscription.SubscriptionChannelComponent channel = new Subscription.SubscriptionChannelComponent();
            channel.setType(Subscription.SubscriptionChannelType.MESSAGE);
            channel.setEndpoint(endpoint);
            // The payload is the format's MIME type, e.g. "application/fhir+json" for JSON.
            channel.setPayload(format.code);
            ret.setReason(reason);
            // For example, PATIENT_RESOURCE with "123" gives "Patient?_id=123".
            ret.setCriteria(criteria.getOutputCriteria(value));
            ret.setChannel(channel);
        }
        return ret;
    }

    public static void main(String[] args) {
        Subscription subscription = SubscriptionCreator.createSubscription("http://localhost:8080", SubscriptionFormat.JSON, "For Patient 123", SubscriptionCriteria.PATIENT_RESOURCE, "123");
        System.out.println(FhirContext.forR4().newXmlParser().setPrettyPrint(true).encodeResourceToString(subscription));
    }


}
