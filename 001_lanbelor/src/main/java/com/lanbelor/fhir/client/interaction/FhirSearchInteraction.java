/*
 * Static helpers for FHIR searches. Each one starts a query (by resource class, type name, all
 * resources or a raw URL), adds criteria and includes through buildSearchInteraction, and then
 * runs the query. The response is returned as a Bundle of the requested class. pagination instead
 * fetches a single page by URL with loadPage.
 */
package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IQuery;

import java.util.List;
import java.util.Objects;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class FhirSearchInteraction {
	
	@SuppressWarnings({ "unchecked"})
	public static IBaseBundle searchForResoures(IGenericClient iclient,
													Class<? extends IBaseResource> resourceToSearch,
													List<ICriterion<?>> paramList,
													List<Include> includes,
													List<Include> revIncludes,
													@SuppressWarnings("rawtypes") Class<? extends IBaseBundle> bundleToReturn) throws Exception {
		
		// The builder is typed as IQuery<IBaseBundle> so the shared helper can add to it before
		// the bundle type is fixed.
		IQuery<IBaseBundle> search = iclient.search().forResource(resourceToSearch);
		
		buildSearchInteraction(search,paramList,includes,revIncludes);
		
		// returnBundle sets the class the response is parsed into.
		return search.returnBundle(bundleToReturn).execute();
	}
	
	@SuppressWarnings("unchecked")
	public static IBaseBundle searchForResoures(IGenericClient iclient,
														String theResourceType,
														List<ICriterion<?>> paramList,
														List<Include> includes,
														List<Include> revIncludes,
														@SuppressWarnings("rawtypes") Class<? extends IBaseBundle> bundleToReturn) {
		
		IQuery<IBaseBundle> search = iclient.search().forResource(theResourceType);
		
		buildSearchInteraction(search,paramList,includes,revIncludes);
		
		return search.returnBundle(bundleToReturn).execute();
	}
	
	@SuppressWarnings("unchecked")
	public static IBaseBundle searchForAllResources(IGenericClient iclient,
														List<ICriterion<?>> paramList,
														List<Include> includes,
														List<Include> revIncludes,
														@SuppressWarnings("rawtypes") Class<? extends IBaseBundle> bundleToReturn) {
		
		// No resource type is given, so the query is not limited to one type.
		IQuery<IBaseBundle> search = iclient.search().forAllResources();
		
		buildSearchInteraction(search,paramList,includes,revIncludes);
		
		return search.returnBundle(bundleToReturn).execute();
	}
	
	@SuppressWarnings("unchecked")
	public static IBaseBundle searchByUrl(IGenericClient iclient,
														String theUrl,
														List<ICriterion<?>> paramList,
														List<Include> includes,
														List<Include> revIncludes,
														@SuppressWarnings("rawtypes") Class<? extends IBaseBundle> bundleToReturn) {
		
		// theUrl may already hold query parameters, such as "Patient?name=smith"; paramList
		// criteria are added after them.
		IQuery<IBaseBundle> search = iclient.search().byUrl(theUrl);
		
		buildSearchInteraction(search,paramList,includes,revIncludes);
		
		return search.returnBundle(bundleToReturn).execute();
	}
	
	@SuppressWarnings("unchecked")
	public static IBaseBundle pagination(IGenericClient iclient,
												String theUrl,
												boolean returnBundleTotal,
												@SuppressWarnings("rawtypes") Class<? extends IBaseBundle> bundleToReturn) {
		
		// Fetches the page at theUrl, such as a paging link from an earlier search Bundle, and
		// parses it as bundleToReturn.
		return iclient.loadPage().byUrl(theUrl).andReturnBundle(bundleToReturn).execute();
	}
	
	/**
	 * Changes the builder in place and returns it. Null lists and null elements are skipped. For
	 * example, paramList [name=smith, null] adds only name=smith, and criteria are combined with
	 * AND. includes add _include and revIncludes add _revinclude to the query.
	 */
	private static IQuery<IBaseBundle> buildSearchInteraction(IQuery<IBaseBundle> search,
											List<ICriterion<?>> paramList,
											List<Include> includes,
											List<Include> revIncludes){
		
		if(paramList != null){
			paramList.stream().filter(Objects::nonNull).forEach(X -> search.and(X));
		}
		
		if(includes != null){
			includes.stream().filter(Objects::nonNull).forEach(X -> search.include(X));
		}
		
		if(revIncludes != null){
			revIncludes.stream().filter(Objects::nonNull).forEach(X -> search.revInclude(X));
		}
		
		return search;
	}
}
