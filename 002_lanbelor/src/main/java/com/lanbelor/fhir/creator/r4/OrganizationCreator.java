/*
 * Builds an R4 Organization with id, profile meta, name, identifiers and addresses; null
 * identifiers and addresses are skipped.
 */
package com.lanbelor.fhir.creator.r4;

import com.lanbelor.fhir.creator.r4.datatype.ExtensionCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Meta;
import org.hl7.fhir.r4.model.Organization;

public class OrganizationCreator extends ResourceCreator<Organization> {
	public OrganizationCreator() {
		resource = new Organization();		
	}

	public void setResourceId(String theId) {
		this.resource.setId(theId);
	}
	
	public void addMeta(String profile) {
		// setMeta replaces any existing meta, so only the meta built from the last profile passed
		// is kept.
		Meta meta = MetaCreator.createMeta(profile);
		this.resource.setMeta(meta);
	}
	
	public void addIdentifier(Identifier id) {
		if(id != null) {
			resource.addIdentifier(id);
		}
	}
	
	public void setName(String name) {
		resource.setName(name);
	}

	public void addIdentifierWithExtension(String system, String value, Identifier.IdentifierUse use, String url, String code, String exSystem, String display) {
		Identifier identifier = IdentifierCreator.createIdentifier(system, value, use);
		// The identifier is added only when both it and its codeable-concept extension are built;
		// if either creator returns null, the call changes nothing.
		if (identifier != null) {
			Extension extension = ExtensionCreator.createCodeableConceptExtension(url, code,exSystem,display);
			if (extension != null) {
				identifier.addExtension(extension);
				resource.addIdentifier(identifier);
			}
		}
	}

	public void addAddress(Address address) {
		if(address != null) {
			resource.addAddress(address);
		}
	}

}
