/*
 * Builds OperationOutcome issues and single-issue OperationOutcomes from a severity, an issue
 * type, an optional detail code and system, a diagnostic text and a location.
 * createOperationOutcome delegates to createIssue and wraps its result, so both share the same
 * rule for when null is returned.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Arrays;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.StringType;

public class OperationOutcomeCreator {

    public static OperationOutcome.OperationOutcomeIssueComponent createIssue(OperationOutcome.IssueSeverity severity,
                                                                              OperationOutcome.IssueType issueType,
                                                                              String code,
                                                                              String system,
                                                                              String diagnostic,
                                                                              String location) {
        OperationOutcome.OperationOutcomeIssueComponent ret = null;
        // Either a detail code or a diagnostic is required; severity and issue type alone give
        // null.
        if (code != null ||
                diagnostic != null
        ) {
            ret = new OperationOutcome.OperationOutcomeIssueComponent();
            ret.setSeverity(severity);
            ret.setDiagnostics(diagnostic);
            ret.setCode(issueType);
            // The system is used only together with a code, so a system given without a code is
            // dropped.
            if (code != null) {
                CodeableConcept codeableConcept = new CodeableConcept();
                codeableConcept.addCoding().setCode(code).setSystem(system);
                ret.setDetails(codeableConcept);
            }
            if (location != null) {
                // The location becomes a one-element list.
                ret.setLocation(Arrays.asList(new StringType(location)));
            }
        }
        return ret;
    }

    public static OperationOutcome createOperationOutcome(OperationOutcome.IssueSeverity severity,
                                                          OperationOutcome.IssueType issueType,
                                                          String code,
                                                          String system,
                                                          String diagnostic,
                                                          String location) {
        OperationOutcome.OperationOutcomeIssueComponent issue = OperationOutcomeCreator.createIssue(severity, issueType, code, system, diagnostic, location);

        OperationOutcome ret = null;
        // A null issue makes the whole outcome null, so callers must check; for example, (ERROR,
        // PROCESSING, null, null, "bad input", null) gives an outcome with one issue and no
        // details.
        if (issue != null) {
            ret = new OperationOutcome();
            ret.addIssue(issue);
        }
        return ret;
    }

}
