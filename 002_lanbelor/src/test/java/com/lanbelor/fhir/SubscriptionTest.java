/*
 * Checks that SubscriptionCreator builds a message subscription from an endpoint, a payload
 * format, a reason, a criteria kind and an identifier, and that SubscriptionCriteria and
 * SubscriptionFormat resolve from their code strings.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.fhir.creator.r4.datatype.SubscriptionCreator;
import com.lanbelor.fhir.creator.r4.datatype.SubscriptionCriteria;
import com.lanbelor.fhir.creator.r4.datatype.SubscriptionFormat;

import org.hl7.fhir.r4.model.Subscription;
import org.junit.jupiter.api.Test;

class SubscriptionTest {

    @Test
    void subscriptionCreatorBuildsAMessageSubscription() {
        // PATIENT_ENTITY turns sys|1 into an identifier search on Patient. XML selects the
        // fhir+xml payload, the channel is a message, and the status starts as requested.
        Subscription subscription = SubscriptionCreator.createSubscription("http://hook.example", SubscriptionFormat.XML,
                "feed", SubscriptionCriteria.PATIENT_ENTITY, "sys|1");
        assertEquals("Patient?identifier=sys|1", subscription.getCriteria());
        assertEquals("application/fhir+xml", subscription.getChannel().getPayload());
        assertEquals(Subscription.SubscriptionChannelType.MESSAGE, subscription.getChannel().getType());
        assertEquals(Subscription.SubscriptionStatus.REQUESTED, subscription.getStatus());
        // ALL ignores the identifier and yields plain Patient; a null reason makes the creator
        // return null.
        assertEquals("Patient", SubscriptionCreator.createSubscription("e", SubscriptionFormat.JSON, "r", SubscriptionCriteria.ALL, "x").getCriteria());
        assertNull(SubscriptionCreator.createSubscription("e", SubscriptionFormat.JSON, null, SubscriptionCriteria.ALL, "x"));
    }

    @Test
    void criteriaAndFormatAreFoundByCode() {
        assertEquals(SubscriptionCriteria.PATIENT_RESOURCE, SubscriptionCriteria.forCode("Patient?_id=123"));
        // Criteria lookups ignore the case of the resource name and distinguish kinds by search
        // parameter. Another resource type, or null, gives null.
        assertEquals(SubscriptionCriteria.ORGANIZATION, SubscriptionCriteria.forCode("patient?organization=acme"));
        assertEquals(SubscriptionCriteria.ALL, SubscriptionCriteria.forCode("Patient"));
        assertNull(SubscriptionCriteria.forCode("Observation?code=1"));
        assertNull(SubscriptionCriteria.forCode(null));
        // getId returns the value after _id=, 123 here, and null for null input.
        assertEquals("123", SubscriptionCriteria.PATIENT_RESOURCE.getId("Patient?_id=123"));
        assertNull(SubscriptionCriteria.PATIENT_RESOURCE.getId(null));
        assertEquals(SubscriptionFormat.JSON, SubscriptionFormat.forCode("APPLICATION/FHIR+JSON"));
        // Format lookup ignores case, and an unknown media type gives null.
        assertNull(SubscriptionFormat.forCode("text/plain"));
    }
}
