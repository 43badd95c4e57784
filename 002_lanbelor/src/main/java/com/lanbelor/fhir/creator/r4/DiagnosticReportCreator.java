/*
 * Fills an R4 DiagnosticReport that gets a random UUID id at construction; most setters ignore
 * null arguments.
 */
package com.lanbelor.fhir.creator.r4;

import java.util.UUID;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DiagnosticReport;

public class DiagnosticReportCreator extends ResourceCreator<DiagnosticReport> {

	public DiagnosticReportCreator() {
		resource = new DiagnosticReport();
        resource.setId(UUID.randomUUID().toString());
	}

	public void setStatus(DiagnosticReport.DiagnosticReportStatus status) {
		if (status != null) {
			resource.setStatus(status);
		}
	}

	public void addConclusionCode(Coding code) {
        if (code != null) {
			// All codings passed here collect in the first conclusion code concept, which is
			// created on the first call.
			if(!resource.hasConclusionCode()) {
				resource.addConclusionCode(new CodeableConcept());
			}
	        resource.getConclusionCodeFirstRep().addCoding(code);
        }
    }

	public void addConclusion(String conclusion) {
		resource.setConclusion(conclusion);
	}

	public void addCategory(Coding category) {
		if (category != null) {
			// Codings share the first category concept, while the CodeableConcept overload below
			// adds a separate category each time.
			if(!resource.hasCategory()) {
				resource.addCategory(new CodeableConcept());
			}
	        resource.getCategoryFirstRep().addCoding(category);
		}		
	}
	
	public void addCategory(CodeableConcept category) {
		if (category != null) {
	        resource.addCategory(category);
		}		
	}
	
	public void addCode(Coding code) {
		if (code != null) {
			if(!resource.hasCode()) {
				// addCode appends to whatever concept setCode last set; setCode replaces it,
				// including with null.
				resource.setCode(new CodeableConcept());
			}
	        resource.getCode().addCoding(code);
		}
	}
	
	public void setCode(CodeableConcept code) {
		resource.setCode(code);
	}
}
