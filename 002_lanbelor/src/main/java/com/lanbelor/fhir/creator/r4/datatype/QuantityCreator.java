/*
 * Builds a Quantity from a comparator, a whole or decimal value, a system, a code and a unit. The
 * two public overloads feed one private method, each passing null in the other value slot.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Quantity;

public class QuantityCreator {

    /**
     * Whole-number form; for example, (null, 5L, null, "mg", "mg") gives a Quantity with value 5
     * and unit mg.
     */
    public static Quantity createQuantity(Quantity.QuantityComparator qc,
                                          Long l,
                                          String system,
                                          String code,
                                          String unit) {
        return createQuantity(qc, l, null, system, code, unit);
    }

    public static Quantity createQuantity(Quantity.QuantityComparator qc,
                                          Double d,
                                          String system,
                                          String code,
                                          String unit) {
        return createQuantity(qc, null, d, system, code, unit);
    }

    /**
     * Only one of l and d is non-null when reached through the public overloads.
     */
    private static Quantity createQuantity(Quantity.QuantityComparator qc,
                                           Long l,
                                           Double d,
                                           String system,
                                           String code,
                                           String unit) {
        Quantity ret = null;
        // With both values null, null is returned.
        if (l != null) {
            ret = new Quantity(qc, l, system, code, unit);
        }
        // This runs after the Long branch, so if both were set the Double would replace the first
        // Quantity.
        if (d != null) {
            ret = new Quantity(qc, d, system, code, unit);
        }
        return ret;
    }
}
