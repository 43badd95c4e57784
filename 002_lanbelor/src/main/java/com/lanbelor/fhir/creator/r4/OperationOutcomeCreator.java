/*
 * Builds an R4 OperationOutcome by adding issues, each with a severity, an issue type, diagnostics
 * and optional coded details.
 */
package com.lanbelor.fhir.creator.r4;

import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;

import org.hl7.fhir.r4.model.OperationOutcome;

public class OperationOutcomeCreator extends ResourceCreator< OperationOutcome > {

    public OperationOutcomeCreator() {
        resource = new OperationOutcome();
    }

    public void setId(String id) {
        this.resource.setId(id);
    }
    public void addIssue(OperationOutcome.IssueSeverity severity, OperationOutcome.IssueType issueType, String code, String system, String diagnostic) {
        OperationOutcome.OperationOutcomeIssueComponent issue = null;
        // An issue is created only when a code or a diagnostic is given; with both null the call
        // adds nothing.
        if (code != null || diagnostic != null) {
            issue = new OperationOutcome.OperationOutcomeIssueComponent();
            issue.setSeverity(severity);
            issue.setDiagnostics(diagnostic);
            issue.setCode(issueType);
            if (code != null) {
                // Details are built from code, system and diagnostic together, so the diagnostic
                // text is passed to the coding as well.
                issue.setDetails(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding(code, system, diagnostic)));
            }
        }
        if (issue != null) {
            resource.addIssue(issue);
        }
    }
}
