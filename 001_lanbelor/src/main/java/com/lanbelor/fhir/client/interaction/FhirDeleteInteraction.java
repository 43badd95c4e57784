/*
 * Static helpers around HAPI's fluent delete. They delete by resource, by type name and id, by
 * IIdType, by conditional URL, or by resource type plus criteria. Each builds the request and runs
 * it at once, returning the server's MethodOutcome. Conditional criteria are combined with AND.
 */
package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IDeleteTyped;
import ca.uhn.fhir.rest.gclient.IDeleteWithQuery;

import java.util.List;
import java.util.Objects;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.instance.model.api.IIdType;

public class FhirDeleteInteraction {
		
	public static MethodOutcome deleteById(IGenericClient iclient, IBaseResource resourceToDelete) throws Exception {
		
		return iclient.delete().resource(resourceToDelete).execute();
	}
	
	public static MethodOutcome deleteById(IGenericClient iclient, String theResourceType, String theId) throws Exception {
		
		return iclient.delete().resourceById(theResourceType,theId).execute();
	}
	
	public static MethodOutcome deleteById(IGenericClient iclient, IIdType theId) throws Exception {
		
		return iclient.delete().resourceById(theId).execute();
	}
	
	public static MethodOutcome deleteByUrl(IGenericClient iclient, String theUrl) throws Exception {
		
		// theUrl is a conditional delete URL made of a resource type and a query, such as
		// "Patient?identifier=123".
		return iclient.delete().resourceConditionalByUrl(theUrl).execute();
	}
	
	public static MethodOutcome deleteConditional(IGenericClient iclient, Class<? extends IBaseResource> resourceToDelete, List<ICriterion<?>> paramList) {
		
		IDeleteWithQuery delete = iclient.delete().resourceConditionalByType(resourceToDelete);
		buildDeleteInteraction(delete,paramList);
		// Criteria were added to this same builder in place; the cast lets execute() be called on
		// it.
		return ((IDeleteTyped) delete).execute();
	}
	
	public static MethodOutcome deleteConditional(IGenericClient iclient, String theResourceType, List<ICriterion<?>> paramList) {
		
		IDeleteWithQuery delete = iclient.delete().resourceConditionalByType(theResourceType);
		buildDeleteInteraction(delete,paramList);
		return ((IDeleteTyped) delete).execute();
	}
	
	private static IDeleteWithQuery buildDeleteInteraction(IDeleteWithQuery delete, List<ICriterion<?>> paramList) {
		
		// paramList must not be null, because stream() is called on it directly. Null elements are
		// skipped, and an empty list adds no criteria to the conditional delete.
		paramList.stream().filter(Objects::nonNull).forEach(X -> delete.and(X));
		
		return delete;
	}
	
}
