/*
 * Fills an R4 Observation piece by piece: category and code codings, a coded conclusion,
 * derived-from references, notes, and a numeric value with an optional reference range. Null
 * arguments are ignored except in setCode.
 */
package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.Annotation;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.MarkdownType;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Quantity;
import org.hl7.fhir.r4.model.Reference;

public class ObservationCreator extends ResourceCreator<Observation> {
	public ObservationCreator() {
		resource = new Observation();
	}

	public void addCategory(Coding category) { 
		if (category != null) {
			// All codings go into the first category concept, which is created on the first call.
			if(!resource.hasCategory()) {
				resource.addCategory(new CodeableConcept());
			}
	        resource.getCategoryFirstRep().addCoding(category);
		}		
	}

	public void setCode(CodeableConcept code) {
		resource.setCode(code);
	}
	
	public void addCode(Coding code) { 
		if (code != null) {
			if(!resource.hasCode()) {
				resource.setCode(new CodeableConcept());
			}
	        resource.getCode().addCoding(code);
		}
	}
	
	public void addConclusion(Coding code) { 
		if (code != null) {
			// With no value yet, an empty CodeableConcept becomes the value so the coding lands
			// there.
			if(!resource.hasValue()) {
				resource.setValue(new CodeableConcept());
			}
	        // A value of another type, such as the Quantity from setValue, stays, and the conclusion
	        // goes to the interpretation.
	        (resource.hasValueCodeableConcept() ? resource.getValueCodeableConcept() : resource.getInterpretationFirstRep()).addCoding(code);
		}
	}
	
	public void setDerivedFrom(Reference reference) {
		if (reference != null) {
			resource.addDerivedFrom(reference);
		}
	}
	
	public void addNote(String note) {
		if (note != null) {
			resource.addNote(new Annotation(new MarkdownType(note)));
		}
	}
	
	public void setValue(Double value, String unit, Double referenceLow, Double referenceHigh) {
		if (value != null) {
			resource.setValue(new Quantity(null, value, null , null, unit)); //TODO:: should get rid of nulls
			// A range is added only when both bounds are given, using the value's unit. For
			// example, 5.2 with low 3.9 and high 6.1 adds one range, while a missing low adds
			// none. Each call adds another range.
			if(referenceHigh != null && referenceLow != null) {
				Observation.ObservationReferenceRangeComponent referenceRange = resource.addReferenceRange();
                if (referenceHigh != null) referenceRange.setHigh(new Quantity(null, referenceHigh, null , null, unit)); //TODO:: should get rid of nulls
                if (referenceLow != null) referenceRange.setLow(new Quantity(null, referenceLow, null , null, unit)); //TODO:: should get rid of nulls
			}
		}
	}
}
