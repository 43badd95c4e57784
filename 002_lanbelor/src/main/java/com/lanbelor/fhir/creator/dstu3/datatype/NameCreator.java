/*
 * Builds a DSTU3 HumanName from separate name parts, or returns null when neither a family nor a
 * given name is supplied.
 */
package com.lanbelor.fhir.creator.dstu3.datatype;

import java.util.List;
import java.util.stream.Stream;

import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.StringType;

/**
 * Convenience Creator for DSTU3 HUMAN_NAME.
 */
public class NameCreator {

    public static HumanName createName(String family, String given, String middle, String suffix, String prefix, String degree, String value, List<String> academicDegreePrefixes, HumanName.NameUse use) {
        HumanName ret = null;

        if (family != null || given != null) {

            ret = new HumanName();
            ret.setFamily(family);

            if(given != null) {
                ret.addGiven(given);
            }

            if (middle != null) {
                // Middle names become extra given names after the first one, split on single
                // spaces after trimming. So " Anna Maria " adds Anna and Maria, while two spaces
                // in a row yield an empty given.
                Stream.of(middle.trim().split(" ")).forEach(ret::addGiven);
            }

            if (prefix != null) {
                ret.addPrefix(prefix);
            }

            if (suffix != null) {
                ret.addSuffix(suffix);
            }

            if (degree != null) {
                // Each degree token is tagged with the ISO 21090 qualifier AC. A token goes to the
                // prefixes when it is listed in academicDegreePrefixes and otherwise to the
                // suffixes. So degree "Dr. MSc" with the list [Dr.] gives prefix Dr. and suffix
                // MSc, placed after any plain prefix or suffix added above.
                String[] degrees = degree.trim().split(" ");
                for(String x: degrees) {
                    StringType acType = new StringType();
                    acType.addExtension(ExtensionCreator.createStringExtension("http://hl7.org/fhir/StructureDefinition/iso21090-EN-qualifier", "AC"));
                    acType.setValue(x);
                    if(academicDegreePrefixes != null && academicDegreePrefixes.contains(x)) {
                        ret.getPrefix().add(acType);
                    } else {
                        ret.getSuffix().add(acType);
                    }
                }
            }

            ret.setUse(use);
        }

        return ret;
    }
}
