/*
 * Stand-in for the host framework's class model: a registry of resource classes by name. The real
 * host is not available; this keeps only what the plug-in and the host's part need.
 */
package com.lanbelor.codesystem.define;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class COBClassModel {

    private static final COBClassModel INSTANCE = new COBClassModel();

    private final Map<String, Class<?>> classDefs = new ConcurrentHashMap<>();

    public static COBClassModel instance() {
        return INSTANCE;
    }

    public void addClassDef(String name, Class<?> clazz, String description) {
        classDefs.put(name, clazz);
    }

    /** The class registered under the name, or null. */
    public Class<?> classDef(String name) {
        return classDefs.get(name);
    }
}
