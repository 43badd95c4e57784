/*
 * Sends a Bundle to the server as a FHIR transaction through the given client and returns the
 * server's response Bundle.
 */
package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.rest.client.api.IGenericClient;

import org.hl7.fhir.instance.model.api.IBaseBundle;

public class FhirTransactionInteraction {

	public static <T extends IBaseBundle > IBaseBundle transactionByBundle(IGenericClient iclient, T b) {
		
		return iclient.transaction().withBundle(b).execute();
	}
}
