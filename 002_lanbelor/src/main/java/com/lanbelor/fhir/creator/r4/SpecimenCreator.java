/*
 * Builds an HL7 FHIR R4 Specimen resource in the inherited resource field from ready-made
 * identifiers, a type coding and collection timing. Each method ignores a null argument.
 */
package com.lanbelor.fhir.creator.r4;

import java.util.Date;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Specimen;

public class SpecimenCreator extends ResourceCreator<Specimen>{

    public SpecimenCreator() {
        resource = new Specimen();
    }

    public void addIdentifier(Identifier id) {
        if (id != null) {
            resource.addIdentifier(id);
        }
    }

    public void setType(Coding code) {
        if (code != null) {
            // Wraps the single coding in a new CodeableConcept, replacing any type set earlier.
            CodeableConcept type = new CodeableConcept();
            type.addCoding(code);

            resource.setType(type);
        }
    }

    public void setCollectionDate (Date date) {
        if (date != null) {
            // Both collection setters build a new collection component, so the last call wins and
            // any collection details already present are lost; collected is a choice between a
            // dateTime here and a Period below.
            Specimen.SpecimenCollectionComponent value = new Specimen.SpecimenCollectionComponent();
            DateTimeType collectedTime = new DateTimeType(date);
            value.setCollected(collectedTime);
            resource.setCollection(value);
        }
    }

    public void setCollectionPeriod (Period period) {
        if (period != null) {
            Specimen.SpecimenCollectionComponent value = new Specimen.SpecimenCollectionComponent();
            value.setCollected(period);
            resource.setCollection(value);
        }
    }
}
