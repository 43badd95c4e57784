/*
 * Static helpers for FHIR reads. The resource type is given either as a model class or as a type
 * name string, and the target is picked by id (String or Long), by URL, or by id plus version id.
 * Each method executes immediately and returns the resource as IBaseResource.
 */
package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.rest.client.api.IGenericClient;

import org.hl7.fhir.instance.model.api.IBaseResource;

public class FhirReadInteraction {

	public static IBaseResource readById(IGenericClient iclient, 
													Class<? extends IBaseResource> resourceToRead, 
													String theId) throws Exception {
		
		// With a model class, the returned resource is parsed as that class; the string-type
		// overloads let the client choose the class for the type name.
		return iclient.read().resource(resourceToRead).withId(theId).execute();
	}
	
	public static IBaseResource readById(IGenericClient iclient, 
													String theResourceType, 
													String theId) throws Exception {
		
		return iclient.read().resource(theResourceType).withId(theId).execute();
	}
	
	public static IBaseResource readById(IGenericClient iclient, 
													Class<? extends IBaseResource> resourceToRead, 
													Long theId) throws Exception {
		
		// A numeric id such as 123L targets the same resource as the string "123".
		return iclient.read().resource(resourceToRead).withId(theId).execute();
	}
	
	public static IBaseResource readById(IGenericClient iclient, 
													String theResourceType, 
													Long theId) throws Exception{
		
		return iclient.read().resource(theResourceType).withId(theId).execute();
	}
	
	public static IBaseResource readByUrl(IGenericClient iclient, 
													Class<? extends IBaseResource> resourceToRead, 
													String theUrl) throws Exception{
		
		// The id is taken from the URL itself, which can give the full resource location on the
		// server.
		return iclient.read().resource(resourceToRead).withUrl(theUrl).execute();
	}
	
	public static IBaseResource readByUrl(IGenericClient iclient, 
													String theResourceType, 
													String theUrl) throws Exception{
		
		return iclient.read().resource(theResourceType).withUrl(theUrl).execute();
	}
	
	public static IBaseResource readByIdAndVersion(IGenericClient iclient, 
													Class<? extends IBaseResource> resourceToRead, 
													String theId, 
													String theVersion) throws Exception {
		
		// Reads a specific past version; for example, theId "123" with theVersion "2" targets
		// version 2 of resource 123 of that type.
		return iclient.read().resource(resourceToRead).withIdAndVersion(theId, theVersion).execute();
	}
	
	public static IBaseResource readByIdAndVersion(IGenericClient iclient, 
													String theResourceType, 
													String theId, 
													String theVersion) throws Exception{
		
		return iclient.read().resource(theResourceType).withIdAndVersion(theId, theVersion).execute();
	}
}
