/*
 * Stand-in for the host framework's core class model; the real one registers the host's own
 * classes, which this stand-in has none of.
 */
package com.lanbelor.susi.core;

public class COBClassModelSusi {

    public static void init() {
    }
}
