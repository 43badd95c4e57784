/*
 * Builds an HL7 FHIR R4 Provenance resource held in the inherited resource field, turning codes
 * and references into its reason, activity, target and entity elements. Reasons, targets and
 * entities build up across calls, whereas each call to set the activity or recorded time replaces
 * the earlier value. Only addRecorded handles a null argument.
 */
package com.lanbelor.fhir.creator.r4;

import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;

import java.util.Date;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Provenance;
import org.hl7.fhir.r4.model.Reference;

public class ProvenanceCreator extends ResourceCreator<Provenance> {

    public ProvenanceCreator() { resource = new Provenance(); }

    public void addId(String theId) { resource.setId(theId); }

    public void addRecorded(Date date) {
        // FHIR requires recorded, so a null date falls back to the current time.
        resource.setRecorded(date != null ? date : new Date());
    }

    public void addReason(String code, String system, String display) {
        resource.addReason(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding(code, system, display)));
    }

    public void addReason(CodeableConcept cc) {
        resource.addReason(cc);
    }

    public void addActivity(String code, String system, String display) {
        resource.setActivity(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding(code, system, display)));
    }

    public void addActivity(CodeableConcept cc) {
        resource.setActivity(cc);
    }

    public void addTarget(Reference targetRef) { resource.addTarget(targetRef); }

    /**
     * Wraps the role and the referenced resource in a new entity component and appends it, so each
     * call adds one entity.
     */
    public void addEntity(Provenance.ProvenanceEntityRole role, Reference entityRef) {
        Provenance.ProvenanceEntityComponent provenanceEntityComponent = new Provenance.ProvenanceEntityComponent();
        provenanceEntityComponent.setRole(role);
        provenanceEntityComponent.setWhat(entityRef);

        resource.addEntity(provenanceEntityComponent);
    }

}
