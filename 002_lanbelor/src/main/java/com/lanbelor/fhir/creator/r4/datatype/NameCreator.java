/*
 * Builds a HumanName from a family name, given names, a space-separated middle name, a prefix, a
 * suffix and a space-separated degree string. The single-given overload wraps its name and hands
 * off to the array overload. Degree words get an "AC" qualifier extension and go either to the
 * prefixes or to the suffixes, depending on academicDegreePrefixes.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import java.util.List;
import java.util.stream.Stream;

import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.StringType;

public class NameCreator {

    public static HumanName createName(String family,
                                       String given,
                                       String middle,
                                       String suffix,
                                       String prefix,
                                       String degree,
                                       String value,
                                       List<String> academicDegreePrefixes,
                                       HumanName.NameUse use) {
        // A null given stays null, so the null check below still sees it.
        return createName(family, given != null ? new String[]{given} : null, middle, suffix, prefix, degree, value, academicDegreePrefixes, use);
    }

    public static HumanName createName(String family,
                                       String[] given,
                                       String middle,
                                       String suffix,
                                       String prefix,
                                       String degree,
                                       String value,
                                       List<String> academicDegreePrefixes,
                                       HumanName.NameUse use) {
        HumanName ret = null;
        // Only a family name or given names trigger building; middle, prefix, suffix or degree on
        // their own give null.
        if (family != null ||
                given != null
        ) {
            ret = new HumanName();
            ret.setFamily(family);
            if (given != null && given.length > 0) {
                ret.setGiven(StringTypeCreator.createStringTypeList(given));
            }
            if (middle != null) {
                // Each middle word is appended after the given names; for example, "Ann Marie"
                // adds two givens, while doubled spaces would add empty entries.
                Stream.of(middle.trim().split(" ")).forEach(ret::addGiven);
            }
            if (prefix != null) {
                ret.addPrefix(prefix);
            }
            if (suffix != null) {
                ret.addSuffix(suffix);
            }
            // The explicit prefix and suffix are added before any degree words, so they come first
            // in their lists.
            if (degree != null) {
                String[] degrees = degree.trim().split(" ");
                for (String x : degrees) {
                    StringType acType = new StringType();
                    // Every degree word is tagged with the same qualifier extension, code "AC".
                    acType.addExtension(ExtensionCreator.createStringExtension("http://hl7.org/fhir/StructureDefinition/iso21090-EN-qualifier", "AC"));
                    acType.setValue(x);
                    // The match is an exact, case-sensitive contains; for example, degree "Dr PhD"
                    // with prefixes ["Dr"] puts "Dr" in the prefixes and "PhD" in the suffixes.
                    if (academicDegreePrefixes != null && academicDegreePrefixes.contains(x)) {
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
