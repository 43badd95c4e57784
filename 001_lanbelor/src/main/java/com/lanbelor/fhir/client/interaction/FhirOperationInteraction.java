/*
 * Static helpers that run named FHIR operations through the fluent operation API, one at type
 * level and one at server level, each executing immediately.
 */
package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.rest.client.api.IGenericClient;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseParameters;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class FhirOperationInteraction {
	
	@SuppressWarnings("unchecked")
	public static IBaseBundle getResourcesUsingParamaters(IGenericClient iclient, 
																				Class<? extends IBaseResource> type, 
																				String operationName, 
																				IBaseParameters param, 
																				@SuppressWarnings("rawtypes") Class<? extends IBaseBundle> resourceToReturn) {
		
		// Runs operationName on the given resource type with param as input. The server response
		// is requested as resourceToReturn.
		return iclient.operation().onType(type).named(operationName).withParameters(param).returnResourceType(resourceToReturn).execute();
	}
	
	public static IBaseParameters expungeResourcesUsingParameters(IGenericClient iclient, String instance, IBaseParameters param) {
		
		// Runs $delete-expunge on the whole server with param as input and returns the server's
		// reply as IBaseParameters.
		return iclient.operation().onServer().named("$delete-expunge").withParameters(param).execute();
	}

}
