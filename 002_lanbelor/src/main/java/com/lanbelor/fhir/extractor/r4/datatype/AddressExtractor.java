/*
 * Reads parts of an R4 Address. Plain fields go through TypeExtractor's null-tolerant
 * extractValue, and the house number is looked up through the inherited extension lookup.
 */
package com.lanbelor.fhir.extractor.r4.datatype;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.StringType;

public class AddressExtractor extends TypeExtractor<Address> {

    public AddressExtractor(Address address) {
        super(address);
    }

    ////// ADDRESS

    public String extractHouseNumber() {
        // Gives null when the address has no extensions or none with this URL.
        return extractExtensionValue("http://hl7.org/fhir/StructureDefinition/iso21090-ADXP-houseNumber", StringType.class);
    }

    public String extractStreetAddressLine() {
        String ret = null;
        // Only the first address line is returned, and any further lines are ignored.
        if (entity != null && entity.getLine().size() > 0) {
            ret = entity.getLine().get(0).getValue();
        }
        return ret;
    }

    public String extractCity() {
        return extractValue(Address::getCity);
    }

    public String extractState() {
        return extractValue(Address::getState);
    }

    public String extractPostalCode()
    {
        return extractValue(Address::getPostalCode);
    }

    public String extractCountry() {
        return extractValue(Address::getCountry);
    }

}
