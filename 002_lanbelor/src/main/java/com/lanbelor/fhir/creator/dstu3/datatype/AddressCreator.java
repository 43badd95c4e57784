/*
 * Builds a DSTU3 Address from plain strings, or returns null when there is nothing to store.
 */
package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.Address;

/**
 * Convenience Creator for DSTU3 ADDRESS.
 */
public class AddressCreator {

    public static Address createAddress(String streetAddressLine, String city, String state, String postalCode, String country, Address.AddressUse use) {
        Address ret = null;
        // The use alone does not count, so all-null text fields give null even when a use is
        // given.
        if (streetAddressLine != null || city != null || state != null || postalCode != null || country != null) {
            ret = new Address();

            // Only the street line is guarded; the other setters accept null and leave those
            // fields unset.
            if(streetAddressLine != null) {
                ret.addLine(streetAddressLine);
            }

            ret
                    .setCity(city)
                    .setState(state)
                    .setPostalCode(postalCode)
                    .setCountry(country)
                    .setUse(use);
        }

        return ret;
    }
}
