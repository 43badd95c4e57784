/*
 * Builds an R4 Address from loose string parts, or returns null when none of the street lines,
 * city, state, postal code or country is given. The single-line overload wraps its line in an
 * array and hands off to the array overload, which does all the work and turns the lines into
 * StringType elements through StringTypeCreator.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Address;

public class AddressCreator {

    public static Address createAddress(String streetAddressLine,
                                        String city,
                                        String state,
                                        String postalCode,
                                        String country,
                                        Address.AddressUse use) {
        // A null line stays null instead of becoming a one-element array holding null, so the null
        // check in the array overload still applies.
        return createAddress(streetAddressLine != null ? new String[]{streetAddressLine} : null, city, state, postalCode, country, use);

    }

    public static Address createAddress(String[] streetAddressLines,
                                        String city,
                                        String state,
                                        String postalCode,
                                        String country,
                                        Address.AddressUse use) {
        Address ret = null;
        // The use argument is not part of this check, so a call that gives only a use returns
        // null.
        if (streetAddressLines != null ||
                city != null ||
                state != null ||
                postalCode != null ||
                country != null) {
            ret = new Address();
            // An empty array still passes the check above but adds no line; for example, (new
            // String[0], null, null, null, null, HOME) gives an Address that has only its use set.
            if (streetAddressLines != null && streetAddressLines.length > 0) {
                ret.setLine(StringTypeCreator.createStringTypeList(streetAddressLines));
            }
            ret.setCity(city);
            ret.setState(state);
            ret.setPostalCode(postalCode);
            ret.setCountry(country);
            ret.setUse(use);
        }
        return ret;
    }
}
