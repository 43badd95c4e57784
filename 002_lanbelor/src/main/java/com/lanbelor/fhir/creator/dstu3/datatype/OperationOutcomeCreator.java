/*
 * Builds OperationOutcome issues for two model generations: one createIssue overload uses the
 * DSTU2 structure classes, the other the DSTU3 ones. createOperationOutcome wraps a single DSTU3
 * issue in a resource. Both issue builders return null unless a code or a diagnostic text is
 * given, and they attach details only when a code is present.
 */
package com.lanbelor.fhir.creator.dstu3.datatype;

import ca.uhn.fhir.model.dstu2.composite.CodeableConceptDt;
import ca.uhn.fhir.model.dstu2.resource.OperationOutcome;
import ca.uhn.fhir.model.dstu2.valueset.IssueSeverityEnum;
import ca.uhn.fhir.model.dstu2.valueset.IssueTypeEnum;

import java.util.Arrays;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.StringType;

/**
 * Convenience Creator for OPERATION_OUTCOME.
 */
public class OperationOutcomeCreator {

    /**
     * This is the DSTU2 variant: the details concept is built from the system and the code, and
     * severity and issue type are set as given, even when null.
     */
    public static OperationOutcome.Issue createIssue(IssueSeverityEnum severity, IssueTypeEnum issueType, String code, String system, String diagnostic) {
        OperationOutcome.Issue ret = null;

        if (code != null || diagnostic != null) {
            ret = new OperationOutcome.Issue();
            ret.setSeverity(severity);
            ret.setDiagnostics(diagnostic);
            ret.setCode(issueType);
            if(code != null) {
                ret.setDetails(new CodeableConceptDt(system, code));
            }
        }
        return ret;
    }

    public static org.hl7.fhir.dstu3.model.OperationOutcome.OperationOutcomeIssueComponent createIssue(
            org.hl7.fhir.dstu3.model.OperationOutcome.IssueSeverity severity, org.hl7.fhir.dstu3.model.OperationOutcome.IssueType issueType, String code, String system, String diagnostic, String location) {
        org.hl7.fhir.dstu3.model.OperationOutcome.OperationOutcomeIssueComponent ret = null;

        // Severity and type are not required, so an issue with only a diagnostic string is still
        // built, with its details left empty.
        if (code != null || diagnostic != null) {

            ret = new org.hl7.fhir.dstu3.model.OperationOutcome.OperationOutcomeIssueComponent();
            ret.setSeverity(severity);
            ret.setDiagnostics(diagnostic);
            ret.setCode(issueType);

            if(code != null) {
                CodeableConcept codeableConcept = new CodeableConcept();
                codeableConcept.addCoding().setCode(code).setSystem(system);
                ret.setDetails(codeableConcept);
            }

            if (location != null) {
                // Location holds a list of expressions; this stores a single element.
                ret.setLocation(Arrays.asList(new StringType(location)));
            }
        }
        return ret;
    }

    public static org.hl7.fhir.dstu3.model.OperationOutcome createOperationOutcome(
            org.hl7.fhir.dstu3.model.OperationOutcome.IssueSeverity severity, org.hl7.fhir.dstu3.model.OperationOutcome.IssueType issueType, String code, String system, String diagnostic, String location) {
            org.hl7.fhir.dstu3.model.OperationOutcome.OperationOutcomeIssueComponent issue = createIssue(severity, issueType, code, system, diagnostic, location);
            org.hl7.fhir.dstu3.model.OperationOutcome ret = null;
            // The outcome exists only if an issue was built, so a call with neither a code nor a
            // diagnostic returns null rather than an empty OperationOutcome.
            if (issue != null) {
                ret = new org.hl7.fhir.dstu3.model.OperationOutcome();
                ret.addIssue(issue);
            }
        return ret;
    }

}
